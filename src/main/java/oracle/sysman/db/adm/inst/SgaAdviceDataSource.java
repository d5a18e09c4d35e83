/*
 * Supplies the SGA target advice for a line graph and, in the same populate call, reads the
 * largest SGA the instance can grow to. The advice query goes to the inherited populate. The
 * maximum is read by a query of its own and kept for getMaxSgaMB and compareMaxSGA. SgaLineGraph
 * uses that value to mark the limit on the graph.
 */
package oracle.sysman.db.adm.inst;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import oracle.sysman.db.adm.util.LineGraphDataSource;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The SGA target advice of the database: the estimated DB time for each SGA target, in MB
 * (V$SGA_TARGET_ADVICE), and the largest SGA the instance can grow to (V$SGAINFO).
 */
public class SgaAdviceDataSource extends LineGraphDataSource
{
  private static final String ADVICE_QUERY =
    "SELECT sga_size, estd_db_time, sga_size_factor FROM v$sga_target_advice ORDER BY sga_size";

  public SgaAdviceDataSource(Locale locale)
  {
    super(locale, "oracle.sysman.db.rsc.inst.MemoryMsg", "SGA_SIZE_MB", "DB_TIME");
  }

  private static final String MAX_SGA_QUERY =
    "SELECT bytes / 1048576 FROM v$sgainfo WHERE name = 'Maximum SGA Size'";

  /**
   * Double.MAX_VALUE stands for unknown, so every finite size then compares as within the limit.
   */
  private double m_maxSgaMB = Double.MAX_VALUE;

  public void populate(EMConnection conn)
  {
    populate(conn, ADVICE_QUERY);
    // Reset before each read, so a failed or empty query leaves the maximum unknown rather than
    // the value of an earlier populate.
    m_maxSgaMB = Double.MAX_VALUE;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(MAX_SGA_QUERY);
      rs = stmt.executeQuery();
      // Only the first row is read; no row leaves the maximum unknown.
      if (rs.next())
        m_maxSgaMB = rs.getDouble(1);
    }
    catch (SQLException e)
    {
      // A failure of the maximum query is logged, not thrown, so the advice rows read above stay
      // in place.
      s_log.error(e, e);
    }
    finally
    {
      // Runs after success and failure alike.
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * @return the largest SGA in MB the instance can grow to, or Double.MAX_VALUE if unknown
   */
  public double getMaxSgaMB()
  {
    return m_maxSgaMB;
  }

  /**
   * @return negative if an SGA of the given size in MB exceeds the largest the instance can grow
   *         to, else zero or positive
   */
  public int compareMaxSGA(double sgaSizeMB)
  {
    // Compares the maximum with the size. A maximum of 3072 against 4096 gives a negative result,
    // equal values give zero, and an unknown maximum gives a positive result.
    return Double.compare(m_maxSgaMB, sgaSizeMB);
  }

  /**
   * @return the current size in MB, or 0 if the advice has none
   */
  public float getOriginalSgaTargetMB()
  {
    return getOriginalX();
  }

  private static Category s_log = Category.getInstance("em.db.adm.memory");
}
