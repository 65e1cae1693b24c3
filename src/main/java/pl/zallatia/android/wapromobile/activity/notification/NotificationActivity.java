/*
 * Lets the user schedule a reminder that fires a set number of minutes before a planned route
 * visit. onCreate copies the route id, customer id and planned hour from the RouteDetail handed
 * over in application container data into fields. The save button later reads those fields to arm
 * an RTC_WAKEUP broadcast alarm aimed at CRMBroadcastReceiver. The static cancelAlarm removes such
 * alarms by scanning the same request-code range the scheduling methods draw from. The form has to
 * be built before any listener runs, because the listeners read the text boxes that mainView
 * creates.
 */
package pl.zallatia.android.wapromobile.activity.notification;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.zallatia.android.opt.domain.service.CRMBroadcastReceiver;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;

public class NotificationActivity extends BaseActivity
{
    /**
     * Lead time in whole minutes before HourPlan; it is created in mainView and read by the save
     * listener.
     */
    private NumericTextBox _timeToNotificationTextBox = null;
    /**
     * Toggling this box only enables or disables the repeat-interval box, through _checkListener.
     */
    private CheckBox _useRepeatCheckBox = null;
    /**
     * Starts disabled, with "15" as its text, until the repeat check box is ticked.
     */
    private NumericTextBox _repeatTimeToNotificationTextBox = null;
    /**
     * Filled in onCreate from the first RouteDetail entity and stays null if there is no container
     * data or no entity; the scheduling methods refuse to run while it is null.
     */
    private Integer RouteId = null;

    private Integer CustomerId = null;

    /**
     * Planned visit time that the reminder is counted back from; in the scheduling methods,
     * HourPlan.getTime() is the reference point for the alarm time.
     */
    private Date HourPlan = null;

    /**
     * Reads the hand-over data before building the UI, so the fields are set by the time the user
     * can press save. Any exception while building the screen is passed to ExceptionHandler
     * instead of being rethrown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setWindowTitle("Ustaw przypomnienie ");

            WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
            // The container data is keyed by this activity's window type, so the caller must store
            // the RouteDetail under the same key before starting the activity.
            EntityData data = (EntityData) application.getContainerData(WindowType.NotificationActivity.getValue());
            if (data != null)
            {

                RouteDetail detail = (RouteDetail) data.getFirstEntity();
                if (detail != null)
                {
                    RouteId = detail.getRouteId();
                    CustomerId = detail.getCustomerId();
                    HourPlan = detail.getHourPlan();
                }
            }

            RelativeLayout mainScreenLayout = new RelativeLayout(this);
            mainScreenLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // The buttons are added first and the scrollable form second; inside the
            // RelativeLayout the buttons are pinned to the bottom by the rule set in
            // addStandardButtons.
            mainScreenLayout.addView(addStandardButtons());
            mainScreenLayout.addView(mainView());
            super.setContentView(mainScreenLayout);

        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Cancels the reminders armed by this activity without knowing their random request codes. It
     * rebuilds an Intent with the same component and action, and PendingIntent matching ignores
     * extras, so any RouteId/CustomerId combination matches.
     */
    public static void cancelAlarm(Context context)
    {
        Intent intent = new Intent(context, CRMBroadcastReceiver.class);
        intent.setAction("RouteDetail_Alarm");
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating a new PendingIntent
        // when no match exists, so only existing alarms are cancelled.
        int flags = PendingIntent.FLAG_NO_CREATE;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
        {
            // On Android 12 (S) and later, a PendingIntent must declare its mutability, so the
            // immutable flag is added there to match how the alarms were created.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Covers request codes 0 to 999, the full range produced by (int) (Math.random() * 1000)
        // in the scheduling methods; widening that range there requires widening this loop.
        for (int requestCode = 0; requestCode < 1000; requestCode++)
        {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
            if (pendingIntent != null)
            {
                alarm.cancel(pendingIntent);
            }
        }
    }

    private void CreateCRMNotification(long timeToNotification, long cykleNotification) throws Exception
    {


        // Both ids travel to the receiver as extras, so scheduling is refused with an exception
        // instead of sending an alarm without them.
        if (RouteId == null)
        {
            throw new Exception("Nie można ustawić przypomnienia: RouteId jest puste");
        }

        if (CustomerId == null)
        {
            throw new Exception("Nie można ustawić przypomnienia: CustomerId jest puste");
        }

        Context context = this.getApplicationContext();
        Intent myIntent = new Intent(context, CRMBroadcastReceiver.class);
        myIntent.setAction("RouteDetail_Alarm");
        myIntent.putExtra("RouteId", RouteId);
        myIntent.putExtra("CustomerId", CustomerId);

        PendingIntent pendingIntent;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
        {
            // The request code is a random value from 0 to 999. FLAG_UPDATE_CURRENT replaces the
            // extras if a matching PendingIntent already exists.
            pendingIntent = PendingIntent.getBroadcast(context, (int) (Math.random() * 1000), myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = PendingIntent.getBroadcast(context, (int) (Math.random() * 1000), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        // Converts minutes to milliseconds and subtracts them from the planned time. For example,
        // HourPlan at 10:00 with 15 minutes gives 15*60*1000 = 900000 ms earlier, which is 09:45.
        long startTimeAlarm = HourPlan.getTime() - timeToNotification * 60 * 1000;
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; if the computed time is
        // already past, AlarmManager fires the alarm right away.
        alarmManager.set(AlarmManager.RTC_WAKEUP, startTimeAlarm, pendingIntent);

        Calendar calToNotification = GregorianCalendar.getInstance();
        calToNotification.setTimeInMillis(startTimeAlarm);

        calToNotification.get(Calendar.YEAR);
        calToNotification.get(Calendar.MONTH);
        calToNotification.get(Calendar.DATE);
        calToNotification.get(Calendar.HOUR_OF_DAY);
        calToNotification.get(Calendar.MINUTE);
        calToNotification.get(Calendar.SECOND);

        Toast.makeText(this, "Nowe przypomnienie\n" + ValueFormatter.formatDateValue(calToNotification.getTime(), "DT"), Toast.LENGTH_LONG).show();
        finish();

    }

    /**
     * Used by the save button: it validates the ids, arms one broadcast alarm at HourPlan minus
     * the lead time, shows the alarm time in a toast and closes the activity. A thrown exception
     * leaves the activity open, because finish is never reached.
     */
    private void createCRMServiceWithNotification(long timeToNotification) throws Exception
    {

        if (RouteId == null)
        {
            throw new Exception("Nie można ustawić przypomnienia: RouteId jest puste");
        }

        if (CustomerId == null)
        {
            throw new Exception("Nie można ustawić przypomnienia: CustomerId jest puste");
        }

        Context context = this.getApplicationContext();
        Intent myIntent = new Intent(context, CRMBroadcastReceiver.class);
        // Action and component must stay identical to those in cancelAlarm, or cancelAlarm will no
        // longer find these alarms.
        myIntent.setAction("RouteDetail_Alarm");
        myIntent.putExtra("RouteId", RouteId);
        myIntent.putExtra("CustomerId", CustomerId);

        PendingIntent pendingIntent;

        // Android 12 and later require an explicit mutability flag, and getBroadcast rejects a
        // PendingIntent created without one there, so the immutable variant is chosen on those
        // versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
        {
            pendingIntent = PendingIntent.getBroadcast(context, (int) (Math.random() * 1000), myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = PendingIntent.getBroadcast(context, (int) (Math.random() * 1000), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        // Same arithmetic as in CreateCRMNotification: a lead time of 30 minutes subtracts 1800000
        // ms from HourPlan.
        long startTimeAlarm = HourPlan.getTime() - timeToNotification * 60 * 1000;
        alarmManager.set(AlarmManager.RTC_WAKEUP, startTimeAlarm, pendingIntent);

        Calendar calToNotification = GregorianCalendar.getInstance();
        calToNotification.setTimeInMillis(startTimeAlarm);

        // The toast shows the computed trigger time rather than the planned visit time, so the
        // user sees when the reminder will actually fire.
        Toast.makeText(this, "Nowe przypomnienie\n" + ValueFormatter.formatDateValue(calToNotification.getTime(), "DT"), Toast.LENGTH_LONG).show();
        finish();

    }

    /**
     * Builds the form as a vertical panel of the lead-time box and a horizontal row holding the
     * repeat check box and interval box, wrapped in a white ScrollView. The fields assigned here
     * must exist before any listener fires.
     */
    private View mainView() throws LibraryException
    {
        Panel screenPanel = new Panel(this);
        screenPanel.setOrientation(Panel.VERTICAL);
        screenPanel.setGravity(Gravity.BOTTOM | Gravity.FILL_VERTICAL);
        screenPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        screenPanel.setFocusable(true);
        screenPanel.setFocusableInTouchMode(true);
        screenPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(15));

        OffsetValue margin = new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5),
                DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5));
        screenPanel.setMargin(margin);


        _timeToNotificationTextBox = new NumericTextBox(this);
        // Integer-only input, because the save listener reads the value with getIntegerValue and
        // treats it as whole minutes.
        _timeToNotificationTextBox.setIsDecimal(false);
        _timeToNotificationTextBox.setTextSize(13f);
        _timeToNotificationTextBox.setLabelText("Powiadom (x minut) przed:");
        _timeToNotificationTextBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Defaults the lead time to 15 minutes, so pressing save without editing schedules the
        // alarm 900000 ms before HourPlan.
        _timeToNotificationTextBox.setText("15");
        screenPanel.addControl(_timeToNotificationTextBox, new ControlLayoutInfo(1, null));

        _useRepeatCheckBox = new CheckBox(this);
        _useRepeatCheckBox.setLabelText(" następnie powtarzaj co");
        _useRepeatCheckBox.setTextSize(13f);
        _useRepeatCheckBox.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _useRepeatCheckBox.setOnCheckedChangeListener(_checkListener);

        _repeatTimeToNotificationTextBox = new NumericTextBox(this);
        // Disabled here so that its state matches the initially unticked check box; _checkListener
        // keeps the two in step afterwards.
        _repeatTimeToNotificationTextBox.setEnabled(false);
        _repeatTimeToNotificationTextBox.setIsDecimal(false);
        _repeatTimeToNotificationTextBox.setLabelText("");
        _repeatTimeToNotificationTextBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _repeatTimeToNotificationTextBox.setText("15");

        Panel pnlUseRepeat = new Panel(this);
        pnlUseRepeat.setPadding(0, 40, 0, 0);
        pnlUseRepeat.setOrientation(Panel.HORIZONTAL);
        pnlUseRepeat.setGravity(Gravity.BOTTOM | Gravity.FILL_VERTICAL);
        pnlUseRepeat.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pnlUseRepeat.addControl(_useRepeatCheckBox, new ControlLayoutInfo(1, null));
        pnlUseRepeat.addControl(_repeatTimeToNotificationTextBox, new ControlLayoutInfo(2, null));

        ScrollView scroller = new ScrollView(this);
        scroller.setBackgroundColor(Color.WHITE);
        scroller.addView(screenPanel);

        return scroller;
    }

    /**
     * Builds the Cancel/Set button bar and wraps it in a LinearLayout whose RelativeLayout rules
     * pin it to the bottom centre of the screen.
     */
    private View addStandardButtons() throws LibraryException
    {
        Panel buttonsPanel = new Panel(this);
        buttonsPanel.setOrientation(Panel.HORIZONTAL);
        buttonsPanel.setPadding(3, 10, 3, 0);
        buttonsPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        buttonsPanel.setGravity(Gravity.BOTTOM);

        Button okButton = new Button(this);
        okButton.setButtonStyle(ButtonStyle.Navy);
        okButton.setText("Ustaw");
        // Both buttons use a weight of 0.5, so the bar width is split evenly between them.
        okButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
        okButton.setOnClickListener(_onSaveBtnClickListener);

        Button cancelButton = new Button(this);
        cancelButton.setButtonStyle(ButtonStyle.Navy);
        cancelButton.setText("Anuluj");
        cancelButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
        cancelButton.setOnClickListener(_onBackBtnClickListener);

        // Cancel is added before Set, so Cancel appears on the left of the horizontal bar.
        buttonsPanel.addControl(cancelButton, new ControlLayoutInfo(0, null));
        buttonsPanel.addControl(okButton, new ControlLayoutInfo(1, null));

        RelativeLayout.LayoutParams buttonsViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonsViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonsViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout buttonsLayout = new LinearLayout(this);
        buttonsLayout.setLayoutParams(buttonsViewParams);
        buttonsLayout.setId(1);
        buttonsLayout.addView(buttonsPanel);

        return buttonsLayout;
    }

    /**
     * Passes the lead time to createCRMServiceWithNotification. Errors such as missing ids are
     * handed to ExceptionHandler, and the activity stays open.
     */
    private OnClickListener _onSaveBtnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                // The integer from the text box is widened to long so that the later
                // minutes-to-milliseconds multiplication is done in long arithmetic.
                createCRMServiceWithNotification((long) _timeToNotificationTextBox.getIntegerValue());
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }

        }
    };

    /**
     * Closes the activity without arming an alarm.
     */
    private OnClickListener _onBackBtnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                finish();
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Keeps the interval box's enabled state equal to the check box state on every toggle.
     */
    private CompoundButton.OnCheckedChangeListener _checkListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            try
            {
                _repeatTimeToNotificationTextBox.setEnabled(isChecked);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    };
}
