/*
 * Checks UTF-8 byte counts in CharsetEncoder and the byte-length prefix that ServerMessage writes
 * before text.
 */
package ZallaTia.Replication;

import static org.junit.Assert.assertEquals;

import ZallaTia.Common.CharsetEncoder;
import org.apache.http.util.ByteArrayBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Replication messages carry text as UTF-8 and count its length in bytes. */
@RunWith(RobolectricTestRunner.class)
public class ReplicationEncodingTest {

    @Test
    public void textIsUtf8AndItsLengthPrefixCountsBytes() throws Exception {
        byte[] bytes = CharsetEncoder.encode("Zażółć");
        // Z and a take 1 byte each, and ż, ó, ł, ć take 2 bytes each: 2 + 8 = 10.
        assertEquals(10, bytes.length);
        // The decode starts at byte 2 and reads 4 bytes, which are ż and ó.
        assertEquals("żó", CharsetEncoder.decode(bytes, 2, 4));

        ServerMessage message = new ServerMessage(new ByteArrayBuffer(64));
        int written = message.append("Zażółć");
        message.append((byte) '|');
        message.append(Integer.valueOf(42));

        // The prefix "10:" is 3 bytes, plus 10 text bytes, gives 13.
        assertEquals(13, written);
        assertEquals("10:Zażółć|42", message.toString());
        // 13 + 1 for '|' + 2 for "42" = 16.
        assertEquals(16, message.getBufferLength());
    }
}
