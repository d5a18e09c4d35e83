package oracle.sysman.db.util.rec;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.ResourceBundle;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.cabo.ui.data.BundleDataObject;
import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.rsc.inst.ChangeStateMsg;
import oracle.sysman.db.rsc.rec.CommonMsg;
import oracle.sysman.db.rsc.rec.RecoveryMsg;
import oracle.sysman.db.util.DBJobController;
import oracle.sysman.db.util.DBJobParams;
import oracle.sysman.db.util.rec.ftb.FlashbackBean;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emo.util.rec.BmrDataSource;
import oracle.sysman.emo.util.rec.DatafileItem;
import oracle.sysman.emo.util.rec.TablespaceItem;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * Controller for the recovery wizard pages
 *
 */
public class RecoveryController extends DBJobController 
{
  /**
   * Category to use for logging 
   */
  private static final Category m_logger = Category.getInstance("em.jobs");

  private static final String ERROR_HASHTABLE = "errorHashtable";

  private static final String ERROR_URL_HASHTABLE = "errorURLHashtable";

  /**
   * The attribute used to store the return URL.
   */
  private static final String RETURN_URL = "returnURL";

  static final String  EMCONNECTION_ATTR = EMConnection.class.getName();
  
  private static final String PAGE_INTRO = "pageIntro";

  private static final String DIR_ERROR2 = "The specified location does not exist.";

  protected PageForward redirectIfNotLoggedIn(PageInfo pageInfo)
    throws ServletException, IOException 
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    // The login check is skipped whenever the parameter is present, whatever its value. Returning
    // null lets the request go on.
    if (request.getParameter("ignoreRelogin") == null) 
    {
      return super.redirectIfNotLoggedIn(pageInfo);
    }
    
    // Continue
    return null;
  }

  /**
   * Gets the first page of the recovery.
   * @return
   */
  protected String getDefaultPage() 
  {
    return "/console/database/rec/recovery";
  }
  
  /**
   * Just gets (and/or creates) the RecoveryBean.
   * 
   * @param pageInfo
   * @return
   */
  protected Object getBean(PageInfo pageInfo) 
  {
    Object bean = getCachedObject(pageInfo, "defaultBean");
    // A FlashbackBean may sit under the shared "defaultBean" key, so it is replaced here by a new
    // RecoveryBean, like an empty slot. The casts to RecoveryBean below depend on this.
    if (bean == null || bean instanceof FlashbackBean) 
    {
      HttpServletRequest request = pageInfo.getServletRequest();
      // A session is created if none exists before the new bean is built and cached.
      request.getSession(true);
      
      RecoveryBean obj = new RecoveryBean(pageInfo);

      obj.setEmbeddedDBConsoleMode(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()));
      super.initializeBean(obj, pageInfo);
      bean = obj;
      setBean(pageInfo, bean);
    }

    // A cached schedule bean is kept even when a new RecoveryBean was just built. The recovery
    // bean's own schedule bean is used only when none is cached.
    Object schBean = getScheduleBean(pageInfo);

    if (schBean == null) 
    {
      schBean = ((RecoveryBean)bean).getJobScheduleBean();
      setCachedObject(pageInfo, getScheduleBeanName(), schBean);
    }

    return bean;
  }

  /**
   * The key used to store the schedule bean in the cache.
   */
  protected String getScheduleBeanName() 
  {
    return "RecoveryscheduleBean";
  }

  /**
   * Gets a reference to the host credentials bean.
   * @param pageInfo
   * @return
   */
  private Object getDBHostCredsBean(PageInfo pageInfo) 
  {
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    DBHostCredsBean dbHostCredsBean = obj.getDBHostCredsBean(pageInfo);

    return dbHostCredsBean;
  }

  /**
   * Gets a reference to the tablespaces bean.
   * @param pageInfo
   * @return
   */
  protected Object getTablespacesDataSourceBean(PageInfo pageInfo) 
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Object bean = getCachedObject(pageInfo, "tablespacesDataSourceBean");

    // A cast of null gives null, so a missing entry reaches the null check. A cached object of
    // another type fails here.
    TablespacesDS ds = (TablespacesDS)bean;

    if (bean == null) 
    {
      RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
      ds = obj.getTablespacesDataSource();
    }

    // The data source is published on the request and cached again on every call, even when it
    // came from the cache.
    request.setAttribute("tablespacesDataSourceBean", ds);
    setCachedObject(pageInfo, "tablespacesDataSourceBean", ds);

    return ds;
  }

  /**
   * Gets a reference to the datafiles bean.
   * @param pageInfo
   * @return
   */
  protected Object getDatafilesDataSourceBean(PageInfo pageInfo) 
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Object bean = getCachedObject(pageInfo, "datafilesDataSourceBean");
    DatafilesDS ds = (DatafilesDS)bean;

    if (bean == null) 
    {
      RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
      ds = obj.getDatafilesDataSource();
    }

    request.setAttribute("datafilesDataSourceBean", ds);
    setCachedObject(pageInfo, "datafilesDataSourceBean", ds);

    return ds;
  }

  /**
   * Gets a reference to the BMR bean.
   * @param pageInfo
   * @return
   */
  protected Object getBmrDataSourceBean(PageInfo pageInfo, String dsName) 
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Object bean = getCachedObject(pageInfo, dsName);
    BmrDataSource ds = (BmrDataSource)bean;

    if (bean == null) 
    {
      if(m_logger.isDebugEnabled()) m_logger.debug("RecoveryController:getBmrDataSourceBean: new bean!");
      RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
      ds = obj.getBmrDataSource(dsName);
    }

    request.setAttribute(dsName, ds);
    setCachedObject(pageInfo, dsName, ds);

    return ds;
  }

  /**
   * Reads the "source" property from the data source bean of the current page.
   * Returns null when the current page has no data source bean.
   * @param pageInfo
   * @param source
   * @return
   * @throws IntrospectionException
   * @throws InvocationTargetException
   * @throws IllegalAccessException
   */
  protected Object getSourceObject(PageInfo pageInfo, String source) throws IntrospectionException, InvocationTargetException, IllegalAccessException 
  {
    int pageNameIdx = getPageNameIndex(pageInfo);
    Object bean = null;
    // These page indices must match the ones in setRequestAttributes and setCheckBoxes, so each
    // page reads the same data source it fills. Any other page gets null.
    if ( pageNameIdx == 47             || 
         pageNameIdx == 43    ) 
    {
      bean = getTablespacesDataSourceBean(pageInfo);
    }
    else if ( pageNameIdx == 48     ) 
    {
      bean = getDatafilesDataSourceBean(pageInfo);
    }
    else if ( pageNameIdx == 53     ) 
    {
      bean = getBmrDataSourceBean(pageInfo, "bmrTablespacesDataSource");
    }
    else if ( pageNameIdx == 52     ) 
    {
      bean = getBmrDataSourceBean(pageInfo, "bmrDatafilesDataSource");
    }

    if (bean == null)
      return null;

    return BeanUtils.readBeanProperty(bean, source);
  }

  /**
   * Sets request attributes. 
   * @param pageInfo
   */
  protected void setRequestAttributes(PageInfo pageInfo) 
  {
    super.setRequestAttributes(pageInfo);

    // This also creates and caches "defaultBean" and the schedule bean. It must run before both
    // are read from the cache below.
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    request.setAttribute("recoveryBundle", new BundleDataObject(
                         NLSUtil.getBundle(RecoveryMsg.class.getName(), request)));
    request.setAttribute("commonBundle", new BundleDataObject(
                         NLSUtil.getBundle(CommonMsg.class.getName(), request)));
    // get the ChangeStateMsg bundle
    request.setAttribute("ChangeStateMsgBundle", new BundleDataObject(
                         NLSUtil.getBundle(ChangeStateMsg.class.getName(), request)));
    request.setAttribute("defaultBean", getCachedObject(pageInfo, "defaultBean"));

    ScheduleBean schBean = (ScheduleBean)getScheduleBean(pageInfo);

    if(schBean != null) 
    {
      schBean.setUseLocaleDateFormat(true);
      schBean.setLocale(NLSUtil.getClientLocale(request));
    }

    request.setAttribute("scheduleBean", schBean);

    // Get the cached credentials bean
    String fileName = pageInfo.getFileName();
    // Only pages 41 and 58 get the credentials bean.
    if (DBJobParams.pageNames[41].equals(fileName)) 
    {
      request.setAttribute("credsBean", getDBHostCredsBean(pageInfo));
    } 
    else if (DBJobParams.pageNames[58].equals(fileName)) 
    {
      request.setAttribute("credsBean", getDBHostCredsBean(pageInfo));
    }

    int pageNameIdx = getPageNameIndex(pageInfo);

    if ( pageNameIdx == 47             ||
         pageNameIdx == 43    ) 
    {
      getTablespacesDataSourceBean(pageInfo);
    } 
    else if ( pageNameIdx == 48     ) 
    {
      getDatafilesDataSourceBean(pageInfo);
    }
    else if ( pageNameIdx == 53     ) 
    {
      getBmrDataSourceBean(pageInfo, "bmrTablespacesDataSource");
    }
    else if ( pageNameIdx == 52     ) 
    {
      getBmrDataSourceBean(pageInfo, "bmrDatafilesDataSource");
    }

    else if ( pageNameIdx == 41 &&
         DBJobParams.pageNames[48].equals(fileName) ) 
    {
      // moving on to the datafiles page: make sure its data source is set up
      getDatafilesDataSourceBean(pageInfo);
    }

  }

  /**
   * Resets the recovery, data source and schedule beans and their request attributes,
   * along with the flash-back beans.
   * @param pageInfo
   */
  protected void resetBean(PageInfo pageInfo) 
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    
    request.removeAttribute("defaultBean");
    // The recovery bean is removed with the extra Integer.MAX_VALUE argument. The other entries
    // use the two-argument form.
    removeCachedObject(pageInfo, "defaultBean", Integer.MAX_VALUE);
    
    request.removeAttribute("tablespacesDataSourceBean");
    removeCachedObject(pageInfo, "tablespacesDataSourceBean");

    request.removeAttribute("datafilesDataSourceBean");
    removeCachedObject(pageInfo, "datafilesDataSourceBean");

    request.removeAttribute("bmrTablespacesDataSource");
    removeCachedObject(pageInfo, "bmrTablespacesDataSource");

    request.removeAttribute("bmrDatafilesDataSource");
    removeCachedObject(pageInfo, "bmrDatafilesDataSource");

    request.removeAttribute("scheduleBean");
    removeCachedObject(pageInfo, getScheduleBeanName());

    // Errors from an earlier page are dropped, and the flash-back beans are cleared as well.
    request.removeAttribute("errors");
    resetFlashbackBeans(pageInfo);
  }

  /**
   * Sets the checked/selected state of checkboxes/selections on appropriate pages.
   * @param pageInfo 
   * @param pageNameIdx 
   */
  protected void setCheckBoxes(PageInfo pageInfo, int pageNameIdx) 
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);

    {
      if (pageNameIdx == 41) 
      {
        DBHostCredsBean dbHostCredsBean = (DBHostCredsBean)getDBHostCredsBean(pageInfo);

        if (dbHostCredsBean != null) 
        {
          Hashtable errors = new Hashtable();
          // Host credential fields are bound from the request. Conversion errors go into a local
          // table.
          BeanUtils.setPropertiesFromRequest(dbHostCredsBean, request, errors);
        }

        // The repository connection is set only outside embedded DB Console mode, and never for a
        // "tables" recovery.
        if (!EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())&&
           !obj.getObjectType().equals("tables") )
        {
          obj.setRepositoryConnection(getRepositoryConnection(pageInfo));
          obj.getJobName();
        }
      } 
      else if (pageNameIdx == 45) 
      {
        // An unchecked checkbox is not submitted, so a missing parameter means false. Any value,
        // even empty, means true.
        obj.setOpenReadOnly((request.getParameter("openReadOnly") != null) ? true : false);
      }
      else if (pageNameIdx == 47   || 
               pageNameIdx == 43) 
      {
        TablespacesDS ds = (TablespacesDS)getTablespacesDataSourceBean(pageInfo);
        ds.setSelectedRows(request, "tablespacesUI");
      }
      else if (pageNameIdx == 48) 
      {
        DatafilesDS ds = (DatafilesDS)getDatafilesDataSourceBean(pageInfo);
        ds.setSelectedRows(request, "datafilesUI");
      }
      else if (pageNameIdx == 49) 
      {
        obj.setRestoreValidate((request.getParameter("restoreValidate") != null) ? true : false);
      }
      else if (pageNameIdx == 46) 
      {
        obj.setUpdateControlfile((request.getParameter("updateControlfile") != null) ? true : false);
      }
      else if (pageNameIdx == 51) 
      {
        obj.setValidateDatabase((request.getParameter("validateDatabase") != null) ? true : false);
      }
      else if (pageNameIdx == 52 || 
               pageNameIdx == 53) 
      {
        // Page 52 uses the datafiles BMR source and page 53 the tablespaces one, matching
        // getSourceObject.
        String dsName = null;
        if (pageNameIdx == 52) 
        {
          dsName = "bmrDatafilesDataSource";
        } 
        else if (pageNameIdx == 53) 
        {
          dsName = "bmrTablespacesDataSource";
        }

        BmrDataSource ds = (BmrDataSource)getBmrDataSourceBean(pageInfo, dsName);

        int blockSize = ds.getBlockSize();
        int firstIndex = ds.getBmrTwoDUIDataSource().getIndexOfFirstVisibleRow();

        // Only column 2 of the rows in the current block is read. The parameter index i is
        // relative to the visible block, so with a first visible row of 20,
        // "bmrTwoDUIDataSource:2:3" updates row 23. Rows with no parameter keep their value.
        for (int i = 0; i < blockSize; i++) 
        {
          String parameterValue = request.getParameter("bmrTwoDUIDataSource:" + 
                                                       2 + ":" + 
                                                       Integer.toString(i));
          if (parameterValue != null) 
          {
            // offset by the first visible row to get the row index in the data source
            ds.setDataAt(firstIndex + i, 2, parameterValue);
          }
        }

        obj.setValidateBMR((request.getParameter("validateBMR") != null));

      }
    }

    // The bean is cached again so the flags set above stay for the next request.
    setBean(pageInfo, obj);
  }

  /**
   * Populates the tablespaces data source bean.
   * @param pageInfo
   * @param showSelected
   * @param type
   */
  protected void populateTablespacesDataSourceBean(PageInfo pageInfo, boolean showSelected, String type) 
  {
    try 
    {
      TablespacesDS ds = (TablespacesDS)getTablespacesDataSourceBean(pageInfo);
      ds.populate(showSelected, type);
      // After repopulating, the table goes back to its first row, so an old scroll position cannot
      // point past the new rows.
      ds.getTablespacesUI().setIndexOfFirstVisibleRow(0);
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  /**
   * Populates the datafiles data source bean.
   * @param pageInfo
   * @param showSelected
   */
  protected void populateDatafilesDataSourceBean(PageInfo pageInfo, boolean showSelected) 
  {
    try 
    {
      DatafilesDS ds = (DatafilesDS)getDatafilesDataSourceBean(pageInfo);
      ds.populate(showSelected, "Recovery");
      ds.getDatafilesUI().setIndexOfFirstVisibleRow(0);
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }

  }

  /**
   * Populates a specific BMR data source bean.
   * @param pageInfo
   * @param dsName
   */
  protected void populateBmrDataSourceBean(PageInfo pageInfo, String dsName) 
  {
    try 
    {
        RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
        // The datafiles list is refreshed before the BMR data source is fetched and populated.
        obj.getDatafiles(); //refreshes the datafiles list
        BmrDataSource ds = (BmrDataSource)getBmrDataSourceBean(pageInfo, dsName);
        ds.populate();
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  /**
   * Re-syncs the BMR object selection: for the block id type, datafiles with block numbers
   * entered are selected; otherwise tablespaces with DBAs entered are selected.
   * @param pageInfo
   */
  protected void resyncBmrSelection(PageInfo pageInfo) 
  {
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);

    // Any type other than "block_id" is handled as tablespaces.
    if(obj.getBmrType().equals("block_id")) 
    {
      DatafileItem[] allDatafiles = obj.getDatafiles();

      for(int i = 0; i<allDatafiles.length; i++) 
      {
        // Block numbers that are null, empty or only whitespace count as not entered. Every item's
        // selection is rewritten, so earlier choices are not kept.
        if(allDatafiles[i].getBlockNums() != null && allDatafiles[i].getBlockNums().trim().length()!= 0) 
        {
          allDatafiles[i].setSelected(true);
        } 
        else 
        {
          allDatafiles[i].setSelected(false);
        }
      }

    } 
    else 
    {
      TablespaceItem[] allTablespaces = obj.getTablespaces();

      for(int i = 0; i<allTablespaces.length; i++) 
      {
        // As for datafiles, DBAs that are null or only whitespace leave the tablespace unselected.
        if(allTablespaces[i].getDBAs() != null && allTablespaces[i].getDBAs().trim().length()!= 0) 
        {
          allTablespaces[i].setSelected(true);
        } 
        else 
        {
          allTablespaces[i].setSelected(false);
        }
      }

    }

  }

/**
   * Removes the flash-back beans both from pageInfo cache and session.
   * As so, the "traditionally"-cached beans (bean, data-sources) are not touched.
   * @param pageInfo
   */
  protected void resetFlashbackBeans(PageInfo pageInfo) {
    removeCachedObject(pageInfo, "flashbackBean");
    removeCachedObject(pageInfo, "dependBean");
    removeCachedObject(pageInfo, "matchedRowsDataSourceBean");
    removeCachedObject(pageInfo, "rowVersionsDataSourceBean");
    removeCachedObject(pageInfo, "txnInfoDataSourceBean");
    removeCachedObject(pageInfo, "selectColsDataSourceBean");
    removeCachedObject(pageInfo, "selectTablesDataSourceBean");
    removeCachedObject(pageInfo, "rowChangesDataSourceBean");
    removeCachedObject(pageInfo, "recycleBinBean");
    removeCachedObject(pageInfo, "undropRenameDataSourceBean");

    HttpServletRequest request = pageInfo.getServletRequest();
    // A session is created if none exists, so the removals below always have a session to act on.
    HttpSession session = request.getSession(true);

    session.removeAttribute("flashbackBean");
    session.removeAttribute("dependBean");
    session.removeAttribute("matchedRowsDataSourceBean");
    session.removeAttribute("rowVersionsDataSourceBean");
    session.removeAttribute("txnInfoDataSourceBean");
    session.removeAttribute("selectColsDataSourceBean");
    session.removeAttribute("selectTablesDataSourceBean");
    session.removeAttribute("rowChangesDataSourceBean");
    session.removeAttribute("recycleBinBean");
    session.removeAttribute("undropRenameDataSourceBean");
  }

  /**
   * Handles the start of the wizard.
   * @param pageInfo
   * @return
   * @throws ServletException
   * @throws IOException
   */
  protected String handleStart(PageInfo pageInfo) throws ServletException, IOException 
  {
    super.handleStart(pageInfo);

    // Page names are set up before any DBJobParams.pageNames lookup in this method.
    DBJobParams.initPageNames();
    HttpServletRequest request = pageInfo.getServletRequest();
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    String dbStatus = obj.getDbStatus();
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

    // An open or mounted database starts at page 41. Any other status goes to the database-down
    // path.
    if (dbStatus.equals("OPEN") || dbStatus.equals("MOUNTED")) 
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_object_page");
      int firstPageNameIdx = 41;
      // The current recovery bean is stored again before the wizard moves to its first page.
      setBean(pageInfo, getBean(pageInfo));
      setPageNameIndex(pageInfo, firstPageNameIdx);

      return getRecoveryTypePage(pageInfo, true);
    }
    else 
    {
      // database is down and no host user is known: show the information page
      if (obj.getHostUserName() == null) 
      {
        Hashtable info     = new Hashtable();
        Hashtable infoUrls = new Hashtable();
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_database_down_page");
        info.put(commonBundle.getString("INFORMATION"), recoveryBundle.getString("DB_DOWN_INFO"));
        // The message and its link share the same label as key, so the page can pair them.
        infoUrls.put(commonBundle.getString("INFORMATION"), getRecoveryURLWithLabel(pageInfo, commonBundle.getString("INFORMATION")));
  
        request.setAttribute("messageType", "info");
  
        int firstPageNameIdx = 58;
  
        request.setAttribute("msgBox", info);
        request.setAttribute("msgUrls", infoUrls);
        setBean(pageInfo, getBean(pageInfo));
        
        return DBJobParams.pageNames[firstPageNameIdx];
      }
      else
      {
        // A known host user lets the wizard go on to check the database status.
        return onCheckDbStatus(pageInfo, true);
      }
    }
  }  

  /**
   * Handles the Finish button: submits the job (or the form, for an spfile recovery)
   * and moves on to the last page.
   * @param pageInfo
   * @return
   * @throws ServletException
   * @throws IOException
   */
  protected String handleFinish(PageInfo pageInfo) throws ServletException, IOException 
  {
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    // An spfile recovery submits the form instead of a job. Both paths end on page 60.
    if (!obj.getObjectType().equals("spfile"))
    {
      super.handleFinish(pageInfo);
    }
    else
    {
      onSubmitForm(pageInfo);
    }

    int lastPageNameIdx = 60;
    setPageNameIndex(pageInfo, lastPageNameIdx);

    return DBJobParams.pageNames[lastPageNameIdx];
  }
  
  /**
   * Handles Previous button click
   */
  protected String handlePrev(PageInfo pageInfo) throws ServletException, IOException
  {
    int currPageNameIdx = getPageNameIndex(pageInfo);
    // Going back from page 60 after the bean was modified is refused. The same page is shown again
    // with the error messages.
    if (currPageNameIdx == 60)
    {
      RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
      if (obj.getModified())
      {
        HttpServletRequest request = pageInfo.getServletRequest();
        Hashtable errors = new Hashtable();
        ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
        errors.put("titleText", recoveryBundle.getString("UNABLE_GO_BACK_MSG"));
        errors.put("mainText", recoveryBundle.getString("UNABLE_GO_BACK_SCRIPT_MSG"));
        request.setAttribute("errors", errors);
        return DBJobParams.pageNames[currPageNameIdx];
      }
    }
    return super.handlePrev(pageInfo);
  }  

}
