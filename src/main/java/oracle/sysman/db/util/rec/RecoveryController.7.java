package oracle.sysman.db.util.rec;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import oracle.sysman.db.util.DBJobController;
import oracle.sysman.db.util.DBJobObjectLinkFactory;
import oracle.sysman.db.util.DBJobParams;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;

/**
 * Controller for the database recovery wizard.
 */
public class RecoveryController extends DBJobController
{
  //---------------------------------------------------------------------------
  // static and instance variables
  //---------------------------------------------------------------------------
  static Class class$oracle$sysman$db$rsc$DBObjectMsg;

  //---------------------------------------------------------------------------
  // protected methods
  //---------------------------------------------------------------------------

  //--------------------------- onXxxXxx(Yyy) methods -------------------------

  protected String onViewDFNeedRecovery(PageInfo pageInfo)
  {
    String nextPage = null;
    // The submitted form values must be copied into the bean before it is read and validated, or
    // validation would see the previous request's values.
    onSubmitForm(pageInfo);

    RecoveryBean obj =
      (RecoveryBean) getBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();

    // Page 41 is the recovery type page (its header is RECOVERY_TYPE). On failure that same page
    // is shown again, and the message box lists how many datafiles need recovery.
    boolean hasError = !validatePage(pageInfo, 41);
    if (hasError)
    {
      // Both tables are expected to be already set by the failed validation. If either attribute
      // is absent, the put calls below throw NullPointerException.
      Hashtable info = (Hashtable) request.getAttribute("msgBox");
      Hashtable urls = (Hashtable) request.getAttribute("msgUrls");
      ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

      int num = obj.getNumDFNeedRecovery();
      // The same localized label is the key in both tables, which is how a count is paired with
      // its link. The count is stored as a string, so 3 becomes "3".
      info.put(commonBundle.getString("NUM_DF_NEED_RECOVERY"),
               num+"");

      // In ARCHIVELOG mode the link posts the viewDFNeedRecovery event. Otherwise it jumps to the
      // recovery start page anchored at the label. A null log mode throws NullPointerException.
      if(obj.getAlMode().equals("ARCHIVELOG"))
        urls.put(commonBundle.getString("NUM_DF_NEED_RECOVERY"),
                 getDFNeedRecoveryUrl(pageInfo));
      else
        urls.put(commonBundle.getString("NUM_DF_NEED_RECOVERY"),
                 getRecoveryURLWithLabel(pageInfo, commonBundle.getString("NUM_DF_NEED_RECOVERY")));

      request.setAttribute("msgBox", info);
      request.setAttribute("msgUrls", urls);
      nextPage = DBJobParams.pageNames[41];
    }
    else
    {
      obj.setObjectType("datafiles");
      obj.setOperationType("restore_recover");
      // Page 48 is the datafiles page (its header is RECOVERY_DATAFILES).
      int pageNameIdx = 48;
      setPageNameIndex(pageInfo, pageNameIdx);
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_datafiles_page");
      nextPage = DBJobParams.pageNames[pageNameIdx];
    }
    return nextPage;
  }

  protected String onRecoverDatabaseToRestorePoint(PageInfo pageInfo)
  {
    // Page names and the page sequence are reset so this entry point starts a fresh flow, whatever
    // wizard state the session held before.
    DBJobParams.initPageNames();
    resetPageSequence(pageInfo);
    clearPrevPageIndices(pageInfo);

    HttpServletRequest request = pageInfo.getServletRequest();
    RecoveryBean obj =
      (RecoveryBean) getBean(pageInfo);
    obj.setObjectType("database");
    obj.setOperationType("restore_recover");

    obj.setRestorePointName(request.getParameter("restorePointName"));
    obj.setRestorePointType(request.getParameter("restorePointType"));
    String scnStr = request.getParameter("restorePointSCN");
    // Long.parseLong throws NumberFormatException when the parameter is missing or not a decimal
    // number. For example, "1048576" becomes 1048576L.
    obj.setRestorePointSCN(Long.parseLong(scnStr));

   // The flashback range is set up only when flashback is on; otherwise it stays as the bean has
   // it.
   if(obj.getFlashbackOn())
    obj.initializeFlashbackRange();

    obj.setPitrType("point_in_time");
    obj.setRangeType("restore_point");

    obj.setDBHostCredsBean(
      (DBHostCredsBean) getCachedObject(pageInfo, "credsBean"));

    // Page 45 is the database point-in-time page (its header is RECOVERY_DB_PITR).
    int pageNameIdx = 45;
    // Writes the bean, now holding the restore point settings, back to where getBean reads it.
    setBean(pageInfo, getBean(pageInfo));
    setPageNameIndex(pageInfo, pageNameIdx);
    return DBJobParams.pageNames[pageNameIdx];
  }

  protected String onSelectRestorePointLov(PageInfo pageInfo)
  {
    int pageNameIdx = 69;
    populateRestorePointsDataSourceBean(pageInfo);
    return DBJobParams.pageNames[pageNameIdx];
  }

  /**
   * Returns the cached restore points data source, creating it from the
   * restore point bean when none is cached yet, and stores it in the request
   * and the cache.
   */
  protected Object getRestorePointsDataSourceBean(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Object bean = getCachedObject(pageInfo, "restorePointsDataSourceBean");

    RestorePointsDS ds = (RestorePointsDS)bean;

    // A cached value is reused as is. Casting a null cache entry yields null, so the data source
    // is built only on a miss. On that path the page bean must be a RestorePointBean, or the cast
    // throws ClassCastException.
    if (bean == null)
    {
      RestorePointBean obj =
        (RestorePointBean) getBean(pageInfo);

      ds = obj.getRestorePointsDataSource();
    }

    // Stored on every call, even on a cache hit, so the page always finds the data source in the
    // current request.
    request.setAttribute("restorePointsDataSourceBean", ds);
    setCachedObject(pageInfo, "restorePointsDataSourceBean", ds);
    return ds;
  }

  /**
   * Populates the restore points data source and shows its first row.
   */
  protected void populateRestorePointsDataSourceBean(PageInfo pageInfo)
  {
    try
    {
      RestorePointsDS ds = (RestorePointsDS) getRestorePointsDataSourceBean(pageInfo);

      // Populate before resetting the visible row so the table starts at the first row of the
      // refreshed list. Any exception is only printed, and the caller still returns the LOV page.
      ds.populate();
      ds.getRestorePointsUI().setIndexOfFirstVisibleRow(0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  //--------------------------- URL methods ---------------------

  /**
   * Returns the URL that starts the recovery wizard.
   *
   * @param pageInfo The current PageInfo
   * @return The recovery start URL
   */
  public String getRecoveryURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // The event starts the wizard, and target and type are copied from the current request.
    String url = request.getContextPath() + "/console/database/rec/recovery" + "?event=start";
    return ParamUtil.appendParams(url, "target,type", request);
  }

  public String getRecoveryURLWithLabel(PageInfo pageInfo, String labelName)
  {
    // The label goes after the query string as a fragment. For example, "DB Status" gives
    // ".../recovery?event=start&...#DB Status", with the label's characters left as they are.
    return getRecoveryURL(pageInfo)+"#"+labelName;
  }

  private void checkDBHealth(Hashtable info,
                                           Hashtable urls,
                                           RecoveryBean obj,
                                           ResourceBundle commonBundle,
                                           PageInfo pageInfo)
  {
    final String logMode = obj.getAlMode();
    final String dbStatus = obj.getDbStatus();

    // The status is reported unless the database is OPEN and a target connection exists.
    if(!(dbStatus.equals("OPEN") && obj.getTargetConnection() != null))
    {
      info.put(commonBundle.getString("DB_STATUS"),
               obj.getDbStatus());
      urls.put(commonBundle.getString("DB_STATUS"),
               getRecoveryURLWithLabel(pageInfo, commonBundle.getString("DB_STATUS")));
    }
    int num = 0;
    String cfType = obj.getControlfileType();
    // Counts of corrupted, offline and needing-recovery files are checked only with a CURRENT
    // control file. Any other type reports the control file type instead, and a null type throws
    // NullPointerException.
    if(cfType.equals("CURRENT"))
    {
      // Corrupted datafiles are counted only on 9.2 or higher.
      if(obj.isDB92orHigher())
      {
        num = obj.getNumDFCorrupted();
        if(num > 0)
        {
          info.put(commonBundle.getString("NUM_DF_CORRUPTED"),
                   num+"");
          if(logMode.equals("ARCHIVELOG"))
            urls.put(commonBundle.getString("NUM_DF_CORRUPTED"),
                     getDFCorruptedUrl(pageInfo));
          else
            urls.put(commonBundle.getString("NUM_DF_CORRUPTED"),
                     getRecoveryURLWithLabel(pageInfo, commonBundle.getString("NUM_DF_CORRUPTED")));
        }
      }

      num = obj.getNumOfflineTS();
      if(num > 0)
      {
        info.put(commonBundle.getString("OFFLINE_TS"),
                 num+"");
        // Offline tablespaces always link to the tablespace search, whatever the log mode.
        urls.put(commonBundle.getString("OFFLINE_TS"),
                 getOfflineTSUrl(pageInfo));
      }

      num = obj.getNumDFNeedRecovery();
      if(num > 0)
      {
        info.put(commonBundle.getString("NUM_DF_NEED_RECOVERY"),
                 num+"");
        if(logMode.equals("ARCHIVELOG"))
          urls.put(commonBundle.getString("NUM_DF_NEED_RECOVERY"),
                   getDFNeedRecoveryUrl(pageInfo));
        else
          urls.put(commonBundle.getString("NUM_DF_NEED_RECOVERY"),
                   getRecoveryURLWithLabel(pageInfo, commonBundle.getString("NUM_DF_NEED_RECOVERY")));
      }
    }
    else if(cfType.equals("BACKUP"))
    {
      info.put(commonBundle.getString("CF_TYPE"),commonBundle.getString("BACKUP_CF"));
      urls.put(commonBundle.getString("CF_TYPE"),
               getRecoveryURLWithLabel(pageInfo, commonBundle.getString("CF_TYPE")));
    }
    else if(cfType.equals("STANDBY"))
    {
      info.put(commonBundle.getString("CF_TYPE"),commonBundle.getString("STANDBY_CF"));
      urls.put(commonBundle.getString("CF_TYPE"),
               getRecoveryURLWithLabel(pageInfo, commonBundle.getString("CF_TYPE")));
    }
    else
    {
      info.put(commonBundle.getString("CF_TYPE"),commonBundle.getString("CREATED_CF"));
      urls.put(commonBundle.getString("CF_TYPE"),
               getRecoveryURLWithLabel(pageInfo, commonBundle.getString("CF_TYPE")));
    }

    if(obj.getOngoingBackups())
    {
      info.put(commonBundle.getString("ONGOING_BACKUPS"),
               commonBundle.getString("ONGOING_BACKUP_WARNING"));
      urls.put(commonBundle.getString("ONGOING_BACKUPS"),
               getRecoveryURLWithLabel(pageInfo, commonBundle.getString("ONGOING_BACKUPS")));
    }

  }

  private String getDFCorruptedUrl(PageInfo pageInfo)
  {
    return "javascript:submitForm('foo', true, {'event':'viewDFCorrupted'})";
  }

  private String getDFNeedRecoveryUrl(PageInfo pageInfo)
  {
    // Building this link also populates the datafiles data source, so the target page has rows
    // when the event is posted.
    populateDatafilesDataSourceBean(pageInfo,true);
    return "javascript:submitForm('foo', true, {'event':'viewDFNeedRecovery'})";
  }

  private String getOfflineTSUrl(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    HashMap props = new HashMap();
    props.put("event", "search");
    props.put("otype", "tablespace");

    String url = URLUtil.getURL(
                   request.getContextPath()+"/console/database/databaseObjectsSearch",
                   props);
    url = ParamUtil.appendParams(url, "target,type,cancelURL,oname,otype", request);

    return url;
  }

  public String getRecoverySettingsURL (PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String url = request.getContextPath();
    String type = request.getParameter("type");

    // For any other type, or none, the URL is only the context path plus target and type.
    if ((type != null) && type.equals("oracle_database"))
        url += "/console/database/instance/recovery";
    else if ((type != null) && type.equals("rac_database"))
        url += "/console/rac/racRecovery";

    return ParamUtil.appendParams(url, "target,type", request) ;
  }

  private String getDBHomeUrl(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HashMap props = new HashMap();
    props.put("event", "changeState");
    props.put("currentStatus", "0");

    HashMap props2 = new HashMap();
    props2.put("event", "doLoad");
    props2.put("pageNum", "1");

    // The cancel URL is a full sitemap URL carrying its own target and type, passed as one
    // parameter of the change state URL.
    props.put("cancelURL",
      ParamUtil.appendParams
      (URLUtil.getURL(request.getContextPath()+"/console/database/instance/sitemap",
                     props2),
                     "target,type", request));

    String url = URLUtil.getURL(
                   request.getContextPath()+"/console/database/instance/changeState",
                   props);
    url = ParamUtil.appendParams(url, "target,type", request);

    return url;
  }

  private String getOkUrl(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String url = getControllerURI(pageInfo)+"?event=redisplayWithError";

    return ParamUtil.appendParams(url, "target,type", pageInfo.getServletRequest());
  }

  private String getControllerURI(PageInfo pageInfo)
  {
    String contextPath =
      pageInfo.getServletRequest().getContextPath();
    return contextPath + "/console/database/rec/recovery";
  }

  //--------------------------- getPageHeader() -------------------------

  protected String getPageHeader(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    String fileName = pageInfo.getFileName();

    String header = recoveryBundle.getString("RECOVERY_WIZARD");

    // Each header is matched by the page's file name against pageNames. A page matching none keeps
    // RECOVERY_WIZARD.
    if (fileName.equals(DBJobParams.pageNames[41]))
    {
      header = recoveryBundle.getString("RECOVERY_TYPE");
    }
    else if (fileName.equals(DBJobParams.pageNames[45]))
    {
      header = recoveryBundle.getString("RECOVERY_DB_PITR");
    }
    else if (fileName.equals(DBJobParams.pageNames[44]))
    {
      header = recoveryBundle.getString("RECOVERY_PITR");
    }
    else if (fileName.equals(DBJobParams.pageNames[55]))
    {
      header = recoveryBundle.getString("RECOVERY_FLASHBACK");
    }
    else if (fileName.equals(DBJobParams.pageNames[48]))
    {
      header = recoveryBundle.getString("RECOVERY_DATAFILES");
    }
    else if (fileName.equals(DBJobParams.pageNames[47]) ||
             fileName.equals(DBJobParams.pageNames[43]))
    {
      header = recoveryBundle.getString("RECOVERY_TABLESPACES");
    }
    else if (fileName.equals(DBJobParams.pageNames[64]))
    {
      header = recoveryBundle.getString("RECOVERY_AVAILABLE_DF");
    }
    else if (fileName.equals(DBJobParams.pageNames[42]))
    {
      header = recoveryBundle.getString("RECOVERY_AVAILABLE_TS");
    }
    else if (fileName.equals(DBJobParams.pageNames[46]))
    {
      header = obj.getRenamePageTitle();
    }
    else if (fileName.equals(DBJobParams.pageNames[49]))
    {
      header = obj.getBackupPageTitle();
    }
    else if (fileName.equals(DBJobParams.pageNames[50]))
    {
      header = recoveryBundle.getString("RECOVERY_RANGE");
    }
    else if (fileName.equals(DBJobParams.pageNames[57]))
    {
      header = obj.getSchedulePageTitle();
    }
    else if (fileName.equals(DBJobParams.pageNames[60]))
    {
      header = obj.getReviewPageTitle();
    }
    else if (fileName.equals(DBJobParams.pageNames[51]))
    {
      header = recoveryBundle.getString("RECOVERY_BLOCK_RECOVERY");
    }
    else if (fileName.equals(DBJobParams.pageNames[52]) ||
             fileName.equals(DBJobParams.pageNames[53]))
    {
      header = recoveryBundle.getString("RECOVERY_CORRUPTED_BLOCKS");
    }
    else if (fileName.equals(DBJobParams.pageNames[61]))
    {
      header = obj.getRecoveryScriptPageTitle();
    }
    else if (fileName.equals(DBJobParams.pageNames[58]))
    {
      header = recoveryBundle.getString("RECOVERY_CREDENTIALS");
    }
    else if (fileName.equals(DBJobParams.pageNames[54]) ||
             fileName.equals(DBJobParams.pageNames[66]))
    {
      // A CLOSED database is restoring the SPFILE; any other status is restoring the control file.
      if(obj.getDbStatus().equals("CLOSED"))
        header = recoveryBundle.getString("RECOVERY_RESTORE_SPFILE");
      else
        header = recoveryBundle.getString("RECOVERY_RESTORE_CONTROLFILE");
    }
    else if (fileName.equals(DBJobParams.pageNames[59]))
    {
      header = commonBundle.getString("EDIT_RMAN_SCRIPT");
    }
    else if (fileName.equals(DBJobParams.pageNames[68]))
    {
      header = commonBundle.getString("VIEW_DETAILS");
    }
    else if (fileName.equals(DBJobParams.pageNames[65]))
    {
      header = commonBundle.getString("EDIT_RC");
    }
    else if (fileName.equals(DBJobParams.pageNames[62]) ||
             fileName.equals(DBJobParams.pageNames[63]))
    {
      header = recoveryBundle.getString("RECOVERY_RESTORE_RESULT");
    }
    return header;
  }

  //--------------------------- getNavigatorPath() ----------------------

  public Link[] getNavigatorPath(PageInfo pageInfo)
  {
    Vector links = new Vector();
    // Target links come first, then the crumbs for the current page.
    DBJobObjectLinkFactory.addTargetLinks(pageInfo, links);

    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    String fileName = pageInfo.getFileName();

    if (fileName.equals(DBJobParams.pageNames[41]))
    {
      // Recovery wizard
      Link tmpLink = new Link();
      tmpLink.setText(recoveryBundle.getString("RECOVERY_TYPE"));
      links.addElement(tmpLink);
    }
    else if (fileName.equals(DBJobParams.pageNames[58]))
    {
      // Recovery credentials page
      Link tmpLink = new Link();
      tmpLink.setText(recoveryBundle.getString("RECOVERY_CREDENTIALS"));
      links.addElement(tmpLink);
    }
    else if (fileName.equals(DBJobParams.pageNames[54]) ||
             fileName.equals(DBJobParams.pageNames[66]))
    {
      // Restore Control File page
      Link tmpLink = new Link();

      if(obj.getDbStatus().equals("CLOSED"))
        tmpLink.setText(recoveryBundle.getString("RECOVERY_RESTORE_SPFILE"));
      else
        tmpLink.setText(recoveryBundle.getString("RECOVERY_RESTORE_CONTROLFILE"));
      links.addElement(tmpLink);
    }
    else if (fileName.equals(DBJobParams.pageNames[59]))
    {
      // Edit Rman page
      Link tmpLink = new Link();
      if(obj.getDbStatus().equals("CLOSED"))
        tmpLink.setText(recoveryBundle.getString("RECOVERY_RESTORE_SPFILE"));
      else
        tmpLink.setText(recoveryBundle.getString("RECOVERY_RESTORE_CONTROLFILE"));
      // The parent crumb posts revertScript, leaving the script editor.
      tmpLink.setDestination(ParamUtil.appendParams(getControllerURI(pageInfo) + "?event=revertScript",
                                              "target,type", pageInfo.getServletRequest()));
      links.addElement(tmpLink);

      tmpLink = new Link();
      tmpLink.setText(commonBundle.getString("EDIT_RMAN_SCRIPT"));
      links.addElement(tmpLink);
    }
    else if (fileName.equals(DBJobParams.pageNames[68]))
    {
      // View Details page
      Link tmpLink = new Link();

      // Unlike the other pages, a STARTED status is told apart here; any status other than CLOSED
      // or STARTED links back as the recovery type page.
      String dbStatus = obj.getDbStatus();
      if(dbStatus.equals("CLOSED"))
        tmpLink.setText(recoveryBundle.getString("RECOVERY_RESTORE_SPFILE"));
      else if(dbStatus.equals("STARTED"))
        tmpLink.setText(recoveryBundle.getString("RECOVERY_RESTORE_CONTROLFILE"));
      else
        tmpLink.setText(recoveryBundle.getString("RECOVERY_TYPE"));
      tmpLink.setDestination(ParamUtil.appendParams(getControllerURI(pageInfo) + "?event=redisplayWithError",
                                              "target,type", pageInfo.getServletRequest()));
      links.addElement(tmpLink);

      tmpLink = new Link();
      tmpLink.setText(commonBundle.getString("VIEW_DETAILS"));
      links.addElement(tmpLink);
    }
    else if (fileName.equals(DBJobParams.pageNames[65]))
    {
      // Edit RC page
      Link tmpLink = new Link();

      if(obj.getDbStatus().equals("CLOSED"))
        tmpLink.setText(recoveryBundle.getString("RECOVERY_RESTORE_SPFILE"));
      else
        tmpLink.setText(recoveryBundle.getString("RECOVERY_RESTORE_CONTROLFILE"));
      // The parent crumb posts cancelRC, leaving the RC editor.
      tmpLink.setDestination(ParamUtil.appendParams(getControllerURI(pageInfo) + "?event=cancelRC",
                                              "target,type", pageInfo.getServletRequest()));
      links.addElement(tmpLink);

      tmpLink = new Link();
      tmpLink.setText(commonBundle.getString("EDIT_RC"));
      links.addElement(tmpLink);
    }

    // The array has exactly one slot per link collected.
    Link[] path = new Link[links.size()];
    links.copyInto(path);
    return path;
  }

  //--------------------------- Others ----------------------------------

  private ResourceBundle getMsgBundle(PageInfo pageInfo)
  {
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    ResourceBundle msg = obj.getMsgBundle();
    return msg;
  }

  private ResourceBundle getCommonMsgBundle(PageInfo pageInfo)
  {
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    ResourceBundle msg = obj.getCommonMsgBundle();
    return msg;
  }

  private ResourceBundle getDBMsgBundle(PageInfo pageInfo)
  {
    // The bundle class is looked up once and kept in the static field. The bundle follows the
    // client's locale.
    return ResourceBundle.getBundle(
      (class$oracle$sysman$db$rsc$DBObjectMsg == null ? 
        class$oracle$sysman$db$rsc$DBObjectMsg =
          class$("oracle.sysman.db.rsc.DBObjectMsg") :
        class$oracle$sysman$db$rsc$DBObjectMsg).getName(),
      NLSUtil.getClientLocale(pageInfo.getServletRequest()));
  }

}
