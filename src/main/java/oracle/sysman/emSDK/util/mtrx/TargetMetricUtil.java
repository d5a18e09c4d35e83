/*
 * Builds the class names of a target type's metric label bundles by joining a fixed package, the
 * type name and a suffix, so a type's bundles must follow this naming to be found.
 */
package oracle.sysman.emSDK.util.mtrx;

import javax.servlet.http.HttpServletRequest;

/**
 * Names the message bundles that label the metrics of a target type: the generic bundle of the
 * type and the bundle of its extension metrics.
 */
public class TargetMetricUtil
{
  /** Package of the metric label bundles. */
  private static final String s_bundlePackage = "oracle.sysman.emSDK.util.mtrx.rsc.";

  /**
   * @return the class name of the type's metric label bundle, e.g.
   *         <code>oracle.sysman.emSDK.util.mtrx.rsc.oracle_databaseMsg</code>
   */
  public static String getGenResourceBundleName(HttpServletRequest req, String targetType)
  {
    // The type is used as given, with no escaping or change of case.
    return s_bundlePackage + targetType + "Msg";
  }

  /**
   * @return the class name of the bundle labelling the type's extension metrics
   */
  public static String getExtResourceBundleName(HttpServletRequest req, String targetType)
  {
    // Type host gives oracle.sysman.emSDK.util.mtrx.rsc.hostExtMsg.
    return s_bundlePackage + targetType + "ExtMsg";
  }
}
