/*
 * Makes the console URL of a named baseline page, passing on only the request properties that
 * BaselineController.filterPageProperties keeps for that page path. setPageName must be called
 * first; otherwise string concatenation ends the path in "null".
 */
package oracle.sysman.db.bsln;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.util.jdk.URLUtil;

/**
 * Builds the URL of a baseline page, carrying the page properties that the baseline pages keep
 * (see BaselineController.filterPageProperties).
 */
public class BaselineURLGenerator
{
  private String m_pageName;

  /** @param pageName the page under "baselines/", e.g. "allBaselines" */
  public void setPageName(String pageName)
  {
    m_pageName = pageName;
  }

  public String getURL(ServletContext ctx, HttpServletRequest req, Map properties)
  {
    String path = new BaselineController().getPageBase() + "/" + m_pageName;
    return URLUtil.getURL(req.getContextPath() + "/console/" + path,
                          new BaselineController().filterPageProperties(path, properties));
  }
}
