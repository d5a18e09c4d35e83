/*
 * Supplies the page titles, option labels, validation errors and confirmations of the SQL Access
 * Advisor pages as a ListResourceBundle. Each page fetches its texts by key through
 * ResourceBundle. Texts with argument numbers such as {0} are filled in by the caller. Texts that
 * end in a colon have no argument and are completed by whatever text follows them.
 */
package oracle.sysman.db.rsc.sqla;

import java.util.ListResourceBundle;

/**
 * Messages of the SQL Access Advisor pages.
 */
public class SqlAccessMsg extends ListResourceBundle
{
  /**
   * The INVALID_ keys, TASK_NAME_EXISTS and OPT_SPACE_LIMIT_ERR end in a colon and a space with no
   * argument number, so the name or value they concern has to follow them as separate text.
   * IMPL_CONFIRMATION takes two arguments joined by a dot, so for example SYS and JOB1 give
   * SYS.JOB1. The headers and the other confirmations take a single {0}.
   */
  private static final Object[][] s_contents = {
    { "ACTIONS_HEADER", "Actions for Recommendation {0}" },
    { "ALL_ACTIONS_HEADER", "Actions of All Recommendations" },
    { "CONFIRMATION", "Confirmation" },
    { "DEF_OPT_TITLE", "SQL Access Advisor" },
    { "IMPLEMENT", "Schedule Implementation" },
    { "IMPL_CONFIRMATION", "The implementation job {0}.{1} has been submitted." },
    { "INSUFFICIENT_PRIVS", "The SQL Access Advisor needs the ADVISOR privilege." },
    { "INSUFFICIENT_PRIVS2", "Without the ADVISOR privilege the results can be viewed but not changed." },
    { "INVALID_SCHEMA", "Invalid schema: " },
    { "INVALID_STS", "Invalid SQL tuning set: " },
    { "INVALID_TABLE", "Invalid table: " },
    { "INVALID_TABLES", "Invalid tables: " },
    { "INVALID_TABLESPACE", "Invalid tablespace: " },
    { "INVALID_USER", "Invalid user: " },
    { "INVALID_USERS", "Invalid users: " },
    { "METHOD_TITLE", "SQL Access Advisor: Recommendation Options" },
    { "NO_FILTERS", "The workload is not filtered; all of its statements will be analyzed." },
    { "NO_REC_SELECTED", "Select a recommendation to implement." },
    { "NOT_OWNER_ERROR3", "The task belongs to another user; its results can be viewed but not changed." },
    { "OPT_INDEX_SCHEMA", "Index Schema" },
    { "OPT_INDEX_TBLSPACE", "Index Tablespace" },
    { "OPT_MV_SCHEMA", "Materialized View Schema" },
    { "OPT_MV_TBLSPACE", "Materialized View Tablespace" },
    { "OPT_SPACE_LIMIT", "Space Limit" },
    { "OPT_SPACE_LIMIT_ERR", "The space limit must be a number of megabytes: " },
    { "QT", "SQL Access Advisor: Quick Tune" },
    { "QT_PROCESSING", "Tuning the SQL Statement" },
    { "RESULTS_HEADER", "Results for Task: {0}" },
    { "REVI_TITLE", "SQL Access Advisor: Review" },
    { "REV_SHOWSQL", "SQL Access Advisor: Task SQL" },
    { "SCHED_TITLE", "SQL Access Advisor: Schedule" },
    { "SHOWSQL", "Show SQL" },
    { "START_DATE_PAST", "The start date must not be in the past." },
    { "STS_SPECIFIED", "Enter a SQL tuning set." },
    { "TABLE_SPECIFIED", "Enter a table." },
    { "TASK_CONFIRMATION", "The SQL Access Advisor task {0} has been submitted." },
    { "TASK_NAME_EXISTS", "A task of that name exists: " },
    { "VIEW_OPTIONS_HEADER", "Options of {0}" },
    { "WKLDFLT_FILTER", "Workload Filters" },
    { "WKLDFLT_TABLIST", "Tables" },
    { "WKLDFLT_USER_LIST", "Users" },
    { "WKLD_SQLTUNINGSET", "SQL Tuning Set" },
    { "WKLD_TABLENAME", "User-Defined Workload Table" },
    { "WKLD_USER_DESC", "The table needs the columns SQL_TEXT and USERNAME." },
    { "WORKLOAD_TITLE", "SQL Access Advisor: Workload Source" },
  };

  /**
   * Gives the same array on every call. The bundle copies the pairs into its own map at the first
   * lookup, so a later change to an array element would not be seen.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
