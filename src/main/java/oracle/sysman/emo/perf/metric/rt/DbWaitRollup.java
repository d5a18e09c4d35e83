package oracle.sysman.emo.perf.metric.rt;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.dtd.Metric;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.TypeHeader;
import oracle.sysman.emo.perf.metric.ash.AshFileDimension;
import oracle.sysman.emo.perf.metric.ash.AshHelper;
import oracle.sysman.emo.perf.metric.ash.AshProcessedData;
import oracle.sysman.emo.perf.metric.ash.AshRawData;
import oracle.sysman.emo.perf.metric.ash.AshSessionDimension;
import oracle.sysman.emo.perf.metric.ash.AshSqlDimension;
import oracle.sysman.emo.perf.metric.ash.FileData;
import oracle.sysman.emo.perf.metric.ash.SessionData;
import oracle.sysman.emo.perf.metric.ash.SqlData;
import oracle.sysman.emo.perf.metric.eng.MetricCached;
import oracle.sysman.emo.perf.metric.eng.MetricColType;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Rolls current session waits up into sql, session and file dimensions. For "oracle_database_sga"
 * targets the samples come from the agent's SGA payloads instead of a JDBC query.
 */
public class DbWaitRollup extends MetricCached {
	/**
	 * If the cached history is empty, pre-population runs once and the cache is read again. The
	 * result can still be empty when prePopulate returns false.
	 */
	public java.util.Vector getMetricHistory() {
		java.util.Vector v = super.getMetricHistory();
		if (v == null || v.size() == 0) {
			// Assume we don't have the data yet, so pre-populate now.
			prePopulateOnce();
			v = super.getMetricHistory();
		}
		return v;
	}

	/**
	 * Only SGA targets get history. Any exception is logged and reported as false, so the caller
	 * never sees it.
	 */
	protected boolean prePopulate() {
		try {
			// history is only available for SGA targets
			if (!"oracle_database_sga"
					.equals(getCollectorThread().getTarget().getTargetType())) {
				return false;
			}
			// do the sga history fetch here
			return _getSGAHistoricalData();
		} catch (Exception e) {
			s_log.error(e, e);
		}

		return false;
	}

	protected MetricResult getData(java.util.Date date, Object clientContext)
			throws Exception {
		// if target type is SGA, then we run the sga collection logic here.
		MetricResult result = null;
		if ("oracle_database_sga"
				.equals(getCollectorThread().getTarget().getTargetType())) {
			// SGA targets return here and never use the JDBC connection below.
			return _getSGANewData(date);
		}

		try {
			EMConnection conn = ((EMConnection) getCollectorThread().getConnection());

			// no data is returned when feature 0 is enabled
			if (conn.isFeatureEnabled(0)) {
				return result;
			}
			// fetch the raw data
			AshRawData[] rawData = _fetchAshRawData(conn);
			result = processAshRawData(rawData, System.currentTimeMillis());
			return result;
		} catch (Exception e) {
			if (s_log.isEnabledFor(Priority.ERROR)) {
				s_log.error(e, e);
			}
			throw e;
		}
	}

	/**
	 * Every call stores its rows in the ring buffer first. The returned result therefore covers
	 * every buffered sample from the five minutes up to this one's time, not just this one. It
	 * also becomes the current metric result. Only slots 0 to 2 of the processed data are filled.
	 */
	private MetricResult processAshRawData(AshRawData[] rawData, long sampleTime) {
		MetricResult result = null;
		result = new MetricResult();
		result.setTypeHdr(s_header);
		// Hierarchies must be computed from the merged window, so buffering comes before
		// processing.
		rawData = _addToBuffer(rawData, sampleTime);
		// compute the sql hierarchy
		m_sqlDim.processHierarchies(rawData);

		// compute the session hierarchy
		m_sessionDim.processHierarchies(rawData);

		// compute the file hierarchy
		m_fileDim.processHierarchies(rawData);

		// get the data objects
		AshProcessedData processedData = new AshProcessedData(4);

		// sql data
		SqlData sqlData = (SqlData) m_sqlDim.getData(0);
		processedData.setDimensionData(0, sqlData);

		// session data
		SessionData sessData = (SessionData) m_sessionDim.getData(0);
		processedData.setDimensionData(1, sessData);

		// file data
		FileData fileData = (FileData) m_fileDim.getData(0);
		processedData.setDimensionData(2, fileData);
		processedData.setSampleCount(m_windowSamples);

		result.setDataObject(processedData);

		setMetricResult(result);
		return result;
	}

	/**
	 * Ring of BUFFER_SIZE slots; the oldest slot is overwritten and reused rather than
	 * reallocated. Returns the rows of every slot stamped within 300000 ms of the given sample
	 * time, including the one just stored. A slot stamped 299 s earlier is kept and one stamped
	 * 301 s earlier is dropped.
	 */
	private AshRawData[] _addToBuffer(AshRawData[] rawData, long sampleTime) {
		// store the raw data in the buffer
		BufferedAshData bufData = m_buffer[m_bufferIdx];
		if (bufData == null) {
			bufData = new BufferedAshData();
			m_buffer[m_bufferIdx] = bufData;
		}
		bufData.sampleTime = sampleTime;
		bufData.rawData = rawData;

		// increment buffer to next normalizedSlot
		m_bufferIdx = (m_bufferIdx + 1) % BUFFER_SIZE;

		// current time
		long currTime = bufData.sampleTime;

		// set up the data to be processed
		java.util.ArrayList allData = new java.util.ArrayList();
		m_windowSamples = 0;

		for (int i = 0; i < BUFFER_SIZE; i++) {
			bufData = m_buffer[i];
			if (bufData == null) {
				continue;
			}

			// 5min = 1000 * 60 * 5
			if ((currTime - bufData.sampleTime) > 300000L) {
				continue;
			}
			m_windowSamples++;

			for (int j = 0; j < bufData.rawData.length; j++) {
				allData.add(bufData.rawData[j]);
			}
		}
		AshRawData[] result = new AshRawData[allData.size()];
		result = (AshRawData[]) allData.toArray(result);

		return result;
	}

	/**
	 * Produces one row per session joined to its current wait, each counted once. The statement
	 * and result set are closed even when reading fails.
	 */
	private static AshRawData[] _fetchAshRawData(EMConnection conn)
			throws Exception {
		AshRawData[] rawData = null;
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			// prepare the statement
			String sql = "SELECT s.sid, s.sql_address, s.sql_hash_value, " +
	        "sw.event, sw.p1, DECODE(sw.wait_time, 0, 'W', 'C'), " +
	        "s.serial#, s.user#, s.program " +
	        "FROM v$session s, v$session_wait sw " +
	        "WHERE s.sid = sw.sid";
			statement = conn.prepareStatement(sql);
			//This is still a hint may or may not be followed.
			statement.setFetchSize(100);
			resultSet  = statement.executeQuery();

			// cycle through the rows
			java.util.ArrayList dataArray = new java.util.ArrayList();
			long sqlPlanHashDummy = 1;
			while (resultSet.next()) {

				// the row
				AshRawData dataRow = new AshRawData();
				dataRow.setCount(1);

				// sql
				dataRow.setSqlId(resultSet.getString(2));

				// plan hashes
				dataRow.setSqlPlanHash(resultSet.getLong(3));

				// opcode is always the default
				dataRow.setSqlOpcode(0);

				// sql data
				dataRow.setSessionId(resultSet.getLong(1)); // sid
				dataRow.setFileNum(resultSet.getBigDecimal(5).intValue()); // file#
				// event
				String eventName = resultSet.getString(4);
				int eventNum = WaitsList.getEventNumFromName(eventName, conn);
				dataRow.setWaitEvent(eventName);

				// The query maps wait_time 0 to 'W' and any other value to 'C'. 'C' rows get state
				// index 0; the others are classified by their event number.
				if (resultSet.getString(6).equals("C")) {
					dataRow.setWaitStateIdx(0);
				} else {
					dataRow.setWaitStateIdx(AshHelper.getWaitStateIndexForEvent(
									eventNum, conn));
				}

				// session serial #
				dataRow.setSessionSerialNumber(resultSet.getLong(7));

				// db user
				dataRow.setUserId(resultSet.getLong(8)); // user#
				dataRow.setProgram(resultSet.getString(9));

				// wait state index 12 is skipped
				if (dataRow.getWaitStateIdx() != 12) {
					dataArray.add(dataRow);
				}
			}
			// convert to array
			rawData = new AshRawData[dataArray.size()];
			rawData = (AshRawData[]) dataArray.toArray(rawData);
		} finally {
			JDBCUtil.close(statement, resultSet);
		}
		return rawData;
	}

	/**
	 * Uses only the newest payload. When the agent returns nothing, the result holds whatever the
	 * dimensions already contain, and nothing is added to the buffer. A payload rolled up before is
	 * not counted again: the collection gives no result.
	 */
	private MetricResult _getSGANewData(Date collectDate) throws Exception {
		ArrayList payloads = getPayloads("WAITEVENTS");
		if (payloads == null) {
			// no data yet, just return empty result
			MetricResult result = new MetricResult();
			result.setTypeHdr(s_header);

			// get the data objects
			AshProcessedData processedData = new AshProcessedData(4);

			// sql data
			SqlData sqlData = (SqlData) m_sqlDim.getData(0);
			processedData.setDimensionData(0, sqlData);

			// session data
			SessionData sessData = (SessionData) m_sessionDim.getData(0);
			processedData.setDimensionData(1, sessData);

			// file data
			FileData fileData = (FileData) m_fileDim.getData(0);
			processedData.setDimensionData(2, fileData);

			result.setDataObject(processedData);
			setMetricResult(result);
			return result;
		}

		//1st payload is always the latest.
		Object[] payloadObj = (Object[]) payloads.get(0);
		String payloadObjStr = (String) payloadObj[0];
		Date payloadObjDate = (Date) payloadObj[1];
		if (payloadObjDate.getTime() <= m_lastSampleTime) {
			return null;
		}
		m_lastSampleTime = payloadObjDate.getTime();
		AshRawData[] rawData = getAshRawDataFromSample(payloadObjStr);
		MetricResult result = processAshRawData(rawData, payloadObjDate.getTime());
		return result;
	}

	/**
	 * Walks the newest-first payloads from the end, so history is built oldest first. Returns
	 * false when the agent returns nothing. An empty payload list still returns true, with an
	 * empty history.
	 */
	private boolean _getSGAHistoricalData() throws Exception {
		java.util.Vector history = new java.util.Vector();

		ArrayList payloads = getPayloads("WAITEVENTSHISTORY");
		if (payloads == null) {
			return false;
		}
		for (int i = payloads.size() - 1; i >= 0; i--) {
			Object[] payloadObj = (Object[]) payloads.get(i);
			String payloadObjStr = (String) payloadObj[0];
			Date payloadObjDate = (Date) payloadObj[1];
			AshRawData[] rawData = getAshRawDataFromSample(payloadObjStr);
			MetricResult result = processAshRawData(rawData, payloadObjDate.getTime());
			// use the sample's own time as the compute time
			result.setComputeTime(payloadObjDate.getTime());
			m_lastSampleTime = payloadObjDate.getTime();
			history.addElement(result);
		}
		setMetricHistory(history);
		return true;
	}

	/**
	 * Expects columns 0 sid, 1 sql id, 2 plan hash, 3 event, 4 file#, 5 wait flag, 6 serial# and 7
	 * user#. Next come either program and class number (10 columns) or just the class number (9
	 * columns). Non-numeric fields throw NumberFormatException.
	 */
	private AshRawData[] getAshRawDataFromSample(String payload) {
		java.util.ArrayList dataArray = new java.util.ArrayList();
		long sqlPlanHashDummy = 1;
		ArrayList rows = SGASubMetricUtils.getPayloadRows(payload);
		for (int i = 0; i < rows.size(); i++) {
			ArrayList cols = (ArrayList) rows.get(i);
			AshRawData dataRow = new AshRawData();
			dataRow.setCount(1);
			dataRow.setSqlId((String) cols.get(1)); // sql
			dataRow.setSqlPlanHash(Long.parseLong((String) cols.get(2))); // plan
			// hash
			dataRow.setSqlOpcode(0); // opcode is always 0;
			dataRow.setSessionId(Long.parseLong((String) cols.get(0))); // sid
			// sql
			// data
			dataRow.setFileNum((new BigDecimal((String) cols.get(4)))
					.intValue()); // file#
			dataRow.setWaitEvent((String) cols.get(3)); // event
			dataRow.setSessionSerialNumber(Long.parseLong((String) cols.get(6))); //
			// session
			// serial
			// #
			dataRow.setUserId(Long.parseLong((String) cols.get(7))); // db user
			// With 10 columns the program sits at index 8, which shifts the class number to index
			// 9.
			if (cols.size() == 10) {
				dataRow.setProgram((String) cols.get(8));
			} else {
				dataRow.setProgram("");
			}
			if (((String) cols.get(5)).equals("C")) {
				dataRow.setWaitStateIdx(0);
			} else {
				int classNum = 0;
				if (cols.size() == 10) {
					classNum = Integer.parseInt((String) cols.get(9));
				} else {
					classNum = Integer.parseInt((String) cols.get(8));
				}
				// The class number indexes CLASSNAMES directly; a value out of range throws
				// ArrayIndexOutOfBoundsException.
				String className = SGAWaitSubMetric.CLASSNAMES[classNum];
				dataRow.setWaitStateIdx(AshHelper
						.getWaitStateIndexForClass(className));
			}
			// wait state index 12 is skipped
			if (dataRow.getWaitStateIdx() != 12) {
				dataArray.add(dataRow);
			}
		}
		AshRawData[] rawData = new AshRawData[dataArray.size()];
		rawData = (AshRawData[]) dataArray.toArray(rawData);
		return rawData;
	}

	/**
	 * Always queries type "oracle_database" under this target's name, whatever the collector's own
	 * type. Returns null when SGA collection is disabled or the agent has no data.
	 */
	private ArrayList getPayloads(String emdQuery) throws Exception {

		DbMetricCollectorTarget target = (DbMetricCollectorTarget) getCollectorThread()
				.getTarget();
		EMDClient clnt = target.getEMDClient();
		String targetName = target.getTargetName();
		String targetType = "oracle_database";
		MetricResult metRes = SGASubMetricUtils.getData(clnt, targetName,
				targetType, emdQuery);
		ArrayList payloads = SGASubMetricUtils.getPayloads(metRes);
		return payloads;
	}

	private AshSqlDimension m_sqlDim = new AshSqlDimension();

	private AshSessionDimension m_sessionDim = new AshSessionDimension();

	private AshFileDimension m_fileDim = new AshFileDimension();

	/** Number of samples kept in the buffer */
	private static int BUFFER_SIZE = 20;

	private BufferedAshData[] m_buffer = new BufferedAshData[BUFFER_SIZE];

	/** Current index of the buffer */
	int m_bufferIdx = 0;

	/** Time of the newest agent sample rolled up */
	private long m_lastSampleTime = 0;

	/** Number of samples in the window last rolled up */
	private int m_windowSamples = 0;

	private static TypeHeader s_header = new TypeHeader();

	static {
		s_header.addColType(new MetricColType("dbObj", Metric.TYPES[1], 0));
	}

	private static org.apache.log4j.Category s_log = org.apache.log4j.Category
			.getInstance("em.db.perf.sitemap");

	private static class BufferedAshData {
		long sampleTime;

		AshRawData[] rawData;
	}
}
