package crypto;

import app.sprite.StringUtils;

// Decodes text held in the 8-bit wire form (see StringUtils.encodeUtf8).
public final class TextCodec
{
  // declared for Md5, which toggles it; nothing reads it
  public static boolean flag;

  // a string whose chars are the bytes of encoded text
  public static String decode(String s)
  {
    return StringUtils.decodeUtf8(s);
  }

  // the first len bytes of a downloaded page
  public static String decode(byte data[], int len)
  {
    return decode(StringUtils.bytesToString(data, 0, len));
  }
}
