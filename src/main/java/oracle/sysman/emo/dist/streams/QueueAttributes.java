/*
 * Holds a queue's schema, name, queue table, comment, create type and multiple-consumers flag.
 * Queue fills it from the database, the pages fill it, and Queue reads it when validating and
 * committing. The create type defaults to 4. Queue.commit treats any value other than 2, 3 and 4
 * as a non-persistent queue, and validate skips the queue table check for 1.
 */
package oracle.sysman.emo.dist.streams;

/**
 * The settings of a queue as the create and edit pages bind them.
 */
public class QueueAttributes
{
  private String m_schemaName;
  private String m_name;
  private String m_queueTableName;
  private String m_comment;
  private int m_queueTypeForCreate = 4;
  private boolean m_multiSubsAllowed;

  public String getSchemaName()
  {
    return m_schemaName;
  }

  public void setSchemaName(String schemaName)
  {
    m_schemaName = schemaName;
  }

  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public String getQueueTableName()
  {
    return m_queueTableName;
  }

  public void setQueueTableName(String queueTableName)
  {
    m_queueTableName = queueTableName;
  }

  public String getComment()
  {
    return m_comment;
  }

  public void setComment(String comment)
  {
    m_comment = comment;
  }

  /**
   * @return whether a non-persistent queue takes several consumers
   */
  public boolean isMultiSubsAllowed()
  {
    return m_multiSubsAllowed;
  }

  public void setMultiSubsAllowed(boolean allowed)
  {
    m_multiSubsAllowed = allowed;
  }

  /**
   * @return 4 for a normal queue of a fixed type, 3 for a normal ANYDATA queue, 2 for an
   *         exception queue, else a non-persistent queue
   */
  public int getQueueTypeForCreate()
  {
    return m_queueTypeForCreate;
  }

  public void setQueueTypeForCreate(int type)
  {
    m_queueTypeForCreate = type;
  }
}
