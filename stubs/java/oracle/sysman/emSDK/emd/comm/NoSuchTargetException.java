package oracle.sysman.emSDK.emd.comm;

/**
 * Stand-in for the monitoring agent's client library (the agent can't be had here): the agent
 * does not monitor the target asked for.
 */
public class NoSuchTargetException extends MetricGetException
{
  public NoSuchTargetException(String message)
  {
    super(message);
  }
}
