/*
 * Drives the memory advice controller over HTTP against a target whose advice views hold small
 * fixed curves. It checks the frameset page, the noframe UI page, the chart PNG and image-map
 * clicks. attr cuts a request attribute out of a page, chart fetches the PNG, and pixel turns a
 * size into a click or sample x. A graphClick changes the selected size, and later chart requests
 * draw the mark at the new size.
 */
package oracle.sysman.db.adm.inst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.imageio.ImageIO;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The memory advice pages: a frameset, its UI frame with the advice chart, and clicks on the
 * chart that choose a size.
 */
public class AdviceTest extends ConsoleTestSupport
{
  private static final String PAGE = "/console/database/instance/advice";
  /**
   * Every URL appends this, and it starts with '&', so it always follows a query that already has
   * a '?'. Inside HTML attributes the page writes each '&' as '&amp;', which is why the assertions
   * call replace.
   */
  private static final String TARGET = "&target=mem_db&type=oracle_database";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("mem_db", "oracle_database", "MEMDB", "SYSTEM", "manager");
    // In each view the factor 1 row is the current size: 32 buffer cache, 8 java pool, 128 shared
    // pool, 400 SGA and 104857600 bytes of PGA. The maximum SGA size of 629145600 bytes is 600 MB.
    // Buffer cache pixels are computed from 16 to 80, the DEFAULT rows only.
    sql("MEMDB",
        "INSERT INTO V$DB_CACHE_ADVICE VALUES ('DEFAULT', 'ON', 16, 0.5, 9000), ('DEFAULT', 'ON', 32, 1, 5000)",
        "INSERT INTO V$DB_CACHE_ADVICE VALUES ('DEFAULT', 'ON', 48, 1.5, 4000), ('DEFAULT', 'ON', 80, 2.5, 3500)",
        "INSERT INTO V$DB_CACHE_ADVICE VALUES ('KEEP', 'ON', 8, 1, 10)",
        "INSERT INTO V$JAVA_POOL_ADVICE VALUES (4, 0.5, 10), (8, 1, 12), (16, 2, 13)",
        "INSERT INTO V$SHARED_POOL_ADVICE VALUES (64, 0.5, 100), (128, 1, 140), (256, 2, 150)",
        "INSERT INTO V$SGA_TARGET_ADVICE VALUES (200, 0.5, 900), (400, 1, 600), (600, 1.5, 550), (800, 2, 540)",
        "INSERT INTO V$SGAINFO VALUES ('Maximum SGA Size', 629145600)",
        "INSERT INTO V$PGA_TARGET_ADVICE VALUES (52428800, 0.5, 70), (104857600, 1, 90), (209715200, 2, 98)");
    login("mem_db", "oracle_database", "SYSTEM", "manager");
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    // The block runs from the id to the next attribute block's opening div, or to the end of the
    // body for the last block. A missing id fails the calling test.
    int start = body.indexOf("id=\"attr-" + name + "\"");
    assertTrue(name + " missing", start >= 0);
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  /** @return the chart of an advice id, as the image servlet serves it */
  private static BufferedImage chart(int id) throws Exception
  {
    HttpResponse<byte[]> png = s_client.send(HttpRequest.newBuilder(
      URI.create(s_base + "/dynamicImage/database/instance/charts?chartid=" + id + TARGET)).build(),
      HttpResponse.BodyHandlers.ofByteArray());
    assertEquals(200, png.statusCode());
    return ImageIO.read(new ByteArrayInputStream(png.body()));
  }

  /** @return the pixel x of a size on a chart 400 wide with borders 75 and 20, sizes from min to max */
  private static int pixel(double size, double min, double max)
  {
    // The plot is 400 - 75 - 20 = 305 pixels wide. For example, pixel(32, 16, 80) = 75 + round(16
    // / 64 * 305) = 151, and pixel(48, 16, 80) = 75 + round(152.5) = 228, since Math.round rounds
    // halves up.
    return 75 + (int) Math.round((size - min) / (max - min) * 305);
  }

  @Test
  public void bufferCacheFramesetChartAndClick() throws Exception
  {
    String body = get(PAGE + "?id=1" + TARGET).body();
    assertTrue(body.contains("/database/instance/memory/adviceFrameset.jsp"));
    assertTrue(attr(body, "adviceTitle").contains("Database Console: Buffer Cache Size Advice"));
    assertTrue(attr(body, "uiFrameUrl").contains("/em/console/database/instance/advice?id=1&amp;noframe=true" + TARGET.replace("&", "&amp;")));

    body = get(PAGE + "?id=1&noframe=true" + TARGET).body();
    assertTrue(body.contains("/database/instance/memory/bufferCacheAdvice.jsp"));
    assertTrue(attr(body, "bufferCacheSize").contains("32"));
    // The current size is drawn red, so at row 100, inside the plot, the pixel at x 151 must be
    // red.
    assertEquals(Color.red.getRGB(), chart(1).getRGB(pixel(32, 16, 80), 100));

    // An image-map click appends '?x,y' to the link. Here x is 231, three pixels right of 48's
    // position, and the chosen size must still read 48.
    body = get(PAGE + "?event=graphClick&id=1" + TARGET + "?" + (pixel(48, 16, 80) + 3) + ",100").body();
    assertTrue(body.contains("/database/instance/memory/bufferCacheAdviceCode.jsp"));
    assertTrue(attr(body, "bufferCacheSizeMB").contains("48"));
    assertEquals(Color.red.getRGB(), chart(1).getRGB(pixel(48, 16, 80), 100));
  }

  @Test
  public void javaPoolSizeAndClick() throws Exception
  {
    assertTrue(attr(get(PAGE + "?id=8&noframe=true" + TARGET).body(), "javaPoolSize").contains("8"));
    // pixel(16, 4, 16) is 380, the right edge, which is the largest java pool size.
    String body = get(PAGE + "?event=graphClick&id=8" + TARGET + "?" + pixel(16, 4, 16) + ",50").body();
    assertTrue(body.contains("/database/instance/memory/javaPoolAdviceCode.jsp"));
    assertTrue(attr(body, "javaPoolSize").contains("16"));
  }

  @Test
  public void sharedPoolChartLinkAndClick() throws Exception
  {
    String body = get(PAGE + "?id=3&noframe=true" + TARGET).body();
    assertTrue(attr(body, "sharedPoolSize").contains("128"));
    assertTrue(attr(body, "sharedPoolRawText").contains("advice?event=graphClick&amp;id=3" + TARGET.replace("&", "&amp;")));
    // pixel(64, 64, 256) is 75, the left edge, which is the smallest shared pool size.
    body = get(PAGE + "?event=graphClick&id=3" + TARGET + "?" + pixel(64, 64, 256) + ",50").body();
    assertTrue(attr(body, "sharedPoolSizeMB").contains("64"));
    assertTrue(attr(body, "imgUrl").contains("charts?chartid=3&amp;w=400&amp;h=300" + TARGET.replace("&", "&amp;")));
  }

  @Test
  public void sgaClickBeyondTheMaximumKeepsTheSize() throws Exception
  {
    assertTrue(attr(get(PAGE + "?id=9&noframe=true" + TARGET).body(), "sgaSize").contains("400"));
    // pixel(800, 200, 800) is 380, which is 800 MB and above the 600 MB maximum, so the size stays
    // 400. pixel(600, 200, 800) = 75 + round(203.33) = 278 is accepted.
    String body = get(PAGE + "?event=graphClick&id=9" + TARGET + "?" + pixel(800, 200, 800) + ",50").body();
    assertTrue(attr(body, "sgaSizeMB").contains("400"));
    body = get(PAGE + "?event=graphClick&id=9" + TARGET + "?" + pixel(600, 200, 800) + ",50").body();
    assertTrue(attr(body, "sgaSizeMB").contains("600"));
  }

  @Test
  public void pgaTargetInMegabytesAndClick() throws Exception
  {
    // The rows are in bytes and the page shows megabytes: the factor 1 row of 104857600 bytes
    // reads 100.
    assertTrue(attr(get(PAGE + "?id=2&noframe=true" + TARGET).body(), "pgaTarget").contains("100"));
    // the axes start at zero
    String body = get(PAGE + "?event=graphClick&id=2" + TARGET + "?" + pixel(200, 0, 200) + ",50").body();
    assertTrue(body.contains("/database/instance/memory/pgaAdviceCode.jsp"));
    assertTrue(attr(body, "pgaTarget").contains("200"));
  }

  @Test
  public void requestWithoutIdFails() throws Exception
  {
    assertEquals(500, get(PAGE + "?noframe=true" + TARGET).statusCode());
  }
}
