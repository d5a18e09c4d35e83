/*
 * Maps the message keys of the database instance pages to English texts: hang analysis, host
 * credentials, agent errors, active session charts and workload repository checks.
 * ListResourceBundle builds its key table from the array on first look-up. A missing key throws
 * MissingResourceException unless a parent or locale bundle supplies it.
 */
package oracle.sysman.db.rsc.inst;

import java.util.ListResourceBundle;

/**
 * Messages of the database instance pages.
 */
public class DBMsg extends ListResourceBundle
{
  /**
   * Keys must be unique, since a repeated key leaves only one of its values in the table.
   * Placeholders are positional: METRICGET_AGENT_ERR takes two arguments, while TOTAL_SAMPLE_COUNT
   * and ACTIVE_SESSIONS_WAITING take one each. UPDATE and CONFIRMATION are plain labels without
   * arguments.
   */
  private static final Object[][] s_contents = {
    { "ADDITIONAL_MON_LINKS", "Additional Monitoring Links" },
    { "COMM_AGENT_ERR", "Could not communicate with the monitoring agent." },
    { "CONFIRMATION", "Confirmation" },
    { "ERROR_VALIDATION_TEXT", "The host credentials could not be validated." },
    { "ERROR_VALIDATION_TITLE", "Validation Error" },
    { "HANG_ANALYZE_GLOBAL", "All instances" },
    { "HANG_ANALYZE_HEADER", "Hang Analysis" },
    { "HANG_ANALYZE_LOCAL", "This instance" },
    { "HANG_ANALYZE_NOSTR", "No sessions are blocked." },
    { "HANG_DRILL1", "SID" },
    { "HOST_CREDENTIALS", "Host Credentials" },
    { "HOST_LOGIN_INFO", "Give the host credentials to read the database's memory." },
    { "INFORMATION", "Information" },
    { "INSTANCE_NUMBER", "Instance" },
    { "METRICGET_AGENT_ERR", "{0}: the monitoring agent could not get the data: {1}" },
    { "METRICNOTREADY_WARN", "The hang analysis data is not available yet." },
    { "N_A", "n/a" },
    { "PERIOD_SQL", "Period SQL" },
    { "SITEMAP_LW", "Memory Access Mode" },
    { "SOFTWARE_ASSURANCE", "This database does not have the Real Application Testing option." },
    { "SQL_ERROR", "SQL Error" },
    { "VIEW_TOP_SQL", "View Top SQL" },
    { "TOTAL_SAMPLE_COUNT", "Total Sample Count: {0}" },
    { "ACTIVE_SESSIONS_WORKING_CPU", "Active Sessions Working: CPU Used" },
    { "ACTIVITY_DETAILS", "Top Activity" },
    { "ACTIVE_SESSIONS_WAITING", "Active Sessions Waiting: {0}" },
    { "SPOT_SQL_DETAIL_HEADER", "Detail for Selected 5 Minute Interval" },
    { "UPDATE", "Update Message" },
    { "INTERVAL_INVALID_SNAP_NUM", "The time period must hold at least three snapshots of the workload repository." },
    { "NO_STATSPACK_FOUND", "The workload repository holds no snapshots of this instance." },
    { "ERROR_HEADER", "Error" },
    { "STS_DESC_BY_ADDM", "SQL tuning set of statements found by ADDM" },
    { "CPU_HDR", "CPU" },
    { "IO_HDR", "User I/O" },
    { "WAIT_HDR", "Wait" },
    { "AVERAGE_ACTIVE_SESSIONS", "Average Active Sessions" },
    { "MAX_CPU", "Maximum CPU" },
    { "ACTIVE_SESSIONS", "Active Sessions" },
    { "ADDM_REPORT", "Run ADDM Now" },
    { "ASH_REPORT", "Run ASH Report" },
  };

  /**
   * The same array is returned every call, so changing an entry would change what the bundle
   * loads.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
