/*
 * Adds the connected instance's name and the database name to the shared table behaviour; both
 * start null and are only stored by their setters.
 */
package oracle.sysman.emo.rac;

import java.util.List;

/**
 * The instances table of a cluster database, with the instance the console is connected to and
 * the database the instances belong to.
 */
public class RacInstDataSource extends RacTableDataSource
{
  private String m_curInst = null;
  private String m_dbName = null;

  public RacInstDataSource(List rows)
  {
    super(rows);
  }

  /**
   * @param curInst the name of the instance the console is connected to
   */
  public void setCurInst(String curInst)
  {
    m_curInst = curInst;
  }

  public void setDbName(String dbName)
  {
    m_dbName = dbName;
  }
}
