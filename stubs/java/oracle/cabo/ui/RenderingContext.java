/*
 * Stand-in for the UI toolkit (not the toolkit itself): the context of one rendering.
 */
package oracle.cabo.ui;

import oracle.cabo.share.config.Configuration;

/**
 * The context in which a page is rendered; data objects receive it when a value is read.
 */
public interface RenderingContext
{
  /**
   * @return the toolkit settings in force for this rendering
   */
  public Configuration getConfiguration();
}
