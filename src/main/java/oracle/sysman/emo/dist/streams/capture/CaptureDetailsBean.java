package oracle.sysman.emo.dist.streams.capture;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emo.dist.streams.propagate.ObjectsDataSource;

/**
 * The capture details page: the capture's settings from DBA_CAPTURE by
 * column name, the rule level searched, and the rules the last search found.
 */
public class CaptureDetailsBean
{
  private String m_captureName;
  private Locale m_locale = Locale.getDefault();
  private String m_searchType;
  private Hashtable m_details = new Hashtable();
  private ObjectsDataSource m_objects = new ObjectsDataSource();
  private SimpleTableUIDataSource m_dataSource = new SimpleTableUIDataSource(m_objects);

  CaptureDetailsBean(String captureName)
  {
    m_captureName = captureName;
  }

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

  public ObjectsDataSource getObjectsDataSource()
  {
    return m_objects;
  }

  /**
   * @return the table of the rules found
   */
  public SimpleTableUIDataSource getDataSource()
  {
    return m_dataSource;
  }

  public String getTitle()
  {
    ResourceBundle rb = ResourceBundle.getBundle("oracle.sysman.db.rsc.streams.CaptureMsg", m_locale);
    return MessageFormat.format(rb.getString("DETAILS_TITLE"), new Object[] {m_captureName});
  }
}
