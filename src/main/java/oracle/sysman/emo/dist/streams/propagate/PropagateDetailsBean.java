/*
 * Details page model of one propagation. It pairs a fresh, empty ObjectsDataSource for rule
 * searches with a title taken from the PropagateMsg bundle. PropagateAdminObject fills it with the
 * details and later with the found rules.
 */
package oracle.sysman.emo.dist.streams.propagate;

import oracle.sysman.emo.dist.streams.StreamsDetailsBean;

/**
 * The propagation details page: the propagation's settings from
 * DBA_PROPAGATION by column name, the rule level searched, and the rules the
 * last search found.
 */
public class PropagateDetailsBean extends StreamsDetailsBean
{
  private String m_propagateName;

  PropagateDetailsBean(String propagateName)
  {
    // PropagateAdminObject casts the search table of this bean back to ObjectsDataSource, so the
    // table passed here must stay of that type.
    super(new ObjectsDataSource());
    m_propagateName = propagateName;
  }

  public String getTitle()
  {
    return getTitle("oracle.sysman.db.rsc.streams.PropagateMsg", m_propagateName);
  }
}
