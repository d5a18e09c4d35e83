package oracle.sysman.emo.dist.streams.apply;

/**
 * An LCR's column values beside the current row's. Not read yet, like LCRList.
 */
public class CompareList extends ApplyList
{
}
