/*
 * Shared state of the capture, propagate and apply details beans. The constructor wraps the
 * subclass's ObjectsDataSource in a SimpleTableUIDataSource, so rows a subclass puts into getRules
 * show up in getDataSource without copying. setLocale feeds both the bundle lookup in getTitle and
 * the rule table. The details table is returned live for subclasses to fill.
 */
package oracle.sysman.emo.dist.streams;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emo.dist.streams.propagate.ObjectsDataSource;

/**
 * The part the capture, propagate and apply details beans share: the process's settings by
 * column name, the rule level searched, and the rules the last search found.
 */
public abstract class StreamsDetailsBean
{
  /**
   * getTitle uses this locale until setLocale replaces it.
   */
  private Locale m_locale = Locale.getDefault();
  private String m_searchType;
  private Hashtable m_details = new Hashtable();
  private ObjectsDataSource m_objects;
  private SimpleTableUIDataSource m_dataSource;

  /**
   * @param objects the table model of the rules found
   */
  protected StreamsDetailsBean(ObjectsDataSource objects)
  {
    m_objects = objects;
    m_dataSource = new SimpleTableUIDataSource(objects);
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

  /**
   * @return the table of the rules found, over an ObjectsDataSource
   */
  public SimpleTableUIDataSource getDataSource()
  {
    return m_dataSource;
  }

  protected ObjectsDataSource getRules()
  {
    return m_objects;
  }

  /**
   * @return the bundle's DETAILS_TITLE with the process name
   */
  protected String getTitle(String bundle, String name)
  {
    ResourceBundle rb = ResourceBundle.getBundle(bundle, m_locale);
    // DETAILS_TITLE takes the process name as its {0} argument; a missing key makes ResourceBundle
    // throw MissingResourceException.
    return MessageFormat.format(rb.getString("DETAILS_TITLE"), new Object[] {name});
  }
}
