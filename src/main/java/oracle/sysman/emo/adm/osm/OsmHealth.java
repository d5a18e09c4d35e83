/*
 * Sets the header key to OSM and passes the connection to OsmHealthInitializer, which fills the
 * inherited tree fields.
 */
package oracle.sysman.emo.adm.osm;

import oracle.sysman.util.jdbc.EMConnection;

/**
 * The I/O statistics of an ASM instance: a tree of the instance, its disk groups and their
 * disks, filled by OsmHealthInitializer from the ASM instance's connection.
 */
public class OsmHealth extends HealthTree
{
  public OsmHealth()
  {
    super("OSM");
  }

  protected void init(EMConnection conn) throws Exception
  {
    OsmHealthInitializer.initialize(this, conn);
  }
}
