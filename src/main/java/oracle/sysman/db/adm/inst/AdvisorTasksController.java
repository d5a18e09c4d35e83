package oracle.sysman.db.adm.inst;

import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * Advisor central: the advisor tasks of a database. The advisor pages share its message
 * handling.
 */
public class AdvisorTasksController
{
  /**
   * Makes a database error readable: drops the PL/SQL backtrace lines (ORA-06512) that follow
   * the error itself.
   * @return the message without its backtrace; null stays null
   */
  public static String enhanceMessage(String msg, PageInfo pageInfo)
  {
    if (msg == null)
      return null;
    StringBuffer enhanced = new StringBuffer();
    String[] lines = msg.split("\n");
    for (int i = 0; i < lines.length; i++)
    {
      if (lines[i].startsWith("ORA-06512"))
        continue;
      if (enhanced.length() > 0)
        enhanced.append('\n');
      enhanced.append(lines[i]);
    }
    return enhanced.toString();
  }
}
