/*
 * Lists one apply process's error transactions; getSize reports the row count that the last
 * setRows left in the table.
 */
package oracle.sysman.emo.dist.streams.apply;

/**
 * The error transactions of one apply process: local transaction id, source database, error
 * number, error message and message count, one row each.
 */
public class ApplyErrorList extends ApplyList
{
  /**
   * @return the number of error transactions
   */
  public int getSize()
  {
    return getRowCount();
  }
}
