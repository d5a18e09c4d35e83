/*
 * Serves the Streams overview page: an empty event picks the overview page and any other event
 * goes to the parent dispatcher. The overview bean is cached under one key and read by
 * setRequestAttributes, which exposes the capture, propagation and apply error flags, the bean, an
 * administration link and a window title. A refresh event records the refresh choice and
 * auto-refresh URL, then drops the cached bean so the next getStreamsOverviewBean call builds and
 * populates a new one from the EM connection. Message bundle classes are loaded on first use and
 * kept in static fields.
 */
package oracle.sysman.db.adm.dist.streams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.DBObjectLinkFactory;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emo.dist.streams.StreamsOverviewBean;

import org.apache.log4j.Category;

/**
 * Controller for main overview page
 */
public class StreamsOverviewController extends StreamsController
{
	public static final String OVERVIEW_MAIN_PAGE = "/database/dist/streams/streamsOverview";
	private static final Category s_log = Category.getInstance("eml.streams"); 
	private static final String MAIN_OVERVIEW_BEAN = "MAIN_OVERVIEW_BEAN";

	/**
	 * Method that returns navigator links
	 */
	public Link [] getNavigatorPath(PageInfo pageinfo)
	{
		if(s_log.isDebugEnabled()) s_log.debug("StreamsOverviewController : getNavigatorPath : IN");
		Vector links = new Vector();
		// get the specific jsp file
		pageinfo.getFileName();
		// Target links are added before the streams link, so the returned path lists the target
		// first and the streams entry last.
		DBObjectLinkFactory.addTargetLinks(pageinfo, links, 4);
		addStreamLink(pageinfo, links);
		
		Link[] navpath = new Link[links.size()];
		links.copyInto(navpath);
		if(s_log.isDebugEnabled()) s_log.debug("StreamsOverviewController : getNavigatorPath : OUT");
		return navpath;
	}

	/**
	 * Dispatch event
	 */
	protected String onEvent(String event, PageInfo pageInfo) throws ServletException, IOException
	{
		String page = null;

		if(s_log.isDebugEnabled()) s_log.debug("StreamsOverviewController : onEvent -> IN. Event ## "+event);

		// An event of only whitespace counts as empty and shows the overview page.
		if (event == null || (event.trim()).equals(""))
		{
			page = OVERVIEW_MAIN_PAGE;
		}
		else 
		{
			page = super.onEvent(event, pageInfo);
		}

		if(s_log.isDebugEnabled()) s_log.debug("StreamsOverviewController : onEvent -> OUT");
		return page;
	}

	protected Object getBean(PageInfo info)
	{
		return getStreamsOverviewBean(info);
	}

	protected String getDefaultPage()
	{
		return OVERVIEW_MAIN_PAGE;
	}

	/**
	 * Sets the common page attributes and, for the overview page, its own attributes.
	 */
	protected void setRequestAttributes(PageInfo info)
	{
		super.setRequestAttributes(info);

		HttpServletRequest request = info.getServletRequest();
		String fileName =  info.getFileName();
		if(s_log.isDebugEnabled()) s_log.debug("Inside setRequestAttribute the pagename is "+fileName);

		// The bundle class is loaded once and kept in the static field; only its name is passed on
		// to pick the localized bundle.
		ResourceBundle res = NLSUtil.getBundle((streamsMsgClass == null
				? (streamsMsgClass = loadClass("oracle.sysman.db.rsc.streams.StreamsMsg"))
				: streamsMsgClass).getName(), request);

		// Only the overview page gets these attributes; other pages keep just the common ones set
		// by super.
		if ( fileName.equals(OVERVIEW_MAIN_PAGE) )
		{
			StreamsOverviewBean bean = getStreamsOverviewBean(info);
			
			// Each error count maps to a flag: zero gives "N", any other value gives "Y". For
			// example, 3 apply errors set ApplyErrors to "Y".
			if (bean.getCaptureErrors()==0)
			{
				request.setAttribute("CaptureErrors", "N");
			}
			else
			{
				request.setAttribute("CaptureErrors", "Y");								
			}
			if (bean.getPropagationErrors()==0)
			{
				request.setAttribute("PropErrors", "N");						
			}
			else
			{
				request.setAttribute("PropErrors", "Y");						
			}
			if (bean.getApplyErrors()==0)
			{
				request.setAttribute("ApplyErrors", "N");												
			}
			else
			{
				request.setAttribute("ApplyErrors", "Y");						
			}
			request.setAttribute(MAIN_OVERVIEW_BEAN, bean);
			// The backURL parameter marks the overview as the page to return to from
			// administration.
			String pageUrl = super.getAdministrationURL(info) + "&backURL=overviewMain";
			request.setAttribute("AdministrationURL", pageUrl);			
			request.setAttribute("title", super.getWindowTitleText(info)+ res.getString("STREAMS"));
		}
	}

	/**
	 * Refreshes the overview statistics
	 */
	protected String onRefreshStatistics(PageInfo info)
	{
		if(s_log.isDebugEnabled()) s_log.debug(" StreamsOverviewController:onRefreshStatistics()");
		setupRefreshChoices(info);
		// Removing the cached bean makes the next getStreamsOverviewBean call create and populate
		// a new one.
		removeCachedObject(info, MAIN_OVERVIEW_BEAN);
		return OVERVIEW_MAIN_PAGE;
	}

	protected void setupRefreshChoices(PageInfo info)
	{
		HttpServletRequest request = info.getServletRequest();

		// If no refresh machanism is given by default
		String value = request.getParameter("refreshHome");
		// With no refreshHome parameter the page defaults to manual refresh (RT_MAN) with auto
		// refresh off; any value other than RT_MAN turns auto refresh on.
		if (value == null)
		{
			request.setAttribute("refreshHomeSelected", "RT_MAN");
			request.setAttribute("autoHomeRefresh", "false");
		}
		else
		{
			request.setAttribute("refreshHomeSelected", value);
			request.setAttribute("autoHomeRefresh", value.equals("RT_MAN") ? "false" : "true");
		}

		// String.valueOf on a null parameter gives the text "null", so the URL then carries
		// refreshHome=null.
		StringBuffer buffer = new StringBuffer();
		buffer.append(request.getContextPath())
											.append("/console/database/dist/streams/streamsOverview?event=refreshStatistics")
											.append("&refreshHome=")
											.append(encodeUrlParameter(String.valueOf(value)))
											.append(super.getTargetInfoForLink(info));

		request.setAttribute("autoRefreshUrl", buffer.toString());
	}

	private static String encodeUrlParameter(String value)
	{
		try
		{
			// UTF-8 is a charset every Java platform must support, so the empty-string fallback is
			// not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return "";
		}
	}

	/******************************************************/
	/********************* HELPER METHODS *****************/
	/******************************************************/
	/**
	 * Returns the cached overview bean, creating and populating it if needed
	 */
	private StreamsOverviewBean getStreamsOverviewBean(PageInfo pageInfo)
	{
		// A hit returns the cached bean as is; a miss creates and populates one.
		StreamsOverviewBean bean = (StreamsOverviewBean)getCachedObject(pageInfo, MAIN_OVERVIEW_BEAN);
		if(bean == null)
		{
			bean = new StreamsOverviewBean();
			try 
			{
				bean.populate(getEMConnection(pageInfo));
			} 
			catch(SQLException e)
			{
				// On a SQL failure the request gets an "errors" map with a localized title and the
				// exception message, and the new bean is still cached and returned.
				HttpServletRequest request = pageInfo.getServletRequest();
				ResourceBundle msgBundle = NLSUtil.getBundle((dbObjectMsgClass == null
						? (dbObjectMsgClass = loadClass("oracle.sysman.db.rsc.DBObjectMsg"))
						: dbObjectMsgClass).getName(), request);
				Hashtable errors = new Hashtable();
				errors.put("titleText", msgBundle.getString("SQL_ERROR"));
				errors.put("mainText", e.getMessage());
				request.setAttribute("errors", errors);
			}
		}
		setCachedObject(pageInfo, MAIN_OVERVIEW_BEAN, bean);
		return bean;
	}

	/**
	 * Method gets the helptopic for this page
	 */
	public String getHelpTopic(PageInfo info)
	{
		String fileName = info.getFileName();
		String topicName = null;
		// map jsp to topics here.
		if(fileName.equals(OVERVIEW_MAIN_PAGE))
			topicName = "strms_cs_streams_main";
		else
			topicName = null;
		return topicName;
	}

	/**
	 * Loads the class. 
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Turning the checked exception into an error lets the inline lazy-load expressions
			// call this without a try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/*****************************************************/
	/********************** CLASS VARIABLES **************/
	/*****************************************************/
	// loaded lazily on first use
	static Class streamsMsgClass;
	static Class dbObjectMsgClass;
}
