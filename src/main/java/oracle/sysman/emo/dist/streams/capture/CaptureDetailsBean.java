/*
 * Backs the capture details page: the base StreamsDetailsBean holds the settings and the rules
 * table, which here is the propagate ObjectsDataSource that CaptureAdminObject fills on a search.
 * The capture name is kept only for the page title.
 */
package oracle.sysman.emo.dist.streams.capture;

import oracle.sysman.emo.dist.streams.StreamsDetailsBean;
import oracle.sysman.emo.dist.streams.propagate.ObjectsDataSource;

/**
 * The capture details page: the capture's settings from DBA_CAPTURE by
 * column name, the rule level searched, and the rules the last search found.
 */
public class CaptureDetailsBean extends StreamsDetailsBean
{
  private String m_captureName;

  CaptureDetailsBean(String captureName)
  {
    super(new ObjectsDataSource());
    m_captureName = captureName;
  }

  public ObjectsDataSource getObjectsDataSource()
  {
    // No cast is needed here, because the object passed to super is already of the type this
    // method returns.
    return getRules();
  }

  public String getTitle()
  {
    // The title is built from the named resource bundle with the capture name as its argument.
    return getTitle("oracle.sysman.db.rsc.streams.CaptureMsg", m_captureName);
  }
}
