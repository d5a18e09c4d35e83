/*
 * Adds to the job controller a static helper that puts a message on the request as the page's
 * error, using the same text for the title and the body.
 */
package oracle.sysman.db.util.rec;

import java.util.Hashtable;

import oracle.sysman.db.util.DBJobController;

import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * Controller of the flashback wizard pages; the recovery wizard reports through it why a
 * flashback can't start.
 */
public class FlashbackController extends DBJobController
{
  /**
   * Shows the message as the page's error.
   */
  public static void setError(String msg, PageInfo pageInfo)
  {
    Hashtable errors = new Hashtable();
    errors.put("titleText", msg);
    errors.put("mainText", msg);
    // This replaces any errors attribute set earlier in the same request.
    pageInfo.getServletRequest().setAttribute("errors", errors);
  }
}
