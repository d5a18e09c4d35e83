/*
 * Stand-in for the UI toolkit (not the toolkit itself): the rows a table form posted.
 */
package oracle.cabo.ui.data;

import javax.servlet.http.HttpServletRequest;

/**
 * The values a table named <code>name</code> posted: the parameters
 * <code>name:selected</code> hold the indices of the selected rows.
 */
public class ServletRequestDataSet
{
  private String[] m_selected;

  public ServletRequestDataSet(HttpServletRequest request, String name)
  {
    m_selected = request.getParameterValues(name + ":selected");
    if (m_selected == null)
      m_selected = new String[0];
  }

  /**
   * @return the posted selected row indices, as strings
   */
  public String[] getSelectedValues()
  {
    return m_selected;
  }
}
