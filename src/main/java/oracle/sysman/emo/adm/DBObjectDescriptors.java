/*
 * Builds a type-keyed table of descriptors once, when the class is loaded, and answers lookups
 * from it. Most types share the generic object page and have no command handler. Queues and
 * subscribers also name their command handler and administration object class. Because the table
 * is filled in a static initializer, those handlers are created when this class is first used, not
 * on lookup.
 */
package oracle.sysman.emo.adm;

import java.util.Hashtable;

import oracle.sysman.util.jdbc.EMConnection;

/**
 * The registry of object descriptors, by object type. Schema and security objects open the
 * generic object page, which takes the type in otype; queue tables open the streams queue table
 * page.
 */
public class DBObjectDescriptors
{
  private static final String OBJECT_PAGE = "/console/database/databaseObjectsSearch";

  /**
   * Hashtable rejects null keys, which is why getDescriptor checks for a null type before looking
   * it up.
   */
  private static Hashtable s_descriptors = new Hashtable();

  static
  {
    register("TABLE", OBJECT_PAGE);
    register("INDEX", OBJECT_PAGE);
    register("USER", OBJECT_PAGE);
    register("DIRECTORY_OBJECT", OBJECT_PAGE);
    register("DATABASE_LINK", OBJECT_PAGE);
    register("QTABLE", "/console/database/dist/streams/queueTable");
    // QUEUE and SUBSCRIBER are put directly rather than through register, because register creates
    // descriptors with a URL only.
    s_descriptors.put("QUEUE", new DBObjectDescriptor("/console/database/dist/streams/queue",
      oracle.sysman.emo.dist.streams.QueueCommandHandler.getInstance(),
      "oracle.sysman.emo.dist.streams.Queue"));
    s_descriptors.put("SUBSCRIBER", new DBObjectDescriptor(
      "/console/database/dist/streams/queueSubscriber",
      new oracle.sysman.emo.dist.streams.subscriber.SubscriberCommandHandler(),
      "oracle.sysman.emo.dist.streams.subscriber.Subscriber"));
  }

  private static void register(String type, String url)
  {
    s_descriptors.put(type, new DBObjectDescriptor(url));
  }

  /**
   * Returns the descriptor of an object type, or null for a type with no descriptor.
   */
  public static DBObjectDescriptor getDescriptor(String type)
  {
    // An unknown type gives null, just as a null type does.
    return type == null ? null : (DBObjectDescriptor)s_descriptors.get(type);
  }

  /**
   * Same as getDescriptor(type): the descriptors are the same for every database version.
   */
  public static DBObjectDescriptor getDescriptor(String type, EMConnection conn)
  {
    return getDescriptor(type);
  }
}
