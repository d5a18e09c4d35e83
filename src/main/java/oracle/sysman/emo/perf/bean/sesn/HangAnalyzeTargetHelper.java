package oracle.sysman.emo.perf.bean.sesn;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.db.adm.RootController;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.cache.CacheManager;
import oracle.sysman.emo.perf.metric.rt.DbHangAnalyze;
import oracle.sysman.emo.perf.metric.rt.SgaMetricCollectorTarget;

import org.apache.log4j.Category;

/**
 * <p>Helper JavaBean for HangAnalyze JSP pages that run in
 * standalone mode.  This bean (or
 * any of the bean instances that are accessible through it)
 * contain all target specific fields and behavior to get
 * real-time database blocking and waiting sessions analysis results.
 *
 */

public class HangAnalyzeTargetHelper
{

  // ------------------------------------------------
  // public

  // <p>Obtains the target helper for the database or instance target
  // with the given name and type</p>
  // @param targetName target name
  // @param targetType target type

  public static HangAnalyzeTargetHelper getTargetHelper
    (String targetName, String targetType)
  {
    // Both arguments are checked here because the key builder would turn a null into the text
    // "null", so a missing name or type would still produce a usable-looking key.
    if (targetName == null) throw new IllegalArgumentException("targetName == null");
    if (targetType == null) throw new IllegalArgumentException("targetType == null");

    // Helpers are looked up under the "type.name" key. When none is found, a new helper is built
    // for this call and returned.
    HangAnalyzeTargetHelper target =
      (HangAnalyzeTargetHelper)s_targetHelpers.get(_getTargetKey(targetName, targetType));

    if (target == null)
    {
      target = new HangAnalyzeTargetHelper(targetName, targetType);
    }

    return target;
  }

  // <p>Returns the name of the target for this helper bean.</p>

  public String getTargetName()
  {
    return m_targetName;
  }

  // <p>Returns the type of the target for this helper bean.</p>

  public String getTargetType()
  {
    return m_targetType;
  }

  // <p>Does this helper bean apply to a RAC database and its instances?
  // Consumers call this method in JSP pages that use this bean to figure
  // out if they need to enumerate the hang analysis results for the
  // database and all of its instances, or just for the given instance.
  // Helper bean instances currently use standalone mode and always
  // return false.</p>

  public boolean isRAC()
  {
    // This is a constant false, so JSP pages always take the single-target path.
    return false;
  }

  // <p>Returns a helper bean instance for the database for
  // which this bean refers to a database or instance target.
  // In standalone mode, both the target and the associated
  // database refer to the same Oracle database, so this helper
  // itself is returned.</p>
  // @param ctxt servlet context
  // @param req request context

  public HangAnalyzeTargetHelper getDatabaseTargetHelper(ServletContext ctxt, HttpServletRequest req)
  {
    return this;
  }

  // <p>Returns a set of helper bean instances for the instances
  // associated with the database of this helper.  In standalone
  // mode the set contains only this helper.</p>
  // @param ctxt servlet context
  // @param req request context

  public Set getInstanceTargetHelpers(ServletContext ctxt, HttpServletRequest req)
  {
    // A new set is built on each call, so callers may change it without touching this helper's
    // state.
    HashSet instances = new HashSet();
    instances.add(this);
    return instances;
  }

  // <p>Returns an EMD client for the target of this JavaBean.</p>
  // @param ctxt the servlet context

  public EMDClient getEMDClient(ServletContext ctxt)
  {
    return EMDClient.createRemoteEMDClient(_getEmdURL(ctxt));
  }

  // <p>Returns the versioned context object, if any, for the
  // database or instance target of this bean.  The context is
  // cached in the session.  May return null
  // if the target of this bean does not refer to a database
  // or instance target that supports the hang analyze system.
  // May also return null if an attempt to retrieve the context
  // results in an error.</p>
  // @param ctxt servlet context
  // @param req request context

  public DbHangAnalyze.VersionedContext getVersionedContext(ServletContext ctxt, HttpServletRequest req)
  {
    // The cache key comes from the database helper rather than this target, so a database and its
    // instances share one cached context. In standalone mode that helper is this one.
    HangAnalyzeTargetHelper dbTarget = getDatabaseTargetHelper(ctxt, req);
    String dbTargetName = dbTarget.getTargetName();
    String dbTargetType = dbTarget.getTargetType();
    String targetKey = _getTargetKey(dbTargetName, dbTargetType);
    // The true flag creates a session if none exists, so the cache always has a session to hang
    // the context on.
    HttpSession sesn = req.getSession(true);
    CacheManager cchMgr = (CacheManager)
      ServiceUtil.getService(ctxt, CacheManager.class.getName());
    String cchKey = _getVersionedContextKey(targetKey);
    Object vsnCtxtObj = cchMgr.getCachedObject(sesn, cchKey);
    DbHangAnalyze.VersionedContext vsnCtxt = null;

    // This check covers both a missing entry and an entry of some other type. Either case leads to
    // a fresh context.
    if (vsnCtxtObj instanceof DbHangAnalyze.VersionedContext)
    {
      vsnCtxt = (DbHangAnalyze.VersionedContext)vsnCtxtObj;
    }
    else
    {
      try
      {
        vsnCtxt = HangAnalyze.createVersionedContext
          (ctxt, dbTargetName, dbTargetType);

        cchMgr.setCachedObject
          (sesn, cchKey, vsnCtxt, RootController.CACHE_EXPIRATION_TIME);
      }
      catch (Exception x)
      {
        // The stack trace is logged only at debug level. Nothing is cached on failure, so the next
        // call tries again and this one returns null.
        if (s_log.isDebugEnabled())
          s_log.error(x.getMessage(), x);
        else
          s_log.error(x.getMessage());
      }
    }

    return vsnCtxt;
  }

  // ------------------------------------------------
  // private

  // <p>Returns the cache key to use for this class</p>
  // @param targetName target name
  // @param targetType target type

  private static String _getTargetKey(String targetName, String targetType)
  {
    // For example, type "oracle_database" and name "orcl" give "oracle_database.orcl".
    return new StringBuffer()
      .append(targetType)
      .append(".")
      .append(targetName)
      .toString();
  }

  // <p>Private constructor; instances are obtained through
  // getTargetHelper</p>
  // @param targetName target name
  // @param targetType target type

  private HangAnalyzeTargetHelper(String targetName, String targetType)
  {
    m_targetName = targetName;
    m_targetType = targetType;
  }

  // <p>Returns the URL for the EMD for which the SGA metrics
  // associated with this SGA collection target are maintained.</p>
  // @param ctxt servlet context

  private String _getEmdURL(ServletContext ctxt)
  {
    // The URL is resolved once and kept. A null context, or a lookup that returns null, leaves it
    // unset, so a later call tries again.
    if (m_emdURL == null && ctxt != null)
    {
      m_emdURL = SgaMetricCollectorTarget.getEmdURL
        (ctxt, m_targetName, m_targetType);
    }

    return m_emdURL;
  }

  // <p>Returns the cache key to use to cache the versioned context
  // object for the current database or instance target.</p>
  // @param targetKey target key

  private static String _getVersionedContextKey(String targetKey)
  {
    return new StringBuffer()
      .append("VersionedContext@")
      .append(targetKey)
      .toString();
  }

  // ------------------------------------------------
  // fields

  private static Map s_targetHelpers = new HashMap();
  private static Category s_log =
    Category.getInstance("em.db.perf.hangs");
  private String m_targetName;
  private String m_targetType;
  private String m_emdURL;

}
