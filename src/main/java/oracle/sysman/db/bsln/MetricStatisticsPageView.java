package oracle.sysman.db.bsln;

import java.util.Locale;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DictionaryData;
import oracle.cabo.ui.data.MessageData;
import oracle.sysman.emo.bsln.DataSource;

/** View object for the metric statistics page
 *
 */
public class MetricStatisticsPageView extends BaselinePageView {

    /* ================================================================ */
    /*  Extra constants.                                                */
    /* ================================================================ */

    public static final String ATTR_DATASOURCE                    = "dataSource";

    /* ================================================================ */
    /*  Constructors.                                                   */
    /* ================================================================ */

    /**
     * Constructor for a view object without a baseline view.
     */
    public MetricStatisticsPageView (oracle.cabo.ui.data.MessageData results,
                               oracle.cabo.ui.data.DataObject state,
                               Locale locale,
                               String contextPath)
    {
        super(results, state, locale, contextPath);
        // With no baseline view, getDataSources returns null and setDataSources has no effect
        // while m_baselineView stays null.
        m_baselineView = null;
    }

    public MetricStatisticsPageView () {
        // Defaults are empty results and state, the default locale and the context path "em/".
        this(new MessageData (), new DictionaryData(), Locale.getDefault(), "em/");
    }

    /* ================================================================ */
    /*  Accessors and mutators.                                         */
    /* ================================================================ */

    //--------------------------------------------------------------------------
    //  DataSources property support.
    //--------------------------------------------------------------------------

    /** Get the dataSources for this view.
     */
    public DataSourcesView getDataSources() {
    DataSourcesView dataSrcsView = null;

        if (m_baselineView != null) {
            dataSrcsView = m_baselineView.getDataSources();
        }
        return dataSrcsView;
    }

    /** Set the dataSources for this view.
     */
    public void setDataSources (DataSource [] dataSrcs) {
        if (m_baselineView != null) {
            // The view is rebuilt with the same baseline rather than changed in place; a null
            // array becomes an empty one, so the view never holds null sources.
            m_baselineView = new BaselineView(this,
                                              m_baselineView.getBaseline(),
                                              (dataSrcs == null) ? new DataSource[0] : dataSrcs);
        }
    }

    /** Returns the primary data source for this metric statistics page.
     * @return a DataSourceView object. Can return null.
     */
    public DataSourceView getDataSource()
    {
        // Returns null when there is no baseline view, as getDataSources does.
        DataSourcesView dataSrcsView = getDataSources();
        return (dataSrcsView != null) ? dataSrcsView.getDataSource() : null;
    }

    /** This API will be used internally to change/set the selected DataSource for this view.
     * It will not change the data source that is used to build this object.
     * @param dataSource The DataSource to be used.
     */
    void _setDataSource(DataSource dataSource)
    {
        DataSourcesView dataSrcsView = this.getDataSources();
        if (dataSrcsView != null && dataSource != null)
        {
            // Selection is by GUID; the call is ignored when there are no data sources or
            // dataSource is null.
            dataSrcsView.setDataSource(dataSource.getGuid());
        }
    }

     protected void _initialize()
    {
        m_helpTopic = "oemdba_consens_baseline_statistics_visualization_page";
    }
}
