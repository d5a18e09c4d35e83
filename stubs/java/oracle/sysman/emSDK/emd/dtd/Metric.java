package oracle.sysman.emSDK.emd.dtd;

/**
 * Stand-in for the monitoring agent's metric description types (the agent can't be had here):
 * the column value types, numbers first.
 */
public class Metric
{
  public static final String[] TYPES = { "NUMBER", "STRING" };
}
