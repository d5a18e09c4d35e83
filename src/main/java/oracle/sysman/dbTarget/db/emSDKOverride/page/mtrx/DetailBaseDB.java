/*
 * Holds the request parameters of a metric detail page so that a subclass can read that metric's
 * points and hand them out through a PointData cursor. A caller runs init first. init passes the
 * servlet context, request and target to DBCommonDB and keeps the rest. Then populate reads, which
 * a subclass overrides and extends after calling the base, and getPointData walks the points.
 * close comes last. The base keeps the parameters only for its getters and reads nothing itself.
 */
package oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx;

import java.sql.Timestamp;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.dbTarget.db.console.databeans.DBCommonDB;

/**
 * Base of the data beans of a metric detail page: one metric column (and key) of a target over a
 * time period, read by a subclass from its source and handed out as PointData.
 */
public abstract class DetailBaseDB extends DBCommonDB
{
  private String m_metricName;
  private String m_metricColumn;
  private String m_keyValue;
  private int m_timePeriod;
  private String m_pageType;
  private int m_mode;
  /**
   * The start and end are kept exactly as given, so they may be null when the period is not a
   * custom one.
   */
  private Timestamp m_startDateTime;
  private Timestamp m_endDateTime;

  /**
   * @param timePeriod the period shown, one of DatabeanUtil's PERIOD_ values
   * @param startDateTime the start of a custom period
   * @param endDateTime the end of a custom period
   */
  public void init(ServletContext servletContext, HttpServletRequest request,
                   String targetName, String targetType, String metricName,
                   String metricColumn, String keyValue, int timePeriod, String pageType,
                   int mode, Timestamp startDateTime, Timestamp endDateTime)
  {
    // The base init runs first, so DBCommonDB's target fields are set before this page's own
    // parameters; a subclass that overrides init needs to call this one.
    super.init(servletContext, request, targetName, targetType);
    m_metricName = metricName;
    m_metricColumn = metricColumn;
    m_keyValue = keyValue;
    m_timePeriod = timePeriod;
    m_pageType = pageType;
    m_mode = mode;
    m_startDateTime = startDateTime;
    m_endDateTime = endDateTime;
  }

  /**
   * The base has nothing to read; a subclass reads its source after calling this.
   * @return true
   */
  public boolean populate() throws GetDataException
  {
    // This always returns true, so a subclass's result depends only on its own read.
    return true;
  }

  public String getMetricName() { return m_metricName; }
  public String getMetricColumn() { return m_metricColumn; }
  public String getKeyValue() { return m_keyValue; }
  public int getTimePeriod() { return m_timePeriod; }
  public int getMode() { return m_mode; }
  public Timestamp getStartDateTime() { return m_startDateTime; }
  public Timestamp getEndDateTime() { return m_endDateTime; }

  /**
   * @return the points read by populate()
   */
  public abstract PointData getPointData();

  /**
   * The base holds nothing to release.
   */
  public void close()
  {
  }

  /**
   * A cursor over the points of the metric: numeric points, with their average, minimum and
   * maximum, or string points with their time.
   */
  public static abstract class PointData
  {
    /**
     * There are two separate walks. nextNumeric advances over numeric points, which the average,
     * minimum, maximum and latest getters read. nextString advances over string points, which
     * getStringValue and getStringTimestamp read.
     */
    public abstract boolean nextNumeric();
    public abstract String getAvgValue();
    public abstract String getMinValue();
    public abstract String getMaxValue();
    public abstract String getLatestValue();
    public abstract Timestamp getLatestTime();
    public abstract boolean nextString();
    public abstract String getStringValue();
    public abstract Timestamp getStringTimestamp();
    /**
     * This releases what the cursor holds, apart from DetailBaseDB.close.
     */
    public abstract void close();
  }
}
