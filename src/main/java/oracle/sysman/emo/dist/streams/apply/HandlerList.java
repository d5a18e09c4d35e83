package oracle.sysman.emo.dist.streams.apply;

/**
 * The handlers of one table, one row per operation (INSERT, UPDATE, DELETE, LOB_UPDATE): the
 * operation, the apply's DML handler, its error handler, the general DML handler and the
 * general error handler.
 */
public class HandlerList extends ApplyList
{
  /** the operations, in row order */
  static final String[] OPERATIONS = { "INSERT", "UPDATE", "DELETE", "LOB_UPDATE" };
}
