/*
 * Holds one advisor object of a tuning task, chosen by setTaskId and setAdvisorObjectId, and reads
 * its task name, SQL id, text, recommendations and plan trees in one reload. The getters of that
 * data call load, so the first read runs the queries and later reads reuse them until reload is
 * called again. Plan trees become DataObjectLists, with header and format lists that share column
 * keys. The profile is dropped or accepted directly, while indexes and statistics become PL/SQL
 * blocks built from the advisor's actions and submitted as scheduler jobs.
 */
package oracle.sysman.emo.perf.bean.sqlt;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DataObjectList;
import oracle.cabo.ui.data.DictionaryData;
import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The SQL Tuning Advisor's results for one statement of a task: its recommendations, their
 * actions and plans, and their implementation: a SQL profile accepted at once, indexes and
 * statistics by a job of the database's scheduler.
 */
public class StatementResults extends SqltResults
{
  private static Category s_log = Category.getInstance("em.db.perf.sql");

  /** The plan attributes of DBA_SQLTUNE_PLANS. */
  private static final String ORIGINAL = "Original";
  /**
   * When this plan exists, getOrigPlanRootStep shows it instead of ORIGINAL.
   */
  private static final String ORIGINAL_ADJUSTED = "Original with adjusted cost";
  private static final String INDEX_PLAN = "Using new indices";
  private static final String PROFILE_PLAN = "Using SQL profile";
  /** The plan columns: key, SQLMsg key of the header, format. */
  private static final String[][] PLAN_COLUMNS = {
    { "operation", "PLAN_OPERATION", "text" },
    { "object", "PLAN_OBJECT", "text" },
    { "cost", "PLAN_COST", "number" },
    { "cardinality", "PLAN_CARDINALITY", "number" },
    { "bytes", "PLAN_BYTES", "number" },
  };

  private int m_taskId = -1;
  private int m_objectId = -1;
  private TuningResults m_tuningResults;
  /**
   * Stored and returned only; no query here sets them.
   */
  private String m_planHashValue;
  private String m_taskCompletedTime;
  private int m_currentImplementationType = -1;
  private String m_currentUrl;

  /**
   * Set by reload, where attr1 of the advisor object holds the SQL id and attr4 the text.
   */
  private String m_taskName;
  private String m_sqlId;
  private String m_sqlText;
  /** Object[] {Integer rec id, String type, String finding, Number benefit}; null until loaded. */
  private Vector m_recommendations;
  /** Plan attribute to root step. */
  private Hashtable m_plans = new Hashtable();

  public String getHeader()
  {
    // Empty until reload has set the SQL id; it triggers no load.
    return m_sqlId == null ? "" : m_sqlId;
  }

  /**
   * Reads the statement, its recommendations and its plans.
   * @throws InvalidTaskException when the task has no such statement
   */
  public void reload() throws SQLException, SQLTuningException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // Name, SQL id and text go to fields at once, but recommendations and plans only at the end,
      // so a later failure leaves m_recommendations unchanged and load tries again next time.
      stmt = getConnection().prepareStatement(
        "SELECT t.task_name, o.attr1, o.attr4 FROM dba_advisor_tasks t, dba_advisor_objects o " +
        "WHERE t.task_id = ? AND o.task_id = t.task_id AND o.object_id = ?");
      stmt.setInt(1, m_taskId);
      stmt.setInt(2, m_objectId);
      rs = stmt.executeQuery();
      if (!rs.next())
        throw new InvalidTaskException(getMessage("TASK_NOT_EXIST"));
      m_taskName = rs.getString(1);
      m_sqlId = rs.getString(2);
      m_sqlText = rs.getString(3);
      // Closing here frees the variables for the next query; the finally block closes only the
      // last statement.
      JDBCUtil.close(stmt, rs);

      // Recommendations hang off findings, so this object's findings are joined to their
      // recommendations by finding id; rec id order lets getHintsetRecommendation pick the
      // lowest-numbered profile.
      stmt = getConnection().prepareStatement(
        "SELECT r.rec_id, r.type, f.message, r.benefit FROM dba_advisor_findings f, " +
        "dba_advisor_recommendations r WHERE f.task_id = ? AND f.object_id = ? " +
        "AND r.task_id = f.task_id AND r.finding_id = f.finding_id ORDER BY r.rec_id");
      stmt.setInt(1, m_taskId);
      stmt.setInt(2, m_objectId);
      rs = stmt.executeQuery();
      Vector recommendations = new Vector();
      while (rs.next())
        recommendations.addElement(new Object[] { new Integer(rs.getInt(1)), rs.getString(2),
                                                  rs.getString(3), new Double(rs.getDouble(4)) });
      JDBCUtil.close(stmt, rs);

      // Ordering by plan attribute and step id reads each plan's steps in id order.
      stmt = getConnection().prepareStatement(
        "SELECT attribute, id, parent_id, operation, options, object_name, cost, cardinality, " +
        "bytes FROM dba_sqltune_plans WHERE task_id = ? AND object_id = ? ORDER BY attribute, id");
      stmt.setInt(1, m_taskId);
      stmt.setInt(2, m_objectId);
      rs = stmt.executeQuery();
      Hashtable plans = new Hashtable();
      Hashtable steps = new Hashtable();
      while (rs.next())
      {
        String operation = rs.getString(4);
        // An operation without options keeps its bare name.
        if (rs.getString(5) != null)
          operation = operation + " " + rs.getString(5);
        SqltunePlanStepEntity step = new SqltunePlanStepEntity(rs.getInt(2), operation,
          rs.getString(6), (Number)rs.getObject(7), (Number)rs.getObject(8),
          (Number)rs.getObject(9));
        // Keying by attribute and id keeps equal ids of different plans apart: step 3 of the
        // Original plan is stored under Original@3.
        String key = rs.getString(1) + "@" + rs.getInt(2);
        steps.put(key, step);
        // The parent is looked up among steps already read, so only parents with a lower id than
        // the child are found.
        SqltunePlanStepEntity parent =
          (SqltunePlanStepEntity)steps.get(rs.getString(1) + "@" + rs.getInt(3));
        // getInt returns 0 for a null parent id, so for root step 0 the lookup finds the step
        // itself; the getObject test keeps it from becoming its own child. Rows 0 (no parent), 1
        // (parent 0) and 2 (parent 1) give root 0 with child 1 with child 2.
        if (rs.getObject(3) == null || parent == null)
          plans.put(rs.getString(1), step);
        else
          parent.getChildren().addElement(step);
      }
      // Assigned only once all three queries have succeeded.
      m_plans = plans;
      m_recommendations = recommendations;
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  private void load() throws SQLException, SQLTuningException
  {
    // A non-null recommendations list marks the data as loaded; fresh data needs an explicit
    // reload.
    if (m_recommendations == null)
      reload();
  }

  public int getTaskId()
  {
    return m_taskId;
  }

  public void setTaskId(int taskId)
  {
    m_taskId = taskId;
  }

  public int getObjectId()
  {
    return m_objectId;
  }

  public void setAdvisorObjectId(int objectId)
  {
    m_objectId = objectId;
  }

  public void setTuningResults(TuningResults results)
  {
    m_tuningResults = results;
  }

  public String getPlanHashValue()
  {
    return m_planHashValue;
  }

  public void setPlanHashValue(String planHashValue)
  {
    m_planHashValue = planHashValue;
  }

  public String getTaskCompletedTime()
  {
    return m_taskCompletedTime;
  }

  public void setTaskCompletedTime(String time)
  {
    m_taskCompletedTime = time;
  }

  /**
   * @return what the implementation pages implement: 0 statistics, 2 indexes, -1 nothing yet
   */
  public int getCurrentImplementationType()
  {
    return m_currentImplementationType;
  }

  public void setCurrentImplementationType(int type)
  {
    m_currentImplementationType = type;
  }

  /**
   * Sets the URL of the page shown, which the plan pages go back to.
   */
  public void setCurrentUrl(String url)
  {
    m_currentUrl = url;
  }

  public String getTaskName() throws SQLException, SQLTuningException
  {
    load();
    return m_taskName;
  }

  /**
   * @return the statement's SQL id
   */
  public String getSignature() throws SQLException, SQLTuningException
  {
    load();
    return m_sqlId;
  }

  public String getSQLText() throws SQLException, SQLTuningException
  {
    load();
    return m_sqlText;
  }

  /**
   * @return the statement's recommendations: Object[] {Integer rec id, String type (STATISTICS,
   *         INDEX, SQL PROFILE or RESTRUCTURE SQL), String finding, Number benefit in percent}
   */
  public Vector getRecommendations() throws SQLException, SQLTuningException
  {
    load();
    return m_recommendations;
  }

  /**
   * @return the SQL profile recommendation, or null when there is none
   */
  public HintsetRecommendation getHintsetRecommendation() throws SQLException, SQLTuningException
  {
    // The first SQL PROFILE entry, in rec id order, wins; each call builds a new object.
    load();
    for (int i = 0; i < m_recommendations.size(); i++)
    {
      Object[] rec = (Object[])m_recommendations.elementAt(i);
      if ("SQL PROFILE".equals(rec[1]))
        return new HintsetRecommendation(((Integer)rec[0]).intValue(),
                                         rec[3] == null ? 0 : ((Number)rec[3]).doubleValue());
    }
    return null;
  }

  /**
   * @return the name of an enabled stored outline of the statement's text, or null
   */
  public String getEnabledOutlineName() throws SQLException, SQLTuningException
  {
    // Every enabled outline is read and compared row by row, so the work grows with the number of
    // outlines.
    return queryName("SELECT name, sql_text FROM dba_outlines WHERE enabled = 'ENABLED'");
  }

  /**
   * @return the name of the SQL profile of the statement's text, or null
   */
  public String getSqlProfileName() throws SQLException, SQLTuningException
  {
    return queryName("SELECT name, sql_text FROM dba_sql_profiles");
  }

  /**
   * @return the first name whose text is the statement's; the texts (LONG in dba_outlines, CLOB in
   *         dba_sql_profiles) are compared here, as SQL can't compare them
   */
  private String queryName(String sql) throws SQLException, SQLTuningException
  {
    load();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = getConnection().prepareStatement(sql);
      rs = stmt.executeQuery();
      while (rs.next())
        if (m_sqlText != null && m_sqlText.equals(rs.getString(2)))
          return rs.getString(1);
      return null;
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * Drops the statement's SQL profile, so that the recommended one can replace it.
   */
  public void dropSqlProfile() throws SQLException
  {
    CallableStatement call = null;
    try
    {
      String name = getSqlProfileName();
      if (name == null)
        return;
      call = getConnection().prepareCall("begin dbms_sqltune.drop_sql_profile(name => ?); end;");
      call.setString(1, name);
      call.execute();
    }
    catch (SQLTuningException e)
    {
      // SQLTuningException, raised by load for an unknown task, is rethrown as SQLException with
      // the same message, since this method declares only SQLException.
      throw new SQLException(e.getMessage());
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }

  /**
   * Accepts the recommended SQL profile.
   * @return null on success, else the error message
   */
  public String createHintset()
  {
    // getTaskName loads first, so an unknown task also comes back as a message, not an exception.
    CallableStatement call = null;
    try
    {
      call = getConnection().prepareCall(
        "begin dbms_sqltune.accept_sql_profile(task_name => ?, object_id => ?); end;");
      call.setString(1, getTaskName());
      call.setInt(2, m_objectId);
      call.execute();
      return null;
    }
    catch (Exception e)
    {
      s_log.error(e, e);
      return e.getMessage();
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }

  /**
   * @return the actions of the index recommendations: Object[] {command, owner, index, table,
   *         columns, message}
   */
  public Vector getActionsForIndexRecommendations() throws SQLException, SQLTuningException
  {
    return getActions("INDEX");
  }

  /**
   * @return the actions of the statistics recommendations: Object[] {command, owner, table,
   *         null, null, message}
   */
  public Vector getActionsForStatisticsRecommendations() throws SQLException, SQLTuningException
  {
    return getActions("STATISTICS");
  }

  private Vector getActions(String type) throws SQLException, SQLTuningException
  {
    // Loading first raises InvalidTaskException for an unknown object and sets m_taskName, which
    // indexBlock uses.
    load();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // Keeps only recommendations of the given type for this object; attr1, attr2, attr3 and
      // attr5 of each action fill slots 1 to 4, ordered by recommendation and action.
      stmt = getConnection().prepareStatement(
        "SELECT a.command, a.attr1, a.attr2, a.attr3, a.attr5, a.message " +
        "FROM dba_advisor_findings f, dba_advisor_recommendations r, dba_advisor_actions a " +
        "WHERE f.task_id = ? AND f.object_id = ? AND r.task_id = f.task_id " +
        "AND r.finding_id = f.finding_id AND r.type = ? AND a.task_id = r.task_id " +
        "AND a.rec_id = r.rec_id ORDER BY a.rec_id, a.action_id");
      stmt.setInt(1, m_taskId);
      stmt.setInt(2, m_objectId);
      stmt.setString(3, type);
      rs = stmt.executeQuery();
      Vector actions = new Vector();
      while (rs.next())
        actions.addElement(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3),
                                          rs.getString(4), rs.getString(5), rs.getString(6) });
      return actions;
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * Creates the recommended indexes, and accepts the recommended SQL profile too when there is
   * one, by a job of the database's scheduler.
   * @return the job's name
   */
  public String createIndexes(ScheduleBean schedule) throws SQLException, SQLTuningException
  {
    Vector actions = getActionsForIndexRecommendations();
    // The block is built before submitJob checks the actions, so an empty list still runs
    // getHintsetRecommendation before NO_RECOMMENDATION is thrown.
    return submitJob("SQLT_IDX", actions, indexBlock(actions), schedule);
  }

  private String indexBlock(Vector actions) throws SQLException, SQLTuningException
  {
    StringBuffer block = new StringBuffer("begin\n");
    for (int i = 0; i < actions.size(); i++)
    {
      Object[] action = (Object[])actions.elementAt(i);
      // Owner APP, index IX1, table T1 and columns C1, C2 give CREATE INDEX "APP"."IX1" ON
      // "APP"."T1" (C1, C2).
      String ddl = "CREATE INDEX " + name(action[1], action[2]) + " ON " +
                   name(action[1], action[3]) + " (" + action[4] + ")";
      // DDL can't stand directly in a PL/SQL block, so each statement runs as a quoted string
      // through execute immediate.
      block.append("execute immediate ").append(literal(ddl)).append(";\n");
    }
    // A recommended SQL profile is accepted in the same job, after the indexes.
    if (getHintsetRecommendation() != null)
      block.append("dbms_sqltune.accept_sql_profile(task_name => ").append(literal(m_taskName))
           .append(", object_id => ").append(m_objectId).append(");\n");
    return block.append("end;").toString();
  }

  /**
   * Gathers the recommended statistics by a job of the database's scheduler.
   * @return the job's name
   */
  public String gatherStatistics(ScheduleBean schedule) throws SQLException, SQLTuningException
  {
    Vector actions = getActionsForStatisticsRecommendations();
    return submitJob("SQLT_STATS", actions, statisticsBlock(actions), schedule);
  }

  private static String statisticsBlock(Vector actions)
  {
    StringBuffer block = new StringBuffer("begin\n");
    for (int i = 0; i < actions.size(); i++)
    {
      Object[] action = (Object[])actions.elementAt(i);
      // Only owner and table are used, one gather_table_stats call per action.
      block.append("dbms_stats.gather_table_stats(ownname => ").append(literal(action[1]))
           .append(", tabname => ").append(literal(action[2])).append(");\n");
    }
    return block.append("end;").toString();
  }

  /**
   * @return the SQL of the job that implements the recommendations of the current type: the
   *         indexes' (2) or the statistics' (0); else null
   */
  public String getSQL() throws SQLException, SQLTuningException
  {
    // Uses the same builders as the jobs, so the SQL shown matches what createIndexes or
    // gatherStatistics submit.
    if (m_currentImplementationType == 2)
      return indexBlock(getActionsForIndexRecommendations());
    if (m_currentImplementationType == 0)
      return statisticsBlock(getActionsForStatisticsRecommendations());
    return null;
  }

  private static String name(Object owner, Object name)
  {
    // Double quotes make both parts exact identifiers: owner APP and name T1 give "APP"."T1".
    return "\"" + owner + "\".\"" + name + "\"";
  }

  private static String literal(Object value)
  {
    // Doubles single quotes and wraps the value in them: O'Brien gives 'O''Brien'.
    return "'" + String.valueOf(value).replace("'", "''") + "'";
  }

  /**
   * Submits a PL/SQL block to the database's scheduler, to run now or from the schedule's start.
   * @throws SQLTuningException when there is no action to run
   */
  private String submitJob(String prefix, Vector actions, String block,
                           ScheduleBean schedule) throws SQLException, SQLTuningException
  {
    // Fails before any database call when there is nothing to run.
    if (actions.isEmpty())
      throw new SQLTuningException(getMessage("NO_RECOMMENDATION"));
    // Joins prefix, task id, object id and the current time in base 36, upper-cased, so repeated
    // jobs for one statement differ: SQLT_IDX, task 12, object 3 at 1000000 ms give
    // SQLT_IDX_12_3_LFLS.
    String jobName = prefix + "_" + m_taskId + "_" + m_objectId + "_" +
                     Long.toString(System.currentTimeMillis(), 36).toUpperCase();
    CallableStatement call = null;
    try
    {
      call = getConnection().prepareCall(
        "begin dbms_scheduler.create_job(job_name => ?, job_type => 'PLSQL_BLOCK', " +
        "job_action => ?, start_date => ?, enabled => TRUE); end;");
      call.setString(1, jobName);
      call.setString(2, block);
      // Schedule type later takes the schedule's start date, any other value, null included,
      // starts now; enabled TRUE makes the job run at that time with no further call.
      call.setTimestamp(3, new Timestamp("later".equals(schedule.getScheduleTypeSB())
                                         ? schedule.getStartDate().getTimeInMillis()
                                         : System.currentTimeMillis()));
      call.execute();
      return jobName;
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }

  /**
   * @return the original plan's root step, with the adjusted costs when the advisor has them
   */
  public SqltunePlanStepEntity getOrigPlanRootStep() throws SQLException, SQLTuningException
  {
    load();
    // Either plan may be absent, giving null.
    return (SqltunePlanStepEntity)(isOriginalWithAdjusted() ? m_plans.get(ORIGINAL_ADJUSTED)
                                                            : m_plans.get(ORIGINAL));
  }

  /**
   * @return the root step of the plan with the recommended indexes, or null
   */
  public SqltunePlanStepEntity getIndPlanRootStep() throws SQLException, SQLTuningException
  {
    load();
    return (SqltunePlanStepEntity)m_plans.get(INDEX_PLAN);
  }

  /**
   * @return the root step of the plan with the recommended SQL profile, or null
   */
  public SqltunePlanStepEntity getHintPlanRootStep() throws SQLException, SQLTuningException
  {
    load();
    return (SqltunePlanStepEntity)m_plans.get(PROFILE_PLAN);
  }

  /**
   * @return whether the original plan shown carries the advisor's adjusted costs
   */
  public boolean isOriginalWithAdjusted()
  {
    return m_plans.containsKey(ORIGINAL_ADJUSTED);
  }

  public DataObjectList getTreeDataForOrigPlan() throws SQLException, SQLTuningException
  {
    return getTreeData(getOrigPlanRootStep());
  }

  public DataObjectList getTreeDataForNewIndexPlan() throws SQLException, SQLTuningException
  {
    return getTreeData(getIndPlanRootStep());
  }

  public DataObjectList getTreeDataForNewHintsetPlan() throws SQLException, SQLTuningException
  {
    return getTreeData(getHintPlanRootStep());
  }

  /**
   * @return the plan's steps, parents before their children, operations indented by depth
   */
  private static DataObjectList getTreeData(SqltunePlanStepEntity root)
  {
    Vector rows = new Vector();
    // A missing plan yields an empty list, not null.
    if (root != null)
      addSteps(rows, root, 0);
    DataObject[] items = new DataObject[rows.size()];
    rows.copyInto(items);
    return new ArrayDataSet(items);
  }

  private static void addSteps(Vector rows, SqltunePlanStepEntity step, int depth)
  {
    DictionaryData row = new DictionaryData();
    StringBuffer operation = new StringBuffer();
    // Two spaces per level: a grandchild of the root gets four before its operation.
    for (int i = 0; i < depth; i++)
      operation.append("  ");
    row.put(PLAN_COLUMNS[0][0], operation.append(step.getOperation()).toString());
    row.put(PLAN_COLUMNS[1][0], step.getObjectName());
    row.put(PLAN_COLUMNS[2][0], step.getCost());
    row.put(PLAN_COLUMNS[3][0], step.getCardinality());
    row.put(PLAN_COLUMNS[4][0], step.getBytes());
    rows.addElement(row);
    // Children come in the order reload appended them, plan id order, so the listing is pre-order.
    for (int i = 0; i < step.getChildren().size(); i++)
      addSteps(rows, (SqltunePlanStepEntity)step.getChildren().elementAt(i), depth + 1);
  }

  /**
   * The three header methods, like the three format methods, return the same data, as all plans
   * share one set of columns.
   */
  public DataObjectList getColumnHeaderDataForOrigPlan()
  {
    return getColumnData(true);
  }

  public DataObjectList getColumnHeaderDataForNewIndexPlan()
  {
    return getColumnData(true);
  }

  public DataObjectList getColumnHeaderDataForNewHintsetPlan()
  {
    return getColumnData(true);
  }

  public DataObjectList getColumnFormatsForOrigPlan()
  {
    return getColumnData(false);
  }

  public DataObjectList getColumnFormatsForNewIndexPlan()
  {
    return getColumnData(false);
  }

  public DataObjectList getColumnFormatsForNewHintsetPlan()
  {
    return getColumnData(false);
  }

  /**
   * @param headers true for the plan columns' headers, false for their formats
   */
  private DataObjectList getColumnData(boolean headers)
  {
    DataObject[] items = new DataObject[PLAN_COLUMNS.length];
    for (int i = 0; i < items.length; i++)
    {
      DictionaryData item = new DictionaryData();
      item.put("key", PLAN_COLUMNS[i][0]);
      // Each item carries the column key that addSteps uses, plus either its localized header or
      // its format, so headers, formats and rows line up by key.
      if (headers)
        item.put("text", getMessage(PLAN_COLUMNS[i][1]));
      else
        item.put("format", PLAN_COLUMNS[i][2]);
      items[i] = item;
    }
    return new ArrayDataSet(items);
  }
}
