/*
 * Builds five top-consumer tables for a cluster database, one query each, with their SQL assembled
 * once from the statistic list. init runs every query through load, which binds the statistic
 * names, converts the rows and either creates a table or refills the existing one. Passing the old
 * table back in is what preserves the user's sort and block across refreshes. Headers come from
 * the TopConsumersMsg bundle in the bean's locale.
 */
package oracle.sysman.emo.rac.perform.cnsmr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.sysman.db.rsc.inst.TopConsumersMsg;
import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.emo.rac.RacTableDataSource;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The bean of a cluster database's Top Consumers overview: the services, service modules, service
 * module actions, clients and user sessions that used the most database time, summed over all the
 * instances of the cluster (GV$ views). Each is a table shown a block at a time, in descending
 * order of DB time until the user sorts it; a refresh keeps the table's sort and block.
 */
public class RacOverview extends DBMonitoringObject
{
  /**
   * The statistics summed for each consumer, and their column headers. The first TIME_STATS are
   * times in microseconds, shown in seconds.
   */
  private static final String[] s_stats =
    {"DB time", "DB CPU", "user calls", "physical reads", "session logical reads"};
  /**
   * Bundle keys of the headers, in the same order as s_stats; the two arrays must stay aligned.
   */
  private static final String[] s_statKeys =
    {"DB_TIME", "CPU_TIME", "USER_CALLS", "PHYSICAL_READS", "LOGICAL_READS"};
  /**
   * Only the first two statistics, DB time and DB CPU, are times, and the sessions table reads
   * just these two.
   */
  private static final int TIME_STATS = 2;

  /**
   * Example: with five statistics, the SQL has five SUM(CASE ...) columns, each needing a name
   * bind, then an IN list of five more, for ten binds in all.
   */
  private static final String SERVICES_SQL =
    "SELECT st.service_name, " + sums(s_stats.length) + " FROM gv$service_stats st " +
    "WHERE st.stat_name IN (" + binds(s_stats.length) + ") GROUP BY st.service_name";

  /**
   * The aggregation type bind sits between the sum binds and the IN list, matching the bind order
   * in load.
   */
  private static final String MODULES_SQL =
    "SELECT st.service_name, st.module, " + sums(s_stats.length) +
    " FROM gv$serv_mod_act_stats st " +
    "WHERE st.aggregation_type = ? AND st.stat_name IN (" + binds(s_stats.length) + ") " +
    "GROUP BY st.service_name, st.module";

  private static final String ACTIONS_SQL =
    "SELECT st.service_name, st.module, st.action, " + sums(s_stats.length) +
    " FROM gv$serv_mod_act_stats st " +
    "WHERE st.aggregation_type = ? AND st.stat_name IN (" + binds(s_stats.length) + ") " +
    "GROUP BY st.service_name, st.module, st.action";

  private static final String CLIENTS_SQL =
    "SELECT st.client_identifier, " + sums(s_stats.length) + " FROM gv$client_stats st " +
    "WHERE st.stat_name IN (" + binds(s_stats.length) + ") GROUP BY st.client_identifier";

  /**
   * Sessions sum only the two time statistics, and the session type bind is placed where load puts
   * the filter.
   */
  private static final String SESSIONS_SQL =
    "SELECT s.inst_id, s.sid, s.username, s.service_name, s.module, " + sums(TIME_STATS) +
    " FROM gv$session s, gv$sess_time_model st " +
    "WHERE st.inst_id = s.inst_id AND st.sid = s.sid AND s.type = ? " +
    "AND st.stat_name IN (" + binds(TIME_STATS) + ") " +
    "GROUP BY s.inst_id, s.sid, s.username, s.service_name, s.module";

  /**
   * The default auto-refresh period in seconds, kept as the string the page uses.
   */
  private String m_refreshChoice = "15";
  private Date   m_dateCollected = null;

  private RacTableDataSource m_topServices = null;
  private RacTableDataSource m_topSM = null;
  private RacTableDataSource m_topSMA = null;
  private RacTableDataSource m_topClients = null;
  private RacTableDataSource m_topSessions = null;

  /**
   * Collects the top consumers of the cluster and stamps the collection date.
   */
  protected void init(EMConnection conn) throws Exception
  {
    // Each table is passed back in, so after the first run a refresh reuses it and keeps its sort
    // and first visible row.
    m_topServices = load(m_topServices, conn, SERVICES_SQL, new String[] {"SERVICE"}, null,
                         s_stats.length);
    m_topSM = load(m_topSM, conn, MODULES_SQL, new String[] {"SERVICE", "MODULE"},
                   "SERVICE_MODULE", s_stats.length);
    m_topSMA = load(m_topSMA, conn, ACTIONS_SQL, new String[] {"SERVICE", "MODULE", "ACTION"},
                    "SERVICE_MODULE_ACTION", s_stats.length);
    m_topClients = load(m_topClients, conn, CLIENTS_SQL, new String[] {"CLIENT_ID"}, null,
                        s_stats.length);
    m_topSessions = load(m_topSessions, conn, SESSIONS_SQL,
                         new String[] {"INSTANCE", "SID", "USERNAME", "SERVICE", "MODULE"},
                         "USER", TIME_STATS);
    // Stamped only after all five queries. If one throws, the tables loaded before it are already
    // updated but the date keeps its old value.
    m_dateCollected = now();
  }

  /**
   * Runs a consumer query and puts its rows in the table, creating the table on the first run.
   * The query's binds are the statistics of its sums, the filter (when not null), and the
   * statistics again for its IN list. Each row is the key columns then the statistics.
   */
  private RacTableDataSource load(RacTableDataSource table, EMConnection conn, String sql,
                                  String[] keys, String filter, int statCount) throws SQLException
  {
    Vector rows = new Vector();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(sql);
      // p walks the bind positions in the order the SQL text places them. For modules that is 1 to
      // 5 for the sums, 6 for the filter and 7 to 11 for the IN list.
      int p = 1;
      for (int i = 0; i < statCount; i++)
        stmt.setString(p++, s_stats[i]);
      if (filter != null)
        stmt.setString(p++, filter);
      for (int i = 0; i < statCount; i++)
        stmt.setString(p++, s_stats[i]);
      rs = stmt.executeQuery();
      while (rs.next())
      {
        Object[] row = new Object[keys.length + statCount];
        for (int i = 0; i < keys.length; i++)
        {
          // names, and whole numbers (instance, SID)
          row[i] = rs.getObject(i + 1);
          // Numeric keys such as instance and SID may come back as any Number subclass; converting
          // them to Long makes them sort and display as whole numbers.
          if (row[i] instanceof Number)
            row[i] = new Long(((Number)row[i]).longValue());
        }
        for (int i = 0; i < statCount; i++)
        {
          // getDouble turns a NULL sum into 0.
          double value = rs.getDouble(keys.length + i + 1);
          // Example: a DB time sum of 2500000 microseconds becomes 2.5 seconds, while counts are
          // truncated to whole Longs.
          row[keys.length + i] = (i < TIME_STATS) ? (Object)new Double(value / 1000000)
                                                  : (Object)new Long((long)value);
        }
        rows.add(row);
      }
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }

    // An existing table keeps its headers, locale and sort; its setObjects reapplies that sort to
    // the new rows.
    if (table != null)
    {
      table.setObjects(rows);
      return table;
    }
    ResourceBundle rb = getBundle();
    String[] names = new String[keys.length + statCount];
    for (int i = 0; i < names.length; i++)
      names[i] = rb.getString(i < keys.length ? keys[i] : s_statKeys[i - keys.length]);
    table = new RacTableDataSource(rows, names);
    table.setLocale(getLocale());
    table.setContextPath(getContextPath());
    // The first sort is descending on DB time, the column right after the keys.
    table.sort(keys.length, false);
    return table;
  }

  /**
   * Collects the top consumers again, on the bean's connection.
   */
  public void refresh() throws Exception
  {
    refresh(getConnection());
  }

  public String getHeader()
  {
    return MessageFormat.format(getBundle().getString("TOP_CONSUMERS_HEADER"),
                                new Object[] {getTargetName()});
  }

  /**
   * @return the page's auto-refresh period in seconds, "-1" for manual refresh
   */
  public String getRefreshChoice()
  {
    return m_refreshChoice;
  }

  public void setRefreshChoice(String refreshChoice)
  {
    m_refreshChoice = refreshChoice;
  }

  /**
   * @return when the top consumers were collected, in the target's time
   */
  public Date getDateCollected()
  {
    return m_dateCollected;
  }

  /**
   * Services: service, then the statistics.
   */
  public RacTableDataSource getTopServices()
  {
    return m_topServices;
  }

  /**
   * Service modules: service, module, then the statistics.
   */
  public RacTableDataSource getTopSM()
  {
    return m_topSM;
  }

  /**
   * Service module actions: service, module, action, then the statistics.
   */
  public RacTableDataSource getTopSMA()
  {
    return m_topSMA;
  }

  /**
   * Clients: client identifier, then the statistics.
   */
  public RacTableDataSource getTopClients()
  {
    return m_topClients;
  }

  /**
   * User sessions: instance number, SID, user, service, module, DB time and CPU time.
   */
  public RacTableDataSource getTopSessions()
  {
    return m_topSessions;
  }

  private ResourceBundle getBundle()
  {
    // Looked up on each call, so the bean's current locale is always used.
    return ResourceBundle.getBundle(TopConsumersMsg.class.getName(), getLocale());
  }

  /**
   * @return n sums of st.value, one for each statistic name bound in turn
   */
  private static String sums(int n)
  {
    // Example: sums(2) gives two CASE sums separated by a comma, each ? being a statistic name
    // that load binds.
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < n; i++)
      buf.append(i == 0 ? "" : ", ")
         .append("SUM(CASE WHEN st.stat_name = ? THEN st.value ELSE 0 END)");
    return buf.toString();
  }

  /**
   * @return n bind markers
   */
  private static String binds(int n)
  {
    StringBuffer buf = new StringBuffer();
    // Example: binds(3) gives "?, ?, ?".
    for (int i = 0; i < n; i++)
      buf.append(i == 0 ? "?" : ", ?");
    return buf.toString();
  }
}
