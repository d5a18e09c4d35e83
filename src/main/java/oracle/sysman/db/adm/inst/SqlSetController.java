/*
 * Serves the SQL tuning set page. doLoad fills a new SqlSet bean with the sets. Other events first
 * call onSubmitForm and then act on the same bean. show copies the sets and the selected set's
 * statements into the request.
 */
package oracle.sysman.db.adm.inst;

import oracle.sysman.db.adm.BaseController;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.instance.sqlset.SqlSet;
import oracle.sysman.emo.adm.instance.sqlset.SqlSetInitializer;

/**
 * The SQL tuning sets of a database. Events doLoad (the sets), showStatements (the statements
 * of the set selectedID) and delete (drops the set selectedName of selectedOwner, then lists
 * the sets again).
 */
public class SqlSetController extends BaseController
{
  protected String getDefaultPage(PageInfo pageInfo)
  {
    return "/database/instance/sqlSet";
  }

  protected Class getBeanClass(PageInfo pageInfo)
  {
    return SqlSet.class;
  }

  /**
   * The page bean is read by the events, not when it is made.
   */
  protected Object getNewBean(PageInfo pageInfo, String event)
  {
    // Always a fresh, empty SqlSet; its data is read later by onDoLoad or the events.
    return new SqlSet();
  }

  protected String onDoLoad(PageInfo pageInfo)
  {
    SqlSet sqlSet = (SqlSet)getBean(pageInfo);
    // Reads the sets over the page's connection into the bean before show copies them out.
    SqlSetInitializer.initialize(sqlSet, getEMConnection(pageInfo));
    return show(pageInfo, sqlSet);
  }

  protected String onEvent(String event, PageInfo pageInfo)
  {
    SqlSet sqlSet = (SqlSet)getBean(pageInfo);
    // Runs before either event acts on the bean.
    onSubmitForm(pageInfo);
    if ("showStatements".equals(event))
      SqlSetInitializer.initializeSTSContent(sqlSet, getEMConnection(pageInfo));
    else if ("delete".equals(event))
    {
      // The result of deleteSTS goes to the errors attribute. The bean is then reset and doLoad
      // reads the sets again, so the list shows the sets as they stand after the drop.
      pageInfo.getServletRequest().setAttribute("errors",
        SqlSetInitializer.deleteSTS(sqlSet, getEMConnection(pageInfo)));
      resetBean(pageInfo);
      return onDoLoad(pageInfo);
    }
    // showStatements and any unknown event end here; an unknown event reshows the page without
    // reading anything.
    return show(pageInfo, sqlSet);
  }

  /**
   * Shows the sets and the selected set's statements.
   */
  private String show(PageInfo pageInfo, SqlSet sqlSet)
  {
    pageInfo.getServletRequest().setAttribute("sqlsets", sqlSet.getSqlsets());
    pageInfo.getServletRequest().setAttribute("stsContent", sqlSet.getSTSContent());
    return getDefaultPage(pageInfo);
  }
}
