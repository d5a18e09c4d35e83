/*
 * Holds the validation messages and headings of the schema object pages and their jobs as a
 * ListResourceBundle.
 */
package oracle.sysman.db.rsc.schm;

import java.util.ListResourceBundle;

/**
 * Messages of the schema object pages and their jobs.
 */
public class SchemaMsg extends ListResourceBundle
{
  /**
   * Each MSG_NO_ key names one empty field: host user or password, database user or password, or
   * the job name. The 4000 in SQL_SCRIPT_LENGTH is literal text, not an argument.
   */
  private static final Object[][] s_contents = {
    { "HOST_CRED_HDR", "Host Credentials" },
    { "MSG_NO_HOST_PASSWORD", "Enter the host password." },
    { "MSG_NO_HOST_USER_NAME", "Enter the host user name." },
    { "MSG_NO_JOB_NAME", "Enter a job name." },
    { "MSG_NO_TARGET_PASSWORD", "Enter the database password." },
    { "MSG_NO_TARGET_USER_NAME", "Enter the database user name." },
    { "SQL_SCRIPT_LENGTH", "The SQL script is longer than 4000 characters." },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
