/*
 * Common base of the database home data beans. It keeps the servlet context and request given to
 * init, and the failure of the last read for the page to report. It also offers ResultSet readers
 * that turn SQL NULL into 0 or "".
 */
package oracle.sysman.dbTarget.db.console.databeans;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Base of the database home page data beans: the request they serve, the target they show and
 * the failure of their last read.
 */
public class DBCommonDB
{
  protected ServletContext m_context;
  protected HttpServletRequest m_request;
  protected Exception m_exception;

  public void init(ServletContext servletContext, HttpServletRequest request, String targetName,
                   String targetType)
  {
    m_context = servletContext;
    // The target name and type are not kept by this class.
    m_request = request;
  }

  /**
   * Keeps the failure of the last read, for the page to report.
   */
  public void setException(Exception e)
  {
    m_exception = e;
  }

  /**
   * @return the column's value; 0 for null
   */
  protected int getInt(ResultSet rs, int column) throws SQLException
  {
    // JDBC's getInt returns 0 for SQL NULL, so a real 0 and a null look the same.
    return rs.getInt(column);
  }

  /**
   * @return the column's value; "" for null
   */
  protected String getString(ResultSet rs, int column) throws SQLException
  {
    String value = rs.getString(column);
    return value == null ? "" : value;
  }
}
