/*
 * Lists every propagation of a database in name order for the main page. It also answers
 * per-propagation requests for the last error and drops a propagation by name. Loading the table
 * and running queries and PL/SQL blocks are handed to StreamsMainBean, which this class configures
 * with the list query, its column names and a logger.
 */
package oracle.sysman.emo.dist.streams.propagate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.data.TableUIDataSource;
import oracle.sysman.emo.dist.streams.StreamsMainBean;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The propagations of a database, for the propagate main page, and the drop
 * action on one of them. Column 0 of the table is the propagation name.
 */
public class PropagateMainBean extends StreamsMainBean
{
  private static final Category s_log = Category.getInstance("emo.streams.propagate");

  private static final String PROPAGATION_QUERY =
    "SELECT propagation_name, status, source_queue_owner, source_queue_name, " +
    "destination_queue_owner, destination_queue_name, destination_dblink " +
    "FROM dba_propagation ORDER BY propagation_name";

  private static final String ERROR_QUERY =
    "SELECT error_date, error_message FROM dba_propagation WHERE propagation_name = ?";

  private static final String VERSION_QUERY = "SELECT version FROM v$instance";

  /**
   * Listed in the order of the select list of PROPAGATION_QUERY, so the propagation name is column
   * 0.
   */
  private static final String[] s_columns =
    { "PROPAGATION_NAME", "STATUS", "SOURCE_QUEUE_OWNER", "SOURCE_QUEUE_NAME",
      "DESTINATION_QUEUE_OWNER", "DESTINATION_QUEUE_NAME", "DESTINATION_DBLINK" };

  /**
   * @param contextPath the web application's context path
   */
  public PropagateMainBean(String contextPath)
  {
    super(contextPath, PROPAGATION_QUERY, s_columns, "propagations", s_log);
  }

  /**
   * @return the table of propagations of the last refreshData
   */
  public TableUIDataSource getPropagateUIDataSource()
  {
    return getUIDataSource();
  }

  /**
   * @param row a row of the propagation table
   * @return its propagation name, or null past the last row
   */
  public String getPropagateName(int row)
  {
    return getRowName(row);
  }

  /**
   * @return the date of the propagation's last error and its message
   */
  public Vector getErrorDetails(String propagateName) throws AdminObjectException
  {
    // The third argument is the message used when the propagation has no row.
    String[] row = queryRow(ERROR_QUERY, propagateName,
                            "Propagation " + propagateName + " does not exist");
    // Always holds two elements: the error date first, then the message. Either may be null when
    // the propagation has had no error.
    Vector details = new Vector();
    details.addElement(row[0]);
    details.addElement(row[1]);
    return details;
  }

  /**
   * Drops a propagation.
   */
  public void dropPropagation(String propagateName) throws AdminObjectException
  {
    // The propagation name is the block's only bind.
    callBlock("BEGIN DBMS_PROPAGATION_ADM.DROP_PROPAGATION(propagation_name => ?); END;",
              propagateName);
  }

  /**
   * @return the version of the database the connection leads to, or null
   *         when it lists no instance
   */
  public String getDbVersion(Connection conn) throws SQLException
  {
    // Runs on the connection passed in, not on the connection the bean lists propagations with.
    return JDBCUtil.queryString(conn, VERSION_QUERY, new Object[0]);
  }
}
