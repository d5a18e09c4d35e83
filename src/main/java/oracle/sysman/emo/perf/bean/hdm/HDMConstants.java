/*
 * Holds only string constants, so the pages and beans that exchange these parameters, events and
 * attributes must all take the same names from here.
 */
package oracle.sysman.emo.perf.bean.hdm;

/**
 * Names shared by the ADDM (HDM) pages and their beans: request parameters, events and
 * request attributes.
 */
public class HDMConstants
{
  /**
   * The log4j category under which HDMFindingDetails logs its database errors.
   */
  public static final String LOG_CATEGORY_NAME = "em.db.inst.hdm";

  /** the advisor that runs the tasks shown */
  public static final String ADVISOR_NAME = "ADDM";

  // request parameters
  public static final String TASK_ID_PARAM = "task_id";
  public static final String FINDING_ID_PARAM = "findingID";
  public static final String START_SNAPSHOT_ID_PARAM = "startSnapID";
  public static final String END_SNAPSHOT_ID_PARAM = "endSnapID";
  public static final String TIME_CONTEXT_PARAM = "timeContext";
  public static final String REC_ID_PARAM = "recID";
  public static final String SUB_FINDING_ID = "subFindingID";
  public static final String SUB_FINDING_LEVEL = "subFindingLevel";

  // events
  public static final String RELOAD_TASK_EVENT = "reloadTask";
  public static final String FINDING_DETAILS_EVENT = "findingDetails";
  public static final String FINDING_DETAILS_RELOAD_EVENT = "reloadFindingDetails";
  public static final String VIEW_FULL_ADDN_INFO_EVENT = "viewFullAdditionalInfo";
  public static final String VIEW_RATIONALE_EVENT = "viewRationale";
  public static final String TASK_REPORT_EVENT = "viewReport";
  public static final String RUN_SQLTUNING_ADVISOR_EVENT = "runSQLTuningAdvisor";

  // request attributes
  public static final String SNAPSHOT_DETAILS_LINK = "snapshotDetailsLink";

  /**
   * The pop-up link to a finding's full additional information is
   * POPUP_LINK_PRE + context path + POPUP_LINK_ADDTN_INFO_MID + query + POPUP_LINK_ADDN_INFO_POST.
   */
  public static final String POPUP_LINK_PRE = "javascript:window.open('";
  /**
   * The query is appended right after the event, so it must begin with "&" to add parameters. With
   * context /em and query &x=1, the link reads
   * javascript:window.open('/em/console/database/instance/hdm?event=viewFullAdditionalInfo&x=1').
   */
  public static final String POPUP_LINK_ADDTN_INFO_MID = "/console/database/instance/hdm?event=" + VIEW_FULL_ADDN_INFO_EVENT;
  public static final String POPUP_LINK_ADDN_INFO_POST = "')";
}
