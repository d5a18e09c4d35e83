/*
 * Holds, per session, the host user and password entered for reading a database's memory, the page
 * to return to, and a host credentials bean. init clears the user, password and return page for a
 * fresh login. reinit clears only the user and password, so a failed attempt can still go back to
 * the same page. Neither method touches the credentials bean, which changes only through its
 * setter.
 */
package oracle.sysman.emo.smap;

import oracle.sysman.emSDK.creds.DBHostCredsBean;

/**
 * The host (operating system) login of a session for one target, needed to
 * read a database's memory through the monitoring agent.
 */
public class HostLoginBean
{
  private String m_sgaUser;
  private String m_sgaPasswd;
  private String m_refererURL;
  private DBHostCredsBean m_hostCredsBean;

  public void init()
  {
    m_sgaUser = null;
    m_sgaPasswd = null;
    m_refererURL = null;
  }

  /**
   * Forgets the user and password after a failed login, keeping the page
   * to return to.
   */
  public void reinit()
  {
    m_sgaUser = null;
    m_sgaPasswd = null;
  }

  public String getSgaUser()
  {
    return m_sgaUser;
  }

  public void setSgaUser(String user)
  {
    m_sgaUser = user;
  }

  public void setSgaPasswd(String passwd)
  {
    m_sgaPasswd = passwd;
  }

  public String getRefererURL()
  {
    return m_refererURL;
  }

  public void setRefererURL(String url)
  {
    m_refererURL = url;
  }

  public DBHostCredsBean getHostCredsBean()
  {
    return m_hostCredsBean;
  }

  public void setHostCredsBean(DBHostCredsBean bean)
  {
    m_hostCredsBean = bean;
  }
}
