package oracle.sysman.emo.adm.instance.scheduler;

import java.sql.Timestamp;

/**
 * The PL/SQL that creates a scheduler job, as the user previews it.
 */
public class JobSQLGenerator
{
  /**
   * @return the block that creates the job, with its values as literals
   */
  public String getCreateSQL(Job job)
  {
    Timestamp start = job.getStart();
    String schedule = job.getScheduleName();
    return "BEGIN\n" +
      "  sys.dbms_scheduler.create_job(job_name => " + literal(job.getJobName()) +
      ", job_type => 'PLSQL_BLOCK', job_action => " + literal(job.getPlsql()) +
      (schedule != null ? ", schedule_name => " + literal(schedule) :
       ", start_date => " + (start == null ? "NULL" : "TIMESTAMP '" + start + "'")) +
      ", enabled => TRUE, auto_drop => TRUE);\n" +
      "  sys.dbms_scheduler.set_attribute(name => " + literal(job.getJobName()) +
      ", attribute => 'restartable', value => " + job.getRestartable() + ");\n" +
      "END;";
  }

  private static String literal(String value)
  {
    return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
  }
}
