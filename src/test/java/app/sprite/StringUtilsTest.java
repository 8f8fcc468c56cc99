package app.sprite;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilsTest
{
  @Test
  void numbersReadBackWhatIsWritten()
  {
    int values[] = { 0, 1, 255, 256, 4660, 65535, 123456789, -1 };
    for (int i = 0; i < values.length; i++) {
      String s = "x" + StringUtils.packIntToString(values[i], 4) + "y";
      assertEquals(6, s.length());
      assertEquals(values[i], StringUtils.unpackInt(s, 1, 4));
    }
    // little-endian, one byte per char
    assertEquals("" + (char) 0x34 + (char) 0x12, StringUtils.packIntToString(0x1234, 2));
    assertEquals(0x123456, StringUtils.unpackInt(StringUtils.packIntToString(0x123456, 3), 0, 3));

    // the 2-char length form
    String field = StringUtils.intToString(300) + "abc";
    assertEquals(300, StringUtils.unpackInt(field, 0, 2));
    assertEquals(StringUtils.intToString(4), StringUtils.defaultKey);
  }

  @Test
  void textReadsBackFromTheWireForm()
  {
    String texts[] = { "", "plain ascii", "\u0001\u0003codes\u0002\u0001",
        "caf\u00e9 \u00fc\u00df", "\u20ac \u4e2d\u6587", "\ud83d\ude00 smile" };
    for (int i = 0; i < texts.length; i++) {
      String wire = StringUtils.encodeUtf8(texts[i]);
      for (int j = 0; j < wire.length(); j++)
        assertEquals(wire.charAt(j) & 0xff, wire.charAt(j));
      assertEquals(texts[i], StringUtils.decodeUtf8(wire));
    }
    assertEquals("plain ascii", StringUtils.encodeUtf8("plain ascii"));
    // a byte that starts no sequence is kept
    assertEquals("a\u00e9b", StringUtils.decodeUtf8("a\u00e9b"));
  }

  @Test
  void splitKeepsInnerFieldsAndDropsATrailingSeparator()
  {
    assertArrayEquals(new String[] { "a", "b", "c" }, StringUtils.splitString("a;b;c", ';'));
    assertArrayEquals(new String[] { "a", "b" }, StringUtils.splitString("a;b;", ';'));
    assertArrayEquals(new String[] { "a", "", "b" }, StringUtils.splitString("a||b", '|'));
    assertArrayEquals(new String[] { "" }, StringUtils.splitString("", ' '));
    assertArrayEquals(new String[] { "x", "y" }, StringUtils.splitString("x\0y\0", '\0'));
  }
}
