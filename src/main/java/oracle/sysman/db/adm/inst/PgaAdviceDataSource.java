/*
 * Supplies the line graph data of the PGA target advice. The query returns the target in MB, the
 * estimated cache hit percentage and the target factor for each estimated target, and populate
 * passes that query to the inherited populate.
 */
package oracle.sysman.db.adm.inst;

import java.util.Locale;

import oracle.sysman.db.adm.util.LineGraphDataSource;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The PGA target advice of the database: the estimated PGA cache hit percentage for each
 * aggregate PGA target, in MB (V$PGA_TARGET_ADVICE).
 */
public class PgaAdviceDataSource extends LineGraphDataSource
{
  /**
   * The target comes in bytes and is divided by 1048576 to give MB: 2147483648 bytes reads as
   * 2048.
   */
  private static final String ADVICE_QUERY =
    "SELECT pga_target_for_estimate / 1048576, estd_pga_cache_hit_percentage, pga_target_factor " +
    "FROM v$pga_target_advice ORDER BY pga_target_for_estimate";

  public PgaAdviceDataSource(Locale locale)
  {
    super(locale, "oracle.sysman.db.rsc.inst.MemoryMsg", "PGA_TARGET_MB", "CACHE_HIT_PCT");
  }

  public void populate(EMConnection conn)
  {
    populate(conn, ADVICE_QUERY);
  }

  /**
   * @return the current size in MB, or 0 if the advice has none
   */
  public float getOriginalPgaSizeMB()
  {
    return getOriginalX();
  }
}
