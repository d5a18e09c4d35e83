package oracle.sysman.emo.util.workload;

/**
 * The constants shared by the workload capture classes.
 */
public interface CaptureConstants
{
}
