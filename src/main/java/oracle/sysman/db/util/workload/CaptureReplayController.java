/*
 * Serves the capture and replay home. Every event, whatever its name, reads the workload
 * operations in progress and returns the home page. This onEvent does not call the base one, so
 * the base's report events are not handled here. A read that fails is kept as a waiting error
 * message, and the page is still shown with whatever the data source holds.
 */
package oracle.sysman.db.util.workload;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.util.DBJobParams;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.util.workload.ActiveOperationDataSource;

/**
 * The capture and replay home: the workload operations in progress on the database, and the
 * messages the capture flows leave for it.
 */
public class CaptureReplayController extends CaptureReplayBaseController
{
  protected String getCancelURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Cancel goes back to this same page, with the target and type kept.
    return ParamUtil.appendParams(request.getRequestURI(), "target,type", request);
  }

  protected String onEvent(String event, PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    ActiveOperationDataSource operations = new ActiveOperationDataSource();
    try
    {
      operations.populate(pageInfo);
    }
    catch (SQLException e)
    {
      Hashtable errors = new Hashtable();
      errors.put("mainText", e.getMessage());
      setMessage(request, "error", errors);
    }
    // The data source is set even after a failure, so the page always finds the attribute.
    request.setAttribute("activeOperations", operations);
    // The page at index 240 of DBJobParams.pageNames.
    return DBJobParams.pageNames[240];
  }
}
