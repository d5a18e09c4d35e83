package oracle.sysman.emo.dist.streams.apply;

import java.util.Hashtable;

/**
 * The statistics of one apply server (V$STREAMS_APPLY_SERVER), by column name. A column without a value is missing. Filled by ApplyAdminObject.
 */
public class ApplyServerDetailsBean extends Hashtable
{
}
