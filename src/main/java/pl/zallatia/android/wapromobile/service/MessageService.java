/*
 * Shows a long toast when an entered date differs from a reference date. The reference is the
 * currently opened day from the Application singleton when openedDay is true, otherwise the device
 * clock. A null date, or one that DateCalculator.compareDateWithoutSeconds finds equal to the
 * reference, produces no toast. Otherwise the message names the reference source and shows it.
 */
package pl.zallatia.android.wapromobile.service;

import ZallaTia.Common.DateCalculator;

import android.content.Context;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.zallatia.android.wapromobile.Application;

public class MessageService {

    public static void showWarningDateToast(Date date, Context context, boolean openedDay)
    {
        if (date == null)
            return;
        StringBuilder sb = new StringBuilder();
        Date currentDate;
        if (openedDay)
            currentDate = Application.getInstance().getApplication().getCurrentDate();
        else
            currentDate = new Date(System.currentTimeMillis());
        if (DateCalculator.compareDateWithoutSeconds(currentDate, date) == 0)
            return;
        if (DateCalculator.compareDateWithoutSeconds(currentDate, date) != 0)
        {
            sb.append("Wprowadzono datę inną niż ");
            sb.append((openedDay) ? "data aktualnie otwartego dnia" : "data systemowa");
            sb.append(" ");
            sb.append("(");
            // The reference date is formatted, not the entered one, so the user sees which day was
            // expected.
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            sb.append(df.format(currentDate));
            sb.append(")");
        }

        Toast.makeText(context,sb.toString(), Toast.LENGTH_LONG).show();
    }
}
