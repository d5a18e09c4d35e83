package oracle.sysman.emo.dist.streams.apply;

import java.util.Hashtable;
import java.util.Locale;

import oracle.sysman.emSDK.data.SimpleTableUIDataSource;

/**
 * The apply details page: the apply's settings from DBA_APPLY by column name, the search type
 * chosen, and the rules the last object search found.
 */
public class ApplyDetailsBean
{
  private Locale m_locale;
  private String m_searchType;
  private Hashtable m_details = new Hashtable();
  private ObjectsDataSource m_objects = new ObjectsDataSource();
  private SimpleTableUIDataSource m_dataSource = new SimpleTableUIDataSource(m_objects);

  public void setLocale(Locale locale)
  {
    m_locale = locale;
    m_objects.setLocale(locale);
  }

  public void setSearchType(String searchType)
  {
    m_searchType = searchType;
  }

  public String getSearchType()
  {
    return m_searchType;
  }

  public Hashtable getDetails()
  {
    return m_details;
  }

  /**
   * @return the table of rules found, over an ObjectsDataSource
   */
  public SimpleTableUIDataSource getDataSource()
  {
    return m_dataSource;
  }

  ObjectsDataSource getObjects()
  {
    return m_objects;
  }
}
