/*
 * Adds nothing to the shared table behaviour; it only gives the ranked instances table its own
 * type.
 */
package oracle.sysman.emo.rac;

import java.util.List;

/**
 * The instances of a cluster database ranked by load: [0] instance name, then the load figures.
 */
public class RacTopNInstsDS extends RacTableDataSource
{
  public RacTopNInstsDS(List rows)
  {
    super(rows);
  }
}
