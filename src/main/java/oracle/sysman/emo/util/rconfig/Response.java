/*
 * Holds a conversion step's answer in one of three forms: the parsed XML document, an error when
 * the step couldn't run, or a client error when its output wasn't XML. The output constructor
 * attempts the parse. The second constructor records an exit value and an error directly.
 * setExitValue turns a bare non-zero exit value into an error.
 */
package oracle.sysman.emo.util.rconfig;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The answer of a conversion step run on the database host: the XML document it wrote, or why
 * there is none.
 */
public class Response
{
  private Document m_document;
  private String m_exception;
  private String m_clientException;
  private int m_exitValue;

  /**
   * @param output what the step wrote; text that is not XML is kept as the client's error
   */
  public Response(String output)
  {
    try
    {
      m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(output)));
    }
    catch (Exception e)
    {
      // m_document stays null, and the raw output is kept in the message.
      m_clientException = "Invalid response: " + output;
    }
  }

  /**
   * @param exitValue the step's exit value
   * @param exception why the step could not be run
   */
  public Response(int exitValue, String exception)
  {
    m_exitValue = exitValue;
    m_exception = exception;
  }

  /**
   * A non-zero exit value of a step that wrote no document is its error.
   */
  public void setExitValue(int exitValue)
  {
    m_exitValue = exitValue;
    // Example: exit value 3 with no document and no earlier error sets "Exit value 3"; a parsed
    // document or an existing error leaves the exception as it is, and 0 never sets one.
    if (exitValue != 0 && m_document == null && m_exception == null)
      m_exception = "Exit value " + exitValue;
  }

  public String getException()
  {
    return m_exception;
  }

  public String getClientException()
  {
    return m_clientException;
  }

  public Document getDocument()
  {
    return m_document;
  }
}
