/*
 * Gives the SDK package a way to copy request parameters onto a bean, by handing the work to
 * BeanUtils.
 */
package oracle.sysman.emSDK.util.jdk;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.util.BeanUtils;

/**
 * Bean helpers of the console SDK.
 */
public class BeanUtil
{
  /**
   * Sets each bean property that has a request parameter of its name.
   * @param errors gets the properties that could not be set, with the reason
   */
  public static void setPropertiesFromRequest(Object bean, HttpServletRequest request,
                                              Hashtable errors)
  {
    // All of the work, including what goes into errors, is done by
    // BeanUtils.setPropertiesFromRequest.
    BeanUtils.setPropertiesFromRequest(bean, request, errors);
  }
}
