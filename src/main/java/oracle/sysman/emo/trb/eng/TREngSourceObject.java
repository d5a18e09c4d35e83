/*
 * Writes the script steps that recompile a database object, or drop and recreate it if it is a
 * trigger, around a change. validate is called with leftSide true once per reference before the
 * change and with leftSide false once per reference after it. A reference count shared by these
 * calls means only the first left-side call and the last right-side call can add SQL to the
 * TRScript. A right-side call without a matching left-side call fails an assertion.
 */
package oracle.sysman.emo.trb.eng;

import oracle.sysman.emo.cmu.CMUtilAssertionException;
import oracle.sysman.emo.trb.adap.TRDBAccessException;
import oracle.sysman.emo.trb.adap.TRDBObjectException;
import oracle.sysman.emo.trb.adap.TRScript;
import oracle.sysman.emo.trb.adap.TRTriggerAdapter;

public class TREngSourceObject extends TREngDBObject
{
  /**
   * Counts left-side validate calls not yet matched by right-side ones; for example, after two
   * left calls it is 2, and only the second right call brings it back to 0 and adds SQL.
   */
  private int m_refCount = 0;
  private boolean m_renamed = false;
  private String m_createTriggerSQL = null;

  public TREngSourceObject(TREngTurboReorg tr, int type, String schema,
                           String name) throws CMUtilAssertionException 
  {
    super(tr, type, schema, name);
  
    // Only the listed type codes are accepted; any other code throws CMUtilAssertionException
    // after the superclass is already constructed.
    switch (type)
    {
      case 3:
      case 5:
      case 6:
      case 7:
      case 12:
      case 15:
      case 17:
      case 22:
      case 23:
      case 24:
        return;
      default:
        throw new CMUtilAssertionException(
            "Tried to create a TREngSourceObject for unrecognized type: " + type);
    }
  }

  protected String getTypeName()
  {
    return TREngTurboReorg.typeIndextoName(getType());
  }
  
  void setRenamed(boolean renamed)
  {
    m_renamed = renamed;
  }
  
  boolean getRenamed()
  {
    return m_renamed;
  }

  void validate(TRScript script, boolean leftSide)
         throws TRDBAccessException, TRDBObjectException,
                CMUtilAssertionException
  {
    if (!leftSide)
    {
      // The count drops before the zero check, so the last matching right-side call sees 0 and
      // adds SQL.
      --m_refCount;

      CMUtilAssertionException.assertException(
          m_refCount >= 0, "Tried to validate SourceObject for "
                           + getUnquotedObjName()
                           + " more times than it was referenced");
    }

    // On the left side this holds only when no earlier left-side call is outstanding, because the
    // increment comes after this check.
    if (m_refCount == 0)
    {
      String sql = null;
      String disableSql = null;

      // type 15 is a trigger
      if (getType() != 15)
      {
        // Objects other than triggers get no left-side step; they are only recompiled after the
        // change.
        if (!leftSide)
        {
          sql = getCompileSQL();
        }
      }
      else
      {
        if (leftSide)
        {
          //
          // On the leftSide the trigger is dropped so as to avoid any issues
          // with things it might depend on. On the right side it is
          // recreated and its DISABLE state restored.
          //
          sql = getDropSQL();
        }
        else
        {
          sql = getCreateSQL(CREATE_AND_LEAVE_OBJ);
          TRTriggerAdapter ta = (TRTriggerAdapter)getDBObjectAdapter();
          // The DISABLE step is queued right after the create, so a disabled trigger keeps that
          // state.
          if (!ta.getEnabled())
          {
            disableSql = "ALTER TRIGGER " + getQuotedObjName()  + " DISABLE";
          }
          releaseDBObjectAdapter();
        }
      }

      if (sql != null)
      {
        script.putStep(sql);
        if (disableSql != null)
        {
          script.putStep(disableSql);
        }
      }
    }

    if (leftSide)
    {
      ++m_refCount;
    }
  }
 
  String getCompileSQL()
  {
    String objType = null;
    String pkgBodyOrSpec = null;

    // Codes 5 and 6 share type 5's name, and codes 23 and 24 share type 23's name, differing only
    // in the SPECIFICATION or BODY suffix; for example, type 6 gives ALTER <name of type 5>
    // <object> COMPILE BODY.
    switch (getType())
    {
      case 5:
        objType = TREngTurboReorg.typeIndextoName(5);
        pkgBodyOrSpec = " SPECIFICATION";
        break;
        
      case 6:
        objType = TREngTurboReorg.typeIndextoName(5);
        pkgBodyOrSpec = " BODY";
        break;
        
      case 23:
        //
        // We need to specify "SPECIFICATION" so that we recompile the
        // spec and NOT the body
        //
        pkgBodyOrSpec = " SPECIFICATION";
        objType = TREngTurboReorg.typeIndextoName(getType());
        break;
        
      case 24:
        pkgBodyOrSpec = " BODY";
        objType = TREngTurboReorg.typeIndextoName(23);
        break;
        
      default:
        objType = TREngTurboReorg.typeIndextoName(getType());
    }
    
    StringBuffer b = new StringBuffer(100);

    b.append("ALTER ");
    b.append(objType);
    b.append(" ");
    b.append(getQuotedObjName());
    b.append(" COMPILE");

    if (pkgBodyOrSpec != null)
    {
      b.append(pkgBodyOrSpec);
    }

    return new String(b);
  }
}
