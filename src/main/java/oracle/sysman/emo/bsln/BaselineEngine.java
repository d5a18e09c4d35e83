package oracle.sysman.emo.bsln;

import java.sql.SQLException;

/**
 * The metric baseline service of a console session: the baselines of a target, the state of
 * baseline collection on it and the choices a new baseline may take.
 */
public interface BaselineEngine
{
  /** Forgets the remembered collecting state of a target, so that it is read again. */
  public void forgetCollecting(String targetName, String targetType);

  /** @return the target's baselines, by name */
  public Baseline[] getBaselines(String targetName, String targetType) throws SQLException;

  /** @return the whole days of metric data collected for the target */
  public int getAccumulation(String targetName, String targetType) throws SQLException;

  /** @return the days the target's metric data is kept */
  public int getRetention(String targetName, String targetType) throws SQLException;

  /** @return the target's active baseline, or null */
  public Baseline getActiveBaseline(String targetName, String targetType) throws SQLException;

  /** @return the subinterval keys a baseline of so many days may be subdivided by */
  public String[] getSubintervalKeys(String targetName, String targetType, int intervalDays);

  /** @return the finest subinterval key offered for so many days */
  public String getPreferredSubintervalKey(String targetName, String targetType, int intervalDays);

  /** @return a bit mask of the target's data availability; bit 1: its metrics may be baselined */
  public int getDataAvailabilityGranularity(String targetName, String targetType)
    throws SQLException;

  /** @return whether baseline collection is enabled on the target */
  public boolean isCollecting(String targetName, String targetType) throws SQLException;

  /** @return the stored baseline of this name, or null */
  public Baseline getBaseline(String name, String targetName, String targetType);

  /** @return a baseline not yet stored */
  public Baseline newBaseline(String name, String targetName, String targetType);

  /** @return whether the console may administer baselines of the target */
  public boolean canAdminister(String targetName, String targetType);

  /** Switches baseline collection on the target on or off. */
  public void enableCollection(String targetName, String targetType, boolean enable)
    throws SQLException;
}
