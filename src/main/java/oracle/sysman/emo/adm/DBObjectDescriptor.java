/*
 * Holds one object type's page path, an optional command handler and an optional administration
 * object class name. Only the constructors set them, so a descriptor does not change once built.
 */
package oracle.sysman.emo.adm;

/**
 * Describes a kind of database object for the console: the page that views, edits and creates
 * objects of that type.
 */
public class DBObjectDescriptor
{
  private String m_url;
  private DBObjectCommandHandler m_handler;
  /**
   * Held only as a class name; nothing here loads or checks the class.
   */
  private String m_adminObjectClass;

  /**
   * @param url the page's path below the context path, e.g. "/console/database/databaseObjectsSearch"
   */
  public DBObjectDescriptor(String url)
  {
    // With this constructor the handler and the administration object class stay null.
    m_url = url;
  }

  /**
   * @param handler runs the commands on objects of the type
   */
  public DBObjectDescriptor(String url, DBObjectCommandHandler handler)
  {
    m_url = url;
    m_handler = handler;
  }

  /**
   * @param adminObjectClass the class of the administration object that the type's pages create
   *        and edit; it takes an AdminObjectContext in its constructor
   */
  public DBObjectDescriptor(String url, DBObjectCommandHandler handler, String adminObjectClass)
  {
    // Delegates, so url and handler are set exactly as in the two-argument form.
    this(url, handler);
    m_adminObjectClass = adminObjectClass;
  }

  /**
   * @return the class name of the type's administration object, or null
   */
  public String getAdminObjectClass()
  {
    return m_adminObjectClass;
  }

  /**
   * @return the handler of the type's commands, or null for a type without one
   */
  public DBObjectCommandHandler getCommandHandler()
  {
    return m_handler;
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
