/*
 * Statistics of one propagation, kept as a table keyed by column name. The title is formatted from
 * the PropagateMsg bundle with a resource key chosen by the caller.
 */
package oracle.sysman.emo.dist.streams.propagate;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The statistics of a propagation, by column name: of its schedule for the
 * persistent queue, of its sender for the buffered queue.
 */
public class PropagateStatsBean
{
  private String m_propagateName;
  /**
   * Either STATS_TITLE for the persistent queue or BUFFQ_STATS_TITLE for the buffered queue, as
   * chosen by PropagateAdminObject.refreshStatsBean.
   */
  private String m_titleKey;
  private Locale m_locale = Locale.getDefault();
  private Hashtable m_stats;

  /**
   * @param titleKey the PropagateMsg key of the page title
   */
  PropagateStatsBean(String propagateName, String titleKey, Hashtable stats)
  {
    m_propagateName = propagateName;
    m_titleKey = titleKey;
    m_stats = stats;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public Hashtable getStatistics()
  {
    return m_stats;
  }

  public String getTitle()
  {
    ResourceBundle rb = ResourceBundle.getBundle("oracle.sysman.db.rsc.streams.PropagateMsg", m_locale);
    // The title pattern takes the propagation name as its argument {0}.
    return MessageFormat.format(rb.getString(m_titleKey), new Object[] {m_propagateName});
  }
}
