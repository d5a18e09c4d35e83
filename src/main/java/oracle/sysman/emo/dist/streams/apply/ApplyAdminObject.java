/*
 * Administers one apply process through the DBA_APPLY views, the V$STREAMS_APPLY views and
 * DBMS_APPLY_ADM calls. All of them run on the connection given to setEMConnection, which must be
 * set first. The apply name comes from the context's APPLY_NAME or from setApplyName and is bound
 * into every query. Lists and beans are fields kept across requests: populate and refresh methods
 * read them again, and the statistics getters read on first use. Error handling is chained by row:
 * getErrorList, then createLCRList for one error row, then createCompareList for one message of
 * that transaction.
 */
package oracle.sysman.emo.dist.streams.apply;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * One apply process: its handlers, DML and error handlers, error transactions, details and
 * statistics. The lists are kept between requests; the populate methods read them again.
 */
public class ApplyAdminObject
{
  private static final Category s_log = Category.getInstance("emo.streams.apply");

  /**
   * Parallel to s_handlerKeys: index i names the DBA_APPLY column and the alter_apply parameter
   * for key i, and remove_ followed by that column is the parameter that removes the handler.
   */
  private static final String[] s_handlerColumns =
    { "ddl_handler", "message_handler", "precommit_handler" };
  private static final String[] s_handlerKeys = { "ddlHandler", "msgHandler", "precommitHandler" };

  private Locale m_locale;
  private EMConnection m_conn;
  private String m_applyName;
  private ApplyErrorList m_errorList;
  private TableList m_tableList = new TableList();
  private TableHandlerList m_tableHandlerList = new TableHandlerList();
  private HandlerList m_handlerList = new HandlerList();
  private LCRList m_lcrList = new LCRList();
  private CompareList m_compareList = new CompareList();
  /**
   * The transaction id of the error row that createLCRList read last; createCompareList binds it
   * together with the chosen message number.
   */
  private String m_lcrTransactionId;
  private ApplyDetailsBean m_detailsBean;
  private ApplyStatsBean m_statsBean;
  private CoordStatsBean m_coordStatsBean;
  private ReaderStatsBean m_readerStatsBean;
  private ServerStatsBean m_serverStatsBean;
  private ApplyServerDetailsBean m_serverDetails;

  /**
   * @param ctx holds the apply's name under APPLY_NAME
   */
  public ApplyAdminObject(AdminObjectContext ctx)
  {
    m_applyName = (String) ctx.getContextAttribute("APPLY_NAME");
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public void setEMConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  public void setApplyName(String applyName)
  {
    m_applyName = applyName;
  }

  // ---- general handlers

  /**
   * @return the apply's handlers under ddlHandler, msgHandler and precommitHandler; a handler
   *         that is not set is missing
   */
  public Hashtable getApplyHandlers() throws AdminObjectException
  {
    String[] row = queryRow("SELECT ddl_handler, message_handler, precommit_handler FROM " +
                            "dba_apply WHERE apply_name = ?", new String[] { m_applyName }, 3);
    Hashtable handlers = new Hashtable();
    // queryRow returns null when no apply has this name, which gives an empty table; the columns
    // follow the order of s_handlerKeys.
    for (int i = 0; row != null && i < s_handlerKeys.length; i++)
      if (row[i] != null)
        handlers.put(s_handlerKeys[i], row[i]);
    return handlers;
  }

  /**
   * Sets each handler that differs from the current one; an empty value removes the handler.
   * @return whether any handler changed
   */
  public boolean updateApplyHandlers(String ddlHandler, String msgHandler,
                                     String precommitHandler) throws AdminObjectException
  {
    Hashtable current = getApplyHandlers();
    String[] values = { ddlHandler, msgHandler, precommitHandler };
    boolean changed = false;
    for (int i = 0; i < values.length; i++)
    {
      // A null or blank value counts as empty and is compared with the current handler as text. A
      // ddlHandler of " x " against a current x changes nothing. An empty value against a set
      // handler removes it. An empty value against no handler is skipped.
      String value = values[i] == null ? "" : values[i].trim();
      Object old = current.get(s_handlerKeys[i]);
      if (value.equals(old == null ? "" : old))
        continue;
      if (value.equals(""))
        deleteHandler(s_handlerKeys[i]);
      else
        execute(m_conn, "begin dbms_apply_adm.alter_apply(apply_name => ?, " +
                s_handlerColumns[i] + " => ?); end;", new Object[] { m_applyName, value });
      changed = true;
    }
    return changed;
  }

  /**
   * @param handler ddlHandler, msgHandler or precommitHandler
   */
  public void deleteHandler(String handler) throws AdminObjectException
  {
    // A key not in s_handlerKeys runs nothing; msgHandler runs alter_apply with
    // remove_message_handler => true.
    for (int i = 0; i < s_handlerKeys.length; i++)
      if (s_handlerKeys[i].equals(handler))
        execute(m_conn, "begin dbms_apply_adm.alter_apply(apply_name => ?, remove_" +
                s_handlerColumns[i] + " => true); end;", new Object[] { m_applyName });
  }

  // ---- DML and error handlers

  public TableHandlerList getTableHandlerList()
  {
    return m_tableHandlerList;
  }

  /**
   * Reads the tables that have a handler of this apply or a general one.
   */
  public void populateTableHandlerList() throws AdminObjectException
  {
    // Rows with a null apply name are handlers of every apply process; DISTINCT folds a table's
    // several operation and handler rows into one.
    fill(m_tableHandlerList, "SELECT DISTINCT object_owner, object_name FROM " +
         "dba_apply_dml_handlers WHERE apply_name = ? OR apply_name IS NULL " +
         "ORDER BY object_owner, object_name", new String[] { m_applyName }, 2);
  }

  public TableList getTableList()
  {
    return m_tableList;
  }

  public void clearTableList()
  {
    // Replaces the rows with an empty vector, so a new search starts from an empty table.
    m_tableList.setRows(new Vector());
  }

  /**
   * Finds the tables whose owner and name match the patterns (% and _ as in LIKE, no case); an
   * empty pattern matches all.
   */
  public void populateTableList(String schemaName, String tableName) throws AdminObjectException
  {
    // pattern trims and upper-cases each value and turns a blank one into %: " scott " searches
    // for SCOTT.
    fill(m_tableList, "SELECT owner, table_name FROM dba_tables WHERE owner LIKE ? AND " +
         "table_name LIKE ? ORDER BY owner, table_name",
         new String[] { pattern(schemaName), pattern(tableName) }, 2);
  }

  public HandlerList getHandlerList()
  {
    return m_handlerList;
  }

  /**
   * Reads the handlers of one table, one row per operation.
   */
  public void populateHandlerList(String schemaName, String tableName)
    throws AdminObjectException
  {
    List rows = query("SELECT operation_name, error_handler, apply_name, user_procedure FROM " +
                      "dba_apply_dml_handlers WHERE object_owner = ? AND object_name = ? AND " +
                      "(apply_name = ? OR apply_name IS NULL)",
                      new String[] { schemaName, tableName, m_applyName }, 4);
    Vector handlerRows = new Vector();
    // Builds one row per operation in HandlerList.OPERATIONS, with these columns: operation, this
    // apply's DML handler, its error handler, the general DML handler and the general error
    // handler. An operation with no handler keeps nulls, and database rows for other operations
    // are dropped.
    for (int op = 0; op < HandlerList.OPERATIONS.length; op++)
    {
      Object[] handlers = { HandlerList.OPERATIONS[op], null, null, null, null };
      for (int i = 0; i < rows.size(); i++)
      {
        String[] row = (String[]) rows.get(i);
        if (row[0].equals(handlers[0]))
          handlers[1 + ("Y".equals(row[1]) ? 1 : 0) + (row[2] == null ? 2 : 0)] = row[3];
      }
      handlerRows.addElement(handlers);
    }
    m_handlerList.setRows(handlerRows);
  }

  /**
   * Sets one handler of a table's operation when it differs from the one read last; an empty
   * value removes it, a null one (not posted) changes nothing.
   * @param general Y for a handler of every apply process
   * @param error Y for the error handler, N for the DML handler
   * @return whether the handler changed
   */
  public boolean setDMLHandler(String schemaName, String tableName, String operation,
                               String handler, String general, String error)
    throws AdminObjectException
  {
    if (handler == null)
      return false;
    handler = handler.trim();
    // Uses the same column layout as populateHandlerList: error Y with general N gives column 2.
    int column = 1 + ("Y".equals(error) ? 1 : 0) + ("Y".equals(general) ? 2 : 0);
    Object old = null;
    // The old value comes from the handler list as populateHandlerList read it last, so that list
    // must hold this table's handlers for the comparison to hold.
    for (int i = 0; i < m_handlerList.getRowCount(); i++)
      if (operation.equals(m_handlerList.getDataAt(i, 0)))
        old = m_handlerList.getDataAt(i, column);
    if (handler.equals(old == null ? "" : old))
      return false;
    // Binds a null apply name for a general handler and a null procedure for an empty one;
    // error_handler goes in as a Boolean through setObject.
    execute(m_conn, "begin dbms_apply_adm.set_dml_handler(object_name => ?, object_type => " +
            "'TABLE', operation_name => ?, error_handler => ?, user_procedure => ?, " +
            "apply_name => ?); end;",
            new Object[] { schemaName + "." + tableName, operation,
                           Boolean.valueOf("Y".equals(error)),
                           handler.equals("") ? null : handler,
                           "Y".equals(general) ? null : m_applyName });
    return true;
  }

  /**
   * Removes every handler of a table that the handler list shows: this apply's and the general
   * ones, DML and error handlers.
   */
  public void deleteDMLHandlers(String schemaName, String tableName) throws AdminObjectException
  {
    // The list is read first so that setDMLHandler compares against current values and skips
    // nothing that is set. It is not read again afterwards, so it still shows the removed
    // handlers.
    populateHandlerList(schemaName, tableName);
    for (int row = 0; row < m_handlerList.getRowCount(); row++)
      for (int column = 1; column <= 4; column++)
        if (m_handlerList.getDataAt(row, column) != null)
          setDMLHandler(schemaName, tableName, (String) m_handlerList.getDataAt(row, 0), "",
                        column > 2 ? "Y" : "N", column % 2 == 0 ? "Y" : "N");
  }

  // ---- error transactions

  /**
   * @return the apply's error transactions, read when first asked for and again while none
   *         were found
   */
  public ApplyErrorList getErrorList(String target, String type) throws AdminObjectException
  {
    // The list is created on the first call, and while it stays empty every call queries again.
    if (m_errorList == null || m_errorList.getSize() == 0)
    {
      if (m_errorList == null)
        m_errorList = new ApplyErrorList();
      populateErrorList();
    }
    return m_errorList;
  }

  public void populateErrorList() throws AdminObjectException
  {
    // Fills m_errorList, so getErrorList must have created it first; column 0 is the local
    // transaction id that the per-row calls use.
    fill(m_errorList, "SELECT local_transaction_id, source_database, error_number, " +
         "error_message, message_count FROM dba_apply_error WHERE apply_name = ? " +
         "ORDER BY local_transaction_id", new String[] { m_applyName }, 5);
  }

  /**
   * Executes the error transaction of one row of the error list.
   */
  public boolean executeErrors(int row) throws AdminObjectException
  {
    return errorCall("execute_error", row);
  }

  public boolean deleteErrors(int row) throws AdminObjectException
  {
    return errorCall("delete_error", row);
  }

  public boolean executeAllErrors() throws AdminObjectException
  {
    // Runs on every error of this apply, then reads the list again so it shows what remains.
    execute(m_conn, "begin dbms_apply_adm.execute_all_errors(apply_name => ?); end;",
            new Object[] { m_applyName });
    populateErrorList();
    return true;
  }

  public boolean deleteAllErrors() throws AdminObjectException
  {
    execute(m_conn, "begin dbms_apply_adm.delete_all_errors(apply_name => ?); end;",
            new Object[] { m_applyName });
    populateErrorList();
    return true;
  }

  private boolean errorCall(String procedure, int row) throws AdminObjectException
  {
    // Without an error list, or without an id in that row, nothing runs and the result is false.
    // The list is not read again, so its rows keep their old indexes.
    Object id = m_errorList == null ? null : m_errorList.getDataAt(row, 0);
    if (id == null)
      return false;
    execute(m_conn, "begin dbms_apply_adm." + procedure + "(local_transaction_id => ?); end;",
            new Object[] { id });
    return true;
  }

  // ---- details and statistics

  /**
   * @return the details bean, with the apply's settings read again
   */
  public ApplyDetailsBean getApplyDetailsBean() throws AdminObjectException
  {
    if (m_detailsBean == null)
      m_detailsBean = new ApplyDetailsBean();
    // The bean is kept, but its details are read again on every call, which costs a query each
    // time. Null columns are removed, and a missing apply leaves the previous values.
    loadRow(m_detailsBean.getDetails(), "SELECT * FROM dba_apply WHERE apply_name = ?",
            new String[] { m_applyName });
    return m_detailsBean;
  }

  /**
   * @return the table of the rules found by the last search
   */
  public SimpleTableUIDataSource getDataSource() throws AdminObjectException
  {
    return getApplyDetailsBean().getDataSource();
  }

  /**
   * Finds the apply's rules of one level (TABLE, SCHEMA or GLOBAL; any other type finds all)
   * whose schema or object name matches the search string (LIKE, no case).
   */
  public void populateSearchData(String searchType, String searchString)
    throws AdminObjectException
  {
    // After trim and upper-case, any level other than TABLE, SCHEMA or GLOBAL becomes %, which
    // matches every rule type: "schema " gives SCHEMA and ALL gives %.
    String level = searchType == null ? "" : searchType.trim().toUpperCase();
    if (!level.equals("TABLE") && !level.equals("SCHEMA") && !level.equals("GLOBAL"))
      level = "%";
    // The search string is wrapped in % on both sides: emp gives %EMP%, and a null or blank string
    // gives %%, which matches every rule.
    String match = "%" + (searchString == null ? "" : searchString.trim().toUpperCase()) + "%";
    // COALESCE turns a null schema or object name into a space, so rules without one still match
    // %% but never a non-empty trimmed search. Calling getApplyDetailsBean here also reads the
    // apply's details again.
    getApplyDetailsBean().getObjects().setRows(query(
      "SELECT rule_set_type, streams_rule_type, rule_type, schema_name, object_name, rule_name " +
      "FROM dba_streams_rules WHERE streams_type = 'APPLY' AND streams_name = ? AND " +
      "streams_rule_type LIKE ? AND (UPPER(COALESCE(schema_name, ' ')) LIKE ? OR " +
      "UPPER(COALESCE(object_name, ' ')) LIKE ?) ORDER BY rule_name",
      new String[] { m_applyName, level, match, match }, 6));
  }

  public ApplyStatsBean getApplyStatsBean() throws AdminObjectException
  {
    // Read on first request only; later calls return the same bean until refreshStatsBean runs.
    if (m_statsBean == null)
      refreshStatsBean();
    return m_statsBean;
  }

  /**
   * Reads the statistics of the apply's queue again.
   */
  public void refreshStatsBean() throws AdminObjectException
  {
    // A new bean each time, so values from an earlier read do not carry over, and callers holding
    // the old bean keep its old values.
    m_statsBean = new ApplyStatsBean();
    // DBA_APPLY supplies the queue owner and name that pick the V$BUFFERED_QUEUES row.
    loadRow(m_statsBean, "SELECT q.* FROM v$buffered_queues q, dba_apply a WHERE " +
            "a.apply_name = ? AND q.queue_schema = a.queue_owner AND q.queue_name = a.queue_name",
            new String[] { m_applyName });
  }

  public CoordStatsBean getCoordStatsBean() throws AdminObjectException
  {
    // Follows the same lazy pattern as the apply statistics: read on first request, replaced on
    // refresh.
    if (m_coordStatsBean == null)
      refreshCoordStatsBean();
    return m_coordStatsBean;
  }

  public void refreshCoordStatsBean() throws AdminObjectException
  {
    m_coordStatsBean = new CoordStatsBean();
    loadRow(m_coordStatsBean, "SELECT * FROM v$streams_apply_coordinator WHERE apply_name = ?",
            new String[] { m_applyName });
  }

  public ReaderStatsBean getReaderStatsBean() throws AdminObjectException
  {
    if (m_readerStatsBean == null)
      refreshReaderStatsBean();
    return m_readerStatsBean;
  }

  public void refreshReaderStatsBean() throws AdminObjectException
  {
    m_readerStatsBean = new ReaderStatsBean();
    loadRow(m_readerStatsBean, "SELECT * FROM v$streams_apply_reader WHERE apply_name = ?",
            new String[] { m_applyName });
  }

  public ServerStatsBean getServerStatsBean() throws AdminObjectException
  {
    if (m_serverStatsBean == null)
      refreshServerStatsBean();
    return m_serverStatsBean;
  }

  public void refreshServerStatsBean() throws AdminObjectException
  {
    m_serverStatsBean = new ServerStatsBean();
    // One row per apply server, ordered by server id; these ids are what getApplyServerDetails
    // takes.
    fill(m_serverStatsBean, "SELECT server_id, state, total_assigned, total_messages_applied, " +
         "total_admin FROM v$streams_apply_server WHERE apply_name = ? ORDER BY server_id",
         new String[] { m_applyName }, 5);
  }

  /**
   * @return the statistics of one apply server, read when first asked for
   */
  public ApplyServerDetailsBean getApplyServerDetails(String serverID)
    throws AdminObjectException
  {
    // The cached bean is reused only for the same server id; another id builds a new bean and
    // reads it.
    if (m_serverDetails == null || !serverID.equals(m_serverDetails.get("SERVER_ID")))
    {
      m_serverDetails = new ApplyServerDetailsBean();
      // Stored before the read because refreshServerDetailsBean binds it; SELECT * then overwrites
      // it with the column value.
      m_serverDetails.put("SERVER_ID", serverID);
      refreshServerDetailsBean();
    }
    return m_serverDetails;
  }

  /**
   * Reads the statistics of the apply server shown last again.
   */
  public void refreshServerDetailsBean() throws AdminObjectException
  {
    // Does nothing before any server has been shown.
    if (m_serverDetails != null)
      loadRow(m_serverDetails, "SELECT * FROM v$streams_apply_server WHERE apply_name = ? " +
              "AND server_id = ?",
              new String[] { m_applyName, (String) m_serverDetails.get("SERVER_ID") });
  }

  // ---- error transaction messages

  /**
   * Reads the messages (LCRs) of the error transaction in a row of the error list: message
   * number, object owner, object name and operation.
   */
  public void createLCRList(int row) throws AdminObjectException
  {
    Object id = m_errorList == null ? null : m_errorList.getDataAt(row, 0);
    // Stored for createCompareList; with no error list, both the id and the bind are null.
    m_lcrTransactionId = (String) id;
    fill(m_lcrList, "SELECT transaction_message_number, object_owner, object_name, operation " +
         "FROM dba_apply_error_messages WHERE local_transaction_id = ? " +
         "ORDER BY transaction_message_number", new String[] { (String) id }, 4);
  }

  public LCRList getLCRList()
  {
    return m_lcrList;
  }

  /**
   * Reads the column values of an LCR of the list: column name, old value, new value and the
   * current value of the row it changes.
   */
  public CompareList createCompareList(int row) throws AdminObjectException
  {
    // Needs createLCRList first: the transaction id comes from it, and the row indexes the LCR
    // list it filled, whose column 0 is the message number.
    fill(m_compareList, "SELECT column_name, old_value, new_value, current_value " +
         "FROM dba_apply_error_message_values WHERE local_transaction_id = ? " +
         "AND transaction_message_number = ? ORDER BY column_name",
         new String[] { m_lcrTransactionId, (String) m_lcrList.getDataAt(row, 0) }, 4);
    return m_compareList;
  }

  public CompareList getCompareList()
  {
    return m_compareList;
  }

  // ---- shared

  /**
   * Runs a PL/SQL block with its binds.
   */
  static void execute(EMConnection conn, String block, Object[] binds)
    throws AdminObjectException
  {
    try
    {
      CallableStatement stmt = conn.prepareCall(block);
      try
      {
        // setObject takes each bind as given, both Strings and the Boolean error flag; the
        // statement is closed even when execution fails.
        for (int i = 0; i < binds.length; i++)
          stmt.setObject(i + 1, binds[i]);
        stmt.execute();
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      // The failing block is logged with the full exception, since only its message reaches the
      // caller.
      s_log.error(block, e);
      throw new AdminObjectException(e.getMessage());
    }
  }

  List query(String sql, String[] binds, int columns) throws AdminObjectException
  {
    try
    {
      // columns is the number of columns read into each String[] row.
      return m_conn.executeQuery(sql, binds, columns);
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }

  /**
   * @return the first row, or null
   */
  String[] queryRow(String sql, String[] binds, int columns) throws AdminObjectException
  {
    List rows = query(sql, binds, columns);
    return rows.isEmpty() ? null : (String[]) rows.get(0);
  }

  private void fill(ApplyList list, String sql, String[] binds, int columns)
    throws AdminObjectException
  {
    list.setRows(query(sql, binds, columns));
  }

  /**
   * Puts the columns of the query's first row into a table by column name; null values remove
   * the columns and a missing row leaves the table as it is.
   */
  private void loadRow(Hashtable bean, String sql, String[] binds) throws AdminObjectException
  {
    try
    {
      PreparedStatement stmt = m_conn.prepareStatement(sql);
      try
      {
        for (int i = 0; i < binds.length; i++)
          stmt.setString(i + 1, binds[i]);
        ResultSet rs = stmt.executeQuery();
        // Unlike QueueMessageStatsBean, the table is not cleared first: null columns remove their
        // keys and other keys stay. Keys are upper-cased column names such as APPLY_NAME.
        if (rs.next())
          for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
            if (rs.getString(i) != null)
              bean.put(rs.getMetaData().getColumnName(i).toUpperCase(), rs.getString(i));
            else
              bean.remove(rs.getMetaData().getColumnName(i).toUpperCase());
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }

  private static String pattern(String value)
  {
    // Null or blank becomes %, which matches everything; anything else is trimmed and upper-cased,
    // and any % and _ it contains still act as wildcards.
    return value == null || value.trim().equals("") ? "%" : value.trim().toUpperCase();
  }
}
