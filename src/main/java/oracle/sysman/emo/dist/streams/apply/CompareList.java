package oracle.sysman.emo.dist.streams.apply;

/**
 * An LCR's column values beside the current row's. Not read yet: the database stand-in keeps no
 * column values of a message (see ApplyAdminObject.createCompareList).
 */
public class CompareList extends ApplyList
{
}
