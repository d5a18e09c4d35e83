/*
 * Lists an apply process's apply servers, one row each, and reads a row's server id.
 */
package oracle.sysman.emo.dist.streams.apply;

/**
 * The apply servers of an apply process (V$STREAMS_APPLY_SERVER): server id, state, transactions
 * assigned, messages applied and total admin, one row each.
 */
public class ServerStatsBean extends ApplyList
{
  /**
   * @return the server id of a row
   */
  public String getServerID(int row)
  {
    // Column 0 holds the server id; the cast assumes the row was filled with strings, as the
    // string query results used elsewhere are.
    return (String) getDataAt(row, 0);
  }
}
