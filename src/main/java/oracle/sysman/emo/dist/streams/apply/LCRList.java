package oracle.sysman.emo.dist.streams.apply;

/**
 * The messages (LCRs) of one error transaction: message number, object owner, object name and
 * operation.
 */
public class LCRList extends ApplyList
{
}
