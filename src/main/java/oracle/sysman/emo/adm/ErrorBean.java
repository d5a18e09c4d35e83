/*
 * Carries a page message with a title and a type. When built from an exception, it also decides
 * whether the failure was a lost connection. PageHandler.render shows the message of an ErrorBean
 * stored as the errorBean request attribute, except NO_ERROR.
 */
package oracle.sysman.emo.adm;

import java.sql.SQLException;
import java.util.Locale;

/**
 * An error or information message shown on a page. An error caused by a
 * lost database connection is refreshable: the next page reconnects.
 */
public class ErrorBean
{
  /** Stands for "no error". */
  public static final ErrorBean NO_ERROR = new ErrorBean((String)null, null);

  /** SQL error codes of a lost or closed connection. */
  private static final int[] s_connectionLostCodes = { 1012, 3113, 3114, 17002, 17008, 17410 };

  private String m_message;
  private String m_title;
  /**
   * A new bean is an error until setMessageType changes it.
   */
  private String m_messageType = "error";
  private boolean m_refreshable = false;

  public ErrorBean(String message, String title)
  {
    m_message = message;
    m_title = title;
  }

  public ErrorBean(Locale locale, Exception e)
  {
    // Falls back to toString when the exception has no message; for a plain Throwable that gives
    // the class name.
    this(e.getMessage() == null ? e.toString() : e.getMessage(), null);
    if (e instanceof SQLException)
    {
      SQLException sqle = (SQLException)e;
      // Any listed vendor code marks the error refreshable. The loop does not stop at a match, but
      // the flag only ever goes from false to true.
      for (int i = 0; i < s_connectionLostCodes.length; i++)
        if (sqle.getErrorCode() == s_connectionLostCodes[i])
          m_refreshable = true;
      // SQLSTATE class 08 is the standard connection-exception class, so a state such as 08006
      // counts even when its vendor code is not listed.
      if (sqle.getSQLState() != null && sqle.getSQLState().startsWith("08"))
        m_refreshable = true;
    }
  }

  public String getMessage()
  {
    return m_message;
  }

  public String getTitle()
  {
    return m_title;
  }

  public String getMessageType()
  {
    return m_messageType;
  }

  /**
   * @param type "error", "info" or "confirmation"
   */
  public void setMessageType(String type)
  {
    m_messageType = type;
  }

  public boolean isRefreshable()
  {
    return m_refreshable;
  }
}
