/*
 * Adds the servlet context to a BajaContext built from the request and response alone; the context
 * is kept as given and returned by getServletContext, and the servlet argument is not stored.
 */
package oracle.sysman.emo.adm;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.cabo.servlet.BajaContext;

/**
 * The UI toolkit context of a monitoring object's request, with the servlet
 * context too.
 */
public class OurBajaContext extends BajaContext
{
  private ServletContext m_context;

  /**
   * @param servlet unused; the servlet is not needed to draw the bean
   */
  public OurBajaContext(ServletContext context, Object servlet,
                        HttpServletRequest request, HttpServletResponse response)
  {
    super(request, response);
    m_context = context;
  }

  public ServletContext getServletContext()
  {
    return m_context;
  }
}
