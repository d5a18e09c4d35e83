/*
 * Holds the disk group and ASM page texts as a ListResourceBundle, looked up by key.
 */
package oracle.sysman.db.rsc.osm;

import java.util.ListResourceBundle;

/**
 * Messages of the ASM (automatic storage management) pages.
 */
public class OsmObjectMsg extends ListResourceBundle
{
  /**
   * In ERR_GET_DISK_IO_DATA, {0} and {1} are two separate arguments, filled in by the caller.
   */
  private static final Object[][] s_contents = {
    { "DISKGROUP", "Disk Group" },
    { "ERR_GET_DISK_IO_DATA", "The disk I/O statistics of {0} could not be read: {1}" },
    { "OSM", "Automatic Storage Management" },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
