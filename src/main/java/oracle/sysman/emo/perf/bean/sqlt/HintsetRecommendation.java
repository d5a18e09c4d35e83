/*
 * A read-only value built by StatementResults from the first SQL PROFILE recommendation; the
 * package-private constructor keeps creation inside this package.
 */
package oracle.sysman.emo.perf.bean.sqlt;

/**
 * The SQL profile recommended for a statement: its recommendation and the benefit the advisor
 * expects from it.
 */
public class HintsetRecommendation
{
  private int m_recId;
  private double m_benefit;

  HintsetRecommendation(int recId, double benefit)
  {
    m_recId = recId;
    m_benefit = benefit;
  }

  public int getRecId()
  {
    return m_recId;
  }

  /**
   * @return the expected benefit, in percent
   */
  public double getBenefit()
  {
    return m_benefit;
  }
}
