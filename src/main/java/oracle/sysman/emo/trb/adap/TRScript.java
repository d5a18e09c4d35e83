/*
 * Collects SQL statements in the order putStep receives them and joins them into one text, each
 * followed by a newline.
 */
package oracle.sysman.emo.trb.adap;

import java.util.Vector;

/**
 * The SQL script of a reorganisation: its statements in the order they run.
 */
public class TRScript
{
  private Vector m_steps = new Vector();

  /**
   * Appends a statement.
   */
  public void putStep(String sql)
  {
    m_steps.addElement(sql);
  }

  /**
   * @return the statements, one a line
   */
  public String toString()
  {
    StringBuffer b = new StringBuffer();
    // Example: steps A and B give "A\nB\n"; every statement, the last included, ends with a
    // newline.
    for (int i = 0; i < m_steps.size(); i++)
      b.append(m_steps.elementAt(i)).append('\n');
    return b.toString();
  }
}
