/*
 * Maps the message keys of the SQL Tuning Advisor pages to English texts: creation errors, job and
 * task confirmations, explain plan columns, parameter checks and activity gaps. ListResourceBundle
 * builds its key table from the array on first look-up. A missing key throws
 * MissingResourceException unless a parent or locale bundle supplies it.
 */
package oracle.sysman.db.rsc.inst;

import java.util.ListResourceBundle;

/**
 * Messages of the SQL Tuning Advisor pages.
 */
public class SQLMsg extends ListResourceBundle
{
  /**
   * Several values end in ": " or a space, and that ending is part of the text.
   * SRT_EXPLAIN_PLANS_TITLE places {1} before {0}, but arguments still fill by position.
   * NO_ACTIVITY_BETWEEN and NO_ACTIVITY_BETWEEN2 have the same text but are separate keys, and
   * each must be kept. NO_SCROLL_LEFT and NO_SCROLL_RIGHT also appear in HDMMsg, but each bundle
   * resolves its own copy.
   */
  private static final Object[][] s_contents = {
    { "CREATE_INDEXES_ERROR", "The indexes could not be created: " },
    { "CREATE_SQL_PROFILE_ERROR", "The SQL profile could not be created: " },
    { "CREATE_STS_ERROR", "The SQL tuning set could not be created: " },
    { "CREATE_TASK_ERROR", "The tuning task could not be created: " },
    { "IDX_PAGE_HEADER", "Create Recommended Indexes" },
    { "IDX_SQL_PROFILE_PAGE_HEADER", "Create Recommended Indexes and SQL Profile" },
    { "IMPLEMENT_NOT_SUPPORTED", "This recommendation cannot be implemented here." },
    { "INVALID_START_DATE", "The start date must not be in the past." },
    { "JOB_CREATED_FOR_GATHER_STATS", "Job {0} has been created to gather the statistics." },
    { "JOB_CREATED_FOR_IDX_SQL_PROFILE_MSG", "Job {0} has been created to create the indexes and the SQL profile." },
    { "JOB_CREATED_FOR_INDEXES_MSG", "Job {0} has been created to create the indexes." },
    { "NO_PICKED_STS", "Select a SQL tuning set." },
    { "NO_PICKED_TASK", "Select a tuning task." },
    { "NO_RECOMMENDATION", "There are no recommendations." },
    { "OPT_PAGE_HEADER", "Schedule SQL Tuning Advisor" },
    { "ORIGINAL_EXPLAIN_PLAN", "Original Explain Plan" },
    { "OUTLINE_EXISTS", "The enabled stored outline {0} of this statement takes precedence over a SQL profile. Create the SQL profile anyway?" },
    { "OVERWRITE_SQL_PROFILE", "This statement has a SQL profile. Replace it with the recommended one?" },
    { "PARAM_MISSING", "The parameter {0} is missing." },
    { "PARAM_MUST_BE_NUM", "The parameter {0} must be a number." },
    { "PLAN_BYTES", "Bytes" },
    { "PLAN_CARDINALITY", "Rows" },
    { "PLAN_COST", "Cost" },
    { "PLAN_OBJECT", "Object" },
    { "PLAN_OPERATION", "Operation" },
    { "RST_PAGE_HEADER", "SQL Tuning Results: " },
    { "RST_SQL_ID", "SQL ID" },
    { "RST_TUNING_SET_NAME", "SQL Tuning Set" },
    { "SQL_AGED_OUT", "The statement is no longer in the cursor cache." },
    { "SQL_NOT_IN_SWRF", "The statement is not in the workload repository." },
    { "SQL_PROFILE_CREATED_MSG", "The SQL profile has been created." },
    { "SQL_TUNING_ADVISOR_LINKS_PG", "SQL Tuning Advisor Links" },
    { "SRT_EXPLAIN_PLANS_TITLE", "Explain Plans of {1} in Task {0}" },
    { "SRT_NEW_EXPLAIN_PLAN", "New Explain Plan" },
    { "SRT_NEW_EXPLAIN_PLAN_WITH_INDEX_RECOMM", "New Explain Plan with the Recommended Indexes" },
    { "SRT_NEW_EXPLAIN_PLAN_WITH_SQLPROFILE", "New Explain Plan with the Recommended SQL Profile" },
    { "SRT_PAGE_HEADER", "Recommendations for SQL ID: " },
    { "STATISTICS_PAGE_HEADER", "Gather Recommended Statistics" },
    { "STS_NOT_EXIST", "The SQL tuning set does not exist." },
    { "TASK_CREATED_MSG", "Tuning task {0} has been created." },
    { "TASK_INCOMPLETED", "The tuning task has not completed." },
    { "TASK_NOT_EXIST", "The tuning task does not exist." },
    { "UNKNOWN_ERROR", "Error: " },
    { "NO_SCROLL_LEFT", "There are no earlier snapshots." },
    { "NO_SCROLL_RIGHT", "There are no later snapshots." },
    { "NO_ACTIVITY_BEFORE", "There was no activity before {0}." },
    { "NO_ACTIVITY_AFTER", "There was no activity after {0}." },
    { "NO_ACTIVITY_BETWEEN", "There was no activity between {0} and {1}." },
    { "NO_ACTIVITY_BETWEEN2", "There was no activity between {0} and {1}." },
  };

  /**
   * Returns the shared array itself, read once by ListResourceBundle.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
