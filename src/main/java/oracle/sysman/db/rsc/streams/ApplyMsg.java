/*
 * Supplies the titles, confirmations, warnings and result messages of the Streams apply pages as a
 * ListResourceBundle. This covers starting, stopping and deleting apply processes, editing
 * parameters, managing DML, DDL, message and precommit handlers, and working through error
 * transactions. Pages look each text up by key and fill in its argument numbers.
 */
package oracle.sysman.db.rsc.streams;

import java.util.ListResourceBundle;

/**
 * Messages of the Streams apply pages. {0} is the apply name unless a key says otherwise.
 */
public class ApplyMsg extends ListResourceBundle
{
  /**
   * SUCCESSFULLY_DELETED_HANDLER takes two arguments, and the lower-case DDL_HANDLER, MSG_HANDLER
   * and PRECOMMIT_HANDLER texts fit as {0}. For example, "DDL handler" and APPLY1 give "The DDL
   * handler of APPLY1 has been removed." FULL_OR_NONE uses {0} for the value checked. The
   * EXECUTED_ and DELETED_ keys cover the selected error transactions, while their ALL_ forms
   * cover every transaction; none of them take arguments.
   */
  private static final Object[][] s_contents = {
    { "STRM_MSG", "Streams Apply" },
    { "STOP", "Stop Apply" },
    { "DELETE", "Delete" },
    { "EXCEPTION", "Exception" },
    { "VIEW_DETAILS", "View Apply Details" },
    { "VIEW_STATS", "View Apply Statistics" },
    { "SERVER_STATS", "Apply Server Statistics" },
    { "EDIT_PARAMS_TITLE", "Edit Apply Parameters" },
    { "APPLY_HANDLERS", "Apply Handlers" },
    { "ADD_DML_ERROR_HANDLERS", "Add DML and Error Handlers" },
    { "MANAGE_DML_ERROR_HANDLER", "Manage DML and Error Handlers" },
    { "ERRORS_TITLE", "Apply Errors" },
    { "VIEW_LCRS", "View Error LCRs" },
    { "COMPARE_VALUES", "Compare Values" },
    { "PROGRESS_MSG", "Loading the error transaction" },
    { "ADD", "Add" },
    { "MANAGE", "Manage" },
    { "HANDLER", "Handler" },
    { "DDL_HANDLER", "DDL handler" },
    { "MSG_HANDLER", "Message handler" },
    { "PRECOMMIT_HANDLER", "Precommit handler" },
    { "STOP_APPLY_WARN", "Are you sure you want to stop the apply process?" },
    { "DELETE_APPLY_WARN", "Are you sure you want to delete the apply process?" },
    { "DROPENABLED", "An enabled apply process cannot be deleted. Stop it first." },
    { "DELETE_DDL_HANDLER_WARN", "Are you sure you want to remove the DDL handler of {0}?" },
    { "DELETE_MSG_HANDLER_WARN", "Are you sure you want to remove the message handler of {0}?" },
    { "DELETE_PRECOMMIT_HANDLER_WARN",
      "Are you sure you want to remove the precommit handler of {0}?" },
    { "SUCCESSFULLY_DELETED_HANDLER", "The {0} of {1} has been removed." },
    { "STARTED_APPLY", "Apply process {0} has been started." },
    { "ALREADY_RUNNING_ERROR", "Apply process {0} is already running." },
    { "STOPPED_APPLY", "Apply process {0} has been stopped." },
    { "DELETED_APPLY", "Apply process {0} has been deleted." },
    { "PARAMS_UPDATED", "The parameters of apply process {0} have been updated." },
    { "PARAMS_DEFAULT", "The parameters of apply process {0} have been restored to their defaults." },
    { "NO_CHANGES_MADE", "No changes were made to apply process {0}." },
    { "HANDLERS_UPDATED", "The handlers of apply process {0} have been updated." },
    { "FULL_OR_NONE", "{0} must be FULL or NONE." },
    { "EXECUTED_SUCC", "The selected error transactions have been executed." },
    { "ALL_EXECUTED_SUCC", "All error transactions have been executed." },
    { "DELETED_SUCC", "The selected error transactions have been deleted." },
    { "ALL_DELETED_SUCC", "All error transactions have been deleted." },
  };

  /**
   * Returns the static array unchanged; every instance of this bundle reads the same pairs.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
