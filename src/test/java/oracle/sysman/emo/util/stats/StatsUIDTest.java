/*
 * Checks StatsUID, a table of cells that sorts by a column through a registered comparator and
 * shows its rows a block at a time from a start index.
 */
package oracle.sysman.emo.util.stats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A statistics table: rows of cells, sorted by a column and shown a block at a time.
 */
public class StatsUIDTest
{
  private static StatsUID table(int rows)
  {
    StatsUID t = new StatsUID();
    t.initialize(new int[] { 1, 2 });
    t.addRows(rows);
    for (int i = 0; i < rows; i++)
    {
      t.setDataAt(i, 0, "sql" + i);
      // With 12 rows, (i * 7) % 12 takes each value from 0 to 11 once. i = 5 gives 35 % 12 = 11,
      // so a descending sort puts sql5 first.
      t.setDataAt(i, 1, Integer.valueOf((i * 7) % rows));
    }
    return t;
  }

  @Test
  public void sortsByAColumnAndPagesTheRows()
  {
    StatsUID t = table(12);
    t.setComparator(1, new StatsUIDComparatorBase(1));
    t.sort(1, false);
    assertEquals(Integer.valueOf(11), t.getDataAt(0, 1));
    assertEquals("sql5", t.getDataAt(0, 0));
    assertEquals(Integer.valueOf(0), t.getDataAt(11, 1));
    assertEquals("descending", t.getColumnSortingStatusString(1));
    assertEquals("yes", t.getColumnSortingStatusString(0));

    // The expected lengths fit a start index counted from 1 and blocks of 10: starting at 11 of 12
    // shows rows 11 and 12.
    t.setStartIndex(11);
    assertEquals(2, t.getRowData().getLength());
  }

  @Test
  public void removingARowBackToFullPagesShowsTheLastFullPage()
  {
    StatsUID t = table(21);
    t.setStartIndex(21);
    t.removeRowAt(0);
    // Removing a row from 21 leaves 20, so start 21 falls past the end and moves back to 11, the
    // last full block of 10.
    assertEquals(11, t.getStartIndex());
    assertEquals(10, t.getRowData().getLength());
  }
}
