package oracle.sysman.db.rac.util;

import oracle.sysman.db.adm.LinkingUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.olap.util;

/**
 * Static builders for the RAC console page URLs. Each result is INNERQ followed by
 * "/console/rac/<page>" and a query string. INNERQ goes in as given, every String value is passed
 * through URLUtil.encode, and int page keys are appended as plain decimals. Callers that read a
 * parameter by name depend on the parameter names and their order.
 */
public class RacLinkingUtil
{
  /**
   * Returns the URL for Personal RAC Homepage link.
   * @param INNERQ    The name of the servlet that was being used when the current page
   *                  was posted.
   * @param EVENT     The name of the event being fired.
   * @param TARGET    The name of the database we're dealing with.
   * @param TYPE      The type of the database.
   * @param PAGENUM   The page number of the current page.
   * @return The URL for Personal RAC Homepage link.
   */
  public static String getHomepageURL(String INNERQ, String EVENT,
                                      String TARGET, String TYPE,
                                      String PAGENUM)
  {
    // Query order is event, target, type, pageNum. For example, INNERQ "/em" and EVENT "load"
    // produce "/em/console/rac/racSitemap?event=load&target=...&type=...&pageNum=...".
    return new StringBuffer().append(INNERQ).append("/console/rac/racSitemap").append("?event=").append(URLUtil.encode(EVENT)).append("&target=").append(URLUtil.encode(TARGET)).append("&type=").append(URLUtil.encode(TYPE)).append("&pageNum=").append(URLUtil.encode(PAGENUM)).toString();
  }

   /**
    * Returns personal RAC home page URL link.
    * @param innerQ   The context path of the current page.
    * @param pn       The page number to redirect to.
    * @param target   The name of the database we're dealing with.
    * @param type     The type of the database.
    * @return The URL for personal RAC home page link.
    */
   public static String getInstHomepageURL(String innerQ, int pn, String target, String type)
   {
    // LinkingUtil takes the page number first and the context path second, which is the reverse of
    // this method's parameter order.
    return LinkingUtil.getHomepageURL(pn, innerQ, target, type);
  }
  /**
   * Returns the URL for the binder that has a formatted query on the Services
   * The Services query is prograrammatically formatted from source code
   * @param INNERQ    The name of the servlet that was being used when the current page
   *                  was posted.
   * @param EVENT     The name of the event being fired.
   * @param TARGET    The name of the database we're dealing with.
   * @param TYPE      The type of the database.
   * @param SERVICE   The name of the service name  to display
   * @param PAGENUM   The page number of the current page.
   * @return The URL for the RAC Services page
   */
  public static String getServicesURL(String INNERQ, String EVENT, String TARGET,
                                    String TYPE, String SERVICE, String PAGENUM)
  {
    // PAGENUM is sent as "detailCallPage", not "pageNum", so the services page reads it under that
    // name.
    return new StringBuffer().append(INNERQ).append("/console/rac/racServices").append("?event=").append(URLUtil.encode(EVENT)).append("&target=").append(URLUtil.encode(TARGET)).append("&type=").append(URLUtil.encode(TYPE)).append("&service=").append(URLUtil.encode(SERVICE)).append("&detailCallPage=").append(URLUtil.encode(PAGENUM)).toString();
  }

  /**
   * State page link with only event, target and type; it carries no refresh or page parameter.
   */
  public static String getStateURL(String INNERQ, String EVENT, String TARGET, String TYPE)
  {
    return new StringBuffer().append(INNERQ).append("/console/rac/racState").append("?event=").append(URLUtil.encode(EVENT)).append("&target=").append(URLUtil.encode(TARGET)).append("&type=").append(URLUtil.encode(TYPE)).toString();
  }

  /**
   * Returns the URL for the binder that has a formatted query on the Top Consumer
   * The Top Consumer query is prograrammatically formatted from source code
   * @param PN The page name the consumer page will jump to when a back event occurs
   * @param INNERQ    The name of the servlet that was being used when the current page
   *                  was posted.
   * @param EVENT     The name of the event being fired.
   * @param TARGET    The name of the database we're dealing with.
   * @param TYPE      The type of the database.
   * @param REFRESH   The refresh period for the jump page
   * @return The URL for the RAC Top Consumer page
   */
  public static String getTopConsumerURL(int PN, String INNERQ,
                                    String EVENT, String TARGET,
                                    String TYPE,String REFRESH)
   {
    // PN is an int and needs no encoding, so PN 3 gives "&pageKey=3". REFRESH is encoded and sent
    // as "refreshChoice".
    return new StringBuffer().append(INNERQ).append("/console/rac/racTopConsumers").append("?event=").append(URLUtil.encode(EVENT)).append("&target=").append(URLUtil.encode(TARGET)).append("&type=").append(URLUtil.encode(TYPE)).append("&pageKey=").append(PN).append("&refreshChoice=").append(URLUtil.encode(REFRESH)).toString();
  }

  public static String getTopSessionsURL(String INNERQ, String EVENT, String TARGET, String TYPE)
  {
    return new StringBuffer().append(INNERQ).append("/console/rac/racTopSessions").append("?event=").append(URLUtil.encode(EVENT)).append("&target=").append(URLUtil.encode(TARGET)).append("&type=").append(URLUtil.encode(TYPE)).toString();
  }


  /**
   * Returns the URL for the binder that has a formatted query on the Top Consumer Overview
   * The Top Consumer query is prograrammatically formatted from source code
   *
   * @param innerQ    The name of the servlet that was being used when the current page
   *                  was posted.
   * @param event     The name of the event being fired.
   * @param target    The name of the database we're dealing with.
   * @param type      The type of the database.
   * @param refresh   The refresh period for the jump page
   * @return The URL for the RAC Top Consumer Overview page
   */

  public static String getTopConsumersOverviewURL(String innerQ,
                                                  String event, String target,
                                                  String type, String refresh)
  {
    // The URL is built in full first; the character and keyword checks below run on the finished
    // string, including the unencoded innerQ prefix.
    String target_url = new StringBuffer().append(innerQ).append("/console/rac/racTopConsumersOverview").append("?event=").append(URLUtil.encode(event)).append("&target=").append(URLUtil.encode(target)).append("&type=").append(URLUtil.encode(type)).append("&refreshChoice=").append(URLUtil.encode(refresh)).toString();

    /* Simple check to make sure we're not opening ourselves up to a cross site scripting attack
     * NOTE: this is probably not entirely exhaustive.
     */
    if (target_url != null && target_url.indexOf("<") >= 0)
      target_url = util.stringSubstitute(target_url, "<", "&lt;");
    // "<" has already become "&lt;" here and ">" becomes "&gt;" next, so neither character is left
    // in the returned string.
    if (target_url != null && target_url.indexOf(">") >= 0)
      target_url = util.stringSubstitute(target_url, ">", "&gt;");
    // The match is case-insensitive and can fall anywhere in the URL, so a target or refresh value
    // such as "MyScripts" also triggers it. The replacement keeps only the encoded target. It
    // fixes event=reload, type=rac_database and refreshChoice=-1, and drops the caller's event,
    // type and refresh.
    if (target_url != null && target_url.toLowerCase().indexOf("script") >= 0)
      target_url = new StringBuffer().append(innerQ).append("/console/rac/racTopConsumersOverview?event=reload&target=").append(URLUtil.encode(target)).append("&type=rac_database&refreshChoice=-1").toString();

    // Returns either the escaped URL or the reload URL built above.
    return target_url;
  }

  /**
   * Returns the URL for the binder that has a formatted query on the Consumer
   * The Consumer query is prograrammatically formatted from source code
   * @param PN The page the consumer detail page jumps to when a back event occurs
   * @param INNERQ    The name of the servlet that was being used when the current page
   *                  was posted.
   * @param EVENT     The name of the event being fired.
   * @param TARGET    The name of the database we're dealing with.
   * @param TYPE      The type of the database.
   * @param PAGENUM
   * @param REFRESH   The refresh period for the detail page
   * @param SERVICE   the selected service for the comlsumer details
   * @param MODULE    the selected module for the comlsumer details
   * @param ACTION    the selected action for the comlsumer details
   * @param CLIENT    the selected client id for the comlsumer details
   * @return The URL for the RAC Top Consumer Detail page
   *
   */
  public static String getConsumerDetailsURL(int PN, String INNERQ,
                                    String EVENT, String TARGET,
                                    String TYPE,String PAGENUM,String REFRESH,
                                    String SERVICE,String MODULE,String ACTION,
                                    String CLIENT)
   {

     // Query order is event, target, type, pageKey, refreshChoice, pageNum, service, module,
     // action, client. PN is appended unencoded because it is an int.
     String target_url = new StringBuffer().append(INNERQ).append("/console/rac/racConsumerDetails").append("?event=").append(URLUtil.encode(EVENT)).append("&target=").append(URLUtil.encode(TARGET)).append("&type=").append(URLUtil.encode(TYPE)).append("&pageKey=").append(PN).append("&refreshChoice=").append(URLUtil.encode(REFRESH)).append("&pageNum=").append(URLUtil.encode(PAGENUM)).append("&service=").append(URLUtil.encode(SERVICE)).append("&module=").append(URLUtil.encode(MODULE)).append("&action=").append(URLUtil.encode(ACTION)).append("&client=").append(URLUtil.encode(CLIENT)).toString();
     /* Simple check to make sure we're not opening ourselves up to a cross site scripting attack
      * NOTE: this is probably not entirely exhaustive.
      */
     if (target_url != null && target_url.indexOf("<") >= 0)
       target_url = util.stringSubstitute(target_url, "<", "&lt;");
     if (target_url != null && target_url.indexOf(">") >= 0)
       target_url = util.stringSubstitute(target_url, ">", "&gt;");
     // Unlike the overview link, a match here returns an empty string rather than a fallback URL,
     // so callers get "" and never null.
     if (INNERQ != null && INNERQ.toLowerCase().indexOf("script") >= 0)
       target_url = "";

     // The result is the escaped URL or "" when "script" was found in the unencoded INNERQ.
     return target_url;
   }

   /**
    * Returns the URL for the binder that has a formatted query on the Administration page
    * The Admin query is prograrammatically formatted from source code
    * @param PN The page number the admin page will return to.
    * @param INNERQ    The name of the servlet that was being used when the current page
    *                  was posted.
    * @param EVENT     The name of the event being fired.
    * @param TARGET    The name of the database we're dealing with.
    * @param TYPE      The type of the database.
    * @param REFRESH   The refresh period for the admin page
    * @return The URL for the RAC Admin page
    */
   public static String getAggregationAdminURL(int PN, String INNERQ,
                                         String EVENT, String TARGET,
                                         String TYPE,String REFRESH)
   {
     // Same page as the context variant below, without the service and module parameters.
     return new StringBuffer().append(INNERQ).append("/console/rac/racGeneralAdmin").append("?event=").append(URLUtil.encode(EVENT)).append("&target=").append(URLUtil.encode(TARGET)).append("&type=").append(URLUtil.encode(TYPE)).append("&pageKey=").append(PN).append("&refreshChoice=").append(URLUtil.encode(REFRESH)).toString();
   }

   /**
    * Returns the URL for the binder that has a formatted query on the Administration page
    * The Admin query is prograrammatically formatted from source code
    * @param PN The page number the admin page will return to.
    * @param INNERQ    The name of the servlet that was being used when the current page
    *                  was posted.
    * @param EVENT     The name of the event being fired.
    * @param TARGET    The name of the database we're dealing with.
    * @param TYPE      The type of the database.
    * @param REFRESH   The refresh period for the admin page
    * @param SERVICE   the selected service for the admin page
    * @param MODULE    the selected module for the admin page
    * @return The URL for the RAC Admin page
    */
   public static String getAggregationAdminContextURL(int PN, String INNERQ,
                                                 String EVENT, String TARGET,
                                                 String TYPE,String REFRESH,String SERVICE,String MODULE)
   {
     // Same racGeneralAdmin URL as above, with encoded service and module appended last.
     return new StringBuffer().append(INNERQ).append("/console/rac/racGeneralAdmin").append("?event=").append(URLUtil.encode(EVENT)).append("&target=").append(URLUtil.encode(TARGET)).append("&type=").append(URLUtil.encode(TYPE)).append("&pageKey=").append(PN).append("&refreshChoice=").append(URLUtil.encode(REFRESH)).append("&service=").append(URLUtil.encode(SERVICE)).append("&module=").append(URLUtil.encode(MODULE)).toString();
   }

  /**
   * Top services link with event, target, type and refreshChoice; it has no page key.
   */
  public static String getTopServicesURL(String INNERQ,
                                         String EVENT, String TARGET,
                                         String TYPE,String REFRESH)
   {
    return new StringBuffer().append(INNERQ).append("/console/rac/racTopServices").append("?event=").append(URLUtil.encode(EVENT)).append("&target=").append(URLUtil.encode(TARGET)).append("&type=").append(URLUtil.encode(TYPE)).append("&refreshChoice=").append(URLUtil.encode(REFRESH)).toString();
  }

  /**
   * Same parameters as the top services link, pointing at racTopSM.
   */
  public static String getTopSMURL(String INNERQ,
                                         String EVENT, String TARGET,
                                         String TYPE,String REFRESH)
   {
    return new StringBuffer().append(INNERQ).append("/console/rac/racTopSM").append("?event=").append(URLUtil.encode(EVENT)).append("&target=").append(URLUtil.encode(TARGET)).append("&type=").append(URLUtil.encode(TYPE)).append("&refreshChoice=").append(URLUtil.encode(REFRESH)).toString();
  }

  /**
   * Same parameters as the top services link, pointing at racTopSMA.
   */
  public static String getTopSMAURL(String INNERQ,
                                          String EVENT, String TARGET,
                                          String TYPE,String REFRESH)
  {
    return new StringBuffer().append(INNERQ).append("/console/rac/racTopSMA").append("?event=").append(URLUtil.encode(EVENT)).append("&target=").append(URLUtil.encode(TARGET)).append("&type=").append(URLUtil.encode(TYPE)).append("&refreshChoice=").append(URLUtil.encode(REFRESH)).toString();
  }

  /**
   * Same parameters as the top services link, pointing at racTopClients.
   */
  public static String getTopClientsURL(String INNERQ,
                               String EVENT, String TARGET,
                               String TYPE,String REFRESH)
  {
    return new StringBuffer().append(INNERQ).append("/console/rac/racTopClients").append("?event=").append(URLUtil.encode(EVENT)).append("&target=").append(URLUtil.encode(TARGET)).append("&type=").append(URLUtil.encode(TYPE)).append("&refreshChoice=").append(URLUtil.encode(REFRESH)).toString();
  }

}
