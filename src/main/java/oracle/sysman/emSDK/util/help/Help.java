/*
 * Keeps the topic as a request attribute, so it lasts only for the current request, and a later
 * call replaces it.
 */
package oracle.sysman.emSDK.util.help;

import javax.servlet.http.HttpServletRequest;

/**
 * Names the help topic of the page being drawn.
 */
public class Help
{
  public static final String HELP_TOPIC_ATTR = "helpTopic";

  public static void setHelpTopic(HttpServletRequest request, String topic)
  {
    request.setAttribute(HELP_TOPIC_ATTR, topic);
  }
}
