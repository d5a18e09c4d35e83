-- Stand-in for the workload repository (AWR) views and the ADDM advisor views the ADDM pages read,
-- with just the columns queried. Snapshots are taken by dbms_workload_repository.create_snapshot
-- or inserted by tests. Times of the statistics are cumulative microseconds.
CREATE TABLE IF NOT EXISTS SYS.DBA_HIST_SNAPSHOT (
  SNAP_ID NUMBER,
  DBID NUMBER,
  INSTANCE_NUMBER NUMBER,
  END_INTERVAL_TIME TIMESTAMP
);

CREATE TABLE IF NOT EXISTS SYS.DBA_HIST_SYS_TIME_MODEL (
  SNAP_ID NUMBER,
  DBID NUMBER,
  INSTANCE_NUMBER NUMBER,
  STAT_NAME VARCHAR2(64),
  VALUE NUMBER
);

CREATE TABLE IF NOT EXISTS SYS.DBA_HIST_SYSTEM_EVENT (
  SNAP_ID NUMBER,
  DBID NUMBER,
  INSTANCE_NUMBER NUMBER,
  EVENT_NAME VARCHAR2(64),
  WAIT_CLASS VARCHAR2(64),
  TIME_WAITED_MICRO NUMBER
);

-- the same columns as stubs/db/workload.sql, whichever file runs first
CREATE TABLE IF NOT EXISTS SYS.V$PARAMETER (
  NAME VARCHAR2(80),
  VALUE VARCHAR2(4000)
);

-- The instance's current cumulative statistics, copied into the tables above by
-- dbms_workload_repository.create_snapshot.
CREATE TABLE IF NOT EXISTS SYS.V$SYS_TIME_MODEL (
  STAT_NAME VARCHAR2(64),
  VALUE NUMBER
);

CREATE TABLE IF NOT EXISTS SYS.V$SYSTEM_EVENT (
  EVENT VARCHAR2(64),
  WAIT_CLASS VARCHAR2(64),
  TIME_WAITED_MICRO NUMBER
);

-- ADDM findings (TYPE PROBLEM, SYMPTOM or INFORMATION; IMPACT in microseconds of database time)
-- and the rationales of recommendations; the table's first columns as in stubs/db/sql.sql,
-- whichever file runs first.
CREATE TABLE IF NOT EXISTS SYS.DBA_ADVISOR_FINDINGS (
  TASK_ID NUMBER,
  FINDING_ID NUMBER,
  OBJECT_ID NUMBER,
  MESSAGE VARCHAR2(4000)
);
ALTER TABLE SYS.DBA_ADVISOR_FINDINGS ADD COLUMN IF NOT EXISTS TYPE VARCHAR2(30);
ALTER TABLE SYS.DBA_ADVISOR_FINDINGS ADD COLUMN IF NOT EXISTS IMPACT NUMBER;

CREATE TABLE IF NOT EXISTS SYS.DBA_ADVISOR_RATIONALE (
  TASK_ID NUMBER,
  REC_ID NUMBER,
  MESSAGE VARCHAR2(4000)
);
