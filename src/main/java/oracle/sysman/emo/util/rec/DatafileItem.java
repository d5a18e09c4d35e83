package oracle.sysman.emo.util.rec;

/**
 * A datafile of the recovery wizard's lists: its name, whether it is chosen, and the block
 * numbers to recover in it.
 */
public class DatafileItem
{
  private String m_name;
  private boolean m_selected;
  private String m_blockNums;

  public DatafileItem(String name)
  {
    m_name = name;
  }

  public String getName() { return m_name; }
  public boolean isSelected() { return m_selected; }
  public void setSelected(boolean selected) { m_selected = selected; }
  public String getBlockNums() { return m_blockNums; }
  public void setBlockNums(String blockNums) { m_blockNums = blockNums; }
}
