/*
 * Holds the fixed description of one list of values, set once through the constructor and the
 * optional setters and then read by the list's pages. getQuery picks the query text for a database
 * version, so the version-specific texts must be set before the first getQuery call for the choice
 * to apply. The arrays are kept and returned as the same references, so a caller that changes a
 * returned array changes the descriptor.
 */
package oracle.sysman.emo.adm;

import oracle.sysman.util.jdk.VersionUtil;

/**
 * A predefined list of values: the bundle keys of its titles and search message, its query, the
 * column headers and formats, the columns the user selects and filters on, and for each '?' of
 * the query the filter or pre filter value that fills it (see LovCollection). Texts for 10g and
 * for releases before 8.1.6 may replace the query; they keep its placeholders.
 */
public class LovDescriptor
{
  private String m_title;
  private String m_title2;
  private String m_searchMsg;
  private String m_sql;
  private String[] m_header;
  private String[] m_format;
  private String[] m_select;
  private String[] m_filter;
  private int[] m_binding;
  private String m_sql10g;
  private String m_sqlPre816;
  private String[] m_preFilterLabel;
  /**
   * Stays false unless setSpecialEMConnection is called.
   */
  private boolean m_specialEMConnection = false;

  /**
   * Keeps each argument as given, without checks; a null array is stored as null and later
   * returned as null by its getter.
   */
  public LovDescriptor(String title, String title2, String searchMsg, String sql,
                       String[] header, String[] format, String[] select, String[] filter,
                       int[] binding)
  {
    m_title = title;
    m_title2 = title2;
    m_searchMsg = searchMsg;
    m_sql = sql;
    m_header = header;
    m_format = format;
    m_select = select;
    m_filter = filter;
    m_binding = binding;
  }

  /**
   * @param special true when the list is read through the console's own connection
   */
  public void setSpecialEMConnection(boolean special)
  {
    m_specialEMConnection = special;
  }

  public void setQueryFor10g(String sql)
  {
    m_sql10g = sql;
  }

  public void setQueryForPre816(String sql)
  {
    m_sqlPre816 = sql;
  }

  /**
   * @param labels the names of the pre filter values, indexed like the pre filter bindings
   */
  public void setPreFilterLabel(String[] labels)
  {
    m_preFilterLabel = labels;
  }

  public String[] getPreFilterLabel()
  {
    return m_preFilterLabel;
  }

  public boolean isSpecialEMConnection()
  {
    return m_specialEMConnection;
  }

  /**
   * @param version the database's version, such as 10.2.0.1.0
   * @return the query for that version: the 10g text from 10 on and the text for releases before
   *         8.1.6 below it, where the list has one; else the query
   */
  public String getQuery(String version)
  {
    // The 10g text is tested first, so a list with both texts uses the 10g one from 10 on and the
    // pre-8.1.6 one only below 8.1.6. A version such as 9.2.0 passes neither test and gets the
    // plain query, as does any version whose matching text was never set.
    if (m_sql10g != null && VersionUtil.compareVersion(version, "10") >= 0)
      return m_sql10g;
    if (m_sqlPre816 != null && VersionUtil.compareVersion(version, "8.1.6") < 0)
      return m_sqlPre816;
    return m_sql;
  }

  /** @return the bundle keys of the column headers, one per column of the query */
  public String[] getHeader()
  {
    return m_header;
  }

  /**
   * One format per column, returned as given; the entries are not interpreted here.
   */
  public String[] getFormat()
  {
    return m_format;
  }

  /** @return the headers of the columns whose values a selection returns */
  public String[] getSelect()
  {
    return m_select;
  }

  /** @return the headers of the columns the user filters on */
  public String[] getFilter()
  {
    return m_filter;
  }

  /**
   * @return per '?' of the query, the filter or pre filter value that fills it (decoded by
   *         LovCollection.getBindingValue and its is...Binding methods)
   */
  public int[] getBinding()
  {
    return m_binding;
  }
}
