package oracle.sysman.emo.dist.streams.propagate;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.sysman.emSDK.data.SimpleTableUIDataSource;

/**
 * The propagation details page: the propagation's settings from
 * DBA_PROPAGATION by column name, the rule level searched, and the rules the
 * last search found.
 */
public class PropagateDetailsBean
{
  private String m_propagateName;
  private Locale m_locale = Locale.getDefault();
  private String m_searchType;
  private Hashtable m_details = new Hashtable();
  private ObjectsDataSource m_objects = new ObjectsDataSource();
  private SimpleTableUIDataSource m_dataSource = new SimpleTableUIDataSource(m_objects);

  PropagateDetailsBean(String propagateName)
  {
    m_propagateName = propagateName;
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

  public String getTitle()
  {
    ResourceBundle rb = ResourceBundle.getBundle("oracle.sysman.db.rsc.streams.PropagateMsg", m_locale);
    return MessageFormat.format(rb.getString("DETAILS_TITLE"), new Object[] {m_propagateName});
  }
}
