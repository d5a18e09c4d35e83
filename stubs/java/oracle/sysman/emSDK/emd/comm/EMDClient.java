package oracle.sysman.emSDK.emd.comm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import HTTPClient.ProtocolNotSuppException;

import oracle.sysman.emSDK.emd.dtd.ColType;
import oracle.sysman.emSDK.emd.dtd.Metric;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.TypeHeader;
import oracle.sysman.emSDK.emd.dtd.ValueRow;

/**
 * Stand-in for the client of the monitoring agent, which can't be had here.
 * <p>
 * The agent's data lives in the database stand-in, and an agent URL is the thin JDBC URL of that
 * database with its login: <code>jdbc:oracle:thin:&lt;user&gt;/&lt;password&gt;@&lt;host&gt;:&lt;port&gt;:&lt;SID&gt;</code>
 * (the login may be left out). A metric query answers from table
 * <code>EMD_METRIC_&lt;METRIC NAME&gt;</code>: its columns TARGET_NAME, TARGET_TYPE and
 * COLLECTION_TIME, and one column named after each property of the query, select the rows; the
 * other columns, in table order, are the values of each row. The answer is the rows of the
 * target's latest collection time, which becomes the compute time.
 * <p>
 * Remote operations on the agent's host: the host's files are those under the folder of the
 * setting <code>emd.remote.root</code> (default target/remote-host), keeping the remote path
 * below it; a put writes a file there, a get reads one, and a directory check looks there. A
 * command is not run: the host's commands are the rows of table EMD_REMOTE_COMMANDS (COMMAND,
 * OUTPUT, EXIT_VALUE) of the agent's database, each run is recorded in EMD_REMOTE_OPERATIONS
 * (COMMAND, ARGS, INPUT) and answers the command's OUTPUT and EXIT_VALUE. The host login is
 * not checked.
 */
public class EMDClient
{
  private static final String TABLE_PREFIX = "EMD_METRIC_";
  private static final String DRIVER = "oracle.jdbc.driver.OracleDriver";

  private String m_url;

  private EMDClient(String url)
  {
    m_url = url;
  }

  public static EMDClient createRemoteEMDClient(String emdUrl)
  {
    return new EMDClient(emdUrl);
  }

  /**
   * @param query the target, metric and properties asked for
   * @param realTime asks for a fresh collection; the stand-in collects nothing itself, so both
   *                 answers are its latest stored collection
   * @return the target's latest collection, with no rows when it has none
   */
  public MetricResult getMetric(MetricQuery query, boolean realTime)
    throws MetricGetException, CommException
  {
    String table = TABLE_PREFIX + query.getMetricName().toUpperCase();
    Vector props = query.getNVProperties();
    StringBuffer sql = new StringBuffer("SELECT * FROM ").append(table)
                         .append(" WHERE TARGET_NAME = ? AND TARGET_TYPE = ?");
    for (int i = 0; i < props.size(); i++)
      sql.append(" AND ").append(((NVProperty) props.elementAt(i)).getName()).append(" = ?");
    sql.append(" ORDER BY COLLECTION_TIME DESC, _ROWID_");

    Connection conn = connect();
    try
    {
      PreparedStatement stmt = conn.prepareStatement(sql.toString());
      stmt.setString(1, query.getTargetName());
      stmt.setString(2, query.getTargetType());
      for (int i = 0; i < props.size(); i++)
        stmt.setString(i + 3, ((NVProperty) props.elementAt(i)).getValue());
      ResultSet rs = stmt.executeQuery();

      // the value columns: all but the selecting ones
      ResultSetMetaData md = rs.getMetaData();
      Vector valueCols = new Vector();
      TypeHeader typeHdr = new TypeHeader();
      for (int i = 1; i <= md.getColumnCount(); i++)
      {
        String name = md.getColumnName(i);
        boolean selecting = name.equalsIgnoreCase("TARGET_NAME") ||
                            name.equalsIgnoreCase("TARGET_TYPE") ||
                            name.equalsIgnoreCase("COLLECTION_TIME");
        for (int j = 0; j < props.size(); j++)
          selecting |= name.equalsIgnoreCase(((NVProperty) props.elementAt(j)).getName());
        if (!selecting)
        {
          valueCols.addElement(name);
          typeHdr.addColType(new ColType(name, Metric.TYPES[1]));
        }
      }

      MetricResult result = new MetricResult();
      result.setTypeHdr(typeHdr);
      Timestamp latest = null;
      while (rs.next())
      {
        Timestamp time = rs.getTimestamp("COLLECTION_TIME");
        if (latest == null)
        {
          latest = time;
          result.setComputeTime(time.getTime());
        }
        else if (!latest.equals(time))
          break;
        ValueRow row = result.addValueRow(valueCols.size());
        for (int i = 0; i < valueCols.size(); i++)
          row.setValue((String) valueCols.elementAt(i), rs.getString((String) valueCols.elementAt(i)));
      }
      stmt.close();
      return result;
    }
    catch (SQLException e)
    {
      // 42S02: no such table, 42S22: no such property column
      if (e.getSQLState() != null && e.getSQLState().startsWith("42S"))
        throw new NoSuchMetricException(query.getMetricName() + ": " + e.getMessage());
      throw new MetricGetException(e.getMessage());
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (SQLException e)
      {
      }
    }
  }

  /**
   * Opens the database of the agent URL, taking the login out of the URL.
   */
  private Connection connect() throws CommException
  {
    if (m_url == null)
      throw new CommException("No agent URL");
    String url = m_url;
    String user = null;
    String password = null;
    int at = url.indexOf('@');
    if (at > 0)
    {
      int colon = url.lastIndexOf(':', at);
      String login = url.substring(colon + 1, at);
      int slash = login.indexOf('/');
      if (slash > 0)
      {
        user = login.substring(0, slash);
        password = login.substring(slash + 1);
        url = url.substring(0, colon + 1) + url.substring(at);
      }
    }
    try
    {
      if (url.startsWith("jdbc:oracle:"))
        Class.forName(DRIVER);
      return user == null ? DriverManager.getConnection(url) :
                            DriverManager.getConnection(url, user, password);
    }
    catch (Exception e)
    {
      throw new CommException("Cannot reach the agent at " + url + ": " + e.getMessage());
    }
  }

  public String getEMDUrl()
  {
    return m_url;
  }

  /**
   * @return the host of the agent URL
   */
  public String getHost() throws MalformedURLException, ProtocolNotSuppException
  {
    if (m_url == null || !m_url.startsWith("jdbc:oracle:"))
      throw new ProtocolNotSuppException("Unsupported agent URL " + m_url);
    int at = m_url.indexOf('@');
    int colon = m_url.indexOf(':', at + 1);
    if (at < 0 || colon < 0)
      throw new MalformedURLException("No host in agent URL " + m_url);
    String host = m_url.substring(at + 1, colon);
    return host.startsWith("//") ? host.substring(2) : host;
  }

  /**
   * Runs a command of the agent's host with the input given.
   */
  public RemoteOperationInputStream remoteOperation(String userName, String password,
    String command, String[] args, InputStream input) throws RemoteOperationException, CommException
  {
    Connection conn = connect();
    try
    {
      ByteArrayOutputStream in = new ByteArrayOutputStream();
      for (int b = input.read(); b >= 0; b = input.read())
        in.write(b);
      StringBuffer argList = new StringBuffer();
      for (int i = 0; args != null && i < args.length; i++)
        argList.append(i == 0 ? "" : " ").append(args[i]);
      PreparedStatement stmt = conn.prepareStatement(
        "SELECT OUTPUT, EXIT_VALUE FROM EMD_REMOTE_COMMANDS WHERE COMMAND = ?");
      stmt.setString(1, command);
      ResultSet rs = stmt.executeQuery();
      if (!rs.next())
        throw new RemoteOperationException(command + ": command not found.");
      String output = rs.getString(1);
      int exitVal = rs.getInt(2);
      stmt.close();
      stmt = conn.prepareStatement(
        "INSERT INTO EMD_REMOTE_OPERATIONS (COMMAND, ARGS, INPUT) VALUES (?, ?, ?)");
      stmt.setString(1, command);
      stmt.setString(2, argList.toString());
      stmt.setString(3, in.toString("UTF-8"));
      stmt.executeUpdate();
      stmt.close();
      return new RemoteOperationInputStream(output == null ? new byte[0] : output.getBytes("UTF-8"),
                                            exitVal);
    }
    catch (SQLException e)
    {
      throw new CommException(e.getMessage());
    }
    catch (IOException e)
    {
      throw new CommException(e.getMessage());
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (SQLException e)
      {
      }
    }
  }

  /**
   * @return the file of the agent's host, to read
   */
  public InputStream remoteGet(String userName, String password, String remoteFile)
    throws RemoteOperationException
  {
    try
    {
      return new FileInputStream(hostFile(remoteFile));
    }
    catch (IOException e)
    {
      throw new RemoteOperationException("Cannot get " + remoteFile + ": " + e.getMessage());
    }
  }

  /**
   * @return whether the directory exists on the agent's host
   */
  public boolean remoteDirExists(String userName, String password, String remoteDir)
  {
    return hostFile(remoteDir).isDirectory();
  }

  private static File hostFile(String remoteFile)
  {
    return new File(System.getProperty("emd.remote.root", "target/remote-host"), remoteFile);
  }

  /**
   * Copies a file of this machine to the agent's host.
   */
  public void remotePut(String userName, String password, String localFile, String remoteFile)
    throws RemoteOperationException
  {
    File target = hostFile(remoteFile);
    target.getParentFile().mkdirs();
    byte[] buf = new byte[4096];
    try
    {
      FileInputStream in = new FileInputStream(localFile);
      FileOutputStream out = new FileOutputStream(target);
      for (int n = in.read(buf); n > 0; n = in.read(buf))
        out.write(buf, 0, n);
      in.close();
      out.close();
    }
    catch (IOException e)
    {
      throw new RemoteOperationException("Cannot put " + localFile + ": " + e.getMessage());
    }
  }
}
