package oracle.sysman.emSDK.emd.comm;

/**
 * Stand-in for the monitoring agent's client library (the agent can't be had here): the agent
 * could not be reached.
 */
public class CommException extends Exception
{
  public CommException(String message)
  {
    super(message);
  }
}
