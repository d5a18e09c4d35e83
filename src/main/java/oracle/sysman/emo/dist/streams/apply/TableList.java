package oracle.sysman.emo.dist.streams.apply;

/**
 * Tables found by a search, to add DML and error handlers to: owner and table name.
 */
public class TableList extends ApplyList
{
}
