/*
 * Stand-in for the UI toolkit (not the toolkit itself): a table's single row selection.
 */
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.data.ServletRequestDataSet;

/**
 * Reads which row of a table the user selected.
 */
public class SingleSelectionBean
{
  /**
   * @return the selected row's index within the page shown, or -1 when none is selected
   */
  public static int getSelectedIndex(ServletRequestDataSet dataSet)
  {
    String[] values = dataSet.getSelectedValues();
    return values.length == 0 ? -1 : Integer.parseInt(values[0].trim());
  }
}
