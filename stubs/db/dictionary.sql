-- Stand-in for the database server's data dictionary (see oracle.jdbc.driver.OracleDriver): the
-- tables of the views the driver, the console's connection wrapper (EMConnection) and the
-- DBSNMP procedures read, with just the columns queried. No rows: tests and runs insert theirs.
-- Dictionary views live in schema SYS, so that both v$instance and sys.v$instance find them.
CREATE SCHEMA IF NOT EXISTS SYS;
CREATE SCHEMA IF NOT EXISTS DBSNMP;

-- The database's users, checked at login. SYSDBA = 'Y' lets a user connect as SYSDBA or SYSOPER.
CREATE TABLE IF NOT EXISTS STUB_USERS (
  USERNAME VARCHAR2(128) PRIMARY KEY,
  PASSWORD VARCHAR2(128) NOT NULL,
  SYSDBA CHAR(1) DEFAULT 'N' NOT NULL
);

CREATE TABLE IF NOT EXISTS SYS.V$DATABASE (
  DBID NUMBER,
  DATABASE_ROLE VARCHAR2(16)
);

CREATE TABLE IF NOT EXISTS SYS.V$INSTANCE (
  INSTANCE_NUMBER NUMBER,
  INSTANCE_NAME VARCHAR2(16),
  VERSION VARCHAR2(17)
);

-- The instance's parameters, read by several areas.
CREATE TABLE IF NOT EXISTS SYS.V$PARAMETER (
  NAME VARCHAR2(80),
  VALUE VARCHAR2(4000)
);

CREATE TABLE IF NOT EXISTS SYS.V$OPTION (
  PARAMETER VARCHAR2(64),
  VALUE VARCHAR2(64)
);

-- The database time zone is the row PROPERTY_NAME = 'DBTIMEZONE'.
CREATE TABLE IF NOT EXISTS SYS.DATABASE_PROPERTIES (
  PROPERTY_NAME VARCHAR2(128) PRIMARY KEY,
  PROPERTY_VALUE VARCHAR2(4000)
);

-- Console feature usage, recorded by dbsnmp.mgmt_update_db_feature_log.
CREATE TABLE IF NOT EXISTS DBSNMP.MGMT_DB_FEATURE_LOG (
  FEATURE_NAME VARCHAR2(64) PRIMARY KEY,
  USAGE_COUNT NUMBER NOT NULL,
  FIRST_USAGE_DATE DATE,
  LAST_USAGE_DATE DATE
);
