/*
 * A page bean holding two lists of Object[] rows and the id, name and owner of the selected tuning
 * set. The lists are created empty with the bean and filled in place through their package-visible
 * fields, and the getters return those same lists, so a page sees whatever was last added.
 */
package oracle.sysman.emo.adm.instance.sqlset;

import java.util.ArrayList;

/**
 * Page bean for the SQL tuning sets of a database: the list of tuning sets,
 * the content of the selected one, and which one is selected. SqlSetInitializer
 * fills the lists and drops the selected set.
 */
public class SqlSet
{
  /** One Object[] per tuning set: name, owner, description, created, last modified, id. */
  ArrayList m_sqlsets = new ArrayList();
  /** One Object[] per statement of the selected tuning set. */
  ArrayList m_STSContent = new ArrayList();

  /**
   * The id is 0 until setSelectedID runs; the id, name and owner are set separately, so a caller
   * must set all three to keep them describing the same set.
   */
  private int m_selectedID;
  private String m_selectedName;
  private String m_selectedOwner;

  /**
   * @return the tuning sets, Object[] each
   */
  public ArrayList getSqlsets()
  {
    return m_sqlsets;
  }

  /**
   * @return the statements of the selected tuning set, Object[] each
   */
  public ArrayList getSTSContent()
  {
    return m_STSContent;
  }

  /**
   * @return the id of the selected tuning set
   */
  public int getSelectedID()
  {
    return m_selectedID;
  }

  public void setSelectedID(int id)
  {
    m_selectedID = id;
  }

  /**
   * @return the name of the selected tuning set
   */
  public String getSelectedName()
  {
    return m_selectedName;
  }

  public void setSelectedName(String name)
  {
    m_selectedName = name;
  }

  /**
   * @return the owner of the selected tuning set
   */
  public String getSelectedOwner()
  {
    return m_selectedOwner;
  }

  public void setSelectedOwner(String owner)
  {
    m_selectedOwner = owner;
  }
}
