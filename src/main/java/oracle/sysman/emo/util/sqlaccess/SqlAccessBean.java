/*
 * Keeps the state of the SQL Access Advisor pages between requests and turns it into dictionary
 * queries and PL/SQL. Options live in the parameter map: loadParams fills it from the advisor
 * defaults or from a chosen task or template, the setters edit it, and it is then written either
 * by saveEMData or into the block generateSQLScript builds. initializeAdvisorData reads results
 * into the recommendation, action and statement lists, from which the change and refresh methods
 * rebuild the UI tables; the selected ids drive the selection column and
 * generateDBImplementationSQL. setEMConnection must come first, since every query goes through
 * queryRows, which logs failures and returns the rows read so far.
 */
package oracle.sysman.emo.util.sqlaccess;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emo.adm.instance.scheduler.Job;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The SQL Access Advisor wizard, quick tune and results: the options of a new or existing task
 * (the advisor's parameters, read from its defaults, a template or a task), its workload source,
 * its creation and the PL/SQL that runs it, and the task's recommendations, their actions and
 * statements, and the PL/SQL that implements the chosen ones.
 */
public class SqlAccessBean
{
  /**
   * Logs the SQL errors that queryRows swallows.
   */
  private static Category s_log = Category.getInstance("em.db.sqlaccess");

  /**
   * Bound as the advisor name in every task and template query, and quoted into the generated
   * script.
   */
  static final String ADVISOR = "SQL Access Advisor";
  private static final String BUNDLE = "oracle.sysman.db.rsc.sqla.SqlAccessMsg";

  private Locale m_locale = Locale.getDefault();
  /**
   * Every query and call uses this connection, so it must be set before any other method runs.
   */
  private EMConnection m_conn;
  private String m_target;
  private String m_type;
  private String m_contextPath;

  /**
   * Set only by initTaskInfoFromTask once a task row is read; the action query and the
   * implementation job name both use it.
   */
  private String m_taskId;
  private String m_taskName;
  private String m_taskOwner;
  private String m_taskStatus;
  /**
   * Once true, setTaskName ignores new names, loadParams stops generating one,
   * validateDBScheduleOptions skips the name check and the review script leaves out create_task.
   */
  private boolean m_taskExists = false;

  /** The task's parameters, name to value. */
  private Hashtable m_params = new Hashtable();
  private boolean m_isQuickTune = false;
  private boolean m_showTemplates = true;
  /** 0: every user's tasks; 1: the user's own. */
  private int m_taskView = 0;
  private boolean m_workloadShowAdvanced = false;
  private boolean m_optionsShowAdvanced = false;
  private boolean m_quickTuneShowOptions = false;
  /**
   * The name of the selected row, read by initParamValuesFromTaskOrTemplate for the options
   * header.
   */
  private String m_viewName;
  private String m_viewOptionsHeader;
  /**
   * Built on first use and dropped by setShowTemplates and changeTaskView, so the next read runs
   * the queries again.
   */
  private AccessTasksTemplatesUIXDataSource m_tasksTemplates;

  /** CURRENT (the cursor cache), USER (a table), SQL_REPOSITORY (a tuning set) or HYPO. */
  private String m_workloadOption = "CURRENT";
  private String m_wkldRepos;
  private String m_workloadTable;
  private String m_hypoSchema;
  /**
   * When set, refreshReviewInputs does not note a workload that has no filters.
   */
  private boolean m_filterChecksDisabled = false;
  private String m_sqlStatement;

  private Date m_startDate;
  /** RUN, SCHEDULE or WINDOW. */
  private String m_scheduleOption = "RUN";
  private String m_reviewTaskStartDate;
  /**
   * Null until refreshReviewInputs runs.
   */
  private AccessOptionsUIXDataSource m_reviewInputs;

  /** REC, SUMM, SQL or TASK. */
  private String m_recView = "REC";
  private boolean m_showRetains = true;
  private boolean m_showAffectedSQL = false;
  private boolean m_showStmtBreakdown = false;
  private boolean m_showRecBreakdown = false;
  /**
   * "0" shows the actions and statements of every recommendation; any other value, a rec id as
   * text, shows that one only.
   */
  private String m_recId = "0";
  /** The ids (Integer) of the recommendations chosen to implement. */
  private Vector m_selectedRecs = new Vector();
  /** Object[] {rec id, benefit, actions, statements}. */
  private Vector m_recs = new Vector();
  /** The actions, in AccessRecActionsUIXDataSource's columns. */
  private Vector m_actions = new Vector();
  /** The statements, in AccessWorkloadUIXDataSource's columns. */
  private Vector m_stmts = new Vector();
  /**
   * The tables start empty so their getters never return null before results are loaded; the
   * methods that rebuild them replace these objects rather than updating them.
   */
  private AccessRecUIXDataSource m_recTable = new AccessRecUIXDataSource(new Vector());
  private AccessWorkloadUIXDataSource m_workloadTableUI = new AccessWorkloadUIXDataSource(new Vector());
  private AccessRecActionsUIXDataSource m_actionsTable = new AccessRecActionsUIXDataSource(new Vector());
  private AccessRecStmtsUIXDataSource m_recStmtsTable = new AccessRecStmtsUIXDataSource(new Vector());
  private AccessJournalUIXDataSource m_journalTable = new AccessJournalUIXDataSource(new Vector());
  /**
   * The text of the show SQL page: a whole script, one statement's text, or one action's DDL.
   */
  private String m_sqlList;
  /**
   * Values the user typed for all actions; setSchemaAllActions and setTablespaceAllActions copy
   * them into the rows of the actions table.
   */
  private String m_allActionsSchema;
  private String m_allActionsTablespace;

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public void setEMConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  EMConnection getEMConnection()
  {
    return m_conn;
  }

  public void setRequestInfo(String target, String type, String contextPath)
  {
    m_target = target;
    m_type = type;
    m_contextPath = contextPath;
  }

  private String getMessage(String key)
  {
    // The bundle is looked up on every call, so a changed locale applies at once; a missing key
    // throws MissingResourceException.
    return ResourceBundle.getBundle(BUNDLE, m_locale).getString(key);
  }

  private String getUser()
  {
    // Upper-cased to match the owner and username columns of the dictionary views it is bound
    // against.
    return m_conn.getUserName().toUpperCase();
  }

  // ---------------------------------------------------------------- privileges

  /**
   * @return whether the user has the ADVISOR system privilege
   */
  public boolean hasAdvisorPriv()
  {
    // A failing query returns no rows, so an error reads as no privilege.
    return queryRows("SELECT privilege FROM session_privs WHERE privilege = 'ADVISOR'",
                     new Object[0]).size() > 0;
  }

  /**
   * Adds the message that the advisor cannot be used to errors, when the user lacks its
   * privilege.
   */
  public void checkRequiredPrivs(Hashtable errors)
  {
    // Stored under "mainText" like the other checks, so a later put with that key replaces this
    // message.
    if (!hasAdvisorPriv())
      errors.put("mainText", getMessage("INSUFFICIENT_PRIVS"));
  }

  // ---------------------------------------------------------------- tasks and templates

  public AccessTasksTemplatesUIXDataSource getAccessTasksTemplatesTableUI()
  {
    if (m_tasksTemplates == null)
    {
      // "owner = ? OR ? = 0" binds the user and the view type: with 0 the second test holds and
      // every owner's tasks are listed, with 1 only the user's. Tasks come first by id and
      // templates are appended by name, so the row indices cover tasks before templates. A new
      // table starts with its selection back at row 0.
      Vector rows = queryRows("SELECT task_name, 'TASK', owner, status, NULL, task_id " +
        "FROM dba_advisor_tasks WHERE advisor_name = ? AND (owner = ? OR ? = 0) ORDER BY task_id",
        new Object[] { ADVISOR, getUser(), new Integer(m_taskView) });
      if (m_showTemplates)
        rows.addAll(queryRows("SELECT task_name, 'TEMPLATE', owner, NULL, description, task_id " +
          "FROM dba_advisor_templates WHERE advisor_name = ? ORDER BY task_name",
          new Object[] { ADVISOR }));
      m_tasksTemplates = new AccessTasksTemplatesUIXDataSource(rows);
    }
    return m_tasksTemplates;
  }

  public boolean getShowTemplates()
  {
    return m_showTemplates;
  }

  public void setShowTemplates(boolean show)
  {
    m_showTemplates = show;
    // Dropping the cache makes the next read rebuild the list with the new setting, and the
    // selection returns to row 0.
    m_tasksTemplates = null;
  }

  /**
   * @param viewType 0 to list every user's tasks, 1 the user's own
   */
  public void changeTaskView(int viewType)
  {
    m_taskView = viewType;
    m_tasksTemplates = null;
  }

  /**
   * @param index the selected row of the tasks and templates table
   */
  public void setSelectedIndex(int index)
  {
    // The index counts among the rows shown; the table is built first when it is missing.
    getAccessTasksTemplatesTableUI().setSelectedIndex(index);
  }

  // ---------------------------------------------------------------- options

  /**
   * Starts from the advisor's default parameters.
   */
  public void initParamValuesFromDefTemplate()
  {
    loadParams("SELECT parameter_name, parameter_value FROM dba_advisor_def_parameters " +
               "WHERE advisor_name = ?", ADVISOR);
  }

  /**
   * Starts from the parameters of the selected task or template.
   */
  public void initParamValuesFromSelection()
  {
    // With no row shown the id is null, and "task_id = NULL" matches nothing, so the parameters
    // are left empty.
    initParamValuesFromTask(getAccessTasksTemplatesTableUI().getSelectedTaskId());
  }

  /**
   * Shows the parameters of the selected task or template.
   */
  public void initParamValuesFromTaskOrTemplate()
  {
    // The name is read before the parameters so that setViewOptionsHeader can name the selection.
    m_viewName = getAccessTasksTemplatesTableUI().getSelectedName();
    initParamValuesFromSelection();
  }

  /**
   * Starts from the parameters of a task or template.
   */
  public void initParamValuesFromTask(String taskId)
  {
    loadParams("SELECT parameter_name, parameter_value FROM dba_advisor_parameters " +
               "WHERE task_id = ?", taskId);
  }

  private void loadParams(String sql, Object arg)
  {
    // Clearing first keeps values from an earlier source from surviving.
    m_params.clear();
    Vector rows = queryRows(sql, new Object[] { arg });
    for (int i = 0; i < rows.size(); i++)
    {
      Object[] row = (Object[])rows.elementAt(i);
      // Null values are skipped, so getParam returns null for an absent parameter and a null one
      // alike, and the script sets neither.
      if (row[1] != null)
        m_params.put(row[0], row[1]);
    }
    // A new task gets a name only once: "SQLACCESS" plus the last eight decimal digits of the
    // current millisecond count. For example, 1234567890123 % 100000000 = 67890123 gives
    // SQLACCESS67890123. Leading zeros are not kept, so the name can be shorter.
    if (m_taskName == null && !m_taskExists)
      m_taskName = "SQLACCESS" + Long.toString(System.currentTimeMillis() % 100000000L);
  }

  /**
   * Makes the wizard change an existing task: reads its name, owner and status.
   */
  public void initTaskInfoFromTask(String taskId)
  {
    Vector rows = queryRows("SELECT task_name, owner, status FROM dba_advisor_tasks " +
                            "WHERE task_id = ?", new Object[] { taskId });
    // An unknown id leaves every task field as it was, and the bean still treats the task as new.
    if (rows.isEmpty())
      return;
    Object[] row = (Object[])rows.elementAt(0);
    m_taskId = taskId;
    m_taskName = (String)row[0];
    m_taskOwner = (String)row[1];
    m_taskStatus = (String)row[2];
    m_taskExists = true;
  }

  private String getParam(String name)
  {
    return (String)m_params.get(name);
  }

  private void setParam(String name, String value)
  {
    // Blank values remove the parameter, so neither saveEMData nor the script sets it and the task
    // keeps the advisor's value; any other value is stored trimmed.
    if (value == null || value.trim().length() == 0)
      m_params.remove(name);
    else
      m_params.put(name, value.trim());
  }

  public String getIndexTablespace()
  {
    return getParam("DEF_INDEX_TABLESPACE");
  }

  public void setIndexTablespace(String value)
  {
    setParam("DEF_INDEX_TABLESPACE", value);
  }

  public String getIndexSchema()
  {
    return getParam("DEF_INDEX_OWNER");
  }

  public void setIndexSchema(String value)
  {
    setParam("DEF_INDEX_OWNER", value);
  }

  public String getMvTablespace()
  {
    return getParam("DEF_MVIEW_TABLESPACE");
  }

  public void setMvTablespace(String value)
  {
    setParam("DEF_MVIEW_TABLESPACE", value);
  }

  public String getMvSchema()
  {
    return getParam("DEF_MVIEW_OWNER");
  }

  public void setMvSchema(String value)
  {
    setParam("DEF_MVIEW_OWNER", value);
  }

  /**
   * @return the megabytes the recommendations may add, or "" for no limit
   */
  public String getStorageSize()
  {
    return getParam("STORAGE_CHANGE") == null ? "" : getParam("STORAGE_CHANGE");
  }

  public void setStorageSize(String value)
  {
    setParam("STORAGE_CHANGE", value);
  }

  public boolean isValidStorageSize()
  {
    try
    {
      // Empty means no limit and is valid; "-5" parses and passes, while "12.5" and "10MB" do not.
      if (getStorageSize().length() > 0)
        Long.parseLong(getStorageSize());
      return true;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }

  public boolean getCreationCostSelected()
  {
    // Only the exact text "FALSE" counts as unselected; an absent parameter counts as selected.
    return !"FALSE".equals(getParam("CREATION_COST"));
  }

  public void setCreationCostSelected(boolean selected)
  {
    setParam("CREATION_COST", selected ? "TRUE" : "FALSE");
  }

  /**
   * @return the comma-separated users whose statements are analyzed, or null for all
   */
  public String getUserFilterList()
  {
    return getParam("VALID_USERNAME_LIST");
  }

  public void setUserFilterList(String value)
  {
    setParam("VALID_USERNAME_LIST", value);
  }

  public String getValidTableList()
  {
    return getParam("VALID_TABLE_LIST");
  }

  public void setValidTableList(String value)
  {
    setParam("VALID_TABLE_LIST", value);
  }

  public String getInvalidTableList()
  {
    return getParam("INVALID_TABLE_LIST");
  }

  public void setInvalidTableList(String value)
  {
    setParam("INVALID_TABLE_LIST", value);
  }

  public boolean getFilterChecksDisabled()
  {
    return m_filterChecksDisabled;
  }

  public void setFilterChecksDisabled(boolean disabled)
  {
    m_filterChecksDisabled = disabled;
  }

  public boolean getOptionsShowAdvanced()
  {
    return m_optionsShowAdvanced;
  }

  public void setOptionsShowAdvanced(boolean show)
  {
    m_optionsShowAdvanced = show;
  }

  public boolean getWorkloadShowAdvanced()
  {
    return m_workloadShowAdvanced;
  }

  public void setWorkloadShowAdvanced(boolean show)
  {
    m_workloadShowAdvanced = show;
  }

  public boolean getQuickTuneShowOptions()
  {
    return m_quickTuneShowOptions;
  }

  public void setQuickTuneShowOptions(boolean show)
  {
    m_quickTuneShowOptions = show;
  }

  public boolean getIsQuickTune()
  {
    return m_isQuickTune;
  }

  public void setIsQuickTune(boolean quickTune)
  {
    m_isQuickTune = quickTune;
  }

  public String getViewOptionsHeader()
  {
    return m_viewOptionsHeader;
  }

  /**
   * Names the options shown: those of quick tune, or of the task or template viewed.
   */
  public void setViewOptionsHeader()
  {
    // MessageFormat writes "null" for the name when no task or template was viewed.
    m_viewOptionsHeader = m_isQuickTune ? getMessage("QT") : MessageFormat.format(
      getMessage("VIEW_OPTIONS_HEADER"), new Object[] { m_viewName });
  }

  // ---------------------------------------------------------------- workload

  public String getWorkloadOption()
  {
    return m_workloadOption;
  }

  public void setWorkloadOption(String option)
  {
    m_workloadOption = option;
  }

  public boolean getIsWorkloadUser()
  {
    // CURRENT is the case none of these getters report; generateSQLScript uses the cursor cache
    // for it.
    return "USER".equals(m_workloadOption);
  }

  public boolean getIsWorkloadSTS()
  {
    return "SQL_REPOSITORY".equals(m_workloadOption);
  }

  public boolean getIsWorkloadHypo()
  {
    return "HYPO".equals(m_workloadOption);
  }

  /**
   * @return the SQL tuning set, as owner.name
   */
  public String getWkldRepos()
  {
    return m_wkldRepos;
  }

  public void setWkldRepos(String sts)
  {
    m_wkldRepos = sts;
  }

  /**
   * @return the user-defined workload table, as schema.table
   */
  public String getWorkloadTable()
  {
    return m_workloadTable;
  }

  public void setWorkloadTable(String table)
  {
    m_workloadTable = table;
  }

  /**
   * @return the comma-separated tables of the hypothetical workload
   */
  public String getHypoSchema()
  {
    return m_hypoSchema;
  }

  public void setHypoSchema(String tables)
  {
    m_hypoSchema = tables;
  }

  public String getSqlStatement()
  {
    return m_sqlStatement;
  }

  /**
   * Sets the statement quick tune tunes.
   */
  public void setSqlStatement(String sql)
  {
    m_sqlStatement = sql;
  }

  /**
   * @return the dot-separated name with each part in double quotes, e.g. "SCOTT"."S1"
   */
  public String addQuotes(String name)
  {
    // Example: app."Mixed Case" gives "APP"."Mixed Case".
    String[] parts = splitName(name);
    StringBuffer quoted = new StringBuffer();
    for (int i = 0; i < parts.length; i++)
      quoted.append(i == 0 ? "" : ".").append('"').append(parts[i]).append('"');
    return quoted.toString();
  }

  /**
   * @return the parts of a dot-separated name: quoted parts as written, others upper-cased
   */
  private static String[] splitName(String name)
  {
    Vector parts = new Vector();
    // StringTokenizer skips empty tokens, so "a..b" has two parts, and a dot inside quotes still
    // splits the name.
    StringTokenizer st = new StringTokenizer(name.trim(), ".");
    while (st.hasMoreTokens())
    {
      String part = st.nextToken().trim();
      // Parts are trimmed before this test; a lone double quote is one character long, so it is
      // upper-cased rather than stripped.
      if (part.length() > 1 && part.startsWith("\"") && part.endsWith("\""))
        parts.addElement(part.substring(1, part.length() - 1));
      else
        parts.addElement(part.toUpperCase());
    }
    return (String[])parts.toArray(new String[parts.size()]);
  }

  public boolean isValidUser(String user)
  {
    String[] parts = splitName(user);
    // Exactly one part is allowed, so "app.x" is no user; a failing query also gives false.
    return parts.length == 1 && exists("SELECT username FROM dba_users WHERE username = ?", parts);
  }

  public boolean isValidTablespace(String tablespace)
  {
    String[] parts = splitName(tablespace);
    return parts.length == 1 &&
      exists("SELECT tablespace_name FROM dba_tablespaces WHERE tablespace_name = ?", parts);
  }

  public boolean isValidSTS(String sts)
  {
    String[] parts = splitName(sts);
    // A tuning set must be named owner.name, and the two parts are bound in that order.
    return parts.length == 2 &&
      exists("SELECT name FROM dba_sqlset_definitions WHERE owner = ? AND name = ?", parts);
  }

  /**
   * @param schemaOptional whether a table without schema, the user's, is allowed
   * @param tableMustExist whether the table must exist, or only its schema
   */
  public boolean isValidSchemaTable(String name, boolean schemaOptional, boolean tableMustExist)
  {
    String[] parts = splitName(name);
    // With schemaOptional set, a bare table name is taken as the user's own; otherwise a single
    // part fails the length test.
    if (parts.length == 1 && schemaOptional)
      parts = new String[] { getUser(), parts[0] };
    // The schema is passed back in quotes so that isValidUser keeps the case splitName already
    // settled, instead of upper-casing a quoted mixed-case name again.
    if (parts.length != 2 || !isValidUser("\"" + parts[0] + "\""))
      return false;
    return !tableMustExist ||
      exists("SELECT table_name FROM dba_tables WHERE owner = ? AND table_name = ?", parts);
  }

  /**
   * @return whether a user-defined workload table has the columns SQL_TEXT and USERNAME
   */
  public boolean isValidUserColumns(String table)
  {
    String[] parts = splitName(table);
    if (parts.length == 1)
      parts = new String[] { getUser(), parts[0] };
    // The IN list can match at most the two columns, so 2 rows means both exist; an unknown table
    // gives 0 rows.
    return queryRows("SELECT column_name FROM dba_tab_columns WHERE owner = ? AND " +
      "table_name = ? AND column_name IN ('SQL_TEXT', 'USERNAME')", parts).size() == 2;
  }

  // ---------------------------------------------------------------- schedule and review

  public void setStartDate(Date date)
  {
    m_startDate = date;
  }

  public Date getStartDate()
  {
    return m_startDate;
  }

  /**
   * @param option RUN, SCHEDULE or WINDOW
   */
  public void setScheduleOption(String option)
  {
    m_scheduleOption = option;
  }

  public String getScheduleOption()
  {
    return m_scheduleOption;
  }

  /**
   * @param windowName the window or named schedule the task runs in, or null
   */
  public void setReviewTaskStartDate(String windowName)
  {
    m_reviewTaskStartDate = windowName;
  }

  public String getReviewTaskStartDate()
  {
    return m_reviewTaskStartDate;
  }

  /**
   * Checks the schedule of the task run: a new task's name must be free, and a later start must
   * not be past.
   */
  public void validateDBScheduleOptions(Hashtable errors, Job job)
  {
    // Only a new task's name must be free; the message ends with the name.
    if (!m_taskExists && m_taskName != null &&
        exists("SELECT task_name FROM dba_advisor_tasks WHERE task_name = ?",
               new String[] { m_taskName }))
      errors.put("mainText", getMessage("TASK_NAME_EXISTS") + m_taskName);
    // Uses a different key, so a start error can stand beside a name error.
    validateStart(errors, job);
  }

  /**
   * Checks the implementation: a recommendation must be chosen, and a later start must not be
   * past.
   */
  public void validateDBImplementOptions(Hashtable errors, Job job)
  {
    if (m_selectedRecs.isEmpty())
      errors.put("mainText", getMessage("NO_REC_SELECTED"));
    validateStart(errors, job);
  }

  private void validateStart(Hashtable errors, Job job)
  {
    // Only a "later" schedule is checked; a start even one millisecond before now already counts
    // as past.
    if ("later".equals(job.getScheduleBean().getScheduleTypeSB()) &&
        job.getScheduleBean().getStartDate().getTimeInMillis() < System.currentTimeMillis())
      errors.put(getMessage("SCHED_TITLE"), getMessage("START_DATE_PAST"));
  }

  /**
   * Lists the workload source and the options the task runs with; notes in errors when the
   * workload is not filtered.
   */
  public void refreshReviewInputs(Hashtable errors)
  {
    Vector rows = new Vector();
    // The first row names the source and, for a tuning set, a table or a hypothetical schema, what
    // was given, e.g. "USER APP.WKLD"; the cursor cache adds nothing.
    rows.addElement(new Object[] { "workload", m_workloadOption + (getIsWorkloadSTS() ? " " +
      m_wkldRepos : getIsWorkloadUser() ? " " + m_workloadTable : getIsWorkloadHypo() ? " " +
      m_hypoSchema : "") });
    for (Enumeration e = m_params.keys(); e.hasMoreElements(); )
    {
      Object name = e.nextElement();
      rows.addElement(new Object[] { name, m_params.get(name) });
    }
    m_reviewInputs = new AccessOptionsUIXDataSource(rows);
    // String order puts lower case after upper case, so the "workload" row follows upper-case
    // parameter names.
    m_reviewInputs.sort(0, true);
    // Put in errors under "mainText" although the task can still run; disabling the filter checks
    // silences it.
    if (!m_filterChecksDisabled && getUserFilterList() == null && getValidTableList() == null &&
        getInvalidTableList() == null)
      errors.put("mainText", getMessage("NO_FILTERS"));
  }

  public AccessOptionsUIXDataSource getAccessReviewInputTableUI()
  {
    return m_reviewInputs;
  }

  // ---------------------------------------------------------------- the task

  public boolean getTaskExists()
  {
    return m_taskExists;
  }

  public String getTaskID()
  {
    return m_taskId;
  }

  public String getTaskName()
  {
    return m_taskName;
  }

  public void setTaskName(String name)
  {
    // An existing task keeps its name.
    if (!m_taskExists)
      m_taskName = name;
  }

  public String getTaskOwner()
  {
    return m_taskOwner;
  }

  public String getTaskStatus()
  {
    return m_taskStatus;
  }

  /**
   * Creates the task.
   */
  public void createTask() throws AdminObjectException
  {
    CallableStatement call = null;
    try
    {
      // Creates the task under m_taskName; the new id comes back through the second parameter, a
      // numeric out parameter.
      call = m_conn.prepareCall("begin dbms_advisor.create_task(advisor_name => ?, " +
                                "task_id => ?, task_name => ?); end;");
      call.setString(1, ADVISOR);
      call.registerOutParameter(2, Types.NUMERIC);
      call.setString(3, m_taskName);
      call.execute();
      // Reading the task back fills in its id, owner and status and marks it as existing, so later
      // steps treat it that way.
      initTaskInfoFromTask(call.getString(2));
    }
    catch (SQLException e)
    {
      // Only the message is kept; in every case the statement is closed in finally.
      throw new AdminObjectException(e.getMessage());
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }

  /**
   * Runs the quick tune of the statement: a new task, executed at once.
   */
  void quickTune() throws SQLException
  {
    CallableStatement call = null;
    try
    {
      // Quick tune always takes a fresh name, even over an existing one, in the same SQLACCESS
      // form loadParams uses.
      m_taskName = "SQLACCESS" + Long.toString(System.currentTimeMillis() % 100000000L);
      call = m_conn.prepareCall("begin dbms_advisor.quick_tune(advisor_name => ?, " +
                                "task_name => ?, attr1 => ?); end;");
      call.setString(1, ADVISOR);
      call.setString(2, m_taskName);
      call.setString(3, m_sqlStatement);
      call.execute();
      // quick_tune returns no id, so the task is looked up by name; with no row, elementAt(0)
      // throws ArrayIndexOutOfBoundsException. SQL errors here propagate unwrapped.
      Vector rows = queryRows("SELECT task_id FROM dba_advisor_tasks WHERE task_name = ?",
                              new Object[] { m_taskName });
      initTaskInfoFromTask(String.valueOf(((Object[])rows.elementAt(0))[0]));
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }

  /**
   * Stores the wizard's options as the task's parameters.
   */
  public void saveEMData() throws AdminObjectException
  {
    CallableStatement call = null;
    try
    {
      // One prepared call is reused for each parameter and set against the task by name, so the
      // task must exist first. Hashtable order is unspecified, and a failure stops the loop with
      // the earlier parameters already set.
      call = m_conn.prepareCall("begin dbms_advisor.set_task_parameter(task_name => ?, " +
                                "parameter => ?, value => ?); end;");
      for (Enumeration e = m_params.keys(); e.hasMoreElements(); )
      {
        String name = (String)e.nextElement();
        call.setString(1, m_taskName);
        call.setString(2, name);
        call.setString(3, (String)m_params.get(name));
        call.execute();
      }
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }

  /**
   * Drops the scheduler job of that name, when there is one.
   */
  public void deleteJobIfExists(String jobName) throws AdminObjectException
  {
    // A failing lookup counts as no job, and nothing is dropped.
    if (!exists("SELECT job_name FROM dba_scheduler_jobs WHERE job_name = ?",
                new String[] { jobName }))
      return;
    CallableStatement call = null;
    try
    {
      call = m_conn.prepareCall("begin dbms_scheduler.drop_job(job_name => ?); end;");
      // Quoted so the scheduler takes the name with its case as stored, the same text the lookup
      // matched.
      call.setString(1, "\"" + jobName + "\"");
      call.execute();
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }

  /**
   * @param forReview true for the script the review page shows, which creates the task when it
   *                  does not exist yet; false for the block the task's job runs
   * @return the PL/SQL that sets the task's options and workload and executes it
   */
  public StringBuffer generateSQLScript(boolean forReview)
  {
    String task = literal(m_taskName);
    // A tuning set is referenced only when one is named; SQL_REPOSITORY without a name falls
    // through to the cursor cache branch below.
    boolean sts = getIsWorkloadSTS() && m_wkldRepos != null;
    // a workload of the cursor cache, a table or the schema is imported into a workload object
    StringBuffer sql = new StringBuffer(sts ? "" : "DECLARE\n  wkld VARCHAR2(30);\n" +
                                        "  saved NUMBER;\n  failed NUMBER;\n").append("BEGIN\n");
    // The review script has to stand alone, so it creates a new task itself; the job's block runs
    // on a task that already exists.
    if (forReview && !m_taskExists)
      sql.append("  dbms_advisor.create_task(advisor_name => ").append(literal(ADVISOR))
         .append(", task_name => ").append(task).append(");\n");
    // Example: task T1, parameter X = 1 and the cursor cache yield DECLARE, then BEGIN,
    // set_task_parameter('T1', 'X', '1'), create_sqlwkld(wkld), import_sqlwkld_sqlcache,
    // add_sqlwkld_ref('T1', wkld), execute_task('T1') and END.
    for (Enumeration e = m_params.keys(); e.hasMoreElements(); )
    {
      String name = (String)e.nextElement();
      sql.append("  dbms_advisor.set_task_parameter(").append(task).append(", ")
         .append(literal(name)).append(", ").append(literal((String)m_params.get(name)))
         .append(");\n");
    }
    if (sts)
    {
      String[] set = splitName(m_wkldRepos);
      // The first part is the owner and the last is the set's name; a one-part name gives the same
      // text for both.
      sql.append("  dbms_advisor.add_sts_ref(").append(task).append(", ").append(literal(set[0]))
         .append(", ").append(literal(set[set.length - 1])).append(");\n");
    }
    else
    {
      sql.append("  dbms_advisor.create_sqlwkld(wkld);\n");
      if (getIsWorkloadUser())
      {
        String[] table = splitName(m_workloadTable);
        // A table without a schema is read from the user's own schema.
        sql.append("  dbms_advisor.import_sqlwkld_user(wkld, 'NEW', ")
           .append(literal(table.length > 1 ? table[0] : getUser())).append(", ")
           .append(literal(table[table.length - 1])).append(", saved, failed);\n");
      }
      else if (getIsWorkloadHypo())
        sql.append("  dbms_advisor.set_sqlwkld_parameter(wkld, 'VALID_TABLE_LIST', ")
           .append(literal(m_hypoSchema)).append(");\n")
           .append("  dbms_advisor.import_sqlwkld_schema(wkld, 'NEW', 2, saved, failed);\n");
      else
        sql.append("  dbms_advisor.import_sqlwkld_sqlcache(wkld, 'NEW', 2, saved, failed);\n");
      sql.append("  dbms_advisor.add_sqlwkld_ref(").append(task).append(", wkld);\n");
    }
    sql.append("  dbms_advisor.execute_task(").append(task).append(");\nEND;");
    return sql;
  }

  private static String literal(String value)
  {
    // Embedded single quotes are doubled, so O'Brien gives 'O''Brien'; null becomes the bare
    // keyword NULL.
    return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
  }

  // ---------------------------------------------------------------- results

  /**
   * Reads a task and its results: recommendations, actions, statements and journal.
   */
  public void initializeAdvisorData(String taskId)
  {
    // This must run first, because it sets m_taskId, which refreshRecActions binds.
    initTaskInfoFromTask(taskId);
    // The two subqueries count each recommendation's actions and statements.
    m_recs = queryRows("SELECT r.rec_id, r.benefit, (SELECT COUNT(*) FROM dba_advisor_actions a " +
      "WHERE a.task_id = r.task_id AND a.rec_id = r.rec_id), (SELECT COUNT(*) FROM " +
      "dba_advisor_sqla_wk_stmts s WHERE s.task_id = r.task_id AND s.rec_id = r.rec_id) " +
      "FROM dba_advisor_recommendations r WHERE r.task_id = ? ORDER BY r.rec_id",
      new Object[] { taskId });
    // Improvement is the cost cut in percent to one decimal, so 200 before and 50 after gives
    // 75.0; it is null when the cost before is not positive.
    m_stmts = queryRows("SELECT sql_id, rec_id, username, precost, postcost, " +
      "CASE WHEN precost > 0 THEN ROUND((precost - postcost) * 100 / precost, 1) END, sql_text " +
      "FROM dba_advisor_sqla_wk_stmts WHERE task_id = ? ORDER BY sql_id", new Object[] { taskId });
    m_journalTable = new AccessJournalUIXDataSource(queryRows("SELECT journal_entry_seq, " +
      "journal_entry FROM dba_advisor_journal WHERE task_id = ? ORDER BY journal_entry_seq",
      new Object[] { taskId }));
    // The selection is cleared before the tables are built, so every row starts unselected.
    m_selectedRecs.removeAllElements();
    // Actions are read before changeRetains because isRetainOnly scans them.
    refreshRecActions(true);
    changeRetains();
    changeShowAffectedSQL();
  }

  public String getRecommendationHeader()
  {
    return MessageFormat.format(getMessage("RESULTS_HEADER"), new Object[] { m_taskName });
  }

  public String getEditRecActionsHeader()
  {
    return "0".equals(m_recId) ? getMessage("ALL_ACTIONS_HEADER")
      : MessageFormat.format(getMessage("ACTIONS_HEADER"), new Object[] { m_recId });
  }

  public String getRecView()
  {
    return m_recView;
  }

  /**
   * @param view REC, SUMM, SQL or TASK
   */
  public void setRecView(String view)
  {
    m_recView = view;
  }

  public boolean getShowRetains()
  {
    return m_showRetains;
  }

  public void setShowRetains(boolean show)
  {
    m_showRetains = show;
  }

  /**
   * Lists the recommendations again, without those that only retain existing structures unless
   * showRetains is set.
   */
  public void changeRetains()
  {
    Vector rows = new Vector();
    for (int i = 0; i < m_recs.size(); i++)
    {
      Object[] rec = (Object[])m_recs.elementAt(i);
      // Each row is a new array with the selection flag appended, so markSelected changes these
      // rows and never m_recs.
      if (m_showRetains || !isRetainOnly(rec[0]))
        rows.addElement(new Object[] { rec[0], rec[1], rec[2], rec[3],
                                       Boolean.valueOf(m_selectedRecs.contains(recId(rec[0]))) });
    }
    m_recTable = new AccessRecUIXDataSource(rows);
  }

  private boolean isRetainOnly(Object recId)
  {
    for (int i = 0; i < m_actions.size(); i++)
    {
      Object[] action = (Object[])m_actions.elementAt(i);
      // Both ids go through recId, so numbers of different classes compare as integers; a
      // recommendation with no actions also counts as retain-only.
      if (recId(action[0]).equals(recId(recId)) && !String.valueOf(action[2]).startsWith("RETAIN"))
        return false;
    }
    return true;
  }

  private static Integer recId(Object id)
  {
    // Vector.contains uses equals, so ids are made Integer everywhere; a fraction is cut off, so
    // 3.0 gives 3.
    return id == null ? null : new Integer(((Number)id).intValue());
  }

  public boolean getShowAffectedSQL()
  {
    return m_showAffectedSQL;
  }

  public void setShowAffectedSQL(boolean show)
  {
    m_showAffectedSQL = show;
  }

  /**
   * Lists the statements again: only those of the chosen recommendations when showAffectedSQL
   * is set, else all.
   */
  public void changeShowAffectedSQL()
  {
    Vector rows = new Vector();
    for (int i = 0; i < m_stmts.size(); i++)
    {
      Object[] stmt = (Object[])m_stmts.elementAt(i);
      // With showAffectedSQL set and nothing selected, the list is empty; the rows are the same
      // arrays as in m_stmts.
      if (!m_showAffectedSQL || m_selectedRecs.contains(recId(stmt[1])))
        rows.addElement(stmt);
    }
    m_workloadTableUI = new AccessWorkloadUIXDataSource(rows);
  }

  public boolean getShowStmtBreakdown()
  {
    return m_showStmtBreakdown;
  }

  public void setShowStmtBreakdown(boolean show)
  {
    m_showStmtBreakdown = show;
  }

  public boolean getShowRecBreakdown()
  {
    return m_showRecBreakdown;
  }

  public void setShowRecBreakdown(boolean show)
  {
    m_showRecBreakdown = show;
  }

  public AccessRecUIXDataSource getAccessRecTableUI()
  {
    return m_recTable;
  }

  public AccessWorkloadUIXDataSource getAccessWorkloadTableUI()
  {
    return m_workloadTableUI;
  }

  public AccessRecActionsUIXDataSource getAccessRecActionsTableUI()
  {
    return m_actionsTable;
  }

  public AccessRecStmtsUIXDataSource getAccessRecStmtsTableUI()
  {
    return m_recStmtsTable;
  }

  public AccessJournalUIXDataSource getAccessRecDetailsTableUI()
  {
    return m_journalTable;
  }

  /**
   * Chooses a recommendation to implement.
   * @param row the row shown of the recommendations (accessRecTableUI) or statements
   *            (accessWorkloadTableUI) table
   */
  public void addSelectedRec(int row, String table)
  {
    Integer id = getRecIdAt(row, table);
    // A row past the rows shown gives null and adds nothing, and an id already chosen is not added
    // twice; the flags are refreshed either way.
    if (id != null && !m_selectedRecs.contains(id))
      m_selectedRecs.addElement(id);
    markSelected();
  }

  public void removeSelectedRec(int row, String table)
  {
    // A null id matches no element, since null ids are never added.
    m_selectedRecs.removeElement(getRecIdAt(row, table));
    markSelected();
  }

  private Integer getRecIdAt(int row, String table)
  {
    // The recommendations table keeps the id in column 0 and the statements table in column 1; the
    // row counts among the rows shown.
    if ("accessRecTableUI".equals(table))
      return row < m_recTable.getRowCount() ? recId(m_recTable.getDataAt(row, 0)) : null;
    return row < m_workloadTableUI.getRowCount() ? recId(m_workloadTableUI.getDataAt(row, 1)) : null;
  }

  private void markSelected()
  {
    // Walks every row, not only the block shown, and rewrites column 4 in place; package access
    // lets it reach m_rows.
    for (int i = 0; i < m_recTable.getTotalRowCount(); i++)
    {
      Object[] rec = (Object[])m_recTable.m_rows.elementAt(i);
      rec[4] = Boolean.valueOf(m_selectedRecs.contains(recId(rec[0])));
    }
  }

  /**
   * @param recId the recommendation whose actions and statements are shown; "0" for all
   */
  public void setRecId(String recId)
  {
    m_recId = recId;
  }

  /**
   * Lists the actions and statements of the recommendation shown.
   * @param fromDatabase true to read the actions again, dropping the changes made to them
   */
  public void refreshRecActions(boolean fromDatabase)
  {
    // The columns come in AccessRecActionsUIXDataSource's order: attr2 as name, attr3 as table,
    // attr5 as definition, attr1 as owner and attr4 as tablespace.
    if (fromDatabase)
      m_actions = queryRows("SELECT rec_id, action_id, command, attr2, attr3, attr5, message, " +
        "attr1, attr4 FROM dba_advisor_actions WHERE task_id = ? ORDER BY rec_id, action_id",
        new Object[] { m_taskId });
    Vector actions = new Vector();
    // The actions table gets the same row arrays as m_actions, so edits made through it last in
    // m_actions until the next read from the database.
    for (int i = 0; i < m_actions.size(); i++)
      if (isShown(((Object[])m_actions.elementAt(i))[0]))
        actions.addElement(m_actions.elementAt(i));
    m_actionsTable = new AccessRecActionsUIXDataSource(actions);
    Vector stmts = new Vector();
    for (int i = 0; i < m_stmts.size(); i++)
    {
      Object[] stmt = (Object[])m_stmts.elementAt(i);
      // Builds new arrays without rec_id, in AccessRecStmtsUIXDataSource's six columns.
      if (isShown(stmt[1]))
        stmts.addElement(new Object[] { stmt[0], stmt[2], stmt[3], stmt[4], stmt[5], stmt[6] });
    }
    m_recStmtsTable = new AccessRecStmtsUIXDataSource(stmts);
  }

  private boolean isShown(Object recId)
  {
    // Example: rec id 3 read as a number gives "3", which matches m_recId "3".
    return "0".equals(m_recId) || String.valueOf(recId(recId)).equals(m_recId);
  }

  public String getAllActionsSchema()
  {
    return m_allActionsSchema;
  }

  public void setAllActionsSchema(String schema)
  {
    m_allActionsSchema = schema;
  }

  public String getAllActionsTablespace()
  {
    return m_allActionsTablespace;
  }

  public void setAllActionsTablespace(String tablespace)
  {
    m_allActionsTablespace = tablespace;
  }

  /**
   * Gives every action shown the schema allActionsSchema.
   */
  public void setSchemaAllActions()
  {
    setAllActions(7, m_allActionsSchema);
  }

  /**
   * Gives every action shown the tablespace allActionsTablespace.
   */
  public void setTablespaceAllActions()
  {
    setAllActions(8, m_allActionsTablespace);
  }

  private void setAllActions(int column, String value)
  {
    // Covers every row of the table, shown or not, but only the actions of the recommendation
    // shown; updateRecActions checks the value later.
    for (int i = 0; i < m_actionsTable.getTotalRowCount(); i++)
      ((Object[])m_actionsTable.m_rows.elementAt(i))[column] = value;
  }

  /**
   * Checks the schemas and tablespaces the user gave the actions shown.
   */
  public void updateRecActions(Hashtable errors)
  {
    for (int i = 0; i < m_actionsTable.getTotalRowCount(); i++)
    {
      Object[] action = (Object[])m_actionsTable.m_rows.elementAt(i);
      String owner = (String)action[7];
      String tablespace = (String)action[8];
      // Invalid values stay as typed, and one error per action and field is kept, keyed by the
      // action's name and the field's label. Valid names are stored as the dictionary spells them,
      // so app gives APP and "Mixed" gives Mixed; an empty owner has no parts and is reported
      // invalid.
      if (owner != null && !isValidUser(owner))
        errors.put(action[3] + " " + getMessage("OPT_INDEX_SCHEMA"),
                   getMessage("INVALID_SCHEMA") + owner);
      else if (owner != null)
        action[7] = splitName(owner)[0];
      // An empty tablespace is allowed and means no TABLESPACE clause.
      if (tablespace != null && tablespace.length() > 0 && !isValidTablespace(tablespace))
        errors.put(action[3] + " " + getMessage("OPT_INDEX_TBLSPACE"),
                   getMessage("INVALID_TABLESPACE") + tablespace);
      else if (tablespace != null && tablespace.length() > 0)
        action[8] = splitName(tablespace)[0];
    }
  }

  /**
   * @return the name of a new job that implements the chosen recommendations
   */
  public String getImplJobName()
  {
    // The current millisecond count in base 36, upper-cased: 1000 gives RS, so task 5 gets
    // ADV_IMPL_5_RS.
    return "ADV_IMPL_" + m_taskId + "_" +
      Long.toString(System.currentTimeMillis(), 36).toUpperCase();
  }

  /**
   * @return the PL/SQL that carries out the actions of the chosen recommendations, or of all
   *         when none is chosen; actions that retain existing structures need nothing
   */
  public StringBuffer generateDBImplementationSQL()
  {
    StringBuffer sql = new StringBuffer("BEGIN\n");
    // Reads m_actions, so the recommendation shown does not narrow the script; with nothing
    // selected, every action is included.
    for (int i = 0; i < m_actions.size(); i++)
    {
      Object[] action = (Object[])m_actions.elementAt(i);
      if (m_selectedRecs.isEmpty() || m_selectedRecs.contains(recId(action[0])))
      {
        String ddl = getActionSQL(action);
        // Each DDL is quoted by literal and run with EXECUTE IMMEDIATE, so quotes inside it are
        // doubled.
        if (ddl != null)
          sql.append("  EXECUTE IMMEDIATE ").append(literal(ddl)).append(";\n");
      }
    }
    return sql.append("END;");
  }

  /**
   * @return the DDL of an action, or null for one that needs none
   */
  private static String getActionSQL(Object[] action)
  {
    // Example: owner APP, name IDX1, table APP.ORDERS, definition ID and tablespace USERS give
    // CREATE INDEX "APP"."IDX1" ON APP.ORDERS (ID) TABLESPACE "USERS"; the table and definition go
    // in as written.
    String name = "\"" + action[7] + "\".\"" + action[3] + "\"";
    String tablespace = action[8] == null || "".equals(action[8]) ? ""
      : " TABLESPACE \"" + action[8] + "\"";
    if ("CREATE INDEX".equals(action[2]))
      return "CREATE INDEX " + name + " ON " + action[4] + " (" + action[5] + ")" + tablespace;
    if ("CREATE MATERIALIZED VIEW".equals(action[2]))
      return "CREATE MATERIALIZED VIEW " + name + tablespace + " AS " + action[5];
    // Any other command, such as RETAIN, needs no DDL.
    return null;
  }

  public String getSqlList()
  {
    return m_sqlList;
  }

  /**
   * Chooses the SQL the show SQL page shows.
   * @param list 1: the script that runs the task; 3: the implementation script
   */
  public void setSqlList(int list)
  {
    // Any value other than 1 gives the implementation script; the run script is the review form,
    // which includes create_task for a new task.
    m_sqlList = (list == 1 ? generateSQLScript(true) : generateDBImplementationSQL()).toString();
  }

  public void setSqlList(String sql)
  {
    m_sqlList = sql;
  }

  /**
   * Shows the text of a workload statement.
   */
  public void setStmtSqlList(String recId, String sqlId)
  {
    for (int i = 0; i < m_stmts.size(); i++)
    {
      Object[] stmt = (Object[])m_stmts.elementAt(i);
      // Matches on the sql id alone; the last match wins, and no match leaves the text as it was.
      if (String.valueOf(stmt[0]).equals(sqlId))
        m_sqlList = (String)stmt[6];
    }
  }

  /**
   * Shows the DDL of an action.
   */
  public void setActionSqlList(String recId, String actionId)
  {
    for (int i = 0; i < m_actions.size(); i++)
    {
      Object[] action = (Object[])m_actions.elementAt(i);
      // A matching action without DDL sets the text to null.
      if (String.valueOf(action[0]).equals(recId) && String.valueOf(action[1]).equals(actionId))
        m_sqlList = getActionSQL(action);
    }
  }

  // ---------------------------------------------------------------- queries

  private boolean exists(String sql, String[] args)
  {
    // A failing query counts as no row.
    return queryRows(sql, args).size() > 0;
  }

  /**
   * @return the rows, Object[] each, CLOBs as strings; none when the query fails
   */
  private Vector queryRows(String sql, Object[] args)
  {
    Vector rows = new Vector();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = m_conn.prepareStatement(sql);
      // Arguments bind in order to the placeholders; setObject lets Integer and String binds share
      // this path.
      for (int i = 0; i < args.length; i++)
        stmt.setObject(i + 1, args[i]);
      rs = stmt.executeQuery();
      int columns = rs.getMetaData().getColumnCount();
      while (rs.next())
      {
        Object[] row = new Object[columns];
        // CLOB columns are read as strings, so the rows hold plain text.
        for (int i = 0; i < columns; i++)
          row[i] = rs.getObject(i + 1) instanceof java.sql.Clob ? rs.getString(i + 1)
                                                               : rs.getObject(i + 1);
        rows.addElement(row);
      }
    }
    catch (SQLException e)
    {
      // Errors are logged and the rows read so far are returned, so a failure looks like an empty
      // or short result.
      s_log.error(e, e);
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    return rows;
  }
}
