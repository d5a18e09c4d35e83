package oracle.sysman.emo.dist.streams.apply;

import java.util.Hashtable;

/**
 * The statistics of an apply process's coordinator (V$STREAMS_APPLY_COORDINATOR), by column name. A column without a value is missing. Filled by ApplyAdminObject.
 */
public class CoordStatsBean extends Hashtable
{
}
