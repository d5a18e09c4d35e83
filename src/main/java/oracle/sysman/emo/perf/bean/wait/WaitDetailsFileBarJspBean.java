/*
 * Adds to a pie's read side the seconds that the file bar's samples stand for.
 */
package oracle.sysman.emo.perf.bean.wait;

/**
 * What the wait details page reads from the file bar.
 */
public interface WaitDetailsFileBarJspBean extends WaitDetailsPieJspBean
{
  int getTime();
}
