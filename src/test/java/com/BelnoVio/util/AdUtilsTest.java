/*
 * Checks that AdUtils coding survives a round trip, and how extractBetween reports matches, misses
 * and the next search offset.
 */
package com.BelnoVio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class AdUtilsTest {

  @Test
  public void codedRequestDecodesToTheSameText() throws Exception {
    // Non-ASCII text makes the round trip cover multi-byte UTF-8.
    String xml = "<Request><ChannelId>渠道-7</ChannelId></Request>";
    byte[] coded = AdUtils.encodeXmlString(xml);
    assertNotEquals(xml, new String(coded, "UTF-8"));
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    stream.write(coded);
    assertEquals(xml, AdUtils.decodeStream(stream));
  }

  @Test
  public void extractBetweenFindsMissesAndStops() {
    StringBuffer found = new StringBuffer();
    String xml = "<A>1</A><A>2</A>";
    int next = AdUtils.extractBetween(found, xml, "<A>", "</A>", 0);
    assertEquals("1", found.toString());
    // 8 is the index just past the first "</A>", which occupies characters 4 to 7.
    assertEquals(8, next);
    found.setLength(0);
    // Searching from 8 finds "2" and returns 16, the string's length.
    assertEquals(xml.length(), AdUtils.extractBetween(found, xml, "<A>", "</A>", next));
    assertEquals("2", found.toString());

    StringBuffer none = new StringBuffer();
    // A missing close tag gives -1, as does starting at the end, and a miss leaves the buffer
    // empty.
    assertEquals(-1, AdUtils.extractBetween(none, "<A>1", "<A>", "</A>", 0));
    assertEquals(-1, AdUtils.extractBetween(none, xml, "<A>", "</A>", xml.length()));
    assertFalse(none.length() > 0);
  }
}
