package oracle.sysman.emo.dist.streams.apply;

import java.util.Hashtable;

/**
 * The statistics of an apply process's reader server (V$STREAMS_APPLY_READER), by column name. A column without a value is missing. Filled by ApplyAdminObject.
 */
public class ReaderStatsBean extends Hashtable
{
}
