/*
 * Opens a customer's survey from the customers tile, answers one choice, one number and one text
 * question, and saves it after confirming. It checks the saved header in dbo_SurveyResult and the
 * answers in dbo_SurveyResultDetail. The AppStart is closed by try-with-resources.
 */
package pl.zallatia.android.wapromobile.activity.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.AppStart.tap;

import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.wapromobile.AppStart;

/** A customer's survey, filled in and saved. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    @Test
    public void customersSurveyIsFilledInAndSaved() throws Exception {
        try (AppStart start = new AppStart()) {
            tap(start.tile(start.toDashboard(), "Kontrahenci"), "Sklep Pod Lipą");
            AppStart.click(start.next(), "Ankiety");
            tap(start.next(), "Ekspozycja w sklepie");
            View survey = start.next().getWindow().getDecorView();
            // The label keeps its two trailing spaces, as the choice button's text does.
            AppStart.click(survey, "Tak  ");
            AppStart.find(survey, NumericTextBox.class).get(0).setText("12");
            AppStart.find(survey, TextBox.class).get(0).setText("Przy kasie");
            AppStart.click(survey, "Zapisz");
            assertTrue(AppStart.answer("Tak").contains("Czy napewno chcesz zapisać ankietę?"));
            // The header fields of the single result row, joined by spaces.
            assertEquals("1 1 2 1 1", AppStart.scalar("SELECT RouteId || ' ' || SurveyId || ' ' || AppCardId || ' ' || SourceId || ' ' || ReadyToSendStatus FROM dbo_SurveyResult"));
            // Answer 1 holds the choice, answer 2 the number, and answer 3 the text, each keyed by
            // its SurveyAnswerId.
            assertEquals("1=1 2=12 3=Przy kasie", AppStart.scalar("SELECT group_concat(SurveyAnswerId || '=' || Value, ' ') FROM dbo_SurveyResultDetail"));
        }
    }
}
