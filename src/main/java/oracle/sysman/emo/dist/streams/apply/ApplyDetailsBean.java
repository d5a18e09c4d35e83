/*
 * Backs the apply details page with a StreamsDetailsBean whose rules table is an apply
 * ObjectsDataSource, created here and returned, cast back, by getObjects.
 */
package oracle.sysman.emo.dist.streams.apply;

import oracle.sysman.emo.dist.streams.StreamsDetailsBean;

/**
 * The apply details page: the apply's settings from DBA_APPLY by column name, the search type
 * chosen, and the rules the last object search found.
 */
public class ApplyDetailsBean extends StreamsDetailsBean
{
  public ApplyDetailsBean()
  {
    super(new ObjectsDataSource());
  }

  ObjectsDataSource getObjects()
  {
    return (ObjectsDataSource)getRules();
  }
}
