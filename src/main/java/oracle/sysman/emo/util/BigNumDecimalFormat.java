package oracle.sysman.emo.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.util.Locale;

/**
 * A DecimalFormat that divides a value by the largest matching threshold and appends that
 * threshold's symbol, e.g. 2500000 → "2.5M".
 */
public class BigNumDecimalFormat extends DecimalFormat
{

  protected Locale         m_locale;

  protected NumberSymbol[] m_numberSymbols;
  
  /**
  * Convenience constant for the integer 1000
  */
  public static final long INTEGER_KILO = 1000;
  /**
  * Convenience constant for the integer 1000000
  */
  public static final long INTEGER_MEGA = INTEGER_KILO * INTEGER_KILO;
  /**
  * Convenience constant for the integer 1000000000
  */
  public static final long INTEGER_GIGA = INTEGER_MEGA * INTEGER_KILO;
  /**
  * Convenience constant for the integer 1000000000000
  */
  public static final long INTEGER_TERA = INTEGER_GIGA * INTEGER_KILO;

  /**
  * Convenience constant for the string "K"
  */
  public static final String SYMBOL_KILO  = "K";
  /**
  * Convenience constant for the string "M"
  */
  public static final String SYMBOL_MEGA  = "M";
  /**
  * Convenience constant for the string "G"
  */
  public static final String SYMBOL_GIGA  = "G";
  /**
  * Convenience constant for the string "T"
  */
  public static final String SYMBOL_TERA  = "T";

  public static final int INDEX_KILO = 0;

  public static final int INDEX_MEGA = 1;

  public static final int INDEX_GIGA = 2;

  public static final int INDEX_TERA = 3;

  public BigNumDecimalFormat()
  {
    super();
  }

  /**
   * @param pattern 
   */
  public BigNumDecimalFormat(String pattern) 
  {
    super(pattern);
  }

  /**
   * @param pattern 
   * @param dfs DecimalFormatSymbols 
   */
  public BigNumDecimalFormat(String pattern, DecimalFormatSymbols dfs) 
  {
    super(pattern, dfs);
  }
  
  /**
   * 
   * @return NumberSymbol []
   */
  public static NumberSymbol[] getDefaultNumberSymbols() 
  {
    // This returns the shared default array itself, so changing its elements changes the defaults
    // for every later instance.
    return DEFAULT_NUMBERSYMBOLS;
  }
  
  /**
   * 
   * @return BigNumDecimalFormat 
   */
  public static BigNumDecimalFormat getBigNumInstance()
  {
    return getBigNumInstance(DEFAULT_NUMBERSYMBOLS, Locale.getDefault());
  }

  /**
   * @param numberSymbols NumberSymbol []
   * @return BigNumDecimalFormat 
   */
  public static BigNumDecimalFormat getBigNumInstance(
      NumberSymbol[] numberSymbols)
  {
    return getBigNumInstance(numberSymbols, Locale.getDefault());
  }

  /**
   * @param locale Locale 
   * @return BigNumDecimalFormat 
   */
  public static BigNumDecimalFormat getBigNumInstance(Locale locale)
  {
    return getBigNumInstance(DEFAULT_NUMBERSYMBOLS, locale);
  }
  
  /**
   * @param numberSymbols NumberSymbol []
   * @param locale Locale 
   * @return BigNumDecimalFormat 
   */
  public static BigNumDecimalFormat getBigNumInstance(
      NumberSymbol[] numberSymbols, Locale locale) 
  {
    // The locale's own number pattern and symbols are copied so that scaled values keep local
    // separators.
    DecimalFormat df = (DecimalFormat)DecimalFormat.getNumberInstance(locale);
    String pat = df.toPattern();
    DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
    BigNumDecimalFormat instance = new BigNumDecimalFormat(pat, dfs);
   
    instance.m_locale = locale;
    // Only the factory methods set the symbols. The constructors leave m_numberSymbols null, and
    // format then fails.
    instance.m_numberSymbols = numberSymbols;

    return instance;
  }

  /* 
   * @param number double 
   * @param toAppendTo StringBuffer 
   * @param pos FieldPosition 
   * @return StringBuffer 
   */
  public StringBuffer format(double number, StringBuffer toAppendTo, 
      FieldPosition pos)
  {
    String symbol = "";
    boolean neg = false;

    // The sign is removed so thresholds are compared on magnitude, then restored: -1500 → "-1.5K".
    if (number < 0)
    {
      number *= -1;
      neg = true;
    }

    // Symbols must be in ascending order of number. The scan runs from the largest down, and the
    // first threshold not above the value wins. Values below the smallest threshold keep no
    // symbol.
    for (int i = m_numberSymbols.length - 1; i >= 0; i--)
    {
      if (number >= (double)m_numberSymbols[i].getNumber()) 
      {
        number /= (double)m_numberSymbols[i].getNumber();
        symbol = m_numberSymbols[i].getSymbol();
        break;
      }
    }

    if (neg) 
    {
      number *= -1;
    }

    return super.format(number, toAppendTo, pos).append(symbol);
  }
  
  /**
   * 
   * @param number long 
   * @param toAppendTo StringBuffer 
   * @param pos FieldPosition 
   * @return StringBuffer 
   */
  public StringBuffer format(long number, StringBuffer toAppendTo, 
      FieldPosition pos)
  {
    // Longs below the smallest threshold are formatted exactly as longs. Larger values go through
    // the double path, which keeps about 15–16 significant digits.
    if (number < m_numberSymbols[0].getNumber()) 
    {
      return super.format(number,toAppendTo, pos);
    }

    return format(number * 1.0, toAppendTo, pos);
  }

  /**
   * 
   * @return Locale 
   */
  public Locale getLocale() 
  {
    return m_locale;
  }

  /**
   * @return NumberSymbol [] 
   */
  public NumberSymbol[] getNumberSymbols() 
  {
    return m_numberSymbols;
  }

  /**
   * This class is used to represent a number and its symbol.
   */
  public static class NumberSymbol 
  {
    private long   m_number;
    private String m_symbol;

    /**
     * @param number 
     * @param symbol 
     */
    public NumberSymbol(long number, String symbol)
    {
      this.m_number = number;
      this.m_symbol = symbol;
    }

    /**
     * 
     * @return long 
     */
    public long getNumber()
    {
      return m_number;
    }

    /**
     * 
     * @return String 
     */
    public String getSymbol()
    {
      return m_symbol;
    }
  }

  /**
   * The default symbols are in ascending order, which format relies on, and are indexed by the
   * INDEX_ constants.
   */
  static final NumberSymbol[] 
                                      DEFAULT_NUMBERSYMBOLS = new NumberSymbol[4];
  static
  {
    DEFAULT_NUMBERSYMBOLS[INDEX_KILO] = new NumberSymbol(INTEGER_KILO,
        SYMBOL_KILO);
    DEFAULT_NUMBERSYMBOLS[INDEX_MEGA] = new NumberSymbol(INTEGER_MEGA,
        SYMBOL_MEGA);
    DEFAULT_NUMBERSYMBOLS[INDEX_GIGA] = new NumberSymbol(INTEGER_GIGA,
        SYMBOL_GIGA);
    DEFAULT_NUMBERSYMBOLS[INDEX_TERA] = new NumberSymbol(INTEGER_TERA,
        SYMBOL_TERA);
  }


}
