/*
 * Turns cumulative readings into per-second rates and subtracts one rate series from another; the
 * arrays passed in are kept, not copied.
 */
package oracle.sysman.emo.perf.hist;

import java.sql.Timestamp;

/**
 * A cumulative statistic read at a series of snapshots, and its rates: rate i is the growth
 * from snapshot i to snapshot i+1 per second, so there is one rate less than timestamps.
 */
public class IntervalDataSeries
{
  private Timestamp[] m_timestamps;
  private double[] m_rates;

  public IntervalDataSeries(Timestamp[] timestamps, double[] rates)
  {
    m_timestamps = timestamps;
    m_rates = rates;
  }

  /**
   * Builds the rates of a cumulative statistic; a value lower than the one before (the instance
   * restarted) gives the rate NaN.
   * @param values the statistic at each timestamp
   * @param scale the statistic's units per second of rate
   */
  public static IntervalDataSeries fromValues(Timestamp[] timestamps, double[] values, double scale)
  {
    // With no timestamps the max gives an empty array instead of a negative size; values needs at
    // least as many entries as timestamps.
    double[] rates = new double[Math.max(timestamps.length - 1, 0)];
    for (int i = 0; i < rates.length; i++)
    {
      double secs = (timestamps[i + 1].getTime() - timestamps[i].getTime()) / 1000.0;
      double delta = values[i + 1] - values[i];
      // Example: timestamps 60 s apart, values 0 and 6e7 microseconds and scale 1e6 give 6e7 / 1e6
      // / 60 = 1.0. Equal or reversed timestamps also give NaN.
      rates[i] = (delta < 0 || secs <= 0) ? Double.NaN : delta / scale / secs;
    }
    return new IntervalDataSeries(timestamps, rates);
  }

  public Timestamp[] getTimestamps()
  {
    return m_timestamps;
  }

  public double[] getRates()
  {
    return m_rates;
  }

  /**
   * @return a series with the rates of a less those of b, over a's timestamps
   */
  public static IntervalDataSeries substractValues(IntervalDataSeries a, IntervalDataSeries b)
  {
    double[] rates = new double[a.m_rates.length];
    // b needs at least as many rates as a; a NaN on either side stays NaN in the difference.
    for (int i = 0; i < rates.length; i++)
      rates[i] = a.m_rates[i] - b.m_rates[i];
    return new IntervalDataSeries(a.m_timestamps, rates);
  }
}
