/*
 * Serves the Data Pump jobs page. getBean finds or creates the MonitorJobsBean cached under
 * monitorJobsBean, onEvent refills it from the repository connection, and setRequestAttributes
 * hands its table data source to the page as monitorJobs. Every event leads back to the same page,
 * with an error message set when the read fails.
 */
package oracle.sysman.db.util.data;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.DBController;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.util.data.MonitorJobsBean;

import org.apache.log4j.Category;

/**
 * Lists the Data Pump jobs of a database. The list stays cached under "monitorJobsBean", where
 * the job monitor finds the owner of the row picked (parameter rowId).
 */
public class MonitorJobsController extends DBController
{
  private static final Category m_logger = Category.getInstance("em.jobs.datapump");
  private static final String JOBS_PAGE = "/database/data/monitorJobs";

  protected String getDefaultPage()
  {
    return JOBS_PAGE;
  }

  protected Object getBean(PageInfo pageInfo)
  {
    // The bean is looked up on each call; the first call caches a new, empty bean, so later calls
    // against the same cache share it.
    MonitorJobsBean bean = (MonitorJobsBean) getCachedObject(pageInfo, "monitorJobsBean");
    if (bean == null)
    {
      bean = new MonitorJobsBean();
      setCachedObject(pageInfo, "monitorJobsBean", bean);
    }
    return bean;
  }

  /**
   * Reads the jobs again on every event.
   */
  protected String onEvent(String event, PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // The bean is refilled on every event, whatever its name. An SQLException is logged and shown
    // as the page's main error text instead of being thrown on.
    try
    {
      ((MonitorJobsBean) getBean(pageInfo)).populate(getEMConnection(pageInfo));
    }
    catch (SQLException e)
    {
      m_logger.error(e, e);
      Hashtable errors = new Hashtable();
      errors.put("mainText", e.getMessage());
      request.setAttribute("messageType", "error");
      request.setAttribute("errors", errors);
    }
    // The jobs page is returned both after a successful read and after a failed one.
    return JOBS_PAGE;
  }

  protected void setRequestAttributes(PageInfo pageInfo)
  {
    super.setRequestAttributes(pageInfo);
    // The parent's attributes are set first. The table source comes from the cached bean, which
    // getBean creates if it is missing.
    pageInfo.getServletRequest().setAttribute("monitorJobs",
      ((MonitorJobsBean) getBean(pageInfo)).getMonitorJobsTableDS());
  }
}
