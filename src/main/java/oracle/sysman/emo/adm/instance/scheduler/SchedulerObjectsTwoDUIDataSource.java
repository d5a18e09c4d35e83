/*
 * Adapts a Vector of names to the toolkit's table interface by passing an anonymous
 * AbstractTwoDDataSource to SimpleTableUIDataSource; each row holds one name under the column
 * "name".
 */
package oracle.sysman.emo.adm.instance.scheduler;

import java.util.Vector;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;

/**
 * A table of scheduler objects: one column, their names.
 */
public class SchedulerObjectsTwoDUIDataSource extends SimpleTableUIDataSource
{
  SchedulerObjectsTwoDUIDataSource(final Vector names)
  {
    super(new AbstractTwoDDataSource()
    {
      public int getRowCount()
      {
        return names.size();
      }

      public int getColumnCount()
      {
        return 1;
      }

      public String[] getColumnNames()
      {
        return new String[] { "name" };
      }

      public Object getDataAt(int rowIndex, int columnIndex)
      {
        // The column index is ignored since there is one column; a row index outside the Vector
        // throws ArrayIndexOutOfBoundsException.
        return names.elementAt(rowIndex);
      }
    });
  }
}
