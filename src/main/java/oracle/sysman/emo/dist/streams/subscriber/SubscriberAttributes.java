/*
 * Holds the values of one queue subscriber as plain get/set pairs with no checks, so whatever a
 * page binds is kept as given, null included.
 */
package oracle.sysman.emo.dist.streams.subscriber;

/**
 * The values of a queue subscriber that the create and edit pages show and
 * bind: name, address (a queue) at a database link, rule and
 * transformation, and whether the address is at the local database (0) or a
 * remote one (1).
 */
public class SubscriberAttributes
{
  private String m_name;
  private String m_address;
  private String m_dbLink;
  private String m_rule;
  private String m_transformation;
  /**
   * Starts at 0, the local case; the setter stores any int unchanged and does not limit it to 0 or
   * 1.
   */
  private int m_dbLocation = 0;
  private boolean m_compatibleWith80 = false;

  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public String getAddress()
  {
    return m_address;
  }

  public void setAddress(String address)
  {
    m_address = address;
  }

  public String getDbLink()
  {
    return m_dbLink;
  }

  public void setDbLink(String dbLink)
  {
    m_dbLink = dbLink;
  }

  public String getRule()
  {
    return m_rule;
  }

  public void setRule(String rule)
  {
    m_rule = rule;
  }

  public String getTransformation()
  {
    return m_transformation;
  }

  public void setTransformation(String transformation)
  {
    m_transformation = transformation;
  }

  public int getDbLocation()
  {
    return m_dbLocation;
  }

  public void setDbLocation(int dbLocation)
  {
    m_dbLocation = dbLocation;
  }

  public boolean isCompatibleWith80()
  {
    return m_compatibleWith80;
  }

  /**
   * Package-private, so only classes in this package can change the flag, while pages can still
   * read it.
   */
  void setCompatibleWith80(boolean compatible)
  {
    m_compatibleWith80 = compatible;
  }
}
