/*
 * Builds, once at class initialization, a static registry of list-of-values descriptors keyed by
 * strings such as "ListSchema". Each entry pairs a parameterized SQL query against data dictionary
 * or dynamic performance views with its column headers, per-column formats, the columns a pick
 * returns and the names of the user filter fields. It also carries an int array saying which value
 * fills each "?" placeholder. The static block creates each LovDescriptor, stores it in hashLov
 * and, for a few entries, sets an alternate query, pre-filter labels or a connection flag through
 * the lovDesc handle right after the put. Callers fetch entries with getLovDescriptor and decode
 * each binding code with the isXxxBinding predicates and getBindingValue. The private useFilter
 * and useEqualPreFilter helpers produce that packing.
 */
package oracle.sysman.emo.adm;

import java.util.HashMap;

/**
 * All members are static; the shown code creates no instance, and all state lives in the map
 * filled by the static initializer below.
 */
public class LovCollection
{
  // list of lov names
  public static final String  LIST_DIMENSION_OBJECT = "ListDimensionObject";
  public static final String  LIST_DIMENSION_OWNER = "ListDimensionOwner";
  public static final String  LIST_FACT_SCHEMA = "ListFactSchema";
  public static final String  LIST_FACT_TABLE = "ListFactTable";
  public static final String  LIST_SCHEMA = "ListSchema";
  public static final String  LIST_SCHEMA_TABLE = "ListSchemaTable";
  public static final String LIST_SCHEMA_WITH_TABLE="ListSchemaWithTable";
  public static final String  LIST_SCHEMAS_WITH_PUB_USER = "ListSchemaWithPubUser";
  public static final String  LIST_MVLOG_SCHEMA_TABLE = "ListMVLogSchemaTable";
  public static final String  LIST_USER_OPEN = "ListUserOpen";
  public static final String  LIST_RESTORE_POINT = "ListRestorePoint";
  public static final String  LIST_TAG = "ListTag";
  public static final String  LIST_TAG_RC = "ListTagRc";
  /**
   * Keys are case-sensitive HashMap strings, so mixed-case values such as "ListTagPre10i" must
   * match the literal used in the put call character for character.
   */
  public static final String  LIST_TAG_PRE10i = "ListTagPre10i";
  public static final String  LIST_BACKUP = "ListBackup";
  /**
   * This value ends in "RC" while the tag counterpart uses "Rc"; each matches only its own put
   * call.
   */
  public static final String  LIST_BACKUP_RC = "ListBackupRC";
  public static final String  LIST_TABLESPACE = "ListTablespace";
  public static final String  LIST_TABLESPACE_ALL = "ListTablespaceAll";
  public static final String  LIST_TABLESPACE_TEMP = "ListTablespaceTemp";
  public static final String  LIST_TABLESPACE_PERM = "ListTablespacePerm";
  public static final String  LIST_SCHEMA_TRANSFORMATION = "ListSchemaTransformation";
  public static final String  LIST_SCHEMA_DBLINK = "ListSchemaDBLink";
  public static final String  LIST_SCHEMA_LOOPBACK_DBLINK = "ListSchemaLoopbackDBLink";
  public static final String  LIST_SECURE_SUBSCRIBER_USER = "ListSecureSubscriberUser";
  public static final String  LIST_VALID_TRANSFORMATION_FUNCTION = "ListValidTransformationFunction";
  public static final String  LIST_SCHEMA_QTABLE = "ListSchemaQTable";
  public static final String  LIST_DISK_GROUP = "ListDiskGroup";
  public static final String  LIST_DIRECTORY_OBJECT = "ListDirectoryObject";
  public static final String  LIST_ANYDATA_QTABLE = "ListAnydataQTable";
  public static final String  LIST_ANYDATA_QUEUE = "ListAnydataQueue";
  public static final String  LIST_QUEUE = "ListQueue";
  public static final String  LIST_ALL_NORMAL_QUEUES = "ListAllNormalQueues";
  public static final String  LIST_SCHEMA_CLUSTER = "ListSchemaCluster";
  public static final String  LIST_XDBRESOURCE = "ListXDBResource";
  public static final String  LIST_XDBRESOURCEFILE = "ListXDBResourceFile";
  public static final String  LIST_XDBRESOURCEFOLDER = "ListXDBResourceFolder";
  public static final String  LIST_XMLSCHEMA = "ListXMLSchema";
  public static final String  LIST_OWNER_XMLSCHEMA = "ListOwnerXmlSchema";
  public static final String  LIST_XDBACL_PRINCIPAL = "ListXDBACLPrincipal";
  public static final String  LIST_XDBWELCOMEFILE = "ListXDBWelcomeFile";
  public static final String  LIST_TYPES          = "ListTypes";
  public static final String  LIST_RULESET        = "ListRuleSet";
  public static final String  LIST_PROXY_USER        = "ListProxyUser";
  public static final String  LIST_TABLE        = "ListTable";
  public static final String  LIST_VIEW        = "ListView";
  public static final String  LIST_SEQUENCE        = "ListSequence";
  public static final String  LIST_PROCEDURE        = "ListProcedure";
  public static final String  LIST_FUNCTION        = "ListFunction";
  public static final String  LIST_PACKAGE        = "ListPackage";
  public static final String  LIST_MVIEW        = "ListMView";
  public static final String  LIST_DIRECTORY        = "ListDirectory";
  public static final String  LIST_LIBRARY        = "ListLibrary";
  public static final String  LIST_OBJECTTYPE        = "ListObjecttype";
  public static final String  LIST_COMPLETE_OBJTYPE        = "ListCompleteObjType";
  public static final String  LIST_CONTEXT        = "ListContext";
  public static final String  LIST_SYNONYM        = "ListSynonym";
  public static final String  LIST_TABLE_SYNONYM        = "ListTableSynonym";
  public static final String  LIST_VIEW_SYNONYM        = "ListViewSynonym";
  public static final String  LIST_SEQUENCE_SYNONYM        = "ListSequenceSynonym";
  public static final String  LIST_PROCEDURE_SYNONYM        = "ListProcedureSynonym";
  public static final String  LIST_FUNCTION_SYNONYM        = "ListFunctionSynonym";
  public static final String  LIST_PACKAGE_SYNONYM        = "ListPackageSynonym";
  public static final String  LIST_MVIEW_SYNONYM        = "ListMViewSynonym";
  public static final String  LIST_ARRAYTYPE_SYNONYM        = "ListArraytypeSynonym";
  public static final String  LIST_TABLETYPE_SYNONYM        = "ListTabletypeSynonym";
  public static final String  LIST_OBJECTTYPE_SYNONYM        = "ListObjecttypeSynonym";
  public static final String  LIST_ALL_PROCEDURES        = "ListAllProcedures";
  public static final String  LIST_PROGRAM        = "ListProgram";
  public static final String  LIST_CHAIN        = "ListChain";
  public static final String  LIST_EVENTSCHEDULE        = "ListEventSchedule";
  public static final String  LIST_USERS        = "ListUsers";
  public static final String  LIST_STS        = "ListSTS";
  public static final String  LIST_USER_WORKLOAD        = "ListUserWorkload";
  public static final String  LIST_BASELINES        = "ListBaselines";


  /**
   * Per-column format tokens: each format array in the static block holds one of these two strings
   * per header column, and the arrays go to LovDescriptor without checks here.
   */
  private static final String COLUMN_FORMAT_TEXT   = "textFormat";
  private static final String COLUMN_FORMAT_NUMBER = "numberFormat";

  // list of names
  private static final String SqlTypes       = "SELECT OWNER, TYPE_NAME from sys.dba_types where OWNER LIKE ?";
  private static final String SqlRuleSet     = "SELECT rule_set_owner, rule_set_name from sys.dba_rule_sets where rule_set_owner LIKE ?";
  /**
   * The owner is compared with "=" and the dimension name with LIKE. The binding
   * {useEqualPreFilter(0), useFilter(0)} fills the first from pre-filter 0, labelled
   * DIMENSION_OWNER, and the second from the user's filter field.
   */
  private static final String SqlDimensionObject      = "SELECT dimension_name FROM dba_olap_dimensions WHERE owner = ? AND dimension_name like ? ORDER BY 1";
  private static final String SqlDimensionOwner       = "SELECT DISTINCT owner FROM sys.dba_dimensions where owner like ? ORDER BY 1";
  /**
   * The owner LIKE comes first and TABLE_TYPE = second. That is why the ListFactSchema binding
   * lists useFilter(0) before useEqualPreFilter(0), with pre-filter 0 labelled FACT_TYPE.
   */
  private static final String SqlFactSchemas    = "SELECT DISTINCT owner from dba_olap_tables where owner LIKE ? AND TABLE_TYPE = ? ORDER BY 1";
  /**
   * Three placeholders in the order TABLE_TYPE, owner, table name. They are bound as pre-filters 0
   * and 1 (FACT_TYPE, FACT_SCHEMA) and then filter 0.
   */
  private static final String SqlFactTables     = "SELECT TABLE_NAME from dba_olap_tables where TABLE_TYPE = ? AND owner = ? AND TABLE_NAME LIKE ? ORDER BY 1";
  /**
   * Same placeholders and order as SqlFactTables, so one binding array fits both. It also joins
   * dba_tables and keeps only rows whose DROPPED column is 'NO'; ListFactTable receives it through
   * setQueryFor10g.
   */
  private static final String SqlFactTables_10g = "SELECT o.TABLE_NAME from dba_olap_tables o, dba_tables t where o.TABLE_TYPE = ? AND o.OWNER = ? And o.TABLE_NAME LIKE ? AND t.OWNER=o.OWNER AND t.TABLE_NAME=o.TABLE_NAME AND t.DROPPED='NO' ORDER BY 1";
  private static final String SqlSchemas     = "SELECT username FROM sys.dba_users WHERE username LIKE ? ORDER BY 1";
  /**
   * UNION adds a constant 'PUBLIC' row whatever the filter, so a pattern such as 'SCOTT%' still
   * returns PUBLIC beside the matching users. UNION also collapses duplicate rows, and the ORDER
   * BY applies to the combined result.
   */
  private static final String SqlSchemasWithPublicUser        = "SELECT username FROM sys.dba_users WHERE username LIKE ? UNION SELECT 'PUBLIC' FROM dual ORDER BY 1";
  /**
   * Lists each user name owning at least one obj$ row whose type number is in the given set;
   * DISTINCT collapses the many objects per owner to one row. The optimizer hint is part of the
   * SQL text sent to the server.
   */
  private static final String SqlSchemasWithTable = "SELECT /*+ USE_HASH(o u) */ DISTINCT u.name from  sys.user$ u, sys.obj$ o where o.owner#=u.user# " +
                                        "and o.type# IN (2,3,19,25,34) and u.name LIKE ? ORDER BY 1";
  /**
   * Joins user$, obj$ and tab$ and tests a bit of tab$.property. The two LIKE placeholders are the
   * schema and then the table name, bound as filters 0 and 1; rows sort by owner, then name.
   */
  private static final String SqlSchemaTable= "SELECT /*+ USE_HASH(o t) */ u.name OWNER, o.name TABLE_NAME FROM  sys.user$ u, sys.obj$ o, sys.tab$ t " +
                               "WHERE  o.owner#=u.user# AND o.obj#=t.obj# AND BITAND(t.property,1)=0 AND  u.name LIKE ? AND  o.name LIKE ? ORDER BY 1,2";
  /**
   * Identical to SqlSchemaTable apart from the extra BITAND(o.flags,128)=0 test. Placeholder count
   * and order are unchanged, so ListSchemaTable's binding serves both texts.
   */
  private static final String SqlSchemaTable_10g= "SELECT /*+ USE_HASH(o t) */ u.name OWNER, o.name TABLE_NAME FROM  sys.user$ u, sys.obj$ o, sys.tab$ t " +
                               "WHERE  o.owner#=u.user# AND o.obj#=t.obj# AND BITAND(o.flags,128)=0 AND BITAND(t.property,1)=0 AND  u.name LIKE ? " +
                               "AND  o.name LIKE ? ORDER BY 1,2";
  /**
   * Starts from tables matching the owner and name patterns, then uses MINUS to subtract (owner,
   * name) pairs that appear as a log master, a log table or a materialized view. Each subtraction
   * is limited by the owner pattern. Five placeholders result (owner, name, owner, owner, owner),
   * hence the binding {f0, f1, f0, f0, f0}.
   */
  private static final String SqlMVlogSchemaTable         = "SELECT owner, table_name from sys.dba_tables " +
                                        "where owner like ? AND table_name like ?  " +
                                        "MINUS (SELECT distinct log_owner, master from sys.dba_snapshot_logs where log_owner like ?) " +
                                        "MINUS (SELECT log_owner, log_table from sys.dba_snapshot_logs where log_owner like ?) " +
                                        "MINUS (SELECT owner, mview_name from sys.dba_mviews where owner like ?)";
  /**
   * Same shape and placeholder order as SqlMVlogSchemaTable, but the last subtraction reads
   * sys.dba_snapshots instead of sys.dba_mviews. It is attached through setQueryForPre816.
   */
  private static final String SqlMVlogSchemaTable_pre816  = "SELECT owner, table_name from sys.dba_tables where owner like ? AND table_name like ? " +
                                        "MINUS (SELECT distinct log_owner, master from sys.dba_snapshot_logs where log_owner like ? ) " +
                                        "MINUS (SELECT log_owner, log_table from sys.dba_snapshot_logs where log_owner like ?) " +
                                        "MINUS (SELECT owner, name from sys.dba_snapshots WHERE owner like ?)";
  /**
   * Only accounts whose account_status is exactly 'OPEN' are returned, filtered by the single name
   * pattern.
   */
  private static final String SqlUserOpen                 = "SELECT DISTINCT username FROM sys.dba_users WHERE username LIKE ? AND account_status='OPEN' ORDER BY 1";
  /**
   * Five columns match the five headers of ListRestorePoint. Sorting by scn descending puts the
   * newest restore point first, and only the name is returned on pick.
   */
  private static final String SqlRestorePoint             = "SELECT name, time, guarantee_flashback_database, storage_size, scn FROM v$restore_point WHERE name LIKE ? ORDER BY scn DESC";
  /**
   * Keeps only PIECE or DATAFILE rows with status AVAILABLE. SqlBackupTagsRC applies the same test
   * to the catalog view rc_backup_files; SqlBackupTagsPre10i reads v$backup_piece with no status
   * test.
   */
  private static final String SqlBackupTags               = "SELECT tag FROM v$backup_files WHERE (file_type = 'PIECE' or file_type = 'DATAFILE') and status = 'AVAILABLE' and tag LIKE ? ORDER BY 1";
  private static final String SqlBackupTagsRC             = "SELECT tag FROM rc_backup_files WHERE (file_type = 'PIECE' or file_type = 'DATAFILE') and status = 'AVAILABLE' and tag LIKE ? ORDER BY 1";
  private static final String SqlBackupTagsPre10i         = "SELECT tag FROM v$backup_piece WHERE tag LIKE ? ORDER BY 1";
  /**
   * Sorted newest first by start_time. ListBackup returns command_id and session_key on pick,
   * shown under BACKUP_JOB_NAME and SESSION_KEY.
   */
  private static final String SqlBackupJob                = "SELECT command_id, start_time, input_type, session_key FROM v$rman_backup_job_details WHERE command_id LIKE ? ORDER BY start_time DESC";
  private static final String SqlBackupJobRC              = "SELECT command_id, start_time, input_type, session_key FROM rc_rman_backup_job_details WHERE command_id LIKE ? ORDER BY start_time DESC";
  /**
   * Excludes temporary and undo tablespaces by CONTENTS and SYSTEM and SYSAUX by name, so even the
   * pattern '%' leaves those out. Its five columns match the five headers and formats of
   * ListTablespace.
   */
  private static final String SqlTablespace               = "SELECT TABLESPACE_NAME,STATUS,CONTENTS,EXTENT_MANAGEMENT,SEGMENT_SPACE_MANAGEMENT  FROM sys.dba_tablespaces "
                                                          + "WHERE CONTENTS!='TEMPORARY' AND CONTENTS!='UNDO' AND TABLESPACE_NAME!='SYSTEM' AND TABLESPACE_NAME!='SYSAUX' "
                                                          + "AND tablespace_name LIKE ? ORDER BY 1,2,3,4,5";
  private static final String SqlTablespaceAll            = "SELECT TABLESPACE_NAME,STATUS,CONTENTS,EXTENT_MANAGEMENT,SEGMENT_SPACE_MANAGEMENT "
                                                          + "FROM sys.dba_tablespaces WHERE tablespace_name LIKE ? ORDER BY 1,2,3,4,5";
  /**
   * Four columns, without CONTENTS, which is fixed to 'TEMPORARY'. SqlTablespacePerm mirrors it
   * for 'PERMANENT' but orders only by name.
   */
  private static final String SqlTablespaceTemp           = "SELECT TABLESPACE_NAME,STATUS,EXTENT_MANAGEMENT,SEGMENT_SPACE_MANAGEMENT FROM sys.dba_tablespaces "
                                                          + "WHERE CONTENTS='TEMPORARY' AND TABLESPACE_NAME LIKE ? ORDER BY 1,2,3,4";
  private static final String SqlTablespacePerm           = "SELECT TABLESPACE_NAME,STATUS,EXTENT_MANAGEMENT,SEGMENT_SPACE_MANAGEMENT FROM sys.dba_tablespaces "
                                                          + "WHERE CONTENTS='PERMANENT' AND TABLESPACE_NAME LIKE ? ORDER BY 1";
  /**
   * The sixth column scales FREE_MB by redundancy type: divided by 3 for HIGH, by 2 for NORMAL,
   * unchanged for EXTERN, then rounded. For example, 900 MB free in a HIGH group shows 300; any
   * other TYPE value makes DECODE yield null there.
   */
  private static final String SqlDiskGroup                = "SELECT NAME, STATE, TYPE, TOTAL_MB, FREE_MB, round(decode(TYPE, 'HIGH', FREE_MB/3, 'NORMAL', FREE_MB/2, 'EXTERN', FREE_MB))" +
                                                            " FROM V$ASM_DISKGROUP WHERE NAME LIKE ? ORDER BY 1";
  /**
   * One placeholder, the directory name pattern; the path is a second column shown by
   * ListDirectoryObject but not returned on pick.
   */
  private static final String SqlDirectoryObject          = "SELECT directory_name, directory_path FROM dba_directories WHERE directory_name LIKE ? ORDER BY 1";
  /**
   * Owner pattern, then name pattern. The DB link, queue table and cluster queries below share
   * this two-filter shape, bound as filters 0 and 1.
   */
  private static final String SqlSchemaTransformation = "SELECT OWNER, NAME FROM sys.dba_transformations WHERE OWNER LIKE ? AND NAME LIKE ? ORDER BY 1,2";
  private static final String SqlSchemaDBLink         = "SELECT OWNER, DB_LINK FROM sys.dba_db_links WHERE OWNER LIKE ? AND DB_LINK LIKE ? ORDER BY 1,2";
  /**
   * Same as SqlSchemaDBLink plus a fixed test that the link name contains '@'. The two LIKE
   * placeholders still come from filters 0 and 1.
   */
  private static final String SqlSchemaLoopbackDBLink = "SELECT OWNER, DB_LINK FROM sys.dba_db_links WHERE OWNER LIKE ? AND DB_LINK LIKE ? AND DB_LINK LIKE '%@%' ORDER BY 1,2";
  /**
   * The first placeholder excludes one exact user name with != and is bound from pre-filter 0 by
   * useEqualPreFilter(0). The second is the user's LIKE pattern from filter 0.
   */
  private static final String SqlSecureSubscriberUser = "SELECT username FROM sys.dba_users WHERE username != ? AND username LIKE ? ORDER BY 1";
  /**
   * Five placeholders in order: owner pattern, function name pattern, exact owner.type of the IN
   * argument, function name pattern again for the subquery, and exact owner.type of the OUT
   * argument. The binding {f0, f1, eqPre0, f1, eqPre1} follows that order. Pre-filter 0 therefore
   * holds the input type and pre-filter 1 the output type, each as owner and type name joined by a
   * dot.
   */
  private static final String SqlValidTransformationFunctions = "SELECT a.owner, a.object_name FROM all_arguments a where  a.owner LIKE ? AND a.object_name LIKE ?  AND  a.object_id IN ( SELECT object_id FROM all_objects WHERE object_type IN 'FUNCTION')  AND a.position IN (0,1)  AND ( a.in_out IN 'IN' AND (a.type_owner||'.'||a.type_name) = ? )  AND  a.object_name IN ( SELECT UNIQUE a.object_name FROM all_arguments a  WHERE a.object_name LIKE ? AND  a.object_id IN ( SELECT object_id FROM all_objects WHERE object_type IN 'FUNCTION')  AND a.position IN (0,1)  AND ( a.in_out IN 'OUT' AND (a.type_owner||'.'||a.type_name) = ?) )";
  private static final String SqlSchemaQTable             = "SELECT OWNER, QUEUE_TABLE FROM sys.dba_queue_tables WHERE OWNER LIKE ? AND QUEUE_TABLE LIKE ? ORDER BY 1,2";
  /**
   * UPPER(TRIM(...)) compares the payload type case- and space-insensitively with 'SYS.ANYDATA';
   * SqlAnydataQueue compares object_type exactly instead.
   */
  private static final String SqlAnydataQTable            = "SELECT OWNER, QUEUE_TABLE FROM sys.dba_queue_tables WHERE OWNER LIKE ? AND QUEUE_TABLE LIKE ? AND UPPER(TRIM(OBJECT_TYPE)) = 'SYS.ANYDATA' ORDER BY 1,2";
  /**
   * The owner pattern is the only placeholder; the subquery limits the queues to queue tables
   * whose object_type is 'SYS.ANYDATA'.
   */
  private static final String SqlAnydataQueue             = "SELECT OWNER, NAME from sys.dba_queues where queue_table IN (SELECT QUEUE_TABLE from sys.dba_queue_tables where object_type='SYS.ANYDATA') and OWNER LIKE ? ORDER by 1,2";
  /**
   * Owner and queue table are matched exactly and bound from pre-filters 0 and 1; only the queue
   * name is a LIKE pattern from filter 0.
   */
  private static final String SqlQueue                    = "SELECT NAME FROM SYS.DBA_QUEUES WHERE OWNER = ? AND QUEUE_TABLE = ? AND NAME LIKE ? ORDER BY 1";
  /**
   * Name pattern only, limited to queue_type 'NORMAL_QUEUE' across all owners.
   */
  private static final String SqlAllNormalQueues          = "SELECT NAME FROM SYS.DBA_QUEUES WHERE NAME LIKE ? and queue_type='NORMAL_QUEUE' ORDER BY 1";
  private static final String SqlCluster                  = "SELECT OWNER, CLUSTER_NAME FROM SYS.DBA_CLUSTERS WHERE OWNER LIKE ? AND CLUSTER_NAME LIKE ? ORDER BY 1, 2";
  /**
   * NVL2 yields OBJECT_NAME.PROCEDURE_NAME when PROCEDURE_NAME is set, otherwise OBJECT_NAME
   * alone; PKG and PROC give 'PKG.PROC'. The name pattern is used twice, against OBJECT_NAME or
   * PROCEDURE_NAME, so the binding is {f0, f1, f1}.
   */
  private static final String SqlAllProcedures        	= "SELECT OWNER,NVL2( PROCEDURE_NAME, OBJECT_NAME || '.' || " +
		  												"PROCEDURE_NAME, OBJECT_NAME ) PROCEDURE_NAME FROM DBA_PROCEDURES WHERE " +
		  												"OWNER LIKE ? AND (OBJECT_NAME LIKE ? OR PROCEDURE_NAME LIKE ?) ORDER BY 1";
  /**
   * The third column maps the resource's Container attribute to 'Folder' for 'true' and 'File' for
   * 'false'. The folder and file queries below map the same attribute to '0' or '1' to keep one
   * kind.
   */
  private static final String SqlXDBResources             = "SELECT EXTRACTVALUE( res, '/Resource/Owner' ), any_path, "
                                                          + "DECODE( EXTRACT( res, '/Resource/@Container' ).getStringVal(), "
                                                          + "'true', 'Folder', 'false', 'File' ) FROM resource_view WHERE any_path LIKE ? ORDER BY 2";
  /**
   * Keeps resources whose Container attribute is 'true', which maps to '0'. SqlXDBResourceFiles
   * keeps the rest, mapped to '1', and has no ORDER BY.
   */
  private static final String SqlXDBResourceFolders       = "SELECT EXTRACTVALUE( res, '/Resource/Owner' ) \"OWNER\", any_path \"PATH\" FROM resource_view WHERE "
                                                          + "any_path LIKE ? AND DECODE( EXTRACT( res, '/Resource/@Container' ).getStringVal(), "
                                                          + "'true', '0', '1' ) = '0' ORDER BY 2";
  private static final String SqlXDBResourceFiles         = "SELECT EXTRACTVALUE( res, '/Resource/Owner'), any_path FROM resource_view WHERE "
                                                          + "any_path LIKE ? AND DECODE( EXTRACT( res, '/Resource/@Container' ).getStringVal(), "
                                                          + "'true', '0', '1' ) = '1'";
  private static final String SqlXMLSchemaURLs            = "SELECT owner, schema_url FROM dba_xml_schemas WHERE schema_url LIKE ? ORDER BY 2";
  /**
   * A UNION of two constant rows with users and roles: 'dav:owner' and 'PUBLIC' appear whatever
   * the pattern, users and roles only when they match. Sorting the type column descending puts
   * 'Resource Owner' first, then 'Database User Name', then 'Database Role Name'. Both
   * placeholders take the same pattern, hence {f0, f0}.
   */
  private static final String SqlXDBACLPrincipals         = "SELECT 'dav:owner', 'Resource Owner' FROM dual UNION "
                                                          + "SELECT username, 'Database User Name' FROM dba_users WHERE username LIKE ? UNION "
                                                          + "SELECT 'PUBLIC', 'Database Role Name' FROM dual UNION "
                                                          + "SELECT role, 'Database Role Name' FROM dba_roles WHERE role LIKE ? ORDER BY 2 desc";
  /**
   * Same file-only test as SqlXDBResourceFiles, plus the display name as a third column.
   */
  private static final String SqlXDBWelcomeFiles          = "SELECT EXTRACTVALUE( res, '/Resource/Owner'), any_path, EXTRACTVALUE( res, '/Resource/DisplayName' ) "
                                                          + "FROM resource_view WHERE any_path LIKE ? AND DECODE( EXTRACT( res, '/Resource/@Container' ).getStringVal(), "
                                                          + "'true', '0', '1' ) = '1'";
  /**
   * Ordered by proxy only; each proxy and client pair is one row.
   */
  private static final String SqlProxyUsers               = "SELECT proxy, client FROM sys.proxy_users WHERE proxy LIKE ? ORDER BY 1";
  /**
   * Takes owner and directory name patterns, where SqlDirectoryObject takes only the name.
   */
  private static final String SqlDirectories              = "SELECT owner, directory_name, directory_path FROM sys.dba_directories WHERE owner LIKE ? and directory_name LIKE ? ORDER BY 1";
  /**
   * Same text as SqlSchemaTable except that it sorts by the name column alone; SqlTables_10g
   * likewise mirrors SqlSchemaTable_10g. Both have two placeholders, bound from filters 0 and 1.
   */
  private static final String SqlTables                   = "SELECT /*+ USE_HASH(o t) */ u.name OWNER, o.name TABLE_NAME FROM  sys.user$ u, sys.obj$ o, sys.tab$ t " +
                                                            "WHERE  o.owner#=u.user# AND o.obj#=t.obj# AND BITAND(t.property,1)=0 AND  u.name LIKE ? AND  o.name LIKE ? ORDER BY 2";
  private static final String SqlTables_10g               = "SELECT /*+ USE_HASH(o t) */ u.name OWNER, o.name TABLE_NAME FROM  sys.user$ u, sys.obj$ o, sys.tab$ t " +
                                                            "WHERE  o.owner#=u.user# AND o.obj#=t.obj# AND BITAND(o.flags,128)=0 AND BITAND(t.property,1)=0 AND  u.name LIKE ? " +
                                                            "AND  o.name LIKE ? ORDER BY 2";
  /**
   * The object list queries from here through SqlLibraries take an owner pattern and then a name
   * pattern and sort by name; ListTable through ListLibrary bind them as filters 0 and 1.
   */
  private static final String SqlViews                    = "SELECT owner, view_name FROM sys.dba_views WHERE owner LIKE ? and view_name LIKE ? ORDER BY 2";
  private static final String SqlSequences                = "SELECT sequence_owner, sequence_name FROM sys.dba_sequences WHERE sequence_owner LIKE ? and sequence_name LIKE ? ORDER BY 2";
  /**
   * Procedures, functions and packages all come from sys.dba_objects and differ only in the fixed
   * object_type literal.
   */
  private static final String SqlProcedures               = "SELECT owner, object_name FROM sys.dba_objects WHERE object_type='PROCEDURE' and  owner LIKE ? and object_name LIKE ? ORDER BY 2";
  private static final String SqlFunctions                = "SELECT owner, object_name FROM sys.dba_objects WHERE object_type='FUNCTION'  and owner LIKE ? and object_name LIKE ? ORDER BY 2";
  private static final String SqlPackages                 = "SELECT owner, object_name FROM sys.dba_objects WHERE object_type='PACKAGE' and owner LIKE ? and object_name LIKE ? ORDER BY 2";
  private static final String SqlMViews                   = "SELECT owner, name FROM sys.dba_snapshots WHERE owner LIKE ? and name LIKE ? ORDER BY 2";
  private static final String SqlLibraries                = "SELECT owner, library_name FROM sys.dba_libraries WHERE owner LIKE ? and library_name LIKE ? ORDER BY 2";
  /**
   * Keeps types whose typecode is OBJECT or COLLECTION and whose incomplete flag is 'NO'.
   * SqlCompleteObjectTypes drops the typecode test and keeps only completeness.
   */
  private static final String SqlObjecttypes              = "SELECT owner, type_name FROM sys.dba_types WHERE owner LIKE ? and (typecode='OBJECT' or typecode='COLLECTION') " +
                                                            "and incomplete = 'NO' and type_name LIKE ? ORDER BY 2";
  private static final String SqlCompleteObjectTypes      = "SELECT owner, type_name FROM sys.dba_types WHERE owner LIKE ? and incomplete = 'NO' and type_name LIKE ? ORDER BY 2";
  /**
   * Returns schema, namespace and package; ListContext shows all three but returns only the first
   * two on pick.
   */
  private static final String SqlContext  				  = "SELECT schema, namespace, package FROM sys.dba_context WHERE schema LIKE ? and namespace LIKE ? ORDER BY 2";
  /**
   * Joins each synonym to the dictionary objects it names by owner and name, and the NOT clause
   * drops the row where the joined object is the synonym itself. A synonym yields one row per
   * joined object row, and the fifth column gives that row's object type.
   */
  private static final String SqlSynonyms                 = "SELECT s.owner, s.synonym_name, s.table_owner, s.table_name, o.object_type FROM sys.dba_synonyms s, sys.dba_objects o "
                                                            + "WHERE s.owner LIKE ? and s.synonym_name LIKE ? AND o.owner = s.table_owner AND o.object_name = s.table_name "
                                                            + "AND not(o.object_name = s.synonym_name AND o.owner = s.owner AND o.object_type = 'SYNONYM') ORDER BY 2";
  /**
   * The typed variants repeat SqlSynonyms' join and self-exclusion with one fixed object_type.
   * They return four columns, matching synonymShortHeader.
   */
  private static final String SqlTableSynonyms            = "SELECT s.owner, s.synonym_name, s.table_owner, s.table_name FROM sys.dba_synonyms s, sys.dba_objects o "
    														+ "WHERE s.owner LIKE ? and s.synonym_name LIKE ? AND o.owner = s.table_owner AND o.object_name = s.table_name "
    														+ "AND o.object_type='TABLE' AND not(o.object_name = s.synonym_name AND o.owner = s.owner AND o.object_type = 'SYNONYM') ORDER BY 2";  	
  private static final String SqlViewSynonyms             = "SELECT s.owner, s.synonym_name, s.table_owner, s.table_name FROM sys.dba_synonyms s, sys.dba_objects o "
    														+ "WHERE s.owner LIKE ? and s.synonym_name LIKE ? AND o.owner = s.table_owner AND o.object_name = s.table_name "
    														+ "AND o.object_type='VIEW' AND not(o.object_name = s.synonym_name AND o.owner = s.owner AND o.object_type = 'SYNONYM') ORDER BY 2";  	
  private static final String SqlSeqSynonyms             = "SELECT s.owner, s.synonym_name, s.table_owner, s.table_name FROM sys.dba_synonyms s, sys.dba_objects o "
    														+ "WHERE s.owner LIKE ? and s.synonym_name LIKE ? AND o.owner = s.table_owner AND o.object_name = s.table_name "
    														+ "AND o.object_type='SEQUENCE' AND not(o.object_name = s.synonym_name AND o.owner = s.owner AND o.object_type = 'SYNONYM') ORDER BY 2"; 
  private static final String SqlProcSynonyms             = "SELECT s.owner, s.synonym_name, s.table_owner, s.table_name FROM sys.dba_synonyms s, sys.dba_objects o "
    														+ "WHERE s.owner LIKE ? and s.synonym_name LIKE ? AND o.owner = s.table_owner AND o.object_name = s.table_name "
    														+ "AND o.object_type='PROCEDURE' AND not(o.object_name = s.synonym_name AND o.owner = s.owner AND o.object_type = 'SYNONYM') ORDER BY 2"; 
  private static final String SqlFuncSynonyms             = "SELECT s.owner, s.synonym_name, s.table_owner, s.table_name FROM sys.dba_synonyms s, sys.dba_objects o "
    														+ "WHERE s.owner LIKE ? and s.synonym_name LIKE ? AND o.owner = s.table_owner AND o.object_name = s.table_name "
    														+ "AND o.object_type='FUNCTION' AND not(o.object_name = s.synonym_name AND o.owner = s.owner AND o.object_type = 'SYNONYM') ORDER BY 2"; 
  private static final String SqlPkgSynonyms              = "SELECT s.owner, s.synonym_name, s.table_owner, s.table_name FROM sys.dba_synonyms s, sys.dba_objects o "
    														+ "WHERE s.owner LIKE ? and s.synonym_name LIKE ? AND o.owner = s.table_owner AND o.object_name = s.table_name "
    														+ "AND o.object_type='PACKAGE' AND not(o.object_name = s.synonym_name AND o.owner = s.owner AND o.object_type = 'SYNONYM') ORDER BY 2"; 
  private static final String SqlMViewSynonyms            = "SELECT s.owner, s.synonym_name, s.table_owner, s.table_name FROM sys.dba_synonyms s, sys.dba_objects o "
    														+ "WHERE s.owner LIKE ? and s.synonym_name LIKE ? AND o.owner = s.table_owner AND o.object_name = s.table_name "
    														+ "AND o.object_type='MATERIALIZED VIEW' AND not(o.object_name = s.synonym_name AND o.owner = s.owner AND o.object_type = 'SYNONYM') ORDER BY 2";
  /**
   * Array and table type synonyms join sys.dba_coll_types by coll_type ('VARYING ARRAY' or
   * 'TABLE'). Object type synonyms join sys.dba_types with typecode 'OBJECT'. Their self-exclusion
   * compares only name and owner.
   */
  private static final String SqlArrTypeSynonyms          = "SELECT s.owner, s.synonym_name, s.table_owner, s.table_name FROM sys.dba_synonyms s, sys.dba_coll_types t "
  														    + "WHERE s.owner LIKE ? and s.synonym_name LIKE ? AND t.owner = s.table_owner AND t.type_name = s.table_name "
										                    + "AND t.coll_type='VARYING ARRAY' AND not(t.type_name = s.synonym_name AND t.owner = s.owner) ORDER BY 2";
  private static final String SqlObjTypeSynonyms          = "SELECT s.owner, s.synonym_name, s.table_owner, s.table_name FROM sys.dba_synonyms s, sys.dba_types t "
  														    + "WHERE s.owner LIKE ? and s.synonym_name LIKE ? AND t.owner = s.table_owner AND t.type_name = s.table_name "
										                    + "AND t.typecode='OBJECT' AND not(t.type_name = s.synonym_name AND t.owner = s.owner) ORDER BY 2";
  private static final String SqlTblTypeSynonyms          = "SELECT s.owner, s.synonym_name, s.table_owner, s.table_name FROM sys.dba_synonyms s, sys.dba_coll_types t "
	    														+ "WHERE s.owner LIKE ? and s.synonym_name LIKE ? AND t.owner = s.table_owner AND t.type_name = s.table_name "
	    														+ "AND t.coll_type='TABLE' AND not(t.type_name = s.synonym_name AND t.owner = s.owner) ORDER BY 2";
  /**
   * The program, chain and schedule queries read the all_ scheduler views rather than dba_ views,
   * taking owner and then name patterns.
   */
  private static final String SqlPrograms                 = "SELECT owner, program_name FROM all_scheduler_programs WHERE owner LIKE ? and program_name LIKE ? ORDER BY 2";
  private static final String SqlChains                   = "SELECT owner, chain_name FROM all_scheduler_chains WHERE owner LIKE ? and chain_name LIKE ? ORDER BY 2";
  /**
   * Only schedules with a non-null event_queue_name are listed.
   */
  private static final String SqlEventSchedules           = "SELECT owner, schedule_name FROM all_scheduler_schedules WHERE event_queue_name is not null and owner LIKE ? and schedule_name LIKE ? ORDER BY 2";
  /**
   * Sorted by owner, then name; the description is returned for display only.
   */
  private static final String SqlSTS                      = "SELECT owner, name, description FROM dba_sqlset_definitions WHERE owner LIKE ? AND name LIKE ? ORDER BY 1,2";
  /**
   * Returns tables having a SQL_TEXT column and, through the inline view, a USERNAME column under
   * the same owner and table name.
   */
  private static final String SqlUserWorkload             = "SELECT t.owner, t.table_name FROM dba_tab_columns t, (SELECT owner, table_name FROM dba_tab_columns WHERE column_name = 'USERNAME') a "
                                                          + "WHERE t.owner LIKE ? AND t.table_name LIKE ? AND t.column_name = 'SQL_TEXT' AND t.table_name = a.table_name AND t.owner = a.owner ORDER BY 1,2";
  /**
   * dbid is an exact match bound from pre-filter 0, labelled DBID; the baseline name is the LIKE
   * pattern from filter 0.
   */
  private static final String SqlBaselines                = "SELECT baseline_name FROM dba_hist_baseline WHERE dbid = ? AND baseline_name LIKE ? ORDER BY 1";

  /**
   * Offset separating equality codes from plain ones. Plain filter index i is stored as i and
   * pre-filter index i as -i-1, and the equality forms add or subtract 1000: useEqualPreFilter(1)
   * = -2 - 1000 = -1002. Indexes must stay below 1000, since useFilter(1000) would equal
   * useEqualFilter(0) and read back as an equality code.
   */
  private static final int    iEqualFilter                 = 1000;
  /**
   * Boundary for equality pre-filter codes. isEqualBinding and getBindingValue test strictly below
   * it, and the lowest plain pre-filter code, usePreFilter(999) = -1000, stays on the non-equality
   * side.
   */
  private static final int    iEqualPreFilter              = -iEqualFilter;
  // static hash map to store common lov's
  private static HashMap hashLov = new HashMap();
  /**
   * Scratch handle used only in the static block to call setters on the descriptor just put. Each
   * setter applies to whichever put assigned lovDesc last, so a new "lovDesc =" entry placed
   * between a put and its setters would redirect them. The handle is reset to null at the end.
   */
  private static LovDescriptor lovDesc = null;

  // storing pre-defined LOV information in a static collection
  static
    {
      // schema
      final String[] schemaFormat  = { COLUMN_FORMAT_TEXT };
      // The entries follow one pattern: a format per header column, the header names, the columns
      // returned on pick, the filter field names, and one binding code per "?" in the query. In
      // each entry here the filter array has one name per distinct useFilter index, such as
      // {"SCHEMA"} for index 0.
      final String[] schemaHeader  = { "SCHEMA" };
      final String[] schemaSelect  = { "SCHEMA" };
      final String[] schemaFilter  = { "SCHEMA" };
      final int[] schemaBinding = { useFilter( 0 ) };
      // Title and message keys such as "TITLE_SCHEMA" and "MSG_TEXT_SEARCH_ITEM" pass unchanged to
      // LovDescriptor; this class does not resolve them. A put with a key already present replaces
      // the earlier descriptor.
      hashLov.put( "ListSchema", new LovDescriptor( "TITLE_SCHEMA", "TITLE_SCHEMA",
                                                    "MSG_TEXT_SEARCH_ITEM", SqlSchemas,
                                                    schemaHeader,schemaFormat,schemaSelect,
                                                    schemaFilter,schemaBinding) );

      // LovDescriptor for LoV's which return schemas (incl. the PUBLIC user)
      final String[] schemaPubUserFormat  = { COLUMN_FORMAT_TEXT };
      final String[] schemaPubUserHeader  = { "SCHEMA" };
      final String[] schemaPubUserSelect  = { "SCHEMA" };
      final String[] schemaPubUserFilter  = { "SCHEMA" };
      final int[] schemaPubUserBinding = { useFilter( 0 ) };
      // Only the query differs from ListSchema; the arrays hold the same values.
      hashLov.put( "ListSchemaWithPubUser", new LovDescriptor( "TITLE_SCHEMA", "TITLE_SCHEMA",
                                                               "MSG_TEXT_SEARCH_ITEM", SqlSchemasWithPublicUser,
                                                               schemaPubUserHeader,schemaPubUserFormat,schemaPubUserSelect,
                                                               schemaPubUserFilter, schemaPubUserBinding) );
      // LoV to return user/schema that contain database objects
      final String[] schemaWithTableFormat  = { COLUMN_FORMAT_TEXT };
      final String[] schemaWithTableHeader  = { "SCHEMA" };
      final String[] schemaWithTableSelect  = { "SCHEMA" };
      final String[] schemaWithTableFilter  = { "SCHEMA" };
      final int[] schemaWithTableBinding = { useFilter( 0 ) };
      // Same one-column layout as ListSchema; the query narrows the list to owners of certain
      // objects.
      hashLov.put( "ListSchemaWithTable", new LovDescriptor( "TITLE_SCHEMA", "TITLE_SCHEMA",
                                                             "MSG_TEXT_SEARCH_ITEM", SqlSchemasWithTable,
                                                             schemaWithTableHeader, schemaWithTableFormat,
                                                             schemaWithTableSelect, schemaWithTableFilter,schemaWithTableBinding) );

      // LOV for STrM types
      final String[] typesFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] typesHeader  = { "STRM_OWNER", "STRM_TYPE" };
      final String[] typesSelect  = { "STRM_OWNER", "STRM_TYPE" };
      // Only the owner is filterable; the type name is shown and returned but has no filter field,
      // matching SqlTypes' single placeholder.
      final String[] typesFilter  = { "STRM_OWNER"  };
      final int[] typesBinding = { useFilter( 0 ) };
      hashLov.put( "ListTypes", new LovDescriptor( "TITLE_STRM_TYPE", "TITLE_STRM_TYPE",
                                                  "MSG_TEXT_SEARCH_ITEM", SqlTypes,
                                                   typesHeader, typesFormat, typesSelect, typesFilter,typesBinding) );

      // LOV for RuleSets
      final String[] ruleSetFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] ruleSetHeader  = { "RULESET_OWNER", "RULESET_NAME" };
      final String[] ruleSetSelect  = { "RULESET_OWNER", "RULESET_NAME" };
      final String[] ruleSetFilter  = { "RULESET_OWNER" };
      final int[] ruleSetBinding = { useFilter( 0 ) };
      // Owner pattern only; the rule set name is shown and returned with its owner.
      hashLov.put( "ListRuleSet", new LovDescriptor( "TITLE_RULESET", "TITLE_RULESET",
                                                     "MSG_TEXT_SEARCH_ITEM", SqlRuleSet,
                                                      ruleSetHeader, ruleSetFormat, ruleSetSelect, ruleSetFilter, ruleSetBinding) );

      // user
      final String[] userOpenFormat  = { COLUMN_FORMAT_TEXT };
      final String[] userOpenHeader  = { "USER" };
      final String[] userOpenSelect  = { "USER" };
      final String[] userOpenFilter  = { "USER" };
      final int[] userOpenBinding = { useFilter( 0 ) };
      // Assigning inside the put keeps a handle, so the flag set next reaches the descriptor that
      // the map now holds.
      hashLov.put( "ListUserOpen", lovDesc = new LovDescriptor( "TITLE_USER_OPEN", "TITLE_USER_OPEN",
                                                                "MSG_TEXT_SEARCH_ITEM", SqlUserOpen,
                                                                userOpenHeader, userOpenFormat, userOpenSelect, userOpenFilter,userOpenBinding) );
      // Sets the special-connection flag on the stored descriptor; ListDiskGroup is the only other
      // entry that sets it.
      lovDesc.setSpecialEMConnection( true );

      // restore point
      final String[] restorePointFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT,
			                                 COLUMN_FORMAT_NUMBER, COLUMN_FORMAT_NUMBER };
      // The five headers line up with the five columns of SqlRestorePoint; the last two use number
      // format, while CREATION_TIME uses text format.
      final String[] restorePointHeader  = { "RESTORE_POINT_NAME", "CREATION_TIME", "GUARANTEED",
		                                     "STORAGE_SIZE", "CREATION_SCN" };
      // Only the name is returned on pick, though five columns are shown.
      final String[] restorePointSelect  = { "RESTORE_POINT_NAME" };
      final String[] restorePointFilter  = { "RESTORE_POINT_NAME" };
      final int[] restorePointBinding = { useFilter( 0 ) };
      hashLov.put( "ListRestorePoint", lovDesc = new LovDescriptor( "TITLE_RESTORE_POINT", "TITLE_RESTORE_POINT",
                                                                    "MSG_TEXT_SEARCH_ITEM", SqlRestorePoint,
                                                                    restorePointHeader, restorePointFormat, restorePointSelect, restorePointFilter, restorePointBinding) );
      // backup tag
      final String[] tagFormat  = { COLUMN_FORMAT_TEXT };
      final String[] tagHeader  = { "TAG" };
      final String[] tagSelect  = { "TAG" };
      final String[] tagFilter  = { "TAG" };
      final int[] tagBinding = { useFilter( 0 ) };
      // The three tag lists share one layout and differ only in the query: local backup files, the
      // recovery catalog, or v$backup_piece.
      hashLov.put( "ListTag", lovDesc = new LovDescriptor( "TITLE_TAG", "TITLE_TAG",
                                                           "MSG_TEXT_SEARCH_ITEM", SqlBackupTags,
                                                           tagHeader, tagFormat, tagSelect, tagFilter,tagBinding) );

      // backup tag (against rman catalog DB)
      final String[] tagRcFormat  = { COLUMN_FORMAT_TEXT };
      final String[] tagRcHeader  = { "TAG" };
      final String[] tagRcSelect  = { "TAG" };
      final String[] tagRcFilter  = { "TAG" };
      final int[] tagRcBinding = { useFilter( 0 ) };
      // Same array contents as ListTag; only the catalog query differs.
      hashLov.put( "ListTagRc", lovDesc = new LovDescriptor( "TITLE_TAG", "TITLE_TAG",
                                                             "MSG_TEXT_SEARCH_ITEM", SqlBackupTagsRC,
                                                             tagRcHeader, tagRcFormat, tagRcSelect, tagRcFilter,tagRcBinding) );
      //backup pre 10i
      final String[] tagPre10iFormat  = { COLUMN_FORMAT_TEXT };
      final String[] tagPre10iHeader  = { "TAG" };
      final String[] tagPre10iSelect  = { "TAG" };
      final String[] tagPre10iFilter  = { "TAG" };
      final int[] tagPre10iBinding = { useFilter( 0 ) };
      hashLov.put( "ListTagPre10i", lovDesc = new LovDescriptor( "TITLE_TAG", "TITLE_TAG",
                                                                 "MSG_TEXT_SEARCH_ITEM", SqlBackupTagsPre10i,
                                                                 tagPre10iHeader,tagPre10iFormat,tagPre10iSelect,tagPre10iFilter,tagPre10iBinding) );
      // backup job
      final String[] backupFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_NUMBER };
      // Four headers for four query columns. On pick, both the job name and SESSION_KEY are
      // returned, so a caller receives two values though only the name is filterable.
      final String[] backupHeader  = { "BACKUP_JOB_NAME", "START_TIME", "TYPE", "SESSION_KEY" };
      final String[] backupSelect  = { "BACKUP_JOB_NAME", "SESSION_KEY" };
      final String[] backupFilter  = { "BACKUP_JOB_NAME" };
      final int[] backupBinding = { useFilter( 0 ) };
      hashLov.put( "ListBackup", lovDesc = new LovDescriptor( "TITLE_BACKUP_JOB", "TITLE_BACKUP_JOB",
                                                              "MSG_TEXT_SEARCH_ITEM", SqlBackupJob,
                                                              backupHeader, backupFormat, backupSelect, backupFilter,backupBinding) );

      // backup job (against rman catalog DB)
      final String[] backupRcFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_NUMBER };
      final String[] backupRcHeader  = { "BACKUP_JOB_NAME", "START_TIME", "TYPE", "SESSION_KEY" };
      final String[] backupRcSelect  = { "BACKUP_JOB_NAME", "SESSION_KEY" };
      final String[] backupRcFilter  = { "BACKUP_JOB_NAME" };
      final int[] backupRcBinding = { useFilter( 0 ) };
      // Catalog twin of ListBackup, with the same four columns and two returned values.
      hashLov.put( "ListBackupRC", lovDesc = new LovDescriptor( "TITLE_BACKUP_JOB", "TITLE_BACKUP_JOB",
                                                                "MSG_TEXT_SEARCH_ITEM", SqlBackupJobRC,
                                                                backupRcHeader, backupRcFormat, backupRcSelect, backupRcFilter,backupRcBinding ) );

      // tablespace (exclude Temporary/Undo/SYSTEM/SYSAUX tablespace)
      final String[] tablespaceFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] tablespaceHeader  = { "TABLESPACE_NAME", "STATUS", "TYPE", "EXTENT_MANAGEMENT", "SEGMENT_MANAGEMENT" };
      final String[] tablespaceSelect  = { "TABLESPACE_NAME" };
      // The filter field name "TABLESPACE" differs from the header "TABLESPACE_NAME"; filter names
      // and header names are separate lists.
      final String[] tablespaceFilter  = { "TABLESPACE" };
      final int[] tablespaceBinding = { useFilter( 0 ) };
      hashLov.put( "ListTablespace", new LovDescriptor( "TITLE_TABLESPACE", "TITLE_TABLESPACE",
                                                        "MSG_TEXT_SEARCH_ITEM", SqlTablespace,
                                                        tablespaceHeader, tablespaceFormat, tablespaceSelect,tablespaceFilter,  tablespaceBinding) );

      //All tablespace
      final String[] tablespaceAllFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] tablespaceAllHeader  = { "TABLESPACE_NAME", "STATUS", "TYPE", "EXTENT_MANAGEMENT", "SEGMENT_MANAGEMENT" };
      final String[] tablespaceAllSelect  = { "TABLESPACE_NAME" };
      final String[] tablespaceAllFilter  = { "TABLESPACE" };
      final int[] tablespaceAllBinding = { useFilter( 0 ) };
      // Same layout as ListTablespace, but SqlTablespaceAll excludes no tablespace.
      hashLov.put( "ListTablespaceAll", new LovDescriptor( "TITLE_TABLESPACE", "TITLE_TABLESPACE",
                                                           "MSG_TEXT_SEARCH_ITEM", SqlTablespaceAll,
                                                           tablespaceAllHeader,tablespaceAllFormat,tablespaceAllSelect,tablespaceAllFilter, tablespaceAllBinding) );

      // temporary tablespace
      final String[] tablespaceTempFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] tablespaceTempHeader  = { "TABLESPACE_NAME", "STATUS", "EXTENT_MANAGEMENT", "SEGMENT_MANAGEMENT" };
      final String[] tablespaceTempSelect  = { "TABLESPACE_NAME" };
      final String[] tablespaceTempFilter  = { "TABLESPACE" };
      final int[] tablespaceTempBinding = { useFilter( 0 ) };
      // Four-column layout, because the temporary query omits CONTENTS.
      hashLov.put( "ListTablespaceTemp", new LovDescriptor( "TITLE_TABLESPACE", "TITLE_TABLESPACE",
                                                            "MSG_TEXT_SEARCH_ITEM", SqlTablespaceTemp,
                                                            tablespaceTempHeader,tablespaceTempFormat,tablespaceTempSelect,tablespaceTempFilter, tablespaceTempBinding) );

      // permanent tablespace
      final String[] tablespacePermFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] tablespacePermHeader  = { "TABLESPACE_NAME", "STATUS", "EXTENT_MANAGEMENT", "SEGMENT_MANAGEMENT" };
      final String[] tablespacePermSelect  = { "TABLESPACE_NAME" };
      final String[] tablespacePermFilter  = { "TABLESPACE" };
      final int[] tablespacePermBinding = { useFilter( 0 ) };
      hashLov.put( "ListTablespacePerm", new LovDescriptor( "TITLE_TABLESPACE", "TITLE_TABLESPACE",
                                                            "MSG_TEXT_SEARCH_ITEM", SqlTablespacePerm,
                                                            tablespacePermHeader,tablespacePermFormat,tablespacePermSelect,tablespacePermFilter, tablespacePermBinding) );

      // fact schema
      final String[] factSchemaFormat  = { COLUMN_FORMAT_TEXT };
      final String[] factSchemaHeader  = { "FACT_SCHEMA" };
      final String[] factSchemaSelect  = { "FACT_SCHEMA" };
      final String[] factSchemaFilter  = { "FACT_SCHEMA" };
      // The binding order follows the SQL: useFilter(0) = 0 fills the owner LIKE, and
      // useEqualPreFilter(0) = -1001 fills TABLE_TYPE =. getBindingValue maps both back to index
      // 0, the first of the filter list and the second of the pre-filter labels.
      final int[] factSchemaBinding = { useFilter( 0 ), useEqualPreFilter( 0 ) };
      hashLov.put( "ListFactSchema", lovDesc = new LovDescriptor( "TITLE_FACT_SCHEMA", "TITLE_FACT_SCHEMA",
                                                                  "MSG_TEXT_SEARCH_ITEM", SqlFactSchemas,
                                                                  factSchemaHeader, factSchemaFormat, factSchemaSelect, factSchemaFilter,factSchemaBinding) );
      // One label per pre-filter index used in the binding; index 0 is labelled FACT_TYPE.
      final String[] factSchemaPreFilterLabel  = { "FACT_TYPE" };
      lovDesc.setPreFilterLabel( factSchemaPreFilterLabel );

      // fact table
      final String[] factTableFormat  = { COLUMN_FORMAT_TEXT };
      final String[] factTableHeader  = { "FACT_TABLE" };
      final String[] factTableSelect  = { "FACT_TABLE" };
      final String[] factTableFilter  = { "FACT_TABLE" };
      // Codes -1001 and -1002 are equality pre-filter codes, followed by useFilter(0) = 0.
      // getBindingValue maps them to pre-filter 0, pre-filter 1 and filter 0, matching TABLE_TYPE
      // =, owner = and TABLE_NAME LIKE.
      final int[] factTableBinding = { useEqualPreFilter( 0 ), useEqualPreFilter( 1 ), useFilter( 0 ) };
      hashLov.put( "ListFactTable", lovDesc = new LovDescriptor( "TITLE_FACT_TABLE", "TITLE_FACT_TABLE",
                                                                 "MSG_TEXT_SEARCH_ITEM", SqlFactTables,
                                                                 factTableHeader, factTableFormat, factTableSelect, factTableFilter, factTableBinding) );
      // The 10g query keeps the same three placeholders, so factTableBinding applies unchanged;
      // which text runs is chosen inside LovDescriptor.
      lovDesc.setQueryFor10g( SqlFactTables_10g );

      // Labels are indexed like the pre-filter codes: 0 is FACT_TYPE and 1 is FACT_SCHEMA.
      final String[] factTablePreFilterLabel  = { "FACT_TYPE", "FACT_SCHEMA" };
      lovDesc.setPreFilterLabel( factTablePreFilterLabel );

      // schema and table
      final String[] schemaTableFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      // Two filter fields, schema then table, each feeding its own placeholder.
      final String[] schemaTableHeader  = { "SCHEMA", "TABLE" };
      final String[] schemaTableSelect  = { "SCHEMA", "TABLE" };
      final String[] schemaTableFilter  = { "SCHEMA", "TABLE" };
      final int[] schemaTableBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListSchemaTable", lovDesc = new LovDescriptor( "TITLE_SCHEMA_TABLE", "TITLE_SCHEMA_TABLE",
                                                                   "MSG_TEXT_SEARCH_ITEM", SqlSchemaTable,
                                                                   schemaTableHeader, schemaTableFormat, schemaTableSelect, schemaTableFilter,schemaTableBinding) );
      // Has to follow the put above, because lovDesc still refers to the ListSchemaTable
      // descriptor at this point.
      lovDesc.setQueryFor10g( SqlSchemaTable_10g );

      //schema and table in mv log
      final String[] mvLogSchemaTableFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] mvLogSchemaTableHeader  = { "SCHEMA", "TABLE" };
      final String[] mvLogSchemaTableSelect  = { "SCHEMA", "TABLE" };
      final String[] mvLogSchemaTableFilter  = { "SCHEMA", "TABLE" };
      // The schema filter feeds placeholders one, three, four and five, and the table filter only
      // the second. One schema entry thus restricts the base table list and all three MINUS
      // branches.
      final int[] mvLogSchemaTableBinding = { useFilter( 0 ), useFilter( 1 ), useFilter( 0 ), useFilter( 0 ), useFilter( 0 ) };
      hashLov.put( "ListMVLogSchemaTable", lovDesc = new LovDescriptor( "TITLE_SCHEMA_TABLE", "TITLE_SCHEMA_TABLE",
                                                              "MSG_TEXT_SEARCH_ITEM", SqlMVlogSchemaTable,
                                                              mvLogSchemaTableHeader, mvLogSchemaTableFormat, mvLogSchemaTableSelect, mvLogSchemaTableFilter,mvLogSchemaTableBinding) );
      // Registers the dba_snapshots form on the same descriptor; its five placeholders match this
      // binding array.
      lovDesc.setQueryForPre816( SqlMVlogSchemaTable_pre816 );

      // LoV for dimension objects
      final String[] dimensionObjectFormat  = { COLUMN_FORMAT_TEXT };
      final String[] dimensionObjectHeader  = { "DIMENSION_OBJECT" };
      final String[] dimensionObjectSelect  = { "DIMENSION_OBJECT" };
      final String[] dimensionObjectFilter  = { "DIMENSION_OBJECT" };
      // The owner is an exact pre-filter value (-1001, pre-filter 0) and the dimension name a LIKE
      // filter (0).
      final int[] dimensionObjectBinding = { useEqualPreFilter( 0 ), useFilter( 0 ) };
      hashLov.put( "ListDimensionObject", lovDesc = new LovDescriptor( "TITLE_DIMENSION_OBJECT", "TITLE_DIMENSION_OBJECT",
                                                                       "MSG_TEXT_SEARCH_ITEM", SqlDimensionObject,
                                                                       dimensionObjectHeader,dimensionObjectFormat,dimensionObjectSelect,dimensionObjectFilter, dimensionObjectBinding) );
      // Label for pre-filter 0, the exact owner bound into "owner = ?".
      final String[] dimensionPreFilterLabel = { "DIMENSION_OWNER" };
      lovDesc.setPreFilterLabel( dimensionPreFilterLabel );

      // LoV for dimension owners
      final String[] dimensionOwnerFormat  = { COLUMN_FORMAT_TEXT };
      final String[] dimensionOwnerHeader  = { "DIMENSION_OWNER" };
      final String[] dimensionOwnerSelect  = { "DIMENSION_OWNER" };
      final String[] dimensionOwnerFilter  = { "DIMENSION_OWNER" };
      final int[] dimensionOwnerBinding = { useFilter( 0 ) };
      // No pre-filter here; the single placeholder is the owner pattern.
      hashLov.put( "ListDimensionOwner", new LovDescriptor( "TITLE_DIMENSION_OWNER", "TITLE_DIMENSION_OWNER",
                                                            "MSG_TEXT_SEARCH_ITEM", SqlDimensionOwner,
                                                            dimensionOwnerHeader,dimensionOwnerFormat,dimensionOwnerSelect,dimensionOwnerFilter, dimensionOwnerBinding) );

      // schema & transformations
      final String[] schemaTransformationFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] schemaTransformationHeader  = { "SCHEMA", "TRANSFORMATION" };
      final String[] schemaTransformationSelect  = { "SCHEMA", "TRANSFORMATION" };
      final String[] schemaTransformationFilter  = { "SCHEMA", "TRANSFORMATION" };
      final int[] schemaTransformationBinding = { useFilter( 0 ), useFilter( 1 ) };
      // Schema and transformation are both shown, filtered and returned on pick.
      hashLov.put( "ListSchemaTransformation", lovDesc = new LovDescriptor( "TITLE_SCHEMA_TRANSFORMATION", "TITLE_SCHEMA_TRANSFORMATION",
                                                                            "MSG_TEXT_SEARCH_ITEM", SqlSchemaTransformation,
                                                                            schemaTransformationHeader,schemaTransformationFormat,schemaTransformationSelect,
                                                                            schemaTransformationFilter,schemaTransformationBinding) );

      // schema & database link
      final String[] schemaDbLinkFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] schemaDbLinkHeader  = { "SCHEMA", "DBLINK" };
      // Only DBLINK is returned on pick, though both columns are shown and filterable.
      final String[] schemaDbLinkSelect  = { "DBLINK" };
      final String[] schemaDbLinkFilter  = { "SCHEMA", "DBLINK" };
      final int[] schemaDbLinkBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListSchemaDBLink", lovDesc = new LovDescriptor( "TITLE_SCHEMA_DBLINK", "TITLE_SCHEMA_DBLINK",
                                                                    "MSG_TEXT_SEARCH_ITEM", SqlSchemaDBLink,
                                                                    schemaDbLinkHeader,schemaDbLinkFormat,schemaDbLinkSelect,schemaDbLinkFilter,schemaDbLinkBinding) );

      // schema & loopback database link
      final String[] schemaLoopbackDbLinkFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] schemaLoopbackDbLinkHeader  = { "SCHEMA", "DBLINK" };
      final String[] schemaLoopbackDbLinkSelect  = { "DBLINK" };
      final String[] schemaLoopbackDbLinkFilter  = { "SCHEMA", "DBLINK" };
      final int[] schemaLoopbackDbLinkBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListSchemaLoopbackDBLink", lovDesc = new LovDescriptor( "TITLE_SCHEMA_DBLINK", "TITLE_SCHEMA_DBLINK",
                                                                            "MSG_TEXT_SEARCH_ITEM", SqlSchemaLoopbackDBLink,
                                                                            schemaLoopbackDbLinkHeader,schemaLoopbackDbLinkFormat,schemaLoopbackDbLinkSelect,
                                                                            schemaLoopbackDbLinkFilter,schemaLoopbackDbLinkBinding) );
      // LoV for secure subscriber user
      final String[] secureSubscriberUserFormat  = { COLUMN_FORMAT_TEXT };
      final String[] secureSubscriberUserHeader  = { "SCHEMA" };
      final String[] secureSubscriberUserSelect  = { "SCHEMA" };
      final String[] secureSubscriberUserFilter  = { "SCHEMA" };
      // -1001 binds pre-filter 0 to the != comparison, and 0 binds the user's pattern to the LIKE.
      final int[] secureSubscriberUserBinding = { useEqualPreFilter( 0 ), useFilter( 0 ) };
      hashLov.put( "ListSecureSubscriberUser", lovDesc = new LovDescriptor( "TITLE_SCHEMA", "TITLE_SCHEMA",
                                                                            "MSG_TEXT_SEARCH_ITEM", SqlSecureSubscriberUser,
                                                                            secureSubscriberUserHeader,secureSubscriberUserFormat,secureSubscriberUserSelect,
                                                                            secureSubscriberUserFilter, secureSubscriberUserBinding) );

      // valid transformation function
      final String[] validTransformationFunctionFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] validTransformationFunctionHeader  = { "SCHEMA","NAME" };
      final String[] validTransformationFunctionSelect  = { "SCHEMA", "NAME" };
      final String[] validTransformationFunctionFilter  = { "SCHEMA", "NAME" };
      // In order, the codes are 0, 1, -1001, 1 and -1002: filter 0, filter 1, pre-filter 0 as
      // equality, filter 1 again, and pre-filter 1 as equality. There is one code per placeholder
      // in SqlValidTransformationFunctions.
      final int[] validTransformationFunctionBinding = { useFilter( 0 ), useFilter( 1 ), useEqualPreFilter( 0 ), useFilter( 1 ), useEqualPreFilter( 1 ) };
      hashLov.put( "ListValidTransformationFunction", lovDesc = new LovDescriptor( "TITLE_FUNCTION", "TITLE_FUNCTION",
                                                                                   "MSG_TEXT_SEARCH_ITEM", SqlValidTransformationFunctions,
                                                                                   validTransformationFunctionHeader, validTransformationFunctionFormat,  validTransformationFunctionSelect,
                                                                                   validTransformationFunctionFilter, validTransformationFunctionBinding ) );

      // schema & queue table
      final String[] schemaQTableFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] schemaQTableHeader  = { "SCHEMA", "QTABLE" };
      final String[] schemaQTableSelect  = { "SCHEMA", "QTABLE" };
      final String[] schemaQTableFilter  = { "SCHEMA", "QTABLE" };
      final int[] schemaQTableBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListSchemaQTable", lovDesc = new LovDescriptor( "TITLE_SCHEMA_QTABLE", "TITLE_SCHEMA_QTABLE",
                                                                    "MSG_TEXT_SEARCH_ITEM", SqlSchemaQTable,
                                                                     schemaQTableHeader, schemaQTableFormat, schemaQTableSelect, schemaQTableFilter, schemaQTableBinding) );

      // single queue
      final String[] queueFormat  = { COLUMN_FORMAT_TEXT };
      // Queue list for one queue table: owner and table arrive as pre-filter values, and only the
      // name is searched.
      final String[] queueHeader  = { "QUEUE" };
      final String[] queueSelect  = { "QUEUE" };
      final String[] queueFilter  = { "QUEUE" };
      // Two exact pre-filter codes (-1001, -1002) for owner and queue table, then the name
      // pattern, matching OWNER = ?, QUEUE_TABLE = ?, NAME LIKE ?.
      final int[] queueBinding = { useEqualPreFilter( 0 ), useEqualPreFilter( 1 ), useFilter( 0 ) };
      hashLov.put( "ListQueue", lovDesc = new LovDescriptor( "TITLE_QUEUE", "TITLE_QUEUE",
                                                             "MSG_TEXT_SEARCH_ITEM", SqlQueue,
                                                             queueHeader,queueFormat,queueSelect,queueFilter,queueBinding ) );

      // anydata queue
      final String[] anydataQueueFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] anydataQueueHeader  = { "OWNER", "QUEUE" };
      final String[] anydataQueueSelect  = { "OWNER", "QUEUE" };
      // Only the owner is filterable, because SqlAnydataQueue has one placeholder.
      final String[] anydataQueueFilter  = { "OWNER" };
      final int[] anydataQueueBinding = { useFilter( 0 ) };
      // Titles here are the plain string "QUEUE" rather than a TITLE_ key.
      hashLov.put( "ListAnydataQueue", lovDesc = new LovDescriptor( "QUEUE", "QUEUE",
                                                                    "MSG_TEXT_SEARCH_ITEM", SqlAnydataQueue,
                                                                     anydataQueueHeader, anydataQueueFormat, anydataQueueSelect, anydataQueueFilter, anydataQueueBinding) );
      // all normal queue
      final String[] allNormalQueuesFormat  = { COLUMN_FORMAT_TEXT };
      final String[] allNormalQueuesHeader  = { "QUEUE" };
      final String[] allNormalQueuesSelect  = { "QUEUE" };
      final String[] allNormalQueuesFilter  = { "QUEUE" };
      final int[] allNormalQueuesBinding = { useFilter( 0 ) };
      // All normal queues with one name pattern; no handle is kept since no setter follows.
      hashLov.put( "ListAllNormalQueues", new LovDescriptor( "TITLE_QUEUE", "TITLE_QUEUE",
                                                             "MSG_TEXT_SEARCH_ITEM", SqlAllNormalQueues,
                                                             allNormalQueuesHeader,allNormalQueuesFormat,allNormalQueuesSelect,allNormalQueuesFilter,allNormalQueuesBinding ) );
      // schema & clusters
      final String[] schemaClusterFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] schemaClusterHeader  = { "SCHEMA", "NAME" };
      final String[] schemaClusterSelect  = { "SCHEMA", "NAME" };
      final String[] schemaClusterFilter  = { "SCHEMA", "NAME" };
      final int[] schemaClusterBinding = { useFilter( 0 ), useFilter( 1 ) };
      // Owner and name patterns; as with the other puts lacking "lovDesc =", nothing is configured
      // after storing.
      hashLov.put( "ListSchemaCluster", new LovDescriptor( "TITLE_CLUSTER", "TITLE_CLUSTER",
                                                           "MSG_TEXT_SEARCH_ITEM", SqlCluster,
                                                           schemaClusterHeader, schemaClusterFormat, schemaClusterSelect, schemaClusterFilter,  schemaClusterBinding) );

      // diskgroup for ASM
      final String[] diskGroupFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_NUMBER, COLUMN_FORMAT_NUMBER, COLUMN_FORMAT_NUMBER };
      // Six headers for six columns: PHYSICAL_FREE is the raw FREE_MB, and LOGICAL_FREE is the
      // redundancy-scaled value computed in SqlDiskGroup.
      final String[] diskGroupHeader  = { "DISK_GROUP_NAME", "STATE", "REDUNDANCY", "SIZE_MB", "PHYSICAL_FREE", "LOGICAL_FREE" };
      final String[] diskGroupSelect  = { "DISK_GROUP_NAME" };
      final String[] diskGroupFilter  = { "DISK_GROUP_NAME" };
      final int[] diskGroupBinding = { useFilter( 0 ) };
      // Uses title keys with a SEARCH_ prefix; the flag set below marks it like ListUserOpen.
      hashLov.put( "ListDiskGroup", lovDesc = new LovDescriptor( "SEARCH_SELECT_DISKGROUP", "SEARCH_DISKGROUP",
                                                                 "MSG_TEXT_SEARCH_ITEM", SqlDiskGroup,
                                                                 diskGroupHeader,diskGroupFormat,diskGroupSelect,diskGroupFilter,diskGroupBinding ) );
      // Applies to the disk group descriptor just stored, since lovDesc was reassigned in the put
      // above.
      lovDesc.setSpecialEMConnection( true );

      // directory object
      final String[] directoryObjectFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] directoryObjectHeader  = { "DIRECTORY_NAME", "DIRECTORY_PATH" };
      final String[] directoryObjectSelect  = { "DIRECTORY_NAME" };
      final String[] directoryObjectFilter  = { "DIRECTORY_NAME" };
      final int[] directoryObjectBinding = { useFilter( 0 ) };
      hashLov.put( "ListDirectoryObject", lovDesc = new LovDescriptor( "SEARCH_SELECT_DIRECTORY_OBJECT", "SEARCH_DIRECTORY_OBJECT",
                                                                       "MSG_TEXT_SEARCH_ITEM", SqlDirectoryObject,
                                                                       directoryObjectHeader, directoryObjectFormat, directoryObjectSelect, directoryObjectFilter, directoryObjectBinding) );

      // schema & anydata queue table
      final String[] anydataQTableFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] anydataQTableHeader  = { "SCHEMA", "QTABLE" };
      final String[] anydataQTableSelect  = { "SCHEMA", "QTABLE" };
      final String[] anydataQTableFilter  = { "SCHEMA", "QTABLE" };
      final int[] anydataQTableBinding = { useFilter( 0 ), useFilter( 1 ) };
      // Queue table list limited to ANYDATA payloads, shaped like ListSchemaQTable.
      hashLov.put( "ListAnydataQTable", lovDesc = new LovDescriptor( "TITLE_SCHEMA_QTABLE", "TITLE_SCHEMA_QTABLE",
                                                                     "MSG_TEXT_SEARCH_ITEM", SqlAnydataQTable,
                                                                     anydataQTableHeader,anydataQTableFormat,anydataQTableSelect,anydataQTableFilter,anydataQTableBinding) );

      // anydata queue
      final String[] anydataQueueSecondFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] anydataQueueSecondHeader  = { "OWNER", "QUEUE" };
      final String[] anydataQueueSecondSelect  = { "OWNER", "QUEUE" };
      final String[] anydataQueueSecondFilter  = { "OWNER" };
      final int[] anydataQueueSecondBinding = { useFilter( 0 ) };
      // Registers "ListAnydataQueue" a second time with the same query and equal array contents.
      // HashMap.put replaces the earlier value, so this descriptor is the one getLovDescriptor
      // returns, and only edits here change what lookups see.
      hashLov.put( "ListAnydataQueue", lovDesc = new LovDescriptor( "QUEUE", "QUEUE",
                                                                    "MSG_TEXT_SEARCH_ITEM", SqlAnydataQueue,
                                                                     anydataQueueSecondHeader,anydataQueueSecondFormat,anydataQueueSecondSelect,anydataQueueSecondFilter,anydataQueueSecondBinding ) );

      // XDBresource
      final String[] xdbResourceFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] xdbResourceHeader  = { "XDBRES_OWNER", "XDBRES", "XDBRES_TYPE" };
      final String[] xdbResourceSelect  = { "XDBRES" };
      final String[] xdbResourceFilter  = { "XDBRES" };
      final int[] xdbResourceBinding = { useFilter( 0 ) };
      // Shows owner, path and the Folder/File column, but returns only the path on pick.
      hashLov.put( "ListXDBResource", lovDesc = new LovDescriptor( "TITLE_XDBRES", "TITLE_XDBRES",
                                                                   "MSG_TEXT_SEARCH_ITEM", SqlXDBResources,
                                                                   xdbResourceHeader,xdbResourceFormat,xdbResourceSelect,
                                                                   xdbResourceFilter, xdbResourceBinding) );

      // XDBresource (file)
      final String[] xdbResourceFileFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] xdbResourceFileHeader  = { "XDBRES_OWNER", "XDBRES_FILE" };
      final String[] xdbResourceFileSelect  = { "XDBRES_FILE" };
      final String[] xdbResourceFileFilter  = { "XDBRES_FILE" };
      final int[] xdbResourceFileBinding = { useFilter( 0 ) };
      // Files only; SqlXDBResourceFiles has no ORDER BY, so rows come in database order.
      hashLov.put( "ListXDBResourceFile", lovDesc = new LovDescriptor( "TITLE_XDBRES_FILE", "TITLE_XDBRES_FILE",
                                                                       "MSG_TEXT_SEARCH_ITEM", SqlXDBResourceFiles,
                                                                       xdbResourceFileHeader,xdbResourceFileFormat,xdbResourceFileSelect,xdbResourceFileFilter,xdbResourceFileBinding ) );

      // XDBresource (folder)
      final String[] xdbResourceFolderFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] xdbResourceFolderHeader  = { "XDBRES_OWNER", "XDBRES_FOLDER" };
      final String[] xdbResourceFolderSelect  = { "XDBRES_FOLDER" };
      final String[] xdbResourceFolderFilter  = { "XDBRES_FOLDER" };
      final int[] xdbResourceFolderBinding = { useFilter( 0 ) };
      // Folder-only counterpart of ListXDBResourceFile, sorted by path.
      hashLov.put( "ListXDBResourceFolder", lovDesc = new LovDescriptor( "TITLE_XDBRES_FOLDER", "TITLE_XDBRES_FOLDER",
                                                                         "MSG_TEXT_SEARCH_ITEM", SqlXDBResourceFolders,
                                                                         xdbResourceFolderHeader,xdbResourceFolderFormat,xdbResourceFolderSelect,xdbResourceFolderFilter,xdbResourceFolderBinding ) );

      // XDBresource (XML schema)
      final String[] xmlSchemaFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] xmlSchemaHeader  = { "XDBRES_OWNER", "XDBRES_SCHEMAURL" };
      final String[] xmlSchemaSelect  = { "XDBRES_SCHEMAURL" };
      final String[] xmlSchemaFilter  = { "XDBRES_SCHEMAURL" };
      final int[] xmlSchemaBinding = { useFilter( 0 ) };
      // The owner is shown, but only the schema URL is filtered and returned.
      hashLov.put( "ListXMLSchema", lovDesc = new LovDescriptor( "TITLE_XDBRES_XMLSCH", "TITLE_XDBRES_XMLSCH",
                                                                 "MSG_TEXT_SEARCH_ITEM", SqlXMLSchemaURLs,
                                                                 xmlSchemaHeader,xmlSchemaFormat,xmlSchemaSelect,xmlSchemaFilter,xmlSchemaBinding ) );

      // owner XML schema
      final String[] ownerXmlSchemaFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] ownerXmlSchemaHeader  = { "XDBRES_OWNER", "XDBRES_SCHEMAURL" };
      final String[] ownerXmlSchemaSelect  = { "XDBRES_OWNER", "XDBRES_SCHEMAURL" };
      final String[] ownerXmlSchemaFilter  = { "XDBRES_SCHEMAURL" };
      final int[] ownerXmlSchemaBinding = { useFilter( 0 ) };
      // Reuses SqlXMLSchemaURLs from ListXMLSchema but returns both owner and URL on pick.
      hashLov.put( "ListOwnerXmlSchema", lovDesc = new LovDescriptor( "TITLE_XDBRES_XMLSCH", "TITLE_XDBRES_XMLSCH",
                                                                 "MSG_TEXT_SEARCH_ITEM", SqlXMLSchemaURLs,
                                                                 ownerXmlSchemaHeader,ownerXmlSchemaFormat,ownerXmlSchemaSelect,ownerXmlSchemaFilter,ownerXmlSchemaBinding ) );
      // XDBresource (ACL principal)
      final String[] xdbAclPrincipalFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] xdbAclPrincipalHeader  = { "XDBACL_PRINCIPAL_NAME", "XDBACL_PRINCIPAL_TYPE" };
      final String[] xdbAclPrincipalSelect  = { "XDBACL_PRINCIPAL_NAME" };
      final String[] xdbAclPrincipalFilter  = { "XDBACL_PRINCIPAL_NAME" };
      // Both placeholders take filter 0, so one pattern matches user names and role names alike.
      final int[] xdbAclPrincipalBinding = { useFilter( 0 ), useFilter( 0 ) };
      hashLov.put( "ListXDBACLPrincipal", lovDesc = new LovDescriptor( "TITLE_XDBACL_PRINCIPAL", "TITLE_XDBACL_PRINCIPAL",
                                                                       "MSG_TEXT_SEARCH_ITEM", SqlXDBACLPrincipals,
                                                                       xdbAclPrincipalHeader,xdbAclPrincipalFormat,xdbAclPrincipalSelect,xdbAclPrincipalFilter,xdbAclPrincipalBinding ) );

      // XDBresource (Welcome file)
      final String[] xdbWelcomeFileFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] xdbWelcomeFileHeader  = { "XDBRES_OWNER", "XDBRES_FILE", "XDBRES_DISPNAME" };
      final String[] xdbWelcomeFileSelect  = { "XDBRES_DISPNAME" };
      // The filter applies to the resource path, while the pick returns the display name column.
      final String[] xdbWelcomeFileFilter  = { "XDBRES_FILE" };
      final int[] xdbWelcomeFileBinding = { useFilter( 0 ) };
      hashLov.put( "ListXDBWelcomeFile", lovDesc = new LovDescriptor( "TITLE_XDBRES_FILE", "TITLE_XDBRES_FILE",
                                                                      "MSG_TEXT_SEARCH_ITEM", SqlXDBWelcomeFiles,
                                                                      xdbWelcomeFileHeader,xdbWelcomeFileFormat,xdbWelcomeFileSelect,xdbWelcomeFileFilter,xdbWelcomeFileBinding ) );

      // proxy users
      final String[] proxyUserFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] proxyUserHeader  = { "PROXY", "CLIENT" };
      final String[] proxyUserSelect  = { "PROXY", "CLIENT" };
      final String[] proxyUserFilter  = { "PROXY" };
      // Both proxy and client are returned; only proxy is filterable.
      final int[] proxyUserBinding = { useFilter( 0 ) };
      hashLov.put( "ListProxyUser", new LovDescriptor( "TITLE_PROXY_USER", "TITLE_PROXY_USER",
                                                       "MSG_TEXT_SEARCH_ITEM", SqlProxyUsers,
                                                       proxyUserHeader, proxyUserFormat, proxyUserSelect, proxyUserFilter, proxyUserBinding) );

      // tables
      final String[] tableFormat = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] tableHeader = { "SCHEMA", "NAME" };
      final String[] tableSelect = { "SCHEMA", "NAME" };
      final String[] tableFilter = { "SCHEMA", "NAME" };
      final int[] tableBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListTable", lovDesc = new LovDescriptor( "TITLE_TABLE", "TITLE_TABLE",
                                                             "MSG_TEXT_SEARCH_ITEM", SqlTables,
                                                             tableHeader, tableFormat, tableSelect, tableFilter, tableBinding) );
      // Same placeholder count as SqlTables, so tableBinding fits the 10g form too.
      lovDesc.setQueryFor10g( SqlTables_10g );

      // views
      final String[] viewFormat = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] viewHeader = { "SCHEMA", "NAME" };
      final String[] viewSelect = { "SCHEMA", "NAME" };
      final String[] viewFilter = { "SCHEMA", "NAME" };
      final int[] viewBinding = { useFilter( 0 ), useFilter( 1 ) };
      // This list and those after it bind filters 0 and 1 to owner and name patterns; among the
      // object lists only ListTable carries a 10g alternate query.
      hashLov.put( "ListView", new LovDescriptor( "TITLE_VIEW", "TITLE_VIEW",
                                              "MSG_TEXT_SEARCH_ITEM", SqlViews,
                                               viewHeader, viewFormat, viewSelect, viewFilter, viewBinding) );

      // sequences
      final String[] sequenceFormat = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] sequenceHeader = { "SCHEMA", "NAME" };
      final String[] sequenceSelect = { "SCHEMA", "NAME" };
      final String[] sequenceFilter = { "SCHEMA", "NAME" };
      final int[] sequenceBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListSequence", new LovDescriptor( "TITLE_SEQUENCE", "TITLE_SEQUENCE",
                                                      "MSG_TEXT_SEARCH_ITEM", SqlSequences,
                                                       sequenceHeader, sequenceFormat, sequenceSelect, sequenceFilter, sequenceBinding) );

      // procedures
      final String[] procedureFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] procedureHeader = { "SCHEMA", "NAME" };
      final String[] procedureSelect = { "SCHEMA", "NAME" };
      final String[] procedureFilter = { "SCHEMA", "NAME" };
      final int[] procedureBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListProcedure", new LovDescriptor( "TITLE_PROCEDURE", "TITLE_PROCEDURE",
                                                       "MSG_TEXT_SEARCH_ITEM", SqlProcedures,
                                                       procedureHeader, procedureFormat, procedureSelect, procedureFilter, procedureBinding) );

      // functions
      final String[] functionFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] functionHeader = { "SCHEMA", "NAME" };
      final String[] functionSelect = { "SCHEMA", "NAME" };
      final String[] functionFilter = { "SCHEMA", "NAME" };
      final int[] functionBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListFunction", new LovDescriptor( "TITLE_FUNCTION", "TITLE_FUNCTION",
                                                      "MSG_TEXT_SEARCH_ITEM", SqlFunctions,
                                                       functionHeader, functionFormat, functionSelect, functionFilter, functionBinding) );

      // packages
      final String[] packageLovFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] packageLovHeader = { "SCHEMA", "NAME" };
      final String[] packageLovSelect = { "SCHEMA", "NAME" };
      final String[] packageLovFilter = { "SCHEMA", "NAME" };
      final int[] packageLovBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListPackage", new LovDescriptor( "TITLE_PACKAGE", "TITLE_PACKAGE",
                                                     "MSG_TEXT_SEARCH_ITEM", SqlPackages,
                                                      packageLovHeader, packageLovFormat, packageLovSelect, packageLovFilter, packageLovBinding) );

      // mviews
      final String[] mViewFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] mViewHeader = { "SCHEMA", "NAME" };
      final String[] mViewSelect = { "SCHEMA", "NAME" };
      final String[] mViewFilter = { "SCHEMA", "NAME" };
      final int[] mViewBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListMView", new LovDescriptor( "TITLE_MVIEW", "TITLE_MVIEW",
                                                   "MSG_TEXT_SEARCH_ITEM", SqlMViews,
                                                    mViewHeader, mViewFormat, mViewSelect, mViewFilter, mViewBinding) );

      // directories
      final String[] directoryFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT};
      // Directories have a third column, PATH, which is shown but neither returned nor filtered.
      final String[] directoryHeader = {"OWNER", "NAME", "PATH"};
      final String[] directorySelect = {"OWNER", "NAME"};
      final String[] directoryFilter = {"OWNER", "NAME"};
      final int[] directoryBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListDirectory", new LovDescriptor( "TITLE_DIRECTORY", "TITLE_DIRECTORY",
                                                       "MSG_TEXT_SEARCH_ITEM", SqlDirectories,
                                                        directoryHeader, directoryFormat, directorySelect, directoryFilter, directoryBinding) );

      // libraries
      final String[] libraryFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] libraryHeader = {"SCHEMA", "NAME"};
      final String[] librarySelect = {"SCHEMA", "NAME"};
      final String[] libraryFilter = {"SCHEMA", "NAME"};
      final int[] libraryBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListLibrary", new LovDescriptor( "TITLE_LIBRARY", "TITLE_LIBRARY",
                                                     "MSG_TEXT_SEARCH_ITEM", SqlLibraries,
                                                      libraryHeader, libraryFormat, librarySelect, libraryFilter, libraryBinding) );

      // object types
      final String[] objectTypeFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] objectTypeHeader = {"SCHEMA", "NAME"};
      final String[] objectTypeSelect = {"SCHEMA", "NAME"};
      final String[] objectTypeFilter = {"SCHEMA", "NAME"};
      final int[] objectTypeBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListObjecttype", new LovDescriptor( "TITLE_OBJECTTYPE", "TITLE_OBJECTTYPE",
                                                        "MSG_TEXT_SEARCH_ITEM", SqlObjecttypes,
                                                         objectTypeHeader, objectTypeFormat, objectTypeSelect, objectTypeFilter, objectTypeBinding) );

      // complete object types
      final String[] completeObjTypeFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] completeObjTypeHeader = {"SCHEMA", "NAME"};
      final String[] completeObjTypeSelect = {"SCHEMA", "NAME"};
      final String[] completeObjTypeFilter = {"SCHEMA", "NAME"};
      final int[] completeObjTypeBinding = { useFilter( 0 ), useFilter( 1 ) };
      // Same arrays as ListObjecttype; SqlCompleteObjectTypes admits any complete type regardless
      // of typecode.
      hashLov.put( "ListCompleteObjType", new LovDescriptor( "TITLE_OBJECTTYPE", "TITLE_OBJECTTYPE",
                                                             "MSG_TEXT_SEARCH_ITEM", SqlCompleteObjectTypes,
                                                              completeObjTypeHeader,completeObjTypeFormat, completeObjTypeSelect,completeObjTypeFilter, completeObjTypeBinding) );

      // Contexts
      final String[] contextFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] contextHeader = {"SCHEMA", "NAMESPACE", "PACKAGE"};
      final String[] contextSelect = {"SCHEMA", "NAMESPACE"};
      final String[] contextFilter = {"SCHEMA", "NAMESPACE"};
      final int[] contextBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListContext", new LovDescriptor( "TITLE_CONTEXT", "TITLE_CONTEXT",
                                                     "MSG_TEXT_SEARCH_ITEM", SqlContext,
                                                     contextHeader, contextFormat, contextSelect, contextFilter, contextBinding) );

      // synonyms
      final String[] synonymFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      // Five-column layout for the general synonym list. The short arrays below drop
      // REF_OBJECT_TYPE to match the four-column typed queries.
      final String[] synonymHeader = {"SCHEMA", "NAME", "OBJECT_SCHEMA", "REF_OBJECT_NAME", "REF_OBJECT_TYPE" };
      final String[] synonymShortFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] synonymShortHeader = {"SCHEMA", "NAME", "OBJECT_SCHEMA", "REF_OBJECT_NAME" };
      // synonymSelect, synonymFilter and synonymBinding are the same array objects, passed to all
      // eleven synonym descriptors below.
      final String[] synonymSelect = {"SCHEMA", "NAME"};
      final String[] synonymFilter = {"SCHEMA", "NAME"};
      final int[] synonymBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListSynonym", new LovDescriptor( "TITLE_SYNONYM", "TITLE_SYNONYM",
                                                     "MSG_TEXT_SEARCH_ITEM", SqlSynonyms,
                                                     synonymHeader, synonymFormat, synonymSelect, synonymFilter, synonymBinding) );
      // Each typed synonym entry uses the short header and format arrays, matching the four
      // columns of its query.
      hashLov.put( "ListTableSynonym", new LovDescriptor( "TITLE_TABLE_SYNONYM", "TITLE_TABLE_SYNONYM",
    		  												"MSG_TEXT_SEARCH_ITEM", SqlTableSynonyms,
    		  												synonymShortHeader, synonymShortFormat, synonymSelect, synonymFilter, synonymBinding) );
      hashLov.put( "ListViewSynonym", new LovDescriptor( "TITLE_VIEW_SYNONYM", "TITLE_VIEW_SYNONYM",
				"MSG_TEXT_SEARCH_ITEM", SqlViewSynonyms,
				synonymShortHeader, synonymShortFormat, synonymSelect, synonymFilter, synonymBinding) );
      hashLov.put( "ListSequenceSynonym", new LovDescriptor( "TITLE_SEQUENCE_SYNONYM", "TITLE_SEQUENCE_SYNONYM",
              				"MSG_TEXT_SEARCH_ITEM", SqlSeqSynonyms,
              				synonymShortHeader, synonymShortFormat, synonymSelect, synonymFilter, synonymBinding) );
      hashLov.put( "ListProcedureSynonym", new LovDescriptor( "TITLE_PROCEDURE_SYNONYM", "TITLE_PROCEDURE_SYNONYM",
				"MSG_TEXT_SEARCH_ITEM", SqlProcSynonyms,
				synonymShortHeader, synonymShortFormat, synonymSelect, synonymFilter, synonymBinding) );
      hashLov.put( "ListFunctionSynonym", new LovDescriptor( "TITLE_FUNCTION_SYNONYM", "TITLE_FUNCTION_SYNONYM",
    		  "MSG_TEXT_SEARCH_ITEM", SqlFuncSynonyms,
    		  synonymShortHeader, synonymShortFormat, synonymSelect, synonymFilter, synonymBinding) );
      hashLov.put( "ListPackageSynonym", new LovDescriptor( "TITLE_PACKAGE_SYNONYM", "TITLE_PACKAGE_SYNONYM",
    		  "MSG_TEXT_SEARCH_ITEM", SqlPkgSynonyms,
    		  synonymShortHeader, synonymShortFormat, synonymSelect, synonymFilter, synonymBinding) );
      hashLov.put( "ListMViewSynonym", new LovDescriptor( "TITLE_MVIEW_SYNONYM", "TITLE_MVIEW_SYNONYM",
    		  "MSG_TEXT_SEARCH_ITEM", SqlMViewSynonyms,
    		  synonymShortHeader, synonymShortFormat, synonymSelect, synonymFilter, synonymBinding) );
      hashLov.put( "ListArraytypeSynonym", new LovDescriptor( "TITLE_ARRAYTYPE_SYNONYM", "TITLE_ARRAYTYPE_SYNONYM",
    		  "MSG_TEXT_SEARCH_ITEM", SqlArrTypeSynonyms,
    		  synonymShortHeader, synonymShortFormat, synonymSelect, synonymFilter, synonymBinding) );
      hashLov.put( "ListObjecttypeSynonym", new LovDescriptor( "TITLE_OBJECTTYPE_SYNONYM", "TITLE_OBJECTTYPE_SYNONYM",
    		  "MSG_TEXT_SEARCH_ITEM", SqlObjTypeSynonyms,
    		  synonymShortHeader, synonymShortFormat, synonymSelect, synonymFilter, synonymBinding) );
      hashLov.put( "ListTabletypeSynonym", new LovDescriptor( "TITLE_TABLETYPE_SYNONYM", "TITLE_TABLETYPE_SYNONYM",
    		  "MSG_TEXT_SEARCH_ITEM", SqlTblTypeSynonyms,
    		  synonymShortHeader, synonymShortFormat, synonymSelect, synonymFilter, synonymBinding) );

	  // All Procedures
      final String[] allProceduresFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT};
      final String[] allProceduresHeader = {"OWNER_NAME", "PROCEDURE_NAME"};
      final String[] allProceduresSelect = {"OWNER_NAME", "PROCEDURE_NAME"};
      final String[] allProceduresFilter = {"OWNER_NAME", "PROCEDURE_NAME"};
      // The procedure name filter appears twice because SqlAllProcedures tests it against both
      // OBJECT_NAME and PROCEDURE_NAME.
      final int[] allProceduresBinding = {useFilter(0), useFilter(1), useFilter(1)};
      hashLov.put( "ListAllProcedures", lovDesc = new LovDescriptor( "TITLE_ALL_PROCEDURES", "TITLE_ALL_PROCEDURES",
                                                                     "MSG_TEXT_SEARCH_ITEM", SqlAllProcedures,
                                                                     allProceduresHeader, allProceduresFormat,
                                                                     allProceduresSelect, allProceduresFilter, allProceduresBinding ) );

   // programs
      final String[] programFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT};
      final String[] programHeader = {"OWNER", "PROGRAM"};
      final String[] programSelect = {"OWNER", "PROGRAM"};
      final String[] programFilter = {"OWNER", "PROGRAM"};
      final int[] programBinding = {useFilter(0), useFilter(1)};
      // The scheduler program, chain and event schedule lists share this owner-plus-name layout
      // with filters 0 and 1.
      hashLov.put( "ListProgram", new LovDescriptor( "TITLE_PROGRAM_OPEN", "TITLE_PROGRAM_OPEN",
                                                     "MSG_TEXT_SEARCH_ITEM", SqlPrograms,
                                                     programHeader, programFormat,
                                                     programSelect, programFilter, programBinding ) );

   // chains
      final String[] chainFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT};
      final String[] chainHeader = {"OWNER", "CHAIN"};
      final String[] chainSelect = {"OWNER", "CHAIN"};
      final String[] chainFilter = {"OWNER", "CHAIN"};
      final int[] chainBinding = {useFilter(0), useFilter(1)};
      hashLov.put( "ListChain", new LovDescriptor( "TITLE_CHAIN_OPEN", "TITLE_CHAIN_OPEN",
                                                   "MSG_TEXT_SEARCH_ITEM", SqlChains,
                                                   chainHeader, chainFormat,
                                                   chainSelect, chainFilter, chainBinding ) );

   // Event Based Schedules
      final String[] eventScheduleFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT};
      final String[] eventScheduleHeader = {"OWNER", "EVENT_SCHEDULE"};
      final String[] eventScheduleSelect = {"OWNER", "EVENT_SCHEDULE"};
      final String[] eventScheduleFilter = {"OWNER", "EVENT_SCHEDULE"};
      final int[] eventScheduleBinding = {useFilter(0), useFilter(1)};
      hashLov.put( "ListEventSchedule", new LovDescriptor( "TITLE_EVSCHD_OPEN", "TITLE_EVSCHD_OPEN",
                                                           "MSG_TEXT_SEARCH_ITEM", SqlEventSchedules,
                                                           eventScheduleHeader, eventScheduleFormat,
                                                           eventScheduleSelect, eventScheduleFilter, eventScheduleBinding ) );
      // users
      final String[] usersFormat = { COLUMN_FORMAT_TEXT };
      final String[] usersHeader = { "USER" };
      final String[] usersSelect = { "USER" };
      final String[] usersFilter = { "USER" };
      final int[] usersBinding = { useFilter( 0 ) };
      // Reuses SqlSchemas from ListSchema under a USER header and its own title.
      hashLov.put( "ListUsers", new LovDescriptor( "TITLE_USERS", "TITLE_USERS",
                                                   "MSG_TEXT_SEARCH_ITEM", SqlSchemas,
                                                   usersHeader, usersFormat, usersSelect, usersFilter, usersBinding) );
      //SQLTuning Sets
      final String[] stsFormat  = { COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      // DESCRIPTION is display-only; the pick returns schema and name.
      final String[] stsHeader  = { "SCHEMA", "NAME", "DESCRIPTION" };
      final String[] stsSelect  = { "SCHEMA", "NAME" };
      final String[] stsFilter  = { "SCHEMA", "NAME" };
      final int[] stsBinding = { useFilter( 0 ), useFilter( 1 ) };
      hashLov.put( "ListSTS", new LovDescriptor( "TITLE_STS", "TITLE_STS",
                                                 "MSG_TEXT_SEARCH_ITEM", SqlSTS,
                                                 stsHeader, stsFormat, stsSelect, stsFilter, stsBinding) );

      //user workload tables
      final String[] userWorkloadFormat = {COLUMN_FORMAT_TEXT, COLUMN_FORMAT_TEXT };
      final String[] userWorkloadHeader = {"SCHEMA", "TABLE"};
      final String[] userWorkloadSelect = {"SCHEMA", "TABLE"};
      final String[] userWorkloadFilter = {"SCHEMA", "TABLE"};
      final int[] userWorkloadBinding = { useFilter( 0 ), useFilter( 1 ) };
      // Returns schema and table of each table that holds both SQL_TEXT and USERNAME columns.
      hashLov.put( "ListUserWorkload", new LovDescriptor( "TITLE_USER_WORKLOAD", "TITLE_USER_WORKLOAD",
                                                          "MSG_TEXT_SEARCH_ITEM", SqlUserWorkload,
                                                          userWorkloadHeader, userWorkloadFormat, userWorkloadSelect, userWorkloadFilter, userWorkloadBinding) );

      //AWR baselines
      final String[] baselinesFormat = { COLUMN_FORMAT_TEXT };
      final String[] baselinesHeader = { "BASELINES" };
      final String[] baselinesSelect = { "BASELINES" };
      final String[] baselinesFilter = { "BASELINES" };
      // dbid equality comes from pre-filter 0 (-1001), and the name pattern from filter 0.
      final int[] baselinesBinding = { useEqualPreFilter( 0 ), useFilter( 0 ) };
      hashLov.put( "ListBaselines", lovDesc = new LovDescriptor( "TITLE_BASELINES", "TITLE_BASELINES",
                                                       "MSG_TEXT_SEARCH_ITEM", SqlBaselines,
                                                       baselinesHeader, baselinesFormat, baselinesSelect, baselinesFilter, baselinesBinding) );
      final String[] dbidPreFilterLabel = { "DBID" };
      // The last setter using lovDesc; it must run before the reset on the next statement.
      lovDesc.setPreFilterLabel( dbidPreFilterLabel );

      // Clears the scratch reference so the static field stops pointing at the ListBaselines
      // descriptor after initialization; the map still holds that descriptor.
      lovDesc = null;
    }

  /**
   * Returns the descriptor stored under the key. An unknown key or null yields null from
   * HashMap.get, and the cast succeeds because only LovDescriptor objects are put. The result is
   * the shared instance from the static map, so a setter a caller invokes on it changes what every
   * later lookup sees. The map is written only during class initialization.
   */
  public static LovDescriptor getLovDescriptor( String lovIdentifer )
  {
    return (LovDescriptor) hashLov.get( lovIdentifer );
  }

  /**
   * Determine the type of binding arguments for a given binding value
   */
  public static boolean isFilterBinding( int bindingValue )
  {
    // True for valid codes that are zero or positive: plain filter codes (0, 1, ...) and equality
    // filter codes (1000, 1001, ...). Pre-filter codes from the helpers are all negative.
    return isValidBindingValue( bindingValue ) && bindingValue >= 0;
  }

  /**
   * Determine the type of binding arguments for a given binding value
   */
  public static boolean isPreFilterBinding( int bindingValue )
  {
    // True for negative valid codes: -1 and -2 from usePreFilter, -1001 and -1002 from
    // useEqualPreFilter. The sentinel -999999 is excluded by the validity test, not by its sign.
    return isValidBindingValue( bindingValue ) && bindingValue < 0;
  }

  /**
   * Determine the type of binding arguments for a given binding value
   */
  public static boolean isEqualBinding( int bindingValue )
  {
    // Equality codes lie at or above 1000 or strictly below -1000: 1001 and -1001 give true, while
    // 1 and -1 give false. -999999 would satisfy the lower range, which is why validity is tested
    // first.
    return isValidBindingValue( bindingValue ) && ( bindingValue >= iEqualFilter || bindingValue < iEqualPreFilter );
  }

  /**
   * Determine if it is a valid binding value
   */
  public static boolean isValidBindingValue( int bindingValue )
  {
    // -999999 is the sentinel the use* helpers return for a negative index; any other int passes
    // here, including values no helper produces.
    return bindingValue != -999999;
  }

  /**
   * Return the binding number
   */
  public static int getBindingValue( int bindingValue )
  {
    // Recovers the zero-based index into the filter or pre-filter list. The result alone loses
    // which list it belongs to; isFilterBinding or isPreFilterBinding tells that.
    int iResult = bindingValue;
    // Branches in order: codes of 1000 and above drop the offset (1001 gives 1). Codes below -1000
    // undo both shifts: (-1002 + 1 + 1000) * -1 = 1. Other negatives undo the pre-filter shift:
    // (-2 + 1) * -1 = 1. The sentinel is not special-cased: -999999 takes the second branch and
    // gives 998998, so test isValidBindingValue before using the result.
    if ( bindingValue >= iEqualFilter )
      iResult -= iEqualFilter;
    else if ( bindingValue < iEqualPreFilter )
      iResult = ( bindingValue + 1 + iEqualFilter ) * -1;
    else if ( bindingValue < 0 )
      iResult = ( bindingValue + 1 ) * -1;
    // For any code built by the use* helpers from an index i in 0..999, this returns i; for
    // example, usePreFilter(999) = -1000 returns 999.
    return iResult;
  }

  /**
   * Plain filter code: the index itself, or the sentinel for a negative index. Nonnegative results
   * below 1000 are what isEqualBinding treats as non-equality.
   */
  private static int useFilter( int index )
  {
    // This sentinel check lets the other helpers forward invalid input unchanged.
    return index < 0 ? -999999 : index;
  }

  /**
   * Adds the 1000 offset to a valid filter code, so index 2 gives 1002; the sentinel passes
   * through as is so it stays detectable.
   */
  private static int useEqualFilter( int index )
  {
    int iResult = useFilter( index );
    // Checking for the sentinel before adding keeps -999999 from becoming -998999, which would
    // pass isValidBindingValue as an equality pre-filter code.
    return iResult != -999999 ? iResult + iEqualFilter : iResult;
  }

  /**
   * Maps index i to -i-1, so index 0 becomes -1 and stays distinct from filter index 0; a negative
   * index gives the sentinel.
   */
  private static int usePreFilter( int index )
  {
    // The subtraction of one is what getBindingValue reverses with (value + 1) * -1.
    return index < 0 ? -999999 : ( index * -1 ) - 1;
  }

  /**
   * Shifts a pre-filter code a further 1000 down: index 0 goes -1 then -1001, and index 1 gives
   * -1002. Besides useFilter, it is the only encoder the static block calls.
   */
  private static int useEqualPreFilter( int index )
  {
    int iResult = usePreFilter( index );
    // Subtracting without the check would turn -999999 into -1000999, which is no longer the
    // sentinel and would pass isValidBindingValue.
    return iResult != -999999 ? iResult - iEqualFilter : iResult;
  }

}
