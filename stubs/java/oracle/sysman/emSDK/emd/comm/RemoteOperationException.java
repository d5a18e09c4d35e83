package oracle.sysman.emSDK.emd.comm;

/**
 * Stand-in for the monitoring agent's client library (the agent can't be had here): the agent
 * could not run a command or put a file on its host.
 */
public class RemoteOperationException extends Exception
{
  public RemoteOperationException(String message)
  {
    super(message);
  }

  /**
   * @return what the agent reported
   */
  public String getErrMsg()
  {
    return getMessage();
  }
}
