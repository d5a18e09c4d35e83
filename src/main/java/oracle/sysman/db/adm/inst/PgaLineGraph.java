/*
 * Draws the PGA advice as a line graph and labels the y values as whole percentages in the given
 * locale.
 */
package oracle.sysman.db.adm.inst;

import java.text.NumberFormat;
import java.util.Locale;

import oracle.sysman.db.adm.util.LineGraph;

/**
 * The PGA target advice graph: a line graph whose y axis shows the cache hit percentage.
 */
public class PgaLineGraph extends LineGraph
{
  private NumberFormat m_format;

  public PgaLineGraph(PgaAdviceDataSource ds, Locale locale)
  {
    super(ds);
    m_format = NumberFormat.getInstance(locale);
    // With no fraction digits, a y of 87.6 prints as 88%.
    m_format.setMaximumFractionDigits(0);
  }

  protected String formatY(double y)
  {
    return m_format.format(y) + "%";
  }
}
