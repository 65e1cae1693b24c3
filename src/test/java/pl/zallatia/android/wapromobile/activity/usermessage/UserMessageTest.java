package pl.zallatia.android.wapromobile.activity.usermessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.activity.route.RouteTest.next;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.activity.printing.PrintingTest;
import pl.zallatia.android.wapromobile.activity.route.RouteTest;

/** Job 14: the messages, newest first; opening one marks it read. */
@RunWith(RobolectricTestRunner.class)
public class UserMessageTest {
    @Test
    public void messagesListNewestFirstAndOpeningOneMarksItRead() throws Exception {
        try (AppStart start = new AppStart()) {
            View list = PrintingTest.tile(start, start.toDashboard(), "Wiadomości").getWindow().getDecorView();
            assertTrue(RouteTest.texts(list).matches("(?s).*\\|Nowa promocja na soki od poniedziałku\\..*\\|Witamy w wersji demonstracyjnej\\..*"));
            RouteTest.row(list, "Witamy w wersji demonstracyjnej.");
            assertTrue(RouteTest.texts(next(start).getWindow().getDecorView()).contains("|Treść wiadomości|Witamy w wersji demonstracyjnej.|Wiadomość|"));
            assertEquals("1:1 2:0", AppStart.scalar("SELECT group_concat(MessageId || ':' || Status, ' ') FROM dbo_Message"));
        }
    }
}
