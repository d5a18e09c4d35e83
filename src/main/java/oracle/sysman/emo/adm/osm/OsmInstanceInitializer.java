/*
 * Loads an OsmInstance's display state from the repository through a fixed sequence of database
 * calls. The sequence reads general site-map attributes from a PL/SQL object, then the Oracle home
 * property, then databases and disk groups with per-database disk group usage, then the target's
 * current alerts, and finally the current alerts of its host. The GUID, metadata version, category
 * properties and host name set by the general step are the inputs of the database and host-alert
 * steps, so the order matters. Each step catches SQLException and only logs it, so a failed step
 * leaves its scalar fields as they were and its lists empty or partly filled. Databases are held
 * as String[12] rows and disk groups as Vector rows whose trailing columns line up one-to-one with
 * the database list.
 */
package oracle.sysman.emo.adm.osm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Vector;

import oracle.cabo.servlet.BajaContext;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.STRUCT;
import oracle.sysman.emSDK.intg.IntegrationManager;
import oracle.sysman.emSDK.util.mtrx.MetricUtil;
import oracle.sysman.eml.mntr.target.TargetUtil;
import oracle.sysman.emo.adm.OurBajaContext;
import oracle.sysman.emo.smap.DBInstanceInitializer;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Priority;

public class OsmInstanceInitializer 
{

    /**
     * Only SQLException is caught inside the steps. A RuntimeException from one of them, such as
     * the attribute-count check in initializeGeneral, leaves this method and the later steps do
     * not run.
     */
    public static void initialize(OsmInstance attribute, EMConnection con) 
    {
        initializeGeneral(attribute, con);
        initializeOracleHome(attribute, con);
        initializeDatabases(attribute, con);
        initializeAlerts(attribute, con);  
        initializeRelatedAlerts(attribute, con);
    }

    /**
     * Calls emd_osm.getOsmSiteMapInfo with the target name and type and receives one
     * SMP_EMD_OSMSITEMAP_OBJ struct in out parameter 3, whose attributes are copied into the
     * instance by the array overload.
     */
    private static void initializeGeneral(OsmInstance attribute, EMConnection con) 
    {
        OracleCallableStatement stmt = null;
        try 
        {
            if(con == null)
            {
                // A null connection is turned into SQLException so it takes the same log-and-skip
                // path as a database failure; stmt is still null, so finally closes nothing.
                throw new SQLException();
            }
            String getOsmSiteMapInfo = "begin emd_osm.getOsmSiteMapInfo(?,?,?); end;";
            stmt = (OracleCallableStatement) con.prepareCall(getOsmSiteMapInfo);
            stmt.setString(1, attribute.getTargetName());
            stmt.setString(2, attribute.getTargetType());
            // The out parameter must be registered with the SQL type name of the object type for
            // getSTRUCT(3) to return it.
            stmt.registerOutParameter(3, Types.STRUCT, "SMP_EMD_OSMSITEMAP_OBJ");
            stmt.execute();
            STRUCT osmSiteMapObject = stmt.getSTRUCT(3);
            Object osmSiteMapAttributes[] = osmSiteMapObject.getAttributes();
            
            // The array must have exactly OSMSITEMAP_ATTRIBUTES_LENGTH (19) entries because the
            // OSMSITEMAP_* constants index it by position. This RuntimeException is not caught by
            // the SQLException handler below, though finally still closes the statement.
            if(osmSiteMapAttributes.length != OSMSITEMAP_ATTRIBUTES_LENGTH)
                throw new RuntimeException("Error: incorrect number of attributes for dbsitemap");
            initializeGeneral(osmSiteMapAttributes, attribute, con);
        }
        catch(SQLException e)
        {
        	// Failures are only logged at debug level; the instance fields stay as they were.
        	if(s_log.isDebugEnabled())
                s_log.debug("Failed to initialize object: "+e.getMessage());
            
        }
        finally
        {
            // Close errors are ignored so they cannot replace an exception already in flight.
            try
            {
            	if(stmt != null)
            		stmt.close();
            }
            catch(SQLException e)
            {}
        }
    }

    /**
     * Maps each struct attribute to an OsmInstance field by its position, using the OSMSITEMAP_*
     * constants as switch labels; positions with no case are ignored.
     */
    private static void initializeGeneral(Object osmSiteMapAttributes[], OsmInstance current, EMConnection conn) 
    {
        for(int i = 0; i < osmSiteMapAttributes.length; i++) 
        {
            // Null attributes leave the field untouched, except the alert log timestamp, which is
            // cleared so an earlier value is not kept.
            if(osmSiteMapAttributes[i] == null)
            {
                if(i==OSMSITEMAP_ALERTLOG_TIMESTAMP)
                	current.m_alertLogTimestamp = null;
                continue;
            }
            // Each attribute is converted in its own try, so a failed cast or parse is logged and
            // the loop moves on to the next position.
            try
            {
                String value = osmSiteMapAttributes[i].toString();
                switch(i)
                {
                    case OSMSITEMAP_TYPE_DISPLAY_NAME:
                    	current.m_typeDisplayName = value;
                        break;
    
                    case OSMSITEMAP_LAST_UPDATED_TIME:
                    	current.m_lastUpdatedTime = value;
                        break;
    
                    case OSMSITEMAP_CURRENT_STATUS:
                            // The status must arrive as a Number and is narrowed with shortValue;
                            // any other type throws ClassCastException, which the catch below
                            // logs.
                            Number curStat = (Number)osmSiteMapAttributes[i];
                            if(curStat != null)
                            	current.m_currentStatus = curStat.shortValue();
                        break;
    
                    case OSMSITEMAP_AVAIL_PCT:
                        // Parsed from its string form, e.g. "97.5" becomes 97.5; a non-numeric
                        // string throws NumberFormatException, which is logged.
                        if(value != null)
                            current.m_availPct = Double.parseDouble(value);
                        break;
                        
                    case OSMSITEMAP_START_TIMESTAMP:
                        // Timestamp attributes are cast directly, so the struct must deliver
                        // java.sql.Timestamp at these positions.
                        current.m_startTimestamp = (java.sql.Timestamp)osmSiteMapAttributes[i];                   
                        break;
    
                    case OSMSITEMAP_INSTANCE_NAME:
                    	current.m_instanceName = value;
                        break;
    
                    case OSMSITEMAP_INSTANCE_STARTTIME:
                        current.m_instanceStartTime = (java.sql.Timestamp)osmSiteMapAttributes[i];
                        break;
    
                    case OSMSITEMAP_INSTANCE_STARTSTR:
                    	current.m_instanceStartStr = value;
                        break;
    
                    case OSMSITEMAP_INSTANCE_VERSION:
                    	current.m_instanceVersion = value;
                        break;
    
                    case OSMSITEMAP_ALERTLOG_TIMESTAMP:
                        current.m_alertLogTimestamp = (java.sql.Timestamp)osmSiteMapAttributes[i];
                        break;
                        
                    case OSMSITEMAP_ALERTLOG_SEVERITY:
                        // Parsed with Short.parseShort, so a value with a fraction or outside
                        // -32768..32767 fails and leaves m_alertLogSeverity unchanged.
                        if(value != null)
                        	current.m_alertLogSeverity = Short.parseShort(value);
                        break;
    
                    // m_hostName is later used by initializeRelatedAlerts as the target name of
                    // the host whose alerts are read.
                    case OSMSITEMAP_HOST_NAME:
                        current.m_hostName = value;
                        break;
                        
                    // The GUID, metadata version and five category properties are the inputs that
                    // initializeDatabases passes to emd_osm.getDatabasesInfo.
                    case OSMSITEMAP_TARGET_GUID:
                        current.m_targetGuid = value;
                        break;
                        
                    case OSMSITEMAP_META_VER:
                        current.m_metaVer = value;
                        break;
    
                    case OSMSITEMAP_CAT_PROP_1:
                        current.m_catProp1 = value;
                        break;
                    
                    case OSMSITEMAP_CAT_PROP_2:
                        current.m_catProp2 = value;
                        break;
                        
                    case OSMSITEMAP_CAT_PROP_3:
                        current.m_catProp3 = value;
                        break;
                        
                    case OSMSITEMAP_CAT_PROP_4:
                        current.m_catProp4 = value;
                        break;
                        
                    case OSMSITEMAP_CAT_PROP_5:
                        current.m_catProp5 = value;
                        break;
                }
            }
            catch(Exception e)
            {
                if(s_log.isEnabledFor(Priority.ERROR))
                {
                    s_log.error("Failed to initialize attribute number: " +i + " = " + "value", e);
                }
            }
        }
    }

    /**
     * emd_osm.getDatabasesInfo returns three cursors: databases, disk groups and per-database disk
     * group usage. They are read in that order because disk group rows need the final database
     * count and usage rows need both lists.
     */
    private static void initializeDatabases(OsmInstance attribute, EMConnection con) 
    {
        OracleCallableStatement stmt = null;
        ResultSet databasesCur = null;
        // The lists are replaced before the connection check, so after any failure m_databases and
        // m_diskgroups are empty or partly filled, never left from an earlier call.
        attribute.m_databases = new ArrayList();
        ResultSet diskgroupsCur = null;
        attribute.m_diskgroups = new Vector();
        ResultSet dgusageCur = null;        
        try 
        {
            if(con == null)
            {
                throw new SQLException();
            }
            String getDatabasesInfo = "begin emd_osm.getDatabasesInfo(?,?,?,?,?,?,?,?,?,?); end;";
            stmt = (OracleCallableStatement) con.prepareCall(getDatabasesInfo);
            // These values come from initializeGeneral; if it failed they are whatever the
            // instance held before.
            stmt.setString(1, attribute.m_targetGuid);
            stmt.setString(2, attribute.m_metaVer);
            stmt.setString(3, attribute.m_catProp1);
            stmt.setString(4, attribute.m_catProp2);
            stmt.setString(5, attribute.m_catProp3);
            stmt.setString(6, attribute.m_catProp4);
            stmt.setString(7, attribute.m_catProp5);
            stmt.registerOutParameter(8, OracleTypes.CURSOR);
            stmt.registerOutParameter(9, OracleTypes.CURSOR);
            stmt.registerOutParameter(10, OracleTypes.CURSOR);
            stmt.execute();
            databasesCur = stmt.getCursor(8);
            diskgroupsCur = stmt.getCursor(9);
            dgusageCur = stmt.getCursor(10);
            
            // One String[12] row is appended per database row that has a non-blank target name.
            while(databasesCur.next()) 
            {
                initializeDatabases(databasesCur, attribute.m_databases, attribute.getBajaContext());
            }
            
            // Each disk group row gets one usage column per database in m_databases at this point,
            // so all database rows must be read first.
            while(diskgroupsCur.next()) 
            {
                initializeDiskGroups(diskgroupsCur, attribute.m_diskgroups, attribute.m_databases.size());
            }
            
            // Usage rows may append further databases through addUnMonitoredDB, which also widens
            // every disk group row.
            while(dgusageCur.next()) 
            {
                updateDatabaseDGUsage(dgusageCur, attribute);
            }         
            
        }
        catch(SQLException e)
        {
        	// Unlike the other steps, failures here are logged at error level.
        	if(s_log.isEnabledFor(Priority.ERROR))
        		s_log.error("Failed to initialize object: "+e.getMessage());
            
        }
        finally
        {
            try
            {
            	if(stmt != null)
            		stmt.close();
            	JDBCUtil.close(databasesCur);
                JDBCUtil.close(diskgroupsCur);
                JDBCUtil.close(dgusageCur);
            }
            catch(SQLException e)
            {}
        }        
    }    
    
    /**
     * Reads one row of the databases cursor: columns 1 to 4, 6 to 9 and 11 are read, and column 11
     * is the database name. The row layout it builds is shared with addUnMonitoredDB and
     * updateDatabaseDGUsage.
     */
    private static void initializeDatabases(ResultSet databasesCur, ArrayList dbs, BajaContext context) throws SQLException 
    {
        String dbTargetName   = databasesCur.getString(1);
        String dbTargetType   = databasesCur.getString(2);
        String displayName    = databasesCur.getString(3);
        String location       = databasesCur.getString(4);
        int    unused         = databasesCur.getInt   (5);
        int    targetAvail    = databasesCur.getInt   (6);
        int    targetStatus   = databasesCur.getInt   (7);
        int    warningAlert   = databasesCur.getInt   (8);
        int    criticalAlert  = databasesCur.getInt   (9);
        String dbName         = databasesCur.getString(11);
           
        // A blank target name adds no entry, so it also adds no column to the disk group table.
        if(dbTargetName != null && !dbTargetName.trim().equals(""))
        {
            //this is to add to array of mounted Disk Group for each database
            String row[] = new String[12];
            row[0] = displayName;//DB display name
            // Index 1 collects the names of disk groups this database uses, comma-separated, and
            // index 2 holds its total usage in gigabytes as a locale-formatted string; both start
            // empty or at "0" and are filled by updateDatabaseDGUsage.
            row[1] = "";        //mounted disk Groups
            row[2] = "0";
            row[3] = String.valueOf(targetAvail);
            // Index 4 is an availability icon destination chosen from the status value; indexes 3,
            // 5 and 6 hold availability and the warning and critical counts as strings.
            row[4] = MetricUtil.getAvailClickableShortIconDest(context.getServletRequest(), targetStatus);
            row[5] = String.valueOf(warningAlert);//alert
            row[6] = String.valueOf(criticalAlert);     
            java.util.HashMap props = new java.util.HashMap();
            props.put("target", dbTargetName);
            props.put("type", dbTargetType);
            // The context must be an OurBajaContext here, since the cast is needed to reach the
            // servlet context; the homepage URL is built from the target name and type in props.
            row[7] = IntegrationManager.getTargetHomepageURL
                                                        (((OurBajaContext) context).getServletContext(),     
	                                 context.getServletRequest(),  
	                                 dbTargetType, 
	                                 props);
            // Indexes 8 to 10 are links to the availability overview by day and to the current
            // status pages filtered to warning and critical.
            row[8] = TargetUtil.getDestination(context.getServletRequest(), null, dbTargetName, dbTargetType, null, "monitoring/availOverview","byDay");
            row[9] = TargetUtil.getDestination(context.getServletRequest(), null, dbTargetName, dbTargetType, null, "monitoring/statusCurrent",null, "warning");
            row[10] = TargetUtil.getDestination(context.getServletRequest(), null, dbTargetName, dbTargetType, null, "monitoring/statusCurrent",null, "critical");
            // Index 11 is the key that updateDatabaseDGUsage matches usage rows against.
            row[11] = dbName;
            dbs.add(row);
        }       
    }
    
    /**
     * Builds one disk group row of strings: name, free space, size minus free (e.g. 1000 and 400
     * give "600"), then a "0" per database.
     */
    private static void initializeDiskGroups(ResultSet diskgroupsCur, Vector dgs, int dbsLength) throws SQLException 
    {
        String dgName  = diskgroupsCur.getString(1);
        int dgSize = diskgroupsCur.getInt (2);
        int freeSize   = diskgroupsCur.getInt(3);
        
        // Blank names are skipped, so usage rows for them later find no match and are dropped.
        if(dgName != null && !dgName.trim().equals(""))
        {
            Vector row = new Vector();
            row.addElement(dgName);//DiskGroup name
            row.addElement(String.valueOf(freeSize));//Free space  
            row.addElement(String.valueOf(dgSize - freeSize));//used space    
            
            // Column 3 + i belongs to database i in m_databases; updateDatabaseDGUsage relies on
            // this alignment.
            for(int i = 0; i < dbsLength; i++)
            {
                row.addElement("0");//space used by each database, one column per database
            }
            dgs.addElement(row);
        }       
    }
    
    /**
     * Adds a database that appears in usage data but not in the database cursor. Its name fills
     * index 0 and key index 11, and links and counts stay null. A "0" column is appended to every
     * disk group row so column 3 + index still maps to it.
     */
    private static void addUnMonitoredDB (OsmInstance attribute, String dbName)
    {
        String[] row = new String[12];
        row[0] = dbName;
        row[1] = "";
        row[2] = "0";
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = null;
        row[7] = null;
        row[8] = null;
        row[9] = null;
        row[10] = null;
        row[11] = dbName;//DB name
        attribute.m_databases.add(row);
        
        for(int i = 0; i < attribute.m_diskgroups.size(); i++) 
        {
            Vector dgRow = (Vector) attribute.m_diskgroups.elementAt(i);
            dgRow.addElement("0");
        }
    }
    
    /**
     * Applies one usage row (disk group name, database name, megabytes) to the disk group's
     * per-database column, its index 2 entry, and the database's disk group list and gigabyte
     * total.
     */
    private static void updateDatabaseDGUsage(ResultSet result, OsmInstance attribute) throws SQLException 
    {
        String dgName = result.getString(1);
        String dbName = result.getString(2);
        int totalMB = result.getInt(3);
        
        // Databases are matched on index 11 and disk groups on element 0; with duplicate names the
        // first match wins.
        int dbIndex = getIndex(dbName, attribute.m_databases, 11);
        int dgIndex = getIndex(dgName, attribute.m_diskgroups, 0);
        
        // This check comes first, so usage for an unknown disk group neither changes totals nor
        // adds an unmonitored database.
        if(dgIndex < 0)
        {
            //a disk group of this name doesn't exist            
            return;
        }
        // Take a row [DATA, "400", "600", "0", "0"] with two databases and usage (DATA, database
        // at index 1, 150). Element 4 rises from "0" to "150", and element 2 drops from "600" to
        // "450" because 600 >= 150. An element 2 smaller than totalMB stays as it is.
        Vector dgRow = (Vector) attribute.m_diskgroups.elementAt(dgIndex);
        
        if(dbIndex < 0) 
        {
            //Add this DB also to the disk groups table as a column
            addUnMonitoredDB(attribute, dbName);
            // addUnMonitoredDB appends, so the new database is the last row and its column is the
            // one just added to each disk group row.
            dbIndex = attribute.m_databases.size() - 1; //adjust for the new value
        }

        //value previously present
        dgRow.setElementAt(String.valueOf(Integer.parseInt((String)dgRow.elementAt(dbIndex + 3)) + totalMB), dbIndex + 3); //3 extra columns for disk group name, free space and used space respectively
        
        //adjust the free space
        if(Integer.parseInt((String)dgRow.elementAt(2)) >= totalMB)
            dgRow.setElementAt(String.valueOf(Integer.parseInt((String)dgRow.elementAt(2)) - totalMB), 2);   
        else
            dgRow.setElementAt(((String)dgRow.elementAt(2)), 2);            
        
        NumberFormat fmt;
        // The database row is updated in place, as it is the same array object held in
        // m_databases.
        String dbRow[] = (String[]) attribute.m_databases.get(dbIndex);
        // A database used by several disk groups gets a list such as "DATA, FRA", in the order the
        // usage rows arrive; a group with two usage rows for the same database appears twice.
        if(dbRow[1] != null && !dbRow[1].equals("")) 
        {    
            dbRow[1] = dbRow[1] + ", " + dgName;
        } 
        else //first time
            dbRow[1] = dgName;
        // Example: 1536 MB becomes 1536 / 1024 = 1.5 GB.
        double totalGB = totalMB;
        totalGB /= 1024; //to give gigabytes
        // Formatting uses the instance locale with at most two fraction digits, so 1.5 prints as
        // "1.5" in an English locale and "1,5" in a German one.
        fmt = NumberFormat.getInstance(attribute.getLocale());
        fmt.setMaximumFractionDigits(2);

        // If neither parse below works, the previous total is dropped and only this row's
        // gigabytes are kept.
        double tempTotal = totalGB;
        //get the previously present value and add current value
        try
        {
            // The stored total is first tried as a plain Java number, which covers "0" and
            // dot-decimal strings without grouping.
            tempTotal = Double.parseDouble(dbRow[2]) + totalGB;
        }
        catch(NumberFormatException e)
        {
        	try
            {
                // Fallback for strings written by fmt in the instance locale, such as "1,5" or
                // "1,234.5"; adding 1.5 to "1,5" gives 3, which prints as "3".
                tempTotal = fmt.parse(dbRow[2]).doubleValue() + totalGB;
            }
            catch(Exception pe)
            {
            	if(s_log.isDebugEnabled())
            		s_log.debug("Failed to parse Database DiskGroup Usage: "+pe.getMessage());
            }
        }
        // Rounds to two fraction digits on output, e.g. 0.3333 prints as "0.33", so later
        // additions start from the rounded value.
        dbRow[2] = fmt.format(tempTotal);            
    }
    
    /**
     * Linear search over String[] rows for the first whose compareIndex entry equals value;
     * returns -1 when none matches, which callers treat as not found.
     */
    private static int getIndex(String value, ArrayList list, int compareIndex)
    {
        for(int i = 0; i < list.size(); i++) 
        {
            String row[] = (String[])list.get(i);
            if(value.equals(row[compareIndex]))
                return i;
        }
        return -1;
    }
    
    /**
     * Same search over a Vector of Vector rows, comparing the element at compareIndex.
     */
    private static int getIndex(String value, Vector list, int compareIndex)
    {
        for(int i = 0; i < list.size(); i++) 
        {
            Vector row = (Vector)list.get(i);
            if(value.equals((String)row.elementAt(compareIndex)))
                return i;
        }
        return -1;
    }
    
    /**
     * Looks up the OracleHome property of the target by name and type. Only the first row is used,
     * and with no row m_oracleHome is left unchanged.
     */
    private static void initializeOracleHome(OsmInstance attribute, EMConnection con) 
    {
        PreparedStatement stmt = null;
        ResultSet result = null;    
        try 
        {
            if(con == null)
            {
                throw new SQLException();
            }
            //This query returns the (ORACLE_HOME, DISPLAY_NAME, TYPE_DISPLAY_NAME)
            String query = "select p.property_value, t.DISPLAY_NAME, t.TYPE_DISPLAY_NAME from mgmt_target_properties p, mgmt_targets t " +                           "where t.target_name=? and t.target_type=? and " +
                           " t.target_guid = p.target_guid and p.property_name='OracleHome'";
            stmt = con.prepareCall(query);
            stmt.setString(1, attribute.getTargetName());
            stmt.setString(2, attribute.getTargetType());
            result = stmt.executeQuery();
            if(result.next())
                initializeOracleHome(result, attribute);
        }
        catch(SQLException e)
        {
        	if(s_log.isDebugEnabled())
        		s_log.debug("Failed to initialize object: "+e.getMessage());
            
        }
        finally
        {
            try
            {
            	if(stmt != null)
            		stmt.close();
            	JDBCUtil.close(result);
            }
            catch(SQLException e)
            {}
        }        
    }
    
    /**
     * A null property value is stored as an empty string, so a successful lookup never leaves
     * m_oracleHome null.
     */
    private static void initializeOracleHome(ResultSet result, OsmInstance current) 
    {       
        try
        {
            current.m_oracleHome = result.getString(1);
            if(current.m_oracleHome == null)
            	current.m_oracleHome = "";           
        }
        catch(SQLException e)
        {
        	if(s_log.isDebugEnabled())
        		s_log.debug("Failed initialize OracleHome location: "+e.getMessage());
        }
    }
        
    /**
     * Reads the target's current severities joined to metric metadata and, through outer joins, to
     * current metric values. The category_prop conditions accept metrics whose property matches
     * the target's or is a single space.
     */
    private static void initializeAlerts(OsmInstance attribute, EMConnection con)  
    {
        PreparedStatement sqlStmt = null;
        ResultSet resultSet = null;
        java.util.ArrayList al = new java.util.ArrayList();

        try
        {
            if(con == null)
            {
                if(s_log.isDebugEnabled())
                	s_log.debug("OSM Connection is null");
                throw new SQLException();
            }
            
            String sql = "select severity_code, message, b.collection_timestamp, d.value, d.collection_timestamp, metric_name, metric_column, b.key_value, c.metric_label, c.column_label, a.target_name, b.message_nlsid, b.message_params from mgmt_targets a, mgmt_current_severity b, mgmt_metrics c, mgmt_current_metrics d where a.target_guid = b.target_guid and b.metric_guid = c.metric_guid and c.target_type = a.target_type and b.metric_guid = d.metric_guid(+) and b.target_guid = d.target_guid(+) and b.key_value = d.key_value(+) and a.target_name = ? and a.target_type = ? and c.type_meta_ver = a.type_meta_ver " +  
                		"AND (c.category_prop_1 = a.category_prop_1 OR " +
                		"          c.category_prop_1 = ' ')      " +
                		"AND (c.category_prop_2 = a.category_prop_2 OR " +
                		"           c.category_prop_2 = ' ')      " +
                		"AND (c.category_prop_3 = a.category_prop_3 OR " +
                		"           c.category_prop_3 = ' ')      " +
                		"AND (c.category_prop_4 = a.category_prop_4 OR " +
                		"           c.category_prop_4 = ' ')      " +
                		"AND (c.category_prop_5 = a.category_prop_5 OR " +
                		"           c.category_prop_5 = ' ') " +
                		"ORDER BY 1 desc";  
            sqlStmt = con.prepareStatement(sql);
            sqlStmt.setString(1, attribute.getTargetName());
            sqlStmt.setString(2, attribute.getTargetType());

            resultSet = sqlStmt.executeQuery();

            while(resultSet.next()) 
            {
                // DBInstanceInitializer.initializeAlerts appends one entry per row to al in result
                // order, so sorting by severity_code descending fixes the display order.
                DBInstanceInitializer.initializeAlerts(resultSet, al, attribute.getTargetType(), attribute.getLocale(), attribute.getBajaContext().getServletRequest());
            }
        }
        catch(SQLException e)
        {
        	if(s_log.isDebugEnabled())
        		s_log.debug("Failed to initialize object: "+e.getMessage());
            
        }
        finally
        {
        	// Assigned in finally so m_alerts is always set: empty when the query fails, partly
        	// filled if reading stops midway.
        	attribute.m_alerts = al;
            try
            {
            	if(sqlStmt != null)
            		sqlStmt.close();
                JDBCUtil.close(resultSet);   
            }
            catch(SQLException e)
            {}   
        }   
    }
    
    /**
     * Runs the same severity query for the host target named m_hostName with type "host", so it
     * depends on initializeGeneral having set the host name.
     */
    private static void initializeRelatedAlerts(OsmInstance attribute, EMConnection con) 
    {
        PreparedStatement sqlStmt = null;
        ResultSet resultSet = null;
        java.util.ArrayList al = new java.util.ArrayList();            
        
        try
        {
            if(con == null)
            {
                if(s_log.isDebugEnabled())
                	s_log.debug("OSM connection null");
                throw new SQLException();
            }           
            
            String sql = "select severity_code, message, b.collection_timestamp, d.value, d.collection_timestamp, metric_name, metric_column, b.key_value, c.metric_label, c.column_label, a.target_name, b.message_nlsid, b.message_params from mgmt_targets a, mgmt_current_severity b, mgmt_metrics c, mgmt_current_metrics d where a.target_guid = b.target_guid and b.metric_guid = c.metric_guid and c.target_type = a.target_type and b.metric_guid = d.metric_guid(+) and b.target_guid = d.target_guid(+) and b.key_value = d.key_value(+) and a.target_name = ? and a.target_type = ? and c.type_meta_ver = a.type_meta_ver " +  
            		"AND (c.category_prop_1 = a.category_prop_1 OR " +
            		"          c.category_prop_1 = ' ')      " +
            		"AND (c.category_prop_2 = a.category_prop_2 OR " +
            		"           c.category_prop_2 = ' ')      " +
            		"AND (c.category_prop_3 = a.category_prop_3 OR " +
            		"           c.category_prop_3 = ' ')      " +
            		"AND (c.category_prop_4 = a.category_prop_4 OR " +
            		"           c.category_prop_4 = ' ')      " +
            		"AND (c.category_prop_5 = a.category_prop_5 OR " +
            		"           c.category_prop_5 = ' ') " +
            		"ORDER BY 1 desc";           
            sqlStmt = con.prepareStatement(sql);
            sqlStmt.setString(1, attribute.m_hostName);
            sqlStmt.setString(2, "host");
            resultSet = sqlStmt.executeQuery();

            while(resultSet.next()) 
            {
                DBInstanceInitializer.initializeAlerts(resultSet, al, "host", attribute.getLocale(), attribute.getBajaContext().getServletRequest());
            }
        }
        catch(SQLException e)
        {
        	if(s_log.isDebugEnabled())
        		s_log.debug("Failed to initialize object: "+e.getMessage());
            
        }
        finally
        {
        	// As with m_alerts, the related alert list is set even on failure.
        	attribute.m_relatedAlerts = al;
            try
            {
            	if(sqlStmt != null)
            		sqlStmt.close();
                JDBCUtil.close(resultSet);   
            }
            catch(SQLException e)
            {} 
        }        
    }
    
    /**
     * Logger shared by all the static methods; most failures are logged at debug level only.
     */
    private static org.apache.log4j.Category s_log  = org.apache.log4j.Category.getInstance("oracle.sysman.emo.adm.osm.OsmInstanceInitializer");
    //the following indexes are into the attribute array retrieved from procedure getOsmSiteMapInfo of package emd_osm
    final static int OSMSITEMAP_TYPE_DISPLAY_NAME = 0;
    final static int OSMSITEMAP_LAST_UPDATED_TIME = 1;
    final static int OSMSITEMAP_CURRENT_STATUS = 2;
    final static int OSMSITEMAP_AVAIL_PCT = 3;
    final static int OSMSITEMAP_START_TIMESTAMP = 4;
    final static int OSMSITEMAP_INSTANCE_NAME = 5;
    final static int OSMSITEMAP_INSTANCE_STARTTIME = 6;
    final static int OSMSITEMAP_INSTANCE_STARTSTR = 7;
    final static int OSMSITEMAP_INSTANCE_VERSION = 8;
    final static int OSMSITEMAP_ALERTLOG_TIMESTAMP  = 9;
    final static int OSMSITEMAP_ALERTLOG_SEVERITY  = 10;
    final static int OSMSITEMAP_HOST_NAME = 11;
    final static int OSMSITEMAP_TARGET_GUID = 12;
    final static int OSMSITEMAP_META_VER = 13;
    final static int OSMSITEMAP_CAT_PROP_1 = 14;
    final static int OSMSITEMAP_CAT_PROP_2 = 15;
    final static int OSMSITEMAP_CAT_PROP_3 = 16;
    final static int OSMSITEMAP_CAT_PROP_4 = 17;
    final static int OSMSITEMAP_CAT_PROP_5 = 18;
    /**
     * Expected attribute count checked in initializeGeneral; it is one more than the highest index
     * above and must change with the object type's field count.
     */
    final static int OSMSITEMAP_ATTRIBUTES_LENGTH = 19;
    private static int NUM_UNAVAILABLE = -1;
}
