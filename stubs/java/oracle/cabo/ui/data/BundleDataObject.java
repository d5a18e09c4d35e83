/*
 * Stand-in for the UI toolkit (not the toolkit itself): a data object over a resource bundle.
 */
package oracle.cabo.ui.data;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.cabo.ui.RenderingContext;

/**
 * A data object whose values are the messages of a resource bundle.
 */
public class BundleDataObject implements DataObject
{
  /**
   * @param bundle the bundle to read the messages from
   */
  public BundleDataObject(ResourceBundle bundle)
  {
    m_bundle = bundle;
  }

  /**
   * @return the message for the key, or null when the bundle has none
   */
  public Object selectValue(RenderingContext context, Object select)
  {
    try
    {
      return m_bundle.getObject(String.valueOf(select));
    }
    catch (MissingResourceException e)
    {
      return null;
    }
  }

  private ResourceBundle m_bundle;
}
