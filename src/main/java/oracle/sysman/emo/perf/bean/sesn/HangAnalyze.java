/*
 * Builds and serves a hang-analysis diagram for a database target. init fetches the HANG_ANALYSIS
 * metric result through the versioned context, merges its records into diffMap, counts them, and
 * lays them out as a tree of session nodes under a hidden root. The main topology and a smaller
 * navigator are drawn into two buffered images, which getBufferedImage hands out by graph id,
 * while the img tags and image-map code point the page at them. Pan and zoom requests update the
 * shared offset and zoom fields and redraw the existing topologies in place. setVersionedContext
 * must be called before init does any work, and redraw and the image-map getters need a diagram
 * built by an earlier init.
 */
package oracle.sysman.emo.perf.bean.sesn;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;

import oracle.sysman.db.rsc.inst.DBMsg;
import oracle.sysman.db.uix.DBUtil;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.img.ImageFactoryManager;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorWarningException;
import oracle.sysman.emo.perf.metric.rt.DbHangAnalyze;
import oracle.sysman.emo.perf.metric.rt.HangAnalyzeRecord;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.viz.iview.ImageMapTopology;
import oracle.viz.iview.InteractionProperties;
import oracle.viz.iview.NavigateTopology;
import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.layout.HierarchicalLayout;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyAttribute;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

import org.apache.log4j.Category;

public class HangAnalyze extends DBMonitoringObject
{ 
 
  
  public static final String HANGANALYSIS_METRIC = "HANG_ANALYSIS";
  
  public static final String NODENUM_NONE = "none";
 
  /**
   * Time the current diagram was built; it is both the shown retrieval time and the reference for
   * each node's age colour, and it is reset to null when the analysis area changes.
   */
  private Date   m_date   = null;
  /**
   * Zoom as a percentage string for the page; zoomFact holds the matching multiplier, and
   * setZoomFactor and init keep the two in step.
   */
  private String m_zoomFactor = "80";
  private boolean m_panned = false;
  private boolean m_zoomFactorConfigured = false;
  /**
   * Maps each trimmed node number, plus NODENUM_NONE for the root, to its graph node; it is
   * replaced on every init, so links are resolved only against this load's records.
   */
  private Map    m_map    = null;
  private boolean m_initOnce = false;
  
  /**
   * Rendered main diagram and navigator, served by getBufferedImage for graph ids "1" and "2" and
   * redrawn in place by redraw.
   */
  private BufferedImage m_image1 = null; 
  private BufferedImage m_image2 = null; 
  
  private ResourceBundle m_resBundle = null;
  private Locale         m_locale    = Locale.getDefault();
  private NumberFormat   m_numberFormat = NumberFormat.getInstance();
  
  
  private MetricResult m_result = null;
  
  private String m_totalSessions;
  private String m_totalWaitingSessions;
  private String m_totalBlockers;
  private String m_totalBlocked;
  
  private ImageMapTopology m_top1;
  private NavigateTopology m_top2;
  private int TOP_WIDTH = 800;
  private int TOP_HEIGHT = 480;
  private int NAV_WIDTH = 250;
  private int NAV_HEIGHT = 100;
  private int WIDTH_SLOTS = 10;
  private int HEIGHT_SLOTS = 10;
  /**
   * Age in milliseconds after which a node turns yellow; beyond three times this (90000 ms) it
   * turns red.
   */
  private static final long HANG_THRESH = 30000;
    
  private static final String topologyGraphURLRoot      =
    "/em/dynamicImage/HangAnalyzeGraph";

  private static final String           _NOT_APPLICABLE = "N/A";
  
  /**
   * Last offset parsed from a navigator click; redraw reuses it, and so does the next diagram
   * build once a pan has happened.
   */
  private int xPan = 0;
  private int yPan = 0;
  private double zoomFact = 0.8;
  
  // Keeps track of all current records in the diagram.
  // The key is the node number and the value is the
  // hang analysis record.
  private Map diffMap = new HashMap();
  private boolean isEmpty = true;
  /**
   * Above this many waiting sessions, a load that finds no zoom chosen yet defaults to 40%.
   */
  private final int ZOOM_MORE_THRESH = 10;

  
/**
 * Supplies the analysis area, the RAC flag and the metric fetch context; while it is null, init
 * only resets the session total.
 */
private DbHangAnalyze.VersionedContext m_context = null;
  
  public String getHeader(){
	  return getBundle().getString("HANG_ANALYZE_HEADER");
  }

  /**
   * Loaded once for the locale in effect at the first call and cached after that.
   */
  private ResourceBundle getBundle()
  {
    if (m_resBundle == null)
      m_resBundle = ResourceBundle.getBundle(
        DBMsg.class.getName(), getLocale());
    
    return m_resBundle;
  }
  
  /**
   * Merges this load's records into diffMap, keeping one record per node number, and returns
   * diffMap's values, so the result follows HashMap order, not input order. Set membership uses
   * the records' own equals and hashCode. Example: diffMap holds nodes 1 and 2 and the input holds
   * a changed 1 and a new 3; record 1 is replaced, 3 is added, 2 is pruned, and the result holds 1
   * and 3.
   */
  private Object[] processHARs(Object[] inHars){
	 
	  // Put object in the hash set.
	  HashSet harsSet = new HashSet();
	  for (int i = 0; i < inHars.length ; i++){
		  HangAnalyzeRecord har = (HangAnalyzeRecord)inHars[i];
		  harsSet.add(har);
		  // If it's not in the diffMap or it's not equal to it,
		  // add it to the diffMap.
		  HangAnalyzeRecord diffHar = (HangAnalyzeRecord)diffMap.get(har.getNodeNum());
		  if (!har.equals(diffHar)){
			  // Replace the current records.
			  diffMap.put(har.getNodeNum(),har);
		  }
	  }
	  
	  // Now remove all of the nodes in the diffMap that no longer are
	  // in the hars we're displaying. (They are old entries that need
	  // to be pruned.)
	  List badHars = new ArrayList();
	  Object[] intHars = diffMap.values().toArray();
	  for (int i = 0; i < intHars.length; i++){
		  if (!harsSet.contains(intHars[i])){
			  HangAnalyzeRecord badHar = (HangAnalyzeRecord)intHars[i];
			  badHars.add(badHar);
		  }
	  }
	  // Now iterate through the old Hars and remove them.
	  Iterator oldHarIter = badHars.iterator();
	  while (oldHarIter.hasNext()){
		  HangAnalyzeRecord oldHar = (HangAnalyzeRecord) oldHarIter.next();
		  // Pruned entries are removed by node number, the same key they were stored under.
		  diffMap.remove(oldHar.getNodeNum());
	  }
	  
	  return diffMap.values().toArray();
  }
  
  // Overriding this as part of the initialization.
  protected void init(EMConnection conn) throws Exception
  {
	  // Not ready yet.
	  m_totalSessions = "N/A";
	  
	  if (m_context != null){
		  
		  if (!m_initOnce){
			  firstInit();
		  }
		// Reinitialize.
		  m_map    = new HashMap();
		 

		  String target = getTargetName();
		  getTargetType();
		  
		  m_result = DBUtil.getMetricResult(getServletRequest(), target, 
				                            "oracle_database_ha", HANGANALYSIS_METRIC, m_context);
		  if(m_result == null){
			  throw new MetricCollectorWarningException(getBundle().getString("METRICNOTREADY_WARN"));
		  }
		  
		  // Element 0 of the data array is the total session count as a string; element 1 is the
		  // array of hang-analysis records.
		  Object[] outObj = (Object[]) m_result.getDataObject();
		  m_totalSessions           = (String) outObj[0];
		  Object[] harArr = 
		     processHARs((Object[]) outObj[1]);

		  m_totalWaitingSessions = ""+harArr.length;
		  // Set the default zoom factor to 40% if more than ZOOM_MORE_THRESH waiting sessions.
		  if (harArr.length > ZOOM_MORE_THRESH && !isZoomFactorConfigured()){
			  m_zoomFactor = "40";
			  zoomFact = 0.4;
		  }
		  // Set after every load, so the 40% default above can apply only while no zoom has been
		  // chosen. Example: 12 waiting sessions on the first load give "40", and later loads keep
		  // whatever zoom is then set.
		  setZoomFactorConfigured(true);
		  isEmpty = (harArr.length == 0);
		 
		  getBlockingOrBlocked(harArr);
		  
		  createImageMapTopology(harArr);

		  m_initOnce = true;
	  }
  }
  
  public String getAnalysisArea(){
	  return m_context.getAnalysisArea();
  }

  public void setVersionedContext(DbHangAnalyze.VersionedContext context){
	  this.m_context = context;
  }
  
  /**
   * Registers HangAnalyzeImageFactory with the ImageFactoryManager of the servlet context, taken
   * from element 0 of the credentials array, so the dynamic image URLs can be served. It also
   * fetches the metric result, which init then fetches again.
   */
  private void firstInit() throws Exception
  {
	Object[] temp_creds = getCredentials();
	    
    ServletContext servContext =
      (ServletContext)temp_creds[0];
    
    ImageFactoryManager imgFactMan = ImageFactoryManager.getInstance(servContext);
    
    // Initialize the graph icon factory
    
    HangAnalyzeImageFactory haFact = new HangAnalyzeImageFactory();
    
    imgFactMan.addImageFactory(haFact.getName(), haFact);
    
	    String target = getTargetName();
	    getTargetType();
    
    m_result = DBUtil.getMetricResult(getServletRequest(), target, "oracle_database_ha",
    		HANGANALYSIS_METRIC, m_context);
    
  }
  
  /**
   * Records whose trimmed blocker number is "none" count into m_totalBlockers, all others into
   * m_totalBlocked. Example: blocker numbers "none", "3" and " none " give 2 and 1.
   */
  private void getBlockingOrBlocked(Object[] hars){
	  int blockers = 0;
	  int blocked = 0;
	  
	  for(int i = 0; i < hars.length; i++) {
		  HangAnalyzeRecord har = (HangAnalyzeRecord) hars[i];
		  if (NODENUM_NONE.equals(har.getBlockerNum().trim())){
			  blockers++;
		  }
		  else {
			  blocked++;
		  }
	  }
	  
	  m_totalBlockers = "" + blockers;
	  m_totalBlocked = "" + blocked;
  }
  
  
  
  public String getRetrievalTime()
  {
    return NLSUtil.getFormattedDate(getLocale(), m_date); 
  }
  
  /**
   * isEmpty starts true, so the localized message also shows before any load.
   */
  public String getEmptyString(){
	  if (isEmpty){
		  return getBundle().getString("HANG_ANALYZE_NOSTR");
	  }
	  return "";
	  
  }
  
  public String getTotalSessions(){
	  return m_totalSessions;
  }
  
  public String getTotalWaitingSessions(){
	  return m_totalWaitingSessions;
  }
  
  public String getBlocked(){
	  return m_totalBlocked;
  }
  
  public String getBlockers(){
	  return m_totalBlockers;
  }
  
  /**
   * Without a context the area is not stored anywhere.
   */
  public void setAnalysisArea(String aa){
	  if (m_context != null){
		  // A changed area is analysed at the next load, however recent the analysis shown.
		  if (aa != null && !aa.equals(m_context.getAnalysisArea())){
			  m_date = null;
		  }
		  m_context.setAnalysisArea(aa);
	  }
  }
  
  /**
   * Builds one option map each for local and global, holding display text, value, a selected flag
   * matching the context's current area, and a script that resubmits the page with that area.
   * m_context must be set.
   */
  public ArrayList getAnalysisAreaList(){
	  ArrayList list = new ArrayList();
 
	  ResourceBundle rb = ResourceBundle.getBundle(
		        DBMsg.class.getName(), getLocale());
	  HashMap column = new HashMap();
	  Boolean selected = null;
	  column.put("text", rb.getString("HANG_ANALYZE_LOCAL"));
	  column.put("val", "local");
	  selected = new Boolean(m_context.getAnalysisArea().equals("local"));
	  column.put("selected", selected);
	  column.put("onclick", "submitForm('foo', true, {'event':'doLoad','analysisArea':'local'})");

	  list.add(column);
	 
	  column = new HashMap();
	  column.put("text", rb.getString("HANG_ANALYZE_GLOBAL"));
	  column.put("val", "global");
	  selected = new Boolean(m_context.getAnalysisArea().equals("global"));
	  column.put("selected", selected);
		  column.put("onclick", "submitForm('foo', true, {'event':'doLoad','analysisArea':'global'})");
		  
	  list.add(column);
	  
	  return list;
	  
  }
  
  public boolean getRenderAnalysisArea(){
	  String isRac = "NO";
	  if (m_context != null){
		  isRac = m_context.getRacProperty();
	  }

	  // True only when the context reports exactly "YES"; with no context it is false.
	  return ("YES".equals(isRac));
  }
  
  /**
   * Shares the instance lock with pan. It builds both topologies, adds one node per record and a
   * root, links each record to its blocker, lays the tree out, applies pan and zoom, and draws
   * both images before publishing them to the fields.
   */
  private synchronized void createImageMapTopology(Object[] hars)
  {
    ImageMapTopology topology1 = new ImageMapTopology();
    NavigateTopology topology2 = new NavigateTopology(topology1, NAV_WIDTH, NAV_HEIGHT, WIDTH_SLOTS, HEIGHT_SLOTS);
    topology2.setDrawGrid(false);
    topology1.setSize(TOP_WIDTH, TOP_HEIGHT);
    
    // The same timestamp is the retrieval time and the reference point for every node's age below.
    m_date = new Date();
    
   //  Get and clear the data source
    DataSource ds = topology1.getDataSource();
    ds.clearAllData();
    
    ds.setDefaultExpandNode(true);
    // A click on a session asks this page for the session's waits.
    String drilldownURL = getServletRequest().getContextPath()
      + "/console/database/instance/hangAnalysis?event=drilldown&target=" + URLUtil.encode(getTargetName())
      + "&type=" + URLUtil.encode(getTargetType()) + "&sid=";
   
    
    for(int i = 0; i < hars.length; i++)
    {
      HangAnalyzeRecord har = (HangAnalyzeRecord) hars[i];
     
      ResourceBundle rb = getBundle();
      String labelString = null;
      String InstNum = har.getInstNum();
      // In both branches the label is the session id alone in local mode or when the instance
      // number is missing, and is otherwise prefixed with the trimmed instance number.
      if(hars.length<=10){
    	  if(m_context.getAnalysisArea().equals("local") || 
    			  InstNum==null || 
    			  InstNum.equals(""))
    		  labelString = rb.getString("HANG_DRILL1")+":"+har.getSid().trim();
    	   else
    		  labelString = rb.getString("INSTANCE_NUMBER")+":"+ InstNum.trim()+","+rb.getString("HANG_DRILL1")+":"+har.getSid().trim();
      }else{
	    if(m_context.getAnalysisArea().equals("local") || 
	    			  InstNum==null || 
	    			  InstNum.equals(""))
	    		  labelString = rb.getString("HANG_DRILL1")+":"+har.getSid().trim();
	    	   else
	    		  labelString = rb.getString("INSTANCE_NUMBER")+":"+ InstNum.trim()+","+rb.getString("HANG_DRILL1")+":"+har.getSid().trim();
      }
      
      // Node ids are trimmed node numbers, the same keys used in m_map and matched against blocker
      // numbers below.
      Node newNode = ds.createNode(har.getNodeNum().trim(), labelString);
      if (newNode == null){
    	  s_log.error("HADEBUG: Node "+har.getNodeNum()+" is null");
      }
      
      NodeDesc newNodeD = topology1.getNodeDesc(newNode);
      // Age is the build time minus the record's compute time. Example: a record computed 45000 ms
      // ago exceeds 30000 but not 90000, so it is yellow.
      if(m_date.getTime() - har.getComputeTime() > (HANG_THRESH * 3))
        newNodeD.setAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.red);
      else
      if(m_date.getTime() - har.getComputeTime() > HANG_THRESH)
        newNodeD.setAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.yellow);
      else
        newNodeD.setAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.green);
      InteractionProperties nodeProp = new InteractionProperties();
      nodeProp.alt = "$LABEL$";
      // Clicking a node follows the drilldown URL for its session id.
      nodeProp.hRef = drilldownURL + URLUtil.encode(har.getSid().trim());
      topology1.setInteractionProperties(newNodeD, nodeProp);
      
      m_map.put(har.getNodeNum().trim(), newNode);
    }
    // Records whose blocker is "none" hang from this root; its white outline on the white
    // background hides it.
    Node rootNode = ds.createNode(NODENUM_NONE, "");
    if (rootNode == null){
  	  s_log.error("HADEBUG: Root node is null!");  
    }
    NodeDesc rootNodeD = topology1.getNodeDesc(rootNode);
    rootNodeD.setAttribute(NodeAttribute.OUTLINECOLOR, Color.white);
    m_map.put(NODENUM_NONE, rootNode);
    // Now run through it again for the links
    for(int i = 0; i < hars.length; i++)
    {
      HangAnalyzeRecord har = (HangAnalyzeRecord) hars[i];
      Node node1 = (Node) m_map.get(har.getNodeNum().trim());
      // A blocker number that matches no record in this load leaves node2 null, so that record is
      // logged and gets no link.
      Node node2 = (Node) m_map.get(har.getBlockerNum().trim());
      if (node1 == null || node2 == null){
    	  s_log.error("HADEBUG: "+"Null node found. Node1 is "+node1+" Node2 is "+node2);
    	  continue;
      }
      if (!(node1 instanceof Node) || !(node2 instanceof Node)){
    	  s_log.error("HADEBUG: "+"Instanceofs are Node1 "+node1.getClass()+" Node2 "+node2.getClass());
      }
      // Each link runs from the blocker to the blocked session, which puts blockers above the
      // sessions they hold in the hierarchy.
      Link newLink = ds.createLink(node2, node1);
      if (newLink == null){
    	  s_log.error("HADEBUG: Link is null between "+har.getNodeNum()+" and "+har.getBlockerNum());
      }
      LinkDesc newLinkD = topology1.getLinkDesc(newLink);
      newLinkD.setAttribute(LinkAttribute.DRAWARROW, Boolean.FALSE);
      
      // Links to the root node are hidden against the background.
      if (NODENUM_NONE.equals(har.getBlockerNum().trim())){
    	  // Links to the hidden root get white lines to match the white background.
    	  newLinkD.setAttribute(LinkAttribute.LINKCOLOR, Color.white) ;
      }
    }
    
    
    ds.setRoot(rootNode);
    
  
    // Adjust the topology description
    TopologyDesc topologyD = topology1.getTopologyDesc();
    
    HierarchicalLayout layout = new HierarchicalLayout(topologyD);
    @SuppressWarnings("static-access")
	HierarchicalLayout.HierarchicalLayoutDesc layoutD =  (HierarchicalLayout.HierarchicalLayoutDesc) layout.getLayoutDesc();
    
    // Go top down or go left right.
    layoutD.setLayoutStyle(2);
    
    
    layoutD.setConstantNodeWidthInLevel(true) ;
    layoutD.setGenerateDummies(true);
    
    layoutD.setBetweenLevelSpacing(150);
    layoutD.setNodeSpacing(10);
    layoutD.setClusterSpacing(30);
    
    layoutD.setClusterLeafNodes(true);
    layoutD.setClusterLeafNodesMaxWidth(100);
    
    topologyD.setLayoutManager(layout);
    
    
    InteractionProperties imProp = new InteractionProperties();
    imProp.onMouseOver = "window.status='$LABEL$'; return true;";
    imProp.alt = "$LABEL$";
    topology1.setInteractionProperties(topology1.getTopologyDesc().getDefaultNodeDesc(),imProp);
    

    
    imProp = new InteractionProperties();
    imProp.onMouseOut  = "";
    imProp.onMouseOver =
    "";
    // Navigator clicks resubmit an event of the form "navPanX=<x>Y=<y>", which the pan methods
    // parse.
    imProp.onClick = "javascript:submitForm('foo',1,{'event':'navPanX=$PANX$Y=$PANY$'});return false;"; 
                
    imProp.hRef    = "#";
    imProp.alt     = "Pan to location";
    topology2.setInteractionProperties(imProp);
    
    // A rebuild keeps the last pan offset only after pan has run.
    if(isPanned()){
    	topology1.getTopologyDesc().setOffset(xPan, yPan);
    }
    topology1.getTopologyDesc().setZoomFactor(zoomFact);
    topology1.getTopologyDesc().setAttribute(TopologyAttribute.MARGIN_TOP, new Integer(0));
    topology1.getTopologyDesc().setAttribute(TopologyAttribute.BACKGROUNDCOLOR,  Color.white);
    	   	
    //draw on a buffered image
    BufferedImage bImage1 = new BufferedImage(TOP_WIDTH, TOP_HEIGHT,
    BufferedImage.TYPE_BYTE_INDEXED);
    
    BufferedImage bImage2 = new BufferedImage(NAV_WIDTH, NAV_HEIGHT, BufferedImage.TYPE_BYTE_INDEXED);
    
    topology1.drawBuffer(bImage1.createGraphics());
    topology2.drawBuffer(bImage2.createGraphics());
    
    //bImage as the source of the image we want to show
    m_image1 = bImage1;
    m_image2 = bImage2;
    m_top1 = topology1;
    m_top2 = topology2;
    
  }
  


 
  
  public String getZoomFactor(){
    return m_zoomFactor;
  }
  
  /**
   * Does nothing before the first diagram exists. Otherwise it parses the offset into xPan and
   * yPan, marks the view as panned and redraws both images.
   */
  public synchronized void pan(String size){
	  if (m_top1 == null){
		  return;
	  }
	  m_top1.getTopologyDesc().setOffset(parseXPan(size), parseYPan(size));
	  m_panned = true;
	  redraw();
  }
  
  public boolean isPanned(){
	  return m_panned;
  }
  
  
  /**
   * Example: for "navPanX=120Y=45" the text between "X=" and "Y" is "120". An event with no "X"
   * leaves the empty string, which fails to parse and throws NumberFormatException.
   */
  private int parseXPan(String event){
	  String x = "";
	  if(event.indexOf("X") != -1){
		  x = event.substring(event.indexOf("X")+2, event.indexOf("Y"));
	    }
	  Integer X = new Integer(x);
	  xPan = X.intValue();
	  return xPan;
  }
  
  /**
   * Reads everything after "Y="; for "navPanX=120Y=45" that is 45.
   */
  private int parseYPan(String event){
	  String y = "";
	  if(event.indexOf("Y") != -1){
	      y = event.substring(event.indexOf("Y")+2);
	    }
	  Integer Y = new Integer(y);
	  yPan = Y.intValue();
	  return yPan;
	  
  }
  
  public boolean isZoomFactorConfigured(){
	  return m_zoomFactorConfigured;
  }
  
  public void setZoomFactorConfigured(boolean b){
	  m_zoomFactorConfigured = b;
  }
  
  /**
   * Maps the percentage strings 40 through 160 to factors; any other string gives a factor of 1
   * while getZoomFactor still returns that string, e.g. "90". Null is ignored. Before any diagram
   * exists, the factor is applied at the next build.
   */
  public void setZoomFactor(String size){
	  if (size != null){
		  m_zoomFactor = size;
		  if (size.equals("40")){
			  zoomFact = 0.4;
		  }
		  else if (size.equals("60")){
			  zoomFact = 0.6;
		  }
		  else if (size.equals("80")){
			  zoomFact = 0.8;
		  }
		  else if (size.equals("100")){
			  zoomFact = 1;
		  }
		  else if (size.equals("120")){
			  zoomFact = 1.2;
		  }
		  else if (size.equals("140")){
			  zoomFact = 1.4;
		  }
		  else if (size.equals("160")){
			  zoomFact = 1.6;
		  }
		  else {
			  zoomFact = 1;
		  }
		  setZoomFactorConfigured(true);
		  if (m_top1 != null){
			  redraw();
		  }
	  }
  }
  

    
  /**
   * The map names "nodeMap" and "navMap" must match the USEMAP names in the img tags below.
   */
  public String getTopologyImageMapCode(){
    return m_top1.getImageMapCode("nodeMap");
  }
  
  public String getNavigationImageMapCode(){
    return m_top2.getImageMapCode("navMap");
  }
  
  public String getTopologyGraphURL()
  {
	  
    // graphid 1 selects m_image1 in getBufferedImage; the navigation tag uses graphid 2.
    String graphURL  = "<img src=\""+topologyGraphURLRoot+ "?graphid=1&target=" +
	                   URLUtil.encode(getTargetName()) + "&type="+ URLUtil.encode(getTargetType()) + "\" " + "USEMAP=\"#nodeMap\" "+
	                   "border=\"0\" "+
	                   "alt=\""+getHeader() +"\">";

	return graphURL;
  }
  
  public String getNavigationGraphURL() {
	  String graphURL  = "<img src=\""+topologyGraphURLRoot+ "?graphid=2&target=" +
	                   URLUtil.encode(getTargetName()) + "&type="+ URLUtil.encode(getTargetType()) + "\" " + "USEMAP=\"#navMap\" "+
	                   "border=\"1\""+
	                   "alt=\""+getHeader() +"\">";

	return graphURL;
    
  }
    
    public ImageMapTopology getTopBean(){
    	return m_top1;
    }
    
  /**
   * Looks up the target helper for the name and type and builds a context around its EMD client.
   */
  public static DbHangAnalyze.VersionedContext createVersionedContext(ServletContext ctxt,String targetName,String targetType) throws Exception{
	  HangAnalyzeTargetHelper target = HangAnalyzeTargetHelper.getTargetHelper(targetName, targetType);
	  return new DbHangAnalyze.VersionedContext(target.getEMDClient(ctxt),targetName,targetType);
  }
  
  /**
   * Any id other than "1" or "2" is logged and yields null.
   */
  protected BufferedImage getBufferedImage(String graphId){
	  BufferedImage image = null;
	  
	  if (graphId.equals("1")){
		  image = m_image1;
	  }
	  else if (graphId.equals("2")){
		  image = m_image2;
	  }
	  else {
		  s_log.error("HADEBUG: Unknown graph ID "+graphId);
	  }
	  return image;
  }
  
  /**
   * Needs a diagram from createImageMapTopology, because it dereferences the topologies and
   * images. It reapplies the shared offset and zoom, then draws over the existing images, so the
   * image URLs keep serving current pictures.
   */
  public void redraw(){
	  m_top1.getTopologyDesc().setOffset(xPan, yPan);
	  m_top1.getTopologyDesc().setZoomFactor(zoomFact);
	  m_top1.drawBuffer(m_image1.createGraphics());
	  m_top2.drawBuffer(m_image2.createGraphics());
	  
  }
  
  public Date getLastRefresh(){
	  return m_date;
  }
  
  /**
   * Shared by every instance for the error messages logged above.
   */
  private static Category s_log =
	  Category.getInstance("em.db.perf.hangs");
}
