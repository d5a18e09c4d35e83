/*
 * For any event, runs the disk-details query with the disk group name (oname) and the disk name
 * (mname) from the request. The first row is exposed as a map from column label to value in the
 * request attribute diskProperties. An SQLException is put instead into an errors table under
 * mainText. Either way the properties page is returned, and the statement and result set are
 * always closed.
 */
package oracle.sysman.db.adm.osm;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.DBController;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.osm.OSMSQLList;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The properties of a disk (mname) of a disk group (oname) of an ASM instance (event diskProp).
 */
public class DiskGroupController extends DBController
{
  protected String getDefaultPage()
  {
    return "/database/osm/diskProperties";
  }

  protected String onEvent(String event, PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // Both bind values come straight from the request; a missing parameter is bound as null.
      stmt = getEMConnection(pageInfo).prepareStatement(OSMSQLList.diskDetails);
      stmt.setString(1, request.getParameter("oname"));
      stmt.setString(2, request.getParameter("mname"));
      rs = stmt.executeQuery();
      // Only the first row is read. With no matching row, diskProperties is not set at all.
      if (rs.next())
      {
        LinkedHashMap disk = new LinkedHashMap();
        ResultSetMetaData meta = rs.getMetaData();
        // The LinkedHashMap keeps the query's column order for the page. JDBC columns are numbered
        // from 1.
        for (int i = 1; i <= meta.getColumnCount(); i++)
          disk.put(meta.getColumnLabel(i), rs.getObject(i));
        request.setAttribute("diskProperties", disk);
      }
    }
    catch (SQLException e)
    {
      // Hashtable rejects null values, so a driver exception without a message would fail here.
      Hashtable errors = new Hashtable();
      errors.put("mainText", e.getMessage());
      request.setAttribute("errors", errors);
    }
    finally
    {
      // Runs on success and on failure alike.
      JDBCUtil.close(stmt, rs);
    }
    return getDefaultPage();
  }
}
