package ZallaTia.Common;

import java.security.MessageDigest;

/** Koduje wartość podaną */
public class ValueEncoder {

    /**
     * Wylicza skrót SHA-256 podanej wartości
     *
     * @param value Wartość
     * @return Skrót w postaci szesnastkowej
     * @throws Exception Wyjątek
     */
    public static String encode(String value) throws Exception {
        java.security.MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        // The text is encoded with the platform default charset, so the same string can hash
        // differently on platforms with different defaults. A null value throws.
        byte[] encoded = digest.digest(value.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : encoded) {
            // Masking with 0xff gives a value from 0 to 255 for each byte. Single digits are
            // padded with a leading zero, so the result is always 64 lowercase hex characters.
            String s = Integer.toHexString(Byte.valueOf(b).intValue() & 0xff);
            if (s.length() == 1)
                sb.append('0');

            sb.append(s);
        }
        return sb.toString();
    }
}
