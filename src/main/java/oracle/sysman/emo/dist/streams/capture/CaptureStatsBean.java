/*
 * Carries the statistics of one capture process, already read into a table keyed by column name,
 * and formats the page title from a resource bundle with the capture name as its argument. The
 * statistics table given to the constructor is kept by reference, not copied.
 */
package oracle.sysman.emo.dist.streams.capture;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The statistics of a running capture process, from V$STREAMS_CAPTURE by
 * column name.
 */
public class CaptureStatsBean
{
  private String m_captureName;
  private Locale m_locale = Locale.getDefault();
  private Hashtable m_stats = new Hashtable();

  CaptureStatsBean(String captureName, Hashtable stats)
  {
    m_captureName = captureName;
    m_stats = stats;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public String getCaptureName()
  {
    return m_captureName;
  }

  public Hashtable getStatistics()
  {
    return m_stats;
  }

  public String getTitle()
  {
    ResourceBundle rb = ResourceBundle.getBundle("oracle.sysman.db.rsc.streams.CaptureMsg", m_locale);
    // The STATS_TITLE pattern takes the capture name as its argument {0}.
    return MessageFormat.format(rb.getString("STATS_TITLE"), new Object[] {m_captureName});
  }
}
