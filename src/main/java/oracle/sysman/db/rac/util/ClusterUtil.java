/*
 * Answers cluster membership questions with three fixed queries over the repository's membership
 * table. Each query runs through RacTargetUtil.query, with its text binds given in the order of
 * the ? marks. The PageInfo overloads only fetch the request's repository connection and hand over
 * to the Connection overloads. Composite and member types are paired by parentType and memberType:
 * a host goes with a cluster, and anything else with a cluster database. No state is kept, so
 * every call is a fresh look-up.
 */
package oracle.sysman.db.rac.util;

import java.sql.Connection;
import java.util.Vector;

import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * Cluster memberships, read from the repository: a host belongs to a cluster, a database
 * instance to a cluster database. A repository failure is logged and answered as "not known".
 */
public class ClusterUtil
{
  /**
   * Binds are member name, member type and composite type. There is no ORDER BY, so when a target
   * has several parents, which row comes first is not fixed.
   */
  private static final String PARENT_SQL =
    "SELECT composite_target_name FROM mgmt_target_memberships " +
    "WHERE member_target_name = ? AND member_target_type = ? AND composite_target_type = ?";

  private static final String MEMBERS_SQL =
    "SELECT member_target_name FROM mgmt_target_memberships " +
    "WHERE composite_target_name = ? AND composite_target_type = ? AND member_target_type = ? " +
    "ORDER BY member_target_name";

  /**
   * The property name is the first bind because its ? sits in the outer join, before the WHERE
   * marks. The outer join keeps an instance that lacks the property, giving a null value.
   */
  private static final String LOCAL_MEMBER_SQL =
    "SELECT m.member_target_name, p.property_value " +
    "FROM mgmt_target_memberships m JOIN mgmt_targets t " +
    "ON t.target_name = m.member_target_name AND t.target_type = m.member_target_type " +
    "LEFT OUTER JOIN mgmt_target_properties p " +
    "ON p.target_guid = t.target_guid AND p.property_name = ? " +
    "WHERE m.composite_target_name = ? AND m.composite_target_type = ? " +
    "AND m.member_target_type = ? AND t.host_name = ?";

  /**
   * @return the cluster database of an instance, via the page's repository connection
   */
  public static String getParent(PageInfo pageInfo, String target, String type)
  {
    return getParent(RacTargetUtil.getRepositoryConnection(pageInfo.getServletContext(),
                                                           pageInfo.getServletRequest()),
                     target, type);
  }

  /**
   * @return the cluster of a host, or the cluster database of a database instance; null when the
   *         target belongs to none
   */
  public static String getParent(Connection conn, String target, String type)
  {
    // Example: ("db1", "oracle_database") binds {"db1", "oracle_database", "rac_database"}. A
    // refused connection or failed query yields no rows, and so null.
    Vector rows = RacTargetUtil.query(conn, PARENT_SQL,
                                      new String[] {target, type, parentType(type)}, 1);
    return rows.isEmpty() ? null : ((String[])rows.get(0))[0];
  }

  /**
   * @return the instances of a cluster database, via the page's repository connection
   */
  public static Vector getMembers(PageInfo pageInfo, String target, String type)
  {
    return getMembers(RacTargetUtil.getRepositoryConnection(pageInfo.getServletContext(),
                                                            pageInfo.getServletRequest()),
                      target, type);
  }

  /**
   * @return the names of the hosts of a cluster, or of the instances of a cluster database, in
   *         name order
   */
  public static Vector getMembers(Connection conn, String target, String type)
  {
    Vector rows = RacTargetUtil.query(conn, MEMBERS_SQL,
                                      new String[] {target, type, memberType(type)}, 1);
    Vector members = new Vector();
    for (int i = 0; i < rows.size(); i++)
      members.add(((String[])rows.get(i))[0]);
    return members;
  }

  /**
   * Finds the instance of a cluster database that runs on a host.
   * @param propName the property of the instance to return, such as SID
   * @return {instance target name, its property value}; both null when no instance runs there
   */
  public static String[] getLocalMemberForTarget(Connection conn, String target, String type,
                                                 String host, String propName)
  {
    Vector rows = RacTargetUtil.query(conn, LOCAL_MEMBER_SQL,
                                      new String[] {propName, target, type, memberType(type), host}, 2);
    // The row is returned as read, so its second slot is null when the instance lacks the
    // property. No match gives a fresh array of two nulls.
    return rows.isEmpty() ? new String[2] : (String[])rows.get(0);
  }

  private static String parentType(String memberType)
  {
    // Any type other than host, null included, is treated as a database instance.
    return "host".equals(memberType) ? "cluster" : RacTargetUtil.RAC_DATABASE;
  }

  private static String memberType(String compositeType)
  {
    // Any type other than cluster is treated as a cluster database, so its members are looked for
    // as oracle_database targets.
    return "cluster".equals(compositeType) ? "host" : RacTargetUtil.ORACLE_DATABASE;
  }
}
