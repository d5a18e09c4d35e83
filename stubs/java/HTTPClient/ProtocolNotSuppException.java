/*
 * An exception that carries only a message.
 */
package HTTPClient;

/**
 * Stand-in for the exception of the HTTP client library the agent client is built on (no served
 * package holds it): a URL names a protocol the client does not speak.
 */
public class ProtocolNotSuppException extends Exception
{
  public ProtocolNotSuppException(String message)
  {
    super(message);
  }
}
