/*
 * Supplies the line graph data of the java pool advice. The query returns the size, the estimated
 * time saved and the size factor for each estimated pool size, and populate passes that query to
 * the inherited populate with the connection.
 */
package oracle.sysman.db.adm.inst;

import java.util.Locale;

import oracle.sysman.db.adm.util.LineGraphDataSource;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The java pool advice of the database: the estimated library cache time saved, in seconds,
 * for each size of the java pool, in MB (V$JAVA_POOL_ADVICE).
 */
public class JavaPoolAdviceDataSource extends LineGraphDataSource
{
  /**
   * All rows are read and sorted by size, so x rises from the first row to the last.
   */
  private static final String ADVICE_QUERY =
    "SELECT java_pool_size_for_estimate, estd_lc_time_saved, java_pool_size_factor " +
    "FROM v$java_pool_advice ORDER BY java_pool_size_for_estimate";

  public JavaPoolAdviceDataSource(Locale locale)
  {
    super(locale, "oracle.sysman.db.rsc.inst.MemoryMsg", "JAVA_POOL_SIZE_MB", "TIME_SAVED");
  }

  public void populate(EMConnection conn)
  {
    populate(conn, ADVICE_QUERY);
  }

  /**
   * @return the current size in MB, or 0 if the advice has none
   */
  public float getOriginaljavapoolMB()
  {
    return getOriginalX();
  }
}
