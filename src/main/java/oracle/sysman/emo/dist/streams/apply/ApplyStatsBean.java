package oracle.sysman.emo.dist.streams.apply;

import java.util.Hashtable;

/**
 * The statistics of the queue an apply process dequeues from (V$BUFFERED_QUEUES), by column name. A column without a value is missing. Filled by ApplyAdminObject.
 */
public class ApplyStatsBean extends Hashtable
{
}
