/*
 * Holds the fields of the set up propagation form as plain strings, with no checks: the
 * propagation name, the source queue, the destination queue and database link, and the positive
 * and negative rule sets. Every field starts null and keeps whatever its setter was given,
 * including empty strings.
 */
package oracle.sysman.emo.dist.streams;

/**
 * The form of the set up propagation page: the propagation's name, its
 * source queue, the destination queue and database link, and its rule sets.
 */
public class QueueSetupPropBean
{
  private String m_propName;
  private String m_queueName;
  private String m_destQueueName;
  private String m_destDBLink;
  /**
   * The positive and negative rule set names are each null until their setter is called.
   */
  private String m_posRuleSet;
  private String m_negRuleSet;

  public String getPropName()
  {
    return m_propName;
  }

  public void setPropName(String propName)
  {
    m_propName = propName;
  }

  public String getQueueName()
  {
    return m_queueName;
  }

  public void setQueueName(String queueName)
  {
    m_queueName = queueName;
  }

  public String getDestQueueName()
  {
    return m_destQueueName;
  }

  public void setDestQueueName(String destQueueName)
  {
    m_destQueueName = destQueueName;
  }

  public String getDestDBLink()
  {
    return m_destDBLink;
  }

  public void setDestDBLink(String destDBLink)
  {
    m_destDBLink = destDBLink;
  }

  public String getPosRuleSet()
  {
    return m_posRuleSet;
  }

  public void setPosRuleSet(String posRuleSet)
  {
    m_posRuleSet = posRuleSet;
  }

  public String getNegRuleSet()
  {
    return m_negRuleSet;
  }

  public void setNegRuleSet(String negRuleSet)
  {
    m_negRuleSet = negRuleSet;
  }
}
