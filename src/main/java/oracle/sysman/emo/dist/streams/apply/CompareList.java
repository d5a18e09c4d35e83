package oracle.sysman.emo.dist.streams.apply;

/**
 * An LCR's column values beside the current row's: column name, old value, new value and
 * current value.
 */
public class CompareList extends ApplyList
{
}
