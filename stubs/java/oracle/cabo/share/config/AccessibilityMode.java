/*
 * Stand-in for the UI toolkit (not the toolkit itself): the accessibility mode setting.
 */
package oracle.cabo.share.config;

/**
 * The accessibility mode, read from the setting {@link #MODE_PROPERTY}; when it is not set the
 * mode is {@link #INACCESSIBLE}.
 */
public class AccessibilityMode
{
  /** The name of the setting. */
  public static final String MODE_PROPERTY = "accessibilityMode";

  /** The value that turns the accessibility features off (the default). */
  public static final String INACCESSIBLE = "inaccessible";

  /**
   * @return true when the configured mode is {@link #INACCESSIBLE} or no mode is set
   */
  public static boolean isInaccessibleMode(Configuration config)
  {
    String mode = (config == null) ? null : config.getProperty(MODE_PROPERTY);
    return mode == null || INACCESSIBLE.equals(mode);
  }
}
