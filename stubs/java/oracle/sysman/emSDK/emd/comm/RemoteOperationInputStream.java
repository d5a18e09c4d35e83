package oracle.sysman.emSDK.emd.comm;

import java.io.ByteArrayInputStream;

/**
 * Stand-in for the monitoring agent's client library (the agent can't be had here): what a
 * command run on the agent's host wrote, and its exit value.
 */
public class RemoteOperationInputStream extends ByteArrayInputStream
{
  private int m_exitVal;

  public RemoteOperationInputStream(byte[] output, int exitVal)
  {
    super(output);
    m_exitVal = exitVal;
  }

  public int getExitVal()
  {
    return m_exitVal;
  }
}
