package oracle.sysman.eml.jobs;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.emSDK.data.TableUIDataSource;

/**
 * The job status table of a group of targets (a cluster database's DBMS jobs), shown a block at a
 * time. Only the type is used so far; the rows come with the page that shows them.
 */
public abstract class GrpJobUIDataSource extends AbstractTwoDDataSource implements TableUIDataSource
{
}
