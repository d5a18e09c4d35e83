/*
 * Supplies the English console messages by key through ListResourceBundle, which reads the table
 * from getContents.
 */
package oracle.sysman.emSDK.eml;

import java.util.ListResourceBundle;

/**
 * Messages shared by the console pages: common words, page titles and the availability labels.
 */
public class SDKUIMsg extends ListResourceBundle
{
  /**
   * The values are message patterns. In TITLE_WITH_USER, {0} takes the user and {1} the title, so
   * user admin and title Home give Home (logged in as admin).
   */
  private static final Object[][] s_contents =
  {
    {"YES", "Yes"},
    {"NO", "No"},
    {"DURATION", "Duration"},
    {"IMMEDIATELY", "Immediately"},
    {"TITLE_WITH_USER", "{1} (logged in as {0})"},
    {"NOT_APPLICABLE_SHORT", "n/a"},
    {"NOT_AVAILABLE", "Not Available"},
    {"AVAIL_DOWN", "Down"},
    {"AVAIL_UP", "Up"},
    {"AVAIL_ERROR", "Metric Collection Error"},
    {"AVAIL_AGENT_DOWN", "Agent Down"},
    {"AVAIL_UNREACHABLE", "Unreachable"},
    {"AVAIL_BLACKOUT", "Blackout"},
    {"AVAIL_UNKNOWN", "Status Pending"},
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
