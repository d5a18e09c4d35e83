package oracle.sysman.emSDK.emd.comm;

/**
 * Stand-in for the monitoring agent's client library (the agent can't be had here): the agent
 * does not know the metric asked for.
 */
public class NoSuchMetricException extends MetricGetException
{
  public NoSuchMetricException(String message)
  {
    super(message);
  }
}
