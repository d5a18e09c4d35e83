/*
 * Describes one conversion step sent to the host. toXML writes the step's name, optional instance
 * and the remote paths of the database and ASM key files as an RConfig document. parseDocument
 * later reads the step's Error and Warning elements from the answer. The nested Credentials class
 * pairs a key file's console path with the path the step reads.
 */
package oracle.sysman.emo.util.rconfig;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * One step of the conversion, such as its pre-check or the conversion itself, sent as XML to
 * the conversion tool on the database host, which answers with a document holding the step's
 * error or warnings.
 */
public class Step
{
  /**
   * The key file holding a login: where it is on the console and where the step reads it.
   */
  public static class Credentials
  {
    private String m_localKeyFile;
    private String m_remoteKeyFile;

    public Credentials(String localKeyFile, String remoteKeyFile)
    {
      m_localKeyFile = localKeyFile;
      m_remoteKeyFile = remoteKeyFile;
    }

    public String getLocalKeyFile()
    {
      return m_localKeyFile;
    }

    public String getRemoteKeyFile()
    {
      return m_remoteKeyFile;
    }
  }

  private String m_name;
  private Credentials m_dbCredentials;
  private Credentials m_asmCredentials;
  private String m_executionSID;
  private String m_error;
  private List m_warnings;

  public Step(String name, Credentials dbCredentials, Credentials asmCredentials)
  {
    m_name = name;
    m_dbCredentials = dbCredentials;
    m_asmCredentials = asmCredentials;
  }

  public Credentials getDBCredentials()
  {
    return m_dbCredentials;
  }

  public Credentials getASMCredentials()
  {
    return m_asmCredentials;
  }

  /**
   * @param sid the instance the step runs on
   */
  public void setExecutionSID(String sid)
  {
    m_executionSID = sid;
  }

  public String toXML()
  {
    // Example: name precheck with sid orcl1 gives <RConfig><Step name="precheck"
    // sid="orcl1"><DBKeyFile>path</DBKeyFile></Step></RConfig>; values are appended as given.
    StringBuffer xml = new StringBuffer("<RConfig><Step name=\"").append(m_name).append("\"");
    if (m_executionSID != null)
      xml.append(" sid=\"").append(m_executionSID).append("\"");
    // Database credentials are required and a null value throws here; ASM credentials are
    // optional, and only their remote key file is written.
    xml.append("><DBKeyFile>").append(m_dbCredentials.getRemoteKeyFile()).append("</DBKeyFile>");
    if (m_asmCredentials != null)
      xml.append("<ASMKeyFile>").append(m_asmCredentials.getRemoteKeyFile()).append("</ASMKeyFile>");
    return xml.append("</Step></RConfig>").toString();
  }

  /**
   * Reads the step's error and warnings from its answer.
   */
  public void parseDocument(Document doc)
  {
    NodeList errors = doc.getElementsByTagName("Error");
    // Only the first Error element's text is kept; with no Error element the error is null.
    m_error = errors.getLength() == 0 ? null : errors.item(0).getTextContent();
    NodeList warnings = doc.getElementsByTagName("Warning");
    // Reset on every parse; it stays null, not an empty list, when the answer has no warnings, so
    // callers must check for null.
    m_warnings = null;
    for (int i = 0; i < warnings.getLength(); i++)
    {
      if (m_warnings == null)
        m_warnings = new ArrayList();
      m_warnings.add(warnings.item(i).getTextContent());
    }
  }

  public String getError()
  {
    return m_error;
  }

  public List getWarnings()
  {
    return m_warnings;
  }
}
