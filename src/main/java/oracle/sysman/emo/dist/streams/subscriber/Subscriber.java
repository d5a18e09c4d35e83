/*
 * Adds a subscriber to a persistent queue or changes an existing one. The caller sets the queue
 * owner and name, the connection, and the subscriber attributes through the setters. validate
 * checks the attributes, and commit runs ADD_SUBSCRIBER or ALTER_SUBSCRIBER. An agent address is
 * built the same way for both the lookup in initialize and the call in commit, so the two match
 * the same subscriber row.
 */
package oracle.sysman.emo.dist.streams.subscriber;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.sysman.emSDK.admObj.AdminObject;
import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emo.adm.Validation;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * A subscriber of a persistent queue, created with DBMS_AQADM.ADD_SUBSCRIBER
 * or changed with ALTER_SUBSCRIBER.
 */
public class Subscriber implements AdminObject, Validation
{
  /**
   * Binds in order: queue as owner.queue, agent name, agent address, rule, transformation. The
   * agent's protocol is always NULL.
   */
  static final String ADD_SUBSCRIBER =
    "BEGIN DBMS_AQADM.ADD_SUBSCRIBER(queue_name => ?, subscriber => SYS.AQ$_AGENT(?, ?, NULL), " +
    "rule => ?, transformation => ?); END;";

  private static final String ALTER_SUBSCRIBER =
    "BEGIN DBMS_AQADM.ALTER_SUBSCRIBER(queue_name => ?, subscriber => SYS.AQ$_AGENT(?, ?, NULL), " +
    "rule => ?, transformation => ?); END;";

  private static final String SUBSCRIBER_QUERY =
    "SELECT transformation FROM dba_queue_subscribers WHERE owner = ? AND queue_name = ? " +
    "AND NVL(consumer_name, ' ') = NVL(?, ' ') AND NVL(address, ' ') = NVL(?, ' ')";

  /**
   * True until a commit succeeds. A second commit then alters the subscriber rather than adding it
   * again.
   */
  private boolean m_creating;
  private EMConnection m_conn;
  private Locale m_locale = Locale.getDefault();
  private String m_qName;
  private String m_qTableName;
  private String m_qSchema;
  private boolean m_secureQueueTable = false;
  private SubscriberAttributes m_attributes = new SubscriberAttributes();

  /**
   * A subscriber to create.
   */
  public Subscriber()
  {
    m_creating = true;
  }

  /**
   * An existing subscriber, named by the context's oname.
   */
  public Subscriber(AdminObjectContext ctx)
  {
    m_creating = false;
    m_attributes.setName((String)ctx.getContextAttribute("oname"));
  }

  public boolean isCreating()
  {
    return m_creating;
  }

  public Object getCurrentAttributes()
  {
    return m_attributes;
  }

  public String getName()
  {
    return m_attributes.getName();
  }

  public void setEMConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public void setQName(String qName)
  {
    m_qName = qName;
  }

  public void setQTableName(String qTableName)
  {
    m_qTableName = qTableName;
  }

  public void setQSchema(String qSchema)
  {
    m_qSchema = qSchema;
  }

  /**
   * @param compatible "true" for a queue table compatible with 8.0
   */
  public void setIsCompatibleWith80(String compatible)
  {
    // Any value other than true, in any case, including null, sets false.
    m_attributes.setCompatibleWith80("true".equalsIgnoreCase(compatible));
  }

  public void setIsSecureQueueTable(boolean secure)
  {
    m_secureQueueTable = secure;
  }

  public void setAddress(String address)
  {
    m_attributes.setAddress(address);
  }

  public void setDbLink(String dbLink)
  {
    m_attributes.setDbLink(dbLink);
    // The location is 0 for a local subscriber and 1 for a remote one, derived only from whether
    // the link is blank.
    m_attributes.setDbLocation(isEmpty(dbLink) ? 0 : 1);
  }

  public void setRule(String rule)
  {
    m_attributes.setRule(rule);
  }

  public void setTransformation(String transformation)
  {
    m_attributes.setTransformation(transformation);
  }

  /**
   * Reads the subscriber's transformation from the database.
   */
  public void initialize()
  {
    try
    {
      // The address is bound as agentAddress builds it. With address Q1 and link DB2, the query
      // looks for Q1@DB2.
      List rows = m_conn.executeQuery(SUBSCRIBER_QUERY, new String[] {m_qSchema, m_qName,
        m_attributes.getName(), agentAddress(m_attributes.getAddress(), m_attributes.getDbLink())}, 1);
      // When no row matches, any transformation already set stays in place.
      if (!rows.isEmpty())
        m_attributes.setTransformation(((String[])rows.get(0))[0]);
    }
    catch (SQLException e)
    {
      // A failed query clears the transformation instead of raising the error.
      m_attributes.setTransformation(null);
    }
  }

  /**
   * Same as initialize: the subscriber has no other values to read.
   */
  public void initializeAll()
  {
    initialize();
  }

  /**
   * A subscriber needs a name or an address, and one at a remote database
   * needs a database link.
   */
  public void validate(Hashtable errors)
  {
    ResourceBundle rb = ResourceBundle.getBundle("oracle.sysman.db.rsc.streams.SubscriberMsg", m_locale);
    // A subscriber with only an address and no name passes this check.
    if (isEmpty(m_attributes.getName()) && isEmpty(m_attributes.getAddress()))
      errors.put("name", rb.getString("NO_NAME_OR_ADDRESS"));
    if (m_attributes.getDbLocation() == 1 && isEmpty(m_attributes.getDbLink()))
      errors.put("dbLink", rb.getString("NO_DBLINK"));
  }

  /**
   * Adds the subscriber to the queue, or changes its rule and transformation.
   */
  public void commit() throws AdminObjectException
  {
    try
    {
      // Blank name, rule and transformation are sent as SQL NULL, and non-blank ones are trimmed.
      call(m_conn, m_creating ? ADD_SUBSCRIBER : ALTER_SUBSCRIBER, new String[] {
        m_qSchema + "." + m_qName, emptyToNull(m_attributes.getName()),
        agentAddress(m_attributes.getAddress(), m_attributes.getDbLink()),
        emptyToNull(m_attributes.getRule()), emptyToNull(m_attributes.getTransformation()) });
      m_creating = false;
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }

  /**
   * @return the agent's address: the queue, at the database link when there is one; or null
   */
  static String agentAddress(String address, String dbLink)
  {
    // A blank address gives null even when a link is set. Otherwise " q1 " with link "db2" gives
    // q1@db2, and with no link gives q1.
    if (isEmpty(address))
      return null;
    return isEmpty(dbLink) ? address.trim() : address.trim() + "@" + dbLink.trim();
  }

  /**
   * Runs a PL/SQL block with string binds.
   */
  static void call(EMConnection conn, String block, String[] binds) throws SQLException
  {
    // Binds are set from index 1 in array order. The statement is closed whether execute succeeds
    // or throws.
    CallableStatement stmt = conn.prepareCall(block);
    try
    {
      for (int i = 0; i < binds.length; i++)
        stmt.setString(i + 1, binds[i]);
      stmt.execute();
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  static boolean isEmpty(String value)
  {
    // Text made only of whitespace counts as empty.
    return value == null || value.trim().length() == 0;
  }

  private static String emptyToNull(String value)
  {
    return isEmpty(value) ? null : value.trim();
  }
}
