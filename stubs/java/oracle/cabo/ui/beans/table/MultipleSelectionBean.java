/*
 * Stand-in for the UI toolkit (not the toolkit itself): a table's multiple row selection.
 */
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.data.ServletRequestDataSet;

/**
 * Reads which rows of a table the user selected.
 */
public class MultipleSelectionBean
{
  /**
   * @return the selected rows' indices within the page shown
   */
  public static int[] getSelectedIndices(ServletRequestDataSet dataSet)
  {
    String[] values = dataSet.getSelectedValues();
    int[] indices = new int[values.length];
    for (int i = 0; i < values.length; i++)
      indices[i] = Integer.parseInt(values[i].trim());
    return indices;
  }
}
