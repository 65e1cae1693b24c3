/*
 * Encrypts and decrypts strings with AES under one key derived in the constructor, and passes
 * ciphertext around as hex text. Encrypt and decrypt each re-initialise the one shared Cipher in
 * their own mode, so an instance must not be used from two threads at once.
 */
package pl.zallatia.android.wapromobile.utils.crypto;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CipherAsseco
{
  private Cipher cipher = null;
  private SecretKeySpec secretKey = null;

  public CipherAsseco() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
  {
    // the AES key is the MD5 hash of selected characters of this string
    String key = "3D#f 4r2KLlid2f $#32o4ty <@V3$,rt f@F.E34 d$^f8'8*(9((*8G@!!GV!d454tr~~\"2rcCJ+]D=aW&GDS^dDF234VCGHe/b/,th*4pO#$bh65YG#%^3h6#GF64g#$F^h23$%^11^G9578)k90-~$*m900-590}";
    StringBuilder result = new StringBuilder();
    result.append(key.charAt(11));
    result.append(key.charAt(1));
    result.append(key.charAt(28));
    result.append(key.charAt(50));
    result.append(key.charAt(65));
    result.append(key.charAt(109));
    result.append(key.charAt(125));
    result.append(key.charAt(55));
    result.append(key.charAt(36));

    MessageDigest md = MessageDigest.getInstance("MD5");
    // MD5 yields 16 bytes, so the key is AES-128.
    this.secretKey = new SecretKeySpec(md.digest(result.toString().getBytes()), "AES");
    this.cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

  }

  public String Encrypt(String plainText) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException
  {
    this.cipher.init(Cipher.ENCRYPT_MODE, this.secretKey);
    StringBuilder word = new StringBuilder();
    word.append(plainText);

    // PKCS5 padding fills up to the next 16-byte block: 5 bytes of text give 16 bytes, or 32 hex
    // characters, and 16 bytes of text give 32 bytes.
    byte[] encryptedData = this.cipher.doFinal(word.toString().getBytes());

    return byte2hex(encryptedData).toUpperCase();
  }

  public String decrypt(String encrypted) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException
  {
    this.cipher.init(Cipher.DECRYPT_MODE, this.secretKey);

    byte[] decrypted = this.cipher.doFinal(hex2Byte(encrypted));
    // Decoded with the platform default charset, the same one Encrypt used to encode the text.
    String plainText = new String(decrypted);

    return plainText;
  }

  private byte[] hex2Byte(String str)
  {
    // Each pair of characters becomes one byte, e.g. "0AFF" gives 0x0A, 0xFF; an odd last
    // character is ignored, and a pair that is not hex throws NumberFormatException.
    byte[] bytes = new byte[str.length() / 2];
    for (int i = 0; i < bytes.length; i++)
    {
      bytes[i] = (byte)Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);

    }

    return bytes;
  }

  private String byte2hex(byte[] b)
  {
    String hs = "";

    for (int n = 0; n < b.length; n++)
    {
      // The 0xFF mask drops sign extension, so (byte)0xFF prints as "ff", and single digits get a
      // leading zero.
      String stmp = Integer.toHexString(b[n] & 0xFF);
      if (stmp.length() == 1)
        hs = hs + "0" + stmp;
      else {
        hs = hs + stmp;
      }
      if (n < b.length - 1) {
        hs = "" + hs;
      }
    }
    return hs;
  }
}
