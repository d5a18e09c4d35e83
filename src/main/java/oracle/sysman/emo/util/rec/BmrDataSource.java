/*
 * Lists corrupted blocks for block media recovery in three columns, name, corrupted and blocks,
 * grouping the rows of v$database_block_corruption by datafile or by tablespace. populate fills
 * the rows with every corrupted block chosen. setDataAt lets the table write back the user's
 * choice. m_ui wraps this same source for display.
 */
package oracle.sysman.emo.util.rec;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import oracle.sysman.emSDK.data.RowsDataSource;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * The corrupted blocks for block media recovery, by datafile or by tablespace: the file or
 * tablespace, its corrupted blocks, and (column 2) the blocks the user chooses to recover.
 */
public class BmrDataSource extends RowsDataSource
{
  private static final Category s_log = Category.getInstance(BmrDataSource.class);

  private static final String DF_SQL =
    "SELECT d.file_name, c.block# FROM v$database_block_corruption c, dba_data_files d " +
    "WHERE c.file# = d.file_id ORDER BY d.file_name, c.block#";

  /**
   * Each value combines the file and block numbers in the query; the ordering is by tablespace
   * only, which is enough for populate because it groups adjacent rows with the same name.
   */
  private static final String TS_SQL =
    "SELECT d.tablespace_name, c.file# * 4194304 + c.block# FROM v$database_block_corruption c, " +
    "dba_data_files d WHERE c.file# = d.file_id ORDER BY d.tablespace_name";

  private EMConnection m_conn;
  private boolean m_byTablespace;
  private SimpleTableUIDataSource m_ui = new SimpleTableUIDataSource(this);

  public BmrDataSource(EMConnection conn, boolean byTablespace)
  {
    super(new String[] { "name", "corrupted", "blocks" });
    m_conn = conn;
    m_byTablespace = byTablespace;
  }

  /**
   * Reads the corrupted blocks, one row per file or tablespace, all of them chosen.
   */
  public void populate()
  {
    Vector found = new Vector();
    // The rows are reset first, so a null connection or a failed query leaves an empty table
    // instead of old rows.
    setRows(found);
    if (m_conn == null)
      return;
    try
    {
      // The 2 matches the two selected columns; each row comes back as String[] {name, value}.
      List rows = m_conn.executeQuery(m_byTablespace ? TS_SQL : DF_SQL, new String[0], 2);
      String[] last = null;
      for (int i = 0; i < rows.size(); i++)
      {
        String[] r = (String[]) rows.get(i);
        // ORDER BY keeps the rows of one name adjacent, so they merge into one comma-separated
        // list. Example: (f1,10), (f1,12) and (f2,7) give [f1, "10,12", "10,12"] and [f2, "7",
        // "7"].
        if (last != null && last[0].equals(r[0]))
          last[1] = last[1] + "," + r[1];
        else
        {
          last = new String[] { r[0], r[1], null };
          found.addElement(last);
        }
        // Column 2, the blocks to recover, starts as the whole corrupted list and is kept in step
        // as rows merge.
        last[2] = last[1];
      }
    }
    catch (SQLException e)
    {
      // A query failure is only logged, and callers see an empty table.
      s_log.error("BmrDataSource.populate: " + e.getMessage());
    }
  }

  public int getBlockSize() { return m_ui.getBlockSize(); }
  public SimpleTableUIDataSource getBmrTwoDUIDataSource() { return m_ui; }

  public void setDataAt(int row, int col, Object value)
  {
    // Writes into the row's array in place; a row index past the end is ignored, and the value
    // must be a String.
    if (row < getRowCount())
      ((String[]) getRows().get(row))[col] = (String) value;
  }
}
