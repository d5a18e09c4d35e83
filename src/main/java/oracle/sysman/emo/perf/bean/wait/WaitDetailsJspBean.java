/*
 * The accessors the wait details page reads: the header, the area chart, and the SQL and session
 * pies and tables.
 */
package oracle.sysman.emo.perf.bean.wait;

/**
 * What the wait details page reads from its bean.
 */
public interface WaitDetailsJspBean
{
  String getHeader();

  WaitEventAreaChart getWaitAreaChart();

  WaitDetailsPieJspBean getSqlPie();

  WaitDetailsTableJspBean getSqlTable();

  WaitDetailsPieJspBean getSessionPie();

  WaitDetailsTableJspBean getSessionTable();
}
