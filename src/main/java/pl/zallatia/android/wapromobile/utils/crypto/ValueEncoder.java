/*
 * Produces uppercase SHA-1 hex digests of strings. encrypt returns them directly, and
 * encryptPassword wraps the salt and password between fixed text before hashing.
 */
package pl.zallatia.android.wapromobile.utils.crypto;

import ZallaTia.Common.Exception.ExceptionHandler;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ValueEncoder
{
  // writes each byte as two lowercase hex digits, high nibble first
  private static String convertToHex(byte[] data)
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < data.length; i++)
    {
      // The shift binds tighter than the mask, so this takes the high nibble; the loop runs twice
      // and switches to the low nibble after the first digit.
      int halfbyte = data[i] >>> 4 & 0xF;
      int two_halfs = 0;
      do
      {
        if ((halfbyte >= 0) && (halfbyte <= 9))
          buf.append((char)('0' + halfbyte));
        else {
          buf.append((char)('a' + (halfbyte - 10)));
        }
        halfbyte = data[i] & 0xF;
      }while (two_halfs++ < 1);
    }
    return buf.toString();
  }

  public static String encrypt(String text)
          throws NoSuchAlgorithmException
  {
    MessageDigest md;
    md = MessageDigest.getInstance("SHA-1");
    md.reset();
    md.update(text.getBytes());
    // SHA-1 gives 20 bytes, so the result is always 40 uppercase hex characters.
    byte[] sha1hash = md.digest();
    String result = convertToHex(sha1hash);
    result = result.toUpperCase();
    return result;
  }
  public static String encryptPassword(String password, String salt) {
    String encodedPassword = "";
    try {
      encodedPassword = "ala ma kota" + salt + password;
      encodedPassword = encrypt(encodedPassword + "barbakan");
    }
    catch (NoSuchAlgorithmException e) {
      ExceptionHandler.handleException(e);
      // A missing algorithm is reported and yields null; a null salt or password is concatenated
      // as the text "null".
      encodedPassword = null;
    }
    catch (Exception e) {
    }
    return encodedPassword;
  }
}
