/*
 * A plain package-private holder with no methods: classes in the same package set and read its
 * fields directly. The item fields matter only for type 103 columns.
 */
package oracle.sysman.emo.util.stats;

import java.text.DateFormat;
import java.util.Comparator;

/**
 * What all the cells of one StatsUID column share: its type, name, sorting, formats and, for a
 * column of type 103, the number, layout and spacing of the items in each cell.
 */
public class StatsUIDColumn
{
  int type;
  String name;
  Comparator comparator;
  /** 0 not sortable, 1 sortable, 2 sorted ascending, 3 sorted descending. */
  int sortingStatus = 0;
  int maximumLength;
  DateFormat dateFormat;
  String[] enumValues;
  int alignment;
  String formValueName;
  boolean hidden = false;
  int itemCount;
  int layout;
  int itemSpacing;
  int[] itemTypes;
}
