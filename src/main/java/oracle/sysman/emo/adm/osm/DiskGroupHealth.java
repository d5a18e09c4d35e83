/*
 * Sets the header key to DISKGROUP and passes init on to DiskGroupHealthInitializer, which fills
 * the tree fields HealthTree declares.
 */
package oracle.sysman.emo.adm.osm;

import oracle.sysman.util.jdbc.EMConnection;

/**
 * The I/O statistics of one disk group (the target name) over all instances of the ASM
 * cluster: a tree of the group and its disks, filled by DiskGroupHealthInitializer.
 */
public class DiskGroupHealth extends HealthTree
{
  public DiskGroupHealth()
  {
    super("DISKGROUP");
  }

  protected void init(EMConnection conn) throws Exception
  {
    DiskGroupHealthInitializer.initialize(this, conn);
  }
}
