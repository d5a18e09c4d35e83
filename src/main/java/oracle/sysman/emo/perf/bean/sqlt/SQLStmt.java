/*
 * Identifies a statement by SQL id, with an optional child number and plan hash value, and fills
 * in its text through init. init picks the source from the end snapshot, so setEndSnapId must come
 * before init; initAll runs init over an array. The package-private constructor makes statements
 * that already carry their text and advisor object id, as SQLTuningSet.getStatements does.
 */
package oracle.sysman.emo.perf.bean.sqlt;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * One SQL statement to tune or tuned: from the cursor cache, or, with an end snapshot, from the
 * workload repository.
 */
public class SQLStmt
{
  /** Characters of the text that getFirstPortion returns. */
  private static final int FIRST_PORTION = 1000;

  private String m_sqlId;
  private String m_childNumber;
  private long m_planHashValue;
  /**
   * Both snapshots start at -1; init treats any negative end snapshot as the cursor cache.
   */
  private int m_beginSnapId = -1;
  private int m_endSnapId = -1;
  /** 0: the cursor cache; 1: the workload repository. */
  private int m_dataSource = 0;
  private String m_sqlText;
  /** The advisor's object id of the statement in a tuning task, or -1. */
  private int m_objectId = -1;

  /**
   * @param childNumber the cursor's child number, or null for any
   * @param planHashValue the plan's hash value, or -1 for any
   */
  public SQLStmt(String sqlId, String childNumber, long planHashValue)
  {
    m_sqlId = sqlId;
    m_childNumber = childNumber;
    m_planHashValue = planHashValue;
  }

  SQLStmt(String sqlId, long planHashValue, String sqlText, int objectId)
  {
    this(sqlId, null, planHashValue);
    m_sqlText = sqlText;
    m_objectId = objectId;
  }

  /**
   * Reads the statement's text, from the cursor cache, or from the workload repository when an
   * end snapshot is set; the text stays null when the statement is in neither.
   */
  public void init(EMConnection conn) throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // The data source is recomputed on every init, overriding any earlier setDataSource.
      m_dataSource = m_endSnapId < 0 ? 0 : 1;
      if (m_dataSource == 0)
      {
        stmt = conn.prepareStatement("SELECT sql_fulltext, plan_hash_value FROM v$sql " +
          "WHERE sql_id = ? AND (child_number = ? OR ? IS NULL) ORDER BY child_number");
        stmt.setString(1, m_sqlId);
        stmt.setString(2, m_childNumber);
        stmt.setString(3, m_childNumber);
      }
      else
      {
        // Only the SQL id selects the row here; the begin snapshot and the child number play no
        // part.
        stmt = conn.prepareStatement("SELECT sql_text FROM dba_hist_sqltext WHERE sql_id = ?");
        stmt.setString(1, m_sqlId);
      }
      rs = stmt.executeQuery();
      if (rs.next())
      {
        m_sqlText = rs.getString(1);
        // Only a plan hash of -1 takes the cursor's value; a caller's value is kept, and the
        // repository query has no such column.
        if (m_dataSource == 0 && m_planHashValue == -1)
          m_planHashValue = rs.getLong(2);
      }
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * @return the start of the statement's text, or null when it was not found
   */
  public String getFirstPortion()
  {
    // A text of 1000 characters or fewer comes back whole; one of 1500 is cut to its first 1000.
    if (m_sqlText == null || m_sqlText.length() <= FIRST_PORTION)
      return m_sqlText;
    return m_sqlText.substring(0, FIRST_PORTION);
  }

  String getSqlText()
  {
    return m_sqlText;
  }

  /**
   * @return 0 when the text comes from the cursor cache, 1 from the workload repository
   */
  public int getDataSource()
  {
    return m_dataSource;
  }

  /**
   * @param dataSource 0: the cursor cache; 1: the workload repository
   */
  public void setDataSource(int dataSource)
  {
    m_dataSource = dataSource;
  }

  /**
   * Reads the text of each statement (init).
   */
  public static void initAll(EMConnection conn, SQLStmt[] statements) throws SQLException
  {
    for (int i = 0; i < statements.length; i++)
      statements[i].init(conn);
  }

  public String getSqlId()
  {
    return m_sqlId;
  }

  public long getPlanHashValue()
  {
    return m_planHashValue;
  }

  int getObjectId()
  {
    return m_objectId;
  }

  public int getBeginSnapId()
  {
    return m_beginSnapId;
  }

  public void setBeginSnapId(int snapId)
  {
    m_beginSnapId = snapId;
  }

  /**
   * @return the end snapshot, or -1 for a statement of the cursor cache
   */
  public int getEndSnapId()
  {
    return m_endSnapId;
  }

  public void setEndSnapId(int snapId)
  {
    m_endSnapId = snapId;
  }
}
