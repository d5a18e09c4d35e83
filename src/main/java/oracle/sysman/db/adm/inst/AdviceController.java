package oracle.sysman.db.adm.inst;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.cabo.ui.data.BundleDataObject;
import oracle.sysman.db.adm.DBController;
import oracle.sysman.db.adm.util.LineGraph;
import oracle.sysman.emSDK.img.ImageFactoryManager;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.util.jdbc.EMConnection;

/**
  Controller servlet for memory advice

  This class retrieves the BC, PGA, SGA and Shared Pool advice data from the
  database and build the charts to display the advice data.
 */
public class AdviceController extends DBController
{

  static final String ADVICE_CONTROLLER = "/console/database/instance/advice";
  static final String ADVICE_FRAMESET = "/database/instance/memory/adviceFrameset.jsp";

  /**
   * ID values are compared as strings in handleEvent and written into URLs and chart ids. Because
   * the click dispatch reads one character, they must stay between 0 and 9.
   */
  static final int ID_BUFFER_CACHE_ADVICE = 1;
  static final int BUFFER_CACHE_CHART_WIDTH = 400;
  static final int BUFFER_CACHE_CHART_HEIGHT = 300;
  static final String BUFFER_CACHE_GRAPH_KEY = "bufferCacheGraph";
  static final String BUFFER_CACHE_ADVICE_UI = "/database/instance/memory/bufferCacheAdvice.jsp";
  static final String BUFFER_CACHE_ADVICE_CODE = "/database/instance/memory/bufferCacheAdviceCode.jsp";

  static final int ID_JAVAPOOL_ADVICE = 8;
  static final int JAVAPOOL_CHART_WIDTH = 400;
  static final int JAVAPOOL_CHART_HEIGHT = 300;
  static final String JAVAPOOL_GRAPH_KEY = "javaPoolGraph";
  static final String JAVAPOOL_ADVICE_UI = "/database/instance/memory/javaPoolAdvice.jsp";
  static final String JAVAPOOL_ADVICE_CODE = "/database/instance/memory/javaPoolAdviceCode.jsp";

  static final int ID_PGA_ADVICE = 2;
  static final int PGA_CHART_WIDTH = 400;
  static final int PGA_CHART_HEIGHT = 300;
  static final String PGA_ADVICE_GRAPH_KEY = "pgaAdviceGraph";
  static final String PGA_ADVICE_UI = "/database/instance/memory/pgaAdvice.jsp";
  static final String PGA_ADVICE_CODE = "/database/instance/memory/pgaAdviceCode.jsp";

  static final int ID_SHARED_POOL_ADVICE = 3;
  static final int SHARED_POOL_CHART_WIDTH = 400;
  static final int SHARED_POOL_CHART_HEIGHT = 300;
  static final String SHARED_POOL_GRAPH_KEY = "sharedPoolGraph";
  static final String SHARED_POOL_ADVICE_UI = "/database/instance/memory/sharedPoolAdvice.jsp";
  static final String SHARED_POOL_ADVICE_CODE = "/database/instance/memory/sharedPoolAdviceCode.jsp";

  /**
   * ID_MTTR_ADVICE routes to handlers with empty bodies. handleEvent does not route ID_PGA_DETAILS
   * at all.
   */
  static final int ID_MTTR_ADVICE = 4;
  static final int ID_PGA_DETAILS = 5;

  // Constants for SGA Advice
  static final int ID_SGA_ADVICE = 9;
  static final int SGA_CHART_WIDTH = 400;
  static final int SGA_CHART_HEIGHT = 300;
  static final String SGA_GRAPH_KEY = "sgaGraph";
  static final String SGA_ADVICE_UI = "/database/instance/memory/sgaAdvice.jsp";
  static final String SGA_ADVICE_CODE = "/database/instance/memory/sgaAdviceCode.jsp";

  /**
   * Cached <code>Class</code> object corresponding to <code>oracle.sysman.db.rsc.inst.MemoryMsg</code>.
   */
  static Class memoryMsgClass;

  /**
   * Handle a mouse click on the buffer cache advice chart.
   * Update the line in the bottom chart to reflect the selected
   * buffer cache size.
   * @param pageInfo the PageInfo object
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
   */
  protected void handleBufferCacheGraphClick ( PageInfo pageInfo )
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);
    String queryString = request.getQueryString();
    LineGraph graph = (LineGraph) session.getAttribute(BUFFER_CACHE_GRAPH_KEY);
    // The graph is put in the session only when the UI frame is delivered. A click that arrives
    // before that, or in a new session, ends here without any page file being chosen.
    if ( graph == null )
      return;

    // The cast relies on deliverBufferCachePage having stored, under this key, a graph built on a
    // BufferCacheAdviceDataSource.
    BufferCacheAdviceDataSource ds = (BufferCacheAdviceDataSource) graph.getDataSource();

    // The anchor around an ismap image sends the click as "?x,y" after the href's own query, e.g.
    // "event=graphClick&id=1&target=db&type=t?212,87", so the first '?' inside the query string
    // marks where the coordinates start.
    int qindex = queryString.indexOf('?');
    // Coordinates are parsed only when at least one character follows the '?'. A bare trailing '?'
    // leaves the highlight and the size attribute untouched.
    if ( (qindex != -1) && (qindex < (queryString.length() - 1)) ) {
      String clickPos = queryString.substring(qindex + 1);
      if ( clickPos != null ) {
        StringTokenizer tokenizer = new StringTokenizer(clickPos, ",");
        String strX = tokenizer.nextToken();
        String strY = tokenizer.nextToken();
        int x = Integer.parseInt(strX);
        int y = Integer.parseInt(strY);
        LineGraph.HitData hitData = graph.hitDetect(x, y);
        if ( hitData != null ) {
          // The highlight is set on the data source of the session-held graph, so it stays in
          // place for later requests in the same session.
          ds.setHighlightPoint(hitData.getHitX(), hitData.getHitY());
          // The data-space x is rounded to whole MB for display, e.g. 95.6 becomes 96.
          int bufferCacheSizeMB = (int) Math.round(hitData.getHitX());
          request.setAttribute("bufferCacheSizeMB",
            "" + bufferCacheSizeMB);
        }
      }
    }
    // Passed on unchanged, including the "?x,y" suffix.
    request.setAttribute("queryString", queryString);
    pageInfo.setFileName(BUFFER_CACHE_ADVICE_CODE);
  }

  /**
   * Handle a mouse click on the java pool advice chart.
   * Update the line in the bottom chart to reflect the selected
   * java pool size.
   * @param pageInfo the PageInfo object
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
   */
  protected void handleJavaPoolGraphClick ( PageInfo pageInfo )
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);
    String queryString = request.getQueryString();
    LineGraph graph = (LineGraph) session.getAttribute(JAVAPOOL_GRAPH_KEY);
    if ( graph == null )
      return;

    JavaPoolAdviceDataSource ds = (JavaPoolAdviceDataSource) graph.getDataSource();

    int qindex = queryString.indexOf('?');
    if ( (qindex != -1) && (qindex < (queryString.length() - 1)) ) {
      String clickPos = queryString.substring(qindex + 1);
      if ( clickPos != null ) {
        StringTokenizer tokenizer = new StringTokenizer(clickPos, ",");
        String strX = tokenizer.nextToken();
        String strY = tokenizer.nextToken();
        int x = Integer.parseInt(strX);
        int y = Integer.parseInt(strY);
        LineGraph.HitData hitData = graph.hitDetect(x, y);
        if ( hitData != null ) {
          ds.setHighlightPoint(hitData.getHitX(), hitData.getHitY());
          int javaPoolSizeMB = (int) Math.round(hitData.getHitX());
          // The java pool click sets "javaPoolSize", the same attribute that deliverJavaPoolPage
          // sets. The buffer cache and shared pool clicks use names that differ from the ones
          // their delivery methods set.
          request.setAttribute("javaPoolSize",
            "" + javaPoolSizeMB);
        }
      }
    }
    request.setAttribute("queryString", queryString);
    pageInfo.setFileName(JAVAPOOL_ADVICE_CODE);
  }

  /**
   * Handle a mouse click on the shared pool advice chart.
   * Update the line in the bottom chart to reflect the selected
   * shared pool size.
   * @param pageInfo the PageInfo object
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
   */
  protected void handleSharedPoolGraphClick ( PageInfo pageInfo )
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);
    String queryString = request.getQueryString();
    LineGraph graph = (LineGraph) session.getAttribute(SHARED_POOL_GRAPH_KEY);
    if ( graph == null )
      return;

    SharedPoolAdviceDataSource ds = (SharedPoolAdviceDataSource) graph.getDataSource();

    int qindex = queryString.indexOf('?');
    if ( (qindex != -1) && (qindex < (queryString.length() - 1)) ) {
      String clickPos = queryString.substring(qindex + 1);
      if ( clickPos != null ) {
        StringTokenizer tokenizer = new StringTokenizer(clickPos, ",");
        String strX = tokenizer.nextToken();
        String strY = tokenizer.nextToken();
        int x = Integer.parseInt(strX);
        int y = Integer.parseInt(strY);
        LineGraph.HitData hitData = graph.hitDetect(x, y);
        if ( hitData != null ) {
          ds.setHighlightPoint(hitData.getHitX(), hitData.getHitY());
          int sharedPoolSizeMB = (int) Math.round(hitData.getHitX());
          request.setAttribute("sharedPoolSizeMB",
            "" + sharedPoolSizeMB);
        }
      }
    }
    request.setAttribute("queryString", queryString);
    pageInfo.setFileName(SHARED_POOL_ADVICE_CODE);

    String type = request.getParameter("type");
    int index = -1;
    // getTargetInfoForLink puts type last, so the ismap suffix lands in this parameter.
    // "type=t?212,87" yields "t?212,87", and cutting at the '?' restores "t" before it is encoded
    // into the chart URL.
    if( type != null && (index = type.indexOf("?")) > -1 )
    {
        type = type.substring(0,index);
    }
    // chartid 3 equals ID_SHARED_POOL_ADVICE, and the 400x300 size matches the img tag written by
    // deliverSharedPoolPage.
    String imgUrl = "/em/dynamicImage/database/instance/charts?chartid=3&w=400&h=300";
    if ( type != null && request.getParameter("target") != null )
      imgUrl += "&target=" +
    URLUtil.encode(request.getParameter("target")) + "&type=" + URLUtil.encode(type);
    request.setAttribute("imgUrl", imgUrl);
  }

  /**
   * Handle a mouse click on the SGA advice chart.
   * Update the line in the bottom chart to reflect the selected
   * SGA size.
   * @param pageInfo the PageInfo object
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
   */
  protected void handleSgaGraphClick ( PageInfo pageInfo )
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);
    String queryString = request.getQueryString();
    LineGraph graph = (LineGraph) session.getAttribute(SGA_GRAPH_KEY);
    if ( graph == null )
      return;

    SgaAdviceDataSource ds = (SgaAdviceDataSource) graph.getDataSource();

    // parse the query string ("?x,y") to get the point that was clicked
    int qindex = queryString.indexOf('?');
    if ( (qindex != -1) && (qindex < (queryString.length() - 1)) ) {
      String clickPos = queryString.substring(qindex + 1);
      if ( clickPos != null ) {
        StringTokenizer tokenizer = new StringTokenizer(clickPos, ",");
        String strX = tokenizer.nextToken();
        String strY = tokenizer.nextToken();
        int x = Integer.parseInt(strX);
        int y = Integer.parseInt(strY);
        LineGraph.HitData hitData = graph.hitDetect(x, y);
        if ( hitData != null ) {
          // When compareMaxSGA is negative for the clicked x, the current highlight is kept and
          // its x is reported instead. In both branches sgaSizeMB names the x of the point that
          // stays highlighted.
          if ( ds.compareMaxSGA(hitData.getHitX()) < 0 ) {
            request.setAttribute("sgaSizeMB", "" +
              Math.round(ds.getHighlightPoint().getX()));
          } else {
            ds.setHighlightPoint(hitData.getHitX(), hitData.getHitY());
            int sgaSizeMB = (int) Math.round(hitData.getHitX());
            request.setAttribute("sgaSizeMB", "" + sgaSizeMB);
          }
        }
      }
    }
    request.setAttribute("queryString", queryString);

    // tell the ui frame to redraw the code frame
    pageInfo.setFileName(SGA_ADVICE_CODE);
    // re-draw the SGA Advice Chart with appropriate html img tag
    String type = request.getParameter("type");
    int index = -1;
    if( type != null && (index = type.indexOf("?")) > -1 )
    {
        type = type.substring(0,index);
    }
    // The SGA chart is requested at 400x305, the same size as the img tag written by
    // deliverSgaPage, and chartid 9 equals ID_SGA_ADVICE.
    String imgUrl = "/em/dynamicImage/database/instance/charts?chartid=9&w=400&h=305";
    if ( type != null && request.getParameter("target") != null )
      imgUrl += "&target=" +
              URLUtil.encode(request.getParameter("target")) + "&type=" + URLUtil.encode(type);
    request.setAttribute("imgUrl", imgUrl);
  }

  /**
   * Handle a mouse click on the Pga Target Advice chart.
   * Update the line in the bottom chart to reflect the selected
   * Pga Target size.
   * @param pageInfo the PageInfo object
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
   */
  protected void handlePgaGraphClick ( PageInfo pageInfo )
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);
    String queryString = request.getQueryString();
    LineGraph graph = (LineGraph) session.getAttribute(PGA_ADVICE_GRAPH_KEY);
    if ( graph == null )
      return;

    PgaAdviceDataSource ds = (PgaAdviceDataSource) graph.getDataSource();

    // parse the query string ("?x,y") to get the point that was clicked
    int qindex = queryString.indexOf('?');
    if ( (qindex != -1) && (qindex < (queryString.length() - 1)) ) {
      String clickPos = queryString.substring(qindex + 1);
      if ( clickPos != null ) {
        StringTokenizer tokenizer = new StringTokenizer(clickPos, ",");
        String strX = tokenizer.nextToken();
        String strY = tokenizer.nextToken();
        int x = Integer.parseInt(strX);
        int y = Integer.parseInt(strY);
        LineGraph.HitData hitData = graph.hitDetect(x, y);
        if ( hitData != null ) {
          ds.setHighlightPoint(hitData.getHitX(), hitData.getHitY());
          int pgaSizeMB = (int) Math.round(hitData.getHitX());
          request.setAttribute("pgaTarget", "" + pgaSizeMB);
        }
      }
    }
    request.setAttribute("queryString", queryString);
    pageInfo.setFileName(PGA_ADVICE_CODE);

    String type = request.getParameter("type");
    int index = -1;
    if( type != null && (index = type.indexOf("?")) > -1 )
    {
        type = type.substring(0,index);
    }
    // chartid 2 equals ID_PGA_ADVICE, and the 400x300 size matches the img tag written by
    // deliverPgaPage.
    String imgUrl = "/em/dynamicImage/database/instance/charts?chartid=2&w=400&h=300";
    if ( type != null && request.getParameter("target") != null )
      imgUrl += "&target=" +
              URLUtil.encode(request.getParameter("target")) + "&type=" + URLUtil.encode(type);
    request.setAttribute("imgUrl", imgUrl);
  }

  /**
   * Handle a mouse click on the MTTR Advice chart; currently does nothing.
   * @param pageInfo the PageInfo object
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
   */
  protected void handleMttrGraphClick ( PageInfo pageInfo )
    throws ServletException, IOException
  {
  }

  /**
   * Send the buffer cache advice page to the client
   * @param pageInfo the PageInfo object
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
  */
  protected void deliverBufferCachePage (PageInfo pageInfo )
    throws ServletException, IOException
  {
    // check to see if we are delivering the ui or the code frame of the frameset
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);

    String noframe = request.getParameter("noframe");
    // Only the absence of "noframe" selects the frameset; any value, even an empty one, selects
    // the UI frame. The uiFrameUrl built below adds noframe=true so that the frame's own request
    // takes the other branch.
    if ( noframe == null ) {
      // deliver the frameset that contains the ui and code frame
      ResourceBundle msgBundle =
        ResourceBundle.getBundle((memoryMsgClass == null ? (memoryMsgClass = loadClass("oracle.sysman.db.rsc.inst.MemoryMsg")) : memoryMsgClass).getName(), request.getLocale());
      request.setAttribute("adviceTitle", msgBundle.getString(
        "OEMTITLE") + msgBundle.getString("BUFFERCACHEADVICETITLE"));
      request.setAttribute("codeFrameUrl", BUFFER_CACHE_ADVICE_CODE);

      StringBuffer buf = new StringBuffer();
      buf.append(getControllerURI(pageInfo)).append("?id=").append(ID_BUFFER_CACHE_ADVICE);
      buf.append("&noframe=true");
      // Carries target and type into the UI frame URL, so its graph and links are built for the
      // same target.
      buf.append(getTargetInfoForLink(pageInfo));
      request.setAttribute("uiFrameUrl", buf.toString());

      pageInfo.setFileName(ADVICE_FRAMESET);
    } else {
      // deliver the ui frame
      request.setAttribute("msgBundle", new BundleDataObject(NLSUtil.getBundle((memoryMsgClass == null ? (memoryMsgClass = loadClass("oracle.sysman.db.rsc.inst.MemoryMsg")) : memoryMsgClass).getName(), request)));
      EMConnection connection = getEMConnection(pageInfo);
      // Without a connection no graph is built or stored and bufferCacheSize is left unset, but
      // the UI page is still chosen.
      if ( connection != null ) {
        LineGraph bufferCacheAdviceGraph =
          createBufferCacheAdviceGraph(connection, pageInfo);
        BufferCacheAdviceDataSource bufferCacheDS = (BufferCacheAdviceDataSource)
          bufferCacheAdviceGraph.getDataSource();
        float dbCacheSizeMB = bufferCacheDS.getOriginalDBCacheSizeMB();
        request.setAttribute("bufferCacheSize",
          "" + Math.round(dbCacheSizeMB));
        // Stored under the key that handleBufferCacheGraphClick reads. Each delivery replaces the
        // previous graph, together with any highlight set on it.
        session.setAttribute(BUFFER_CACHE_GRAPH_KEY, bufferCacheAdviceGraph);
      }
      pageInfo.setFileName(BUFFER_CACHE_ADVICE_UI);
    }
  }


  /**
   * Send the java pool advice page to the client
   * @param pageInfo the PageInfo object
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
  */
  protected void deliverJavaPoolPage (PageInfo pageInfo )
    throws ServletException, IOException
  {
    // check to see if we are delivering the ui or the code frame of the frameset
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);

    String noframe = request.getParameter("noframe");
    if ( noframe == null ) {
      // deliver the frameset that contains the ui and code frame
      ResourceBundle msgBundle =
        ResourceBundle.getBundle((memoryMsgClass == null ? (memoryMsgClass = loadClass("oracle.sysman.db.rsc.inst.MemoryMsg")) : memoryMsgClass).getName(), request.getLocale());
      request.setAttribute("adviceTitle", msgBundle.getString(
        "OEMTITLE") + msgBundle.getString("JAVAPOOLADVICETITLE"));
      request.setAttribute("codeFrameUrl", JAVAPOOL_ADVICE_CODE);

      StringBuffer buf = new StringBuffer();
      buf.append(getControllerURI(pageInfo)).append("?id=").append(ID_JAVAPOOL_ADVICE);
      buf.append("&noframe=true");
      buf.append(getTargetInfoForLink(pageInfo));
      request.setAttribute("uiFrameUrl", buf.toString());

      pageInfo.setFileName(ADVICE_FRAMESET);
    } else {
      // deliver the ui frame
      request.setAttribute("msgBundle", new BundleDataObject(NLSUtil.getBundle((memoryMsgClass == null ? (memoryMsgClass = loadClass("oracle.sysman.db.rsc.inst.MemoryMsg")) : memoryMsgClass).getName(), request)));
      EMConnection connection = getEMConnection(pageInfo);
      if ( connection != null ) {
        LineGraph javapoolAdviceGraph =
          createJavaPoolAdviceGraph(connection, pageInfo);
        JavaPoolAdviceDataSource javapoolDS = (JavaPoolAdviceDataSource)
          javapoolAdviceGraph.getDataSource();
        float javapoolMB = javapoolDS.getOriginaljavapoolMB();
        request.setAttribute("javaPoolSize",
          "" + Math.round(javapoolMB));
        session.setAttribute(JAVAPOOL_GRAPH_KEY, javapoolAdviceGraph);
      }
      pageInfo.setFileName(JAVAPOOL_ADVICE_UI);
    }
  }


  /**
   * Send the shared pool advice page to the client
   * @param pageInfo the PageInfo object
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
  */
  protected void deliverSharedPoolPage (PageInfo pageInfo )
    throws ServletException, IOException
  {
    // check to see if we are delivering the ui or chart frame of the frameset
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);

    String noframe = request.getParameter("noframe");
    if ( noframe == null ) {
      // deliver the frameset that contains the ui and code frame
      ResourceBundle msgBundle =
        ResourceBundle.getBundle((memoryMsgClass == null ? (memoryMsgClass = loadClass("oracle.sysman.db.rsc.inst.MemoryMsg")) : memoryMsgClass).getName(), request.getLocale());
      request.setAttribute("adviceTitle", msgBundle.getString(
        "OEMTITLE") + msgBundle.getString("SHAREPOOLADVICETITLE"));
      request.setAttribute("codeFrameUrl", SHARED_POOL_ADVICE_CODE);

      StringBuffer buf = new StringBuffer();
      buf.append(getControllerURI(pageInfo)).append("?id=").append(ID_SHARED_POOL_ADVICE);
      buf.append("&noframe=true");
      buf.append(getTargetInfoForLink(pageInfo));
      request.setAttribute("uiFrameUrl", buf.toString());

      pageInfo.setFileName(ADVICE_FRAMESET);
    } else {
      // deliver the ui frame
      request.setAttribute("msgBundle", new BundleDataObject(NLSUtil.getBundle((memoryMsgClass == null ? (memoryMsgClass = loadClass("oracle.sysman.db.rsc.inst.MemoryMsg")) : memoryMsgClass).getName(), request)));
      EMConnection connection = getEMConnection(pageInfo);
      if ( connection != null ) {
        LineGraph sharedPoolAdviceGraph =
          createSharedPoolAdviceGraph(connection, pageInfo);
        SharedPoolAdviceDataSource sharedPoolDS = (SharedPoolAdviceDataSource)
          sharedPoolAdviceGraph.getDataSource();
        float sharedPoolSizeMB = sharedPoolDS.getOriginalSharedPoolSizeMB();
        request.setAttribute("sharedPoolSize",
          "" + Math.round(sharedPoolSizeMB));
        StringBuffer buf = new StringBuffer();
        // The anchor itself carries no coordinates. The ismap attribute makes the browser append
        // "?x,y" to this href, and target="codeframe" loads the click handler's page into the code
        // frame. Both id=3 and chartid=3 equal ID_SHARED_POOL_ADVICE.
        buf.append("<a href=\"/em/console/database/instance/advice");
        buf.append("?event=graphClick&id=3").append(getTargetInfoForLink(pageInfo));
        buf.append("\" target=\"codeframe\">");
        buf.append("<img name=\"cacheAdv\" width=\"400\" height=\"300\" border=\"0\" ");
        buf.append("src=\"/em/dynamicImage/database/instance/charts?chartid=3&w=400&h=300");
        buf.append(getTargetInfoForLink(pageInfo)).append("\" ismap></a>");
        request.setAttribute("sharedPoolRawText",
          buf.toString());
        session.setAttribute(SHARED_POOL_GRAPH_KEY, sharedPoolAdviceGraph);
      }
      pageInfo.setFileName(SHARED_POOL_ADVICE_UI);
    }
  }

  /**
   * Send the SGA advice page to the client
   * @param pageInfo the PageInfo object
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
  */
  protected void deliverSgaPage (PageInfo pageInfo )
    throws ServletException, IOException
  {
    // check to see if we are delivering the ui or the code frame of the frameset
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);

    String noframe = request.getParameter("noframe");
    if ( noframe == null ) {
      // deliver the frameset that contains the ui and code frame
      ResourceBundle msgBundle =
        ResourceBundle.getBundle((memoryMsgClass == null ? (memoryMsgClass = loadClass("oracle.sysman.db.rsc.inst.MemoryMsg")) : memoryMsgClass).getName(), request.getLocale());
      request.setAttribute("adviceTitle", msgBundle.getString(
        "OEMTITLE") + msgBundle.getString("SGAADVICETITLE"));
      request.setAttribute("codeFrameUrl", SGA_ADVICE_CODE);

      StringBuffer buf = new StringBuffer();
      buf.append(getControllerURI(pageInfo)).append("?id=").append(ID_SGA_ADVICE);
      buf.append("&noframe=true");
      buf.append(getTargetInfoForLink(pageInfo));
      request.setAttribute("uiFrameUrl", buf.toString());

      pageInfo.setFileName(ADVICE_FRAMESET);
    } else {
      // deliver the ui frame
      request.setAttribute("msgBundle", new BundleDataObject(NLSUtil.getBundle((memoryMsgClass == null ? (memoryMsgClass = loadClass("oracle.sysman.db.rsc.inst.MemoryMsg")) : memoryMsgClass).getName(), request)));
      EMConnection connection = getEMConnection(pageInfo);
      if ( connection != null ) {
        LineGraph sgaAdviceGraph = createSgaAdviceGraph(connection, pageInfo);
        SgaAdviceDataSource sgaDS = (SgaAdviceDataSource)
          sgaAdviceGraph.getDataSource();
        float sgaSizeMB = sgaDS.getOriginalSgaTargetMB();
        request.setAttribute("sgaSize", "" + Math.round(sgaSizeMB));
        StringBuffer buf = new StringBuffer();
	buf.append("<a href=\"/em/console/database/instance/advice");
	// id=9 here must equal ID_SGA_ADVICE for handleEvent to route the click, and the 305-pixel
	// height matches the chart URL built in handleSgaGraphClick.
	buf.append("?event=graphClick&id=9").append(getTargetInfoForLink(pageInfo));
        buf.append("\" target=\"codeframe\">");
        buf.append("<img name=\"cacheAdv\" width=\"400\" height=\"305\" border=\"0\" ");
        buf.append("src=\"/em/dynamicImage/database/instance/charts?chartid=9&w=400&h=305");
        buf.append(getTargetInfoForLink(pageInfo)).append("\" ismap></a>");
        request.setAttribute("sgaRawText", buf.toString());
        session.setAttribute(SGA_GRAPH_KEY, sgaAdviceGraph);
      }
      pageInfo.setFileName(SGA_ADVICE_UI);
    }
  }

  /**
   * Send the PGA advice page to the client
   * @param pageInfo the PageInfo object
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
  */
  protected void deliverPgaPage (PageInfo pageInfo )
    throws ServletException, IOException
  {
    // check to see if we are delivering the ui or the code frame of the frameset
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);

    String noframe = request.getParameter("noframe");
    if ( noframe == null ) {
      // deliver the frameset that contains the ui and code frame
      ResourceBundle msgBundle =
        ResourceBundle.getBundle((memoryMsgClass == null ? (memoryMsgClass = loadClass("oracle.sysman.db.rsc.inst.MemoryMsg")) : memoryMsgClass).getName(), request.getLocale());
      request.setAttribute("adviceTitle", msgBundle.getString(
        "OEMTITLE") + msgBundle.getString("PGATARGETADVICETITLE"));
      request.setAttribute("codeFrameUrl", PGA_ADVICE_CODE);

      StringBuffer buf = new StringBuffer();
      buf.append(getControllerURI(pageInfo)).append("?id=").append(ID_PGA_ADVICE);
      buf.append("&noframe=true");
      buf.append(getTargetInfoForLink(pageInfo));
      request.setAttribute("uiFrameUrl", buf.toString());

      pageInfo.setFileName(ADVICE_FRAMESET);
    } else {
      // deliver the ui frame
      request.setAttribute("msgBundle", new BundleDataObject(NLSUtil.getBundle((memoryMsgClass == null ? (memoryMsgClass = loadClass("oracle.sysman.db.rsc.inst.MemoryMsg")) : memoryMsgClass).getName(), request)));
      EMConnection connection = getEMConnection(pageInfo);
      if ( connection != null ) {
        LineGraph pgaAdviceGraph = createPgaAdviceGraph(connection, pageInfo);
        PgaAdviceDataSource pgaDS = (PgaAdviceDataSource)
          pgaAdviceGraph.getDataSource();
        float pgaTargetMB = pgaDS.getOriginalPgaSizeMB();
        request.setAttribute("pgaTarget", "" + Math.round(pgaTargetMB));
        StringBuffer buf = new StringBuffer();
	buf.append("<a href=\"/em/console/database/instance/advice");
	// id=2 and chartid=2 both equal ID_PGA_ADVICE, and the 400x300 size matches the chart URL
	// built in handlePgaGraphClick.
	buf.append("?event=graphClick&id=2").append(getTargetInfoForLink(pageInfo));
        buf.append("\" target=\"codeframe\">");
        buf.append("<img name=\"cacheAdv\" width=\"400\" height=\"300\" border=\"0\" ");
        buf.append("src=\"/em/dynamicImage/database/instance/charts?chartid=2&w=400&h=300");
        buf.append(getTargetInfoForLink(pageInfo)).append("\" ismap></a>");
        request.setAttribute("pgaTargetRawText", buf.toString());
        session.setAttribute(PGA_ADVICE_GRAPH_KEY, pgaAdviceGraph);
      }
      pageInfo.setFileName(PGA_ADVICE_UI);
    }
  }

  /**
   * Deliver the MTTR advice page; currently does nothing.
   * @param pageInfo the PageInfo object
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
  */
  protected void deliverMttrPage (PageInfo pageInfo )
    throws ServletException, IOException
  {
  }

  /**
   * Route the servlet request to the appropriate processing method.
   * @param pageInfo the PageInfo object
   * @return a PageForward object (specifying page to forward to) or null
   * if the servlet has handled the request
   * @exception ServletException servlet-related exception
   * @exception IOException i/o-related exception
   */
  protected PageForward handleEvent ( PageInfo pageInfo )
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Makes sure a session exists before any handler reads a graph from it or stores one in it.
    request.getSession(true);
    ImageFactoryManager.getInstance(pageInfo.getServletContext())
      .addImageFactory(AdviceChartFactory.NAME, new AdviceChartFactory());
    String queryString = request.getQueryString();

    // Clicks are recognised only by a query string that begins exactly with "event=graphClick",
    // which the ismap anchors always put first. Anything else is treated as an initial page
    // delivery keyed by the "id" parameter.
    if ( (queryString != null) && queryString.startsWith("event=graphClick") ) {
      String id = null;
      // The id is taken as the single character right after "event=graphClick&id=" (20
      // characters), so graph-click dispatch only works while every ID constant is one digit. For
      // "event=graphClick&id=9&target=db1&type=t?120,45", charAt(20) is '9'. An id of 10 or more
      // would be read as its first digit.
      int idIndex = "event=graphClick&id=".length();
      if ( idIndex < queryString.length() ) {
        id = "" + queryString.charAt(idIndex);
      }

      // id stays null when the query string has no character at position 20, e.g.
      // "event=graphClick&id=".
      if ( id == null ) {
        throw new ServletException("invalid url: missing id parameter");
      } else if ( id.equals("" + ID_BUFFER_CACHE_ADVICE) ) {
        handleBufferCacheGraphClick(pageInfo);
      } else if ( id.equals("" + ID_JAVAPOOL_ADVICE) ) {
        handleJavaPoolGraphClick(pageInfo);
      } else if ( id.equals("" + ID_SHARED_POOL_ADVICE) ) {
        handleSharedPoolGraphClick(pageInfo);
      } else if ( id.equals("" + ID_PGA_ADVICE) ) {
        handlePgaGraphClick(pageInfo);
      } else if ( id.equals("" + ID_MTTR_ADVICE) ) {
        handleMttrGraphClick(pageInfo);
      } else if ( id.equals("" + ID_SGA_ADVICE) ) {
        handleSgaGraphClick(pageInfo);
      } else {
        throw new ServletException("invalid id");
      }
    } else {
      // initial delivery of an advice page
      String id = request.getParameter("id");
      if ( id == null ) {
        throw new ServletException("invalid url: missing id parameter");
      } else if ( id.equals("" + ID_BUFFER_CACHE_ADVICE) ) {
        deliverBufferCachePage(pageInfo);
      } else if ( id.equals("" + ID_JAVAPOOL_ADVICE) ) {
        deliverJavaPoolPage(pageInfo);
      } else if ( id.equals("" + ID_SHARED_POOL_ADVICE) ) {
        deliverSharedPoolPage(pageInfo);
      } else if ( id.equals("" + ID_PGA_ADVICE) ) {
        deliverPgaPage(pageInfo);
      } else if ( id.equals("" + ID_MTTR_ADVICE) ) {
        deliverMttrPage(pageInfo);
      } else if ( id.equals("" + ID_SGA_ADVICE) ) {
        deliverSgaPage(pageInfo);
      } else {
        throw new ServletException("invalid id");
      }
    }
    // Returning null means the request was handled here; the JSP to show is the file name set on
    // pageInfo.
    return null;
  }

  /**
   * Create the buffer cache advice graph.
   * @param connection EMConnection
   * @param pageInfo the PageInfo object
   * @return LineGraph
   */
  private LineGraph createBufferCacheAdviceGraph ( EMConnection connection, PageInfo pageInfo )
  {
    // populate runs before the graph is returned, and the deliver methods read the original size
    // from the data source immediately afterwards.
    BufferCacheAdviceDataSource bufferCacheDS = new BufferCacheAdviceDataSource(
      pageInfo.getServletRequest().getLocale());
    bufferCacheDS.setFont(getBrowserSpecifiedFont(pageInfo));
    bufferCacheDS.populate(connection);
    // The borders leave 75 px on the left and 85 px at the bottom of the 400x300 image for axis
    // labels. The buffer cache, java pool, shared pool and SGA graphs all share this layout.
    LineGraph graph = new LineGraph(bufferCacheDS);
    graph.setTopBorder(5);
    graph.setLeftBorder(75);
    graph.setRightBorder(20);
    graph.setBottomBorder(85);
    graph.setIdealGridSpacingX(40);
    graph.setIdealGridSpacingY(30);
    graph.setDrawMarkers(false);
    graph.setDimension(new Dimension(BUFFER_CACHE_CHART_WIDTH, BUFFER_CACHE_CHART_HEIGHT));
    return graph;
  }

  /**
   * Create the Javapool advice graph.
   * @param connection EMConnection
   * @param pageInfo the PageInfo object
   * @return LineGraph
   */
  private LineGraph createJavaPoolAdviceGraph ( EMConnection connection, PageInfo pageInfo )
  {
    JavaPoolAdviceDataSource javapoolDS = new JavaPoolAdviceDataSource(
      pageInfo.getServletRequest().getLocale());
    javapoolDS.setFont(getBrowserSpecifiedFont(pageInfo));
    javapoolDS.populate(connection);
    LineGraph graph = new LineGraph(javapoolDS);
    graph.setTopBorder(5);
    graph.setLeftBorder(75);
    graph.setRightBorder(20);
    graph.setBottomBorder(85);
    graph.setIdealGridSpacingX(40);
    graph.setIdealGridSpacingY(30);
    graph.setDrawMarkers(false);
    graph.setDimension(new Dimension(JAVAPOOL_CHART_WIDTH, JAVAPOOL_CHART_HEIGHT));
    return graph;
  }

  /**
   * Create the Shared pool advice graph.
   * @param connection EMConnection
   * @param pageInfo the PageInfo object
   * @return LineGraph
   */
  private LineGraph createSharedPoolAdviceGraph ( EMConnection connection, PageInfo pageInfo )
  {
    SharedPoolAdviceDataSource sharedPoolDS = new SharedPoolAdviceDataSource(
      pageInfo.getServletRequest().getLocale());
    sharedPoolDS.setFont(getBrowserSpecifiedFont(pageInfo));
    sharedPoolDS.populate(connection);
    LineGraph graph = new LineGraph(sharedPoolDS);
    graph.setTopBorder(5);
    graph.setLeftBorder(75);
    graph.setRightBorder(20);
    graph.setBottomBorder(85);
    graph.setIdealGridSpacingX(40);
    graph.setIdealGridSpacingY(30);
    graph.setDrawMarkers(false);
    graph.setDimension(new Dimension(SHARED_POOL_CHART_WIDTH, SHARED_POOL_CHART_HEIGHT));
    return graph;
  }

  /**
   * Create the SGA advice graph.
   * @param connection EMConnection
   * @param pageInfo the PageInfo object
   * @return LineGraph
   */
  private LineGraph createSgaAdviceGraph ( EMConnection connection, PageInfo pageInfo )
  {
    SgaAdviceDataSource sgaDS = new SgaAdviceDataSource(
      pageInfo.getServletRequest().getLocale());
    sgaDS.setFont(getBrowserSpecifiedFont(pageInfo));
    sgaDS.populate(connection);
    // An SgaLineGraph is built here, and handleSgaGraphClick still uses it through the LineGraph
    // type.
    LineGraph graph = new SgaLineGraph(sgaDS);
    graph.setTopBorder(5);
    graph.setLeftBorder(75);
    graph.setRightBorder(20);
    graph.setBottomBorder(85);
    graph.setIdealGridSpacingX(40);
    graph.setIdealGridSpacingY(30);
    graph.setDrawMarkers(false);
    graph.setDimension(new Dimension(SGA_CHART_WIDTH, SGA_CHART_HEIGHT));
    return graph;
  }

  /**
   * Create the PGA advice graph.
   * @param connection EMConnection
   * @param pageInfo the PageInfo object
   * @return LineGraph
   */
  private LineGraph createPgaAdviceGraph ( EMConnection connection, PageInfo pageInfo )
  {
    PgaAdviceDataSource pgaAdviceDS = new PgaAdviceDataSource(
     pageInfo.getServletRequest().getLocale());
    pgaAdviceDS.setFont(getBrowserSpecifiedFont(pageInfo));
    pgaAdviceDS.populate(connection);
    // The PGA graph differs from the others: it has wider left (80) and bottom (105) borders, both
    // axes forced to start at zero, and a PgaLineGraph that also takes the request locale.
    LineGraph graph = new PgaLineGraph(pgaAdviceDS, pageInfo.getServletRequest().getLocale());
    graph.setTopBorder(5);
    graph.setLeftBorder(80);
    graph.setRightBorder(20);
    graph.setBottomBorder(105);
    graph.setIdealGridSpacingX(40);
    graph.setIdealGridSpacingY(30);
    graph.setXAxisMustStartAtZero(true);
    graph.setYAxisMustStartAtZero(true);
    graph.setDrawMarkers(false);
    graph.setDimension(new Dimension(PGA_CHART_WIDTH, PGA_CHART_HEIGHT));
    return graph;
  }

  /**
   * Return the base URI of this controller.
   * @param pageInfo the PageInfo object
   * @return String
   */
  private String getControllerURI ( PageInfo pageInfo )
  {
    String contextPath =
      pageInfo.getServletRequest().getContextPath();
    // For example, a context path of "/em" gives "/em/console/database/instance/advice".
    return (contextPath + ADVICE_CONTROLLER);
  }

  /**
   * Return target information as an encoded string for use in an anchor href.
   * @param pageInfo the PageInfo object
   * @return String
   */
  private String getTargetInfoForLink ( PageInfo pageInfo )
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Stays empty unless both target and type are present. When present, the result starts with
    // '&', so it must be appended after an existing query.
    String targetInfo = "";
    String target = request.getParameter("target");
    String type = request.getParameter("type");
    if ( target != null && type != null ) {
      targetInfo = new StringBuffer().append("&target=")
          .append(URLUtil.encode(target)).append("&type=")
          .append(URLUtil.encode(type)).toString();
    }
    return targetInfo;
  }
  private static String getBrowserSpecifiedFont ( PageInfo pageInfo )
  {
    return AdviceChartFactory.getBrowserSpecifiedFont(pageInfo.getServletRequest(), pageInfo.getServletResponse());
  }
  /**
   * Loads a {@link Class}.
   *
   * @param className the name of the class to load
   * @return the {@link Class} object
   */
  static Class loadClass( String className )
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // Turning the checked ClassNotFoundException into an Error lets the inline lazy-load
      // expressions in the deliver methods call this without handling it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
