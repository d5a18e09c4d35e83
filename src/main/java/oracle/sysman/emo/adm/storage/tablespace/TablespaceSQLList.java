package oracle.sysman.emo.adm.storage.tablespace;

/**
 * The SQL that DBTablespaceInitializer runs. A tablespace's information is one PL/SQL block,
 * GET_TABLESPACE_INFO1, one of the GET_TABLESPACE_INFO2 parts for the database version and a
 * GET_TABLESPACE_INFO3 part: bind 1 is the tablespace's name, and binds 2 to 9 are the cursors
 * that DBTablespaceInitializer reads.
 */
public class TablespaceSQLList
{
  /** Declares the name and opens cursor 2, the tablespace's row, up to its extent management. */
  public static final String GET_TABLESPACE_INFO1 =
    "DECLARE ts_name VARCHAR2(30) := ?; " +
    "BEGIN OPEN ? FOR SELECT status, contents, logging, extent_management, ";

  /** The rest of cursor 2 for 10g: block size to retention. */
  public static final String GET_TABLESPACE_INFO2_10g =
    "block_size, initial_extent, next_extent, min_extents, max_extents, pct_increase, " +
    "min_extlen, allocation_type, segment_space_management, bigfile, retention " +
    "FROM dba_tablespaces WHERE tablespace_name = ts_name; ";

  /** The rest of cursor 2 for 8.2 to 9i: block size to segment space management. */
  public static final String GET_TABLESPACE_INFO2_82 =
    "block_size, initial_extent, next_extent, min_extents, max_extents, pct_increase, " +
    "min_extlen, allocation_type, segment_space_management " +
    "FROM dba_tablespaces WHERE tablespace_name = ts_name; ";

  /** The rest of cursor 2 before 8.2, which has no block size: 0 stands in its place. */
  public static final String GET_TABLESPACE_INFO2_8i =
    "0, initial_extent, next_extent, min_extents, max_extents, pct_increase, " +
    "min_extlen, allocation_type FROM dba_tablespaces WHERE tablespace_name = ts_name; ";

  /**
   * Cursors 3 to 9: the server alert package count; size, used bytes and percent used of a
   * permanent and of a temporary tablespace; the default temporary and permanent tablespaces;
   * the count of online datafiles; the instances whose undo tablespace it is.
   */
  public static final String GET_TABLESPACE_INFO3 =
    "OPEN ? FOR SELECT COUNT(*) FROM dba_objects WHERE owner = 'SYS' " +
    "AND object_name = 'DBMS_SERVER_ALERT' AND object_type = 'PACKAGE'; " +
    "OPEN ? FOR SELECT d.total_bytes, d.total_bytes - NVL(f.free_bytes, 0), " +
    "(d.total_bytes - NVL(f.free_bytes, 0)) * 100 / d.total_bytes " +
    "FROM (SELECT SUM(bytes) total_bytes FROM dba_data_files WHERE tablespace_name = ts_name) d, " +
    "(SELECT SUM(bytes) free_bytes FROM dba_free_space WHERE tablespace_name = ts_name) f; " +
    "OPEN ? FOR SELECT SUM(bytes_used + bytes_free), SUM(bytes_used), " +
    "SUM(bytes_used) * 100 / SUM(bytes_used + bytes_free) " +
    "FROM v$temp_space_header WHERE tablespace_name = ts_name; " +
    "OPEN ? FOR SELECT property_value FROM database_properties " +
    "WHERE property_name = 'DEFAULT_TEMP_TABLESPACE'; " +
    "OPEN ? FOR SELECT property_value FROM database_properties " +
    "WHERE property_name = 'DEFAULT_PERMANENT_TABLESPACE'; " +
    "OPEN ? FOR SELECT COUNT(*) FROM v$datafile, dba_data_files " +
    "WHERE v$datafile.file# = dba_data_files.file_id AND v$datafile.status = 'ONLINE' " +
    "AND dba_data_files.tablespace_name = ts_name; " +
    "OPEN ? FOR SELECT i.instance_name FROM gv$parameter p, gv$instance i " +
    "WHERE p.inst_id = i.inst_id AND p.name = 'undo_tablespace' AND p.value = ts_name; " +
    "END;";

  /** Cursors 3 to 9 before 8.2: the views INFO3 reads are there too. */
  public static final String GET_TABLESPACE_INFO3_8i = GET_TABLESPACE_INFO3;

  /** The thresholds of one metric: the database's (2-7), the tablespace's (8-13) and their count (14). */
  private static final String THRESHOLDS_OF =
    "SELECT MAX(warning_operator), MAX(warning_value), MAX(critical_operator), " +
    "MAX(critical_value), MAX(observation_period), MAX(consecutive_occurrences) " +
    "INTO ?, ?, ?, ?, ?, ? FROM dba_thresholds WHERE metrics_name = '%s' " +
    "AND object_type = 'TABLESPACE' AND object_name IS NULL; " +
    "SELECT MAX(warning_operator), MAX(warning_value), MAX(critical_operator), " +
    "MAX(critical_value), MAX(observation_period), MAX(consecutive_occurrences) " +
    "INTO ?, ?, ?, ?, ?, ? FROM dba_thresholds WHERE metrics_name = '%s' " +
    "AND object_type = 'TABLESPACE' AND object_name = ts_name; " +
    "SELECT COUNT(*) INTO ? FROM dba_thresholds WHERE metrics_name = '%s' " +
    "AND object_type = 'TABLESPACE' AND object_name = ts_name; ";

  /** Bind 1 the name; binds 2 to 14 the space used thresholds. */
  public static final String GET_ALL_THRESHOLDS =
    "DECLARE ts_name VARCHAR2(30) := ?; BEGIN " +
    THRESHOLDS_OF.replaceAll("%s", "Tablespace Space Usage") + "END;";

  /** As GET_ALL_THRESHOLDS, and binds 15 to 27 the free space thresholds. */
  public static final String GET_ALL_THRESHOLDS_10GR2 =
    "DECLARE ts_name VARCHAR2(30) := ?; BEGIN " +
    THRESHOLDS_OF.replaceAll("%s", "Tablespace Space Usage") +
    THRESHOLDS_OF.replaceAll("%s", "Tablespace Bytes Space Usage") + "END;";
}
