/*
 * Stand-in for the UI toolkit (not the toolkit itself): a source of keyed values.
 */
package oracle.cabo.ui.data;

import oracle.cabo.ui.RenderingContext;

/**
 * An object whose values are read by key.
 */
public interface DataObject
{
  /**
   * @param context the rendering context, may be null
   * @param select  the key
   * @return the value for the key, or null
   */
  public Object selectValue(RenderingContext context, Object select);
}
