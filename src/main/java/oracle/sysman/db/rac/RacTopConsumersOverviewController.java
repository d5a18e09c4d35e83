/*
 * Backs the RAC top consumers overview page. It resolves the RacOverview bean class on first use,
 * then fills request attributes with message bundles, a refresh choice and navigation URLs built
 * from the cleaned target, type and choice parameters. It also routes the "reload" and
 * "changeRefreshChoice" events; both end in onReload, which refreshes the bean and returns the
 * default page path. The refresh choice is shared through the bean: a request parameter overrides
 * it and is stored into the bean, otherwise the bean's stored value is used. Errors during setup
 * or refresh are logged and not thrown.
 */
package oracle.sysman.db.rac;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.data.BundleDataObject;
import oracle.sysman.db.adm.BaseController;
import oracle.sysman.db.rac.util.RacLinkingUtil;
import oracle.sysman.db.rac.util.RacTargetUtil;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emo.adm.olap.util;
import oracle.sysman.emo.rac.perform.cnsmr.RacOverview;
import oracle.sysman.util.gui.TimeUtil;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public class RacTopConsumersOverviewController extends BaseController
{
	protected static final Category m_log = Category.getInstance("em.rac.db");

	
	/*-----------------*
	 * ROOT REQUEST    *
	 *-----------------*/

	public String getDefaultPage(PageInfo pageInfo)
	{
		return "/rac/perform/consumer/overview";
	}
	

	/*-----------------*
	 * BEAN ACCESSORS  *
	 *-----------------*/

	static Class racOverviewClass;
	/**
	 * These static Class fields start null and are filled by classForName on first use, so later
	 * requests reuse the resolved Class instead of looking it up by name again.
	 */
	static Class dbMsgClass;
	static Class topConsumersMsgClass;
	
	public Class getBeanClass(PageInfo pageInfo)
	{
		// Resolves the bean class by name on the first call and caches it in racOverviewClass;
		// every later call returns the cached Class.
		return racOverviewClass==null? (racOverviewClass = classForName("oracle.sysman.emo.rac.perform.cnsmr.RacOverview")):racOverviewClass;
	}
	
	public String getDefaultBeanName(PageInfo pageInfo)
	{
		return "racOverviewBean";
	}

	
	/**
	 * getBean and getRacOverviewBean return the same object; the typed variant only casts what
	 * BaseController.getBean supplies.
	 */
	protected Object getBean(PageInfo pageInfo)
	{
		return getRacOverviewBean(pageInfo);
	}
	
	protected RacOverview getRacOverviewBean(PageInfo pageInfo)
	{
		return (RacOverview) super.getBean(pageInfo);
	}


	

	/*-----------------*
	 * REQUEST SETUP   *
	 *-----------------*/

	protected void setRequestAttributes(PageInfo pageInfo)
	{
		super.setRequestAttributes(pageInfo);
		HttpServletRequest request = pageInfo.getServletRequest();
		
		Help.setHelpTopic(request, "oemdba_consens_top_consumers_overview_page");

		try
		{
			// Each bundle class is resolved once, and only its name is passed with the request to
			// NLSUtil.getBundle; the bundle is then wrapped so the page can read messages from it.
			request.setAttribute("DBMsgBundle",new BundleDataObject(NLSUtil.getBundle((dbMsgClass==null? (dbMsgClass = classForName("oracle.sysman.db.rsc.inst.DBMsg")):dbMsgClass).getName(),request)));      
			request.setAttribute("TopConsumersMsgBundle", new BundleDataObject(NLSUtil.getBundle((topConsumersMsgClass==null? (topConsumersMsgClass = classForName("oracle.sysman.db.rsc.inst.TopConsumersMsg")):topConsumersMsgClass).getName(),request)));


			RacOverview ovBean = getRacOverviewBean(pageInfo);

			// Get refresh setting
			String choice = request.getParameter("refreshChoice");
	        // Angle brackets are turned into entities before the script check, so "<b>" becomes
	        // "&lt;b&gt;". A value containing "script" in any letter case, such as "JavaScript:1",
	        // is replaced outright by "-1".
	        if( choice!=null && choice.indexOf("<")>=0 )
	            choice = util.stringSubstitute(choice, "<", "&lt;");
	        if( choice!=null && choice.indexOf(">")>=0 )
	            choice = util.stringSubstitute(choice, ">", "&gt;");
	        if( choice!=null && choice.toLowerCase().indexOf("script")>=0 )
	            choice = "-1";

			// With no parameter, the bean's stored choice is used and also assigned to choice, so
			// the URLs built below carry it. A given parameter is stored into the bean for later
			// getRefreshChoice reads.
			if (choice == null)
			{
				request.setAttribute("refreshChoice", choice = ovBean.getRefreshChoice());
			}
			else
			{
				request.setAttribute("refreshChoice", choice);
				ovBean.setRefreshChoice(choice);
			}

			String contextPath = request.getContextPath();

			// Get target and target type
			String target = request.getParameter("target");
	        if( target!=null && target.indexOf("<")>=0 )
	            target = util.stringSubstitute(target, "<", "&lt;");
	        if( target!=null && target.indexOf(">")>=0 )
	            target = util.stringSubstitute(target, ">", "&gt;");
	        // Target and type get the same cleaning as the refresh choice. A target containing
	        // "script" becomes "error_target", and such a type becomes "rac_database".
	        if( target!=null && target.toLowerCase().indexOf("script")>=0 )
	            target = "error_target";
	        
			String type   = request.getParameter("type");
	        if( type!=null && type.indexOf("<")>=0 )
	            type = util.stringSubstitute(type, "<", "&lt;");
	        if( type!=null && type.indexOf(">")>=0 )
	            type = util.stringSubstitute(type, ">", "&gt;");
	        if( type!=null && type.toLowerCase().indexOf("script")>=0 )
	            type = "rac_database";
	        
			// The integer passed to getTopConsumerURL selects which consumer page the URL points
			// to; each index is paired with the request attribute it fills here.
			request.setAttribute("overviewDest", RacLinkingUtil.getTopConsumersOverviewURL(contextPath, "doLoad", target, type,choice));		
			request.setAttribute("topServicesDest", RacLinkingUtil.getTopConsumerURL(0, contextPath, "doLoad", target, type,choice));
			request.setAttribute("topSMDest", RacLinkingUtil.getTopConsumerURL(1, contextPath, "doLoad", target, type,choice));
			request.setAttribute("topSMADest", RacLinkingUtil.getTopConsumerURL(2, contextPath, "doLoad", target, type,choice));
			request.setAttribute("topClientsDest", RacLinkingUtil.getTopConsumerURL(3, contextPath, "doLoad", target, type,choice));
			request.setAttribute("topSessionsDest",RacLinkingUtil.getTopSessionsURL(contextPath, "doLoad", target, type));
			
			// refreshDest carries the "reload" event, so following it goes through onEvent to
			// onReload. It is also handed to TimeUtil together with the bean's collection date.
			String refreshDest = RacLinkingUtil.getTopConsumersOverviewURL(contextPath, "reload", target, type, choice);
			request.setAttribute("refreshDest", refreshDest);
			
			if( ovBean != null )
				TimeUtil.setCollectedFromTarget(request, ovBean.getDateCollected(), refreshDest);

		}
		catch(Exception ex)
		{
			// An exception at any step above leaves the remaining attributes unset; it is logged
			// at ERROR level and not rethrown. An Error such as the NoClassDefFoundError from
			// classForName is not caught here.
			if(m_log.isEnabledFor(Priority.ERROR))
				m_log.error("RacTopConsumersOverviewController.setRequestAttributes() failed.", ex);
		}
	}

	
	/*-------------------------*
	 * ACTION HANDLERS         *
	 *-------------------------*/

	protected String onEvent(String event, PageInfo pageInfo) throws ServletException, IOException
	{
        // Any event other than these two returns null.
        if (event.equals("reload"))
        {
			return onReload(pageInfo);
        }
        if (event.equals("changeRefreshChoice"))
        {
			return onChangeRefreshChoice(pageInfo);
        }
		return null;
	}


    protected String onReload(PageInfo pageInfo)
    {
        @SuppressWarnings("unused")
		HttpServletRequest request = pageInfo.getServletRequest();

        try 
        {
            // A refresh failure is logged twice, once as a stack trace and once at ERROR level,
            // and the default page is still returned, so the page renders with whatever data the
            // bean already holds.
            getRacOverviewBean(pageInfo).refresh();
        } 
        catch (Exception e) 
        {
            RacTargetUtil.logStackTrace(m_log, "RacTopConsumersOverviewController.onReload: exception refreshing RacOverview data source", e);
            if(m_log.isEnabledFor(Priority.ERROR))
            	m_log.error("RacTopConsumersController.onReload: exception refreshing RacOverview data source: " + e);
        }

        return getDefaultPage(pageInfo);
    }


	/*------------------------------*
	 * NAVIGATOR PATHNAME SUPPORT   *
	 *------------------------------*/

    public Link[] getNavigatorPath(PageInfo pageInfo)
    {
        @SuppressWarnings("unused")
		HttpServletRequest request = pageInfo.getServletRequest();

        //  Start with a vector to avoid the need to know the number of links
        //  that are required.
        Vector links = new Vector();
        // dbName falls back to "" when the bean has no target name, but the ClusterName lookup is
        // given the raw target name.
        RacOverview obj = (RacOverview)getBean(pageInfo);          
        String dbName = obj.getTargetName();
        String clusterName = RacTargetUtil.getPropValue(pageInfo,obj.getTargetName(), obj.getTargetType(), "ClusterName");
        if (dbName == null)
            dbName = "";
        RacLinkFactory.addTargetLinks(pageInfo.getServletContext(), pageInfo.getServletRequest(), clusterName, dbName, 2, links);


        RacLinkFactory.addRacTopConsumersLink(pageInfo.getServletContext(), pageInfo.getServletRequest(), dbName, null, links);

        // Copy vector into array and return
        Link[] path = new Link [links.size()];
        links.copyInto(path);
        return path;
    }

    
    
    /*-----------------------*
     * REFRESH SUPPOERT      *
     *-----------------------*/

    protected String onChangeRefreshChoice(PageInfo pageInfo)
    {
	       String choice;
	        HttpServletRequest request = pageInfo.getServletRequest();
	        // The parameter is cleaned the same way as in setRequestAttributes before it is stored
	        // in the bean.
	        if ((choice = request.getParameter("refreshChoice")) != null)
	        {
	            if( choice!=null && choice.indexOf("<")>=0 )
	                choice = util.stringSubstitute(choice, "<", "&lt;");
                if( choice!=null && choice.indexOf(">")>=0 )
                    choice = util.stringSubstitute(choice, ">", "&gt;");
                if( choice!=null && choice.toLowerCase().indexOf("script")>=0 )
                    choice = "-1";

                
            }
            
            RacOverview ovBean = getRacOverviewBean(pageInfo);
    		if (choice == null)
    		{
    			request.setAttribute("refreshChoice", ovBean.getRefreshChoice());
    		}
    		else
    		{
    			request.setAttribute("refreshChoice", choice);
    			ovBean.setRefreshChoice(choice);
    		}

	        // Ends with onReload, so a changed choice takes effect together with fresh data and
	        // the default page.
	        return onReload(pageInfo);
    }


	/*-------------------------*
	 * PAGE HEADER             *
	 *-------------------------*/

    protected String getPageHeader(PageInfo pageInfo)
    {
        return getRacOverviewBean(pageInfo).getHeader();
    }


    /*--------------------------*
     * UTILITY METHODS          *
     *--------------------------*/
    
    static Class classForName(String className)
    {
        // Turns a ClassNotFoundException into a NoClassDefFoundError, an unchecked Error, so the
        // lazy field assignments above need no try block; a missing class fails with an Error
        // instead of returning null.
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
	
	
}
