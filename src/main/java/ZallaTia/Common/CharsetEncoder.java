package ZallaTia.Common;

import ZallaTia.Replication.ProtocolSettings;

import java.nio.charset.Charset;

/**
 * Text to bytes and back in the replication protocol's charset (ProtocolSettings.DEFAULT_CHARSET,
 * UTF-8). Lengths on the wire count these bytes, so "zł" is 3 bytes, not 2 characters.
 */
public class CharsetEncoder {
	/**
	 * Looked up once when the class loads, so an unknown charset name fails there rather than at
	 * first use.
	 */
	private static final Charset ProtocolCharset = Charset.forName(ProtocolSettings.DEFAULT_CHARSET);

	public static byte[] encode(String value) {
		// A null value throws NullPointerException.
		return value.getBytes(ProtocolCharset);
	}

	public static String decode(byte[] value) {
		return decode(value, 0, value.length);
	}

	/**
	 * Decodes length bytes from offset; a buffer may hold more bytes than its valid content.
	 */
	public static String decode(byte[] value, int offset, int length) {
		return new String(value, offset, length, ProtocolCharset);
	}
}
