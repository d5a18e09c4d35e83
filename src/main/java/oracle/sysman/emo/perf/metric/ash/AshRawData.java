/*
 * Mutable bean for one sample row; DimensionData sums its count and groups it by the other fields.
 */
package oracle.sysman.emo.perf.metric.ash;

/**
 * One sampled active session: its SQL, session, file, wait event and wait state. A count greater
 * than one stands for that many identical samples.
 */
public class AshRawData
{
  /**
   * Added as is to every count the sample falls under, so a row with count 3 weighs as three
   * samples.
   */
  private int m_count;
  private String m_sqlId;
  private long m_sqlPlanHash;
  private int m_sqlOpcode;
  private long m_sessionId;
  private long m_sessionSerialNumber;
  private long m_userId;
  private String m_program;
  /**
   * The only key column of FileData.
   */
  private int m_fileNum;
  /**
   * Appended to the item key to form the level 0 keys, item and event, of DimensionData.
   */
  private String m_waitEvent;
  /**
   * Where a dimension counts a sample under its own state, this indexes the per-state arrays
   * directly and must stay below AshHelper.WAIT_STATE_COUNT.
   */
  private int m_waitStateIdx;
  /**
   * The only key column of ObjData.
   */
  private long m_objNum;
  /**
   * Service, module and action together form the SMAData key; null values still group, since list
   * keys compare element by element.
   */
  private String m_service;
  private String m_module;
  private String m_action;

  public void setCount(int count) { m_count = count; }
  public int getCount() { return m_count; }

  public void setSqlId(String sqlId) { m_sqlId = sqlId; }
  public String getSqlId() { return m_sqlId; }

  public void setSqlPlanHash(long hash) { m_sqlPlanHash = hash; }
  public long getSqlPlanHash() { return m_sqlPlanHash; }

  public void setSqlOpcode(int opcode) { m_sqlOpcode = opcode; }

  public void setSessionId(long sid) { m_sessionId = sid; }
  public long getSessionId() { return m_sessionId; }

  public void setSessionSerialNumber(long serial) { m_sessionSerialNumber = serial; }
  public long getSessionSerialNumber() { return m_sessionSerialNumber; }

  public void setUserId(long userId) { m_userId = userId; }
  public long getUserId() { return m_userId; }

  public void setProgram(String program) { m_program = program; }
  public String getProgram() { return m_program; }

  public void setFileNum(int fileNum) { m_fileNum = fileNum; }
  public int getFileNum() { return m_fileNum; }

  public void setWaitEvent(String event) { m_waitEvent = event; }
  public String getWaitEvent() { return m_waitEvent; }

  /**
   * @param idx the wait state: 0 on CPU, then the wait classes (see AshHelper)
   */
  public void setWaitStateIdx(int idx) { m_waitStateIdx = idx; }
  public int getWaitStateIdx() { return m_waitStateIdx; }

  public void setObjNum(long objNum) { m_objNum = objNum; }
  public long getObjNum() { return m_objNum; }

  public void setService(String service) { m_service = service; }
  public String getService() { return m_service; }

  public void setModule(String module) { m_module = module; }
  public String getModule() { return m_module; }

  public void setAction(String action) { m_action = action; }
  public String getAction() { return m_action; }
}
