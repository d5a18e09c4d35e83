/*
 * Drives the queue pages of the streams area of a servlet console: onEvent routes each request's
 * "event" parameter to a handler, which fills beans from the form, runs an action and returns the
 * name of the page to render. A handler that leaves the area instead sets a PageForward and
 * returns null. Per-page beans (queue list, start/stop action, message list, purge condition, host
 * credentials, subscriber list, statistics) are built on demand by private getters and kept
 * through getCachedObject/setCachedObject under fixed keys, so actions that must start fresh first
 * remove those keys. getBean(pageInfo, pageName) maps a page name to its bean, onSubmitForm copies
 * request parameters into it and validates it, and setRequestAttributes publishes the beans,
 * headers, titles and URLs each page reads before it renders. A selected table row arrives as a
 * page-relative index and is turned into an absolute row index against the cached list.
 */
package oracle.sysman.db.adm.dist.streams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.db.adm.AdminObjectInfoException;
import oracle.sysman.db.adm.DBObjectLinkFactory;
import oracle.sysman.db.adm.RootController;
import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.rsc.DBObjectMsg;
import oracle.sysman.db.rsc.streams.AQMsg;
import oracle.sysman.db.rsc.streams.StreamsMsg;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.admObj.AdminObject;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.http.Em2goUtil;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.DBObjectDescriptor;
import oracle.sysman.emo.adm.DBObjectDescriptors;
import oracle.sysman.emo.adm.SelectSchemaObject;
import oracle.sysman.emo.adm.Validation;
import oracle.sysman.emo.dist.streams.BufferedQueueStats;
import oracle.sysman.emo.dist.streams.PropagationStats;
import oracle.sysman.emo.dist.streams.PropagationStatsList;
import oracle.sysman.emo.dist.streams.PurgeCondition;
import oracle.sysman.emo.dist.streams.Queue;
import oracle.sysman.emo.dist.streams.QueueActionObject;
import oracle.sysman.emo.dist.streams.QueueAttributes;
import oracle.sysman.emo.dist.streams.QueueCommandHandler;
import oracle.sysman.emo.dist.streams.QueueDataSource;
import oracle.sysman.emo.dist.streams.QueueMessageDetails;
import oracle.sysman.emo.dist.streams.QueueMessageList;
import oracle.sysman.emo.dist.streams.QueueMessageStatsBean;
import oracle.sysman.emo.dist.streams.QueueSubsDataSource;
import oracle.sysman.emo.dist.streams.QueueUIDataSource;
import oracle.sysman.emo.dist.streams.qtable.QueueTableSegment;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * Controller for the queue management pages.
 *
 */
public class QueueController extends StreamsController
{

	public static final String PAGE_FORWARD_ATTR = "fwdRqd";
	/**
	 * Parameter names put into the URLs of the subscribers and schedules pages; QTABLENAME is also
	 * read back by the purge, message and subscriber getters, first as a request parameter and
	 * then as a request attribute.
	 */
	public static final String QNAME = "QNAME";
	public static final String QTABLENAME = "QTABLENAME";
	public static final String QSCHEMA = "QSCHEMA";
	public static final String QTYPE = "QTYPE";
	/**
	 * Carried as the text "true" or "false", either as a request attribute set by onActionEvent or
	 * as a parameter on later requests, and turned into a boolean with Boolean.valueOf, so a
	 * missing value counts as false.
	 */
	public static final String IS_80_COMPATIBLE = "IS_80_COMPATIBLE";
	public static final String IS_SECURE_QTABLE = "IS_SECURE_QTABLE";
	/**
	 * Values of the "refreshHome" choice on the statistics pages; setupRefreshChoices turns auto
	 * refresh off only for REAL_TIME_MANUAL and on for any other posted choice.
	 */
	public static final String REAL_TIME_60 = "RT_60";
	public static final String REAL_TIME_MANUAL = "RT_MAN";
	/**
	 * Default page of this controller: it is returned for an empty event, for an action with no
	 * selection, after every redisplay, and is what getBean(pageInfo, null) falls back to.
	 */
	protected static String QUEUES_LIST_PAGE = "/database/dist/streams/queue/queuesList";

	/**
	 * Every debug call below is wrapped in isDebugEnabled so the message strings are only built
	 * when debug logging is on.
	 */
	private static final Category s_log = Category
			.getInstance("eml.streams");

	/**
	 * Used both as the cache key of the queue list data source and as the request attribute the
	 * list page reads; getCachedKey passes this key through unchanged.
	 */
	private static final String QUEUE_LIST_BEAN = "QUEUE_LIST_BEAN";
	/**
	 * Cache keys of the host credentials bean used by the purge confirmation and of the subscriber
	 * list shown in the selection popup; onActionEvent and the showSubsLov event remove them so
	 * they are rebuilt for the current queue.
	 */
	private static final String PURGE_CREDS_BEAN = "PURGE_CREDS_BEAN";
	private static final String SUBS_LOV_BEAN = "SUBS_LOV_BEAN";

	/**
	 * Request attribute names under which the queue admin bean and its current attributes are
	 * published to the create and edit pages.
	 */
	private static final String QUEUE_ADMIN_BEAN = "queueAdminBean";

	private static final String PURGE_MESSAGE_STATUS_PAGE = "/database/dist/streams/queue/purgeMessageStatus";
	private static final String QUEUE_CREATE_OPTIONS_PAGE = "/database/dist/streams/queue/createQueue";
	private static final String CREATE_NORMAL_ANYDATA_QUEUE_PAGE = "/database/dist/streams/queue/createNormalQueue";
	private static final String CREATE_NORMAL_FIXED_QUEUE_PAGE = "/database/dist/streams/queue/createNormalFixedQueue";
	private static final String CREATE_EXCEPTION_QUEUE_PAGE = "/database/dist/streams/queue/createExceptionQueue";
	private static final String CREATE_NON_PERSISTENT_QUEUE_PAGE = "/database/dist/streams/queue/createNonPersistentQueue";
	private static final String CREATE_ANYDATA_QTABLE_PAGE = "/database/dist/streams/queue/createAnydataQTable";

	private static final String MESSAGE_LIST_PAGE = "/database/dist/streams/queue/messageList";
	/**
	 * Serves as both the cache key and the request attribute of the message list; onActionEvent
	 * removes it so a newly selected queue gets its own list.
	 */
	private static final String MESSAGE_LIST_BEAN = "messageListBean";

	/**
	 * Cache key of the message state details; the showStateDetails event removes it so each click
	 * loads the details of the message that was just chosen.
	 */
	private static final String MESSAGE_STATE_DETAILS_BEAN = "messageStateDetailsBean";
	private static final String STATE_DETAILS_PAGE = "/database/dist/streams/queue/messageDetails";
	private static final String STATE_DETAILS_BEAN = "stateDetailsBean";

	private static final String PURGE_PAGE = "/database/dist/streams/queue/purgeMessage";
	private static final String SHOW_PURGE_SQL_PAGE = "/database/dist/streams/queue/showPurgeSQL";
	private static final String PURGE_CONFIRMATION_PAGE = "/database/dist/streams/queue/purgeConfirmation";
	private static final String SUBS_LOV_PAGE = "/database/dist/streams/queue/selectQueueSubs";
	/**
	 * Cache key and request attribute of the purge condition; it is dropped whenever a display or
	 * purge action starts from the queue list.
	 */
	private static final String PURGE_CONDITION_BEAN = "purgeConditionBean";

	// event handling
	private static final String CREATE_QUEUE_OF_SELECTED_TYPE = "createQueueOfSelectedType";

	private static final String EDIT_QUEUE_PAGE = "/database/dist/streams/queue/editQueue";
	private static final String QUEUE_MAIN_BEAN = "queueMainBean";
	/**
	 * Page on which subscribers are managed; onActionEvent redirects to it with the queue's names
	 * and flags, and the listed request parameters are copied onto that URL by
	 * ParamUtil.appendParams.
	 */
	private static final String SUBSCRIBERS_PAGE = "/console/database/dist/streams/queueSubscriber";
	private static final String SUBSCRIBERS_PAGE_PARAMS = "target,type";

	private static final String SCHEDULES_PAGE = "/console/database/dist/streams/queueSchedule";
	private static final String SCHEDULES_PAGE_PARAMS = "target,type";

	/**
	 * Cache key of the start/stop action object; doResetBean removes it on each redisplay, so the
	 * next start or stop builds a new one for the selected queue.
	 */
	private static final String QUEUE_ACTION_BEAN = "queueActionBean";
	private static final String QUEUE_START_STOP_OPTION_PAGE = "/database/dist/streams/queue/queueStartStopOption";

	/**
	 * Event names compared in onEvent; SHOW_BUFFQ_STATS, SHOW_QUEUE_MESSAGE_STATS and
	 * SHOW_PROPAGATION_STATS each drop the cached statistics before their page is shown.
	 */
	private static final String CREATE_NEW_QTABLE = "createNewQTable";
	private static final String SHOW_BUFFQ_STATS = "showBuffQStats";
	private static final String GO_BACK = "goBack";

	private static final String BUFFERED_QUEUE_STATS_PAGE = "/database/dist/streams/queue/bufferedQueueStats";
	/**
	 * The statistics bean keys are both cache keys and request attribute names, and
	 * onRefreshStatistics and the SHOW_STATISTICS action remove all three of them together.
	 */
	private static final String BUFFERED_QUEUE_STATS_BEAN = "buffQStatsBean";

	private static final String SHOW_QUEUE_MESSAGE_STATS = "showQueueMsgStats";
	private static final String QUEUE_MESSAGE_STATS_PAGE = "/database/dist/streams/queue/queueMessageStats";
	private static final String QUEUE_MESSAGE_STATS_BEAN = "queueMessageStatsBean";

	private static final String SHOW_PROPAGATION_STATS = "showPropagationStats";
	private static final String PROPAGATION_STATS_PAGE = "/database/dist/streams/queue/propagationStats";
	private static final String PROPAGATION_STATS_BEAN = "propagationStatsList";

	/**
	 * Request attribute names for the administration, queue tables and transformations links that
	 * setRequestAttributes puts on the queue list page.
	 */
	private static final String ADMINISTRATION_URL = "AdministrationURL";
	private static final String QUEUE_TABLES_URL = "QueueTablesURL";
	private static final String TRANSFORMATIONS_URL = "TransformationsURL";

	/**
	 * Returns the cache key; the queue list bean is cached under its own
	 * name.
	 */
	public String getCachedKey(PageInfo pageInfo, String className)
	{

		HttpServletRequest request = pageInfo.getServletRequest();
		String cacheKey = null;
		// Only the queue list key is used exactly as given; any other class name is passed to the
		// base class, which derives the key.
		if (className.equals(QUEUE_LIST_BEAN))
		{
			cacheKey = className;
		}
		else
			cacheKey = super.getCachedKey(pageInfo, className);
		return cacheKey;
	}

	/**
	 * For the trail
	 */
	public Link[] getNavigatorPath(PageInfo pageInfo)
	{

		if (s_log.isDebugEnabled())
		{
			s_log.debug("QueuesController : getNavigatorPath : IN");
		}

		String pageName = pageInfo.getFileName();

		Vector links = new Vector();
		// Target crumbs are added first, then the message tab link, then the page-specific crumbs
		// below, so the order of these calls is the left-to-right order of the trail.
		DBObjectLinkFactory.addTargetLinks(pageInfo, links, 4);

		addMessageTabLink(pageInfo, links);

		// The queue list is the top of this area and gets no crumb of its own, nor does the
		// schema picker it opens.
		if (!pageName.equals(QUEUES_LIST_PAGE) && !pageName.equals(SELECT_SCHEMA_PAGE))
		{

			// The storage parameters page of an anydata queue is reached from the anydata create
			// page, so a "Create Queue" crumb back to that page is inserted first. Its URL posts
			// redisplayAnydataCreatePage, and its header is built the same way getHeader builds
			// the header of the anydata create page.
			if (pageName.equals(CREATE_ANYDATA_QTABLE_PAGE))
			{
				ResourceBundle rb = ResourceBundle.getBundle(DBObjectMsg.class
						.getName(), NLSUtil.getClientLocale(pageInfo
						.getServletRequest()));
				ResourceBundle aqRb = ResourceBundle
						.getBundle(AQMsg.class.getName(), NLSUtil
								.getClientLocale(pageInfo.getServletRequest()));
				String otype = rb.getString("QUEUE");
				Queue queue = getQueueAdminBean(pageInfo);
				String oname = queue.getName();
				String header = super.getHeader(pageInfo, otype, oname);
				header = header
						+ ": "
						+ aqRb.getString("NORMAL_ANYDATA_QUEUE");
				HashMap props = new HashMap();
				props.put("event", "redisplayAnydataCreatePage");
				String url = URLUtil.getURL("/console/database/dist/streams/queue", props);
				url = ParamUtil.appendParams(url,
						"target,type,objectType,otype", pageInfo
								.getServletRequest());
				DBObjectLinkFactory.addLink(pageInfo.getServletRequest(),
						links, "Create Queue", url, null, null, header);
			}
			else if (pageName.equals(STATE_DETAILS_PAGE))
			{
				ResourceBundle aqRb = ResourceBundle
						.getBundle(AQMsg.class.getName(), NLSUtil
								.getClientLocale(pageInfo.getServletRequest()));
				String qName = getOname(pageInfo);
				String header = aqRb.getString("DISPLAY_MESSAGES")
						+ ": " + qName;
				DBObjectLinkFactory.addLink(pageInfo.getServletRequest(),
						links, "Display Messages",
						getDisplayMessagesListPageURL(pageInfo), null, null,
						header);
			}
			// Last crumb is the current page itself, labelled with the header getHeader builds for
			// it.
			DBObjectLinkFactory.addLink(pageInfo.getServletRequest(), links,
					pageInfo.getPath(), "www", null,
					null, getHeader(pageInfo));

		}
		// The trail is collected in a Vector and copied into the array the framework expects.
		Link[] path = new Link[links.size()];
		links.copyInto(path);

		if (s_log.isDebugEnabled())
		{
			s_log.debug("QueuesController : getNavigatorPath : OUT");
		}

		return path;

	}

	/**
	 * For the Help tab
	 */
	public String getHelpTopic(PageInfo pageInfo)
	{
		// The topic is chosen by the file name of the page being rendered; any page not listed
		// here uses the base class topic.
		String pageName = pageInfo.getFileName();
		String topic = null;
		if (pageName.equals(QUEUES_LIST_PAGE))
		{
			topic = "strms_cs_streams_messaging";
		}
		else if (pageName.equals(QUEUE_CREATE_OPTIONS_PAGE))
		{
			topic = "strms_cs_create_queue";
		}
		else if (pageName.equals(CREATE_NORMAL_ANYDATA_QUEUE_PAGE))
		{
			topic = "strms_cs_create_queue_normal_sysanydata";
		}
		else if (pageName.equals(CREATE_ANYDATA_QTABLE_PAGE))
		{
			topic = "strms_cs_specify_storage_parameters";
		}
		else if (pageName.equals(CREATE_NORMAL_FIXED_QUEUE_PAGE))
		{
			topic = "strms_cs_create_queue_normal_object";
		}
		else if (pageName.equals(CREATE_EXCEPTION_QUEUE_PAGE))
		{
			topic = "strms_cs_create_queue_exception";
		}
		else if (pageName.equals(CREATE_NON_PERSISTENT_QUEUE_PAGE))
		{
			topic = "strms_cs_create_queue_nonpersistent";
		}
		else if (pageName.equals(QUEUE_START_STOP_OPTION_PAGE))
		{
			// The start/stop page has two topics chosen by the cached action. When no action
			// object can be built (sname or oname missing), the topic stays null and the base
			// topic is not used.
			QueueActionObject actionBean = getQueueActionObject(pageInfo);
			if (actionBean != null)
			{
				if (actionBean.isStartQueueAction())
				{
					topic = "strms_cs_start_queue_name";
				}
				else
				{
					topic = "strms_cs_stop_queue_name";
				}
			}
		}
		else if (pageName.equals(EDIT_QUEUE_PAGE))
		{
			topic = "strms_cs_edit_queue";
		}
		else if (pageName.equals(MESSAGE_LIST_PAGE))
		{
			topic = "strms_cs_messages_queue_name";
		}
		else if (pageName.equals(STATE_DETAILS_PAGE))
		{
			topic = "strms_cs_message_details";
		}
		else if (pageName.equals(PROPAGATION_STATS_PAGE))
		{
			topic = "strms_cs_propagation_statistics_queue_name";
		}
		else if (pageName.equals(BUFFERED_QUEUE_STATS_PAGE))
		{
			topic = "strms_cs_queue_statistics_queue_name_buffered";
		}
		else if (pageName.equals(QUEUE_MESSAGE_STATS_PAGE))
		{
			topic = "strms_cs_message_statistics_queue_name";
		}
		else if (pageName.equals(PURGE_PAGE))
		{
			topic = "strms_cs_purge_queue_name";
		}
		else
		{
			topic = super.getHelpTopic(pageInfo);
		}

		return topic;

	}

	/**
	 * Sets the selected schema and queue as request attributes for the edit,
	 * delete and createLike events.
	 * 
	 */
	protected PageForward handleEvent(PageInfo pageInfo) throws ServletException, IOException
	{

		HttpServletRequest request = pageInfo.getServletRequest();

		String event = Em2goUtil.getParameterFromRequest(request,
				"event");
		// For edit, delete and createLike, the queue is resolved before the base class handles the
		// event: from the selected row of the submitted table when there is one, otherwise from
		// the sname and oname parameters.
		if (event != null && (event.equals("edit") || event.equals("delete") || event.equals("createLike")))
		{
			int selectedIndex = getSelectedIndex(pageInfo);
			String schemaName = null;
			String queueName = null;
			if (selectedIndex != -1)
			{ // NOT value of UIDataSource.NONE_SELECTED;
				QueueDataSource bean = (QueueDataSource) getBean(pageInfo,
						request.getParameter("pageName"));

				// In the queue list data, column 0 is read as the queue name and column 2 as its
				// schema; onActionEvent reads the same columns.
				queueName = (String) bean.getDataAt(selectedIndex, 0);
				schemaName = (String) bean.getDataAt(selectedIndex, 2);
			}
			else
			{
				if (s_log.isDebugEnabled())
				{
					s_log
							.debug("SelecteIndex is null .Will get from the URL");
				}
				schemaName = request.getParameter("sname");
				queueName = request.getParameter("oname");
			}
			if (s_log.isDebugEnabled())
			{
				s_log.debug("The selected queue is " + queueName
						+ " and the schema is " + schemaName);
			}
			// Set before super.handleEvent runs, which then processes the event with these
			// attributes already on the request.
			request.setAttribute("sname", schemaName);
			request.setAttribute("oname", queueName);
		}

		return super.handleEvent(pageInfo);

	}

	/**
	 * When one of the actions are selected from the 'Action' drop down in the
	 * Queues list page, this method is called and correct page is forwarded
	 * based on the selected Action.
	 * 
	 * @param pageInfo
	 * @return Page to forward to
	 * @throws IOException
	 * @throws ServletException
	 */
	protected String onActionEvent(PageInfo pageInfo) throws ServletException,
			IOException
	{

		if (s_log.isDebugEnabled())
		{
			s_log.debug("QueueController.onActionEvent:IN");
		}

		String forwardPage = QUEUES_LIST_PAGE;

		HttpServletRequest request = pageInfo.getServletRequest();

		// Get the action and store in the bean
		QueueUIDataSource queueUIDataSource = ((QueueDataSource) getBean(
				pageInfo, QUEUES_LIST_PAGE)).getUIDataSource();
		// The action chosen in the list's drop down is held in the UI data source of the cached
		// queue list, which onSubmitForm has just filled from the form.
		String actionID = queueUIDataSource.getSelectedActionTypeID();

		if (actionID != null)
		{

			// With no selected row the names stay null and are still set as request attributes;
			// each branch below that needs the row checks for a null bean and returns to the list.
			int selectedIndex = getSelectedIndex(pageInfo);
			String schemaName = null;
			String queueName = null;
			String queueTable = null;
			String qType = null;
			QueueDataSource bean = null;

			if (selectedIndex != -1)
			{ // NOT value of UIDataSource.NONE_SELECTED;
				bean = (QueueDataSource) getBean(pageInfo, request
						.getParameter("pageName"));

				queueName = (String) bean.getDataAt(selectedIndex, 0);
				schemaName = (String) bean.getDataAt(selectedIndex, 2);
				// Column 1 is read as the queue table; it is passed on as QTABLENAME so the purge,
				// message and subscriber getters can build their beans.
				queueTable = (String) bean.getDataAt(selectedIndex, 1);
				qType = bean.getQueueTypeID(selectedIndex);
			}

			request.setAttribute("sname", schemaName);
			request.setAttribute("oname", queueName);

			if (actionID.equals("QUEUE_START")
					|| actionID.equals("QUEUE_STOP"))
			{

				// The same cached action object serves start and stop; setting the action ID each
				// time makes it follow the choice just made in the drop down.
				QueueActionObject queueActionObject = getQueueActionObject(pageInfo);
				if (queueActionObject != null)
				{
					queueActionObject.setActionID(actionID);
				}
				if (queueActionObject == null || bean == null)
				{
					return QUEUES_LIST_PAGE;
				}

				// Columns 4 and 5 are read as Integers, with 1 taken as enabled. For a start,
				// enqueue 1 and dequeue 0 give enqueueEnabled true and dequeueEnabled false; for a
				// stop, a 0 marks that side as already disabled.
				int enqueueEnabled = ((Integer) bean.getDataAt(selectedIndex,
						4)).intValue();
				int dequeueEnabled = ((Integer) bean.getDataAt(selectedIndex,
						5)).intValue();

				if (queueActionObject.isStartQueueAction())
				{

					if (enqueueEnabled == 1)
					{
						request.setAttribute("enqueueEnabled", new Boolean(
								"true"));
					}
					else
					{
						request.setAttribute("enqueueEnabled", new Boolean(
								"false"));
					}
					if (dequeueEnabled == 1)
					{
						request.setAttribute("dequeueEnabled", new Boolean(
								"true"));
					}
					else
					{
						request.setAttribute("dequeueEnabled", new Boolean(
								"false"));
					}

				}
				else
				{
					if (enqueueEnabled == 0)
					{
						request.setAttribute("enqueueDisabled", new Boolean(
								"true"));
					}
					else
					{
						request.setAttribute("enqueueDisabled", new Boolean(
								"false"));
					}
					if (dequeueEnabled == 0)
					{
						request.setAttribute("dequeueDisabled", new Boolean(
								"true"));
					}
					else
					{
						request.setAttribute("dequeueDisabled", new Boolean(
								"false"));
					}
				}

				// Exception queues set notExceptionQueue to false for the start/stop options page;
				// any other type sets it to true.
				qType = bean.getQueueTypeID(selectedIndex);
				if (qType.equals("EXCEPTION_QUEUE"))
				{
					request.setAttribute("notExceptionQueue", new Boolean(
							false));
				}
				else
				{
					request.setAttribute("notExceptionQueue", new Boolean(true));
				}

				forwardPage = QUEUE_START_STOP_OPTION_PAGE;

			}
			else if (actionID.equals("DISPLAY_MESSAGES")
					|| actionID.equals("PURGE"))
			{
				if (bean == null)
				{
					return QUEUES_LIST_PAGE;
				}

				// Purge condition, credentials and message list are dropped so they are rebuilt
				// for the newly selected queue instead of the last one viewed.
				removeCachedObject(pageInfo, PURGE_CONDITION_BEAN);
				removeCachedObject(pageInfo, PURGE_CREDS_BEAN);
				removeCachedObject(pageInfo, MESSAGE_LIST_BEAN);
				// Stored as request attributes because the bean getters fall back to attributes
				// when the parameter is missing on this first request.
				request.setAttribute(QTABLENAME, queueTable);

				boolean is80Compatible = bean
						.isCompatibleWith80(selectedIndex);
				if (is80Compatible)
				{
					request.setAttribute(IS_80_COMPATIBLE, "true");
				}
				else
				{
					request.setAttribute(IS_80_COMPATIBLE, "false");
				}

				if (actionID.equals("DISPLAY_MESSAGES"))
				{
					// Message display is refused for non-persistent queues; the list is shown
					// again with an information message instead.
					boolean bDisplayMessageApplicable = isMessageDisplayApplicable(pageInfo);
					if (!bDisplayMessageApplicable)
					{
						ResourceBundle aqRb = NLSUtil
								.getBundle(AQMsg.class.getName(), request);
						ResourceBundle rb = NLSUtil.getBundle(
								DBObjectMsg.class.getName(), request);
						Hashtable info = new Hashtable();
						info.put("titleText", rb
								.getString("INFORMATION"));
						String msg = aqRb
								.getString("MESSAGES_DISP_NOT_APPLICABLE");
						info.put("mainText", msg);
						request.setAttribute("info", info);
						return QUEUES_LIST_PAGE;
					}
					forwardPage = MESSAGE_LIST_PAGE;
				}
				else
				{
					// Purge is refused for 8.0-compatible queues, with an information message on
					// the list.
					boolean bPurgeApplicable = isPurgeApplicable(pageInfo);
					if (!bPurgeApplicable)
					{
						ResourceBundle aqRb = NLSUtil
								.getBundle(AQMsg.class.getName(), request);
						ResourceBundle rb = NLSUtil.getBundle(
								DBObjectMsg.class.getName(), request);
						Hashtable info = new Hashtable();
						info.put("titleText", rb
								.getString("INFORMATION"));
						String msg = aqRb.getString("PURGE_NOT_APPLICABLE");
						info.put("mainText", msg);
						request.setAttribute("info", info);
						return QUEUES_LIST_PAGE;
					}
					forwardPage = PURGE_PAGE;
				}
			}
			else if (actionID.equals("SUBSCRIBERS"))
			{
				if (bean == null)
				{
					return QUEUES_LIST_PAGE;
				}

				// Exception queues and queues without multiple subscribers get a message naming
				// the queue instead of the subscribers page.
				boolean check = canQueueHaveMultipleSubscribers(selectedIndex,
						bean);
				if (!check)
				{
					ResourceBundle aqRb = NLSUtil.getBundle(AQMsg.class
							.getName(), request);
					ResourceBundle rb = NLSUtil.getBundle(
							DBObjectMsg.class.getName(), request);
					Hashtable info = new Hashtable();

					info.put("titleText", rb.getString("INFORMATION"));
					MessageFormat msgFmt = new MessageFormat(aqRb
							.getString("MULTIPLE_SUBSCRIBER_MSG"));
					Object objArray[] =
					{ getOname(pageInfo) };
					String msg = msgFmt.format(objArray);

					info.put("mainText", msg);
					request.setAttribute("info", info);
					return QUEUES_LIST_PAGE;
				}

				// The queue's names, type and table flags travel as URL parameters because the
				// subscribers page lives under another controller path.
				HashMap props = new HashMap();
				props.put(QNAME, queueName);
				props.put(QTABLENAME, queueTable);
				props.put(QSCHEMA, schemaName);
				props.put(QTYPE, qType);
				props.put("objectType", "SUBSCRIBER");
				props.put("otype", "SUBSCRIBER");
				boolean is80Compatible = bean
						.isCompatibleWith80(selectedIndex);
				if (is80Compatible)
				{
					props.put(IS_80_COMPATIBLE, "true");
				}
				else
				{
					props.put(IS_80_COMPATIBLE, "false");
				}
				boolean isSecureQueueTable = bean
						.isSecureQueueTable(selectedIndex);
				if (isSecureQueueTable)
				{
					props.put(IS_SECURE_QTABLE, "true");
				}
				else
				{
					props.put(IS_SECURE_QTABLE, "false");
				}
				String baseURL = URLUtil.getURL(request.getContextPath()
						+ SUBSCRIBERS_PAGE, props);
				baseURL = ParamUtil.appendParams(baseURL,
						SUBSCRIBERS_PAGE_PARAMS, request);

				baseURL = replaceString(baseURL);

				// The redirect is handed to the framework through setPageForward; returning null
				// tells the caller there is no page of this controller to render.
				setPageForward(pageInfo, new PageForward(baseURL, true));
				return null;

			}
			else if (actionID.equals("SHOW_STATISTICS"))
			{
				if (s_log.isDebugEnabled())
				{
					s_log.debug("##### SHOW STATISTICS  " + actionID
							+ " QUEUETYPE: " + qType);
				}
				// All three statistics caches are dropped so the page built next reads fresh
				// numbers for the selected queue.
				removeCachedObject(pageInfo, QUEUE_MESSAGE_STATS_BEAN);
				removeCachedObject(pageInfo, BUFFERED_QUEUE_STATS_BEAN);
				removeCachedObject(pageInfo, PROPAGATION_STATS_BEAN);

				request.setAttribute(QTYPE, qType);

				if (selectedIndex != -1)
				{
					// Column 10 is read as the message type, where 1 marks a buffered queue; the
					// resulting isBufferQueue attribute is read by getPropagationStatsList.
					Integer queueMsgType = ((Integer) bean.getDataAt(
							selectedIndex, 10));
					int i = queueMsgType.intValue();
					if (i == 1)
					{ // 1 means Buffered
						request.setAttribute("isBufferQueue", "true");
					}
					else
					{
						request.setAttribute("isBufferQueue", "false");
					}
				}
				// Control to the Corresponding Page
				if (qType != null && qType.trim().equals("NORMAL_QUEUE_ID"))
				{
					if (s_log.isDebugEnabled())
					{
						s_log.debug("##### RETURNING PROPSTATS PAGE");
					}
					forwardPage = PROPAGATION_STATS_PAGE;
				}
				else
				{
					if (s_log.isDebugEnabled())
					{
						s_log.debug("##### RETURNING MESSAGE STATS PAGE");
					}
					forwardPage = QUEUE_MESSAGE_STATS_PAGE;
				}

			}
			else if (actionID.equals("PROPAGATION_SCHEDULES"))
			{
				// The schedules check refuses non-persistent and exception queues and passes when
				// no row is selected.
				boolean bPropSchedule = isPropagationScheduleApplicable(pageInfo);
				if (!bPropSchedule)
				{
					ResourceBundle aqRb = NLSUtil.getBundle(AQMsg.class
							.getName(), request);
					ResourceBundle rb = NLSUtil.getBundle(
							DBObjectMsg.class.getName(), request);
					Hashtable info = new Hashtable();
					info.put("titleText", rb.getString("INFORMATION"));
					String msg = aqRb
							.getString("PROP_SCHEDULE_NOT_APPLICABLE");
					info.put("mainText", msg);
					request.setAttribute("info", info);
					return QUEUES_LIST_PAGE;
				}

				HashMap props = new HashMap();
				props.put(QNAME, queueName);
				props.put(QSCHEMA, schemaName);
				props.put("objectType", "PROPAGATIONSCHEDULE");
				props.put("otype", "PROPAGATIONSCHEDULE");
				String baseURL = URLUtil.getURL(request.getContextPath()
						+ SCHEDULES_PAGE, props);
				baseURL = ParamUtil.appendParams(baseURL, SCHEDULES_PAGE_PARAMS,
						request);

				setPageForward(pageInfo, new PageForward(baseURL, true));
				return null;

			}
		}
		else
		{
			// Nothing selected in the drop down.
			return QUEUES_LIST_PAGE;
		}

		// An action ID not matched by any branch leaves forwardPage at the queue list.
		return forwardPage;
	}

	protected String onDoDelete(PageInfo pageInfo, String objectType)
			throws ServletException, IOException
	{
		HttpServletRequest request = pageInfo.getServletRequest();

		// The base class performs the delete and reports failures through the "errors" request
		// attribute, which is read right after it returns.
		super.onDoDelete(pageInfo, objectType);
		Hashtable errors = (Hashtable) request.getAttribute("errors");
		if (errors != null && !errors.isEmpty())
		{
			ResourceBundle strmRb = NLSUtil.getBundle(StreamsMsg.class
					.getName(), request);
			String privMessage = strmRb.getString("INSUFF_PRIVILEGES");
			// A failed delete gets the insufficient privileges text added under the key " " next
			// to whatever errors the base class put there.
			errors.put(" ", privMessage);
		}
		else
		{
			ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),
					request);
			String sname = request.getParameter("sname");
			String oname = request.getParameter("oname");
			sname = BeanUtils.prepForDisplay(sname);
			oname = BeanUtils.prepForDisplay(oname);

			// The object type is turned into its display text by upper-casing it as a bundle key,
			// e.g. "queue" looks up "QUEUE".
			if (objectType != null)
				objectType = rb.getString(objectType.toUpperCase());
			MessageFormat msgFmt = new MessageFormat(rb
					.getString("SUCCESS_DEL_OBJ_WITH_ARGS"));
			String qname = null;
			// The name is schema-qualified only when a schema was given: sname "HR" and oname "Q1"
			// give "HR.Q1", an empty sname gives "Q1".
			if (sname != null && !sname.equals(""))
				qname = sname + "." + oname;
			else
				qname = oname;
			Object objArray[] =
			{ objectType, qname };
			String msg = msgFmt.format(objArray);
			request.setAttribute("operation_successful", msg);
		}

		// Success or failure, the queue list is refreshed and shown again.
		return onRedisplay(pageInfo);
	}

	protected String getCreateCancelURL(PageInfo pageInfo)
	{

		HttpServletRequest request = pageInfo.getServletRequest();
		HashMap props = new HashMap();
		// Cancelling a create returns to this controller with a redisplay, marked with
		// lastEvent=create.
		props.put("event", "redisplay");
		props.put("lastEvent", "create");

		String baseURL = URLUtil.getURL(request.getContextPath()
				+ "/console/database/dist/streams/queue", props);
		baseURL = ParamUtil.appendParams(baseURL, "target,type,objectType,otype", request);
		// objectType=QUEUE is added after the copied parameters, so the URL carries it whether or
		// not the request had one.
		baseURL = baseURL + "&objectType=" + "QUEUE";

		return baseURL;
	}

	/**
	 * Returns the URL that posts back to the current page after the SQL has
	 * been shown.
	 */
	protected String getBackURL(PageInfo pageInfo)
	{
		// Posts finishShowSql back to the current page path, with the submitted page name passed
		// as prevPage.
		String baseURL = pageInfo.getServletRequest().getContextPath()
				+ "/console/" 
				+ pageInfo.getPath() 
				+ "?event=finishShowSql"
				+ "&prevPage="
				+ pageInfo.getServletRequest().getParameter("pageName");
		String sname = pageInfo.getServletRequest().getParameter(
				"sname");

		// sname is copied only when the request has it; the other listed parameters are copied in
		// both cases.
		if (sname != null)
			return ParamUtil.appendParams(baseURL,
					"target,type,sname,oname,otype,objectType,cancelURL",
					pageInfo.getServletRequest());
		else
			return ParamUtil.appendParams(baseURL,
					"target,type,oname,otype,objectType,cancelURL",
					pageInfo.getServletRequest());
	}

	protected String getDeleteURL(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		HashMap props = new HashMap();
		// Schema and queue come from getSname and getOname, so the confirmation page built by
		// onDelete posts doDelete for the same queue it names.
		String sname = getSname(pageInfo);
		props.put("sname", sname);
		String oname = getOname(pageInfo);
		props.put("oname", oname);
		props.put("event", "doDelete");

		String baseURL = URLUtil.getURL(request.getContextPath()
				+ "/console/database/dist/streams/queue", props);
		baseURL = ParamUtil.appendParams(baseURL, "target,type,objectType,otype", request);

		return baseURL;
	}

	/**
	 * Removes the cached queue action bean.
	 */
	protected void doResetBean(PageInfo pageInfo)
	{

		// Dropping the action object means the next start or stop builds a new one with the queue
		// selected at that time.
		removeCachedObject(pageInfo, QUEUE_ACTION_BEAN);
	}

	/*
	 * Redisplays the queue list after the start/stop options page is applied.
	 */
	protected String handleApply(PageInfo pageInfo) throws ServletException,
			IOException
	{
		if (s_log.isDebugEnabled())
		{
			s_log.debug("QueueController.handleApply :IN");
		}
		// The base class applies first; its result is kept unless the submitted page is the
		// start/stop options page.
		String retPageName = super.handleApply(pageInfo);
		if (s_log.isDebugEnabled())
		{
			s_log
					.debug("QueueController.handleApply :The page from super is "
							+ retPageName);
		}
		HttpServletRequest request = pageInfo.getServletRequest();
		String pageName = request.getParameter("pageName");
		if (pageName != null && pageName
				.equals(QUEUE_START_STOP_OPTION_PAGE))
		{
			// After a start or stop, onRedisplay reloads the list and drops the action object, so
			// the list page is shown.
			retPageName = onRedisplay(pageInfo);
		}

		return retPageName;
	}

	protected Hashtable onApply(PageInfo pageInfo) throws ServletException,
			IOException
	{
		HttpServletRequest request = pageInfo.getServletRequest();

		String pageName = request.getParameter("pageName");
		Hashtable errors = null;
		Queue queue = null;
		QueueAttributes attrs = null;
		try
		{
			// The duplicate check runs only on the anydata create page and only while a queue is
			// being created, never on edit.
			if (pageName != null
					&& pageName.trim().equals(CREATE_NORMAL_ANYDATA_QUEUE_PAGE))
			{
				queue = getQueueAdminBean(pageInfo);
				if (queue.isCreating())
				{
					attrs = queue.getCurrentAttributes();

					// Check for a duplicate queue, only when a queue is
					// being created.
					QueueCommandHandler handler = QueueCommandHandler
							.getInstance();
					// A duplicate is reported by an AdminObjectException, caught below;
					// onQueueApply is reached only when the check passes.
					handler.checkForDuplicateQueue(
							getEMConnection(pageInfo), attrs.getSchemaName(),
							attrs.getName());
				}
			}
			return onQueueApply(pageInfo);
		} catch (AdminObjectException e)
		{
			// Return the errors if any
			errors = new Hashtable();

			ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),
					request);
			errors.put("titleText", rb.getString("ERRORS"));
			ResourceBundle aqRb = NLSUtil.getBundle(AQMsg.class.getName(),
					request);
			// The message names the queue as schema.name, each part passed through prepForSQL.
			MessageFormat msgFmt = new MessageFormat(aqRb
					.getString("QUEUE_EXISTS"));
			Object objArray[] =
			{ BeanUtils.prepForSQL(attrs.getSchemaName()) + "."
					+ BeanUtils.prepForSQL(attrs.getName()) };
			String msg = msgFmt.format(objArray);
			errors.put("mainText", msg);
			return errors;
		}
	}

	protected String onApplyStartStop(PageInfo pageInfo)
			throws ServletException, IOException
	{

		if (s_log.isDebugEnabled())
		{
			s_log.debug("QueueController.onApplyStartStop :IN");
		}
		// onSubmitForm runs first because getBean maps the start/stop page to the cached action
		// object, so the posted enqueue/dequeue options land in it before performAction.
		onSubmitForm(pageInfo);
		HttpServletRequest request = pageInfo.getServletRequest();

		String pageName = request.getParameter("pageName");
		if (pageName != null
				&& pageName.equals(QUEUE_START_STOP_OPTION_PAGE))
		{
			if (s_log.isDebugEnabled())
			{
				s_log
						.debug("QueueController.onApplyStartStop :The page is "
								+ QueueController.QUEUE_START_STOP_OPTION_PAGE);
			}
			Hashtable errors = null;
			try
			{
				QueueActionObject actionObject = getQueueActionObject(pageInfo);
				// performAction reports whether anything was done; false leads to the "no action
				// done" message instead of a success message.
				boolean performed = actionObject.performAction();

				Hashtable info = new Hashtable();
				ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class
						.getName(), request);
				ResourceBundle aqRb = NLSUtil
						.getBundle(AQMsg.class.getName(), request);

				if (performed)
				{
					if (actionObject.getActionID().equals("QUEUE_START"))
					{
						MessageFormat msgFmt = new MessageFormat(aqRb
								.getString("QUEUE_START_SUC"));
						Object objArray[] =
						{ getOname(pageInfo) };
						String msg = msgFmt.format(objArray);

						info.put("titleText", rb
								.getString("UPDATE_MESSAGE"));
						info.put("mainText", msg);
					}
					else
					{
						MessageFormat msgFmt = new MessageFormat(aqRb
								.getString("QUEUE_STOP_SUC"));
						Object objArray[] =
						{ getOname(pageInfo) };
						String msg = msgFmt.format(objArray);

						info.put("titleText", rb
								.getString("UPDATE_MESSAGE"));
						info.put("mainText", msg);
					}
				}
				else
				{
					info.put("titleText", rb
							.getString("UPDATE_MESSAGE"));
					info.put("mainText", aqRb.getString("NO_ACTION_DONE"));
				}
				request.setAttribute("info", info);

			} catch (Exception e)
			{
				if (s_log.isDebugEnabled())
				{
					s_log.debug("Error while trying to Start/Stop queue "
							+ e.getMessage());
				}
				// Return the errors if any
				errors = new Hashtable();

				ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class
						.getName(), request);
				errors.put("titleText", rb.getString("ERRORS"));
				errors.put("mainText", e.getMessage());
				request.setAttribute("errors", errors);
			}
		}
		// Both outcomes return to the refreshed list, where the info or errors attribute is shown.
		return onRedisplay(pageInfo);

	}

	protected int getSelectedIndex(PageInfo pageInfo)
	{
		// Returns the selected index of row in the current page of the table.
		HttpServletRequest request = pageInfo.getServletRequest();

		int index = -1;

		// The posted index counts from the top of the visible page of the table. With relative
		// index 3 and a first visible row of 20, the absolute row is 23; with nothing posted the
		// result is -1.
		String selectedIndex = request.getParameter("UIDataSource:selected");
		if (selectedIndex != null)
		{
			// The list is looked up only for a posted selection: the statistics beans ask for
			// the selected row while they are built.
			QueueDataSource bean = (QueueDataSource) getBean(pageInfo, request
					.getParameter("pageName"));
			int relativeIndex = Integer.parseInt(selectedIndex);
			index = relativeIndex
					+ bean.getUIDataSource().getIndexOfFirstVisibleRow();
		}

		return index;

	}
    
    protected int getSelectedIndexForPropStats(PageInfo pageInfo)
    {
        // Returns the selected index of row in the current page of the table.
        HttpServletRequest request = pageInfo.getServletRequest();

        int index = -1;

        // The propagation list is fetched before the parameter is checked, so it is built and
        // cached here if it was not already.
        PropagationStatsList propStatsList = (PropagationStatsList) getBean(pageInfo, 
                                                                     PROPAGATION_STATS_PAGE);
        String selectedIndex = request.getParameter("propagationStatsTable:selected");
        
        if (selectedIndex != null)
        {
            int relativeIndex = Integer.parseInt(selectedIndex);
            // The list's start index is offset by one before the relative index is added: relative
            // index 2 with start index 11 gives 2 + 10 = 12. With no selection the result is -1.
            index = relativeIndex +(propStatsList.getStartIndex() - 1);
        }
        
        return index;
   }

	protected int getSelectedIndexForQueueMessage(PageInfo pageInfo)
	{
		// Returns the selected index of the message in the message list.
		HttpServletRequest request = pageInfo.getServletRequest();

		// Unlike the table selections, a missing "messageIndex" yields 0, the first message, and
		// the posted value is used without any paging offset.
		int index = 0;

		QueueMessageList messageList = (QueueMessageList) getBean(pageInfo,
				MESSAGE_LIST_PAGE);
		String selectedIndex = request.getParameter("messageIndex");
		if (selectedIndex != null)
		{
			index = Integer.parseInt(selectedIndex);
		}
		return index;
	}

	/**
	 * Fills the bean of the submitted page from the request and validates it.
	 * The checkboxes of the create pages are listed so that unchecked boxes
	 * are handled.
	 */
	protected Hashtable onSubmitForm(PageInfo pageInfo, Vector checkboxNames)
	{

		if (s_log.isDebugEnabled())
		{
			s_log.debug("QueueController.onSubmitForm(): IN");
		}
		HttpServletRequest request = pageInfo.getServletRequest();

		String pageName = request.getParameter("pageName");
		// The bean is found from the submitted page name; with no bean nothing is bound and null
		// is returned, so callers must allow a null result.
		Object bean = getBean(pageInfo, pageName);
		if (bean == null)
		{
			return null;
		}

		// May be the checkboxNames coming in is null.
		Hashtable errors = new Hashtable();

		// The three create pages replace whatever checkbox list the caller passed with their own,
		// so the listed boxes are bound even when they are posted unchecked.
		if (pageName != null
				&& pageName.trim().equals(CREATE_NORMAL_FIXED_QUEUE_PAGE))
		{
			checkboxNames = new Vector();
			checkboxNames.add("enqueueEnabled");
			checkboxNames.add("dequeueEnabled");
		}
		else if (pageName != null
				&& pageName.trim().equals(CREATE_NON_PERSISTENT_QUEUE_PAGE))
		{
			checkboxNames = new Vector();
			checkboxNames.add("enqueueEnabled");
			checkboxNames.add("dequeueEnabled");
			checkboxNames.add("multiSubsAllowed");
		}
		else if (pageName != null
				&& pageName.trim().equals(CREATE_EXCEPTION_QUEUE_PAGE))
		{
			checkboxNames = new Vector();
			checkboxNames.add("dequeueEnabled");
		}

		if (null != checkboxNames)
		{
			BeanUtils.setPropertiesFromRequest(bean, request, errors,
					checkboxNames);

		}
		else
			BeanUtils.setPropertiesFromRequest(bean, request, errors);

		// Errors from binding the request are returned at once, before any validation runs.
		if (errors != null && !errors.isEmpty())
		{
			return errors;
		}

		// Validation is required
		Object validationBean = getBeanForValidation(pageInfo, pageName);
		// Only the edit and create pages have a validation bean, the queue admin object, which
		// adds its problems into the same table; other pages return the empty table.
		if (validationBean instanceof Validation)
		{
			Validation vbean = (Validation) validationBean;
			vbean.validate(errors);
			if (s_log.isDebugEnabled())
			{
				s_log.debug("  VALIDATING THE CLIENT DATA.... ");
			}
			if (errors != null && !errors.isEmpty())
			{
				ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class
						.getName(), request);
				// Title and main text are added only when validation found errors, so an empty
				// table still means success.
				errors.put("titleText", rb
						.getString("VALIDATION_ERROR"));
				errors.put("mainText", rb
						.getString("EXAMINE_AND_CORRECT"));
			}
		}

		return errors;
	}

	protected String onEvent(String event, PageInfo pageInfo)
			throws ServletException, IOException
	{

		HttpServletRequest request = pageInfo.getServletRequest();

		if (s_log.isDebugEnabled())
			s_log.debug("QueueController : onEvent -> IN Event is " + event);

		// A missing or blank event shows the queue list.
		if (event == null || event.trim().equals(""))
		{
			return QUEUES_LIST_PAGE;

		}
		else if (event.equals("search"))
		{
			// When the search happens in the table for which the search button
			// is clicked
			onSubmitForm(pageInfo);
			// Search first binds the search fields into the page's bean, then repopulates the data
			// of that page and shows it again.
			onSearch(pageInfo);
			return request.getParameter("pageName");
		}
		else if (event.equals("selectSchema")
				|| event.equals("changeSchemaSearchCriteria"))
		{
			// When the schema is changed this event is called
			return super.onEvent(event, pageInfo);

		}
		else if (event.equals("create"))
		{
			return QUEUE_CREATE_OPTIONS_PAGE;
		}
		else if (event.equals(SHOW_BUFFQ_STATS))
		{
			// Go to Buffered Q Statistics Page
			onRefreshStatistics(pageInfo);
			// Refreshing first drops the cached statistics, so the buffered statistics bean that
			// the bind below asks for is built with fresh data.
			onSubmitForm(pageInfo);
			return BUFFERED_QUEUE_STATS_PAGE;
		}
		else if (event.equals("applyStartStop"))
		{
			return onApplyStartStop(pageInfo);
		}
		else if (event.equals(SHOW_QUEUE_MESSAGE_STATS))
		{
			// Go to Queue Message Statistics Page
			onRefreshStatistics(pageInfo);
			return QUEUE_MESSAGE_STATS_PAGE;
		}
		else if (event.equals(SHOW_PROPAGATION_STATS))
		{
			// Go to Propagation Page
			onRefreshStatistics(pageInfo);
			return PROPAGATION_STATS_PAGE;
		}
		else if (event.equals("showDetails"))
		{
			// Show message for each propagation row
			PropagationStatsList propStatsList = (PropagationStatsList) getBean(pageInfo, 
														PROPAGATION_STATS_PAGE);
			// The propagation table posts a page-relative index; it is passed to setSelected as
			// is, and nothing is selected when the parameter is absent.
			int relativeIndex = -1;
			String index = request.getParameter("propagationStatsTable:selected");
			if (index != null)
			{
				relativeIndex = Integer.parseInt(index);
			}
			if (relativeIndex != -1)
			{
				propStatsList.setSelected(relativeIndex);
			}
			return "/database/dist/streams/queue/propagationStats";
		}
		else if ("changeTablespace".equals(event))
		{
			/* Qtable Page, Storage Parameters Dialog, change Tablespace button. */
			Queue queue = getQueueAdminBean(pageInfo);
			QueueAttributes attrs = queue
					.getCurrentAttributes();
			// Queue table name and schema are copied from the parameters into the queue attributes
			// before the form is bound.
			attrs
					.setQueueTableName(request
							.getParameter("queueTableName"));
			attrs
					.setSchemaName(request
							.getParameter("schemaName"));

			onSubmitForm(pageInfo); // Submitting the form to get the fields
			// filled by the user.

			String tablespace = request
					.getParameter("changeTablespace");
			String pageName = request.getParameter("pageName");
			// getBean maps the storage parameters page to the queue table segment, which receives
			// the new tablespace; the storage page is shown again.
			QueueTableSegment segment = (QueueTableSegment) getBean(pageInfo,
					pageName);

			segment.changeTablespace(tablespace);
			pageName = CREATE_ANYDATA_QTABLE_PAGE;
			return pageName;

		}
		else if (event.equals(CREATE_QUEUE_OF_SELECTED_TYPE))
		{
			onSubmitForm(pageInfo);
			Queue queue = getQueueAdminBean(pageInfo);

			if (queue != null)
			{
				QueueAttributes attr = queue
						.getCurrentAttributes();
				// The chosen type code picks the create page: 4 the fixed-type page, 3 the anydata
				// page, 2 the exception queue page, any other value the non-persistent page.
				// Without a queue admin bean the fixed-type page is shown.
				if (attr.getQueueTypeForCreate() == 4)
					return CREATE_NORMAL_FIXED_QUEUE_PAGE;
				else if (attr.getQueueTypeForCreate() == 3)
					return CREATE_NORMAL_ANYDATA_QUEUE_PAGE;
				else if (attr.getQueueTypeForCreate() == 2)
					return CREATE_EXCEPTION_QUEUE_PAGE;
				else
					return CREATE_NON_PERSISTENT_QUEUE_PAGE;

			}

			return CREATE_NORMAL_FIXED_QUEUE_PAGE;
		}
		else if (event.equals("edit"))
		{
			// Non-persistent queues cannot be edited; the list is shown again with a message
			// naming the queue.
			boolean canEditQueue = canEditQueue(pageInfo);
			if (!canEditQueue)
			{
				ResourceBundle aqRb = NLSUtil.getBundle(AQMsg.class.getName(),
						request);
				ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class
						.getName(), request);
				Hashtable info = new Hashtable();
				info.put("titleText", rb.getString("INFORMATION"));
				MessageFormat msgFmt = new MessageFormat(aqRb
						.getString("CANNOT_ALTER_NP_QUEUE"));
				Object objArray[] =
				{ getOname(pageInfo) };
				String msg = msgFmt.format(objArray);

				info.put("mainText", msg);
				request.setAttribute("info", info);
				return QUEUES_LIST_PAGE;
			}

			return EDIT_QUEUE_PAGE;
		}
		else if (event.equals("redisplay"))
		{
			return onRedisplay(pageInfo);
		}
		else if (event.equals("action"))
		{
			onSubmitForm(pageInfo);
			return onActionEvent(pageInfo);
		}
		else if (event.equals("createQTableOK"))
		{ // Coming from create QTable
			// Reached when the separate queue table create page returns through the cancel URL
			// built below; setRequestAttributes then checks createOK to show the new table.
			return CREATE_NORMAL_FIXED_QUEUE_PAGE;
		}
		else if (event.equals(GO_BACK))
		{
			// Go back to the create screen
			onSubmitForm(pageInfo);
			return QUEUE_CREATE_OPTIONS_PAGE;
		}
		else if (event.equals(CREATE_NEW_QTABLE))
		{
			// For the anydata page, validation errors keep the user on the page; otherwise the
			// named queue table must not exist yet before the storage parameters page is shown.
			Hashtable validationErrors = onSubmitForm(pageInfo);
			String pageName = request.getParameter("pageName");
			if (pageName
					.equals("/database/dist/streams/queue/createNormalQueue"))
			{
				if (validationErrors != null && !validationErrors.isEmpty())
				{
					request.setAttribute("errors", validationErrors);
					return pageName;
				}
				Queue queue = getQueueAdminBean(pageInfo);
				QueueAttributes attrs = queue
						.getCurrentAttributes();
				QueueCommandHandler handler = QueueCommandHandler
						.getInstance();
				boolean exists = false;
				try
				{
					// An SQLException from the existence check is caught and leaves exists false,
					// so the user moves on to the storage page.
					exists = handler.queueTableExists(
							getEMConnection(pageInfo), attrs.getSchemaName(),
							attrs.getQueueTableName());
				} catch (SQLException e)
				{

				}

				if (exists)
				{
					ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class
							.getName(), request);
					ResourceBundle aqRb = NLSUtil.getBundle(AQMsg.class
							.getName(), request);
					Hashtable info = new Hashtable();
					info.put("titleText", rb
							.getString("INFORMATION"));
					MessageFormat msgFmt = new MessageFormat(aqRb
							.getString("QUEUE_TABLE_EXISTS"));
					Object objArray[] =
					{ attrs.getSchemaName() + "." + attrs.getQueueTableName() };
					String qtableName = msgFmt.format(objArray);
					info.put("mainText", qtableName);
					request.setAttribute("info", info);
					return pageName;
				}
				return CREATE_ANYDATA_QTABLE_PAGE;
			}
			else
			{

				// Other create pages leave this controller for the generic queue table create
				// page, whose cancel URL posts createQTableOK back here.
				HashMap props = new HashMap();
				props.put("event", "createQTableOK");
				props.put("otype", "schema");
				props.put("objectType", "QUEUE");

				String baseURL = URLUtil.getURL(request.getContextPath()
						+ "/console/database/dist/streams/queue", props);
				String cancelURL = ParamUtil.appendParams(baseURL,
						"target,type", request);

				String objectType = "QTABLE";
				// The create page URL comes from the object descriptor registered for "QTABLE" on
				// this connection.
				DBObjectDescriptor desc = DBObjectDescriptors.getDescriptor(
						objectType, getEMConnection(pageInfo));
				props = new HashMap();
				props.put("event", "create");
				props.put("otype", "schema");
				props.put("objectType", objectType);
				props.put("cancelURL", cancelURL);

				String url = request.getContextPath() + desc.getUrl();
				baseURL = URLUtil.getURL(url, props);
				String createURL = ParamUtil.appendParams(baseURL,
						"target,type", request);

				if (s_log.isDebugEnabled())
				{
					s_log.debug("Forwarding create QTable control to the URL "
							+ createURL);
				}
				setPageForward(pageInfo, new PageForward(createURL, true));

				return null;
			}
		}
		else if (event.equals("redisplayAnydataCreatePage"))
		{
			return CREATE_NORMAL_ANYDATA_QUEUE_PAGE;
		}
		else if (event.equals("applyAnydataQTableParams"))
		{
			onSubmitForm(pageInfo);
			return CREATE_NORMAL_ANYDATA_QUEUE_PAGE;
		}
		else if (event.equals("displayMessages"))
		{
			return MESSAGE_LIST_PAGE;
		}
		else if (event.equals("showStateDetails"))
		{
			// The cached details are dropped so the details of the message chosen in this request
			// are loaded.
			removeCachedObject(pageInfo, MESSAGE_STATE_DETAILS_BEAN);
			return STATE_DETAILS_PAGE;
		}
		else if (event.equals("showPurgeSql"))
		{
			return onShowPurgeSql(pageInfo);
		}
		else if (event.equals("purgeConditionChanged"))
		{
			onSubmitForm(pageInfo);
			return PURGE_PAGE;
		}
		else if (event.equals("purge"))
		{
			// "block" is named as a checkbox so an unchecked box is bound as well; the
			// confirmation page is shown after the bind.
			Vector checkBoxNames = new Vector();
			checkBoxNames.add("block");
			onSubmitForm(pageInfo, checkBoxNames);
			return PURGE_CONFIRMATION_PAGE;
		}
		else if (event.equals("doPurge"))
		{
			// Binds the credentials page, including the "savePrefCreds" checkbox, into the cached
			// credentials bean before the purge runs.
			Vector checkBoxNames = new Vector();
			checkBoxNames.add("savePrefCreds");
			onSubmitForm(pageInfo, checkBoxNames);
			return onDoPurge(pageInfo);
		}
		else if (event.equals("specifyPurge"))
		{
			return PURGE_PAGE;
		}
		else if (event.equals("showSubsLov"))
		{
			// The subscriber list is dropped so the popup lists the subscribers of the queue now
			// in view.
			removeCachedObject(pageInfo, SUBS_LOV_BEAN);
			return SUBS_LOV_PAGE;
		}
		else
		{
			// Any event not handled here goes to the base class.
			return super.onEvent(event, pageInfo);
		}
	}

	/**
	 * 
	 * Reloads the queue list, resets the action bean and returns the queue
	 * list page.
	 */
	protected String onRedisplay(PageInfo pageInfo) throws ServletException,
			IOException
	{

		// The order matters: refresh repopulates the list and clears the chosen action, the base
		// redisplay step runs, and only then is the action object dropped.
		refresh(pageInfo);
		processOnRedisplay(pageInfo);
		doResetBean(pageInfo);
		return QUEUES_LIST_PAGE;
	}

	protected String onShowPurgeSql(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		// The back URL is set before the bind so that it is on the request whichever page is
		// returned.
		String backURL = getPurgeBackURL(pageInfo);
		request.setAttribute("backURL", backURL);
		Vector checkBoxNames = new Vector();
		checkBoxNames.add("block");
		Hashtable errors = onSubmitForm(pageInfo, checkBoxNames);
		// submit the form without onApply()
		if (errors != null && !errors.isEmpty())
		{
			if (errors != null && !errors.isEmpty())
				request.setAttribute("errors", errors);
			return request.getParameter("pageName");
		}
		PurgeCondition condition = getPurgeConditionBean(pageInfo);
		if (condition != null)
		{
			Vector sql = condition.getFinalPurgeQueryList();
			// A null or empty statement list, or a single empty statement, means there is nothing
			// to show; the purge page is shown again with an information message and the SQL page
			// is skipped.
			if ((sql == null)
					|| (sql.isEmpty()
							|| (sql.size() == 1 && sql.elementAt(0).equals(""))))
			{
				ResourceBundle rb = NLSUtil.getBundle(
						DBObjectMsg.class.getName(), request);
				// The empty errors table from the bind is reused to carry this information
				// message.
				if (errors == null)
					errors = new Hashtable();
				errors.put("titleText", rb.getString("INFORMATION"));
				errors.put("mainText", rb
						.getString("RESTORED_ORIGINAL"));

				request.setAttribute("info", errors);
				return request.getParameter("pageName");
			}
		}

		return SHOW_PURGE_SQL_PAGE;
	}

	/**
	 * Returns the URL that posts back to the purge page after the SQL has
	 * been shown.
	 */
	protected String getPurgeBackURL(PageInfo pageInfo)
	{
		// Same as getBackURL, but it also carries QTABLENAME and IS_80_COMPATIBLE so the purge
		// beans can be rebuilt when the page posts back.
		String baseURL = pageInfo.getServletRequest().getContextPath()
				+ "/console/" + pageInfo.getPath()
				+ "?event=finishShowSql" + "&prevPage="
				+ pageInfo.getServletRequest().getParameter("pageName");
		String sname = pageInfo.getServletRequest().getParameter(
				"sname");
		if (sname != null)
			return ParamUtil.appendParams(baseURL,
					"target,type,sname,oname,otype,QTABLENAME,IS_80_COMPATIBLE,cancelURL",
					pageInfo.getServletRequest());
		else
			return ParamUtil.appendParams(baseURL,
					"target,type,oname,otype,QTABLENAME,IS_80_COMPATIBLE,cancelURL",
					pageInfo.getServletRequest());
	}

	protected String onDoPurge(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();

		// Validate the credentials
		DBHostCredsBean credsBean = getCredsBean(pageInfo);
		// validateCreds returns an error text or null; on error the confirmation page is shown
		// again with that text, and the credentials are saved only when they pass.
		String error = credsBean.validateCreds(pageInfo);
		if (error != null)
		{
			ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),
					request);
			Hashtable errors = new Hashtable();
			errors.put("titleText", rb.getString("ERRORS"));
			errors.put("mainText", error);
			request.setAttribute("errors", errors);
			return PURGE_CONFIRMATION_PAGE;
		}
		else
			credsBean.saveCreds(pageInfo);

		PurgeCondition condition = getPurgeConditionBean(pageInfo);
		try
		{
			EMConnection conn = getEMConnection(pageInfo);
			String logInUser = conn.getUsername();
			String logInRole = null;
			// A connecting role is passed only when the login user is SYS, compared without case;
			// for any other user it is null.
			if (logInUser.equalsIgnoreCase("sys"))
				logInRole = conn.getConnectingRole();
			ResourceBundle aqRb = NLSUtil
					.getBundle(AQMsg.class.getName(), request);
			ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),
					request);
			String jobPrefix = aqRb.getString("MESSAGE_PURGE");
			// Each run gets a job name of the localized prefix, an underscore and the current time
			// in milliseconds, so two purges started in different milliseconds get different
			// names.
			String jobName = jobPrefix + "_" + System.currentTimeMillis();
			String jobDesc = aqRb.getString("MESSAGE_PURGE_JOB_DESC");
			
            String jobID[] = condition.doPurge(pageInfo.getServletContext(), request,
                                               request.getParameter("target"),
                                               request.getParameter("type"),
                                               logInUser, 
                                               conn.getPassword(), 
                                               logInRole,
                                               credsBean.getUserName(),
                                               credsBean.getPassword(),jobName,jobDesc);

			// When a job was submitted, its second returned ID is used as execId for the run
			// details link, and the job name goes into EXEC_ID.
			if (jobID != null)
			{
				HashMap props = new HashMap();
				props.put("runsOrExecutionsChoice", "run");
				props.put("execId", jobID[1]);

				String destURL = URLUtil.getURL(request.getContextPath()
						+ "/console/jobs/runDetails", props);

				request.setAttribute("EXEC_ID", jobName);
				request.setAttribute("jobStatusDest", destURL);
			}

			// The success message is set whether or not job IDs came back; only the status link
			// depends on them.
			String msg = aqRb.getString("MESSAGE_PURGE_SUC_MSG");
			request.setAttribute("PurgeSuccessMsg", msg);
			return PURGE_MESSAGE_STATUS_PAGE;

		} catch (SQLException e)
		{
			ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),
					request);
			Hashtable errors = new Hashtable();
			errors.put("titleText", rb.getString("SQL_ERROR"));
			errors.put("mainText", e.toString());
			request.setAttribute("errors", errors);
			return "/database/dist/streams/queue/purgeMessage";
		}
	}

	/**
	 * Overrides the base class method and convert the delete operation into a
	 * confirmation
	 */
	protected String onDelete(PageInfo pageInfo) throws ServletException,
			IOException
	{

		// The delete becomes a confirmation page whose delete link posts doDelete for the same
		// queue and whose back link redisplays the list.
		String deleteMsg = getQueueDeleteMsg(pageInfo);
		if (deleteMsg != null)
		{
			HttpServletRequest request = pageInfo.getServletRequest();
			Hashtable hashtable = new Hashtable();
			ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(), request);
			hashtable.put("titleText", rb.getString("CONFIRMATION"));
			hashtable.put("msgText", deleteMsg);
			request.setAttribute("msgTable", hashtable);
			String deleteURL = getDeleteURL(pageInfo);
			request.setAttribute("deleteURL", deleteURL);
			String backURL = getQueueRedisplayURL(pageInfo);
			request.setAttribute("backURL", backURL);
			return "/database/confirmation";
		}
		else
		{
			return null;
		}
	}

	protected void onSearch(PageInfo pageInfo)
	{
		if (s_log.isDebugEnabled())
		{
			s_log.debug("QueueController.onSearch: IN");
		}
		HttpServletRequest request = pageInfo.getServletRequest();
		String pageName = request.getParameter("pageName");

		// Queues List page processing.
		if (pageName.equals(QUEUES_LIST_PAGE))
		{
			QueueDataSource dataSource = (QueueDataSource) getBean(pageInfo, QUEUES_LIST_PAGE);
			if (dataSource != null)
			{
                try 
				{
                    dataSource.populate();
                }
                catch (SQLException e)
                {
                    // Return the errors if any
                    ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),
                                                          request);
                    Hashtable errors = new Hashtable();
                    errors.put("titleText", rb.getString("SQL_ERROR"));
                    errors.put("mainText", e.getMessage());
                    request.setAttribute("errors", errors);
                }
			}
		}
		else if (pageName.equals(SUBS_LOV_PAGE))
		{
			QueueSubsDataSource ds = getQueueSubsDataSource(pageInfo);
			if (ds != null)
			{
                try
                {
                    // An SQLException while filling the subscriber list is caught and produces no
                    // error attribute, unlike the other two branches.
                    ds.populate();
                }
                catch (SQLException e)
                {
                }
			}
		}
		else
		{
			// Message List page
			QueueMessageList list = getQueueMessageList(pageInfo);
			if (list != null)
            {
				try
				{
                    list.populate();
				}
                catch (SQLException e)
				{
                    // Return the errors if any
                    ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),request);

                    Hashtable errors = new Hashtable();
                    errors.put("titleText", rb.getString("SQL_ERROR"));
                    errors.put("mainText", e.getMessage());
                    request.setAttribute("errors", errors);
				}
			}
		}

		if (s_log.isDebugEnabled())
		{
			s_log.debug("QueueController.onSearch; OUT");
		}
	}

	/**
	 * Overridden so that we know where to forward the page.
	 */
	protected SelectSchemaObject getSelectSchemaBean(PageInfo pageInfo)
	{
		if (s_log.isDebugEnabled())
		{
			s_log.debug("QueueController.getSelectSchemaBean :IN");
		}
		SelectSchemaObject bean = super.getSelectSchemaBean(pageInfo);
		// The schema picker is pointed at this controller's queue path so a chosen schema comes
		// back here.
		if (bean != null)
			bean.setDestination(resolveURLPrefix(pageInfo, "/database/dist/streams/queue"));

		if (s_log.isDebugEnabled())
		{
			s_log.debug("QueueController.getSelectSchemaBean :OUT "
					+ "The bean is " + bean);
		}
		return bean;
	}

	protected String getSelectSchemaDestination()
	{
		// Script that copies the chosen schema into the schemaSearchName field of the queuesList
		// form in the opening window.
		return "javascript:lovSelect(window.opener.document." + "queuesList"
				+ "." + "schemaSearchName" + ")";
	}

	protected String getDefaultPage()
	{
		return QUEUES_LIST_PAGE;
	}

	protected QueueTableSegment getQueueTableSegmentBean(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();

		QueueTableSegment segmentBean = null;
		try
		{
			// The segment is re-initialized on every call; a failure becomes an error attribute
			// and the segment is still returned, while a missing queue bean gives null.
			Queue queue = getQueueAdminBean(pageInfo);
			if (queue != null)
			{
				segmentBean = queue.getQueueTableSegment();
				segmentBean.initialize();
			}
		} catch (AdminObjectException e)
		{
			ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),
					request);
			Hashtable errors = new Hashtable();
			errors.put("titleText", rb.getString("SQL_ERROR"));
			errors.put("mainText", e.getMessage());
			request.setAttribute("errors", errors);

		}
		return segmentBean;
	}

	protected void setRequestAttributes(PageInfo pageInfo)
	{

		// The base attributes are set first; each branch below adds those that only its page
		// reads.
		super.setRequestAttributes(pageInfo);

		HttpServletRequest request = pageInfo.getServletRequest();
		String pageName = pageInfo.getFileName();

		if (pageName != null)
		{

			if (pageName.equals(QUEUES_LIST_PAGE))
			{

				// Need to set(LOV) for schema search
				setModalLOVDest(pageInfo, "schemalovdest", "schemaName",
						"/database/dist/streams/queue", "selectSchema",
						QUEUES_LIST_PAGE, null, "callBackLov");

				request.setAttribute(QUEUE_LIST_BEAN, getBean(pageInfo,
						QUEUES_LIST_PAGE));
				String adminURL = getAdministrationURL(pageInfo);
				String manageQueueTablesURL = getManageQueueTablesURL(pageInfo);
				String manageTransformationsURL = getManageTransformationsURL(pageInfo);
				request.setAttribute(ADMINISTRATION_URL, adminURL);
				request.setAttribute(QUEUE_TABLES_URL, manageQueueTablesURL);
				request.setAttribute(TRANSFORMATIONS_URL,
						manageTransformationsURL);
				request.setAttribute("header", getDefaultStreamsHeader(pageInfo));
				request.setAttribute("title", super.getWindowTitleText(pageInfo)
						+ getDefaultStreamsHeader(pageInfo));
				
				QueueDataSource data = (QueueDataSource) getBean(pageInfo, QUEUES_LIST_PAGE);
				// When the list holds more rows than it can show, an information message gives the
				// row limit; a sort event uses the sorting variant of the message.
				if (data.isExcessRows())
				{
					String event = Em2goUtil.getParameterFromRequest(request,
							"event");
					ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class
							.getName(), request);
					MessageFormat msgFmt = new MessageFormat(
							rb
									.getString(event != null
											&& event
													.equalsIgnoreCase("sort") ? "LRS_SORTING_REFINE"
											: "LRS_REFINE"));
					Object objArray[] =
					{ String.valueOf(QueueDataSource.MAX_ROWS) };
					Hashtable msgInfo = new Hashtable();
					msgInfo.put("titleText", rb
							.getString("INFORMATION"));
					msgInfo.put("mainText", msgFmt.format(objArray));
					request.setAttribute("info", msgInfo);
				}
			}
			else if (pageName.equals(BUFFERED_QUEUE_STATS_PAGE))
			{
				BufferedQueueStats stats = (BufferedQueueStats) 
										getBean(pageInfo, BUFFERED_QUEUE_STATS_PAGE);
                // Both sub-tables of the buffered statistics are given the client's locale before
                // the page renders; a missing sub-table is skipped.
                if (stats != null)
                {
                    if (stats.getPubStats() != null)
                    {
                        stats.getPubStats().setLocale(NLSUtil.getClientLocale(request));
                    }
                    if (stats.getSubsStats() != null)
                    {
                        stats.getSubsStats().setLocale(NLSUtil.getClientLocale(request));
                    }
                }
				request.setAttribute(BUFFERED_QUEUE_STATS_BEAN, stats);
				request.setAttribute("header", getHeader(pageInfo));
				request.setAttribute("title", super.getWindowTitleText(pageInfo)
						+ getHeader(pageInfo));
			}
			else if (pageName.equals(CREATE_ANYDATA_QTABLE_PAGE))
			{

				QueueAttributes attr = getQueueAdminBean(pageInfo)
						.getCurrentAttributes();

				// The storage page gets the queue admin bean, its current attributes and a freshly
				// initialized table segment; its cancel link returns to the anydata create page.
				request.setAttribute(QUEUE_ADMIN_BEAN, getQueueAdminBean(
						pageInfo));
				request.setAttribute(QUEUE_MAIN_BEAN, attr);
				request.setAttribute("qTableSegment",
						getQueueTableSegmentBean(pageInfo));
				request.setAttribute("header", getHeader(pageInfo));
				request.setAttribute("title", super.getWindowTitleText(pageInfo)
						+ getHeader(pageInfo));
				request.setAttribute("cancelURL",
						getAnydataQueueCreateRedisplayURL(pageInfo));

			}
			else if (pageName.equals(QUEUE_MESSAGE_STATS_PAGE))
			{
				QueueMessageStatsBean stats = (QueueMessageStatsBean) 
									getBean(pageInfo,QUEUE_MESSAGE_STATS_PAGE);
				request.setAttribute(QUEUE_MESSAGE_STATS_BEAN, stats);
				request.setAttribute("header", getHeader(pageInfo));
				request.setAttribute("title", super.getWindowTitleText(pageInfo)
						+ getHeader(pageInfo));
			}
			else if (pageName.equals(PROPAGATION_STATS_PAGE))
			{
				// This is the parent bean with the list of row beans
				PropagationStatsList stats = (PropagationStatsList) 
											getBean(pageInfo,PROPAGATION_STATS_PAGE);
                if (stats != null)
                {
                    stats.setLocale(NLSUtil.getClientLocale(request));
                }
                    
				request.setAttribute(PROPAGATION_STATS_BEAN, stats);

				// If nothing is selected, the first row is used.
				int selectedIndex = getSelectedIndexForPropStats(pageInfo);
				PropagationStats propStatsBean = null;
				if (s_log.isDebugEnabled())
				{
					s_log.debug(" #### QueueControler:setRequestAttributes: For PropStatsList: selectedIndex "
									+ selectedIndex
									+ " stats: "
									+ stats);
				}
				if (selectedIndex == -1)
				{
					propStatsBean = stats.getPropStatsAt(0);

				}
				else
				{
					propStatsBean = stats.getPropStatsAt(selectedIndex);
				}

				if (propStatsBean != null)
					request.setAttribute("propStatsBean", propStatsBean);

				request.setAttribute("header", getHeader(pageInfo));
				request.setAttribute("title", super.getWindowTitleText(pageInfo)
						+ getHeader(pageInfo));
			}
			else if (pageName.equals(QUEUE_START_STOP_OPTION_PAGE))
			{

				QueueActionObject actionBean = getQueueActionObject(pageInfo);
				request.setAttribute(QUEUE_ACTION_BEAN, actionBean);
				String cancelURL = getQueueRedisplayURL(pageInfo);
				request.setAttribute("cancelURL", cancelURL);

				ResourceBundle rb = NLSUtil.getBundle(AQMsg.class.getName(),
						request);

				// One message pattern is formatted twice, once with the enqueue word and once with
				// the dequeue word, so both tips read alike; start and stop use different
				// patterns.
				if (actionBean.isStartQueueAction())
				{
					MessageFormat msgFmt = new MessageFormat(rb
							.getString("ENQ_DEQ_ENABLE_TIP"));
					Object objArray[] =
					{ rb.getString("ENQUEUE") };
					String msg = msgFmt.format(objArray);
					request.setAttribute("enqueueTip", msg);
					objArray = new Object[]
					{ rb.getString("DEQUEUE") };
					msg = msgFmt.format(objArray);
					request.setAttribute("dequeueTip", msg);
				}
				else
				{
					MessageFormat msgFmt = new MessageFormat(rb
							.getString("ENQ_DEQ_DISABLE_TIP"));
					Object objArray[] =
					{ rb.getString("ENQUEUE") };
					String msg = msgFmt.format(objArray);
					request.setAttribute("enqueueTip", msg);
					objArray = new Object[]
					{ rb.getString("DEQUEUE") };
					msg = msgFmt.format(objArray);
					request.setAttribute("dequeueTip", msg);
				}

				request.setAttribute("header", getHeader(pageInfo));
				request.setAttribute("title", super.getWindowTitleText(pageInfo)
						+ getHeader(pageInfo));
			}
			else if (pageName.equals(EDIT_QUEUE_PAGE)
					|| pageName.equals(QUEUE_CREATE_OPTIONS_PAGE)
					|| pageName.equals(CREATE_NORMAL_ANYDATA_QUEUE_PAGE)
					|| pageName.equals(CREATE_NORMAL_FIXED_QUEUE_PAGE)
					|| pageName.equals(CREATE_EXCEPTION_QUEUE_PAGE)
					|| pageName.equals(CREATE_NON_PERSISTENT_QUEUE_PAGE))
			{
				Queue bean = getQueueAdminBean(pageInfo);
				if (bean != null)
				{
					QueueAttributes attr = bean
							.getCurrentAttributes();
					request.setAttribute(QUEUE_ADMIN_BEAN, bean);
					request.setAttribute(QUEUE_MAIN_BEAN, attr);
					request.setAttribute("header", getHeader(pageInfo));
					request.setAttribute("title", super
							.getWindowTitleText(pageInfo)
							+ getHeader(pageInfo));
				}
				// Need to set(LOV),as the schema will not be coming
				setModalLOVDest(pageInfo, "schemalovdest", "schemaName",
						"/database/dist/streams/queue", "selectSchema",
						pageName, null, "callBackLov");
				// The edit page gets no cancel URL; the create pages cancel back to the list, where
				// apply also returns when the form posts no cancel URL of its own.
				if (!pageName.equals(EDIT_QUEUE_PAGE))
				{
					request.setAttribute("cancelURL", getCreateCancelURL(
							pageInfo));
					// The cancel URL is also cached because onQueueApply uses it to forward after
					// a create when the form posts no local cancel URL.
					setCachedObject(pageInfo, "cancelURL", request.getAttribute("cancelURL"));
				}
				if (pageName.equals(QUEUE_CREATE_OPTIONS_PAGE))
				{
					// Tell the page whether the database is older than 10.2
					boolean isDBVersionGreaterThanOrEqualTo102 = (getEMConnection(pageInfo).isVersionEqualOrHigher("10.2"));
					request.setAttribute("dbVersionLessThan102", new Boolean(
							(!isDBVersionGreaterThanOrEqualTo102)));
				}

				// For a newly created QTable
				if (pageName.equals(CREATE_NORMAL_FIXED_QUEUE_PAGE))
				{
					
					// The flag defaults to "false" and turns "true" only on createQTableOK with
					// createOK=true. The new table is then shown as quoted schema and name, e.g.
					// schema HR and table QT become the result of addQuotes("HR") + "." +
					// addQuotes("QT").
					request.setAttribute("QTableCreated", "false");
					String event = Em2goUtil.getParameterFromRequest(request,
							"event");
					if (event != null && !event.trim().equals("") && event.equalsIgnoreCase("createQTableOK"))
					{
						String qTableCreateSuccess = request.getParameter("createOK");
						if (qTableCreateSuccess != null && !qTableCreateSuccess.trim().equals("") && qTableCreateSuccess.equalsIgnoreCase("true"))
						{
							String newlyCreatedQTable = request.getParameter("QTABLE_NAME");
							String newQTableSchema = request.getParameter("QTABLE_SCHEMA");
							newlyCreatedQTable = BeanUtils.addQuotes(newQTableSchema.trim())+"."+BeanUtils.addQuotes(newlyCreatedQTable.trim());
							request.setAttribute("QTableCreated", "true");
							request.setAttribute("newlyCreatedQTable", newlyCreatedQTable);
						}
					}
				}
			}

			else if (pageName.equals(MESSAGE_LIST_PAGE))
			{
				QueueMessageList messageList = getQueueMessageList(pageInfo);
				request.setAttribute(MESSAGE_LIST_BEAN, messageList);
				request.setAttribute("header", getHeader(pageInfo));
				request.setAttribute("title", super.getWindowTitleText(pageInfo)
						+ getHeader(pageInfo));
				request.setAttribute("destination",
						"/console/database/dist/streams/queue");
				request.setAttribute("forQTable", new Boolean(false));
				request.setAttribute("oname", getOname(pageInfo));
				request.setAttribute("sname", getSname(pageInfo));
				
				String uniqueParams = null;
				// The subscriber picker opened from this page posts showSubsLov back here with the
				// queue's names and table.
				String lovDestURL = getSubsLOVDestUrl(pageInfo,
						"/database/dist/streams/queue", "showSubsLov", pageName, uniqueParams);
				request.setAttribute("lovDest",
						("startLovWithoutValidation('" + lovDestURL + "');"));
				// Like the queue list, an over-full message list gets an information message with
				// the message list's own row limit.
				if (messageList.isExcessRows())
				{
					String event = Em2goUtil.getParameterFromRequest(request,
							"event");
					ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class
							.getName(), request);
					MessageFormat msgFmt = new MessageFormat(
							rb
									.getString(event != null
											&& event
													.equalsIgnoreCase("sort") ? "LRS_SORTING_REFINE"
											: "LRS_REFINE"));
					Object objArray[] =
					{ String.valueOf(QueueMessageList.MAX_ROWS) };
					Hashtable msgInfo = new Hashtable();
					msgInfo.put("titleText", rb
							.getString("INFORMATION"));
					msgInfo.put("mainText", msgFmt.format(objArray));
					request.setAttribute("info", msgInfo);
				}
			}
			else if (pageName.equals(SUBS_LOV_PAGE))
			{
				QueueSubsDataSource ds = getQueueSubsDataSource(pageInfo);
				request.setAttribute("SUBS_LOV_BEAN", ds);
				request.setAttribute("destination",
						"/console/database/dist/streams/queue");
				if (ds.isExcessRows())
				{
					String event = Em2goUtil.getParameterFromRequest(request,
							"event");
					ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class
							.getName(), request);
					MessageFormat msgFmt = new MessageFormat(
							rb
									.getString(event != null
											&& event
													.equalsIgnoreCase("sort") ? "LRS_SORTING_REFINE"
											: "LRS_REFINE"));
					Object objArray[] =
					{ String.valueOf(QueueSubsDataSource.MAX_ROWS) };
					Hashtable msgInfo = new Hashtable();
					msgInfo.put("titleText", rb
							.getString("INFORMATION"));
					msgInfo.put("mainText", msgFmt.format(objArray));
					request.setAttribute("info", msgInfo);
				}

				String requestingPageName = request.getParameter("pageName");
				if (requestingPageName != null)
				{
					// The popup fills fullConsName on the form of the page that opened it: the
					// messageList form for the message list, the purgeCondition form for any other
					// page.
					if (!requestingPageName
							.trim()
							.equals(
									"/database/dist/streams/queue/messageList"))
					{
						request
								.setAttribute(
										"subsLovSelect",
										"javascript:lovSelect(window.opener.document.purgeCondition.fullConsName)");
					}
					else
					{
						request
								.setAttribute(
										"subsLovSelect",
										"javascript:lovSelect(window.opener.document.messageList.fullConsName)");
					}
				}
			}

			else if (pageName.equals(PURGE_PAGE))
			{
				PurgeCondition condition = getPurgeConditionBean(pageInfo);
				request.setAttribute(PURGE_CONDITION_BEAN, condition);

				request.setAttribute("header", getHeader(pageInfo));
				request.setAttribute("title", super.getWindowTitleText(pageInfo)
						+ getHeader(pageInfo));

				// Cancelling the purge returns to the redisplayed queue list.
				String cancelURL = getQueueRedisplayURL(pageInfo);
				request.setAttribute("cancelURL", cancelURL);
				String uniqueParams = null;
				String lovDestURL = getSubsLOVDestUrl(pageInfo,
						"/database/dist/streams/queue", "showSubsLov", pageName, uniqueParams);
				request.setAttribute("lovDest",
						("startLovWithoutValidation('" + lovDestURL + "');"));
			}
			else if (pageName.equals(STATE_DETAILS_PAGE))
			{
				request.setAttribute(STATE_DETAILS_BEAN,
						getQueueMessageStateDetailsBean(pageInfo));
				request.setAttribute("forQTable", new Boolean(false));
				request.setAttribute("header", getHeader(pageInfo));
				request.setAttribute("title", super.getWindowTitleText(pageInfo)
						+ getHeader(pageInfo));
				request.setAttribute("destination",
						"/console/database/dist/streams/queue");
			}
			else if (pageName.equals(SHOW_PURGE_SQL_PAGE))
			{
				PurgeCondition condition = getPurgeConditionBean(pageInfo);
				request.setAttribute(PURGE_CONDITION_BEAN, condition);
			}
			else if (pageName.equals(PURGE_CONFIRMATION_PAGE))
			{
				ResourceBundle rb = NLSUtil.getBundle(AQMsg.class.getName(),
						request);
				// The confirmation message names the queue, and the page gets the cached
				// credentials bean for its login fields.
				MessageFormat msgFmt = new MessageFormat(rb
						.getString("PURGE_CONFIRMATION"));
				Object objArray[] =
				{ getOname(pageInfo) };
				String msg = msgFmt.format(objArray);
				request.setAttribute("credsBean", getCredsBean(pageInfo));
				request.setAttribute("purgeConfirmationMsg", msg);
				// Cancelling the confirmation posts specifyPurge, which shows the purge page with
				// its cached condition again.
				String cancelURL = getPurgeRedisplayURL(pageInfo);
				request.setAttribute("cancelURL", cancelURL);
			}
			else if (pageName.equals(PURGE_MESSAGE_STATUS_PAGE))
			{
				ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class
						.getName(), request);
				request.setAttribute("title", super.getWindowTitleText(pageInfo)
						+ rb.getString("INFORMATION"));
				String backURL = getQueueRedisplayURL(pageInfo);
				request.setAttribute("backURL", backURL);
			}

		}

	}

	/**
	 * This returns the Redisplay URL to be set by adent when constructing page.
	 * 
	 * @param pageInfo
	 * @return URL after appending params.
	 */
	protected String getQueueRedisplayURL(PageInfo pageInfo)
	{

		HttpServletRequest request = pageInfo.getServletRequest();
		HashMap props = new HashMap();
		props.put("event", "redisplay");

		// Redisplay URL used by cancel and back links: it posts redisplay to this controller,
		// which reloads the list.
		String url = URLUtil.getURL(request.getContextPath()
				+ "/console/database/dist/streams/queue", props);

		url = ParamUtil.appendParams(url, "target,type,objectType,otype", request);

		return url;
	}

	/**
	 * For goto and sort events on the list tables, returns the bean of the
	 * submitted page; otherwise the bean of the super class.
	 */
	protected Object getBean(PageInfo pageInfo)
	{

		HttpServletRequest request = pageInfo.getServletRequest();

		String event = request.getParameter("event");
		// So if it is go event or sort event,we need to know the page name and
		// the source.
		Object bean = null;
		// Paging and sorting of the list tables (source UIDataSource or schemaDataSource) must act
		// on the bean of the submitted page; every other request uses the base class's bean.
		if (event != null
				&& (event.equals("goto") || event.equals("sort")))
		{
			String source = request.getParameter("source");
			if (source != null
					&& (source.equals("UIDataSource") || source
							.equals("schemaDataSource")))
				return getBean(pageInfo, request
						.getParameter("pageName"));
		}
		bean = super.getBean(pageInfo);
		return bean;

	}

	/**
	 * Method to return bean for Validation
	 */
	protected Object getBeanForValidation(PageInfo pageInfo, String pageName)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		Object bean = null;

		if (pageName != null)
		{
			// Only the edit and create pages validate, and they do so on the queue admin object
			// itself, not on the attributes getBean binds into.
			if (pageName.equals(EDIT_QUEUE_PAGE)
					|| pageName.equals(CREATE_NORMAL_ANYDATA_QUEUE_PAGE)
					|| pageName.equals(CREATE_NORMAL_FIXED_QUEUE_PAGE)
					|| pageName.equals(CREATE_EXCEPTION_QUEUE_PAGE)
					|| pageName.equals(CREATE_NON_PERSISTENT_QUEUE_PAGE))
			{
				bean = getQueueAdminBean(pageInfo);

			}
		}
		return bean;
	}

	protected Object getBean(PageInfo pageInfo, String pageName)
	{

		HttpServletRequest request = pageInfo.getServletRequest();
		Object bean = null;

		// A null page name is treated as the queue list page.
		if (pageName == null)
		{
			pageName = QUEUES_LIST_PAGE;
		}

		if (s_log.isDebugEnabled())
		{
			s_log.debug("The page name is " + pageName);
		}
		if (pageName != null)
		{
			if (pageName.equals("/database/selectSchema"))
			{
				bean = getSelectSchemaBean(pageInfo);
			}
			else if (pageName.equals(QUEUE_START_STOP_OPTION_PAGE))
			{
				bean = getQueueActionObject(pageInfo);
			}
			else if (pageName.equals(BUFFERED_QUEUE_STATS_PAGE))
			{
				// The statistics beans are given the current page info on every lookup, so they
				// always hold the request being served.
				bean = getBufferedQueueStats(pageInfo);
				BufferedQueueStats bufferedQueueStatsBean = 
									(BufferedQueueStats)bean;
				bufferedQueueStatsBean.setPageInfo(pageInfo);
						
			}
			else if (pageName.equals(CREATE_ANYDATA_QTABLE_PAGE))
			{
				bean = getQueueTableSegmentBean(pageInfo);
			}
			else if (pageName.equals(QUEUE_MESSAGE_STATS_PAGE))
			{
				bean = getQueueMessageStatsBean(pageInfo);
				QueueMessageStatsBean queueMsgBean = (QueueMessageStatsBean)bean;
				queueMsgBean.setPageInfo(pageInfo);
			}
			else if (pageName.equals(PROPAGATION_STATS_PAGE))
			{
				bean = getPropagationStatsList(pageInfo);
                PropagationStatsList propStatsList = (PropagationStatsList)bean;
				propStatsList.setPageInfo(pageInfo);
			}

			else if (pageName.equals(QUEUES_LIST_PAGE))
			{
				bean = getQueueDataSource(pageInfo);
			}
			else if (pageName.equals(EDIT_QUEUE_PAGE)
					|| pageName.equals(QUEUE_CREATE_OPTIONS_PAGE)
					|| pageName.equals(CREATE_NORMAL_ANYDATA_QUEUE_PAGE)
					|| pageName.equals(CREATE_NORMAL_FIXED_QUEUE_PAGE)
					|| pageName.equals(CREATE_EXCEPTION_QUEUE_PAGE)
					|| pageName.equals(CREATE_NON_PERSISTENT_QUEUE_PAGE))
			{
				// Edit and create pages bind into the current attributes of the queue admin
				// object; without that object the result is null.
				Queue queue = getQueueAdminBean(pageInfo);
				if (queue != null)
					bean = queue.getCurrentAttributes();
			}
			else if (pageName.equals(MESSAGE_LIST_PAGE))
			{
				bean = getQueueMessageList(pageInfo);
			}
			else if (pageName.equals(STATE_DETAILS_PAGE))
			{
				bean = getQueueMessageStateDetailsBean(pageInfo);
			}
			else if (pageName.equals(PURGE_PAGE))
			{
				bean = getPurgeConditionBean(pageInfo);
			}
			else if (pageName.equals(PURGE_CONFIRMATION_PAGE))
			{
				bean = getCredsBean(pageInfo);
			}
			else if (pageName.equals(SUBS_LOV_PAGE))
			{
				bean = getQueueSubsDataSource(pageInfo);
			}

		}
		return bean;

	}

	protected boolean validateFileNameState(String fileName, PageInfo pageInfo)
	{
		// Any non-null file name is accepted as a valid state.
		return (fileName != null) ? true : false;
	}

	/**
	 * Forwards to the site map with a timeout message when the cached
	 * objects have expired.
	 */
	protected boolean handleCacheMgrTimeout(PageInfo pageInfo, String objectType)
	{

		HttpServletRequest request = pageInfo.getServletRequest();
		HttpSession session = request.getSession();
		String pageName = request.getParameter("pageName");

		String classname = this.getClass().getName();
		if (s_log.isDebugEnabled())
		{
			s_log.debug(classname
					+ ": session last accessed time "
					+ new Date(request.getSession().getLastAccessedTime())
							.toString());
			s_log.debug(classname + ": current time in milliseconds is "
					+ System.currentTimeMillis());
			s_log.debug(classname + ": cachemgr timeout time "
					+ RootController.CACHE_EXPIRATION_TIME);
			s_log.debug(classname + ": current time in string format "
					+ new Date().toString());
			s_log.debug(classname + ": session id is " + session.getId());
		}

		// If the time since the last access exceeds the cache expiration
		// time, redirect to the sitemap for doLoad again with a timeout message
		if ((System.currentTimeMillis() - session.getLastAccessedTime()) > RootController.CACHE_EXPIRATION_TIME)
		{
			if (s_log.isDebugEnabled())
				s_log
						.debug("Objects in the cachemgr have expired after cachemgrtimeout.");
			String forwardUrl = "";
			HashMap hmForwardUrl = new HashMap();
			ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),
					request);
			hmForwardUrl.put("timeout_msg", rb
					.getString("OBJECT_TIMEOUT_MSG"));
			// The redirect posts doLoad to the database site map with the localized timeout
			// message, and true tells the caller the request was handled.
			hmForwardUrl.put("event", "doLoad");
			hmForwardUrl.put("ctxType", "Databases");

			forwardUrl = URLUtil.getURL(pageInfo.getServletRequest()
					.getContextPath()
					+ "/console/database/instance/sitemap",
					hmForwardUrl);
			if (s_log.isDebugEnabled())
				s_log.debug("forwardURL is " + forwardUrl);
			PageForward pageFwd = new PageForward(ParamUtil.appendParams(
					forwardUrl, "target,type", request),
					true);
			setPageForward(pageInfo, pageFwd);
			return true;
		}
		return false;
	}

	protected String getSubsLOVDestUrl(PageInfo pageInfo, String baseUrl,
			String event, String destPageName, String uniqueParams)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		String lovDest = new String();
		Hashtable props = new Hashtable();
		props.put("event", event);
		props.put("target", request.getParameter("target"));
		props.put("type", request.getParameter("type"));
		props.put("pageName", destPageName);
		props.put("sname", getSname(pageInfo));
		props.put("oname", getOname(pageInfo));
		props.put("otype", "schema");
		// The 8.0 flag comes from the parameter or, if blank, the attribute set by onActionEvent,
		// and is put in the URL only when non-blank.
		String is80Compat = request.getParameter(IS_80_COMPATIBLE);
		if (is80Compat == null || is80Compat.trim().equals(""))
		{
			is80Compat = (String) request.getAttribute(IS_80_COMPATIBLE);
		}
		if (!(is80Compat == null || is80Compat.trim().equals("")))
		{
			props.put(IS_80_COMPATIBLE, is80Compat);
		}

		props.put("objectType", "QUEUE");
		String qTable = request.getParameter(QTABLENAME);
		if (qTable == null || qTable.trim().equals(""))
		{
			qTable = (String) request.getAttribute(QTABLENAME);
		}
		props.put(QTABLENAME, qTable);

		// uniqueParams has the form "&key=value": the text between the first character and the
		// first "=" is the key and the rest the value, e.g. "&mode=x" adds mode=x. Both callers in
		// this class pass null.
		if (uniqueParams != null)
		{
			props.put(uniqueParams.substring(1, uniqueParams.indexOf("=")),
					uniqueParams.substring(uniqueParams.indexOf("=") + 1));
		}

		lovDest = URLUtil.getURL(request.getContextPath() + "/console"
				+ baseUrl, props);
		return lovDest;
	}

	/**
	 * Drops the cached statistics beans so that they are reloaded and
	 * returns the submitted page name.
	 * 
	 * @param pageInfo
	 */
	protected String onRefreshStatistics(PageInfo pageInfo)
	{
		// Refresh choices are set up first, then all three statistics caches are dropped so the
		// next getBean rebuilds and repopulates them; the onEvent callers ignore the returned page
		// name.
		setupRefreshChoices(pageInfo);

		removeCachedObject(pageInfo, QUEUE_MESSAGE_STATS_BEAN);
		removeCachedObject(pageInfo, BUFFERED_QUEUE_STATS_BEAN);
		removeCachedObject(pageInfo, PROPAGATION_STATS_BEAN);

		String currentPage = null;
		HttpServletRequest request = pageInfo.getServletRequest();
		String pageName = request.getParameter("pageName");

		if (pageName != null && !pageName.trim().equals(""))
		{
			currentPage = pageName;
		}
		
		if (s_log.isDebugEnabled())
		{
			s_log.debug(" #### QueueController:onRefreshStatistics() : currentPage: " 
						+ currentPage);
		}

		return currentPage;
	}

	/**
	 * Sets the selected refresh choice and the auto refresh URL for the
	 * statistics pages.
	 * 
	 */
	protected void setupRefreshChoices(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		String choice = request.getParameter("refreshHome");
		// With no choice posted, manual refresh is selected and auto refresh is off; a posted
		// choice is kept and turns auto refresh on unless it is REAL_TIME_MANUAL.
		if (choice == null)
		{
			request.setAttribute("refreshHomeSelected", REAL_TIME_MANUAL);
			request.setAttribute("autoHomeRefresh", "false");
		}
		else
		{
			request.setAttribute("refreshHomeSelected", choice);
			request.setAttribute("autoHomeRefresh", REAL_TIME_MANUAL
					.equals(choice) ? "false" : "true");
		}

		// Setting the Refresh URL for Request page
		String autoRefreshUrl = 
			(request.getContextPath()
                + "/console/database/dist/streams/queue" + "?event=refreshStatistics&otype=schema"
                + "&objectType=QUEUE"
                + super.getTargetInfoForLink(pageInfo)
                + "&pageName="
                + encodeParam(request.getParameter("pageName"))
                + "&sname="
                + encodeParam(request.getParameter("sname"))
                + "&oname="
                + encodeParam(request.getParameter("oname"))
                + "&isBufferQueue="
                + encodeParam(request.getParameter("isBufferQueue"))
                + "&QTYPE="
                + encodeParam(request.getParameter("QTYPE"))
                + "&refreshHome=" 
                + encodeParam(request.getParameter("refreshHome")));

		// The auto refresh URL repeats the queue, page and buffering state so a refreshStatistics
		// request can rebuild the same view; each value is URL-encoded.
		request.setAttribute("autoRefreshUrl", autoRefreshUrl);

	}

	protected Object getUIXDataSource(PageInfo pageInfo)
	{
		// Returns the data source of the table on the submitted page.

		String pageName = (pageInfo.getServletRequest()).getParameter("pageName");
		HttpServletRequest request = pageInfo.getServletRequest();
		// The table being paged or sorted is found from the submitted page; a page not listed here
		// has no table data source and yields null.
		if (pageName.equals(MESSAGE_LIST_PAGE))
		{
			return getQueueMessageList(pageInfo);
		}
		else if (pageName.equals(STATE_DETAILS_PAGE))
		{
			return getQueueMessageStateDetailsBean(pageInfo);
		}
		else if (pageName.equals(PROPAGATION_STATS_PAGE))
		{
			request.getParameter("source");

			return getPropagationStatsList(pageInfo);

		}
		else if (pageName.equals(BUFFERED_QUEUE_STATS_PAGE))
		{
			String source = request.getParameter("source");
			if (s_log.isDebugEnabled ())
            {
                s_log.debug(" QueueController:getUIXDataSource() : source: " + source);
            }
			// The buffered statistics page has two tables, told apart by the "source" parameter;
			// any other source yields null.
			if (source.equals("pubStats"))
			{
				return getBufferedQueueStats(pageInfo).getPubStats();
			}
			else if (source.equals("subsStats"))
			{
				return getBufferedQueueStats(pageInfo).getSubsStats();
			}
			else
			{
				return null;
			}
		}
		else if (pageName.equals(SUBS_LOV_PAGE))
		{
			return getQueueSubsDataSource(pageInfo);
		}

		else
			return null;
	}

	// ***************************************************************************
	// **************************Private Methods**********************************
	// ***************************************************************************
	private static String encodeParam(String value)
	{
		// A null value becomes the text "null" through String.valueOf; an encoding failure yields
		// the empty string.
		if (value == null)
			return String.valueOf(value);
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			return "";
		}
	}

	private static boolean isLocalURL(String url)
	{
		// Accepts only a path that begins with a single "/"; a null value and values starting with
		// "//" or "/\" are rejected, so onQueueApply uses its cached cancel URL instead.
		return url != null && url.startsWith("/") && !url.startsWith("//")
				&& !url.startsWith("/\\");
	}

	private Queue getQueueAdminBean(PageInfo pageInfo)
	{
		// The queue admin object is the base class's main bean; any other kind of bean gives null.
		Object bean = super.getBean(pageInfo);
		if (bean instanceof Queue)
		{
			return (Queue) bean;
		}
		return null;
	}

	/**
	 * This method returns the bean containing the credentials of the DB Host.
	 * 
	 * @param pageInfo
	 * @return the cached credentials bean
	 */
	private DBHostCredsBean getCredsBean(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		DBHostCredsBean credsBean = (DBHostCredsBean) getCachedObject(pageInfo,
				PURGE_CREDS_BEAN);
		// The credentials bean is created for the request's target and type and cached on first
		// use, so values bound on the confirmation page survive until the list action removes it.
		if (credsBean == null)
		{
			credsBean = new DBHostCredsBean(pageInfo, request
					.getParameter("target"), request
					.getParameter("type"));
			setCachedObject(pageInfo, PURGE_CREDS_BEAN, credsBean);
		}
		return credsBean;
	}

	/**
	 * This method returns the QueueActionObject to be used in the
	 * onActionEvent(PageInfo)
	 * 
	 * @param pageInfo
	 * @return QueueActionObject
	 */
	private QueueActionObject getQueueActionObject(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		QueueActionObject actionBean = (QueueActionObject) getCachedObject(
				pageInfo, QUEUE_ACTION_BEAN);
		if (actionBean == null)
		{
			String oname = getOname(pageInfo);
			String sname = getSname(pageInfo);
			// Without both names no action object is made and null is returned; each caller must
			// check for that.
			if (oname == null || sname == null)
				return actionBean;

			// The queue is addressed as a quoted schema-qualified name, e.g. addQuotes(sname) +
			// "." + addQuotes(oname).
			actionBean = new QueueActionObject(getEMConnection(pageInfo),
					(BeanUtils.addQuotes(sname) + "." + BeanUtils
							.addQuotes(oname)));
			setCachedObject(pageInfo, QUEUE_ACTION_BEAN, actionBean);
		}
		return actionBean;
	}

	private QueueDataSource getQueueDataSource(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();

		QueueDataSource dataSource = (QueueDataSource) getCachedObject(
				pageInfo, QUEUE_LIST_BEAN);
		if (dataSource == null)
		{
			if (s_log.isDebugEnabled())
			{
				s_log.debug("The Queue DataSource is null.Creating" + " a new one");
			}
			// The data source is cached in the session.
			dataSource = new QueueDataSource(NLSUtil
					.getClientLocale(pageInfo.getServletRequest()));
			dataSource.setEMConnection(getEMConnection(pageInfo));
            try 
			{
                // A new list is filled and then sorted ascending on column 0, the queue name; an
                // SQL failure becomes an error attribute and the list is cached anyway.
                dataSource.populate();

                // Sort the list so that we always display a ordered list.
                dataSource.sort(0, true /* Ascending */);
            } 
            catch (SQLException e) 
			{
                // Return the errors if any
                ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),
                                                      request);
                Hashtable errors = new Hashtable();
                errors.put("titleText", rb.getString("SQL_ERROR"));
                errors.put("mainText", e.getMessage());
                request.setAttribute("errors", errors);
            }
			setCachedObject(pageInfo, QUEUE_LIST_BEAN, dataSource);
		}
		// The page info is updated on every call because the cached list outlives the request that
		// created it.
		dataSource.setPageInfo(pageInfo);

		return dataSource;
	}

	private String getDisplayMessagesListPageURL(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		HashMap props = new HashMap();
		props.put("event", "displayMessages");
		String url = URLUtil.getURL("/console/database/dist/streams/queue", props);
		// Carries the queue names, table and 8.0 flag so the message list can be rebuilt from the
		// URL.
		url = ParamUtil.appendParams(url,
				"target,type,oname,sname,QTABLENAME,IS_80_COMPATIBLE,",
				request);
		return url;
	}

	private String getPurgeRedisplayURL(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		HashMap props = new HashMap();
		props.put("event", "specifyPurge");
		String url = URLUtil.getURL(request.getContextPath()
				+ "/console/database/dist/streams/queue", props);
		url = ParamUtil.appendParams(url,
				"target,type,oname,sname,QTABLENAME,IS_80_COMPATIBLE,",
				request);
		return url;
	}

	private PurgeCondition getPurgeConditionBean(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		PurgeCondition condition = (PurgeCondition) getCachedObject(pageInfo,
				PURGE_CONDITION_BEAN);
		if (condition == null)
		{
			String schema = getSname(pageInfo);
			String qTable = request.getParameter(QTABLENAME);
			if (qTable == null || qTable.trim().equals(""))
			{
				qTable = (String) request.getAttribute(QTABLENAME);
			}
			String qName = getOname(pageInfo);
			// The condition needs schema, table and queue; the table comes from the parameter or
			// else the attribute set by onActionEvent, and a missing value gives null without
			// caching.
			if (schema == null || qTable == null || qName == null)
			{
				return condition;
			}
			condition = new PurgeCondition(getEMConnection(pageInfo), schema,
					qTable, qName);
			setCachedObject(pageInfo, PURGE_CONDITION_BEAN, condition);
		}
		return condition;
	}

	/**
	 * This method returns the QueueMessageList Object to the calling
	 * methods(Mostly onActionEvent())
	 * 
	 * @param pageInfo
	 * @return QueueMessageList
	 */
	private QueueMessageList getQueueMessageList(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		QueueMessageList messageList = (QueueMessageList) getCachedObject(
				pageInfo, MESSAGE_LIST_BEAN);
		if (messageList == null)
		{
			String schema = getSname(pageInfo);
			String qTable = request.getParameter(QTABLENAME);
			if (qTable == null || qTable.trim().equals(""))
			{
				qTable = (String) request.getAttribute(QTABLENAME);
			}

			String qName = getOname(pageInfo);
			String is80compatibleStr = request.getParameter(IS_80_COMPATIBLE);
			if (is80compatibleStr == null || is80compatibleStr.trim().equals(""))
			{
				is80compatibleStr = (String) request.getAttribute(
						IS_80_COMPATIBLE);
			}

			if (schema == null || qTable == null || qName == null)
			{
				return messageList;
			}

			// The 8.0 flag becomes false when absent through Boolean.valueOf; the list is given
			// the target type and name from the request.
			messageList = new QueueMessageList(getEMConnection(pageInfo),
					request.getParameter("type"), request
							.getParameter("target"), schema,
					qTable, NLSUtil.getClientLocale(request), false, Boolean
							.valueOf(is80compatibleStr));
			messageList.setQName(qName);
			try
			{
				// A new list loads its rows for its first display.
				messageList.populate();
			}
			catch (SQLException e)
			{
				Hashtable errors = new Hashtable();
				errors.put("titleText", NLSUtil.getBundle(DBObjectMsg.class.getName(), request)
						.getString("SQL_ERROR"));
				errors.put("mainText", e.getMessage());
				request.setAttribute("errors", errors);
			}
			setCachedObject(pageInfo, MESSAGE_LIST_BEAN, messageList);
		}
		return messageList;
	}

	private QueueSubsDataSource getQueueSubsDataSource(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		QueueSubsDataSource ds = (QueueSubsDataSource) getCachedObject(
				pageInfo, SUBS_LOV_BEAN);
		if (ds == null)
		{
			String schema = getSname(pageInfo);
			String qTable = request.getParameter(QTABLENAME);
			if (qTable == null || qTable.trim().equals(""))
			{
				qTable = (String) request.getAttribute(QTABLENAME);
			}
			String is80compatibleStr = request.getParameter(IS_80_COMPATIBLE);
			if (is80compatibleStr == null || is80compatibleStr.trim().equals(""))
			{
				is80compatibleStr = (String) request.getAttribute(
						IS_80_COMPATIBLE);
			}
			String qName = getOname(pageInfo);

			if (schema == null || qTable == null || qName == null)
			{
				return ds;
			}

			// Built like the message list from schema, table, queue and the 8.0 flag; an
			// SQLException from populate is caught and no error is reported.
			ds = new QueueSubsDataSource(getEMConnection(pageInfo), schema,
					qTable, qName, NLSUtil.getClientLocale(request), Boolean
							.valueOf(is80compatibleStr));
            try
            {
                ds.populate();
            }
            catch (SQLException e)
            {
            }
			setCachedObject(pageInfo, SUBS_LOV_BEAN, ds);
		}
		return ds;
	}

	private String getAnydataQueueCreateRedisplayURL(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		HashMap props = new HashMap();
		props.put("event", "redisplayAnydataCreatePage");
		// Posts redisplayAnydataCreatePage, which onEvent answers with the anydata create page.
		String url = URLUtil.getURL(request.getContextPath()
				+ "/console/database/dist/streams/queue", props);
		url = ParamUtil.appendParams(url, "target,type,objectType,otype", request);
		return url;
	}

	private QueueMessageDetails getQueueMessageStateDetailsBean(PageInfo pageInfo)
	{
		QueueMessageDetails details = (QueueMessageDetails) getCachedObject(
				pageInfo, MESSAGE_STATE_DETAILS_BEAN);
		if (details == null)
		{
			HttpServletRequest request = pageInfo.getServletRequest();
			QueueMessageList messageList = getQueueMessageList(pageInfo);
			// Details are loaded from the cached message list for the message posted as
			// messageIndex, in the state posted as "state"; the result is cached until
			// showStateDetails drops it.
			int selectedIndex = getSelectedIndexForQueueMessage(pageInfo);
			String state = request.getParameter("state");
	        try 
			{
                details = messageList.getMessageStateDetails(
                                            getEMConnection(pageInfo), selectedIndex, state);
            } 
            catch (SQLException e) 
			{
                // Return the errors if any
                ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),
                                                      request);

                Hashtable errors = new Hashtable();
                errors.put("titleText", rb.getString("SQL_ERROR"));
                errors.put("mainText", e.getMessage());
                request.setAttribute("errors", errors);
            }
			setCachedObject(pageInfo, MESSAGE_STATE_DETAILS_BEAN, details);
		}
		return details;
	}

	/**
	 * This method returns the BufferedQueueStats bean.
	 * 
	 * @param pageInfo
	 * @return BufferedQueueStats
	 */
	private BufferedQueueStats getBufferedQueueStats(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		BufferedQueueStats buffQueueStats = (BufferedQueueStats) 
                                getCachedObject(pageInfo, BUFFERED_QUEUE_STATS_BEAN);
		if (buffQueueStats == null)
		{
			// The buffered statistics are loaded once for the queue in view and cached;
			// onRefreshStatistics removes them to force a reload.
			buffQueueStats = new BufferedQueueStats(
					getEMConnection(pageInfo), NLSUtil
							.getClientLocale(request),
					getOname(pageInfo), getSname(pageInfo));
            try 
            {
                buffQueueStats.populate();
            } 
            catch (SQLException e) 
            {
                // Return the errors if any
                ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),
                                                      request);
                Hashtable errors = new Hashtable();
                errors.put("titleText", rb.getString("SQL_ERROR"));
                errors.put("mainText", e.getMessage());
                request.setAttribute("errors", errors);
            }

            setCachedObject(pageInfo, BUFFERED_QUEUE_STATS_BEAN, buffQueueStats);
		}
		return buffQueueStats;
	}

	/**
	 * This method returns the QueueMessageStatsBean
	 * 
	 * @param pageInfo
	 * @return QueueMessageStatsBean
	 */
	private QueueMessageStatsBean getQueueMessageStatsBean(PageInfo pageInfo)
	{
		if (s_log.isDebugEnabled())
		{
			s_log.debug("QueueControler: getQueueMessageStatsBean:IN");
		}
		HttpServletRequest request = pageInfo.getServletRequest();
		QueueMessageStatsBean queueMsgStats = (QueueMessageStatsBean) 
												getCachedObject(pageInfo, QUEUE_MESSAGE_STATS_BEAN);
		if (queueMsgStats == null)
		{
			// The message type comes first from the isBufferQueue parameter, "true" giving 1 and
			// "false" giving 0; any other value leaves it null for the fallback below.
			String isBufferQ = request.getParameter("isBufferQueue");
			Integer queueMsgType = null;
			// 1 means buffered, 0 persistent
			if (isBufferQ != null)
			{
				if (isBufferQ.equalsIgnoreCase("true"))
				{
					queueMsgType = new Integer(1);
				}
				else if (isBufferQ.equalsIgnoreCase("false"))
				{
					queueMsgType = new Integer(0);
				}
			}
			// Otherwise take the type of the selected queue.
			if (queueMsgType == null)
			{
				int selectedIndex = getSelectedIndex(pageInfo);
				if (selectedIndex != -1)
				{ // NOT value of UIDataSource.NONE_SELECTED;
					// With no parameter, column 10 of the selected row of the submitted table is
					// used; with no selected row the type stays null.
					QueueDataSource bean = (QueueDataSource) getBean(pageInfo,
							request.getParameter("pageName"));
					queueMsgType = ((Integer) bean.getDataAt(selectedIndex,
							10));
				}
			}
			// The queue type set as an attribute by onActionEvent in this request wins over the
			// QTYPE parameter of later refreshes.
			String qType = (String) request.getAttribute(QTYPE);
			if (qType == null)
			{
				qType = request.getParameter(QTYPE);
			}
			if (s_log.isDebugEnabled())
			{
				s_log.debug("### queueMsgType: " + queueMsgType + 
						" QueueType: " + qType);
			}
			queueMsgStats = new QueueMessageStatsBean(getEMConnection(pageInfo),
					getOname(pageInfo), getSname(pageInfo), queueMsgType, qType);
            try 
            {
                queueMsgStats.populate();
            } 
            catch (SQLException e) 
            {
                // Return the errors if any
                ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.
                                                                    getName(),
                                                      request);
                Hashtable errors = new Hashtable();
                errors.put("titleText", rb.getString("SQL_ERROR"));
                errors.put("mainText", e.getMessage());
                request.setAttribute("errors", errors);
            }

            setCachedObject(pageInfo, QUEUE_MESSAGE_STATS_BEAN, queueMsgStats);
		}
		return queueMsgStats;
	}

	private PropagationStatsList getPropagationStatsList(PageInfo pageInfo)
	{
		if (s_log.isDebugEnabled())
		{
			s_log.debug("QueueControler: getPropagationStatsList:IN");
		}
		HttpServletRequest request = pageInfo.getServletRequest();
		PropagationStatsList propagationStatsList = (PropagationStatsList) 
											getCachedObject(pageInfo, PROPAGATION_STATS_BEAN);
		if (propagationStatsList == null)
		{
			// Here the buffered flag is looked up as an attribute before the parameter, and when
			// neither holds "true" or "false" the type defaults to 0.
			String isBufferQ = (String) request.getAttribute("isBufferQueue");
			if (isBufferQ == null)
			{
				isBufferQ = request.getParameter("isBufferQueue");
			}
			Integer queueMsgType = null;
			// 1 means buffered, 0 persistent
			if (isBufferQ != null)
			{
				if (isBufferQ.equalsIgnoreCase("true"))
				{
					queueMsgType = new Integer(1);
				}
				else if (isBufferQ.equalsIgnoreCase("false"))
				{
					queueMsgType = new Integer(0);
				}
			}
			if (queueMsgType == null)
			{
				// assume persistent
				queueMsgType = new Integer(0);
			}
			String qType = (String) request.getAttribute(QTYPE);
			if (qType == null)
			{
				qType = request.getParameter(QTYPE);
			}
			if (s_log.isDebugEnabled())
			{
				s_log.debug("##### QueueController:getPropagationStatsList: queueMsgType" +
						queueMsgType +" QUEUETYPE => "+ qType);
			}
			propagationStatsList  = new PropagationStatsList(
											getEMConnection(pageInfo),
											getOname(pageInfo), getSname(pageInfo),
											queueMsgType, qType);
			try 
            {
                // The page info is set before populate, so the load already sees the current
                // request.
                propagationStatsList.setPageInfo(pageInfo);
                propagationStatsList.populate();
            }
            catch (SQLException e) 
            {
                // Return the errors if any
                ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.
                        getName(), request);
                Hashtable errors = new Hashtable();
                errors.put("titleText", rb.getString("SQL_ERROR"));
                errors.put("mainText", e.getMessage());
                request.setAttribute("errors", errors);
            }
			setCachedObject(pageInfo, PROPAGATION_STATS_BEAN, propagationStatsList);
		}
		return propagationStatsList;
	}

	private String getHeader(PageInfo pageInfo)
	{
		String pageName = pageInfo.getFileName();
		String header = null;
		ResourceBundle rb = ResourceBundle.getBundle(DBObjectMsg.class.getName(),
						NLSUtil.getClientLocale(pageInfo.getServletRequest()));
						
		ResourceBundle aqRb = ResourceBundle.getBundle(AQMsg.class.getName(),
				NLSUtil.getClientLocale(pageInfo.getServletRequest()));

		// Each page has its own header; any page not listed falls to the last branch, which names
		// the queue admin object.
		if (pageName.equals(QUEUE_START_STOP_OPTION_PAGE))
		{
			// The start/stop header names the queue as sname.oname after the localized start or
			// stop label; with no action ID set the header stays null.
			String qName = getSname(pageInfo) + "." + getOname(pageInfo);
			QueueActionObject actionObject = getQueueActionObject(pageInfo);
			String actionType = actionObject.getActionID();
			if (actionType != null)
			{
				if (actionType.equals("QUEUE_START"))
				{
					header = aqRb.getString("QUEUE_START")
							+ ": " + qName;
				}
				else if (actionType.equals("QUEUE_STOP"))
				{
					header = aqRb.getString("QUEUE_STOP")
							+ ": " + qName;
				}
			}
		}
		else if (pageName.equals(CREATE_ANYDATA_QTABLE_PAGE))
		{
			header = aqRb.getString("SPECIFY_STORAGE_PARAMETERS");
		}
		else if (pageName.equals(BUFFERED_QUEUE_STATS_PAGE))
		{
			String qName = getOname(pageInfo);
			header = aqRb.getString("SHOW_STATISTICS") + ": " + qName;
		}
		else if (pageName.equals(QUEUE_MESSAGE_STATS_PAGE))
		{
			String qName = getOname(pageInfo);
			header = aqRb.getString("SHOW_STATISTICS") + ": " + qName;
		}
		else if (pageName.equals(PROPAGATION_STATS_PAGE))
		{
			String qName = getOname(pageInfo);
			header = aqRb.getString("SHOW_STATISTICS") + ": " + qName;
		}
		else if (pageName.equals(MESSAGE_LIST_PAGE))
		{
			String qName = getOname(pageInfo);
			header = aqRb.getString("DISPLAY_MESSAGES") + ": "
					+ qName;
		}
		else if (pageName.equals(PURGE_PAGE) || pageName.equals(SHOW_PURGE_SQL_PAGE))
		{
			String qName = getOname(pageInfo);
			header = aqRb.getString("PURGE") + ": " + qName;

		}
		else if (pageName.equals(STATE_DETAILS_PAGE))
		{
			// The details header is formatted with the state of the message whose details are
			// loaded.
			MessageFormat msgFmt = new MessageFormat(aqRb
					.getString("MESSAGE_DETAILS"));
			Object objArray[] =
			{ getQueueMessageStateDetailsBean(pageInfo).getMessageState() };
			header = msgFmt.format(objArray);
		}
		else
		{
			String otype = rb.getString("QUEUE");
			Queue queue = getQueueAdminBean(pageInfo);
			String oname = queue.getName();
			header = super.getHeader(pageInfo, otype, oname);

			// Create pages add their queue kind to the base header, e.g. the anydata page adds the
			// anydata queue label after ": ".
			if (pageName.equals(CREATE_NORMAL_FIXED_QUEUE_PAGE))
				header = header + ": "
						+ aqRb.getString("NORMAL_FIXED_QUEUE");

			if (pageName.equals(CREATE_NORMAL_ANYDATA_QUEUE_PAGE))
				header = header
						+ ": "
						+ aqRb.getString("NORMAL_ANYDATA_QUEUE");
			else if (pageName.equals(CREATE_EXCEPTION_QUEUE_PAGE))
				header = header + ": "
						+ aqRb.getString("EXCEPTION_QUEUE");
			else if (pageName.equals(CREATE_NON_PERSISTENT_QUEUE_PAGE))
				header = header + ": "
						+ aqRb.getString("NON_PERSISTENT_QUEUE");
			else if (pageName.equals(QUEUE_CREATE_OPTIONS_PAGE))
				header = header + ": "
						+ aqRb.getString("CREATE_QUEUE_OPTIONS_TITLE");
		}

		return header;
	}

	private String getQueueDeleteMsg(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(), request);
		String otype = getRealOType(pageInfo);
		String oname = getOname(pageInfo);
		String sname = getSname(pageInfo);
		sname = BeanUtils.prepForDisplay(sname);
		oname = BeanUtils.prepForDisplay(oname);
		// The name is schema-qualified only when a schema is known, e.g. "HR" and "Q1" give
		// "HR.Q1".
		if (sname != null && !sname.equals(""))
			oname = sname + "." + oname;
		// The object type is looked up by its upper-case form as a bundle key before it is put
		// into the confirmation text.
		if (otype != null)
			otype = rb.getString(otype.toUpperCase());
		MessageFormat msgFmt = new MessageFormat(rb
				.getString("SURE_DELETE"));
		Object objArray[] =
		{ otype, oname };
		String msg = msgFmt.format(objArray);
		return msg;
	}

	/**
	 * Reloads the queue list data.
	 * 
	 * @param pageInfo
	 */
	private void refresh(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		QueueDataSource dataSource = (QueueDataSource) getBean(pageInfo, QUEUES_LIST_PAGE);
        if (dataSource != null)
		{
			// Clear the selected action.
			dataSource.getUIDataSource().setActionType(null);
            try 
            {
                dataSource.populate();
            } 
            catch (SQLException e) 
            {
                // Return the errors if any
                ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(),
                                                      request);

                Hashtable errors = new Hashtable();
                errors.put("titleText", rb.getString("SQL_ERROR"));
                errors.put("mainText", e.getMessage());
                request.setAttribute("errors", errors);
            }
		}

	}

	/**
	 * Tells whether the selected queue may have subscribers; called from
	 * onActionEvent.
	 * 
	 * @param selectedIndex
	 * @param bean
	 * @return false for exception queues and single consumer queues
	 */
	private boolean canQueueHaveMultipleSubscribers(int selectedIndex,
			QueueDataSource bean)
	{
		boolean allowMultipleSubscribers = bean
				.getAllowMultipleSubscribers(selectedIndex);
		String qType = bean.getQueueTypeID(selectedIndex);
		// Exception queues are refused first; any other type is refused when the row does not
		// allow multiple subscribers.
		if ("EXCEPTION_QUEUE".equals(qType))
		{
			return false;
		}
		if (allowMultipleSubscribers == false)
		{
			return false;
		}

		return true;
	}

	private Hashtable validateUserInputs(PageInfo pageInfo,
			String newQTableName)
	{

		Hashtable validationErrors = new Hashtable();
		// The name must be non-blank and split by "." into exactly two tokens: "HR.QT" passes,
		// "QT" and "A.B.C" fail, and "HR..QT" passes because StringTokenizer skips empty tokens.
		StringTokenizer tokenizer = new StringTokenizer(newQTableName, ".");
		// Retrieve the AQMsg resource
		ResourceBundle rb = ResourceBundle.getBundle(AQMsg.class.getName(),
				NLSUtil.getClientLocale(pageInfo.getServletRequest()));
		if (newQTableName == null || newQTableName.trim().length() == 0)
		{
			// There is no value for the new qtable name
			validationErrors.put("V_QTABLE_NAME", rb
					.getString("V_QTABLE_NAME"));
		}
		else
		{
			// Check the format of QTable Name.
			if (tokenizer.countTokens() != 2)
			{
				// The name is not of the form schema.table
				validationErrors.put("V_QTABLE_NAME_FORMAT", rb
						.getString("V_QTABLE_NAME_FORMAT"));
			}
		}
		return validationErrors;

	}

	private boolean canEditQueue(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		int selectedIndex = getSelectedIndex(pageInfo);
		QueueDataSource bean = null;
		String qType = null;

		boolean canEdit = true;

		if(s_log.isDebugEnabled())
		{
			s_log.debug("## QueueController:canEditQueue(): selectedIndex: " +
					selectedIndex + " canEdit: "+canEdit);
		}	
		// The queue type comes from the selected row, or else from the "qType" parameter; only
		// "NON_PERSISTENT_QUEUE", compared after trimming, blocks editing.
		if (selectedIndex != -1)
		{ // NOT value of UIDataSource.NONE_SELECTED;
			bean = (QueueDataSource) getBean(pageInfo, request
					.getParameter("pageName"));
			qType = bean.getQueueTypeID(selectedIndex);

			if (qType != null)
			{
				if (qType.trim().equals("NON_PERSISTENT_QUEUE"))
					canEdit = false;
			}
		}
		else
		{
			qType = request.getParameter("qType");

			if (qType != null)
			{
				if (qType.trim().equals("NON_PERSISTENT_QUEUE"))
					canEdit = false;
			}
		}

		if(s_log.isDebugEnabled())
		{
			s_log.debug("## QueueController:canEditQueue(). canEdit: " +
					canEdit +" qType: "+qType);
		}	

		return canEdit;

	}

	private boolean isPropagationScheduleApplicable(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		int selectedIndex = getSelectedIndex(pageInfo);
		QueueDataSource bean = null;
		String qType = null;

		boolean propValid = true;

		if (selectedIndex != -1)
		{ // NOT value of UIDataSource.NONE_SELECTED;
			bean = (QueueDataSource) getBean(pageInfo, request
					.getParameter("pageName"));
			qType = bean.getQueueTypeID(selectedIndex);

			// Non-persistent and exception queues have no propagation schedules; with no selected
			// row the check passes.
			if (qType != null)
			{
				if (qType.trim().equals("NON_PERSISTENT_QUEUE"))
				{
					propValid = false;
				}
				else if (qType.trim().equals("EXCEPTION_QUEUE"))
				{
					propValid = false;
				}
			}
		}
		if(s_log.isDebugEnabled())
		{
			s_log.debug("## QueueController:isPropagationScheduleApplicable(). propValid: " +
					propValid +" qType: "+qType);
		}	

		return propValid;

	}

	private boolean isMessageDisplayApplicable(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		int selectedIndex = getSelectedIndex(pageInfo);
		QueueDataSource bean = null;
		String qType = null;

		boolean messageValid = true;

		if (selectedIndex != -1)
		{ // NOT value of UIDataSource.NONE_SELECTED;
			bean = (QueueDataSource) getBean(pageInfo, request
					.getParameter("pageName"));
			qType = bean.getQueueTypeID(selectedIndex);

			// Only non-persistent queues are refused message display; with no selected row the
			// check passes.
			if (qType != null)
			{
				if (qType.trim().equals("NON_PERSISTENT_QUEUE"))
					messageValid = false;
			}
		}
		
		if(s_log.isDebugEnabled())
		{
			s_log.debug("## QueueController:isMessageDisplayApplicable(). propValid: " +
					messageValid +" qType: "+qType);
		}	
		return messageValid;

	}

	private boolean isPurgeApplicable(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		int selectedIndex = getSelectedIndex(pageInfo);
		QueueDataSource bean = null;

		boolean purgeValid = true;

		if (selectedIndex != -1)
		{ // NOT value of UIDataSource.NONE_SELECTED;
			bean = (QueueDataSource) getBean(pageInfo, request
					.getParameter("pageName"));
			// Purge is refused for 8.0-compatible queues; with no selected row the check passes.
			if (bean.isCompatibleWith80(selectedIndex))
			{
				purgeValid = false;
			}
		}
		if(s_log.isDebugEnabled())
		{
			s_log.debug("## QueueController:isMessageDisplayApplicable(). purgeValid: " +
					purgeValid);
		}	
		return purgeValid;

	}


	private Hashtable onQueueApply(PageInfo pageInfo) throws ServletException,
			IOException
	{

		HttpServletRequest request = pageInfo.getServletRequest();

		// create the session
		HttpSession session = request.getSession(true);

		// The errors Hashtable used for propagating errors to be shown to user
		Hashtable errors = null;
		AdminObject object;
		HashMap props = new HashMap();
		try
		{
			Object bean = getMainBean(pageInfo);

			// A main bean that is not an admin object is not committed, and null is returned.
			if (!(bean instanceof AdminObject))
			{
				return errors;
			}

			object = (AdminObject) bean;

			// The mode attribute is set before commit so that it is on the request even when
			// commit throws.
			if (object.isCreating())
			{
				request.setAttribute("mode", "create");
			}
			else
			{
				request.setAttribute("mode", "edit");
			}

			// Commit the object
			object.commit();

			// After creation, forward to the cancel URL with the new queue.
			if (request.getAttribute("mode").equals("create"))
			{

				String cancelurl = "";
				// After a create, the cancel URL posted by the form is used only if isLocalURL
				// accepts it; otherwise the cached cancel URL set by setRequestAttributes is used,
				// then the session attribute of that name.
				String requestedCancelURL = request.getParameter("cancelURL");
				if (isLocalURL(requestedCancelURL))
					cancelurl = requestedCancelURL;
				else
				{
					cancelurl = (String) getCachedObject(pageInfo,
							"cancelURL");
					if (cancelurl == null)
						cancelurl = (String) session
								.getAttribute("cancelURL");
				}

				Queue queue = (Queue) getBean(pageInfo);
				String qSchema = queue.getSchemaName();
				String qName = queue.getName();

				// The forward carries createOK=true and the new queue's schema and name so the
				// target page can report the queue just created.
				props.put("createOK", "true");
				props.put("sname", qSchema);
				props.put("oname", qName);
				String fullURL = ParamUtil.appendParams(cancelurl, props);

				// Set the forwarding page
				setPageForward(pageInfo, new PageForward(fullURL, true));

			}

		} catch (AdminObjectInfoException e)
		{

			// Return the errors if any
			errors = catchAdminObjectInfoException(e, pageInfo);

		} catch (AdminObjectException e)
		{

			// Return the errors if any
			errors = new Hashtable();

			ResourceBundle rb = NLSUtil.getBundle(DBObjectMsg.class.getName(), request);
			errors.put("titleText", rb.getString("SQL_ERROR"));
			errors.put("mainText", e.getMessage());
		}

		return errors;

	}

}
