package oracle.sysman.db.bsln;

import java.util.ListResourceBundle;

/**
 * Messages of the baseline pages.
 */
public class BaselineMsg extends ListResourceBundle
{
  private static final Object[][] s_contents = {
    { "TITLE_NORMALIZATION", "Baseline Normalized Metrics" },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
