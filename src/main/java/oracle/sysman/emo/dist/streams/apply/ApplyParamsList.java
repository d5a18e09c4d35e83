/*
 * Holds one apply's parameters and apply tag so the parameters page can edit them and write back
 * only what changed. populateList must run first: it fills the rows and records each value as read
 * in m_original, indexed by row, along with the tag. Edits go into the rows through setData and
 * into m_applyTag through setApplyTag. updateParamsList and updateApplyTag compare against the
 * read values, call DBMS_APPLY_ADM through ApplyAdminObject.execute, and collect failures in the
 * caller's Hashtable instead of throwing.
 */
package oracle.sysman.emo.dist.streams.apply;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The parameters of one apply process, and its apply tag, as the parameters page edits them:
 * column 0 the parameter, column 1 its value, column 2 whether the user set it. Edits stay in
 * the list until updateParamsList and updateApplyTag write the changed ones.
 */
public class ApplyParamsList extends ApplyList
{
  /**
   * Every read and write uses this connection.
   */
  private EMConnection m_conn;
  private String m_applyName;
  /** the values as read, by row */
  private String[] m_original = new String[0];
  /**
   * This is the tag as edited; m_originalTag keeps the tag as read so that updateApplyTag can tell
   * whether it changed.
   */
  private String m_applyTag;
  private String m_originalTag;

  public ApplyParamsList(EMConnection conn, String applyName, Locale locale)
  {
    m_conn = conn;
    m_applyName = applyName;
    m_locale = locale;
  }

  public String getApplyName()
  {
    return m_applyName;
  }

  /**
   * Reads the parameters and the tag again; edits not written are lost.
   */
  public void populateList() throws SQLException
  {
    List rows = m_conn.executeQuery(
      "SELECT parameter, value, set_by_user FROM dba_apply_parameters WHERE apply_name = ? " +
      "ORDER BY parameter", new String[] { m_applyName }, 3);
    m_rows.clear();
    // The array is rebuilt at the new row count, so m_original[i] always lines up with row i of
    // the latest read.
    m_original = new String[rows.size()];
    for (int i = 0; i < rows.size(); i++)
    {
      String[] row = (String[]) rows.get(i);
      m_rows.addElement(row);
      // Only column 1, the value, is kept for comparison; the parameter name and set_by_user are
      // not tracked.
      m_original[i] = row[1];
    }
    List tag = m_conn.executeQuery("SELECT apply_tag FROM dba_apply WHERE apply_name = ?",
                                   new String[] { m_applyName }, 1);
    // A missing apply, or one with no tag, leaves both the edited tag and the read tag null.
    m_originalTag = tag.isEmpty() ? null : ((String[]) tag.get(0))[0];
    m_applyTag = m_originalTag;
  }

  /**
   * This writes into the row array in place, and that same array is what getDataAt reads, so an
   * edit shows at once and stays unwritten until updateParamsList runs.
   */
  public void setData(int row, int column, String value)
  {
    ((Object[]) m_rows.elementAt(row))[column] = value;
  }

  public void setApplyTag(String applyTag)
  {
    m_applyTag = applyTag;
  }

  public String getApplyTag()
  {
    return m_applyTag;
  }

  /**
   * Writes each parameter whose value changed.
   * @param errors takes the parameter name and message of each failed write
   * @return the number of parameters written
   */
  public int updateParamsList(Hashtable errors)
  {
    int count = 0;
    for (int i = 0; i < getRowCount(); i++)
    {
      String value = (String) getDataAt(i, 1);
      // A null value is skipped, so clearing a cell writes nothing; an unchanged value is skipped
      // too, for example "1" read and "1" still present.
      if (value == null || value.equals(m_original[i]))
        continue;
      // Only successful writes are counted; a failed write puts its message under the parameter
      // name and the loop goes on to the next row.
      if (setParameter((String) getDataAt(i, 0), value, errors))
        count++;
    }
    return count;
  }

  /**
   * Writes the apply tag when it changed.
   * @return 1 when it was written, else 0
   */
  public int updateApplyTag(Hashtable errors)
  {
    // As in updateParamsList, a null tag is never written, so the tag cannot be cleared through
    // this method.
    if (m_applyTag == null || m_applyTag.equals(m_originalTag))
      return 0;
    try
    {
      ApplyAdminObject.execute(m_conn,
        "begin dbms_apply_adm.alter_apply(apply_name => ?, apply_tag => ?); end;",
        new Object[] { m_applyName, m_applyTag });
      return 1;
    }
    catch (AdminObjectException e)
    {
      // The error is stored under the fixed key "applyTag", which a parameter of that name would
      // overwrite in the same table.
      errors.put("applyTag", e.getMessage());
      return 0;
    }
  }

  /**
   * Sets every parameter the user set back to its default.
   */
  public void restoreDefaultParams(Hashtable errors)
  {
    // Only rows whose set_by_user column is "YES" are reset, and each gets a null value. The rows
    // and m_original are not reread, so populateList is needed to show the defaults.
    for (int i = 0; i < getRowCount(); i++)
      if ("YES".equals(getDataAt(i, 2)))
        setParameter((String) getDataAt(i, 0), null, errors);
  }

  /**
   * Drops the edits not written.
   */
  public void revertToOriginal()
  {
    // Each row's value goes back to what populateList read, and the tag goes back as well.
    for (int i = 0; i < getRowCount(); i++)
      setData(i, 1, m_original[i]);
    m_applyTag = m_originalTag;
  }

  /**
   * Returns true when the call succeeds. On failure it records the message under the parameter
   * name and returns false instead of throwing, so one bad parameter does not stop the rest.
   */
  private boolean setParameter(String name, String value, Hashtable errors)
  {
    try
    {
      ApplyAdminObject.execute(m_conn, "begin dbms_apply_adm.set_parameter(apply_name => ?, " +
                               "parameter => ?, value => ?); end;",
                               new Object[] { m_applyName, name, value });
      return true;
    }
    catch (AdminObjectException e)
    {
      errors.put(name, e.getMessage());
      return false;
    }
  }
}
