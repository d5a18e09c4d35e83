/*
 * Holds one ADDM finding for its details page. init reads whether the finding exists and its
 * recommendation rows, which the page then sorts, pages, selects and expands. Three vectors run in
 * parallel by index, m_recommendations, m_selected and m_detailsState, and sortRecTable moves all
 * three together so a row keeps its check box and expanded state. getSelectedSQLIDs turns selected
 * tuning rows into SQL ids, while getAdditionalInfo and getRationale look up text for a finding or
 * a recommendation.
 */
package oracle.sysman.emo.perf.bean.hdm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * One finding of an ADDM task and its recommendations, each with its action and rationale.
 * A recommendation row is an Object[]: recommendation id, type, benefit (microseconds), action
 * command, action's first attribute (the SQL id of a SQL Tuning Advisor action), action message,
 * rationale.
 */
public class HDMFindingDetails extends DBMonitoringObject
{
  /** the action command of a recommendation to tune SQL */
  public static final String TUNE_SQL_COMMAND = "RUN SQL TUNING ADVISOR";

  /**
   * Ids are kept as strings and bound as strings in every query.
   */
  private String m_findingID;
  private String m_taskID;
  private String m_startSnapshotID;
  private String m_endSnapshotID;
  /**
   * Only stored; no method of the class reads it back.
   */
  private long m_dbElapsedTime;
  private Date m_startPeriodDate;
  private Date m_endPeriodDate;
  private String m_queryParams;
  private String m_impactInPct;
  private String m_impactInMin;
  private String m_message;
  private boolean m_findingAvailable = false;
  private String m_runAdvisorErrorMessage;
  private String m_subFindingID;
  private String m_subFindingLevel;
  private String m_recID;
  private int m_recStartIndex = 1;
  private Vector m_recommendations = new Vector();
  private Vector m_selected = new Vector();
  /**
   * One Boolean per recommendation row, parallel to m_selected; init adds FALSE to both for each
   * row read.
   */
  private Vector m_detailsState = new Vector();

  private static Category s_log = Category.getInstance(HDMConstants.LOG_CATEGORY_NAME);

  public String getHeader()
  {
    return m_message;
  }

  /**
   * Reads the finding's recommendations.
   */
  protected void init(EMConnection conn) throws Exception
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement("SELECT COUNT(*) FROM dba_advisor_findings WHERE task_id = ? AND finding_id = ?");
      stmt.setString(1, m_taskID);
      stmt.setString(2, m_findingID);
      rs = stmt.executeQuery();
      // This count only sets m_findingAvailable; the recommendations are read whether or not the
      // finding was found.
      m_findingAvailable = rs.next() && rs.getInt(1) > 0;
      // Closed here because the same variables take the next statement, and the finally block
      // closes only the last one.
      JDBCUtil.close(stmt, rs);
      // The outer join keeps a recommendation that has no action, with its action columns then
      // null, and gives one row per action when there are several, all with the same rec_id; the
      // subquery yields at most one rationale per recommendation.
      stmt = conn.prepareStatement("SELECT r.rec_id, r.type, r.benefit, a.command, a.attr1, a.message,"
        + " (SELECT MAX(n.message) FROM dba_advisor_rationale n WHERE n.task_id = r.task_id AND n.rec_id = r.rec_id)"
        + " FROM dba_advisor_recommendations r, dba_advisor_actions a WHERE r.task_id = ? AND r.finding_id = ?"
        + " AND a.task_id(+) = r.task_id AND a.rec_id(+) = r.rec_id ORDER BY r.benefit DESC, r.rec_id");
      stmt.setString(1, m_taskID);
      stmt.setString(2, m_findingID);
      rs = stmt.executeQuery();
      m_recommendations = new Vector();
      while (rs.next())
      {
        // getDouble reads a null benefit as 0.0.
        m_recommendations.addElement(new Object[] {rs.getString(1), rs.getString(2), new Double(rs.getDouble(3)),
          rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7)});
        m_selected.addElement(Boolean.FALSE);
        m_detailsState.addElement(Boolean.FALSE);
      }
    }
    catch (SQLException e)
    {
      // A database error is logged and kept for getErrorMessage instead of thrown, so the rows
      // read before it stay; other exceptions still propagate.
      s_log.error(e, e);
      m_runAdvisorErrorMessage = e.getMessage();
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  public void setFindingID(String findingID)
  {
    m_findingID = findingID;
  }

  public String getFindingID()
  {
    return m_findingID;
  }

  public void setTaskID(String taskID)
  {
    m_taskID = taskID;
  }

  public void setStartSnapshotID(String id)
  {
    m_startSnapshotID = id;
  }

  public String getStartSnapshotID()
  {
    return m_startSnapshotID;
  }

  public void setEndSnapshotID(String id)
  {
    m_endSnapshotID = id;
  }

  public String getEndSnapshotID()
  {
    return m_endSnapshotID;
  }

  public void setDBElapsedTime(long time)
  {
    m_dbElapsedTime = time;
  }

  public void setStartPeriodDate(Date date)
  {
    m_startPeriodDate = date;
  }

  public Date getStartPeriodDate()
  {
    return m_startPeriodDate;
  }

  public void setEndPeriodDate(Date date)
  {
    m_endPeriodDate = date;
  }

  public Date getEndPeriodDate()
  {
    return m_endPeriodDate;
  }

  public void setQueryParams(String params)
  {
    m_queryParams = params;
  }

  public String getQueryParams()
  {
    return m_queryParams;
  }

  public void setImpactInPct(String pct)
  {
    m_impactInPct = pct;
  }

  public String getImpactInPct()
  {
    return m_impactInPct;
  }

  public void setImpactInMin(String min)
  {
    m_impactInMin = min;
  }

  public String getImpactInMin()
  {
    return m_impactInMin;
  }

  public void setMessage(String message)
  {
    m_message = message;
  }

  public String getMessage()
  {
    return m_message;
  }

  public boolean isFindingAvailable()
  {
    return m_findingAvailable;
  }

  /**
   * @return the error met reading the finding or running an advisor on it, or null
   */
  public String getErrorMessage()
  {
    return m_runAdvisorErrorMessage;
  }

  public void setRunAdvisorErrorMessage(String message)
  {
    m_runAdvisorErrorMessage = message;
  }

  public void setSubFindingID(String id)
  {
    m_subFindingID = id;
  }

  public void setSubFindingLevel(String level)
  {
    m_subFindingLevel = level;
  }

  /**
   * @return the full additional information of the sub finding chosen by setSubFindingID, or
   *         of this finding when none is chosen
   */
  public String getAdditionalInfo() throws SQLException
  {
    return JDBCUtil.queryString(getConnection(),
      "SELECT more_info FROM dba_advisor_findings WHERE task_id = ? AND finding_id = ?",
      new Object[] { m_taskID, (m_subFindingID == null) ? m_findingID : m_subFindingID });
  }

  public void setRecID(String recID)
  {
    m_recID = recID;
  }

  /**
   * @return the rationale of the recommendation chosen by setRecID, or null
   */
  public String getRationale()
  {
    for (int i = 0; i < m_recommendations.size(); i++)
    {
      Object[] row = (Object[])m_recommendations.elementAt(i);
      // Returns the first row with the id; rows repeated per action have the same rec_id and task,
      // so they carry the same rationale.
      if (row[0].equals(m_recID))
        return (String)row[6];
    }
    return null;
  }

  /**
   * @return the recommendation rows, in the order sorted
   */
  public Vector getRecommendations()
  {
    return m_recommendations;
  }

  /**
   * Shows or hides the details of every recommendation.
   */
  public void setDetailsState(boolean show)
  {
    for (int i = 0; i < m_detailsState.size(); i++)
      m_detailsState.setElementAt(Boolean.valueOf(show), i);
  }

  /**
   * Shows or hides the details of one recommendation row.
   */
  public void setDetailsState(boolean show, int row)
  {
    // A row index outside the vector is ignored rather than thrown.
    if (row >= 0 && row < m_detailsState.size())
      m_detailsState.setElementAt(Boolean.valueOf(show), row);
  }

  /**
   * @return whether each row's details are shown (Boolean)
   */
  public Vector getDetailsState()
  {
    return m_detailsState;
  }

  public void setRecSelected(Integer row, boolean selected)
  {
    // As with details, a negative or too large row is ignored.
    if (row.intValue() >= 0 && row.intValue() < m_selected.size())
      m_selected.setElementAt(Boolean.valueOf(selected), row.intValue());
  }

  /**
   * @return the SQL ids of the selected recommendations that tune SQL
   */
  public String[] getSelectedSQLIDs()
  {
    Vector ids = new Vector();
    for (int i = 0; i < m_recommendations.size(); i++)
    {
      Object[] row = (Object[])m_recommendations.elementAt(i);
      // A row counts only when it is selected, its command equals TUNE_SQL_COMMAND exactly and it
      // has a SQL id; the same id can appear twice when two rows carry it.
      if (Boolean.TRUE.equals(m_selected.elementAt(i)) && TUNE_SQL_COMMAND.equals(row[3]) && row[4] != null)
        ids.addElement(row[4]);
    }
    return (String[])ids.toArray(new String[0]);
  }

  /**
   * Sorts the recommendation rows by a column, its selection and details state along.
   */
  public void sortRecTable(final int column, final boolean descending)
  {
    Vector rows = new Vector();
    for (int i = 0; i < m_recommendations.size(); i++)
      rows.addElement(new Object[] {m_recommendations.elementAt(i), m_selected.elementAt(i), m_detailsState.elementAt(i)});
    Collections.sort(rows, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        Comparable a = (Comparable)((Object[])((Object[])o1)[0])[column];
        Comparable b = (Comparable)((Object[])((Object[])o2)[0])[column];
        // Nulls sort first ascending and last descending; column 2 compares as Double and the
        // others as String, in text order, so "10" comes before "9".
        int c = (a == null) ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
        // Collections.sort is stable, so rows with equal keys keep their earlier order.
        return descending ? -c : c;
      }
    });
    for (int i = 0; i < rows.size(); i++)
    {
      Object[] r = (Object[])rows.elementAt(i);
      // Writes back in place, so a Vector already handed out by a getter sees the new order.
      m_recommendations.setElementAt(r[0], i);
      m_selected.setElementAt(r[1], i);
      m_detailsState.setElementAt(r[2], i);
    }
  }

  /**
   * @param start the first recommendation row shown, from 1
   */
  public void setRecStartIndex(int start)
  {
    // Stored as given; nothing here checks it against the number of rows.
    m_recStartIndex = start;
  }

  public int getRecStartIndex()
  {
    return m_recStartIndex;
  }
}
