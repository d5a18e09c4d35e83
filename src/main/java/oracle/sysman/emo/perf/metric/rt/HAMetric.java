package oracle.sysman.emo.perf.metric.rt;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.dtd.Metric;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.TypeHeader;
import oracle.sysman.emo.perf.metric.eng.MetricCached;
import oracle.sysman.emo.perf.metric.eng.MetricColType;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 *
 * Part of the HA Hang Analysis feature.
 *
 * This class fetches data from the SGA metric collections. The data is retrieved for the local
 * target, or, for the global analysis area, for the client and target given in the drilldown
 * context.
 *
 */
public class HAMetric extends MetricCached
{

	/**
	 * prePopulate always returns false here, so this only re-reads what is already cached.
	 */
	public java.util.Vector getMetricHistory()
	{
		java.util.Vector v = super.getMetricHistory();
		if (v == null || v.size() == 0) {
			// Assume we don't have the data yet, so pre-populate now.
			prePopulateOnce();
			v = super.getMetricHistory();
		}
		return v;
	}

	protected boolean prePopulate()
	{
		return false;
	}

	/**
	 * Returns the rows of the context's session in the newest WAITEVENTS payload as a list of
	 * string lists in the order documented below, without parsing any numbers. clientContext
	 * must be a HangDrilldownContext. Any exception, including one caused by missing payloads,
	 * is logged and rethrown.
	 */
	protected MetricResult getData(java.util.Date date, Object clientContext) throws Exception
	{
		MetricResult result = new MetricResult();
		try {

			// fetch the latest sample of data
			ArrayList payloads = getPayloads("WAITEVENTS", clientContext);

			// 1st payload is always the latest.
			Object[] payloadObj = (Object[]) payloads.get(0);
			String payloadObjStr = (String) payloadObj[0];
			java.util.Date payloadObjDate = (java.util.Date) payloadObj[1];
			ArrayList outputVals = new ArrayList(); // each element will be an array of individual
			// row values

			// for each element of the outputVals arraylist:
			// . 0 - Sid
			// . 1 - sql id
			// . 2 - sql plan hash
			// . 3 - file#
			// . 4 - Wait Event
			// . 5 - session serial #
			// . 6 - User Id
			// . 7 - Program

			ArrayList rows = SGASubMetricUtils.getPayloadRows(payloadObjStr);
			String sid = ((HangDrilldownContext) clientContext).getSid();

			for (int i = 0; i < rows.size(); i++) {
				ArrayList cols = (ArrayList) rows.get(i);
				if (!sid.equals(cols.get(0))) {
					continue; // another session's waits
				}
				ArrayList dataRow = new ArrayList();
				dataRow.add((String) cols.get(0)); // Sid
				dataRow.add((String) cols.get(1)); // sql id
				dataRow.add((String) cols.get(2)); // sql plan hash
				// Source columns 3 and 4 are swapped, so file# comes before the wait event in the
				// output.
				dataRow.add((String) cols.get(4)); // file#
				dataRow.add((String) cols.get(3)); // Wait Event
				dataRow.add((String) cols.get(6)); // session serial #
				dataRow.add((String) cols.get(7)); // User Id
				if (cols.size() == 10) { // has program data
					dataRow.add((String) cols.get(8));
				} else {
					dataRow.add("");
				}

				outputVals.add(dataRow);

			}

			result.setDataObject(outputVals);

			return result;
		} catch (Exception e) {
			if (s_log.isEnabledFor(org.apache.log4j.Priority.ERROR)) {
				s_log.error(e, e);
			}
			throw e;
		}
	}

	/*
	 * Utility to get the "payloads". For the global analysis area the client and target name
	 * from the drilldown context are used.
	 */
	private ArrayList getPayloads(String emdQuery, Object clientContext) throws Exception
	{

		DbMetricCollectorTarget target = (DbMetricCollectorTarget) getCollectorThread()
				.getTarget();
		EMDClient clnt = target.getEMDClient();
		String targetName = target.getTargetName();
		String targetType = "oracle_database";

		//These are the values to use for the global summary quieres etc.
		EMDClient instNumClnt = clnt;
		String instNumTgtName = targetName;
		HangDrilldownContext context = (HangDrilldownContext) clientContext;
		String analysisArea = context.getAnalysisArea();
		// Any area other than "global" reads from this collector's own agent and target.
		if(analysisArea.equals("global"))
			{
			instNumClnt = context.getInstNumClnt();
			instNumTgtName = context.getInstNumTgtName();
			}

		MetricResult metRes = null;

			metRes = SGASubMetricUtils.getData(instNumClnt, instNumTgtName, targetType, emdQuery);
		

		ArrayList payloads = SGASubMetricUtils.getPayloads(metRes);

		return payloads;
	}

	private static TypeHeader s_header = new TypeHeader();

	static {
		s_header.addColType(new MetricColType("dbObj", Metric.TYPES[1], 0));
	}

	private static org.apache.log4j.Category s_log = org.apache.log4j.Category
			.getInstance("em.db.perf.session");
}
