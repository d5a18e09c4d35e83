package oracle.sysman.db.util.rec;

/**
 * A wizard bean that lists the target's restore points.
 */
public interface RestorePointBean
{
  /**
   * @return the data source of the target's restore points
   */
  public RestorePointsDS getRestorePointsDataSource();
}
