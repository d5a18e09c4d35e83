/*
 * Reads the active session history samples newer than five minutes before the collection time,
 * through the thread's shared JDBC connection. Each sample becomes an AshRawData with a count of
 * one, and the same rows are handed to five dimension builders inside an AshProcessedData. The
 * result carries a one-column type header built once at class load. When the feature check fails,
 * the collection yields null.
 */
package oracle.sysman.emo.perf.metric.rt;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import oracle.sysman.emSDK.emd.dtd.Metric;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.TypeHeader;
import oracle.sysman.emo.perf.metric.ash.AshHelper;
import oracle.sysman.emo.perf.metric.ash.AshProcessedData;
import oracle.sysman.emo.perf.metric.ash.AshRawData;
import oracle.sysman.emo.perf.metric.ash.FileData;
import oracle.sysman.emo.perf.metric.ash.ObjData;
import oracle.sysman.emo.perf.metric.ash.SMAData;
import oracle.sysman.emo.perf.metric.ash.SessionData;
import oracle.sysman.emo.perf.metric.ash.SqlData;
import oracle.sysman.emo.perf.metric.eng.MetricCached;
import oracle.sysman.emo.perf.metric.eng.MetricColType;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Rolls the active session history of the last five minutes up into sql, session, file, object
 * and service/module/action dimensions: the metric ASH_ROLLUP, which the wait details page asks
 * for on databases with the server manager feature (feature 0), where WAIT_ROLLUP gives nothing.
 */
public class DbAshRollup extends MetricCached
{
  /** 300000 ms: the five minutes of history rolled up */
  private static final long WINDOW_MILLI = 300000L;

  protected MetricResult getData(Date date, Object clientContext) throws Exception
  {
    // The connection belongs to the target and is shared by the thread's metrics, so it is not
    // closed here.
    EMConnection conn = (EMConnection)getCollectorThread().getConnection();
    // the history is there only with the server manager feature
    if (!conn.isFeatureEnabled(0))
      return null;
    // A collection time t selects samples with sample_time strictly after t minus 300000 ms; a
    // sample exactly at the boundary is left out.
    AshRawData[] rows = _fetchAshRawData(conn, new Timestamp(date.getTime() - WINDOW_MILLI));

    // Five slots, indexed 0 to 4 by the calls below; changing the number of dimensions means
    // changing both.
    AshProcessedData processedData = new AshProcessedData(5);
    processedData.setDimensionData(0, new SqlData(rows));
    processedData.setDimensionData(1, new SessionData(rows));
    processedData.setDimensionData(2, new FileData(rows));
    processedData.setDimensionData(3, new ObjData(rows));
    processedData.setDimensionData(4, new SMAData(rows));

    MetricResult result = new MetricResult();
    result.setTypeHdr(s_header);
    result.setDataObject(processedData);
    return result;
  }

  /**
   * @return one row per history sample taken after the given time; sessions on CPU get wait
   * state 0, the others the state of their wait class
   */
  private static AshRawData[] _fetchAshRawData(EMConnection conn, Timestamp since)
    throws Exception
  {
    ArrayList dataArray = new ArrayList();
    PreparedStatement statement = null;
    ResultSet rs = null;
    try
    {
      // The (+) outer join keeps samples whose service hash matches no service, with a null
      // service name.
      statement = conn.prepareStatement(
        "SELECT a.session_id, a.session_serial#, a.user_id, a.program, a.sql_id, " +
        "a.sql_plan_hash_value, a.event, a.wait_class, a.session_state, a.current_file#, " +
        "a.current_obj#, s.name, a.module, a.action " +
        "FROM v$active_session_history a, v$services s " +
        "WHERE a.service_hash = s.name_hash(+) AND a.sample_time > ?");
      statement.setTimestamp(1, since);
      rs = statement.executeQuery();
      while (rs.next())
      {
        AshRawData row = new AshRawData();
        // Each row counts as one sample, so dimension totals are sample counts.
        row.setCount(1);
        row.setSessionId(rs.getLong(1));
        row.setSessionSerialNumber(rs.getLong(2));
        row.setUserId(rs.getLong(3));
        row.setProgram(rs.getString(4));
        row.setSqlId(rs.getString(5));
        row.setSqlPlanHash(rs.getLong(6));
        row.setWaitEvent(rs.getString(7));
        // The session state is checked first, so a session on CPU gets index 0 whatever its wait
        // class.
        row.setWaitStateIdx("ON CPU".equals(rs.getString(9)) ?
                              0 : AshHelper.getWaitStateIndexForClass(rs.getString(8)));
        // JDBC's getInt and getLong return 0 for SQL NULL, so a missing file or object number
        // becomes 0.
        row.setFileNum(rs.getInt(10));
        row.setObjNum(rs.getLong(11));
        row.setService(rs.getString(12));
        row.setModule(rs.getString(13));
        row.setAction(rs.getString(14));
        dataArray.add(row);
      }
    }
    finally
    {
      // Runs even when the query or a row read fails, so the statement and result set are closed
      // on every path.
      JDBCUtil.close(statement, rs);
    }
    return (AshRawData[])dataArray.toArray(new AshRawData[dataArray.size()]);
  }

  private static TypeHeader s_header = new TypeHeader();

  /**
   * Runs after s_header's initialiser because static initialisers run in textual order; every
   * result shares this one header.
   */
  static
  {
    s_header.addColType(new MetricColType("dbObj", Metric.TYPES[1], 0));
  }
}
