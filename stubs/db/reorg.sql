-- The reorganisation engine's table of object type names (TREngTurboReorg.typeIndextoName): type
-- code to SQL name. No rows: a run or test inserts the pairs it uses. Triggers, for
-- TREngSourceObject and TRTriggerAdapter, from DBA_TRIGGERS.
CREATE TABLE IF NOT EXISTS TR_OBJECT_TYPES (
  TYPE_INDEX NUMBER,
  TYPE_NAME VARCHAR2(30)
);

CREATE TABLE IF NOT EXISTS SYS.DBA_TRIGGERS (
  OWNER VARCHAR2(128),
  TRIGGER_NAME VARCHAR2(128),
  DESCRIPTION VARCHAR2(4000),
  WHEN_CLAUSE VARCHAR2(4000),
  TRIGGER_BODY CLOB,
  STATUS VARCHAR2(8)
);
