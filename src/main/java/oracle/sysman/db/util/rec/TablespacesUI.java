/*
 * Wraps a TablespacesDS as its paged table and adds nothing to SimpleTableUIDataSource.
 */
package oracle.sysman.db.util.rec;

import oracle.sysman.emSDK.data.SimpleTableUIDataSource;

/**
 * The paged table of the recovery wizard's tablespaces.
 */
public class TablespacesUI extends SimpleTableUIDataSource
{
  public TablespacesUI(TablespacesDS ds)
  {
    super(ds);
  }
}
