/*
 * Base for objects changed through SQL: a subclass supplies the ordered statements, and a locale
 * is held for it, starting as the JVM default when the object is built.
 */
package oracle.sysman.emo.adm;

import java.util.Locale;
import java.util.Vector;

/**
 * A database object that the console changes with SQL: a subclass gives the statements that
 * carry out the change, in the user's locale.
 */
public abstract class DBObject
{
  private Locale m_locale = Locale.getDefault();

  /**
   * @return the SQL statements (Strings) of the change, in order
   */
  public abstract Vector getSqlList();

  public Locale getLocale()
  {
    return m_locale;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }
}
