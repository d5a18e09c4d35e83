/*
 * Wraps a Vector of names and hands out a new one-column table over that same Vector on each
 * getTwoDUIDataSource call, so later changes to the Vector show in every table.
 */
package oracle.sysman.emo.adm.instance.scheduler;

import java.util.Vector;

/**
 * Scheduler objects named in a list, such as the windows of a group.
 */
public class SchedulerObjects
{
  private Vector m_names;

  SchedulerObjects(Vector names)
  {
    m_names = names;
  }

  /**
   * @return a table of the objects' names
   */
  public SchedulerObjectsTwoDUIDataSource getTwoDUIDataSource()
  {
    return new SchedulerObjectsTwoDUIDataSource(m_names);
  }
}
