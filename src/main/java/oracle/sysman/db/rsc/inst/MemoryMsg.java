/*
 * Maps the memory advice page keys to English chart titles and axis labels. The MB and (s) units
 * are part of the texts.
 */
package oracle.sysman.db.rsc.inst;

import java.util.ListResourceBundle;

/**
 * Messages of the memory advice pages.
 */
public class MemoryMsg extends ListResourceBundle
{
  /**
   * The OEMTITLE value keeps its trailing space as part of the text. Keys and values must stay
   * non-null for ListResourceBundle to load them.
   */
  private static final Object[][] s_contents = {
    { "BUFFERCACHEADVICETITLE", "Buffer Cache Size Advice" },
    { "CACHE_HIT_PCT", "Estimated PGA cache hit percentage" },
    { "CACHE_SIZE_MB", "Cache size (MB)" },
    { "DB_TIME", "Estimated DB time" },
    { "JAVAPOOLADVICETITLE", "Java Pool Size Advice" },
    { "JAVA_POOL_SIZE_MB", "Java pool size (MB)" },
    { "OEMTITLE", "Database Console: " },
    { "PGATARGETADVICETITLE", "PGA Target Advice" },
    { "PGA_TARGET_MB", "PGA target (MB)" },
    { "PHYSICAL_READS", "Estimated physical reads" },
    { "SGAADVICETITLE", "SGA Size Advice" },
    { "SGA_SIZE_MB", "SGA size (MB)" },
    { "SHAREPOOLADVICETITLE", "Shared Pool Size Advice" },
    { "SHARED_POOL_SIZE_MB", "Shared pool size (MB)" },
    { "TIME_SAVED", "Estimated parse time saved (s)" },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
