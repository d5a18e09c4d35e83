/*
 * Stand-in for the database server's Data Pump job API (see oracle.jdbc.driver.PlsqlCall for the
 * convention), over SYS.DBA_DATAPUMP_JOBS and the tables SYS.STUB_DATAPUMP_HANDLES and
 * SYS.STUB_DATAPUMP_FILES of stubs/db/rec.sql. It changes the jobs' recorded state, degree and
 * dump files; no export or import runs.
 */
package oracle.jdbc.driver.plsql;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.driver.PlsqlCall;

/**
 * The Data Pump procedures the console calls.
 */
public class DBMS_DATAPUMP
{
  /** GET_STATUS mask of the dump files (part of the job status). */
  public static final int KU$_STATUS_JOB_STATUS = 4;
  /** GET_STATUS mask of the error lines. */
  public static final int KU$_STATUS_JOB_ERROR = 8;

  /**
   * attach(job_name, job_owner) returns a new handle on an existing job.
   */
  public static Object attach(PlsqlCall call) throws SQLException
  {
    Object name = call.get(0, "job_name");
    Object owner = call.get(1, "job_owner");
    // A null job_owner matches no row here, so it gives ORA-31626. The database's attach takes the
    // current user as the owner instead.
    if (call.update("UPDATE sys.dba_datapump_jobs SET attached_sessions = " +
                    "COALESCE(attached_sessions, 0) + 1 WHERE job_name = ? AND owner_name = ?",
               new Object[] { name, owner }) == 0)
      throw new SQLException("ORA-31626: job does not exist", "72000", 31626);
    ResultSet rs = call.getConnection().createStatement().executeQuery(
      "SELECT COALESCE(MAX(handle), 0) + 1 FROM sys.stub_datapump_handles");
    rs.next();
    BigDecimal handle = rs.getBigDecimal(1);
    rs.getStatement().close();
    call.update("INSERT INTO sys.stub_datapump_handles (handle, owner_name, job_name) " +
                "VALUES (?, ?, ?)", new Object[] { handle, owner, name });
    return handle;
  }

  /**
   * add_file(handle, filename, directory, filesize): gives the job another dump file. A file
   * name may be used once in a job.
   */
  public static void add_file(PlsqlCall call) throws SQLException
  {
    String[] job = job(call);
    clearError(call);
    Object file = call.get(1, "filename");
    PreparedStatement stmt = call.getConnection().prepareStatement(
      "SELECT COUNT(*) FROM sys.stub_datapump_files WHERE owner_name = ? AND job_name = ? " +
      "AND file_name = ?");
    stmt.setString(1, job[0]);
    stmt.setString(2, job[1]);
    stmt.setObject(3, file);
    ResultSet rs = stmt.executeQuery();
    rs.next();
    int count = rs.getInt(1);
    stmt.close();
    if (file == null || count > 0)
      fail(call, 39001, "ORA-39001: invalid argument value: dump file " + file +
                        " is missing or in use");
    // The sixth column is always NULL. The filetype and reusefile arguments of the database's
    // add_file are never read in this stub.
    call.update("INSERT INTO sys.stub_datapump_files VALUES (?, ?, ?, ?, ?, NULL)",
                new Object[] { job[0], job[1], call.get(2, "directory"), file,
                          call.get(3, "filesize") });
  }

  /**
   * set_parallel(handle, degree): the number of worker processes, at least 1.
   */
  public static void set_parallel(PlsqlCall call) throws SQLException
  {
    String[] job = job(call);
    clearError(call);
    Object degree = call.get(1, "degree");
    if (degree == null || new BigDecimal(degree.toString()).intValue() < 1)
      fail(call, 39001, "ORA-39001: invalid argument value: degree " + degree);
    call.update("UPDATE sys.dba_datapump_jobs SET degree = ? WHERE owner_name = ? " +
                "AND job_name = ?", new Object[] { degree, job[0], job[1] });
  }

  /**
   * start_job(handle): starts or resumes the job.
   */
  public static void start_job(PlsqlCall call) throws SQLException
  {
    setState(call, "EXECUTING");
  }

  /**
   * stop_job(handle, immediate, keep_master): stops the job; the handle ends with it.
   */
  public static void stop_job(PlsqlCall call) throws SQLException
  {
    setState(call, "STOPPED");
    detach(call);
  }

  /**
   * detach(handle): gives the handle up; the job goes on.
   */
  public static void detach(PlsqlCall call) throws SQLException
  {
    String[] job = job(call);
    call.update("UPDATE sys.dba_datapump_jobs SET attached_sessions = attached_sessions - 1 " +
                "WHERE owner_name = ? AND job_name = ?", new Object[] { job[0], job[1] });
    call.update("DELETE FROM sys.stub_datapump_handles WHERE handle = ?",
                new Object[] { call.get(0, "handle") });
  }

  /**
   * get_status(handle, mask, timeout, job_state OUT, status OUT): the job's state, and as
   * status a cursor of the files (DIRECTORY, FILE_NAME, FILE_SIZE, FILE_TYPE) for mask
   * KU$_STATUS_JOB_STATUS, or of the handle's error lines (LOG_TEXT, ERROR_NUMBER) for mask
   * KU$_STATUS_JOB_ERROR.
   */
  public static void get_status(PlsqlCall call) throws SQLException
  {
    String[] job = job(call);
    int mask = new BigDecimal(String.valueOf(call.get(1, "mask"))).intValue();
    PreparedStatement stmt;
    // The mask is compared as a whole, not bit by bit. Only exactly 8 gives the error lines, and
    // any other value, such as 12 for status and errors together, gives the file cursor; the
    // database would answer 12 with both. The timeout argument is never read.
    if (mask == KU$_STATUS_JOB_ERROR)
    {
      stmt = call.getConnection().prepareStatement(
        "SELECT error_text log_text, error_number FROM sys.stub_datapump_handles " +
        "WHERE handle = ? AND error_text IS NOT NULL");
      stmt.setObject(1, call.get(0, "handle"));
    }
    else
    {
      stmt = call.getConnection().prepareStatement(
        "SELECT directory, file_name, file_size, file_type FROM sys.stub_datapump_files " +
        "WHERE owner_name = ? AND job_name = ? ORDER BY _ROWID_");
      stmt.setString(1, job[0]);
      stmt.setString(2, job[1]);
    }
    call.set(3, "job_state", job[2]);
    call.set(4, "status", stmt.executeQuery());
  }

  /**
   * @return owner, name and state of the job of the call's handle
   */
  private static String[] job(PlsqlCall call) throws SQLException
  {
    PreparedStatement stmt = call.getConnection().prepareStatement(
      "SELECT h.owner_name, h.job_name, j.state FROM sys.stub_datapump_handles h, " +
      "sys.dba_datapump_jobs j WHERE h.handle = ? AND j.owner_name = h.owner_name " +
      "AND j.job_name = h.job_name");
    try
    {
      stmt.setObject(1, call.get(0, "handle"));
      ResultSet rs = stmt.executeQuery();
      if (!rs.next())
        throw new SQLException("ORA-31623: a job is not attached to this session via the " +
                               "specified handle", "72000", 31623);
      return new String[] { rs.getString(1), rs.getString(2), rs.getString(3) };
    }
    finally
    {
      stmt.close();
    }
  }

  private static void setState(PlsqlCall call, String state) throws SQLException
  {
    String[] job = job(call);
    clearError(call);
    call.update("UPDATE sys.dba_datapump_jobs SET state = ? WHERE owner_name = ? " +
                "AND job_name = ?", new Object[] { state, job[0], job[1] });
  }

  /**
   * A call on a handle starts without the error of an earlier call.
   */
  private static void clearError(PlsqlCall call) throws SQLException
  {
    call.update("UPDATE sys.stub_datapump_handles SET error_number = NULL, error_text = NULL " +
                "WHERE handle = ?", new Object[] { call.get(0, "handle") });
  }

  /**
   * Records the error as the handle's last one, then raises it.
   */
  private static void fail(PlsqlCall call, int number, String text) throws SQLException
  {
    call.update("UPDATE sys.stub_datapump_handles SET error_number = ?, error_text = ? " +
                "WHERE handle = ?", new Object[] { Integer.valueOf(number), text,
                                                    call.get(0, "handle") });
    throw new SQLException(text, "72000", number);
  }
}
