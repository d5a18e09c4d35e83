/*
 * Supplies the line graph data of the default buffer cache advice. The query returns the estimated
 * size, the estimated physical reads and the size factor for each cache size, in ascending size,
 * and populate hands that query to the inherited populate along with the connection.
 */
package oracle.sysman.db.adm.inst;

import java.util.Locale;

import oracle.sysman.db.adm.util.LineGraphDataSource;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The buffer cache advice of the database: the estimated physical reads for each size of the
 * default buffer cache, in MB (V$DB_CACHE_ADVICE).
 */
public class BufferCacheAdviceDataSource extends LineGraphDataSource
{
  /**
   * Only rows of the DEFAULT pool with advice_status ON are read, so no rows come back while the
   * advice is off.
   */
  private static final String ADVICE_QUERY =
    "SELECT size_for_estimate, estd_physical_reads, size_factor FROM v$db_cache_advice " +
    "WHERE name = 'DEFAULT' AND advice_status = 'ON' ORDER BY size_for_estimate";

  public BufferCacheAdviceDataSource(Locale locale)
  {
    super(locale, "oracle.sysman.db.rsc.inst.MemoryMsg", "CACHE_SIZE_MB", "PHYSICAL_READS");
  }

  public void populate(EMConnection conn)
  {
    populate(conn, ADVICE_QUERY);
  }

  /**
   * @return the current size in MB, or 0 if the advice has none
   */
  public float getOriginalDBCacheSizeMB()
  {
    return getOriginalX();
  }
}
