package oracle.sysman.emo.dist.streams.apply;

/**
 * The row changes (LCRs) of one error transaction. Not read yet: the database stand-in has no
 * LCR types, so the list stays empty (see ApplyAdminObject.createLCRList).
 */
public class LCRList extends ApplyList
{
}
