/*
 * A recovery list item for a datafile, which adds to RecoveryItem's name and selection the block
 * numbers to recover, held as one string.
 */
package oracle.sysman.emo.util.rec;

/**
 * A datafile of the recovery wizard's lists: its name, whether it is chosen, and the block
 * numbers to recover in it.
 */
public class DatafileItem extends RecoveryItem
{
  private String m_blockNums;

  public DatafileItem(String name)
  {
    super(name);
  }

  public String getBlockNums() { return m_blockNums; }
  public void setBlockNums(String blockNums) { m_blockNums = blockNums; }
}
