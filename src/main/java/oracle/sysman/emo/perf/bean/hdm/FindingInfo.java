/*
 * Carries one ADDM finding as read-only values: the constructor sets them all and the class offers
 * only getters, so a finding never changes once built.
 */
package oracle.sysman.emo.perf.bean.hdm;

/**
 * One finding of an ADDM task: its type (PROBLEM, SYMPTOM, INFORMATION), message and impact,
 * the database time it accounts for.
 */
public class FindingInfo
{
  private String m_findingID;
  private String m_type;
  private String m_message;
  /**
   * No range is checked; the percent and the minutes are kept exactly as passed.
   */
  private double m_impactInPct;
  private double m_impactInMin;

  /**
   * @param impactInPct the share of the task's database time, in percent
   * @param impactInMin the database time, in minutes
   */
  public FindingInfo(String findingID, String type, String message, double impactInPct,
                     double impactInMin)
  {
    m_findingID = findingID;
    m_type = type;
    m_message = message;
    m_impactInPct = impactInPct;
    m_impactInMin = impactInMin;
  }

  public String getFindingID()
  {
    return m_findingID;
  }

  public String getType()
  {
    return m_type;
  }

  public String getMessage()
  {
    return m_message;
  }

  public double getImpactInPct()
  {
    return m_impactInPct;
  }

  public double getImpactInMin()
  {
    return m_impactInMin;
  }
}
