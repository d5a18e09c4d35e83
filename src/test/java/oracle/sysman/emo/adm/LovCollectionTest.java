/*
 * Checks LovCollection's list descriptors, how its binding codes decode, and that a descriptor's
 * query runs. Every public LIST_ constant must name a descriptor. Binding codes are decoded to a
 * kind and an index. The disk group list is then run against a seeded ASM view, with each
 * placeholder filled from the filter its binding names.
 */
package oracle.sysman.emo.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.sysman.ConsoleTestSupport;

import org.junit.Test;

/**
 * The predefined lists of values and the codes that say which filter fills each placeholder.
 */
public class LovCollectionTest extends ConsoleTestSupport
{
  @Test
  public void everyListNameHasADescriptor() throws Exception
  {
    int lists = 0;
    // Reads the public LIST_ fields by reflection; f.get(null) works because they are static
    // String names.
    for (Field f : LovCollection.class.getFields())
      if (f.getName().startsWith("LIST_"))
      {
        assertNotNull(f.getName(), LovCollection.getLovDescriptor((String)f.get(null)));
        lists++;
      }
    // Adding or removing a LIST_ constant changes this count, so the number must move with it.
    assertEquals(74, lists);
    // A name with no descriptor gives null.
    assertNull(LovCollection.getLovDescriptor("ListNothing"));
  }

  @Test
  public void bindingCodesDecodeToKindAndIndex()
  {
    // filter 3, equal filter 2, pre filter 1, equal pre filter 1
    assertTrue(LovCollection.isFilterBinding(3) && !LovCollection.isEqualBinding(3));
    assertEquals(3, LovCollection.getBindingValue(3));
    assertTrue(LovCollection.isFilterBinding(1002) && LovCollection.isEqualBinding(1002));
    assertEquals(2, LovCollection.getBindingValue(1002));
    assertTrue(LovCollection.isPreFilterBinding(-2) && !LovCollection.isEqualBinding(-2));
    assertEquals(1, LovCollection.getBindingValue(-2));
    assertTrue(LovCollection.isPreFilterBinding(-1002) && LovCollection.isEqualBinding(-1002));
    assertEquals(1, LovCollection.getBindingValue(-1002));
    // the marker of a negative index is neither kind
    assertFalse(LovCollection.isFilterBinding(-999999) || LovCollection.isPreFilterBinding(-999999));
  }

  /** A page runs a list as its descriptor says: each '?' of the query takes the value its binding names. */
  @Test
  public void diskGroupListReadsTheGroupsThroughItsDescriptor() throws Exception
  {
    addTarget("asm_lov", "osm_instance", "ASMLOV", "SYS", "asm");
    // DATA is NORMAL and DATA2 is HIGH, each with 900 physical free; FRA has EXTERN redundancy and
    // is left out by the DATA% filter.
    sql("ASMLOV", "INSERT INTO V$ASM_DISKGROUP VALUES (1, 'DATA', 'MOUNTED', 'NORMAL', 2000, 900), " +
        "(2, 'DATA2', 'MOUNTED', 'HIGH', 900, 900), (3, 'FRA', 'MOUNTED', 'EXTERN', 500, 100)");
    LovDescriptor lov = LovCollection.getLovDescriptor(LovCollection.LIST_DISK_GROUP);
    String[] filters = { "DATA%" };
    try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:ASMLOV", "sys", "asm");
         PreparedStatement stmt = conn.prepareStatement(lov.getQuery("10.2.0.1.0")))
    {
      // Each binding code is decoded to an index into filters. With one filter, every binding here
      // must decode to 0, or the lookup goes out of range.
      for (int i = 0; i < lov.getBinding().length; i++)
        stmt.setString(i + 1, filters[LovCollection.getBindingValue(lov.getBinding()[i])]);
      ResultSet rs = stmt.executeQuery();
      // The result has as many columns as the descriptor has headers.
      assertEquals(lov.getHeader().length, rs.getMetaData().getColumnCount());
      // the logical free space: the physical one over the mirror count of the redundancy
      assertTrue(rs.next());
      assertEquals("DATA", rs.getString(1));
      // For NORMAL, 900 / 2 = 450.
      assertEquals(450, rs.getInt(6));
      assertTrue(rs.next());
      // For HIGH (DATA2), 900 / 3 = 300.
      assertEquals(300, rs.getInt(6));
      assertFalse(rs.next());
    }
  }
}
