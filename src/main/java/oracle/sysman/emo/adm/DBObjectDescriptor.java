package oracle.sysman.emo.adm;

/**
 * Describes a kind of database object for the console: the page that views, edits and creates
 * objects of that type.
 */
public class DBObjectDescriptor
{
  private String m_url;

  /**
   * @param url the page's path below the context path, e.g. "/console/database/databaseObjectsSearch"
   */
  public DBObjectDescriptor(String url)
  {
    m_url = url;
  }

  /**
   * Returns the page's path below the context path; callers add the query (otype, oname, event,
   * cancelURL, ...).
   */
  public String getUrl()
  {
    return m_url;
  }
}
