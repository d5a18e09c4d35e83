package oracle.sysman.emo.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The predefined lists of values and the codes that say which filter fills each placeholder.
 */
public class LovCollectionTest
{
  @Test
  public void everyListNameHasADescriptor() throws Exception
  {
    int lists = 0;
    for (Field f : LovCollection.class.getFields())
      if (f.getName().startsWith("LIST_"))
      {
        assertNotNull(f.getName(), LovCollection.getLovDescriptor((String)f.get(null)));
        lists++;
      }
    assertEquals(74, lists);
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
}
