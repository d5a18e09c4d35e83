package oracle.sysman.emSDK.emd.comm;

/**
 * Stand-in for the monitoring agent's client library (the agent can't be had here): the agent
 * was reached but could not answer a metric query.
 */
public class MetricGetException extends Exception
{
  public MetricGetException(String message)
  {
    super(message);
  }
}
