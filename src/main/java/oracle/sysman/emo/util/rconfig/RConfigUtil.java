/*
 * Runs a configuration step on a target's host through the management agent that monitors it, and
 * reports the outcome. performSynchronousOp drives the path: getAgent builds the agent client from
 * the repository connection, the step is turned into XML, key files are copied to the host with
 * performRemotePut, and performRemoteOp sends the XML as input to a remote command and wraps its
 * output in a Response. Failures become message entries in the caller's errors table, and warnings
 * parsed from the response go into the warnings table. getPropForTarget and getAgentHome each look
 * up one property value in the repository tables.
 */
package oracle.sysman.emo.util.rconfig;

import HTTPClient.ProtocolNotSuppException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import oracle.jdbc.OracleConnection;
import oracle.sysman.emSDK.emd.comm.CommException;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.comm.RemoteOperationException;
import oracle.sysman.emSDK.emd.comm.RemoteOperationInputStream;
import oracle.sysman.emo.util.DBVerify;
import oracle.sysman.emo.util.convert.ConvertUtil;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

public class RConfigUtil
{
  public static final String EXISTING = "existing";

  public static final String NEW = "new";

  public static final String WINDOWS = "Windows";

  public static final String LINUX = "Linux";

  /**
   * Never throws: a null result stream and every caught exception become a Response built with
   * code 2 and a message. On success the Response is built from the trimmed UTF-8 output, and the
   * exit value is set from the stream. The command, Oracle home and invoker come from rconfigObj,
   * and the XML goes to the command as its input stream.
   */
  public static Response performRemoteOp(EMDClient client, RconfigObject rconfigObj, String xmlInput)
  {
    String[] args = null;
    String hostUsername = rconfigObj.getHostUserName();
    String hostPassword = rconfigObj.getHostPassword();
    ResourceBundle rconfigBundle = rconfigObj.getMsgBundle();
    try
    {
      RConfigLogger.debug("NOT Using rconfig_agent from agent home");
      String sCommand = rconfigObj.getRConfigCommand();
      // sCommand is the program run on the host, and these four strings are its arguments, in this
      // order.
      args = new String[]{"EMRCONFIG", rconfigObj.getOracleHome(), "SYNCJOB", rconfigObj.getInvoker()};

      // getBytes with no argument uses the JVM default charset, while the output below is decoded
      // as UTF-8.
      byte[] buf = xmlInput.toString().getBytes();
      ByteArrayInputStream iStream = new ByteArrayInputStream(buf, 0, buf.length);

      RemoteOperationInputStream resultStream = client.remoteOperation(hostUsername, hostPassword, sCommand, args, iStream);

      Response response = null;
      if (resultStream != null)
      {
        byte[] buffer = new byte[1024];
        int nread = 0;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        // Reads until read returns 0 or less. The bytes are collected whole and decoded once
        // after the loop, and only the complete output is trimmed.
        while ((nread = resultStream.read(buffer, 0, buffer.length)) > 0)
        {
          outBytes.write(buffer, 0, nread);
          buffer = null;
          buffer = new byte[1024];
        }
        String outputStr = outBytes.toString("UTF-8").trim();
        RConfigLogger.debug("START OF Response from Remote Agent:\n" + outputStr);
        RConfigLogger.debug(" END Of Response from Remote Agent\n");

        response = new Response(outputStr);
        // The exit value is read only after the stream has been read to its end.
        response.setExitValue(resultStream.getExitVal());
        RConfigLogger.debug("remoteOp succeeded with no exception");
      }
      else
      {
        // Code 2 marks a failed operation here and in each catch block below.
        return new Response(2, "ResponseStream is not available");
      }
      return response;

    }
    catch (RemoteOperationException e)
    {
      RConfigLogger.debug("RemoteOperation ERROR:", e);
      // The bundle's ORAHOME_ERROR text is appended straight after the trimmed agent message.
      return new Response(2, e.getErrMsg().trim() + rconfigBundle.getString("ORAHOME_ERROR"));
    }
    catch (CommException e)
    {
      RConfigLogger.debug("RemoteOperation ERROR:", e);
      return new Response(2, e.getMessage());
    }
    catch (IOException e)
    {
      RConfigLogger.debug("RemoteOperation ERROR:", e);
      return new Response(2, e.getMessage());
    }
    catch (Exception e)
    {
      // Catches anything not handled above, including runtime exceptions, so the method still
      // returns a Response.
      RConfigLogger.debug("RemoteOperation ERROR:", e);
      return new Response(2, e.getMessage());
    }
  }

  /**
   * Reports results only through errors and warnings, always keyed by the VALIDATION_ERROR or
   * VALIDATION_WARNING bundle strings. Because a Hashtable keeps one value per key, a later put
   * replaces an earlier one. The finally block closes privateRepConn, so the caller cannot use it
   * afterwards.
   */
  public static void performSynchronousOp(EMConnection privateRepConn, Step step, 
    RconfigObject rconfigObj, Hashtable errors, Hashtable warnings)
  {
    String inXML = null;
    Response response = null;
    EMDClient client;
    ResourceBundle rconfigBundle = rconfigObj.getMsgBundle();
    RConfigLogger.debug("Start step." + "toXML ");
    try
    {
      client = getAgent(privateRepConn, rconfigObj);
      if (client == null)
      {
        throw new StepExecutionException("EMDClient not available");
      }
      // Runs before step.toXML(), so whatever setTargetSID sets is in place when the XML is built.
      if (rconfigObj.getTargetType().equalsIgnoreCase("rac_database"))
      {
        RConfigLogger.debug("EMDURL for Agent=" + client.getEMDUrl());
        rconfigObj.setTargetSID(privateRepConn, client.getHost(), step);
      }
      inXML = step.toXML();

      RConfigLogger.debug("Enter preCheck pageInfo=  inXML = " + inXML);

      // The DB key file is copied before the operation runs. A failed copy throws
      // StepExecutionException, which skips the remote operation and is recorded by the catch
      // below.
      performRemotePut(client, rconfigObj, step.getDBCredentials().getLocalKeyFile(),
        step.getDBCredentials().getRemoteKeyFile());

      // The ASM key file is copied only for an ASM database.
      if (rconfigObj.getIsASMDatabase())
      {
        performRemotePut(client, rconfigObj, step.getASMCredentials().getLocalKeyFile(),
          step.getASMCredentials().getRemoteKeyFile());
      }
      response = RConfigUtil.performRemoteOp(client, rconfigObj, inXML);

      // Checked in order: exception, client exception, then document, and only the first that is
      // present is used. If all three are null, nothing is recorded.
      if (response.getException() != null)
      {
        errors.put(rconfigBundle.getString("VALIDATION_ERROR"), response.getException());
      }
      else if (response.getClientException() != null)
      {
        errors.put(rconfigBundle.getString("VALIDATION_ERROR"), response.getClientException());
      }
      else if (response.getDocument() != null)
      {
        List wList = null;
        step.parseDocument(response.getDocument());
        // A step error takes precedence, so warnings are not recorded when parsing produced an
        // error.
        if (step.getError() != null)
        {
          errors.put(rconfigBundle.getString("VALIDATION_ERROR"), step.getError());
        }
        else if (step.getWarnings() != null)
        {
          wList = step.getWarnings();

          Iterator iter = null;
          String warning = null;

          RConfigLogger.debug("Warnings.size=" + wList.size());
          RConfigLogger.debug("Servlet warnings=" + warnings);

          iter = wList.iterator();
          RConfigLogger.debug("Iterator for list of warnings=" + iter);

          for (; iter.hasNext();)
          {
            warning = (String)iter.next();
            RConfigLogger.debug("warnings.next()=" + warning);

            // Every warning uses the same key. For example, warnings ["a", "b"] leave the table
            // mapping VALIDATION_WARNING to "b".
            warnings.put(rconfigBundle.getString("VALIDATION_WARNING"), warning);
          }
          RConfigLogger.debug("Done with warnings");
        }
      }
    }
    catch (MalformedURLException me)
    {
      RConfigLogger.debug("Got Exception=" + me.getMessage());
      errors.put(rconfigBundle.getString("VALIDATION_ERROR"), me.getMessage());
    }
    catch (ProtocolNotSuppException pe)
    {
      RConfigLogger.debug("Got Exception=" + pe.getMessage());
      errors.put(rconfigBundle.getString("VALIDATION_ERROR"), pe.getMessage());
    }
    catch (StepExecutionException se)
    {
      RConfigLogger.debug("Got Exception=" + se.getMessage());
      errors.put(rconfigBundle.getString("VALIDATION_ERROR"), se.getMessage());
    }
    finally
    {
      RConfigLogger.debug("In finally");
      // Runs on every exit, including exceptions that are not caught here and so propagate after
      // the connection is closed.
      if (privateRepConn != null)
      {
        JDBCUtil.close(privateRepConn);
      }
    }
    RConfigLogger.debug("Leave preCheck error = " + errors + " warnings = " + warnings);
    return;
  }

  /**
   * Wraps any exception from the copy in StepExecutionException, so callers handle a single
   * checked type.
   */
  public static void performRemotePut(EMDClient client, RconfigObject rconfigObj, String localFile, String remoteFile) throws StepExecutionException
  {
    String[] args = null;
    String hostUsername = rconfigObj.getHostUserName();
    String hostPassword = rconfigObj.getHostPassword();
    try
    {
      RConfigLogger.debug("Copy key from location= " + localFile);
      RConfigLogger.debug("Copy key to target location= " + remoteFile);
      client.remotePut(hostUsername, hostPassword, localFile, remoteFile);
    }
    catch (RemoteOperationException e)
    {
      RConfigLogger.debug("RemoteOperation ERROR:", e);
      throw new StepExecutionException(e);
    }
    catch (Exception e)
    {
      RConfigLogger.debug("RemoteOperation ERROR:", e);
      throw new StepExecutionException(e);
    }

  }

  /**
   * The SQLException is wrapped in StepExecutionException. performSynchronousOp treats a null
   * result as an unavailable agent.
   */
  public static EMDClient getAgent(EMConnection privateRepConn, RconfigObject rconfigObj) throws StepExecutionException
  {
    try
    {
      return DBVerify.createRemoteEMDClient(privateRepConn, rconfigObj.getTargetName(), rconfigObj.getTargetType());
    }
    catch (SQLException e)
    {
      RConfigLogger.debug("RemoteOperation ERROR:", e);
      throw new StepExecutionException(e);
    }
  }

  /**
   * Returns the first column of the row at index 3 of the query result, or null when the list is
   * null or has three or fewer entries. The code reads index 3 as the first result row.
   */
  public static String getPropForTarget(OracleConnection repConn, String targetName, String targetType, String propertyName)
    throws SQLException
  {
    RConfigLogger.debug("targetName=" + targetName + " targetType=" + targetType + " propertyName=" + propertyName);

    // The bind values must stay in this order to match the three placeholders: name, type,
    // property.
    String[] parameters = {targetName, targetType, propertyName};

    String query = "\n" + "SELECT property_value " + " FROM mgmt_targets, mgmt_target_properties \n" + "WHERE mgmt_targets.TARGET_GUID=mgmt_target_properties.TARGET_GUID \n" + "AND target_name = ? AND target_type = ? AND property_name = ? \n";

    ArrayList tempList = ConvertUtil.executeQuery(repConn, query, parameters);

    if (tempList != null && tempList.size() > 3)
    {
      String[] row = (String[])tempList.get(3);
      RConfigLogger.debug("propertyValue=" + row[0]);
      return row[0];
    }
    RConfigLogger.debug("Not able to get actual sid for a given target");
    return null;
  }

  /**
   * Finds the Oracle home of the agent that monitors the target. The agent is the oracle_emd
   * target sharing the target's emd_url, and the value is that agent's OracleHome property. The
   * result is read the same way as in getPropForTarget.
   */
  public static String getAgentHome(OracleConnection repConn, String targetName, String targetType) throws SQLException
  {
    RConfigLogger.debug("targetName=" + targetName + " targetType=" + targetType);

    String[] parameters = {targetName, targetType};

    String query = "\n" + "select property_value \n" + "from  mgmt_targets emd, mgmt_targets db, \n" + "mgmt_target_properties props where emd.emd_url = db.emd_url \n" + "and db.target_name= ? \n" + "and emd.target_type='oracle_emd' and db.target_type= ? \n" + "and emd.target_guid = props.target_guid and props.property_name='OracleHome' \n";

    ArrayList tempList = ConvertUtil.executeQuery(repConn, query, parameters);

    // Like getPropForTarget, index 3 is taken as the first row, and a list of three or fewer
    // entries yields null.
    if (tempList != null && tempList.size() > 3)
    {
      String[] row = (String[])tempList.get(3);
      RConfigLogger.debug("AgentHome=" + row[0]);
      return row[0];
    }
    RConfigLogger.debug("Not able to get oracle home for a given target");
    return null;
  }
}
