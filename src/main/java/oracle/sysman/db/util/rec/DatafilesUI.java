/*
 * Wraps a DatafilesDS as the simple table data source that the recovery wizard's datafile table
 * pages through.
 */
package oracle.sysman.db.util.rec;

import oracle.sysman.emSDK.data.SimpleTableUIDataSource;

/**
 * The paged table of the recovery wizard's datafiles.
 */
public class DatafilesUI extends SimpleTableUIDataSource
{
  public DatafilesUI(DatafilesDS ds)
  {
    super(ds);
  }
}
