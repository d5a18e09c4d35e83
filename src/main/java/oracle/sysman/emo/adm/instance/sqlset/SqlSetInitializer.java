/*
 * Loads SQL tuning set data from the database into lists on a SqlSet object, and drops a selected
 * set. initialize reads every row of dba_sqlset_definitions into m_sqlsets as six-element Object
 * arrays. initializeSTSContent clears m_STSContent and refills it with ten-element arrays for the
 * statements of the set whose ID getSelectedID returns. The ResultSet overloads each convert the
 * current row, driven by the loops of the connection overloads. Query failures are logged and
 * swallowed, while deleteSTS returns the error message, or null after the drop succeeds.
 */
package oracle.sysman.emo.adm.instance.sqlset;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import oracle.jdbc.OracleCallableStatement;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/*
 * This class performs the initialization of the SqlSet object.
 */
public class SqlSetInitializer 
{
 
  public static final short ERROR_FALSE = 0;
  public static final short ERROR_TRUE = 1;
  /**
   * Serves both as the JDBC fetch size and as the cap on statement rows that initializeSTSContent
   * keeps.
   */
  private static final int MAX_ROWS = 2000;

  private static Category s_log = Category.getInstance("em.db.adm.inst.sqlset");
      
  /**
   * Initialize the SqlSet object.
   */
  public static void initialize(SqlSet attribute, EMConnection con)
  {
    initializeSqlSets(attribute, con);

  } // end initialize

  /**
   * Initialize the sqlsets.
   */
  private static void initializeSqlSets(SqlSet attribute, EMConnection con)
  {
    PreparedStatement sqlStmt = null;
    ResultSet           resultSet = null;

    try
    {
      // A null connection is raised as an SQLException, so it takes the same log-and-return path
      // as a failed query.
      if (con == null)
          throw new SQLException();

      sqlStmt =
          con.prepareStatement("SELECT name, owner, description, " +
                                      "created, last_modified, id " +
                                      "from dba_sqlset_definitions");

      resultSet = sqlStmt.executeQuery();

      // Rows are appended to whatever m_sqlsets already holds; unlike initializeSTSContent,
      // nothing clears the list here.
      while (resultSet.next()) 
      { 
            initializeSqlSets(resultSet, attribute.m_sqlsets);
      };

    }
    catch (SQLException e)
    {
      s_log.error(e, e);
    }
    finally
    {
      // Closes the statement and the result set whether or not the query succeeded.
      JDBCUtil.close(sqlStmt, resultSet);
    }
  }

  /*
   * This function initializes the sqlsets list for the page.
   */
  public static void initializeSqlSets(ResultSet resultSet, ArrayList list)
  {
    try
    {
        // Slot layout is 0 name, 1 owner, 2 description, 3 created, 4 last modified and 5 numeric
        // ID; readers of the list index by these positions.
        Object[] values = new Object[6];

        String name = resultSet.getString(1);

        String owner = resultSet.getString(2);
        // Null owner and description become empty strings, while name and the timestamps may stay
        // null.
        if (owner == null)
            owner = "";

        String description = resultSet.getString(3);
        if (description == null)
            description = "";

        Timestamp created = resultSet.getTimestamp(4);
        Timestamp last_mod = resultSet.getTimestamp(5);

        // getInt yields 0 for SQL NULL, so a missing ID shows as 0.
        Integer id = new Integer(resultSet.getInt(6));

        values[0] = name;
        values[1] = owner;
        values[2] = description;
        values[3] = created;
        values[4] = last_mod;
        values[5] = id;

        list.add(values);
        
      }
      catch(SQLException e)
      {
        // A failing column read drops only this row; the caller's loop goes on to the next one.
        s_log.error(e, e);
      }
  }

  /**
   * Initialize the sqlset content.
   */
  public static void initializeSTSContent(SqlSet attribute, EMConnection con)
  {
    PreparedStatement sqlStmt = null;
    ResultSet           resultSet = null;

    try
    {
      // Cleared before the null-connection check, so a failure leaves an empty list rather than
      // the previous set's statements.
      attribute.m_STSContent.clear();
      if (con == null)
          throw new SQLException();
      
      sqlStmt =
          con.prepareStatement (
                                      "select s.sql_text, u.username," + 
                                      " s.elapsed_time, s.cpu_time," +
                                      " s.executions, s.optimizer_cost," +
                                      " s.buffer_gets, s.disk_reads, s.module," +
                                      " s.sql_id " +
                                      "from dba_sqlset_statements s," +
                                      " dba_users u " +
                                      "where s.parsing_schema_id = u.user_id(+)" +
                                      " and s.sqlset_id = ?" );

      // Binds the ID of the currently selected set, so the selection must be made before this
      // call.
      sqlStmt.setInt(1, attribute.getSelectedID());
      sqlStmt.setFetchSize(SqlSetInitializer.MAX_ROWS);
      resultSet = sqlStmt.executeQuery();
      
      int i=0;

      // The counter is tested after next(), so rows are added only while i runs from 0 to 1999,
      // which keeps at most 2000 even when the set holds more.
      while (resultSet.next() && (i++ < SqlSetInitializer.MAX_ROWS))
      { 
            initializeSTSContent(resultSet, attribute.m_STSContent);
      };

    }
    catch (SQLException e)
    {
      s_log.error(e, e);
    }
    finally
    {
      JDBCUtil.close(sqlStmt, resultSet);
    }
  }

  public static void initializeSTSContent(ResultSet resultSet, ArrayList list)
  {
    try
    {
        // Slot layout is 0 truncated SQL text, 1 parsing user, 2 elapsed, 3 CPU time, 4
        // executions, 5 optimizer cost, 6 buffer gets, 7 disk reads, 8 module and 9 SQL ID; module
        // is query column 9 but slot 8.
        Object[] values = new Object[10];

        Clob clob_text = resultSet.getClob(1);

        String name = resultSet.getString(2);
        if (name == null)
            name = "";

        // The division by 1,000,000 scales the time columns, so 2500000 becomes 2.5; getDouble
        // returns 0 for NULL, so missing stats read as 0.0.
        Double elapsed = new Double (resultSet.getDouble(3) / 1000000);
        Double cputime = new Double (resultSet.getDouble(4) / 1000000);
        Double exec    = new Double (resultSet.getDouble(5));
        Double opt     = new Double (resultSet.getDouble(6));
        
        String module = resultSet.getString(9);
        if (module == null)
            module = "";

        Double buffgets = new Double (resultSet.getDouble(7));
        Double diskreads = new Double (resultSet.getDouble(8));

        String sql_id = resultSet.getString(10);

        // Truncate the SQL text.
        values[0] = new StringBuffer().append(
                            clob_text.getSubString(1, 60)).append("...").toString();
        
        values[1] = name;
        values[2] = elapsed;
        values[3] = cputime;
        values[4] = exec;
        values[5] = opt;
        
        values[8] = module;
        
        values[6] = buffgets;
        values[7] = diskreads;

        values[9] = sql_id;

        list.add(values);
        
      }
      catch(SQLException e)
      {
        s_log.error(e, e);
      }
  }
  
  /*
   * This deletes the STS with the selected name.
   */
  public static String deleteSTS(SqlSet attribute, EMConnection con)
  {
    // Build and execute a call to:
    //
    // begin
    //   DBMS_SQLTUNE.DROP_SQLSET (
    //       sqlset_name => 'MY_STS');
    // end;
  
    OracleCallableStatement sqlStmt = null;
    String error = null;

    try
    {
      if (con == null)
          throw new SQLException();
      
      // From 10.2 on, the call also passes sqlset_owner, taken from getSelectedOwner below.
      if (con.isVersionEqualOrHigher("10.2.0.0.0")) 
      {
        sqlStmt = (OracleCallableStatement) 
            con.prepareCall("begin DBMS_SQLTUNE.DROP_SQLSET(sqlset_name => ?, sqlset_owner => ?); end;");
      }
      else
      {
        sqlStmt = (OracleCallableStatement) 
            con.prepareCall("begin DBMS_SQLTUNE.DROP_SQLSET(sqlset_name => ?); end;");
      }

      sqlStmt.setString(1, attribute.getSelectedName());
     
      // Repeats the version test so the second parameter is bound only when the prepared call has
      // a second placeholder.
      if (con.isVersionEqualOrHigher("10.2.0.0.0"))
      {
        sqlStmt.setString(2, attribute.getSelectedOwner());
      }

      // Execute the Delete STS
      sqlStmt.execute();
    }
    catch (SQLException e)
    {
      s_log.error (e, e);
      // This message becomes the return value; on success the method returns null.
      error = e.getMessage();
    }
    finally
    {
      JDBCUtil.close(sqlStmt);
    }
    
    return error;
  }

}
