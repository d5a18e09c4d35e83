/*
 * Runs the database recovery wizard as a servlet controller built on DBJobController. Request
 * events are dispatched by onEvent to onXxx handlers, while Next, Previous, Finish, Goto and Sort
 * go through the overridden handleXxx and onNext methods. One RecoveryBean, cached under
 * "defaultBean", carries the wizard's choices between requests. The tablespace, datafile,
 * block-recovery and restore-point data sources are cached beside it and copied into the request
 * before a page is drawn. Long remote operations are handed to a ProcessBean progress page whose
 * return URL fires a follow-up event, such as checkDbStatus or recoveryRemoteOp, and that event
 * reads the bean's remote-operation result list.
 */
package oracle.sysman.db.util.rec;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.cabo.ui.data.BundleDataObject;
import oracle.sysman.db.adm.LoginController;
import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.rsc.inst.ChangeStateMsg;
import oracle.sysman.db.rsc.rec.CommonMsg;
import oracle.sysman.db.rsc.rec.RecoveryMsg;
import oracle.sysman.db.util.DBJobController;
import oracle.sysman.db.util.DBJobObjectLinkFactory;
import oracle.sysman.db.util.DBJobParams;
import oracle.sysman.db.util.DBLoginUtil;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.db.util.rec.ftb.FlashbackBean;
import oracle.sysman.emSDK.conf.ConfigManager;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.page.prog.ProcessBean;
import oracle.sysman.emSDK.page.prog.ProgressPageUtils;
import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.LoginBean;
import oracle.sysman.emo.util.DBVerify;
import oracle.sysman.emo.util.rec.BmrDataSource;
import oracle.sysman.emo.util.rec.DatafileItem;
import oracle.sysman.emo.util.rec.TablespaceItem;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Controller for the recovery wizard pages
 *
 * Controller for the recovery wizard. Each handler first calls onSubmitForm and then returns
 * DBJobParams.pageNames at a chosen index. Handlers that move to a new page also record that index
 * with setPageNameIndex, and the add, remove, select and cancel handlers read it back to pick
 * their data source.
 */
public class RecoveryController extends DBJobController 
{
  /**
   * Category to use for logging 
   */
  private static final Category m_logger = Category.getInstance("em.jobs");

  /**
   * Cache key of the error message table built by getRecoveryTypePage and setRequestErrors; the
   * handlers write and read it with the same literal, "errorHashtable".
   */
  private static final String ERROR_HASHTABLE = "errorHashtable";

  /**
   * Cache key of the link table that goes with the error table; besides the links it holds the
   * internal entries "__ERR_MSG" and "__MSG_TYPE" that onViewError reads back.
   */
  private static final String ERROR_URL_HASHTABLE = "errorURLHashtable";

  /**
   * The attribute used to store the return URL.
   */
  private static final String RETURN_URL = "returnURL";

  /**
   * Request attribute that carries the introductory text of the result pages; onRecoveryRemoteOp
   * and onCheckDbStatus set it with the same literal.
   */
  private static final String PAGE_INTRO = "pageIntro";

  /**
   * Same text that validatePage puts in the message box when the common rename directory is
   * reported as missing.
   */
  private static final String DIR_ERROR2 = "The specified location does not exist.";

  /**
   * Any value of the ignoreRelogin parameter skips the parent's login check, and returning null
   * lets processing continue. The return URLs of the progress pages, the viewError link and the
   * post-login redirect all append ignoreRelogin=true, so the wizard can resume after a remote
   * operation or a login without a second login prompt.
   */
  protected PageForward redirectIfNotLoggedIn(PageInfo pageInfo)
    throws ServletException, IOException 
  {
    HttpServletRequest request = pageInfo.getServletRequest();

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
    // Same path that getControllerURI and getRecoveryURL build on. onEvent also returns it for any
    // event name it does not know.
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
    // A cached FlashbackBean is replaced too, because the flashback wizard keeps its bean under
    // the same "defaultBean" key. handleGoto reads that FlashbackBean before it calls getBean,
    // because the call below overwrites it.
    Object bean = getCachedObject(pageInfo, "defaultBean");
    if (bean == null || bean instanceof FlashbackBean) 
    {
      HttpServletRequest request = pageInfo.getServletRequest();
      // Makes sure a session exists before the new bean is built and cached.
      request.getSession(true);
      
      RecoveryBean obj = new RecoveryBean(pageInfo);

      // The embedded-console flag comes from the servlet context. onNext and validatePage test the
      // same flag directly to decide whether to skip the schedule page and some checks.
      obj.setEmbeddedDBConsoleMode(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()));
      super.initializeBean(obj, pageInfo);
      bean = obj;
      setBean(pageInfo, bean);
    }

    // The schedule bean is cached on its own under getScheduleBeanName(). When it is missing, on
    // the first request or after resetBean removed it, it is taken from the recovery bean's
    // getJobScheduleBean and cached again.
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
    // resetBean removes the schedule bean under this same key, so both must use this method and
    // not a literal.
    return "RecoveryscheduleBean";
  }

  /**
   * Gets a reference to the host credentials bean.
   * @param pageInfo
   * @return
   */
  private Object getDBHostCredsBean(PageInfo pageInfo) 
  {
    // Goes through getBean, so on a first request this call also creates and caches the recovery
    // bean.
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
    // Cache-or-create: when nothing is cached, the data source comes from the recovery bean. In
    // both cases it is written to the request attribute and to the cache. A caller can therefore
    // call this only to publish the attribute for rendering, as setRequestAttributes does.
    HttpServletRequest request = pageInfo.getServletRequest();
    Object bean = getCachedObject(pageInfo, "tablespacesDataSourceBean");

    TablespacesDS ds = (TablespacesDS)bean;

    if (bean == null) 
    {
      RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
      ds = obj.getTablespacesDataSource();
    }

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
    // Same cache-or-create step as the tablespaces version, under the key
    // "datafilesDataSourceBean", which is also the request attribute name.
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
    // dsName is the cache key, the request attribute name and the argument that tells the recovery
    // bean which BMR data source to build. This controller only passes "bmrTablespacesDataSource"
    // or "bmrDatafilesDataSource".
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
    // The stored page index picks the data source. Indices 47 and 43 share the tablespaces source,
    // 48 uses datafiles, 53 uses the BMR tablespaces source and 52 the BMR datafiles source. For
    // any other index the bean stays null and null is returned, which makes handleGoto return null
    // as well.
    int pageNameIdx = getPageNameIndex(pageInfo);
    Object bean = null;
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

    // The source request parameter is read as a bean property name of the chosen data source;
    // handleGoto casts the result to the table model it scrolls.
    return BeanUtils.readBeanProperty(bean, source);
  }

  /**
   * Sets request attributes. 
   * @param pageInfo
   */
  protected void setRequestAttributes(PageInfo pageInfo) 
  {
    // The parent sets its attributes first; the bundles, the bean, the schedule bean and the data
    // sources are then added for the page being rendered.
    super.setRequestAttributes(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    // Each bundle is wrapped in a BundleDataObject so that the page can look up localized strings
    // by key, using the request's locale.
    request.setAttribute("recoveryBundle", new BundleDataObject(
                         NLSUtil.getBundle(RecoveryMsg.class.getName(), request)));
    request.setAttribute("commonBundle", new BundleDataObject(
                         NLSUtil.getBundle(CommonMsg.class.getName(), request)));
    // get the ChangeStateMsg bundle
    request.setAttribute("ChangeStateMsgBundle", new BundleDataObject(
                         NLSUtil.getBundle(ChangeStateMsg.class.getName(), request)));
    request.setAttribute("defaultBean", getCachedObject(pageInfo, "defaultBean"));

    // The schedule bean is switched to the locale's date format and to the client locale before
    // the schedule fields are drawn.
    ScheduleBean schBean = (ScheduleBean)getScheduleBean(pageInfo);

    if(schBean != null) 
    {
      schBean.setUseLocaleDateFormat(true);
      schBean.setLocale(NLSUtil.getClientLocale(request));
    }

    request.setAttribute("scheduleBean", schBean);

    // Get the cached credentials bean
    String fileName = pageInfo.getFileName();
    // Host credentials are published by comparing the file name of the page being rendered with
    // the names at indices 41 and 58, not by the stored page index.
    if (DBJobParams.pageNames[41].equals(fileName)) 
    {
      request.setAttribute("credsBean", getDBHostCredsBean(pageInfo));
    } 
    else if (DBJobParams.pageNames[58].equals(fileName)) 
    {
      request.setAttribute("credsBean", getDBHostCredsBean(pageInfo));
    }

    // Republishing the data source of the stored page index makes sure its request attribute
    // exists when that page renders, even if no handler touched it in this request.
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
    // Removing both the request attribute and the cache entry is needed: getBean and the
    // get...DataSourceBean methods only build fresh objects when the cache entry is missing.
    HttpServletRequest request = pageInfo.getServletRequest();
    
    request.removeAttribute("defaultBean");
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
    // Uses getScheduleBeanName() so that getBean builds the schedule bean again from the new
    // recovery bean.
    removeCachedObject(pageInfo, getScheduleBeanName());

    request.removeAttribute("errors");
    // Flashback state is cleared as well, because the flashback wizard shares the "defaultBean"
    // key and the same cache.
    resetFlashbackBeans(pageInfo);
  }

  /**
   * Sets the checked/selected state of checkboxes/selections on appropriate pages.
   * @param pageInfo 
   * @param pageNameIdx 
   */
  protected void setCheckBoxes(PageInfo pageInfo, int pageNameIdx) 
  {
    // An unchecked HTML checkbox sends no parameter, so each flag below is true only when its
    // parameter is present. The method must run for the page that was submitted, passed as
    // pageNameIdx; a box the user cleared would otherwise keep its old value.
    HttpServletRequest request = pageInfo.getServletRequest();
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);

    {
      // On pages 41 and 58 the host credential fields are copied from the request into the
      // credentials bean. The errors table filled by that copy is discarded.
      if (pageNameIdx == 41 || pageNameIdx == 58) 
      {
        DBHostCredsBean dbHostCredsBean = (DBHostCredsBean)getDBHostCredsBean(pageInfo);

        if (dbHostCredsBean != null) 
        {
          Hashtable errors = new Hashtable();
          BeanUtils.setPropertiesFromRequest(dbHostCredsBean, request, errors);
        }

        // Outside embedded mode, and when the object type is not "tables", the repository
        // connection is given to the bean and getJobName is called with its result ignored.
        if (!EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())&&
           !obj.getObjectType().equals("tables") )
        {
          obj.setRepositoryConnection(getRepositoryConnection(pageInfo));
          obj.getJobName();
        }
      } 
      else if (pageNameIdx == 45) 
      {
        obj.setOpenReadOnly((request.getParameter("openReadOnly") != null) ? true : false);
      }
      else if (pageNameIdx == 47   || 
               pageNameIdx == 43) 
      {
        // The table named "tablespacesUI" in the request gives the selected rows of the
        // tablespaces source; page 48 does the same with "datafilesUI".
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
      else if (pageNameIdx == 57) 
      {
        // the schedule page's fields are the schedule bean's
        BeanUtils.setPropertiesFromRequest(getScheduleBean(pageInfo), request, new Hashtable());
      }
      else if (pageNameIdx == 52 || 
               pageNameIdx == 53) 
      {
        String dsName = null;
        if (pageNameIdx == 52) 
        {
          dsName = "bmrDatafilesDataSource";
        } 
        else if (pageNameIdx == 53) 
        {
          dsName = "bmrTablespacesDataSource";
        }

        // dsName is always set here, because the enclosing condition admits only indices 52 and
        // 53.
        BmrDataSource ds = (BmrDataSource)getBmrDataSourceBean(pageInfo, dsName);

        // The grid posts only its visible window of blockSize rows, so parameter index i maps to
        // data row firstIndex + i. For example, with firstIndex 10 and blockSize 10, parameter
        // "bmrTwoDUIDataSource:2:3" updates column 2 of row 13. Rows that sent no parameter keep
        // their value.
        int blockSize = ds.getBlockSize();
        int firstIndex = ds.getBmrTwoDUIDataSource().getIndexOfFirstVisibleRow();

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

        // Same presence rule as the checkboxes above: the validateBMR flag is true only when the
        // parameter was sent.
        obj.setValidateBMR((request.getParameter("validateBMR") != null));

      }
    }

    // The updated bean is stored back in the cache.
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
    // Populating is followed by a scroll back to row 0, so a rebuilt list never keeps an offset
    // from its earlier, possibly longer, contents. Exceptions are printed and not rethrown, so the
    // page still renders with what the source held.
    try 
    {
      TablespacesDS ds = (TablespacesDS)getTablespacesDataSourceBean(pageInfo);
      ds.populate(showSelected, type);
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
      // The datafiles list is always populated with the "Recovery" type; only the tablespaces list
      // has a "tspitr" variant.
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
    // Exceptions from refreshing the datafiles or populating the BMR source are printed and not
    // rethrown, so the caller goes on to the next page anyway.
    try 
    {
        RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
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
    // Every item is set, so any earlier selection is overwritten. An item counts as entered when
    // its text is non-null and non-blank after trim: "  " deselects and "12" selects. bmrType
    // "block_id" works on datafile block numbers; any other type works on tablespace DBAs.
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);

    if(obj.getBmrType().equals("block_id")) 
    {
      DatafileItem[] allDatafiles = obj.getDatafiles();

      for(int i = 0; i<allDatafiles.length; i++) 
      {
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
    // The same ten keys are cleared first from the pageInfo cache and then from the session
    // attributes, so flashback state left in either place does not survive into the next wizard
    // run.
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
    // getSession(true) creates a session when there is none, so the removeAttribute calls below
    // always have a session.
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
    // The parent's start handling runs first, and initPageNames must run before any
    // DBJobParams.pageNames lookup below.
    super.handleStart(pageInfo);

    DBJobParams.initPageNames();
    HttpServletRequest request = pageInfo.getServletRequest();
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    // The database status decides the first page. OPEN or MOUNTED goes to page 41. Any other
    // status goes to page 58 with a DB_DOWN_INFO message when no host user is known yet, and
    // straight to the status check with init=true when a host user is known.
    String dbStatus = obj.getDbStatus();
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

    if (dbStatus.equals("OPEN") || dbStatus.equals("MOUNTED")) 
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_object_page");
      int firstPageNameIdx = 41;
      // The bean is stored again and the first index recorded before getRecoveryTypePage runs,
      // because later events read the index back.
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
        // The information link points to the wizard start URL with the INFORMATION label as its
        // fragment, so it reopens the wizard at the matching label.
        infoUrls.put(commonBundle.getString("INFORMATION"), getRecoveryURLWithLabel(pageInfo, commonBundle.getString("INFORMATION")));
  
        request.setAttribute("messageType", "info");
  
        int firstPageNameIdx = 58;
  
        request.setAttribute("msgBox", info);
        request.setAttribute("msgUrls", infoUrls);
        setBean(pageInfo, getBean(pageInfo));
        setPageNameIndex(pageInfo, firstPageNameIdx);
        
        return DBJobParams.pageNames[firstPageNameIdx];
      }
      else
      {
        // With init=true, onCheckDbStatus validates the host credentials first and falls back to
        // page 58 when they fail.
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
    // An spfile recovery does not submit a job through the parent; only the submitted form values
    // are copied into the beans.
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    if (!obj.getObjectType().equals("spfile"))
    {
      super.handleFinish(pageInfo);
    }
    else
    {
      onSubmitForm(pageInfo);
    }

    // Index 60 is stored after Finish, so a later Previous reaches the getModified check in
    // handlePrev.
    int lastPageNameIdx = 60;
    setPageNameIndex(pageInfo, lastPageNameIdx);

    return DBJobParams.pageNames[lastPageNameIdx];
  }
  
  /**
   * Handles Previous button click
   */
  protected String handlePrev(PageInfo pageInfo) throws ServletException, IOException
  {
    // From page 60, a bean whose getModified is true cannot go back: UNABLE_GO_BACK messages are
    // shown and page 60 is returned. Every other case falls through to the parent's Previous
    // handling.
    int currPageNameIdx = getPageNameIndex(pageInfo);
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


  /**
   * Builds a redirect into the flashback wizard with source=tableNav, value=1, event=goto and the
   * object type, copying target and type from the current request. handleGoto in this class
   * handles the same tableNav source when control returns. The returned 71 becomes the stored page
   * index, and onGoto maps it back to a real page.
   */
  protected int selectObjectType(PageInfo pageInfo,  String objType)
  {
     HttpServletRequest request = pageInfo.getServletRequest();
     String url;

     HashMap props = new HashMap();
     props.put("source", "tableNav");
     props.put("value", "1");
     props.put("event", "goto");
     props.put("objectType", objType);

     url = URLUtil.getURL("/console/database/rec/flashback", props);
     url = ParamUtil.appendParams(url, "target,type", request);

     PageForward newPage = new PageForward(request.getContextPath() + url, true);
     setPageForward(pageInfo, newPage);

     return 71;
  }


  /**
   * Returns the index of the next page. Returning pageNameIdx unchanged keeps the user on the
   * current page: after a failed validation, after a progress-page forward, or for an index with
   * no branch. When pages are skipped the page sequence counter is raised by more than one, for
   * example by 3 from 45 straight to 60 in embedded mode, or by 2 from 45 to 57.
   */
  protected int onNext(PageInfo pageInfo, int pageNameIdx) 
    throws ServletException, IOException
  {
     int pageSeq;

     // A failed validation keeps the current page; validatePage has already put the error tables
     // into the request.
     if(!validatePage(pageInfo, pageNameIdx)) return pageNameIdx;

     HttpServletRequest request = pageInfo.getServletRequest();
     RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
     
     // Is there a need for showing the flashback database or not page?
     if(pageNameIdx == 45)
     {
        // Only a restore-and-recover operation can reach the flashback page 55. A recover-only
        // operation goes to the schedule page, or to review in embedded mode.
        if(obj.getOperationType().equals("restore_recover"))
        {
           // This is a restore and recover operation
           if(obj.getPitrType().equals("point_in_time"))
           {
              // If this recovery is a point in time recovery to a restore point
              if(obj.getRangeType().equals("restore_point"))
              {
                 // Restore point attributes are loaded here, ahead of the checks below that read
                 // restore point data.
                 obj.getRestorePointAttr();
              }
           }

           // Only for point-in-time recovery there is a possibility 
           // of flashback database being used for recovery
           if(obj.isFlashbackUsable() && 
              obj.getPitrType().equals("point_in_time") && obj.isWithinFlashbackRange())
           {
              // Flashback Database can be used both for restore point and time based recovery to a non Guaranteed Restore Point 
              obj.setUseFlashback("true");
              Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_flashback_database_page");
              // Page 55 comes after 45 here without any change to the page sequence; the sequence
              // is raised later, when page 55 is left.
              return 55;
           }
           else if(obj.getPitrType().equals("point_in_time") &&
                   obj.getRangeType().equals("restore_point") && "YES".equals(obj.getRestorePointType()))
           {
              // Flashback Database may be used for a point in time recovery to a guaranteed restore point even if flashback database is turned off for the target database   
              obj.setUseFlashback("true");
              Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_flashback_database_page");
              return 55;
           }
           else
           {
              // No target connection is treated as a remote database: page 46 is skipped and the
              // sequence counter is raised by the number of pages passed over.
              pageSeq = getPageSequence(pageInfo);
              if(obj.getTargetConnection() == null)
              {
                 //Operating on remote database
                 if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
                 {                    
                    // If embedded console mode, we do not need to show schedule page
                    pageSeq = pageSeq+3;
                    // 45 to 60 passes over three pages, so the sequence is raised by 3.
                    setPageSequence(pageInfo, pageSeq);
                    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                    return 60;
                 }
                 else
                 {
                    // 45 to 57 passes over two pages. The repository connection and a default
                    // unique job name are set up before the schedule page is shown.
                    pageSeq=pageSeq+2;
                    setPageSequence(pageInfo, pageSeq);
                    //set repository connection properties
                    obj.setRepositoryConnection(getRepositoryConnection(pageInfo));
                    //set default unique job name
                    obj.setDefaultUniqueJobName();
                    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
                    
                    return 57;
                 }
              }
              else
              {
                  //Operating on local database
                  pageSeq++;
                  // With a local target connection the next page is 46, which is one step.
                  setPageSequence(pageInfo, pageSeq);
                  Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_rename_page");
                  return 46;
              }  
           }//end -- else
        }// if(restore_recover)
        else{
           //if operation type is recover_only
            if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
            {                    
               // Recover-only in embedded mode skips one page on the way to review; outside
               // embedded mode it goes to page 57 without changing the sequence.
               pageSeq = getPageSequence(pageInfo);
               pageSeq++;              
               setPageSequence(pageInfo, pageSeq); 
               Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");               
               return 60;
            }
           Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
           return 57;
           
        }
     }// end -- if(pageNameIdx == 45)
     else if(pageNameIdx == 55)
     {  
        // getUseFlashback is compared with the string "true"; any other value means the user chose
        // restore, which goes to page 46 with the sequence unchanged.
        if(obj.getUseFlashback().equals("true"))
        {
           // User has opted for flashback   
            pageSeq = getPageSequence(pageInfo);

                      // From 55, embedded mode raises the sequence by 2 to reach review, and
                      // otherwise by 1 to reach the schedule page with a repository connection
                      // set.
                      if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
                      {                    
                         // If embedded console mode, we do not need to show schedule page
                         pageSeq = pageSeq+2;
                         setPageSequence(pageInfo, pageSeq);
                         Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                         return 60;
                      }
                      else
                      {
                          pageSeq++;
                          setPageSequence(pageInfo, pageSeq);
                         //set repository connection properties
                         obj.setRepositoryConnection(getRepositoryConnection(pageInfo));
                         Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
                         
                         return 57;
                      }  
        }
        else{
           //User has choosen to Restore the recovery data and skip flashback database
           Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_rename_page");
           return 46;
        }
     }// end -- if(pageNameIdx == 55)
     else if(pageNameIdx == 49)
     {
        // From page 49, the restore-validate flag and the target connection decide the page, with
        // the same remote and local split as page 45 above.
        pageSeq = getPageSequence(pageInfo); 

        if(!obj.getRestoreValidate()) {
              //Operating on remote database
           if(obj.getTargetConnection() == null)
           {
              //if embedded console mode, we do not need to show schedule page
              if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
              {                    
                 pageSeq = pageSeq+2;
                 setPageSequence(pageInfo, pageSeq);
                 Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                 return 60;
              }
              else
              {
                 pageSeq++;
                 setPageSequence(pageInfo, pageSeq);
                 //set repository connection properties
                 obj.setRepositoryConnection(getRepositoryConnection(pageInfo));
                 //set default unique job name
                 obj.setDefaultUniqueJobName();
                 Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
                 
                 return 57;
              }
           }
           //Operating on local database
           else
           {
               Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_rename_page");
               return 46;
            
           } 
        }
          
        else {
           // Embedded console with a mounted database goes straight to review
           if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())
                &&  obj.getDbStatus().equals("MOUNTED")) {
              pageSeq = pageSeq + 2;
              setPageSequence(pageInfo, pageSeq);
              Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
              return 60;
           }
           // Every other validate case goes to the schedule page with a repository connection and
           // a default job name.
           pageSeq++;
           setPageSequence(pageInfo, pageSeq);
           //set repository connection properties
           obj.setRepositoryConnection(getRepositoryConnection(pageInfo));
           //set default unique job name
           obj.setDefaultUniqueJobName();
           Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
           return 57;
        }

     } 
     else if (pageNameIdx == 47) {   
        // The operation type decides the page after 47. "restore_only" loads the backup tags and
        // goes to page 49. "recover_only" goes to the schedule page, or to review in embedded
        // mode. Any other type goes to page 46.
        String operationType = obj.getOperationType();
        
        // Restore only: pick the backups to restore from
        if (operationType.equals("restore_only")) {   
          Help.setHelpTopic(request,
              "oembkup_cs_recovery_wizard_backup_page");
                     
          // set the tags of backup sets
          obj.getBackupTags();
      
          return 49;
        }
        else if (operationType.equals("recover_only")) {
          if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())) {                    
            //if embedded console mode, we do not need to show schedule page
            pageSeq = getPageSequence(pageInfo);
            pageSeq++;              
            setPageSequence(pageInfo, pageSeq); 
            Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");               
            return 60;
          }
          else {
            //Recover database
            Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
            return 57;
          }
        }
        else {
          Help.setHelpTopic(request,
          "oembkup_cs_recovery_wizard_rename_page");
          return 46;
        }    
      }
      else if (pageNameIdx == 48) {
        // Same three-way split as page 47, applied to the datafiles page.
        String operationType = obj.getOperationType();
        
        // Restore only: pick the backups to restore from
        if(operationType.equals("restore_only")) {
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_backup_page");
          obj.getBackupTags();
          return 49;
        }
      
        else if (operationType.equals("recover_only")) {
          //Recover database
          if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())) {                    
            //if embedded console mode, we do not need to show schedule page
            pageSeq = getPageSequence(pageInfo);
            pageSeq++;              
            setPageSequence(pageInfo, pageSeq); 
            Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");               
            return 60;
          }
          else {
            Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
            return 57;
          }
        }
        else {
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_rename_page");
          return 46;
        }           
      }
      else if( pageNameIdx == 50 )
      {
         // From page 50 there is no choice left; only the embedded flag decides between review and
         // the schedule page.
         if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
         {                    
            // If embedded console mode, we do not need to show schedule page
            pageSeq = getPageSequence(pageInfo);
            pageSeq++;              
            setPageSequence(pageInfo, pageSeq); 
            Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                    
            return 60;
         }
         else
         {
            Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
            return 57;
         }
      } 
      else if( pageNameIdx == 46 )
      {
        // Outside embedded mode the repository connection is set before the schedule page, as it
        // is in the other branches that lead to 57.
        if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())) {                    
          // If embedded console mode, we do not need to show schedule page
          pageSeq = getPageSequence(pageInfo);
          pageSeq++;              
          setPageSequence(pageInfo, pageSeq); 
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                
          return 60;
        }
        else {
          obj.setRepositoryConnection(getRepositoryConnection(pageInfo));
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
          return 57;
        }
      }
      else if(pageNameIdx == 57)
      {
              // The schedule page always leads to review, page 60.
              Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
              return 60;
      }      
     else if(pageNameIdx == 51)
     {
        // The BMR type decides the path from page 51. For "corruption_list" it depends on whether
        // database validation is offered and chosen. "block_id" goes to 52 and "block_address" to
        // 53. Any other value falls out of the branch and stays on 51.
        String bmrType = obj.getBmrType();
         
        if (bmrType.equals("corruption_list"))
        {            
          // When validation is offered and chosen, a one-step validateDatabase job runs on a
          // progress page. Its return URL fires the validateDatabase event, handled by
          // onValidateDatabase, and returning pageNameIdx leaves the forward to the progress page
          // in charge.
          if (obj.getShowValidateDatabase()){
            if(obj.getValidateDatabase()){
              // Create a job to validate database     
              ProcessBean pb=null; 
    
                  ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
                  ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
                   
              // procesing parameters 
              pb = new ProcessBean();
       
              pb.setProcessingObject(obj);
       
              // steps
              pb.addStep("validateDatabase", commonBundle.getString("STEP")+
                  recoveryBundle.getString("VALIDATE_DATABASE"));

              // various text on this page
              pb.setPageHeader(recoveryBundle.getString("RECOVERY_BLOCK_RECOVERY"));
              
                  // main header
              pb.setPrimaryMessage(recoveryBundle.getString("VALIDATE_DATABASE"));
                  //sub header
              pb.setSecondaryMessage("");
                  //submitMethod
                  pb.setReturnURL(ParamUtil.appendParams(getControllerURI(pageInfo)+
                    "?event="+"validateDatabase", "target,type", pageInfo.getServletRequest()));
                          
              // Highlight "All Targets" in the global header
              pb.setSelectedGlobalTabOrButton("targets");
                  pb.setSelectedGlobalHeader("allTargets");
                      
              pb.storeData(request);
                  setPageForward(pageInfo, ProgressPageUtils.getPageForwardForProgressPage(request, pb));      
              
              return pageNameIdx;
            }
            else{      
              // Without validation, the known corrupted datafiles are loaded into the BMR
              // datafiles source for page 52.
              populateBmrDataSourceBean(pageInfo, "bmrDatafilesDataSource");
              Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_corrupted_blocks_page");
              return 52;
            }
          }
          else{
              
              // When validation is not offered, the corrupted blocks pages are skipped: the
              // sequence is raised by 2 to reach review, or by 1 to reach the schedule page.
              pageSeq = getPageSequence(pageInfo);
                  if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
             {                    
                // If embedded console mode, we do not need to show schedule page
                    pageSeq = pageSeq+2;
                    setPageSequence(pageInfo, pageSeq);
                    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                    return 60;
             }
             else
             {
                pageSeq++;
                    setPageSequence(pageInfo, pageSeq);
                    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
                    return 57;
             }
          }
        }
        // recover a corrupted block with given block id
        else  if (bmrType.equals("block_id"))
        {             
           // The BMR source must be populated here; page 52 or 53 reads it through
           // setRequestAttributes and setCheckBoxes.
           populateBmrDataSourceBean(pageInfo, "bmrDatafilesDataSource");               
           return 52;
        }
        // recover a corrupted block with given block address
        else if (bmrType.equals("block_address"))
        {            
           populateBmrDataSourceBean(pageInfo, "bmrTablespacesDataSource");
           return 53;
        }
     }
     else if( pageNameIdx == 52)
     {
        // Pages 52 and 53 both end the BMR input, and the embedded flag alone decides between
        // review and the schedule page.
        if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())) {                    
          //if running in embedded console mode, then we do not need to show schedule page
          pageSeq = getPageSequence(pageInfo);
          pageSeq++;              
          setPageSequence(pageInfo, pageSeq); 
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                
          return 60;
        }
        else {
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
          return 57;
        }
        
     }
     else if( pageNameIdx == 53)
     {
        if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())) {                    
          //if running in embedded console mode, then we do not need to show schedule page
          pageSeq = getPageSequence(pageInfo);
          pageSeq++;              
          setPageSequence(pageInfo, pageSeq); 
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                
          return 60;
        }
        else {
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
          return 57;
        }
     }
     else if(pageNameIdx == 44)
     {  
        //Change the help topic
        if(obj.getPitrType().equals("recent"))
        {
          populateTablespacesDataSourceBean(pageInfo, true, "Recovery");
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_page");
          return 47;
        }
        
        // Continue with tablespace selection for TSPITR  
        populateTablespacesDataSourceBean(pageInfo, true, "tspitr");
        // Change the help topic
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_for_pitr_page");
        return 43;
     }
     else if(pageNameIdx == 43)
     {
         // After the point-in-time tablespaces page the next page is the rename page 46.
         Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_rename_page");
         return 46;
     }
  
     return pageNameIdx;
  }

  // Warns users that shutting down the database will affect system availability
  private void setShutdownDBWarning(PageInfo pageInfo) 
  {
    // Adds a warning to the message box only when the whole database is the recovery object; other
    // object types leave the request untouched.
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    if (obj.getObjectType().equals("database")) {        
      HttpServletRequest request = pageInfo.getServletRequest();
      ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
      ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
              
      Hashtable warnings = new Hashtable();
      warnings.put("titleText", commonBundle.getString("WARNING"));
      warnings.put(recoveryBundle.getString("WHOLE_DATABASE"), 
              recoveryBundle.getString("SHUTDOWN_DB"));
      request.setAttribute("messageType", "warnings");
      request.setAttribute("msgBox", warnings);
    }
  }
  
  /**
   * Index 71 is stored when onRecoverObject hands control to the flashback wizard. On the way back
   * the object type chosen there picks the first page: database gives 45, datafiles 48,
   * archivelogs 50, and tablespaces gives 44 when isDB10orHigher is true and 47 otherwise. Any
   * other type leaves 71 stored.
   */
  protected void onGoto(PageInfo  pageInfo) 
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    int pageNameIdx = getPageNameIndex(pageInfo);    
    
    if (pageNameIdx == 71) {
    
      String objectType = obj.getObjectType();
    
      if (objectType.equals("database")) {
        setPageNameIndex(pageInfo, 45);
      }
      else if (objectType.equals("datafiles")) {
        setPageNameIndex(pageInfo, 48);
      }
      else if (objectType.equals("tablespaces")) {
        if (obj.isDB10orHigher())
          setPageNameIndex(pageInfo, 44);
        else
          setPageNameIndex(pageInfo, 47);
      }
      else if (objectType.equals("archivelogs")) {
        setPageNameIndex(pageInfo, 50);
      }
    }     
  }

  /**
   * A sort issued from the available tablespaces or available datafiles table re-shows page 42 or
   * 64 instead of the page the parent chose.
   */
  protected String handleSort(PageInfo pageInfo) 
    throws ServletException, IOException
  {
      String defaultPage = super.handleSort(pageInfo);
      
      HttpServletRequest request = pageInfo.getServletRequest();
       
      if (request.getParameter("pageSource") != null) {
        String pageSource = request.getParameter("pageSource");

        if (pageSource.equals("availableTS")) {
          return DBJobParams.pageNames[42];
        }
        else if (pageSource.equals("availableDF")) {
          return DBJobParams.pageNames[64];
        }
      }
        
      return defaultPage;    
  }
  
  protected String handleGoto(PageInfo pageInfo) 
    throws ServletException, IOException
  {
      HttpServletRequest request = pageInfo.getServletRequest();
      Object sourceObject;
      String source = request.getParameter("source");
      
      // tableNav is the source used by the flashback wizard's navigation, built in
      // selectObjectType.
      if (source.equals("tableNav")) {
        // Copy the object and operation type from the flashback bean
        // into the recovery bean
        
        Object oldBean = getCachedObject(pageInfo, "defaultBean");

        // The object and operation type chosen in the flashback wizard are copied before getBean
        // replaces the FlashbackBean. The page sequence and previous-page stack are then cleared
        // so that the wizard starts a fresh path.
        if (oldBean != null && oldBean instanceof FlashbackBean) { 
          RecoveryBean bean = (RecoveryBean)getBean(pageInfo);          
          bean.setObjectType(((FlashbackBean)oldBean).getObjectType());
          bean.setOperationType(((FlashbackBean)oldBean).getOperationType());
          resetPageSequence(pageInfo);
          clearPrevPageIndices(pageInfo);
        }
      }      
      else {  // Non-nav menu clicks
        // Any other source is table navigation inside this wizard. The form is read first so that
        // values typed on the page survive the scroll.
        onSubmitForm(pageInfo);
        
        try {
          
          // Reflection errors from reading the property are wrapped in a ServletException.
          sourceObject = getSourceObject(pageInfo, source);
        }
        catch (Exception e) {
          e.printStackTrace();
          throw new ServletException(e.toString());
        }
        // null means the current page has no data source to scroll, so there is nothing to show.
        if (sourceObject == null)
          return null;
    
        String value     = request.getParameter("value");
        
        // Handle navigation within the available tablespaces and datafiles tables
        if (request.getParameter("pageSource") != null) {
          String  pageSource     = request.getParameter("pageSource");
        
          if (pageSource.equals("availableTS")) {    
            TablespacesUI tablespacesUI = (TablespacesUI)sourceObject;
            if (value != null && !value.equals("")) 
            {                    
              // value is a 1-based row number: "11" makes row index 10 the first visible row. An
              // empty value keeps the current position.
              int rowIndex = Integer.parseInt(value) - 1;
              tablespacesUI.setIndexOfFirstVisibleRow(rowIndex);
            }

            return DBJobParams.pageNames[42];
          }
          else if (pageSource.equals("availableDF")) {              
            DatafilesUI datafilesUI = (DatafilesUI)sourceObject;
              
            if (value != null && !value.equals("")) {                    
              int rowIndex = Integer.parseInt(value) - 1;
              datafilesUI.setIndexOfFirstVisibleRow(rowIndex);
            }

            return DBJobParams.pageNames[64];
          }
        }
      }
      
      // Every other navigation, including tableNav, is finished by the parent.
      return super.handleGoto(pageInfo);
  }
  
  protected String onShowScript(PageInfo pageInfo) 
     throws ServletException, IOException
  {
     // An OPEN or MOUNTED database goes to page 61 without generating a script here. Any other
     // status generates the script first and goes to page 59. The page is also stored as the
     // session "returnUrl" that onCancelConfirm goes back to.
     onSubmitForm(pageInfo);
     RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
     String dbStatus = obj.getDbStatus();
     
     HttpServletRequest request = pageInfo.getServletRequest();
     HttpSession session = request.getSession(true);

     // If the database is open or mounted, no RMAN script is generated here
     if (dbStatus.equals("OPEN") || dbStatus.equals("MOUNTED")) {
        session.setAttribute("returnUrl", DBJobParams.pageNames[61]); 
        return DBJobParams.pageNames[61];
     }
     else {
        // In the STARTED state the control file names must be resolved before generateRmanScript,
        // because the startup parameter file needs them.
        if (obj.getDbStatus().equals("STARTED")) {
          // During startup, we have to know the names of control files
          // in order to generate the startup pfile.
          setControlfileNames(request, obj);                
        }
        
        obj.generateRmanScript();
        
        session.setAttribute("returnUrl", DBJobParams.pageNames[59]);
        return DBJobParams.pageNames[59];
     }
  }
 
	/* ----------------------------------------------------
	 * overridden methods
	 * ----------------------------------------------------
	 */

	protected String onSubmitJob(PageInfo pageInfo) throws ServletException, IOException
	{
		// getShowJob picks between two ways of running the recovery: submit a job now, with the
		// result shown on page 62 or 63, or run a remote operation behind a progress page.
		onSubmitForm(pageInfo);
		HttpServletRequest request = pageInfo.getServletRequest();
		RecoveryBean obj = (RecoveryBean) getBean(pageInfo);

		Hashtable errors = new Hashtable();
		// All messages displayed in progress page or in errors/info page
		// from remote operations will be obtained using this resource bundle
		ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
		ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

		/* ----------------------------------------------------------------------------
		 * obj.getShowJob() to find if user wants to submit the job immediately or
		 * view the job
		 * ---------------------------------------------------------------------------- */
		EMConnection repConn = getRepositoryConnection(pageInfo);
		obj.setRepositoryConnection(repConn);
		if (obj.getShowJob())
		{
			Exception saveException = null;
			try
			{
				// Any exception from submitJob is caught; its message becomes the main text of the
				// failure page 63.
				obj.submitJob();
			}
			catch (Exception e)
			{
				saveException = e;
			}

			if (saveException != null)
			{
				errors.put("titleText", commonBundle.getString("JOB_FAILURE"));
				errors.put("mainText", saveException.getMessage());
				request.setAttribute("errors", errors);
				return DBJobParams.pageNames[63];
			}
			else
			{
				errors.put("titleText", commonBundle.getString("JOB_SUCCESS"));
				errors.put("mainText", "");
				request.setAttribute("info", errors);
				return DBJobParams.pageNames[62];
			}
		}
		else
		{
			// if repository connection, use it
			if (repConn != null)
			{
				// With a repository connection the bean gets a private repository connection from
				// getPrivateRepConnection instead.
				obj.setRepositoryConnection(getPrivateRepConnection(pageInfo));
			}
			else
			// No repository connection available.
			// Set up the connection with oracleHome, Osid
			// and emd url
			{
				// Without a repository connection the bean is given the repository SID and agent
				// URL from the configuration and the ORACLE_HOME system property, and it connects
				// as SYSDBA.
				ServletContext context = pageInfo.getServletContext();
				ConfigManager mgr = ConfigManager.getInstance(context);
				String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
				String oracleHome = System.getProperty("ORACLE_HOME");
				String emdUrl = mgr.getProperty("EMD_URL");
				obj.setOracleHomeSidUrl(oracleHome, oracleSid, emdUrl);
				obj.setTargetRole("SYSDBA");
			}

			ProcessBean pb = null;
			pb = new ProcessBean();
			pb.setProcessingObject(obj);

			// Only the labels differ between whole-database and object recovery; the step name is
			// "recoveryRemoteOp" in both cases.
			if (obj.getObjectType().equals("database"))
			{

				pb.addStep("recoveryRemoteOp", commonBundle.getString("STEP") + recoveryBundle.getString("PERFORM_RECOVERY_DB"));
				pb.setPageHeader(recoveryBundle.getString("PERFORM_RECOVERY_DB"));
				pb.setPrimaryMessage(recoveryBundle.getString("PERFORM_RECOVERY_DB"));
			}
			else
			{
				pb.addStep("recoveryRemoteOp", commonBundle.getString("STEP") + recoveryBundle.getString("PERFORM_RECOVERY_OBJ"));
				pb.setPageHeader(recoveryBundle.getString("PERFORM_RECOVERY_OBJ"));
				pb.setPrimaryMessage(recoveryBundle.getString("PERFORM_RECOVERY_OBJ"));
			}

			pb.setSecondaryMessage("");
			// The progress page returns with the recoveryRemoteOp event, and onRecoveryRemoteOp
			// reads the operation's result.
			String returnUrl = getControllerURI(pageInfo) + "?event=recoveryRemoteOp&ignoreRelogin=true";
			returnUrl = ParamUtil.appendParams(returnUrl, "target,type", pageInfo.getServletRequest());
			pb.setReturnURL(returnUrl);
			pb.setSelectedGlobalTabOrButton("targets");
			pb.setSelectedGlobalHeader("allTargets");

			pb.storeData(request);

			setPageForward(pageInfo, ProgressPageUtils.getPageForwardForProgressPage(request, pb));
			// null tells the framework to follow the page forward set above instead of a page
			// name.
			return null;
		}
	}

	/* This method overrides the parent class one with additional logic
	 * to get the bmrDataSource bean.
	 */
	protected Hashtable onSubmitForm(PageInfo pageInfo)
	{
		// Most handlers in this class call this first, so the BMR datafiles source is republished
		// to the request on each of their submits.
		Hashtable errors = super.onSubmitForm(pageInfo);

		// carry over the information of the bmrDatafilesDataSource bean
		// so that it is not lost in this page
		getBmrDataSourceBean(pageInfo, "bmrDatafilesDataSource");

		return errors;
	}

	protected PageForward getPageForwardForProgressPage(PageInfo pageInfo, String event)
	{
		// This method returns the PageForward for some events that run as background
		// Jobs.

		PageForward pageForward = null;

		// Only the spfile and controlfile restore events start a progress page here; every other
		// event gets null.
		if (event.equals("restoreSpfile"))
			return onRestoreSpfile(pageInfo);
		if (event.equals("restoreControlfile"))
			return onRestoreControlfile(pageInfo);

		return pageForward;
	}

	/*-------------------------------------------------------------------------
	 * Methods to scroll through the pages.
	 * --------------------------------------------------------------------------
	 */
	protected String onEvent(String event, PageInfo pageInfo) throws ServletException,
		IOException
	{
		HttpServletRequest request = pageInfo.getServletRequest();

		request.getParameter("pageName");

		// Each event name maps to one handler, and the handler's page name or null is returned as
		// is.
		if( event.equals("cancel"))
		{
			return onCancel( pageInfo);
		}
		else if( event.equals("viewDFCorrupted"))
		{
			return onViewDFCorrupted( pageInfo);
			
		}
		else if( event.equals("viewDFNeedRecovery"))
		{
			return onViewDFNeedRecovery( pageInfo);
		}
		else if( event.equals("recoverDatabaseToRestorePoint"))
		{
			return onRecoverDatabaseToRestorePoint( pageInfo);
		}
		else if( event.equals("selectRestorePointLov"))
		{
			return onSelectRestorePointLov( pageInfo);
		}
		else if( event.equals("showScript"))
		{
			return onShowScript( pageInfo );
		}
		else if (event.equals("submitJob"))
		{
			return onSubmitJob(pageInfo);
		}
		else if( event.equals("switchObject"))
		{
			return onSwitchObject( pageInfo);
		}
		else if( event.equals("switchDisablePitr"))
		{
			return onSwitchDisablePitr( pageInfo);
		}
		else if( event.equals("switchEnablePitr"))
		{
			return onSwitchEnablePitr( pageInfo);
		}		
		else if( event.equals("recoverDatabase"))
		{
			return onRecoverDatabase( pageInfo);
		}
		else if( event.equals("recoverObject"))
		{
			return onRecoverObject( pageInfo);
		}
		else if( event.equals("restart"))
		{
			return onRestart( pageInfo);
		}
		else if( event.equals("checkDependency"))
		{
			return onCheckDependency( pageInfo);
		}
		else if( event.equals("revertScript"))
		{
			return onRevertScript( pageInfo);
		}
		else if( event.equals("addTablespaces"))
		{
			return onAddTablespaces( pageInfo);
		}
		else if( event.equals("removeTablespaces"))
		{
			return onRemoveTablespaces( pageInfo);
		}
		else if( event.equals("selectTablespaces"))
		{
			return onSelectTablespaces( pageInfo);
		}
		else if( event.equals("addDatafiles"))
		{
			return onAddDatafiles( pageInfo);
		}
		else if( event.equals("removeDatafiles"))
		{
			return onRemoveDatafiles( pageInfo);
		}
		else if( event.equals("selectDatafiles"))
		{
			return onSelectDatafiles( pageInfo);
		}
		else if( event.equals("cancelSelect"))
		{	
			return onCancelSelect( pageInfo);
		}
		else if( event.equals("editRC"))
		{
			return onEditRC( pageInfo);
		}
		else if( event.equals("cancelRC"))
		{
			return onCancelRC( pageInfo);
		}
		else if( event.equals("saveRC"))
		{
			return onSaveRC( pageInfo);
		}
		else if( event.equals("initDbStatus"))
		{
			return onCheckDbStatus( pageInfo, true);
		}
		else if( event.equals("checkDbStatus"))
		{
			return onCheckDbStatus( pageInfo, false);
		}
		else if( event.equals("restoreControlfileOptions"))
		{
			return onRestoreControlfileOptions( pageInfo);
		}
		else if( event.equals("backToFilePage"))
		{
			return onBackToFilePage( pageInfo);
		}
		else if( event.equals("show"))
		{
			// show and hide serve two widgets: the source "hideShowEncryptionHeader" toggles the
			// encryption header, and any other source toggles the advanced options of the file
			// page.
			String src = request.getParameter("source");
			if(src.equals("hideShowEncryptionHeader"))
			{
				return onHideShowEncryptionHeader(pageInfo,event);
			}
			return onShowAdvancedOptions( pageInfo, src);
		}
		else if( event.equals("hide"))
		{
			String src = request.getParameter("source");
			if(src.equals("hideShowEncryptionHeader"))
			{
				return onHideShowEncryptionHeader(pageInfo, event );
			}
			return onHideAdvancedOptions( pageInfo, src);
		}
		else if( event.equals("restoreConfirm"))
		{
			return onRestoreConfirm( pageInfo);
		}
		else if( event.equals("restoreConfirmScript"))
		{
			return onRestoreConfirmScript( pageInfo);
		}
		else if( event.equals("cancelConfirm"))
		{
			return onCancelConfirm( pageInfo);
		}
		else if (event.equals("viewError"))
		{
			return onViewError( pageInfo);
		}
		else if (event.equals("redisplayWithError"))
		{
			return onRedisplayWithError( pageInfo);
		}
		else if (event.equals("refreshRestoreFilePage"))
		{
			// get all the submitted values before redisplaying the page
			onSubmitForm( pageInfo);
			RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
			// The restore file page is redrawn with the values just submitted. When the files come
			// from the recovery catalog but getUseRC is false, the bean's catalog error is shown
			// as a warning.
			if(obj.getFileSrc().equals("recoveryCatalog"))
			{
				if (obj.getUseRC() != true)
				{
					setRequestWarnings( request, obj.getErrTitle(),obj.getErrMsg() );	
				}
			}
			return DBJobParams.pageNames[54];
		}
		else if (event.equals("validateDatabase"))
		{
			return onValidateDatabase(pageInfo);
		}
		else if (event.equals("bounceDb"))
		{
			return onBounceDb(pageInfo);
		}
		else if (event.equals("recoveryRemoteOp"))
		{
			return onRecoveryRemoteOp(pageInfo);
		}
		else if (event.equals("openDb"))
		{
			return onOpenDb(pageInfo);
		}
		else if (event.equals("openDbResetlogs"))
		{
			return onOpenDbResetlogs(pageInfo);
		}
		// Unknown events go back to the wizard start path.
		return getDefaultPage();
	}

	protected String onCancel( PageInfo pageInfo)
	{
		// Everything cached for the wizard is dropped before the redirect, so the next visit
		// starts with fresh beans.
		resetBean(pageInfo);
		PageForward dbMntPage = new PageForward( getCancelURL( pageInfo), true);
		setPageForward(pageInfo, dbMntPage);
		return null;
	}


	/**
	 * Stores the objectType chosen on the object page and redraws page 41. An error box cached
	 * earlier by the status check is shown again, so it does not vanish on this redraw.
	 */
	protected String onSwitchObject( PageInfo pageInfo)
	{
		onSubmitForm( pageInfo );
		RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
		HttpServletRequest request = pageInfo.getServletRequest();

		String objectType = request.getParameter("objectType");
		obj.setObjectType( objectType);

		Hashtable errors = (Hashtable) getCachedObject (pageInfo, "errorHashtable");
		Hashtable errorUrls = (Hashtable) getCachedObject (pageInfo, "errorURLHashtable");
		String returnURL = (String) getCachedObject (pageInfo, "returnURL");
		if (errors != null)
		{
			request.setAttribute ("messageType", "error");
			request.setAttribute ("msgBox", errors);
			request.setAttribute ("msgUrls", errorUrls);
		}
		return DBJobParams.pageNames[41];
	}

	
	/**
	 * Same body as onSwitchEnablePitr; the pitrType request parameter, not the event name, decides
	 * the stored value, and the current page is redrawn.
	 */
	protected String onSwitchDisablePitr( PageInfo pageInfo)
	{
		onSubmitForm( pageInfo );
		RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
		HttpServletRequest request = pageInfo.getServletRequest();

		String pitrType = request.getParameter("pitrType");
		obj.setPitrType( pitrType);

		Hashtable errors = (Hashtable) getCachedObject (pageInfo, "errorHashtable");
		Hashtable errorUrls = (Hashtable) getCachedObject (pageInfo, "errorURLHashtable");
		String returnURL = (String) getCachedObject (pageInfo, "returnURL");
		if (errors != null)
		{
			request.setAttribute ("messageType", "error");
			request.setAttribute ("msgBox", errors);
			request.setAttribute ("msgUrls", errorUrls);
		}
		// Stay on the current page
		int currPageNameIdx = getPageNameIndex(pageInfo);
		return DBJobParams.pageNames[currPageNameIdx];		
	}
	
	/**
	 * Same steps as onSwitchDisablePitr: stores pitrType, shows any cached error box and redraws
	 * the stored page.
	 */
	protected String onSwitchEnablePitr( PageInfo pageInfo)
	{
		onSubmitForm( pageInfo );
		RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
		HttpServletRequest request = pageInfo.getServletRequest();

		String pitrType = request.getParameter("pitrType");
		obj.setPitrType( pitrType);

		Hashtable errors = (Hashtable) getCachedObject (pageInfo, "errorHashtable");
		Hashtable errorUrls = (Hashtable) getCachedObject (pageInfo, "errorURLHashtable");
		String returnURL = (String) getCachedObject (pageInfo, "returnURL");
		if (errors != null)
		{
			request.setAttribute ("messageType", "error");
			request.setAttribute ("msgBox", errors);
			request.setAttribute ("msgUrls", errorUrls);
		}
		int currPageNameIdx = getPageNameIndex(pageInfo);
		return DBJobParams.pageNames[currPageNameIdx];
	}

	/**
	 * With init=false the method is called after a restore progress page and only checks its
	 * outcome. With init=true it prepares the spfile restore: "restore_only", spfile object type,
	 * original spfile name and an info box. It then checks the recovery catalog when one is used
	 * and embedded mode is off.
	 */
	protected String getRestoreSpfilePage(PageInfo pageInfo, boolean init)
	{
		Hashtable info = new Hashtable();
		Hashtable infoUrls = new Hashtable();

		HttpServletRequest request = pageInfo.getServletRequest();
		Help.setHelpTopic( request, "oembkup_cs_recovery_wizard_restore_spfile_page");
		RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
		ResourceBundle rb = 
			NLSUtil.getBundle(RecoveryMsg.class.getName(), request);
		ResourceBundle commonBundle =
			NLSUtil.getBundle(CommonMsg.class.getName(), request);
		if (!init)
		{
			// check the result of the remote operation
			ArrayList result = obj.getRemoteOpResult();
			// The result list holds the exit code as a string at index 0 and the message at index
			// 1. Codes 0 and 1 both count as success; "1" returns page 54 without an error box.
			String exitVal = (String) result.get(0);
			String errMsg = (String) result.get(1);
			int errCode = Integer.parseInt(exitVal);
			if(errCode == 0 || errCode == 1)
			{
				return DBJobParams.pageNames[54];
			}
			else
			{
				// On failure the error box links to the details, the cached return URL brings
				// viewError back to page 54, and the script is cleared.
				String title=rb.getString("RESTORE_SPFILE_ERROR");
				setRequestErrors( pageInfo, title, errMsg );
				setCachedObject (pageInfo, "returnURL", DBJobParams.pageNames[54]);
				obj.setRmanScript("");
				Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_restore_spfile_page");
				return DBJobParams.pageNames[54];
			}
		}

		obj.setOperationType( "restore_only");
		obj.initFromRC();

		// With a startup parameter only DB_CLOSED_INFO is shown. Without it, a STARTUP_DB entry
		// links to the database change-state page built by getDBHomeUrl.
		if( request.getParameter( "startup") != null)
		{
			info.put( "mainText", rb.getString( "DB_CLOSED_INFO"));
		}
		else
		{
			info.put( "mainText", rb.getString( "DB_CLOSED_INFO_STARTUP"));
			info.put( rb.getString( "STARTUP_DB"), "");
			String dbUrl = getDBHomeUrl(pageInfo);
			infoUrls.put( rb.getString( "STARTUP_DB"), dbUrl);
		}

		obj.setObjectType("spfile");
		obj.initSpfileName();
		obj.saveOrigSpfileName();
		
		request.setAttribute("messageType", "info");
		request.setAttribute("msgBox", info);
		request.setAttribute("msgUrls", infoUrls);

		// In embedded mode, or when no recovery catalog is used, the catalog checks are skipped.
		if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()) == true)
		{
			return DBJobParams.pageNames[54];
		}
		if (obj.getUseRC() != true)
		{
			return DBJobParams.pageNames[54];
		}
		
		EMConnection repConn = getRepositoryConnection(pageInfo);
		obj.populateDiscoveredDatabases(repConn);

		// The info table is already a request attribute, so an entry added now still shows in the
		// message box.
		if (!obj.verifyRcvcatSchema(repConn) || !obj.verifyTargetInRC(repConn))
		{
			info.put(commonBundle.getString("RC_ERROR_TITLE"), obj.getErrMsg());
			infoUrls.put(commonBundle.getString("RC_ERROR_TITLE"), "");
		}
		return DBJobParams.pageNames[54];
	}

	/**
	 * With init=false the outcome depends on the object type. "controlfile" means the restore
	 * failed and an error box is shown on page 54. "spfile" means the spfile restore finished, and
	 * the flow goes on to a controlfile restore on page 66. Any other type simply switches to a
	 * controlfile restore. With init=true the bean is prepared for a controlfile restore.
	 */
	protected String getRestoreControlfilePage(PageInfo pageInfo, boolean init)
	{
		Hashtable info = new Hashtable();
		Hashtable infoUrls = new Hashtable();

		HttpServletRequest request = pageInfo.getServletRequest();
		RecoveryBean obj = (RecoveryBean) getBean(pageInfo);

		ResourceBundle rb = 
			NLSUtil.getBundle(RecoveryMsg.class.getName(), request);
		ResourceBundle commonBundle =
			NLSUtil.getBundle(CommonMsg.class.getName(), request);
		Help.setHelpTopic( request, "oembkup_cs_recovery_wizard_restore_controlfile_page");
		if (!init)
		{
			// Clear the rman script
			obj.setRmanScript("");

			// Only the message at index 1 is used; the exit code at index 0 is not examined on
			// this path.
			ArrayList result = obj.getRemoteOpResult();
			result.get(0);
			String errMsg = (String) result.get(1);

			if( obj.getObjectType().equals("controlfile"))
			{
				String title=rb.getString("RESTORE_CONTROLFILE_ERROR");
				setRequestErrors( pageInfo, title, errMsg );
				setCachedObject (pageInfo, "returnURL", DBJobParams.pageNames[54]);
				return DBJobParams.pageNames[54];
			}
			else if( obj.getObjectType().equals("spfile"))
			{
				// setRequestErrors is used here for a success message, so the
				// RESTORE_SPFILE_SUCCESS2 text appears in the error-style box with a details link.
				String title=rb.getString("RESTORE_SPFILE_SUCCESS2");
				setRequestErrors( pageInfo, title, errMsg );
				setCachedObject (pageInfo, "returnURL", DBJobParams.pageNames[66]);
				obj.setObjectType("controlfile");
				obj.setOperationType("restore_only");

				// the db status is not refreshed at this point
				
				obj.initCfNames();
				setPageNameIndex(pageInfo,66);
				return DBJobParams.pageNames[66];
			}
			else
			{
				obj.setObjectType("controlfile");
				obj.setOperationType("restore_only");

				// The target connection is refreshed only when a target user is already known;
				// otherwise the login is left for a later step.
				if (obj.getTargetUserName() != null)
				{
					refreshTargetConnection(pageInfo, obj);
				}
				obj.initCfNames();
				return DBJobParams.pageNames[54];
			}
		}
		
		obj.setOperationType("restore_only");
		obj.initFromRC();

		// The init path shows DB_NOMOUNT_INFO and loads the control file names before the catalog
		// checks.
		info.put("mainText", rb.getString("DB_NOMOUNT_INFO"));

		obj.setObjectType("controlfile");
		obj.initCfNames();

		request.setAttribute("messageType", "info");
		request.setAttribute("msgBox", info);
		request.setAttribute("msgUrls", infoUrls);
		if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()) == true)
		{
			return DBJobParams.pageNames[54];
		}
		if (obj.getUseRC() != true)
		{
			return DBJobParams.pageNames[54];
		}
		
		EMConnection repConn = getRepositoryConnection(pageInfo);
		obj.populateDiscoveredDatabases(repConn);

		// A catalog that fails either check adds an RC_ERROR_TITLE entry to the info box already
		// in the request.
		if (!obj.verifyRcvcatSchema(repConn) || !obj.verifyTargetInRC(repConn))
		{
			info.put(commonBundle.getString("RC_ERROR_TITLE"), obj.getErrMsg());
			infoUrls.put(commonBundle.getString("RC_ERROR_TITLE"), "");
		}
		return DBJobParams.pageNames[54];
	}

 //------------------------------------------------------------
 // Page handlers --

  /** getRecoveryTypePage - set up messages and object type for
   *  the recovery type page.
   */
    protected String getRecoveryTypePage(PageInfo pageInfo, boolean init)
    {
    
    Hashtable   infoUrls = new Hashtable();
    HttpServletRequest request = pageInfo.getServletRequest();
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    ResourceBundle rb = NLSUtil.getBundle(RecoveryMsg.class.getName(), request);
    ResourceBundle commonBundle = NLSUtil.getBundle(CommonMsg.class.getName(), request);
    // An "errors" attribute means the request came back from an exception page. If its title
    // equals DB_ERROR from the DBObjectMsg bundle, its main text is kept as dbErr and shown again
    // under that title.
    Hashtable info = (Hashtable)request.getAttribute("errors");
    String dbErr = null;
    String dbErrTitle = null;
    if(info == null) {
	info = new Hashtable();
    }
    else{//if this page is re-directed from an exception page
	dbErrTitle = getDBMsgBundle(pageInfo).getString("DB_ERROR");
	if(dbErrTitle.equals(info.get("titleText")))
	    dbErr = (String)info.get("mainText");
    }
    
    // init=false follows a remote operation. A MOUNTED database after a controlfile restore shows
    // the restore success message. Otherwise messageType "info" is set unless a handler already
    // set it.
    if(!init){

        ArrayList result = obj.getRemoteOpResult();
	if(obj.getDbStatus().equals("MOUNTED")){
	    if(obj.getObjectType().equals("controlfile")){

		//success message
		String title = rb.getString("RESTORE_CONTROLFILE_SUCCESS");
		info.put("mainText", title);
		request.setAttribute("messageType","info");	

	    }
	    else if(request.getAttribute("messageType") == null)
		request.setAttribute("messageType","info");
	}else{

	    if(obj.getObjectType().equals("spfile")){
                 info.put("mainText", rb.getString("RESTORE_SPFILE_SUCCESS"));
	    }
	    request.setAttribute("messageType","info");
		
	}
	if(dbErr != null)
	    info.put(dbErrTitle, dbErr);
		

	// When a remote result exists, a VIEW_DETAILS link to viewError is added; ignoreRelogin is
	// appended only when there is no target connection.
	if(result != null){
	    String errMsg = (String)result.get(1);
	    info.put(commonBundle.getString("VIEW_DETAILS"),"");
	    if(obj.getTargetConnection() == null ){	
 
		infoUrls.put(commonBundle.getString("VIEW_DETAILS"), 
                   ParamUtil.appendParams(getControllerURI(pageInfo) + "?event=viewError&ignoreRelogin=true","target,type",request));
	    }else{
		infoUrls.put(commonBundle.getString("VIEW_DETAILS"), 
                   ParamUtil.appendParams(getControllerURI(pageInfo) + "?event=viewError","target,type",request));
	    }
	   
	    request.setAttribute("msgBox",info);
	    request.setAttribute("msgUrls",infoUrls);
	    // The detail message and the message type ride in the link table under internal keys;
	    // after caching, onViewError reads them and onRedisplayWithError returns to page 41.
	    infoUrls.put("__ERR_MSG",errMsg);
	    infoUrls.put("__MSG_TYPE", request.getAttribute("messageType"));
	    if(dbErr != null)
		infoUrls.put(dbErrTitle,"");
	    setCachedObject(pageInfo, "errorHashtable", info);
	    setCachedObject(pageInfo, "errorURLHashtable", infoUrls);
	    setCachedObject(pageInfo, "returnURL", DBJobParams.pageNames[41] ); 
         } 
    }
    // The default choices on page 41 follow the log mode. ARCHIVELOG defaults to datafiles with
    // "restore_recover". Otherwise the object becomes "tables" when isDB10orHigher is true, and
    // the database operation is "restore_only".
    if(obj.getAlMode().equals("ARCHIVELOG")){
	obj.setObjectType("datafiles");
	obj.setDBOperationType("restore_recover");
    }
    else{
	if(obj.isDB10orHigher()) 
	    obj.setObjectType("tables");
	obj.setDBOperationType("restore_only");
    }
    // checkDBHealth adds a link for every entry it adds, so the box is published only when at
    // least one link exists.
    checkDBHealth(info,infoUrls,obj,commonBundle,pageInfo);
    obj.setRmanScript("");
    if(!infoUrls.isEmpty()){
	request.setAttribute("msgBox",info);
	request.setAttribute("msgUrls",infoUrls);
    }

    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_recover_object");
    return DBJobParams.pageNames[41];
    
    }

/** onCheckDbStatus - check the remote db status and the existence
 *   of the original oracle home and modify the parameter values
 *   for spfile 
 */ 

    protected String onCheckDbStatus(PageInfo pageInfo, boolean init )
    {
	    // Refreshes the remote database status and moves to the page for it. CLOSED leads to the
	    // spfile restore, STARTED to the controlfile restore, and a just-restored spfile to result
	    // page 62. Any other status leads to the recovery type page. With init=true the host
	    // credentials are validated first.
	    onSubmitForm(pageInfo);
	    RecoveryBean obj = (RecoveryBean)getBean( pageInfo );
	    HttpServletRequest request = pageInfo.getServletRequest();
	    ResourceBundle rb = NLSUtil.getBundle(RecoveryMsg.class.getName(), request);

	    ResourceBundle commonBundle = NLSUtil.getBundle(CommonMsg.class.getName(), request);

	    Hashtable errors = new Hashtable();			

	    if( init )
	    { 
	        String userName = obj.getTargetUserName();
	        String password = obj.getTargetPassword();	 
	    

                DBHostCredsBean dbHostCredsBean = (DBHostCredsBean)getDBHostCredsBean(pageInfo);		    
	        String error = null; 
	        try{
	            // An exception while validating means the credential operation itself failed. If
	            // page names were never set up, the wizard restarts through a redirect to its
	            // start URL; otherwise CREDS_OP_ERROR is shown.
	            error = dbHostCredsBean.validateCreds(pageInfo);  
	            obj.setShowCredsOpError(false);		
	        }
	        catch(Exception e){
		    m_logger.error("RecoveryController.onCheckDbStatus() exception: ", e);
		    if(DBJobParams.pageNames == null) {
                        String url = getRecoveryURL(pageInfo);
                        setPageForward(pageInfo,new PageForward(url,true));
	    	        return null;
		    }
		    obj.setShowCredsOpError(true);
		    error = rb.getString("CREDS_OP_ERROR");
	        }
	        // DBA membership is checked only when the credentials validated; any non-empty error
	        // keeps the user on page 58.
	        if(error == null){
		    error = dbHostCredsBean.verifyIsDBA();
	        }
	        if(error != null && error.length() > 0){

		    errors.put("HostPassword",error);	        
	        }
		if(!errors.isEmpty()){	
	            request.setAttribute("messageType","errors");
	            request.setAttribute("msgBox",errors);
		    return DBJobParams.pageNames[58];
		}

	    }	

	    //get repository connection.
	    EMConnection repConn = getRepositoryConnection(pageInfo);
            ConfigManager mgr=null;
	    // Without a repository connection, the DBID and database name come from the configuration.
	    // A DBID that does not parse as a long is logged and skipped.
	    if(repConn == null){
 	        mgr = ConfigManager.getInstance(pageInfo.getServletContext());
	        String dbid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepDBID");
		if(dbid != null && dbid.length() > 0){		
                    try{
			obj.setDbid(Long.parseLong(dbid));
                    }
                    catch(NumberFormatException e){
                        m_logger.error("RecoveryController.onCheckDbStatus: "+e);
                    }
		}

	        // Only the first part of a dotted name is kept: "db1.dom" becomes "db1".
	        if(obj.getDbUniqueName().length() == 0){
		    String dbName = mgr.getProperty("oracle.sysman.eml.mntr.emdRepDBName");
		    if(dbName.indexOf(".") != -1){
		        int pos = dbName.indexOf(".");
		        dbName = dbName.substring(0,pos);
		    }
		    obj.setDbUniqueName(dbName);
	        }
	    }

	    if(repConn != null ){
	        //User is already logged in via DB console
		obj.setRepositoryConnection(repConn);
	    }else{
		// Same fallback as onSubmitJob: repository SID and agent URL from the configuration, plus
		// the ORACLE_HOME system property.
		String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
		String oracleHome = System.getProperty("ORACLE_HOME");
		String emdUrl = mgr.getProperty("EMD_URL");			           
	        obj.setOracleHomeSidUrl(oracleHome,oracleSid,emdUrl);
	    }
            
	    // Target name and type are taken from the request only when the bean has none yet.
	    if(obj.getTargetName() == null)
	        obj.setTargetName(request.getParameter("target"));
	    if(obj.getTargetType() == null)
	        obj.setTargetType(request.getParameter("type"));

	    ArrayList result = null; 
            String exitVal = null;
	    int errCode = 0;
	    String errMsg = null;
	    String retVal = null;
	    String title = getCommonMsgBundle(pageInfo).getString("ERROR");

	    //check orig_oracle_home
	    if(obj.getDbStatus().equals("DOWN") && repConn != null && init){
	        result =  obj.oracleHomeExists();
                exitVal = (String)result.get(0);
	        errCode = Integer.parseInt(exitVal);
		if(errCode != 0){ //retrieve operation failed
		    errMsg = (String)result.get(2);
		    setRequestErrors(pageInfo,title,errMsg);
		    setCachedObject(pageInfo, "returnURL", DBJobParams.pageNames[58]); 
		    return DBJobParams.pageNames[58]; 
		}

		retVal = (String)result.get(3);
		// A missing home forces the spfile restore path: a new home is required, the status is set
		// to CLOSED, the original names are saved, and page 54 opens with ORIG_ORACLE_HOME_ERROR.
		if(!retVal.equals("OK")){
		    obj.setNewHomeRequired(true);
		    obj.setDbStatus("CLOSED");
		    obj.setObjectType("spfile");
		    obj.saveOrigOracleHome();
		    obj.initSpfileName();
		    obj.saveOrigSpfileName(); 
		    obj.initDbName(repConn);
		    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_restore_spfile_page");

	            errMsg = rb.getString("ORIG_ORACLE_HOME_ERROR");  
		    setRequestErrors(request,title,errMsg);


		    return DBJobParams.pageNames[54]; 
		}
	    }
	    // getDbStatusRemoteOp refreshes the status that the checks below read; a non-zero exit
	    // code keeps the user on page 58 with the message.
	    result = obj.getDbStatusRemoteOp();
            exitVal = (String)result.get(0);
            errCode = Integer.parseInt(exitVal);
	    errMsg = (String)result.get(1);
	    if(errCode != 0){//retrieve operation failed

		setRequestErrors(pageInfo,title,errMsg);
		setCachedObject(pageInfo, "returnURL", DBJobParams.pageNames[58]); 
		return DBJobParams.pageNames[58]; 
	    }

	    String dbStatus = obj.getDbStatus();
	    if(m_logger.isDebugEnabled())
	        m_logger.debug("RecoveryController onCheckDbStatus dbStatus: "+dbStatus);
	    if(dbStatus.equals("CLOSED")) // DB is in shutdown state
	    {
	        obj.saveOrigOracleHome();
	        obj.initSpfileName();
	        obj.saveOrigSpfileName();
	        obj.initDbName(repConn); 
	        return getRestoreSpfilePage(pageInfo, init);
	    }	
	    // Without a target connection, the database login of the session is used. If there is
	    // none, the user is sent to the login page; in embedded mode the login bean first gets the
	    // repository's connect descriptor and address.
	    if(obj.getTargetConnection() == null ){
                String dbUserName = DBLoginUtil.getUsername(pageInfo);
                String dbPassword = DBLoginUtil.getPassword(pageInfo);
                String role = DBLoginUtil.getRole(pageInfo);
		m_logger.debug("RecoveryController.onCheckDbStatus dbUserName: "+dbUserName); 
                if(dbUserName == null){	
		    LoginBean loginBean = (LoginBean)LoginController.getLoginBean( pageInfo );
		    if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
		    {
		        if(mgr == null){
	                    mgr = ConfigManager.getInstance(pageInfo.getServletContext());
		        }
		        String descriptor = mgr.getProperty("oracle.sysman.eml.mntr.emdRepConnectDescriptor");
		        String host = mgr.getProperty("oracle.sysman.eml.mntr.emdRepServer");
		        String port = mgr.getProperty("oracle.sysman.eml.mntr.emdRepPort");
		        String sid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
		        if(descriptor != null && !descriptor.equals(""))
       		            loginBean.getMetaConnection().setDescriptor(descriptor);
                        loginBean.getMetaConnection().addAddressList(host, port, sid);
		    }
		    redirectToDBLoggedIn(pageInfo, init);
		    return null;
                }
                else{
                    // Credentials from the session are copied only once. The role defaults to
                    // "sysdba" when the session has none, and ignoreRelogin is set on the bean.
                    if (obj.getTargetUserName() == null ){
                        obj.setTargetUserName(dbUserName);
                        obj.setTargetPassword(dbPassword);
			if(role == null)
			    role = "sysdba";
                        obj.setTargetRole(role);
			obj.setIgnoreRelogin(true);
                    }
                }
            }
	    
	    // The STARTED state, which the comment above calls nomount, needs a target connection
	    // before the controlfile restore page is prepared.
	    if(dbStatus.equals("STARTED")) // DB is in nomount state
	    {    
	        refreshTargetConnection(pageInfo,obj);
	        return getRestoreControlfilePage(pageInfo, init);           
	    }
	    //check archive mode, and controlfile type
	    refreshTargetConnection(pageInfo,obj);
	    obj.getDbLogAndCFTypeRemoteOp();
	    // An object type of "spfile" at this point means the spfile restore has just finished. The
	    // result page says whether the database must be opened with resetlogs.
	    if(obj.getObjectType().equals("spfile")){
		if(obj.isOpenResetlogsRequired() ){
		    title = rb.getString("RESTORE_SPFILE_SUCCESS4");	
		}else{
	        title = rb.getString("RESTORE_SPFILE_SUCCESS3");
		}
		request.setAttribute("pageIntro",title);
		return DBJobParams.pageNames[62];	        
	    }	
	    return getRecoveryTypePage(pageInfo, init);	
    }    
  

/** onRestoreControlfileOptions - validate the restore option
 *   parameters saved in java bean.
 */

    public String onRestoreControlfileOptions(PageInfo pageInfo)
    {
        // Checks the controlfile restore options before the confirmation page. The Oracle home is
        // checked when shown and a repository connection exists. The DBID rules follow the backup
        // source. On success page 66 is returned; otherwise page 54 with the errors.
        onSubmitForm(pageInfo);
	DBJobParams.initPageNames();
	
	RecoveryBean obj = (RecoveryBean)getBean( pageInfo );
	boolean validated = true;
	ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
	ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
	Hashtable errors = new Hashtable();
	
	if(obj.getShowOracleHome()){
	    EMConnection repConn = getRepositoryConnection(pageInfo);
	    if(repConn != null ){
		obj.setRepositoryConnection(repConn);
		// The result layout is the same as in onCheckDbStatus: exit code at index 0, message at
		// index 2, and "OK" at index 3 when the home exists.
		ArrayList result = obj.oracleHomeExists();
		String exitVal = (String)result.get(0);
		int errCode = Integer.parseInt(exitVal);
		String errMsg = null;
		if(errCode != 0){ //retrieve operation failed
		    errMsg = (String)result.get(2);
		    errors.put(recoveryBundle.getString("ORACLE_HOME"),errMsg);
		    validated = false;
		}
		else{
		    String retVal = (String)result.get(3);
		    if(!retVal.equals("OK")){
			errors.put(recoveryBundle.getString("ORACLE_HOME"),recoveryBundle.getString("ORACLE_HOME_ERROR"));
			validated = false;
		    }
		}
	    }
	}

	//dbid validation
	if(obj.getFromRC().equals("true")){
	    // With the recovery catalog as source, a non-empty bean error message or an unregistered
	    // target fails the check.
	    String errMsg = obj.getErrMsg();
	    if(errMsg.length() > 0){
		errors.put(commonBundle.getString("RC_DB"),errMsg);
		validated = false;
	    }
	    else if(!obj.getTargetRegistered()){
		errors.put(commonBundle.getString("RC_DB"),recoveryBundle.getString("TARGET_NOT_IN_RC"));
		validated = false;
	    }
	}
	else if(obj.getFromAutoBackup().equals("true")){
 	    // From an autobackup, when isDB10orHigher is true, a DBID of 0 is accepted only if both
 	    // the unique name and the recovery area are filled in; otherwise a non-zero DBID is
 	    // needed.
 	    if(obj.isDB10orHigher()){
	        if(obj.getDbid() == 0){
	            String dbName = obj.getDbUniqueName();
	            String area = obj.getRecoveryArea();
	            if(dbName == null || dbName.length() == 0 ||
		        area == null || area.length() == 0){
		        errors.put(recoveryBundle.getString("DBID"),recoveryBundle.getString("AUTOBACKUP_REQUIRED_INFO"));
		        validated = false;
	            }
		}
	    }else{
	        if(obj.getDbid() == 0){
		    errors.put(recoveryBundle.getString("DBID"),recoveryBundle.getString("DBID_REQUIRED"));
		    validated = false;
	        }
	    }
	}
	else{
	    // Every other source needs a non-zero DBID.
	    if(obj.getDbid() == 0){
	        errors.put(recoveryBundle.getString("DBID"),recoveryBundle.getString("DBID_REQUIRED"));
	        validated = false;
	    }
	}    

	if(validated ){

	    // Backup tags are loaded only for catalog restores, before page 66 is shown.
	    if(obj.getFromRC().equals("true")){
	        obj.getBackupTags();
	    }
	    setPageNameIndex(pageInfo,66);
	    return DBJobParams.pageNames[66];
	}
	else{

	    errors.put("titleText", commonBundle.getString("ERROR_VALIDATION_TITLE"));
	    errors.put("mainText", commonBundle.getString("ERROR_VALIDATION_TEXT"));
	    HttpServletRequest request = pageInfo.getServletRequest();
	    request.setAttribute("messageType","error");
	    request.setAttribute("msgBox",errors);

	    return DBJobParams.pageNames[54];
	}
	    
    }

  /** onBackToFilePage - back to file options  page
   *   
   */

    public String onBackToFilePage(PageInfo pageInfo)
    {
        onSubmitForm(pageInfo);
	return DBJobParams.pageNames[54];	
    }

  /** onShowAdvancedOptions - show the advanced backup selection
   *   or alternate name options
   */

    public String onShowAdvancedOptions(PageInfo pageInfo, String src)
    {
        onSubmitForm(pageInfo);
        RecoveryBean obj = (RecoveryBean)getBean( pageInfo );
	// The source "hideShowBS" toggles the advanced backup selection. Any other source toggles
	// alternate names, and showing them also re-reads the spfile name.
	if("hideShowBS".equals(src))
	    obj.setShowAdvBackupSelection(true);
	else {
            obj.setShowAdvAltName(true);
	    obj.initSpfileName(); 
	}
	setPageNameIndex(pageInfo,66);
	return DBJobParams.pageNames[66];	
    }

  /** onHideAdvancedOptions - hide the advanced backup selection
   *   or alternate name options
   */

    public String onHideAdvancedOptions(PageInfo pageInfo, String src)
    {
        onSubmitForm(pageInfo);
        RecoveryBean obj = (RecoveryBean)getBean( pageInfo );
	// Mirrors onShowAdvancedOptions without re-reading the spfile name; page 66 is stored and
	// returned.
	if("hideShowBS".equals(src))
            obj.setShowAdvBackupSelection(false);
	else
            obj.setShowAdvAltName(false);
	setPageNameIndex(pageInfo,66);
	return DBJobParams.pageNames[66];	
    }

  /** onRestoreConfirm - generate the rman desciption for display
   *   
   */
    
    public String onRestoreConfirm(PageInfo pageInfo)
    {
        onSubmitForm(pageInfo);
        RecoveryBean obj = (RecoveryBean)getBean( pageInfo );
	HttpServletRequest request = pageInfo.getServletRequest();  
        HttpSession session = request.getSession(true);
	String errMsg = null;
	Hashtable errors = new Hashtable();

	// In the STARTED state the control file names are resolved and the script is generated without
	// the SYS password checks; cancelling from page 67 returns to 66.
	if(obj.getDbStatus().equals("STARTED")){	    
	    session.setAttribute("returnUrl", DBJobParams.pageNames[66] );
	    setControlfileNames(request,obj);
	    obj.generateRmanScript();	
	    return DBJobParams.pageNames[67];
	}

	//check sys password
	if(obj.getSYSPasswordRequired()){
	    String sysPassword = obj.getSysPassword();
	    String sysPassword2 = obj.getSysPassword2();
	    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);			    
	    if(sysPassword != null && !sysPassword.trim().equals("")){
		if(sysPassword2 != null && !sysPassword2.trim().equals("")){
		    if(!obj.isSysPasswordMatch())
			errors.put(recoveryBundle.getString("PROVIDE_SYS_PASSWORD"),
				recoveryBundle.getString("SYS_PASSWORD_MISMATCH"));
	     	}
		else{
		   errors.put(recoveryBundle.getString("CONFIRM_SYS_PASSWORD"),
				recoveryBundle.getString("SYS_PASSWORD2_EMPTY"));		
	 	}
	    }
	    else{
	  	errors.put(recoveryBundle.getString("PROVIDE_SYS_PASSWORD"),
				recoveryBundle.getString("SYS_PASSWORD_EMPTY"));
	    }
	    
	}
	if(!errors.isEmpty()){
	    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
	    request.setAttribute("titleText", commonBundle.getString("ERROR"));
	    request.setAttribute("messageType","error");
	    request.setAttribute("msgBox",errors);
	    setPageNameIndex(pageInfo,66);
	    return DBJobParams.pageNames[66];
	}  
 

        // The spfile name is reset to its default unless alternate names are shown. The script is
        // generated and its display form put in "dispCmd" for page 67.
        session.setAttribute("returnUrl", DBJobParams.pageNames[66] );
        if(!obj.getShowAdvAltName())
	    obj.initSpfileName();
        obj.generateRmanScript();
        obj.getRmanScript();
        //set dispCmd for display
	request.setAttribute("dispCmd",obj.getRmanScriptForDisplay());
	return DBJobParams.pageNames[67];
    }

  /** setControlfileNames - set up controlfile names for restore
   *  
   */
    
    private void setControlfileNames(HttpServletRequest request, RecoveryBean obj)
    {
    	// Each entry i of the array from getControlfiles is overwritten. When alternate names are
    	// shown and parameter "controlfile" + i is non-empty, that value is used; otherwise the
    	// original name orig_cfs[i] is. For example, an empty "controlfile1" puts orig_cfs[1] back
    	// into entry 1.
    	String[] cfs = obj.getControlfiles();
	String[] orig_cfs = obj.getOrigCFs();
    	
	if(cfs != null){
	    for(int i = 0; i < cfs.length; i++){
	        if(obj.getShowAdvAltName()){
		    String cfName = request.getParameter("controlfile"+i);
		    if(cfName == null || cfName.length() == 0)
		        cfs[i] = orig_cfs[i];
		    else 
		        cfs[i] = cfName;
	       	}else{
		    cfs[i] = orig_cfs[i];
 	        }
	    }
        }
	
    }
  
  // Performs the web bounce of the database in a separate thread.
  private class BounceDBProcessThread implements Runnable{
    /**
     * Runs a database bounce off the request thread, so the request can return a warning page
     * while the bounce goes on.
     */
    RecoveryBean m_recBean;
    boolean m_bounceToMount = true;

    public BounceDBProcessThread(RecoveryBean recBean, boolean bounceToMount){
      m_recBean = recBean;
      m_bounceToMount = bounceToMount;
    }
    

    public void run(){
      // true bounces to mount and false to nomount. The repository connection is closed when the
      // bounce call returns.
      if(m_bounceToMount)
        m_recBean.bounceDb("mount");
      else
        m_recBean.bounceDb("nomount");

      m_recBean.closeRepConnection();
    }
    
  }
  

  public String onRestoreConfirmScript(PageInfo pageInfo) {
    onSubmitForm(pageInfo);
    
    HttpServletRequest request = pageInfo.getServletRequest();    
    HttpSession session = request.getSession(true);
    // Cancelling from the script page returns to page 59, through onCancelConfirm reading this
    // session value.
    session.setAttribute("returnUrl", DBJobParams.pageNames[59]);    

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    obj.getRmanScript(); /* get the RMAN script */    
    request.setAttribute("dispCmd", obj.getRmanScriptForDisplay());
    return DBJobParams.pageNames[67];    
  }


  /**
   * Bounces the database when the chosen recovery needs it. NOARCHIVELOG without a restored
   * control file goes to nomount. An OPEN ARCHIVELOG database in embedded mode goes to mount. Any
   * other case returns page 67 with no bounce.
   */
  public String onBounceDb(PageInfo pageInfo) {
    onSubmitForm(pageInfo);
    
    HttpServletRequest request = pageInfo.getServletRequest();
    
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    String logMode = obj.getAlMode();
           
    if (logMode.equals("NOARCHIVELOG") && obj.getControlfileRestored() == false) {
      // In embedded mode the bounce runs on a background thread and a web bounce warning page is
      // shown. For a cluster, where emdRepRAC is "TRUE", a remote agent client for the console
      // host is prepared first; an SQLException leaves the client null and that setup is skipped.
      if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())) {
        EMConnection privConn= getPrivateRepConnection(pageInfo);
        if(privConn!=null)
        {
          obj.setRepositoryConnection(privConn);
          ConfigManager mgr = ConfigManager.getInstance(pageInfo.getServletContext());
          String emdRepRAC = mgr.getProperty("oracle.sysman.eml.mntr.emdRepRAC");
          if(emdRepRAC!=null && emdRepRAC.equals("TRUE"))
          {
            String consoleHost = mgr.getProperty("oracle.sysman.emSDK.svlt.ConsoleServerHost");
            EMDClient client = null;
            try {
              client = DBVerify.createRemoteEMDClient(privConn, consoleHost, "host");
            } catch (SQLException e) {
            
            }
            if(client != null) {
              String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
              String oracleHome = System.getProperty("ORACLE_HOME");
              String emdUrl = mgr.getProperty("EMD_URL"); 
              obj.setOracleHomeSidUrl(oracleHome, oracleSid, emdUrl); 
              obj.setSaveEMDClient(true);
              obj.setEMDClient(client); 
            }
          }
        }
              
        // Start the thread which will perform the bounce.
        Thread bounceThread = new Thread(new BounceDBProcessThread(obj, false));
        bounceThread.start();
        
        // Set the text for the webbounce warning page.
        String webBounceWarningMsg = "";
        webBounceWarningMsg = getCommonMsgBundle(pageInfo).getString("BOUNCE_DB_DBCONTROL");
        request.setAttribute("webBounceWarningMsg",webBounceWarningMsg);
        request.setAttribute("currentOperationHeader", getMsgBundle(pageInfo).getString("RECOVERY_WIZARD"));
        request.setAttribute("refreshUrl", getCancelURL(pageInfo));
        return "/database/instance/changeState/webBounceWarningPage";
      }
      // Outside embedded mode the bounce to nomount runs as a progress page, whose return URL
      // fires checkDbStatus. Execution then continues to the check below.
      obj.setRepositoryConnection(getPrivateRepConnection(pageInfo));
      
      // Go to the progress page.
      ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
      ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
      ProcessBean pb = null;
      pb = new ProcessBean();
      pb.setProcessingObject(obj);
      pb.addStep("bounceDbToNomountRemoteOp", new StringBuffer().append(commonBundle.getString("STEP"))
                                                                .append(recoveryBundle.getString("CHANGE_DB_STATE"))
                                                                .toString());
      pb.setPageHeader(recoveryBundle.getString("PERFORM_RECOVERY_DB"));
      pb.setPrimaryMessage(recoveryBundle.getString("PERFORM_RECOVERY_DB"));
      pb.setSecondaryMessage("");
      String returnUrl = ParamUtil.appendParams(new StringBuffer().append(getControllerURI(pageInfo)).append("?event=checkDbStatus&ignoreRelogin=true").toString(), "target,type", pageInfo.getServletRequest());
      pb.setReturnURL(returnUrl);
      pb.setSelectedGlobalTabOrButton("targets");
      pb.setSelectedGlobalHeader("allTargets");
      pb.storeData(request);
      setPageForward(pageInfo, ProgressPageUtils.getPageForwardForProgressPage(request, pb));
    }

    // Same background bounce as above, but to mount.
    if(obj.getDbStatus().equals("OPEN") && obj.getAlMode().equals("ARCHIVELOG") && EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
    {
      EMConnection privConn= getPrivateRepConnection(pageInfo);
      if(privConn!=null)
      {
        obj.setRepositoryConnection(privConn);
        ConfigManager mgr = ConfigManager.getInstance(pageInfo.getServletContext());
        String emdRepRAC = mgr.getProperty("oracle.sysman.eml.mntr.emdRepRAC");
        if(emdRepRAC!=null && emdRepRAC.equals("TRUE"))
        {
          String consoleHost = mgr.getProperty("oracle.sysman.emSDK.svlt.ConsoleServerHost");
          EMDClient client = null;
          try {
            client = DBVerify.createRemoteEMDClient(privConn, consoleHost, "host");          
          } catch (SQLException e) {
          
          }
          if(client != null) {
            String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
            String oracleHome = System.getProperty("ORACLE_HOME");
            String emdUrl = mgr.getProperty("EMD_URL"); 
            obj.setOracleHomeSidUrl(oracleHome, oracleSid, emdUrl); 
            obj.setSaveEMDClient(true);
            obj.setEMDClient(client); 
          }
        }
      }
      // Start the thread which will perform the bounce.
      Thread bounceThread = new Thread(new BounceDBProcessThread(obj, true));
      bounceThread.start();
      
      // Set the text for the webbounce warning page.
      String webBounceWarningMsg = "";
      webBounceWarningMsg = getCommonMsgBundle(pageInfo).getString("BOUNCE_DB_DBCONTROL");
      request.setAttribute("webBounceWarningMsg",webBounceWarningMsg);
      request.setAttribute("currentOperationHeader", getMsgBundle(pageInfo).getString("RECOVERY_WIZARD"));
      request.setAttribute("refreshUrl", getCancelURL(pageInfo));
      return "/database/instance/changeState/webBounceWarningPage";
    }
        
    return DBJobParams.pageNames[67];
  }
  
  
  public String onCancelConfirm(PageInfo pageInfo) {
    onSubmitForm(pageInfo);
    
    HttpServletRequest request = pageInfo.getServletRequest();    
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    String status = obj.getDbStatus();
    // For an OPEN or MOUNTED database, cancelling returns to page 41, with the object type reset
    // as in onRestart.
    if (status.equals("OPEN") || status.equals("MOUNTED")) {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_recover_object");
      if (obj.getAlMode().equals("ARCHIVELOG")) {
        obj.setObjectType("datafiles");
      }else if(obj.isDB10orHigher())
        obj.setObjectType("tables");
      return DBJobParams.pageNames[41];
    }
    HttpSession session = request.getSession(true);    
    // Otherwise the session's "returnUrl" is used once and then cleared; when it is absent or
    // empty, page 54 is shown.
    String retPage = (String)session.getAttribute("returnUrl");
    if (retPage == null || retPage.length() == 0)
    { 
      return DBJobParams.pageNames[54];
    }
    else
    {   
      session.setAttribute("returnUrl", null);
      return retPage;
    }
  }

  
  public String onViewError(PageInfo pageInfo) {
    // The link table cached by setRequestErrors or getRecoveryTypePage supplies the detail message
    // and type. The OK button fires redisplayWithError, which shows the cached box again.
    Hashtable errorUrls = (Hashtable)getCachedObject(pageInfo, "errorURLHashtable");
    HttpServletRequest request = pageInfo.getServletRequest();
    request.setAttribute("errorMsg", errorUrls.get("__ERR_MSG"));
    request.setAttribute("messageType", errorUrls.get("__MSG_TYPE"));
    // redisplay with the error event
    request.setAttribute("okUrl", ParamUtil.appendParams(new StringBuffer().append(getControllerURI(pageInfo)).append("?event=redisplayWithError&ignoreRelogin=true").toString(), "target,type", pageInfo.getServletRequest()));
    return DBJobParams.pageNames[68];
  }

  public String onRedisplayWithError(PageInfo pageInfo) {
    // Returns the page name cached as "returnURL", or null when none was cached. The cached error
    // box is shown only when it exists.
    Hashtable errors = (Hashtable)getCachedObject(pageInfo, "errorHashtable");
    Hashtable errorUrls = (Hashtable)getCachedObject(pageInfo, "errorURLHashtable");
    String returnURL = (String)getCachedObject(pageInfo, "returnURL");
    if (errors != null) {
      HttpServletRequest request = pageInfo.getServletRequest();
      request.setAttribute("messageType", "error");
      request.setAttribute("msgBox", errors);
      request.setAttribute("msgUrls", errorUrls);
    }

    return returnURL;
  }

  public String onValidateDatabase(PageInfo pageInfo) {
    Hashtable errors = new Hashtable();
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    ArrayList result = obj.getRemoteOpResult();
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
   // The validation job result uses the same layout: exit code at index 0, message at index 1.
   // Code 1 counts as success; any code other than 0 or 1 stays on page 51 with the error.
   if (result != null) {
      String exitVal = (String)result.get(0);
      String errMsg = (String)result.get(1);
   
      int errCode = Integer.parseInt(exitVal);
      if (errCode == 0 || errCode == 1) {
        if (errCode == 1) {
          errors.put(recoveryBundle.getString("VALIDATE_DATABASE"), errMsg);
        }
      }
      else{
        errors.put(recoveryBundle.getString("VALIDATE_DATABASE"), errMsg);
        setRequestErrors(request, recoveryBundle.getString("ERROR_TITLE"), errMsg);
        return DBJobParams.pageNames[51];
      }
    }
    // The corrupted datafile count is taken again after validation. When it is zero the user stays
    // on page 51, because there is nothing to recover.
    obj.initializeNumDFCorrupted(); 
    // Check whether number of datafiles corrupted is zero
    if(obj.getNumDFCorrupted() == 0) {
      setRequestErrors(request, recoveryBundle.getString("ERROR_TITLE"), recoveryBundle.getString("NO_CORRUPTED_BLOCKS"));
      return DBJobParams.pageNames[51];
    }
    
    populateBmrDataSourceBean(pageInfo, "bmrDatafilesDataSource");
    
    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_corrupted_blocks_page");
    // Page 51 is recorded as the previous page and the sequence is raised by 1 before index 52 is
    // stored, matching a normal Next from 51.
    int pageSeq = getPageSequence(pageInfo);
    //Store the current page in the page array    
    addPageIntoPrevPageIndices(pageInfo, pageSeq, 51);
    pageSeq++;
    setPageSequence(pageInfo, pageSeq);
    setPageNameIndex(pageInfo, 52);    
    
    return DBJobParams.pageNames[52]; 

  }

  public String onRecoveryRemoteOp(PageInfo pageInfo) {
    onSubmitForm(pageInfo);
    
    HttpServletRequest request = pageInfo.getServletRequest();
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);

    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
    // Exit codes 0 and 1 count as success, as in the other result checks; the message is kept on
    // the bean in both cases.
    ArrayList result = obj.getRemoteOpResult();   
    String exitVal = (String)result.get(0);
    String errMsg = (String)result.get(1);
    
    obj.setErrMsg(errMsg);
    String pageIntro;
    int errCode = Integer.parseInt(exitVal);
    if (errCode != 0 && errCode != 1)  {
      
      String title = recoveryBundle.getString("OPERATION_FAILURE");
      setRequestErrors(request, title, "");      
      pageIntro = recoveryBundle.getString("DETAILS");
      request.setAttribute("pageIntro", pageIntro);
      return DBJobParams.pageNames[63];
    }

    String title = recoveryBundle.getString("OPERATION_SUCCESS");
    setRequestInfo(request, title, "");
    
      
    // A MOUNTED database still has to be opened, so the intro text says whether that open needs
    // resetlogs.
    if (obj.getDbStatus().equals("MOUNTED")) {  
      obj.getDbLogAndCFTypeRemoteOp();

      if (obj.isOpenResetlogsRequired()) {
        pageIntro = recoveryBundle.getString("DETAILS_OPEN_DB_RESETLOGS");      
        } else {
          pageIntro = recoveryBundle.getString("DETAILS_OPEN_DB");
        }
     }else {
      pageIntro = recoveryBundle.getString("DETAILS");
     }      
     
     request.setAttribute("pageIntro", pageIntro);
     return DBJobParams.pageNames[62];
    }


   public String onOpenDb(PageInfo pageInfo) {
     onSubmitForm(pageInfo);
     
     RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
     HttpServletRequest request = pageInfo.getServletRequest();
    
     ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
     String title = "";
     
     // The cluster flag is read from the configuration only when there is no repository
     // connection; with a connection, isRAC stays false.
     EMConnection repConn = getRepositoryConnection(pageInfo);
     boolean isRAC = false;
     if(repConn != null)
        obj.setRepositoryConnection(repConn);
     else
     {
       ConfigManager mgr = ConfigManager.getInstance(pageInfo.getServletContext());
        String emdRepRAC = mgr.getProperty("oracle.sysman.eml.mntr.emdRepRAC");
        if(emdRepRAC!=null && emdRepRAC.equals("TRUE"))
          isRAC = true;
     }
     boolean openStatus = obj.openDb(false, isRAC);
     
     ArrayList result = obj.getRemoteOpResult(); 
     String errMsg = (String)result.get(1);
     obj.setErrMsg(errMsg);
 
     // On success the status is refreshed before page 62. On failure an spfile flow goes back to
     // the recovery type page with init=false; other flows show page 63.
     if (openStatus == true) {
        obj.getDbStatusRemoteOp();
        title = recoveryBundle.getString("OPEN_DB_SUCCESS");    
        setRequestInfo(request, title, "");    
        return DBJobParams.pageNames[62];   
      }
      else {
        title = recoveryBundle.getString("OPEN_DB_FAILURE");
        setRequestErrors(request, title, "");     
        if (obj.getObjectType().equals("spfile"))
          return getRecoveryTypePage(pageInfo, false);
        else       
          return DBJobParams.pageNames[63];
      }      
      }


  /**
   * Same steps as onOpenDb, but openDb is called with true as its first argument.
   */
  public String onOpenDbResetlogs(PageInfo pageInfo) {
    onSubmitForm(pageInfo);
    
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();    
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
    String title = "";      

    EMConnection repConn = getRepositoryConnection(pageInfo);
    boolean isRAC = false;
    if(repConn != null)
       obj.setRepositoryConnection(repConn);
    else
    {
      ConfigManager mgr = ConfigManager.getInstance(pageInfo.getServletContext());
       String emdRepRAC = mgr.getProperty("oracle.sysman.eml.mntr.emdRepRAC");
       if(emdRepRAC!=null && emdRepRAC.equals("TRUE"))
         isRAC = true;
    }
    boolean openStatus = obj.openDb(true, isRAC);
 
    ArrayList result = obj.getRemoteOpResult(); 
    String errMsg = (String)result.get(1);
    obj.setErrMsg(errMsg);
 
    if (openStatus == true) {
       obj.getDbStatusRemoteOp();
       title = recoveryBundle.getString("OPEN_DB_SUCCESS");     
       setRequestInfo(request, title, "");
       return DBJobParams.pageNames[62];      
    }
     else {
       title = recoveryBundle.getString("OPEN_DB_FAILURE");
       setRequestErrors(request, title, "");     
       if (obj.getObjectType().equals("spfile"))
         return getRecoveryTypePage(pageInfo, false);
       else
         return DBJobParams.pageNames[63];
     }
   }


  /**
   * Compares the dbid column of v$database on both connections. The result is true only when the
   * repository DBID is non-zero and equal to the target's. A failed query is logged and leaves the
   * DBID at 0, which gives false. The target is not queried when the repository DBID is 0.
   */
  public static boolean isSameDatabase(EMConnection conn, EMConnection repConn){
		long repDBID = 0;
		long targetDBID = 0;
		if( repConn != null && conn != null )	{
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				stmt = repConn.prepareStatement("SELECT dbid FROM v$database");
				rs = stmt.executeQuery();
				if(rs.next()){
					repDBID = rs.getLong(1);
				}
			}
			catch(SQLException e) {
				m_logger.error(e,e);
			}
			finally {
				JDBCUtil.close(stmt, rs);
			}
			if( repDBID != 0 ) {
				try	{
					stmt = conn.prepareStatement("SELECT dbid FROM v$database");
					rs = stmt.executeQuery();
					if(rs.next()){
						targetDBID = rs.getLong(1);
					}
				}
				catch(SQLException e) {
					m_logger.error(e,e);
				}
				finally {
					JDBCUtil.close(stmt, rs);
				}
			}
		}
		return ((repDBID !=0) && (repDBID == targetDBID));
  }


  protected String onRecoverDatabase(PageInfo pageInfo) {
    onSubmitForm(pageInfo);
    
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    String objType = obj.getObjectType();
    String opType = obj.getOperationType();
    // Object and operation type are switched to whole-database recovery before validation. If page
    // 41 does not validate, the earlier values are restored and page 41 is shown again.
    obj.setObjectType("database");
    obj.setOperationType(obj.getDBOperationType());
    if (obj.getTargetConnection() != null) {
      boolean destInfoValid = validatePage(pageInfo, 41);
      if (destInfoValid == false)
      {
      obj.setObjectType(objType);
      obj.setOperationType(opType);
      
      return DBJobParams.pageNames[41];
      }
    }   
   
    EMConnection repConn = getRepositoryConnection(pageInfo);
    obj.setRepositoryConnection(repConn);   

    String logMode = obj.getAlMode();    
    int pageIdx;
    // get rid of the cached error hashtable
    removeCachedObject(pageInfo, "errorHashtable");
    removeCachedObject(pageInfo, "errorURLHashtable");
        
    // These two cases match the two bounce conditions in onBounceDb and go to page 67 without
    // storing a page index.
    if (logMode.equals("NOARCHIVELOG") && obj.getControlfileRestored() == false)
    {      
      return DBJobParams.pageNames[67];
    }
    if(obj.getDbStatus().equals("OPEN") && obj.getAlMode().equals("ARCHIVELOG") && EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
    {
        return DBJobParams.pageNames[67];
    }

    // Restore-only goes to the backup page 49 in ARCHIVELOG mode, loading tags first, and to page
    // 46 otherwise. Every other operation goes to page 45, and the flashback range is loaded only
    // for restore-and-recover with flashback on and no restored control file.
    if (obj.getOperationType().equals("restore_only")) {
      if (obj.getAlMode().equals("ARCHIVELOG")) { 
         Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_backup_page");
        obj.getBackupTags();
        pageIdx = 49;                
      }
      else {
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_rename_page");
        pageIdx = 46;                
      }
    }
    else { // (restore and recover) or (recover only)
       if (obj.getOperationType().equals("restore_recover") && obj.getFlashbackOn() == true && obj.getControlfileRestored() == false) {
            obj.initializeFlashbackRange();
       }

      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_database_pointintime_page");
      pageIdx = 45;      
    }
    
    setPageNameIndex(pageInfo, pageIdx);
    return DBJobParams.pageNames[pageIdx];
  }
  /**
   * Holds the RecoveryMsg class once loaded by class$; onRecoverObject fills it on first use.
   */
  static Class class$oracle$sysman$db$rsc$rec$RecoveryMsg; // RecoveryMsg

  /**
   * Handles the onRecoverObject event, where the user has chosen the type of
   * object to recover and the operation type. Populates the data source the
   * chosen object needs and picks the next page.
   */
  protected String onRecoverObject(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    // Page 41 is validated before any branch, so an invalid page keeps the user there with the
    // message box set by validatePage.
    if(!validatePage(pageInfo, 41))
    {
      return DBJobParams.pageNames[41];
    }
    int pageIdx = -1;
    String objectType = obj.getObjectType();

    // remove errors saved in jobController
    removeCachedObject(pageInfo, "errorHashtable");
    removeCachedObject(pageInfo, "errorURLHashtable");

    // For datafiles, a "bmr" operation goes to block recovery page 51 and any other operation to
    // page 48 with its list populated. For tablespaces, page 44 needs an OPEN database,
    // restore-and-recover, TSPITR support and isDB10orHigher; otherwise page 47 is used.
    if(objectType.equals("datafiles"))
    {
      if(obj.getOperationType().equals("bmr"))
      {
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_block_recovery_page");
        pageIdx = 51;
      }
      else
      {
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_datafiles_page");
        pageIdx = 48;
        // populate datafiles data source
        populateDatafilesDataSourceBean(pageInfo, true);
      }
    }
    else if(objectType.equals("tablespaces"))
    {
      if(obj.getDbStatus().equals("OPEN") &&
         obj.getOperationType().equals("restore_recover") &&
         obj.isTSPITRSupported() && obj.isDB10orHigher())
      {
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_for_pitr_page");
        pageIdx = 44;
      }
      else
      {
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_page");
        pageIdx = 47;
        // populate tablespaces data source
        populateTablespacesDataSourceBean(pageInfo, true, "Recovery");
      }
    }
    else if(objectType.equals("archivelogs"))
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_range_page");
      pageIdx = 50;
    }
    else if(obj.getOperationType().equals("flashback_table") &&
            !FlashbackBean.hasFlashbackPriv(obj.getTargetConnection()))
    {
      // The class is loaded lazily into the static field. An INSUFFICIENT_PRIVILEGE error is set
      // and page 41 kept when a flashback_table operation lacks the flashback privilege.
      ResourceBundle rb = NLSUtil.getBundle((class$oracle$sysman$db$rsc$rec$RecoveryMsg == null ? class$oracle$sysman$db$rsc$rec$RecoveryMsg = class$("oracle.sysman.db.rsc.rec.RecoveryMsg") : class$oracle$sysman$db$rsc$rec$RecoveryMsg).getName(), request);
      String errorMsg = rb.getString("INSUFFICIENT_PRIVILEGE");
      FlashbackController.setError(errorMsg, pageInfo);

      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_object_page");
      pageIdx = 41;
    }
    else
    {
      // Any remaining object type is handed to the flashback wizard. The returned 71 is stored,
      // and the page forward set in selectObjectType takes over.
      pageIdx = selectObjectType(pageInfo, "tables");
    }
    setPageNameIndex(pageInfo, pageIdx);
    return DBJobParams.pageNames[pageIdx];
  }

  /**
   * Handles the onRestart event. This is to get
   * recovery wizard back to the point as when user first
   * enters it.
   */
  protected String onRestart(PageInfo pageInfo)
  {
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    onSubmitForm(pageInfo);

    // Clearing the sequence and the previous-page stack makes Previous start over from page 41.
    resetPageSequence(pageInfo);
    clearPrevPageIndices(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_object_page");

    int firstPageNameIdx = 41;
    setPageNameIndex(pageInfo, firstPageNameIdx);
    // An object type of database does not stay: it becomes datafiles in
    // ARCHIVELOG mode, or tables for 10g or higher.
    if(obj.getObjectType().equals("database"))
    {
      if(obj.getAlMode().equals("ARCHIVELOG"))
        obj.setObjectType("datafiles");
      else if (obj.isDB10orHigher())
        obj.setObjectType("tables");
    }
    return DBJobParams.pageNames[firstPageNameIdx];
  }


  /**
   * Handles the onCheckDependency event. This is to get
   * check dependency and init recovery set.
   */
  protected String onCheckDependency(PageInfo pageInfo)
  {
    // The errors table from onSubmitForm is passed in, so dependency errors are added to it. Page
    // 43 is shown in both cases, with RECOVERY_SET_SUCCESS added only on success.
    Hashtable errors =  onSubmitForm(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();

    if(checkDependency(pageInfo, errors))
    {
      ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
      setRequestInfo(request, recoveryBundle.getString("RECOVERY_SET_SUCCESS"), "");
    }
    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_for_pitr_page");

    return DBJobParams.pageNames[43];
  }

  /*
   * Handles the onRevertScript event, where the user is switching from rman script to
   * standard template.
   */
  protected String onRevertScript(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);

    // CLOSED and STARTED belong to the spfile and controlfile restore flows. There the script is
    // cleared, the session return page is dropped, and page 66 is shown. Any other status reverts
    // the script and goes to review page 60.
    String dbStatus = obj.getDbStatus();
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);

    //check db status to see whether it is operating on spfile, or controlfile
    if( dbStatus.equals("CLOSED"))
    {
      obj.setRmanScript("");
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_restore_spfile_page");
      session.setAttribute("returnUrl", null);
      setPageNameIndex(pageInfo, 66);
      return DBJobParams.pageNames[66];
    }
    else if(dbStatus.equals("STARTED"))
    {
      obj.setRmanScript("");
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_restore_controlfile_page");
      session.setAttribute("returnUrl", null);
      setPageNameIndex(pageInfo, 66);
      return DBJobParams.pageNames[66];
    }

    obj.revertRmanScript();
    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
    int pageNameIdx = 60;
    setPageNameIndex(pageInfo, pageNameIdx);
    return DBJobParams.pageNames[pageNameIdx];
  }

  protected String onAddTablespaces(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    // The stored index tells the two tablespace pages apart. From 43 the backupTSPITR checkbox is
    // recorded before the "tspitr" list is built. The list is built with showSelected false for
    // the available tablespaces page 42, and the stored index stays unchanged so that select and
    // cancel know where to return.
    int currPageNameIdx = getPageNameIndex(pageInfo);
    if( currPageNameIdx == 47 )
      // populate tablespaces data source
      populateTablespacesDataSourceBean(pageInfo, false, "Recovery");
    else
    {
      RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
      HttpServletRequest request = pageInfo.getServletRequest();
      obj.setBackupTSPITR(request.getParameter("backupTSPITR") != null);

      populateTablespacesDataSourceBean(pageInfo, false, "tspitr");
    }
    HttpServletRequest request = pageInfo.getServletRequest();
    Help.setHelpTopic(request,
        "oembkup_cs_recovery_wizard_available_tablespaces_page");
    return DBJobParams.pageNames[42];
  }

  protected String onRemoveTablespaces(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    // Rows marked on the page are unselected, and the list is rebuilt with showSelected true, so
    // it shows only what is still selected.
    int currPageNameIdx = getPageNameIndex(pageInfo);
    TablespacesDS dataSource =
      (TablespacesDS)getTablespacesDataSourceBean(pageInfo);
    dataSource.setSelectedTablespaces(false);

    if( currPageNameIdx == 47 )
      // populate tablespaces data source
      populateTablespacesDataSourceBean(pageInfo, true, "Recovery");
    else
      populateTablespacesDataSourceBean(pageInfo, true, "tspitr");

    return DBJobParams.pageNames[currPageNameIdx];
  }

  /*
   * select tablespaces handler
   */
  protected String onSelectTablespaces(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    TablespacesDS dataSource =
      (TablespacesDS)getTablespacesDataSourceBean(pageInfo);
    // Rows marked on the available tablespaces page are selected, then the stored page's list is
    // rebuilt and that page is shown again.
    dataSource.setSelectedTablespaces(true);

    int currPageNameIdx = getPageNameIndex(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    if( currPageNameIdx == 47 )
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_page");
      // populate tablespaces data source
      populateTablespacesDataSourceBean(pageInfo, true, "Recovery");
    }
    else
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_for_pitr_page");
      populateTablespacesDataSourceBean(pageInfo, true, "tspitr");
    }

    return DBJobParams.pageNames[currPageNameIdx];
  }

  /*
   * add datafiles handler
   */
  protected String onAddDatafiles(PageInfo pageInfo)
  {
    // Builds the full datafiles list, with showSelected false, for the available datafiles page
    // 64, leaving the stored index at 48.
    onSubmitForm(pageInfo);
    populateDatafilesDataSourceBean(pageInfo, false);
    HttpServletRequest request = pageInfo.getServletRequest();
    Help.setHelpTopic(request,
            "oembkup_cs_recovery_wizard_available_datafiles_page");
    return DBJobParams.pageNames[64];
  }

  /*
   *  Remove datafiles handler
   */
  protected String onRemoveDatafiles(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);
    DatafilesDS dataSource = (DatafilesDS)getDatafilesDataSourceBean(pageInfo);
    // Same unselect-then-rebuild step as onRemoveTablespaces, for datafiles.
    dataSource.setSelectedDatafiles(false);
    populateDatafilesDataSourceBean(pageInfo, true);

    int currPageNameIdx = getPageNameIndex(pageInfo);
    return DBJobParams.pageNames[currPageNameIdx];
  }

  /*
   * select datafiles handler
   */
  protected String onSelectDatafiles(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);
    DatafilesDS dataSource = (DatafilesDS)getDatafilesDataSourceBean(pageInfo);
    // Same select-then-rebuild step as onSelectTablespaces, returning to the stored page.
    dataSource.setSelectedDatafiles(true);
    populateDatafilesDataSourceBean(pageInfo, true);

    HttpServletRequest request = pageInfo.getServletRequest();
    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_datafiles_page");
    int currPageNameIdx = getPageNameIndex(pageInfo);
    return DBJobParams.pageNames[currPageNameIdx];
  }
  /*
   * cancel select handler, clear the previous selected
   */
  protected String onCancelSelect(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);
    // The selection is dropped simply by rebuilding the list of the stored page from what is still
    // selected; every index other than 47 and 43 is treated as the datafiles page.
    int currPageNameIdx = getPageNameIndex(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    if( currPageNameIdx == 47 )
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_page");
      // populate tablespaces data source
      populateTablespacesDataSourceBean(pageInfo, true, "Recovery");
    }
    else if ( currPageNameIdx == 43 )
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_for_pitr_page");
      // populate tablespaces data source
      populateTablespacesDataSourceBean(pageInfo, true, "tspitr");
    }
    else  // datafiles
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_datafiles_page");
      // populate datafiles data source
      populateDatafilesDataSourceBean(pageInfo, true);
    }
    return DBJobParams.pageNames[currPageNameIdx];
  }


  /**
   * Prepares the recovery bean for restoring the spfile: sets the SYSDBA role
   * and the repository connection or the repository's Oracle home, SID and
   * agent URL.
   */
  protected void preRestoreSpfile(PageInfo pageInfo)
  {
    // Same setup as the first part of onRestoreSpfile and onRestoreControlfile.
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    obj.setTargetRole("SYSDBA");
    EMConnection repConn = getRepositoryConnection(pageInfo);
    if( repConn != null )
    {
      obj.setRepositoryConnection(getPrivateRepConnection(pageInfo));
    }
    else
    {
      // no repository connection: store the repository's Oracle home, SID
      // and agent URL in the bean
      ServletContext context = pageInfo.getServletContext();
      ConfigManager mgr = ConfigManager.getInstance(context);
      String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
      String oracleHome = System.getProperty("ORACLE_HOME");
      String emdUrl = mgr.getProperty("EMD_URL");
      obj.setOracleHomeSidUrl(oracleHome, oracleSid, emdUrl);
    }
  }

  /**
   * Handles the onRestoreSpfile event, where the page is going to restore the
   * spfile, create the password file if needed and start the database to mount.
   */
  protected PageForward onRestoreSpfile(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    obj.setTargetRole("SYSDBA");
    EMConnection repConn = getRepositoryConnection(pageInfo);
    if( repConn != null )
    {
      obj.setRepositoryConnection(getPrivateRepConnection(pageInfo));
    }
    else
    {
      // no repository connection: store the repository's Oracle home, SID
      // and agent URL in the bean
      ServletContext context = pageInfo.getServletContext();
      ConfigManager mgr = ConfigManager.getInstance(context);
      String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
      String oracleHome = System.getProperty("ORACLE_HOME");
      String emdUrl = mgr.getProperty("EMD_URL");
      obj.setOracleHomeSidUrl(oracleHome, oracleSid, emdUrl);
    }

    ProcessBean pb = null;
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle recoveryBundle =  getMsgBundle(pageInfo);
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

    // setMethodName and client-updated status are set only here; onRestoreControlfile's
    // ProcessBean gets neither.
    pb = new ProcessBean();
    pb.setClientUpdatedStatus(true);
    pb.setProcessingObject(obj);
    pb.setMethodName("restoreSpfileOps");

    pb.addStep("restoreSpfile", commonBundle.getString("STEP") +
                                recoveryBundle.getString("RESTORE_SPFILE"));

    // The password file step appears only when a SYS password is required, so the step list has
    // two or three entries.
    if( obj.getSYSPasswordRequired() )
    {
      pb.addStep("createPasswordFile", commonBundle.getString("STEP") +
                                recoveryBundle.getString("CREATE_PASSWORD_FILE"));
    }
    pb.addStep("startDbToMount", commonBundle.getString("STEP") +
                                recoveryBundle.getString("STARTUP_DB"));
    pb.setPageHeader(recoveryBundle.getString("RECOVERY_RESTORE_SPFILE"));
    pb.setPrimaryMessage(recoveryBundle.getString("RESTORE_SPFILE"));
    pb.setSecondaryMessage("");
    // The progress page returns with checkDbStatus, so onCheckDbStatus with init=false sees the
    // new database state and picks the next page.
    String returnUrl = getControllerURI(pageInfo) + "?event=checkDbStatus&ignoreRelogin=true";
    returnUrl = ParamUtil.appendParams(returnUrl, "target,type", pageInfo.getServletRequest());
    pb.setReturnURL(returnUrl);
    pb.setSelectedGlobalTabOrButton("targets");
    pb.setSelectedGlobalHeader("allTargets");
    pb.storeData(request);

    return ProgressPageUtils.getPageForwardForProgressPage(request, pb);
  }

  /**
   * Handles the onRestoreControlfile event: restores the controlfile through a
   * progress page, which then returns to the database status check.
   * The target connection uses the SYSDBA role. If a repository connection is
   * available, the private repository connection is used; otherwise the
   * Oracle home, SID and agent URL are set in the bean.
   */
  protected PageForward onRestoreControlfile(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    obj.setTargetRole("SYSDBA");
    EMConnection repConn = getRepositoryConnection(pageInfo);
    if( repConn != null )
    {
      obj.setRepositoryConnection(getPrivateRepConnection(pageInfo));
    }
    else
    {
      // no repository connection: store the repository's Oracle home, SID
      // and agent URL in the bean
      ServletContext context = pageInfo.getServletContext();
      ConfigManager mgr = ConfigManager.getInstance(context);
      String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
      String oracleHome = System.getProperty("ORACLE_HOME");
      String emdUrl = mgr.getProperty("EMD_URL");
      obj.setOracleHomeSidUrl(oracleHome, oracleSid, emdUrl);
    }

    ProcessBean pb = null;
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle recoveryBundle =  getMsgBundle(pageInfo);
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

    pb = new ProcessBean();
    pb.setProcessingObject(obj);

    // A single restore step; the same checkDbStatus return as the spfile restore decides the next
    // page.
    pb.addStep("restoreControlfile", commonBundle.getString("STEP") +
                                recoveryBundle.getString("RESTORE_CONTROLFILE"));

    pb.setPageHeader(recoveryBundle.getString("RECOVERY_RESTORE_CONTROLFILE"));
    pb.setPrimaryMessage(recoveryBundle.getString("RESTORE_CONTROLFILE"));
    pb.setSecondaryMessage("");
    String returnUrl = getControllerURI(pageInfo) + "?event=checkDbStatus&ignoreRelogin=true";
    returnUrl = ParamUtil.appendParams(returnUrl, "target,type", pageInfo.getServletRequest());
    pb.setReturnURL(returnUrl);
    pb.setSelectedGlobalTabOrButton("targets");
    pb.setSelectedGlobalHeader("allTargets");
    pb.storeData(request);

    return ProgressPageUtils.getPageForwardForProgressPage(request, pb);
  }

  /*
   * edit repository recovery catalog handler
   */
  protected String onEditRC(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    // check dbid is there
    if(obj.getDbid() == 0)
    {
      ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
      ResourceBundle recoveryBundle = getMsgBundle(pageInfo);

      // generate error hashmap
      Hashtable errors= new Hashtable();
      errors.put("titleText", commonBundle.getString("ERROR_VALIDATION_TITLE"));
      errors.put("mainText", commonBundle.getString("ERROR_VALIDATION_TEXT"));
      errors.put(recoveryBundle.getString("DBID"),
                 recoveryBundle.getString("DBID_REQUIRED"));

      HttpServletRequest request = pageInfo.getServletRequest();
      request.setAttribute("messageType", "error" );
      request.setAttribute("msgBox", errors);
      return DBJobParams.pageNames[54];
    }

    if (!EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
      obj.populateDiscoveredDatabases(getRepositoryConnection(pageInfo));

    // The current catalog settings are saved, so onCancelRC can put them back.
    obj.saveOrigRCInfo();
    return DBJobParams.pageNames[65];
  }
  /*
   * cancel edit repository recovery catalog handler
   */
  protected String onCancelRC(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    obj.revertToOrigRCInfo();
    return DBJobParams.pageNames[54];
  }
  /*
   * save edit repository recovery catalog handler
   */
  protected String onSaveRC(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    EMConnection repConn = getRepositoryConnection(pageInfo);
    // The catalog is used only after both the schema and the target registration check pass;
    // otherwise the bean's error is shown on the edit page 65.
    if(obj.verifyRcvcatSchema(repConn) && obj.verifyTargetInRC(repConn))
    {
      obj.setUseRC(true);
      return DBJobParams.pageNames[54];
    }
    HttpServletRequest request = pageInfo.getServletRequest();
    setRequestErrors(request,obj.getErrTitle(),obj.getErrMsg());
    return DBJobParams.pageNames[65];
  }

// Validates the object page and goes on to the corrupted datafiles page for
// block media recovery; if the page is not valid, the number of corrupted
// datafiles and a link are added to the message box.
  protected String onViewDFCorrupted(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    // validatePage for index 41 has put "msgBox" and "msgUrls" into the request, so they can be
    // read and extended here with the corrupted datafile count.
    if(!validatePage(pageInfo, 41))
    {
      Hashtable info = (Hashtable)request.getAttribute("msgBox");
      Hashtable urls = (Hashtable)request.getAttribute("msgUrls");
      ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
      int num = obj.getNumDFCorrupted();
      info.put(commonBundle.getString("NUM_DF_CORRUPTED"),
               num + "");
      // in ARCHIVELOG mode link to the corrupted datafiles URL, otherwise to
      // the recovery URL labelled with the count
      if(obj.getAlMode().equals("ARCHIVELOG"))
      {
        urls.put(commonBundle.getString("NUM_DF_CORRUPTED"),
                 getDFCorruptedUrl(pageInfo));
      }
      else
      {
        urls.put(commonBundle.getString("NUM_DF_CORRUPTED"),
                getRecoveryURLWithLabel(pageInfo, commonBundle.getString("NUM_DF_CORRUPTED")));
      }
      request.setAttribute("msgBox", info);
      request.setAttribute("msgUrls", urls);

      return DBJobParams.pageNames[41];
    }

    // set object type to datafiles, set operation type to bmr,
    // set bmr type to "corruption_list".
    obj.setObjectType("datafiles");
    obj.setOperationType("bmr");
    obj.setBmrType("corruption_list");

    // insert current page into previous page stack
    int nextPageSeq = getPageSequence(pageInfo);

    // Page 51 is recorded as the previous page, so Previous from 52 goes to 51. The sequence is
    // raised by 1 before index 52 is stored.
    addPageIntoPrevPageIndices(pageInfo, nextPageSeq, 51);
    nextPageSeq++;
    setPageSequence(pageInfo, nextPageSeq); // remember the next page
                                            // sequence number

    int pageNameIdx = 52;
    setPageNameIndex(pageInfo, pageNameIdx);
    populateBmrDataSourceBean(pageInfo,"bmrDatafilesDataSource");
    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_corrupted_blocks_page");
    return DBJobParams.pageNames[pageNameIdx];
  }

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
    onSubmitForm(pageInfo);

    RecoveryBean obj =
      (RecoveryBean) getBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();

    // Same validation and message handling as onViewDFCorrupted, but it shows the count of
    // datafiles needing recovery. On success it goes to the datafiles page 48 with
    // "restore_recover" and records no previous page.
    boolean hasError = !validatePage(pageInfo, 41);
    if (hasError)
    {
      Hashtable info = (Hashtable) request.getAttribute("msgBox");
      Hashtable urls = (Hashtable) request.getAttribute("msgUrls");
      ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

      int num = obj.getNumDFNeedRecovery();
      info.put(commonBundle.getString("NUM_DF_NEED_RECOVERY"),
               num+"");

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
      int pageNameIdx = 48;
      setPageNameIndex(pageInfo, pageNameIdx);
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_datafiles_page");
      nextPage = DBJobParams.pageNames[pageNameIdx];
    }
    return nextPage;
  }

  protected String onRecoverDatabaseToRestorePoint(PageInfo pageInfo)
  {
    // Entered from a restore point list: page names are set up and the page sequence and
    // previous-page stack are cleared before the bean is preset.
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
    // restorePointSCN must be a decimal long; "123456" gives 123456L, and a missing or non-numeric
    // value throws NumberFormatException.
    String scnStr = request.getParameter("restorePointSCN");
    obj.setRestorePointSCN(Long.parseLong(scnStr));

   // The flashback range is loaded only when flashback is on.
   if(obj.getFlashbackOn())
    obj.initializeFlashbackRange();

    obj.setPitrType("point_in_time");
    obj.setRangeType("restore_point");

    // The host credentials cached under "credsBean" are handed to the recovery bean for the later
    // steps.
    obj.setDBHostCredsBean(
      (DBHostCredsBean) getCachedObject(pageInfo, "credsBean"));

    int pageNameIdx = 45;
    setBean(pageInfo, getBean(pageInfo));
    setPageNameIndex(pageInfo, pageNameIdx);
    return DBJobParams.pageNames[pageNameIdx];
  }

  protected String onSelectRestorePointLov(PageInfo pageInfo)
  {
    // The restore point list page 69 is shown without storing its index, so the stored index keeps
    // pointing at the page the list was opened from.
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
    // Same cache-or-create pattern as the other data source getters, under
    // "restorePointsDataSourceBean".
    Object bean = getCachedObject(pageInfo, "restorePointsDataSourceBean");

    RestorePointsDS ds = (RestorePointsDS)bean;

    if (bean == null)
    {
      RestorePointBean obj =
        (RestorePointBean) getBean(pageInfo);

      ds = obj.getRestorePointsDataSource();
    }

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

      // The list is rebuilt and scrolled to its first row; exceptions are printed and not
      // rethrown.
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
    String url = request.getContextPath() + "/console/database/rec/recovery" + "?event=start";
    return ParamUtil.appendParams(url, "target,type", request);
  }

  public String getRecoveryURLWithLabel(PageInfo pageInfo, String labelName)
  {
    // The label is appended after "#" as a URL fragment, for example getRecoveryURL(...) + "#" +
    // label.
    return getRecoveryURL(pageInfo)+"#"+labelName;
  }

  private void checkDBHealth(Hashtable info,
                                           Hashtable urls,
                                           RecoveryBean obj,
                                           ResourceBundle commonBundle,
                                           PageInfo pageInfo)
  {
    // Every entry added to info gets a link in urls under the same localized key. DB_STATUS is
    // listed unless the database is OPEN with a target connection.
    final String logMode = obj.getAlMode();
    final String dbStatus = obj.getDbStatus();

    if(!(dbStatus.equals("OPEN") && obj.getTargetConnection() != null))
    {
      info.put(commonBundle.getString("DB_STATUS"),
               obj.getDbStatus());
      urls.put(commonBundle.getString("DB_STATUS"),
               getRecoveryURLWithLabel(pageInfo, commonBundle.getString("DB_STATUS")));
    }
    int num = 0;
    String cfType = obj.getControlfileType();
    // For a CURRENT control file, each count is listed only when it is above 0. In ARCHIVELOG mode
    // the corrupted and needs-recovery links post events through submitForm; otherwise they point
    // to the wizard start URL with the label as fragment. Corruption is counted only when
    // isDB92orHigher is true.
    if(cfType.equals("CURRENT"))
    {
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

    // A running backup adds a warning entry with its own label link.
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
    // The link posts the viewDFCorrupted event through the page's submitForm, so onViewDFCorrupted
    // validates page 41 first.
    return "javascript:submitForm('foo', true, {'event':'viewDFCorrupted'})";
  }

  private String getDFNeedRecoveryUrl(PageInfo pageInfo)
  {
    // Building this link also populates the datafiles source, so page 48 has its list ready when
    // the link is followed.
    populateDatafilesDataSourceBean(pageInfo,true);
    return "javascript:submitForm('foo', true, {'event':'viewDFNeedRecovery'})";
  }

  private String getOfflineTSUrl(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    // Opens the database object search for tablespaces, carrying target, type, cancelURL, oname
    // and otype over from the current request.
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

    // A type other than "oracle_database" or "rac_database", or no type, gives just the context
    // path with target and type appended.
    if ((type != null) && type.equals("oracle_database"))
        url += "/console/database/instance/recovery";
    else if ((type != null) && type.equals("rac_database"))
        url += "/console/rac/racRecovery";

    return ParamUtil.appendParams(url, "target,type", request) ;
  }

  private String getDBHomeUrl(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Points to the change-state page with currentStatus "0". Its cancelURL leads back to page 1
    // of the instance sitemap.
    HashMap props = new HashMap();
    props.put("event", "changeState");
    props.put("currentStatus", "0");

    HashMap props2 = new HashMap();
    props2.put("event", "doLoad");
    props2.put("pageNum", "1");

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
    // Same redisplayWithError target as the okUrl built in onViewError, but without ignoreRelogin.
    String url = getControllerURI(pageInfo)+"?event=redisplayWithError";

    return ParamUtil.appendParams(url, "target,type", pageInfo.getServletRequest());
  }

  private String getControllerURI(PageInfo pageInfo)
  {
    String contextPath =
      pageInfo.getServletRequest().getContextPath();
    // All event URLs of this wizard are built on this path.
    return contextPath + "/console/database/rec/recovery";
  }

  //--------------------------- getPageHeader() -------------------------

  protected String getPageHeader(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    // The header is chosen by the file name of the page being rendered. Pages 46, 49, 57, 60 and
    // 61 take their titles from the bean. For 54 and 66 the title depends on whether the status is
    // CLOSED, and any page not listed keeps RECOVERY_WIZARD.
    String fileName = pageInfo.getFileName();

    String header = recoveryBundle.getString("RECOVERY_WIZARD");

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
    // Target links come first. The wizard adds one or two entries for some pages, and only the
    // entries before the last get a destination.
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
      // The link back to the restore page reverts the script, so leaving the editor this way
      // discards the edits.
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

      String dbStatus = obj.getDbStatus();
      if(dbStatus.equals("CLOSED"))
        tmpLink.setText(recoveryBundle.getString("RECOVERY_RESTORE_SPFILE"));
      else if(dbStatus.equals("STARTED"))
        tmpLink.setText(recoveryBundle.getString("RECOVERY_RESTORE_CONTROLFILE"));
      else
        tmpLink.setText(recoveryBundle.getString("RECOVERY_TYPE"));
      // The link back fires redisplayWithError, so the cached error box is shown again on the page
      // it came from.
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
      // The link back cancels the catalog edit through onCancelRC.
      tmpLink.setDestination(ParamUtil.appendParams(getControllerURI(pageInfo) + "?event=cancelRC",
                                              "target,type", pageInfo.getServletRequest()));
      links.addElement(tmpLink);

      tmpLink = new Link();
      tmpLink.setText(commonBundle.getString("EDIT_RC"));
      links.addElement(tmpLink);
    }

    // Vector.copyInto fills an array sized to the vector, so the path holds exactly the links
    // added.
    Link[] path = new Link[links.size()];
    links.copyInto(path);
    return path;
  }

  //--------------------------- Others ----------------------------------

  private ResourceBundle getMsgBundle(PageInfo pageInfo)
  {
    // Goes through getBean, so every bundle lookup also makes sure the recovery bean exists.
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
    // Loaded with the client locale, through the lazily filled class field; getRecoveryTypePage
    // uses it to recognise DB_ERROR titles.
    return ResourceBundle.getBundle(
      (class$oracle$sysman$db$rsc$DBObjectMsg == null ? 
        class$oracle$sysman$db$rsc$DBObjectMsg =
          class$("oracle.sysman.db.rsc.DBObjectMsg") :
        class$oracle$sysman$db$rsc$DBObjectMsg).getName(),
      NLSUtil.getClientLocale(pageInfo.getServletRequest()));
  }

  /**
   * Session key prefix for target connections; refreshTargetConnection stores a new connection
   * under this prefix followed by target name and type.
   */
  static final String EMCONNECTION_ATTR = EMConnection.class.getName();

  protected boolean validatePage(PageInfo pageInfo, int pageNameIdx)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    // Get bean
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);

    // Get message bundles
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);

    // Create error hash table and its urls hashtable
    Hashtable errors = new Hashtable();
    Hashtable urls = new Hashtable();
    // The table always starts with a title and main text, and it is placed in the request before
    // the checks fill it. Pages 41 and 58 use the message box attributes; every other page uses
    // the "errors" attribute. On success only "errors" is cleared.
    errors.put("titleText", commonBundle.getString("ERROR_VALIDATION_TITLE"));
    errors.put("mainText", commonBundle.getString("ERROR_VALIDATION_TEXT"));

    if (pageNameIdx != 41 && pageNameIdx != 58)
      request.setAttribute("errors", errors);
    else
    {
      request.setAttribute("messageType", "error");
      request.setAttribute("msgBox", errors);
      request.setAttribute("msgUrls", urls);
    }

    // Validate for each page
    boolean valid = true;
    if (pageNameIdx == 41)
    {
      // The "tables" object type skips all checks on page 41.
      if (!obj.getObjectType().equals("tables"))
      {
        // SYSDBA is required for database recovery in NOARCHIVELOG mode unless the controlfile was restored
        if (obj.getObjectType().equals("database") && obj.getAlMode().equals("NOARCHIVELOG") && !obj.getControlfileRestored() && !obj.getTargetRole().toUpperCase().equals("SYSDBA") && !EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
        {
          errors.put(commonBundle.getString("ERROR"), commonBundle.getString("SYSDBA_REQUIRED"));
          urls.put(commonBundle.getString("ERROR"), "#");
          return false;
        }

        // Validate and save the host credentials
        DBHostCredsBean dbHostCredsBean = (DBHostCredsBean) getDBHostCredsBean(pageInfo);
        if (dbHostCredsBean != null)
        {
          // Credentials are validated first. DBA membership is checked only when the target
          // connection's role is not "sysdba". Only credentials that pass are saved.
          String error = dbHostCredsBean.validateCreds(pageInfo);
          if (error == null && !obj.getTargetConnection().getConnectingRole().equals("sysdba"))
            error = dbHostCredsBean.verifyIsDBA();
          if (error != null)
          {
            errors.put(commonBundle.getString("ERROR"), error);
            urls.put(commonBundle.getString("ERROR"), "#");
            return false;
          }
          dbHostCredsBean.saveCreds(pageInfo);
        }


        if (obj.getObjectType().equals("database"))
        {
          //Check that repository is not on the target database
          EMConnection repConn = getRepositoryConnection(pageInfo);
          // Outside embedded mode, a whole-database recovery is refused when the target is the
          // repository database itself, as found by isSameDatabase.
          if (!EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()) && isSameDatabase(getEMConnection(pageInfo), repConn))
          {
            errors.put(obj.getTargetName(), recoveryBundle.getString("REP_WHOLEDB_RESTORE_MSG"));
            urls.put(obj.getTargetName(), "#");
            return false;
          }
        }

        // Validate RMAN encryption password
        if (!validateRmanEncryption(pageInfo, errors))
        {
          // validateRmanEncryption has already added its message under the ERROR label; only the
          // link is added here.
          urls.put(commonBundle.getString("ERROR"), "#");
          return false;
        }
      }
    }
    else if (pageNameIdx == 47)
    {
      // Check that some tablespaces are specified
      TablespacesDS ds = (TablespacesDS) getTablespacesDataSourceBean(pageInfo);
      // An empty tablespaces list fails page 47; the datafiles check below does the same for page
      // 48.
      if (ds.getRowCount() == 0)
      {
        String error = commonBundle.getString("NO_TABLESPACE_ERROR");
        errors.put(recoveryBundle.getString("TABLESPACES"), error);
        return false;
      }
    }
    else if (pageNameIdx == 48)
    {
      // Check that some datafiles are specified
      DatafilesDS ds = (DatafilesDS) getDatafilesDataSourceBean(pageInfo);
      if (ds.getRowCount() == 0)
      {
        String error = commonBundle.getString("NO_DATAFILE_ERROR");
        errors.put(recoveryBundle.getString("DATAFILES"), error);
        return false;
      }
    }
    else if (pageNameIdx == 43)
    {
      // Page 43 needs an auxiliary location first, and only then the dependency check, which adds
      // its own errors.
      if (obj.getAuxLocation().length() == 0)
      {
        String error = recoveryBundle.getString("AUXILIARY_REQUIRED");
        errors.put(recoveryBundle.getString("AUXILIARY_LOCATION"), error);
        return false;
      }
      else if (!checkDependency(pageInfo, errors))
        return false;
    }
    else if (pageNameIdx == 46)
    {
      // A COMMON rename needs a directory. A path starting with "+", such as "+DATA", is not
      // checked. Other paths are checked only with a repository connection, and they fail only
      // when the check ran, with exit code 0, and reported "NOK" at index 3; any other failure of
      // the check lets the page pass.
      if (obj.getRenameType().equals("COMMON"))
      {
        if (obj.getCommonDir().length() == 0)
        {
          String error = recoveryBundle.getString("RENAME_COMMON_DIR_ERROR");
          errors.put(recoveryBundle.getString("RENAME_COMMON_DIR"), error);
          return false;
        }
        else
        {
          String commonDir = obj.getCommonDir();
          // Check that the common directory given by the user exists
          if (!commonDir.startsWith("+")) // ASM paths are not validated
          {
            EMConnection repConn = getRepositoryConnection(pageInfo);
            if (repConn != null)
            {
              obj.setRepositoryConnection(repConn);
              ArrayList result = obj.dirExists(commonDir);
              String exitVal = (String) result.get(0);
              int errCode = Integer.parseInt(exitVal);
              if (errCode == 0 && "NOK".equals(result.get(3)))
              {
                String error = "The specified location does not exist.";
                errors.put(recoveryBundle.getString("RENAME_COMMON_DIR"), error);
                return false;
              }
            }
          }
        }
      }
    }
    else if (pageNameIdx == 51)
    {

      // A corruption list fails when no corrupted datafiles are known and the database will not be
      // validated, either because there is no repository connection or because validation was not
      // chosen.
      if (obj.getBmrType().equals("corruption_list"))
      {
        EMConnection repConn = getRepositoryConnection(pageInfo);

        if ((repConn == null || (!obj.getValidateDatabase())) && obj.getNumDFCorrupted() == 0)
        {
          errors.put(recoveryBundle.getString("CORRUPTION_LIST"), recoveryBundle.getString("NO_CORRUPTED_BLOCKS"));
          return false;
        }
      }

    }
    else if (pageNameIdx == 52)
    {
      // Pages 52 and 53 each need at least one block to be entered, as block ids and as block
      // addresses respectively.
      if (! obj.isBlockIdSpecified())
      {
        errors.put(recoveryBundle.getString("CORRUPTED_BLOCKS"), recoveryBundle.getString("NO_CORRUPTED_BLOCKS_SPECIFIED"));
        return false;
      }
    }
    else if (pageNameIdx == 53)
    {
      if (! obj.isDbaSpecified())
      {
        errors.put(recoveryBundle.getString("CORRUPTED_BLOCKS"), recoveryBundle.getString("NO_CORRUPTED_BLOCKS_SPECIFIED"));
        return false;
      }
    }

    request.setAttribute("errors", null);
    return true;
  }

  protected boolean validateRmanEncryption(PageInfo pageInfo, Hashtable errors)
  {
    pageInfo.getServletRequest();

    // Get bean
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);

    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
    // Only one of the password and its confirmation was given
    if (obj.getEncryptedPassword() != null &&  obj.getEncryptedPassword().length() > 0 && (obj.getConfirmEncryptedPassword() == null || obj.getConfirmEncryptedPassword().length() == 0) 
		|| (obj.getEncryptedPassword() == null || obj.getEncryptedPassword().length() == 0) && obj.getConfirmEncryptedPassword() != null && obj.getConfirmEncryptedPassword().length() > 0)
    {
      String error = recoveryBundle.getString("ENCRYPT_MISMATCHPASSWORD_ERR");
      errors.put(commonBundle.getString("ERROR"), error);
      return false;
    }
    if (obj.getEncryptedPassword() != null && obj.getEncryptedPassword().length() > 0 && obj.getConfirmEncryptedPassword() != null && obj.getConfirmEncryptedPassword().length() > 0 && !obj.getEncryptedPassword().equals(obj.getConfirmEncryptedPassword()))
    {
      String error = recoveryBundle.getString("ENCRYPT_MISMATCHPASSWORD_ERR");
      errors.put(commonBundle.getString("ERROR"), error);
      return false;
    }
    return true;
  }

  private boolean checkDependency(PageInfo pageInfo, Hashtable errors)
  {
    pageInfo.getServletRequest();
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

    // Check that some tablespaces are specified
    TablespacesDS ds = (TablespacesDS) getTablespacesDataSourceBean(pageInfo);
    // The check works on the tablespaces list of page 43; an empty list fails under the literal
    // key "Tablespaces".
    if (ds.getRowCount() == 0)
    {
      String error = commonBundle.getString("NO_TABLESPACE_ERROR");
      errors.put("Tablespaces", error);
      return false;
    }

    // Get bean
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);

    // The bean's validation errors alternate key and message: [k1, m1, k2, m2] becomes two
    // entries, k1 to m1 and k2 to m2.
    obj.checkTSPITRDependency();
    if (obj.getValidationErrors().size() > 0)
    {
      getMsgBundle(pageInfo);

      // Validation errors are stored as key/message pairs
      Vector errVector = obj.getValidationErrors();
      for (int i = 0; i < errVector.size(); i = i + 2)
        errors.put((String) errVector.elementAt(i), (String)errVector.elementAt(i + 1));
      
      return false;
    }
     
    return true;
  }

  private void setRequestErrors(PageInfo pageInfo, String title,
                                String error)
  {
    Hashtable errors = new Hashtable();
    Hashtable errorUrls = new Hashtable();
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

    HttpServletRequest request = pageInfo.getServletRequest();

    // The box title is the generic ERROR text and the title argument becomes its main text. The
    // detailed error is kept in the link table under "__ERR_MSG", reached through the VIEW_DETAILS
    // link. Both tables are cached, so onViewError and onRedisplayWithError can show them on a
    // later request.
    errors.put("titleText", commonBundle.getString("ERROR"));
    errors.put("mainText", title);
    errors.put(commonBundle.getString("VIEW_DETAILS"), "");

    errorUrls.put(commonBundle.getString("VIEW_DETAILS"), 
                  ParamUtil.appendParams((new StringBuffer()).append(getControllerURI(pageInfo)).append
                                         ("?event=viewError&ignoreRelogin=true").toString(), "target,type", request));


    request.setAttribute("messageType", "errors");
    request.setAttribute("msgBox", errors);
    request.setAttribute("msgUrls", errorUrls);
    errorUrls.put("__ERR_MSG", error);
    errorUrls.put("__MSG_TYPE", "error");
    setCachedObject(pageInfo, "errorHashtable", errors);
    setCachedObject(pageInfo, "errorURLHashtable", errorUrls);
  }


  private void setRequestErrors(HttpServletRequest request, String title,
                                String error)
  {
    // Request-only variant: nothing is cached, so a later viewError cannot show this message
    // again. The same table is set as both "errors" and "msgBox".
    Hashtable errors = new Hashtable();
    errors.put("titleText", title);
    errors.put("mainText", error);
    request.setAttribute("errors", errors);
    request.setAttribute("msgBox", errors);
    request.setAttribute("messageType", "error");

  }


  private void setRequestInfo(HttpServletRequest request, String title,
                              String msg)
  {
    // Sets only the "info" attribute; messageType is left as it was.
    Hashtable Info = new Hashtable();
    Info.put("titleText", title);
    Info.put("mainText", msg);
    request.setAttribute("info", Info);
  }


  private void setRequestWarnings(HttpServletRequest request, String title,
                                  String warning)
  {
    // The same table is published as both "msgBox" and "warnings", with messageType "warning".
    Hashtable warnings = new Hashtable();
    warnings.put("titleText", title);
    warnings.put("mainText", warning);
    request.setAttribute("messageType", "warning");
    request.setAttribute("msgBox", warnings);
    request.setAttribute("warnings", warnings);
  }

  /**
   * Makes sure the bean has a target connection, logging in again with the
   * stored target credentials if none is available, and refreshes it.
   */
  private boolean refreshTargetConnection(PageInfo pageInfo, RecoveryBean obj)
  {
    // The parent's connection is used when present. Otherwise a SYSDBA login is made with the
    // target credentials stored in the bean; in embedded mode the connect descriptor and address
    // come from the configuration.
    EMConnection targetConn = this.getEMConnection(pageInfo);
    if (targetConn == null)
    {
      // No connection available: log in again as SYSDBA
      LoginBean loginBean = (LoginBean) LoginController.getLoginBean(pageInfo);
      loginBean.setUserName(obj.getTargetUserName());
      loginBean.setPassword(obj.getTargetPassword());
      loginBean.setRole("SYSDBA");

      Hashtable errors = new Hashtable();

      if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
      {
        ConfigManager mgr = ConfigManager.getInstance(pageInfo.getServletContext());
        String descriptor = mgr.getProperty("oracle.sysman.eml.mntr.emdRepConnectDescriptor");
        String host       = mgr.getProperty("oracle.sysman.eml.mntr.emdRepServer");
        String port       = mgr.getProperty("oracle.sysman.eml.mntr.emdRepPort");
        String sid        = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
        
        if(descriptor != null && !descriptor.equals(""))
          loginBean.getMetaConnection().setDescriptor(descriptor);
        
        loginBean.getMetaConnection().addAddressList(host, port, sid);
      }

      // disable pref creds saving during this login
      loginBean.setSavePrefCreds(false);

      targetConn = loginBean.login(errors, pageInfo);
      m_logger.debug("RecoveryController.refreshTargetConnection login error: " + errors.get("mainText"));

      // restore pref creds state
      loginBean.setSavePrefCreds(true);

      // A failed login leaves its errors in the request and returns false before the bean is
      // touched.
      if (targetConn == null)
      {
        HttpServletRequest request = pageInfo.getServletRequest();
        request.setAttribute("errors", errors);
        return false;
      }
      else
      {
        // targetConn is non-null
        String targetName = obj.getTargetName();
        String targetType = obj.getTargetType();
        HttpSession session = pageInfo.getServletRequest().getSession(true);
        // A new connection is stored in the session under the prefix plus target name and type,
        // for example the prefix followed by "db1" and "oracle_database". With no target name only
        // the prefix is used.
        if (targetName != null)
          session.setAttribute(EMCONNECTION_ATTR + targetName + targetType,
              targetConn);
        else
          session.setAttribute(EMCONNECTION_ATTR, targetConn);
       }
    }
    obj.setTargetConnection(targetConn);

    // with valid connection, refresh the bean's target connection
    try
    {
      // The bean's own refresh runs on the connection just set. An SQLException puts
      // CONN_REFRESH_FAIL_MSG in the request and returns false.
      obj.refreshTargetConnection();
      return true;
    }
    catch(SQLException e)
    {
      m_logger.error("RecoverObject.refreshTargetConnection() SQLException: " + e);
      Hashtable errors = new Hashtable();
      ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
      errors.put("mainText", recoveryBundle.getString("CONN_REFRESH_FAIL_MSG") + e.toString());
      HttpServletRequest request = pageInfo.getServletRequest();
      request.setAttribute("errors", errors);
      return false;
    }
  }

  /**
   * Redirects to the database login page.
   */
  protected void redirectToDBLoggedIn(PageInfo pageInfo, boolean init)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    HttpSession session = request.getSession(true);

    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    String target = obj.getTargetName();
    String type = obj.getTargetType();

    // Construct referer to return back to the wizard after login
    String refererUrl = request.getRequestURI();
    String event;
    if (init)
      event = "initDbStatus";
    else
      event = "checkDbStatus";

    // After login the user comes back to this controller with initDbStatus when init is true, and
    // with checkDbStatus otherwise. In both cases ignoreRelogin and target and type are added, so
    // the status check runs again.
    refererUrl += "?event=" + event + "&ignoreRelogin=true" + "&target=" + target + "&type=" + type;



    setPostLoginRedirect(pageInfo, refererUrl);

    // Construct cancel URL that will show up if user clicks on the link in
    // the login page instead of login
    String cancelURL;

    // The cancel link on the login page leads to page 4 of the cluster sitemap for "rac_database"
    // targets, and of the instance sitemap otherwise.
    if (type != null && type.equals("rac_database"))
    {
      cancelURL = request.getContextPath() +
          "/console/rac/racSitemap" + "?event=doLoad" + "&target=" + target +
          "&type=" + type + "&pageNum=4";
    }
    else
    {

      cancelURL = request.getContextPath() +
          "/console/database/instance/sitemap" + "?event=doLoad" + "&target=" + target +
          "&type=" + type + "&pageNum=4";
    }

    session.setAttribute("cancelURL", cancelURL);

    String loginURL = request.getContextPath() + "/console/database/login?" +
        "&target=" + target + "&type=" + type;

    // Forward to the login page
    setPageForward(pageInfo, new PageForward(loginURL, true));
  }

  protected String onHideShowEncryptionHeader(PageInfo pageInfo, String event)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    // The event name decides the flag: "show" shows the header and any other event hides it.
    obj.setShowEncryptionHeader(event.equals("show"));

    int currPageNameIdx = getPageNameIndex(pageInfo);
    // Only page 66 is redrawn in place. Any other stored index sets up the page names again and
    // returns page 41.
    if (currPageNameIdx < 0 || currPageNameIdx != 66)
    {
      DBJobParams.initPageNames();
      return DBJobParams.pageNames[41];
    }
    return DBJobParams.pageNames[currPageNameIdx];
  }

  /**
   * Loads a class by name for the class fields above; a missing class is an error.
   */
  static Class class$(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A class that cannot be found is reported as NoClassDefFoundError carrying the original
      // message.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
