/*
 * Supplies the line graph data of the shared pool advice. The query returns the size, the
 * estimated time saved and the size factor for each estimated pool size, and populate passes that
 * query to the inherited populate with the connection.
 */
package oracle.sysman.db.adm.inst;

import java.util.Locale;

import oracle.sysman.db.adm.util.LineGraphDataSource;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The shared pool advice of the database: the estimated library cache time saved, in seconds,
 * for each size of the shared pool, in MB (V$SHARED_POOL_ADVICE).
 */
public class SharedPoolAdviceDataSource extends LineGraphDataSource
{
  /**
   * All rows are read and sorted by size, so x rises from the first row to the last.
   */
  private static final String ADVICE_QUERY =
    "SELECT shared_pool_size_for_estimate, estd_lc_time_saved, shared_pool_size_factor " +
    "FROM v$shared_pool_advice ORDER BY shared_pool_size_for_estimate";

  public SharedPoolAdviceDataSource(Locale locale)
  {
    super(locale, "oracle.sysman.db.rsc.inst.MemoryMsg", "SHARED_POOL_SIZE_MB", "TIME_SAVED");
  }

  public void populate(EMConnection conn)
  {
    populate(conn, ADVICE_QUERY);
  }

  /**
   * @return the current size in MB, or 0 if the advice has none
   */
  public float getOriginalSharedPoolSizeMB()
  {
    return getOriginalX();
  }
}
