/*
 * Supplies the English texts of the baseline pages as a list resource bundle whose keys the page
 * code looks up by name. Keys group by use: ATTRNAME_* label fields, MESSAGE_CONF_*,
 * MESSAGE_DENY_* and MESSAGE_ERROR_* report how an operation ended, MESSAGE_INLINE_* flag a bad
 * field, and TITLE_* and STATUS_* head pages and progress steps. Texts holding {0} are patterns
 * that callers fill with MessageFormat; BaselineOperationThread._setSuccess and
 * BaselineView.getName, for instance, put in a baseline's shown name. A bundle that
 * ResourceBundle.getBundle finds for the user's locale under this class name wins over these texts
 * for the keys it defines.
 */
package oracle.sysman.db.bsln;

import java.util.ListResourceBundle;

/**
 * Messages of the baseline pages.
 */
public class BaselineMsg extends ListResourceBundle
{
  /**
   * Each row is a key and its text, and keys must stay unique within the table. MessageFormat
   * treats a single quote as an escape, so an apostrophe added to a text that passes through it
   * must be written twice, or it vanishes along with the text it quotes. ATTRVALFMT_NAMEMOVING
   * filled with 7 gives "Trailing 7 Days". A key renamed here must be renamed at every getString
   * call, since getString throws MissingResourceException for a key it cannot find.
   */
  private static final Object[][] s_contents = {
    { "TITLE_NORMALIZATION", "Baseline Normalized Metrics" },
    { "ATTRNAME_CRITICALLEVEL", "Critical Level" },
    { "ATTRNAME_ENDTIME", "End Time" },
    { "ATTRNAME_INTERVAL", "Interval" },
    { "ATTRNAME_INTERVALBEGIN", "Begin Date" },
    { "ATTRNAME_INTERVALDAYS", "Days" },
    { "ATTRNAME_INTERVALEND", "End Date" },
    { "ATTRNAME_NAME", "Name" },
    { "ATTRNAME_OCCURRENCES", "Occurrences" },
    { "ATTRNAME_WARNINGLEVEL", "Warning Level" },
    { "ATTRVALFMT_NAMEMOVING", "Trailing {0} Days" },
    { "MESSAGE_ACTIVATINGBASELINE", "The baseline is being activated." },
    { "MESSAGE_CONF_ACTIVATE", "Baseline {0} is active." },
    { "MESSAGE_CONF_CREATE", "Baseline {0} has been created." },
    { "MESSAGE_CONF_DEACTIVATE", "Baseline {0} has been deactivated." },
    { "MESSAGE_CONF_DISABLECOLLECTION", "Baseline collection has been disabled." },
    { "MESSAGE_CONF_DROP", "Baseline {0} has been dropped." },
    { "MESSAGE_CONF_ENABLECOLLECTION", "Baseline collection has been enabled." },
    { "MESSAGE_CONF_SETTHRESHOLDS", "Thresholds of baseline {0} have been set." },
    { "MESSAGE_CREATINGBASELINE", "The baseline is being created." },
    { "MESSAGE_DENY_ACTIVATE", "Baseline {0} was not activated." },
    { "MESSAGE_DENY_DEACTIVATE", "Baseline {0} was not deactivated." },
    { "MESSAGE_DENY_DISABLECOLLECTION", "Baseline collection was not disabled." },
    { "MESSAGE_DENY_DROP", "Baseline {0} was not dropped." },
    { "MESSAGE_DENY_ENABLECOLLECTION", "Baseline collection was not enabled." },
    { "MESSAGE_ERROR_ACTIVATE", "Baseline {0} could not be activated." },
    { "MESSAGE_ERROR_BAD_INTERVAL", "The end time must come after the begin time." },
    { "MESSAGE_ERROR_CREATE", "Baseline {0} could not be created." },
    { "MESSAGE_ERROR_DEACTIVATE", "Baseline {0} could not be deactivated." },
    { "MESSAGE_ERROR_DISABLECOLLECTION", "Baseline collection could not be disabled." },
    { "MESSAGE_ERROR_DROP", "Baseline {0} could not be dropped." },
    { "MESSAGE_ERROR_ENABLECOLLECTION", "Baseline collection could not be enabled." },
    { "MESSAGE_ERROR_PREPARINGPAGE", "The page could not be prepared." },
    { "MESSAGE_ERROR_SETTHRESHOLDS", "Thresholds of baseline {0} could not be set." },
    { "MESSAGE_INFO_NOACTIVEBASELINE", "There is no active baseline." },
    { "MESSAGE_INLINE_BEGINBEFOREEND", "The begin date must be at least {0} days before the end date." },
    { "MESSAGE_INLINE_BEGINFORMAT", "The begin date is not a valid date." },
    { "MESSAGE_INLINE_DAYSFORMAT", "The number of days is not a valid number." },
    { "MESSAGE_INLINE_ENDAFTERBEGIN", "The end date must be at least {0} days after the begin date." },
    { "MESSAGE_INLINE_ENDFORMAT", "The end date is not a valid date." },
    { "MESSAGE_INLINE_NOEMPTYBASELINENAME", "The baseline name must not be empty." },
    { "MESSAGE_INLINE_NOINTERVALSELECTED", "Select a number of days." },
    { "MESSAGE_INLINE_NONAMESELECTED", "Select a baseline." },
    { "MESSAGE_INLINE_NONEGATIVEDAYS", "The number of days must be at least {0}." },
    { "MESSAGE_INLINE_NONEGATIVEPCT", "The percentage must not be negative." },
    { "MESSAGE_INLINE_NOTANUMBER", "The value is not a number." },
    { "MESSAGE_INLINE_NOTBOTHNULL", "Give a warning or a critical level." },
    { "MESSAGE_INLINE_POSITIVECNT", "The number of occurrences must be positive." },
    { "MESSAGE_INSUFFICIENT_PRIVS", "You do not have the privileges for this operation." },
    { "MESSAGE_INVALID_BASELINEDEF", "The baseline definition is not valid." },
    { "MESSAGE_INVALID_BASELINESEL", "The baseline selection is not valid." },
    { "MESSAGE_INVALID_INTERVAL", "The time interval is not valid." },
    { "MESSAGE_INVALID_THRESHOLDS", "The threshold settings are not valid." },
    { "MESSAGE_JUSTIFY_ACTIVATINGBASELINE", "Activating a rolling baseline may take some time." },
    { "MESSAGE_JUSTIFY_CREATINGBASELINE", "Computing the statistics of a baseline may take some time." },
    { "MESSAGE_WARNING_ENABLECOLLECTION", "Baseline collection is already enabled." },
    { "STATUS_ACTIVATINGBASELINE", "Activating baseline" },
    { "STATUS_CREATINGBASELINE", "Creating baseline" },
    { "TITLE_ACTIVATINGBASELINE", "Activating Baseline" },
    { "TITLE_CREATINGBASELINE", "Creating Baseline" },
    { "TITLE_SYSTEMSTATUS", "Metric Baselines" },
    { "TITLE_ALLBASELINES", "Manage Static Metric Baselines" },
    { "TITLE_BASELINETHRESHOLDS", "Baseline Alert Thresholds" },
  };

  /**
   * ListResourceBundle calls this when it loads the table; it returns the shared static array
   * itself, so its rows must not be changed at run time.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
