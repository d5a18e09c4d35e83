package oracle.sysman.emo.adm;

/**
 * Marks a page bean whose pages are checked by its controller after the form is bound.
 */
public interface Validation
{
  /**
   * Checks the bean's values after the form is bound.
   * @param errors gets a message per wrong value; a bean whose controller checks it keeps none
   */
  public default void validate(java.util.Hashtable errors)
  {
  }
}
