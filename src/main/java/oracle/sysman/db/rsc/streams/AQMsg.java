/*
 * Supplies the labels, confirmations and validation messages of the Advanced Queuing pages as a
 * ListResourceBundle. This covers the queue kinds, starting and stopping, enqueue and dequeue
 * switches, message display and purging, propagation and queue tables. Pages look texts up by key
 * and fill the {0} argument, usually with a queue name.
 */
package oracle.sysman.db.rsc.streams;

import java.util.ListResourceBundle;

/**
 * Messages of the queue (Advanced Queuing) pages. {0} is the queue name unless a key says
 * otherwise.
 */
public class AQMsg extends ListResourceBundle
{
  /**
   * ENQUEUE and DEQUEUE are lower-case words that fit the {0} of ENQ_DEQ_ENABLE_TIP and
   * ENQ_DEQ_DISABLE_TIP; for example, "enqueue" gives "Select to enable enqueue on the queue."
   * MESSAGE_DETAILS uses {0} for a message state rather than a queue. MESSAGE_PURGE has its own
   * key as its value.
   */
  private static final Object[][] s_contents = {
    { "NORMAL_FIXED_QUEUE", "Normal Queue (fixed type)" },
    { "NORMAL_ANYDATA_QUEUE", "Normal Queue (ANYDATA)" },
    { "EXCEPTION_QUEUE", "Exception Queue" },
    { "NON_PERSISTENT_QUEUE", "Non-Persistent Queue" },
    { "CREATE_QUEUE_OPTIONS_TITLE", "Create Queue" },
    { "SPECIFY_STORAGE_PARAMETERS", "Specify Storage Parameters" },
    { "QUEUE_START", "Start Queue" },
    { "QUEUE_STOP", "Stop Queue" },
    { "QUEUE_START_SUC", "Queue {0} has been started." },
    { "QUEUE_STOP_SUC", "Queue {0} has been stopped." },
    { "NO_ACTION_DONE", "Neither enqueue nor dequeue was chosen: nothing was changed." },
    { "ENQUEUE", "enqueue" },
    { "DEQUEUE", "dequeue" },
    { "ENQ_DEQ_ENABLE_TIP", "Select to enable {0} on the queue." },
    { "ENQ_DEQ_DISABLE_TIP", "Select to disable {0} on the queue." },
    { "SHOW_STATISTICS", "Queue Statistics" },
    { "DISPLAY_MESSAGES", "Messages" },
    { "MESSAGE_DETAILS", "Messages in State {0}" },
    { "PURGE", "Purge Messages" },
    { "PURGE_CONFIRMATION", "Are you sure you want to purge the chosen messages of queue {0}?" },
    { "MESSAGE_PURGE", "MESSAGE_PURGE" },
    { "MESSAGE_PURGE_JOB_DESC", "Purges messages from a queue table" },
    { "MESSAGE_PURGE_SUC_MSG", "The job that purges the messages has been submitted." },
    { "MESSAGES_DISP_NOT_APPLICABLE", "The messages of a non-persistent queue cannot be shown." },
    { "PURGE_NOT_APPLICABLE", "Messages of a queue table compatible with 8.0 cannot be purged here." },
    { "PROP_SCHEDULE_NOT_APPLICABLE",
      "Exception and non-persistent queues have no propagation schedules." },
    { "MULTIPLE_SUBSCRIBER_MSG", "Queue {0} cannot have subscribers." },
    { "CANNOT_ALTER_NP_QUEUE", "Non-persistent queue {0} cannot be edited." },
    { "QUEUE_EXISTS", "Queue {0} already exists." },
    { "PROP_SUCC", "Propagation {0} has been created." },
    { "QUEUE_TABLE_EXISTS", "Queue table {0} already exists." },
    { "V_QTABLE_NAME", "Enter the queue table name." },
    { "V_QTABLE_NAME_FORMAT", "Enter the queue table name as schema.name." },
  };

  /**
   * ListResourceBundle calls this when the bundle is first searched and keeps the pairs in its own
   * map afterwards.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
