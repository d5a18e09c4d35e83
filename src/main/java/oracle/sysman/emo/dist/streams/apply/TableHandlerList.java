package oracle.sysman.emo.dist.streams.apply;

/**
 * The tables that have DML or error handlers for an apply process: owner and table name.
 */
public class TableHandlerList extends ApplyList
{
}
