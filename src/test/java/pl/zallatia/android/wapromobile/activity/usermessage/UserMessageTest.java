/*
 * Opens the messages tile, checks that the newer message is listed before the older one, opens the
 * older one, and checks its text and that only its status changed in dbo_Message.
 */
package pl.zallatia.android.wapromobile.activity.usermessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.AppStart.texts;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.wapromobile.AppStart;

/** The messages, newest first; opening one marks it read. */
@RunWith(RobolectricTestRunner.class)
public class UserMessageTest {
    @Test
    public void messagesListNewestFirstAndOpeningOneMarksItRead() throws Exception {
        try (AppStart start = new AppStart()) {
            View list = start.tile(start.toDashboard(), "Wiadomości").getWindow().getDecorView();
            // (?s) lets .* cross line breaks; the pattern needs the promotion text to come before
            // the welcome text.
            assertTrue(texts(list).toString().matches("(?s).*, Nowa promocja na soki od poniedziałku\\..*, Witamy w wersji demonstracyjnej\\..*"));
            AppStart.tap(list, "Witamy w wersji demonstracyjnej.");
            assertTrue(texts(start.next().getWindow().getDecorView()).toString().contains(", Treść wiadomości, Witamy w wersji demonstracyjnej., Wiadomość"));
            // Message 1, the one opened, now has status 1; message 2 keeps 0.
            assertEquals("1:1 2:0", AppStart.scalar("SELECT group_concat(MessageId || ':' || Status, ' ') FROM dbo_Message"));
        }
    }
}
