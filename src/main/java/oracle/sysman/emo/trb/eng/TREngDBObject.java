/*
 * Describes one database object of a reorganisation by type code, schema and name, and builds its
 * DROP and CREATE statements. getCreateSQL goes through getDBObjectAdapter, which reads the
 * definition over the engine's connection once and keeps it until releaseDBObjectAdapter. Repeated
 * calls therefore reuse the first read, and a release forces a fresh one. Only type code 15 gets
 * an adapter, a TRTriggerAdapter; the subclass supplies the SQL type name.
 */
package oracle.sysman.emo.trb.eng;

import oracle.sysman.emo.cmu.CMUtilAssertionException;
import oracle.sysman.emo.trb.adap.TRDBAccessException;
import oracle.sysman.emo.trb.adap.TRDBObjectException;
import oracle.sysman.emo.trb.adap.TRTriggerAdapter;

/**
 * A database object that a reorganisation touches: its type code, schema and name, the SQL that
 * drops and recreates it, and the adapter that reads its definition from the database.
 */
public abstract class TREngDBObject
{
  /**
   * Create mode: the object is created under its own name and left in place.
   */
  public static final int CREATE_AND_LEAVE_OBJ = 1;

  private TREngTurboReorg m_reorg;
  private int m_type;
  private String m_schema;
  private String m_name;
  private Object m_adapter = null;

  public TREngDBObject(TREngTurboReorg tr, int type, String schema, String name)
  {
    m_reorg = tr;
    m_type = type;
    m_schema = schema;
    m_name = name;
  }

  /**
   * @return the SQL name of the object's type
   */
  protected abstract String getTypeName();

  public int getType()
  {
    return m_type;
  }

  public String getUnquotedObjName()
  {
    return m_schema + "." + m_name;
  }

  public String getQuotedObjName()
  {
    // Example: schema S and name N give "S"."N", each part in its own double quotes.
    return "\"" + m_schema + "\".\"" + m_name + "\"";
  }

  public String getDropSQL()
  {
    // Example: if getTypeName returns TRIGGER, schema S and name N give DROP TRIGGER "S"."N".
    return "DROP " + getTypeName() + " " + getQuotedObjName();
  }

  /**
   * @param mode CREATE_AND_LEAVE_OBJ
   * @return the statement that creates the object as the database defines it now
   */
  public String getCreateSQL(int mode)
    throws TRDBAccessException, TRDBObjectException, CMUtilAssertionException
  {
    // Any mode other than CREATE_AND_LEAVE_OBJ fails the assertion before the adapter is read.
    CMUtilAssertionException.assertException(mode == CREATE_AND_LEAVE_OBJ,
                                             "Unknown create mode: " + mode);
    // The cast holds because getDBObjectAdapter only builds a TRTriggerAdapter.
    return ((TRTriggerAdapter)getDBObjectAdapter()).getCreateSQL();
  }

  /**
   * @return the adapter that reads the object's definition, read once until released; only
   *         triggers (type 15) have one
   */
  public Object getDBObjectAdapter()
    throws TRDBAccessException, TRDBObjectException, CMUtilAssertionException
  {
    CMUtilAssertionException.assertException(m_type == 15,
                                             "No adapter for type " + m_type);
    // The adapter is read on first use. A failed read leaves the field null, so the next call
    // tries again.
    if (m_adapter == null)
      m_adapter = new TRTriggerAdapter(m_reorg.getConnection(), m_schema, m_name);
    return m_adapter;
  }

  public void releaseDBObjectAdapter()
  {
    m_adapter = null;
  }
}
