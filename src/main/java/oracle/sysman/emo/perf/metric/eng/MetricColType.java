/*
 * Adds a count of decimals to the library's column type; the name and type go to ColType
 * unchanged.
 */
package oracle.sysman.emo.perf.metric.eng;

import oracle.sysman.emSDK.emd.dtd.ColType;

/**
 * A value column of a metric the console computes itself.
 */
public class MetricColType extends ColType
{
  private int m_precision;

  /**
   * @param precision the number of decimals shown
   */
  public MetricColType(String name, String type, int precision)
  {
    super(name, type);
    m_precision = precision;
  }
}
