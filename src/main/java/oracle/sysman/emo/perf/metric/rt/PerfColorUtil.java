/*
 * Supplies the wait chart curve colours as a list, in a fixed order that must line up with the
 * order in which the chart adds its series.
 */
package oracle.sysman.emo.perf.metric.rt;

import java.awt.Color;
import java.util.ArrayList;

/**
 * The colours of the curves of the wait charts.
 */
public class PerfColorUtil
{
  /**
   * CPU first, then the wait classes in the order of SGAWaitSubMetric.CLASSNAMES without Idle;
   * the last, Cluster, is drawn only for cluster databases.
   */
  private static final Color[] s_waitColors = new Color[] {
    Color.green,                // CPU
    Color.pink,                 // Other
    Color.red,                  // Application
    new Color(128, 64, 0),      // Configuration
    Color.gray,                 // Administrative
    new Color(128, 0, 0),       // Concurrency
    Color.orange,               // Commit
    new Color(160, 144, 112),   // Network
    Color.blue,                 // User I/O
    Color.cyan,                 // System I/O
    new Color(128, 255, 128),   // Scheduler
    Color.lightGray,            // Cluster
  };

  /**
   * @param isRac whether the chart is of a cluster database
   * @return a new list of the curve colours
   */
  public static ArrayList getWaitColorsList(boolean isRac)
  {
    // Dropping the last entry removes Cluster for a single-instance chart: a cluster database gets
    // 12 colours, any other database 11.
    int count = isRac ? s_waitColors.length : s_waitColors.length - 1;
    // A fresh list is built on each call, so a caller may change it without touching the shared
    // array.
    ArrayList colors = new ArrayList();
    for (int i = 0; i < count; i++)
      colors.add(s_waitColors[i]);
    return colors;
  }
}
