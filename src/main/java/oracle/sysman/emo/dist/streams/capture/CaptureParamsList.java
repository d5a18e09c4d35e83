/*
 * Holds the parameters of one capture process for an editing page, together with a pending start
 * SCN and first SCN. populateList reads the rows and keeps a copy of each value read. The page
 * edits values through setData and the SCN setters. updateParamsList then sends only values that
 * differ from what was read, one SET_PARAMETER call each, followed by one ALTER_CAPTURE call when
 * either SCN holds text. revertToOriginal and restoreDefaultParams act on the same rows, so
 * populateList must run before any of them.
 */
package oracle.sysman.emo.dist.streams.capture;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emo.util.UIXDataSource;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The parameters of a capture process (name, value, set by user), which the
 * user edits on the page, and its start and first SCN, saved together.
 */
public class CaptureParamsList extends UIXDataSource
{
  /**
   * Each row comes back as three strings in this column order: index 0 is the name, 1 the value
   * and 2 the set_by_user flag. The other methods index the rows by these positions.
   */
  private static final String PARAMS_QUERY =
    "SELECT parameter, value, set_by_user FROM dba_capture_parameters " +
    "WHERE capture_name = ? ORDER BY parameter";

  private EMConnection m_conn;
  private String m_captureName;
  private Locale m_locale;
  /** the values as read, by parameter name */
  private Hashtable m_original = new Hashtable();
  /**
   * A null or blank SCN means no change is wanted, and updateParamsList then skips the
   * ALTER_CAPTURE call.
   */
  private String m_startSCN = null;
  private String m_firstSCN = null;

  public CaptureParamsList(EMConnection conn, String captureName, Locale locale)
  {
    m_conn = conn;
    m_captureName = captureName;
    m_locale = locale;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public String getCaptureName()
  {
    return m_captureName;
  }

  public String getTitle()
  {
    ResourceBundle rb = ResourceBundle.getBundle("oracle.sysman.db.rsc.streams.CaptureMsg", m_locale);
    return MessageFormat.format(rb.getString("PARAMS_TITLE"), new Object[] {m_captureName});
  }

  /**
   * Reads the parameters, dropping the user's changes.
   */
  public void populateList() throws AdminObjectException
  {
    try
    {
      // If the query throws, the exception is raised before m_rows and m_original are replaced, so
      // the previous rows and their read values stay in place.
      List rows = m_conn.executeQuery(PARAMS_QUERY, new String[] {m_captureName}, 3);
      m_rows = new Vector();
      m_original = new Hashtable();
      for (int i = 0; i < rows.size(); i++)
      {
        String[] row = (String[])rows.get(i);
        m_rows.addElement(row);
        m_original.put(row[0], row[1] == null ? "" : row[1]);
      }
      // A fresh read also drops any pending SCN, so a later save does not alter the start or first
      // SCN.
      m_startSCN = null;
      m_firstSCN = null;
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }

  public void setData(int row, int column, Object value)
  {
    ((Object[])m_rows.elementAt(row))[column] = value;
  }

  public void setStartSCN(String startSCN)
  {
    m_startSCN = startSCN;
  }

  public void setFirstSCN(String firstSCN)
  {
    m_firstSCN = firstSCN;
  }

  /**
   * Puts back the values as read.
   */
  public void revertToOriginal()
  {
    for (int i = 0; i < m_rows.size(); i++)
    {
      Object[] row = (Object[])m_rows.elementAt(i);
      // A row whose value was read as null comes back as an empty string, because that is what
      // m_original holds for it.
      row[1] = m_original.get(row[0]);
    }
    m_startSCN = null;
    m_firstSCN = null;
  }

  /**
   * Saves the changed parameters and the start and first SCN given.
   * @param errors gets the database's error, by parameter name
   * @return the number of changes saved
   */
  public int updateParamsList(Hashtable errors)
  {
    int changed = 0;
    for (int i = 0; i < m_rows.size(); i++)
    {
      Object[] row = (Object[])m_rows.elementAt(i);
      // A value is skipped when it is null or equal to its value as read. For example, a parameter
      // read as 1 and edited to 2 is sent, while one edited back to 1 is not. A failed call is
      // recorded in errors and not counted, and the loop goes on to the remaining rows.
      if (row[1] != null && !row[1].equals(m_original.get(row[0]))
          && setParameter((String)row[0], (String)row[1], errors))
        changed++;
    }
    // An SCN left null or blank is passed as SQL NULL. If only the start SCN is " 100 ", the call
    // gets start_scn 100 and first_scn NULL.
    if (isSet(m_startSCN) || isSet(m_firstSCN))
    {
      CallableStatement stmt = null;
      try
      {
        stmt = m_conn.prepareCall("BEGIN DBMS_CAPTURE_ADM.ALTER_CAPTURE(capture_name => ?, " +
                                  "start_scn => ?, first_scn => ?); END;");
        stmt.setString(1, m_captureName);
        stmt.setString(2, isSet(m_startSCN) ? m_startSCN.trim() : null);
        stmt.setString(3, isSet(m_firstSCN) ? m_firstSCN.trim() : null);
        stmt.execute();
        // The SCN change counts as one change, whether one SCN was given or both.
        changed++;
      }
      catch (SQLException e)
      {
        // This error is stored under the key SCN rather than under a parameter name.
        errors.put("SCN", e.getMessage());
      }
      finally
      {
        JDBCUtil.close(stmt);
      }
    }
    return changed;
  }

  /**
   * Sets every parameter the user set back to its default.
   * @param errors gets the database's error, by parameter name
   */
  public void restoreDefaultParams(Hashtable errors)
  {
    for (int i = 0; i < m_rows.size(); i++)
    {
      Object[] row = (Object[])m_rows.elementAt(i);
      // Only rows whose set_by_user column is exactly YES are sent, each with a null value. The
      // rows in memory are not read again afterwards.
      if ("YES".equals(row[2]))
        setParameter((String)row[0], null, errors);
    }
  }

  /**
   * Returns true when the call ran. On failure it puts the database message into errors under the
   * parameter name and returns false instead of throwing.
   */
  private boolean setParameter(String parameter, String value, Hashtable errors)
  {
    CallableStatement stmt = null;
    try
    {
      stmt = m_conn.prepareCall("BEGIN DBMS_CAPTURE_ADM.SET_PARAMETER(capture_name => ?, " +
                                "parameter => ?, value => ?); END;");
      stmt.setString(1, m_captureName);
      stmt.setString(2, parameter);
      stmt.setString(3, value);
      stmt.execute();
      return true;
    }
    catch (SQLException e)
    {
      errors.put(parameter, e.getMessage());
      return false;
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  private static boolean isSet(String value)
  {
    return value != null && value.trim().length() > 0;
  }
}
