/*
 * Builds a one-step wizard bound to a DayReport and saves it as either the start or the end of a
 * working day. onCreate decides the mode once, from the application's current report, and keeps it
 * in _closeDay. That flag then picks the title, the mileage field, the extra labels and the closed
 * flag set before validation. Save runs canSave and branches on its DayReportValidate result: OK
 * persists and finishes with RESULT_OK, two results ask for confirmation and continue on yes, and
 * the rest only warn. Ending the wizard finishes without persisting.
 */
package pl.zallatia.android.wapromobile.activity.dayreport;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReportValidate;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/**
 * Opens the working day, or closes the one that is open. Saving goes through DayReportRepository,
 * which makes a new report the application's current day (so getCurrentDate follows it) and
 * clears the current day when the report is closed.
 */
public class DayReportEditActivity extends BaseEditActivity {
    private static final String OpenDayTitle = "Rozpoczęcie dnia";
    private static final String CloseDayTitle = "Zakończenie dnia";
    private static final String ReportDateLabel = "Data";
    private static final String MileageStartLabel = "Stan początkowy licznika";
    private static final String MileageStopLabel = "Stan końcowy licznika";
    private static final String CarChangedLabel = "Zmiana samochodu";
    private static final String DistanceTitle = "Stan licznika";
    /**
     * The %d is filled in save with MAX_LIMIT_START_DAY or MAX_LIMIT_END_DAY, depending on which
     * distance result came back.
     */
    private static final String DistanceMessage = "Przejechany dystans jest większy niż %d km. Czy zapisać?";
    private static final String NotCommencedMessage = "Istnieją nierozpoczęte wizyty.";
    private static final String CommencedMessage = "Istnieją niezakończone wizyty.";
    private static final String NotThisDateMessage = "Dzień można rozpocząć tylko z dzisiejszą datą.";
    private static final String MoreThanThreeDaysMessage = "Od zakończenia ostatniego dnia minęły co najmniej 3 dni. Czy rozpocząć dzień?";

    private Wizard _wizard;
    private DayReport _dayReport;
    /**
     * True only when the application has a current day report that is not yet closed; set once in
     * onCreate and read by createStep and save.
     */
    private boolean _closeDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DayReport currentDayReport = ((WaproMobileApplication) getApplication()).getCurrentDayReport();
        // Example: no current report, or one whose isClosed is true, gives false, and the window
        // starts a new day. An open report gives true, and the window closes that day.
        _closeDay = currentDayReport != null && !currentDayReport.isClosed();
        setWindowTitle(_closeDay ? CloseDayTitle : OpenDayTitle);
        // The wizard is created outside the try block, so the window has content even when loading
        // the report fails, and the step added below finds _wizard ready.
        initializeWizard();

        try {
            if (_closeDay) {
                // find also loads the day's route, which the closing checks and summary need.
                _dayReport = DayReport.find(currentDayReport.getDayReportId());
                _dayReport.getLastReportInfo();
            } else {
                _dayReport = new DayReport();
                // A new day starts from the report's defaults; the controls added in createStep
                // edit this same object.
                _dayReport.setDefaults();
            }
            _wizard.addControl(createStep(), new ControlLayoutInfo(1, null));
            _wizard.afterInitialize();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void initializeWizard() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);
        layout.addView(_wizard);
        setContentView(layout);
    }

    private Step createStep() throws Exception {
        String title = _closeDay ? CloseDayTitle : OpenDayTitle;
        Step step = WizardHelper.createStep(this, title, title);
        Panel panel = WizardHelper.createGroupPanel(this);

        // The day is always today's (setDefaults), or the open one's when closing.
        WizardHelper.addDatePickerViewControl(this, panel, 1, _dayReport, "ReportDate", ReportDateLabel, true, false);
        // The mileage controls appear only when the MileageCounter parameter is on. Opening binds
        // MileageStart and closing binds MileageStop, so each mode edits only its own reading;
        // positions 2 and 3 are simply absent when the parameter is off.
        if (ParameterManager.getBoolean(ParameterType.MileageCounter)) {
            WizardHelper.addNumericTextBoxControl(this, panel, 2, _dayReport, _closeDay ? "MileageStop" : "MileageStart",
                    _closeDay ? MileageStopLabel : MileageStartLabel, true);
            WizardHelper.addCheckBoxControl(this, panel, 3, _dayReport, "isCarChanged", CarChangedLabel);
        }
        WizardHelper.addLabelControl(this, panel, 4, _dayReport, "InfoZaplanowanych");
        if (_closeDay) {
            WizardHelper.addLabelControl(this, panel, 5, _dayReport, "InfoWykonanych");
            WizardHelper.addLabelControl(this, panel, 6, _dayReport, "InfoStanKasy");
        }

        step.addControl(panel, new ControlLayoutInfo(1, null));
        return step;
    }

    /**
     * A too long distance, and a day opened 3 or more days after the last closed one, may be saved
     * after the user confirms it; other failed checks only show their message.
     */
    private void save(boolean omitDistance) throws Exception {
        // The closed flag is set before canSave, so validation and the later persist see the
        // report in this window's mode: true when closing, false when opening.
        _dayReport.setisClosed(_closeDay);
        // omitDistance is false for the Save button and true only after the user has confirmed the
        // distance question.
        DayReportValidate result = _dayReport.canSave(omitDistance);
        // A result with no case here falls through the switch, so nothing is saved and no message
        // is shown.
        switch (result) {
            case OK:
                persistAndClose();
                break;
            case TooLargeDistanceOnStart:
            case TooLargeDistanceOnEnd:
                // Example: TooLargeDistanceOnStart puts MAX_LIMIT_START_DAY into the message, and
                // TooLargeDistanceOnEnd puts MAX_LIMIT_END_DAY.
                int limit = (result == DayReportValidate.TooLargeDistanceOnStart) ? DayReport.MAX_LIMIT_START_DAY : DayReport.MAX_LIMIT_END_DAY;
                new QuestionDialog().showDialog(this, DistanceTitle, String.format(DistanceMessage, limit), _saveAnywayClick, null);
                break;
            case NotCommencedVisists:
                // Warnings save nothing and leave the wizard open for changes.
                showWarningDialog(NotCommencedMessage);
                break;
            case Commenced:
                showWarningDialog(CommencedMessage);
                break;
            case NotThisDate:
                showWarningDialog(NotThisDateMessage);
                break;
            case MoreThanTheeDays:
                // The last closed day stays the same until a new one is saved, so this can only be
                // confirmed, not mended.
                new QuestionDialog().showDialog(this, OpenDayTitle, MoreThanThreeDaysMessage, _openAnywayClick, null);
                break;
        }
    }

    /**
     * Yes on the distance question runs save again with omitDistance true, so canSave still runs
     * and its other results can still stop or question the save.
     */
    private final OnClickListener _saveAnywayClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) throws Exception {
            save(true);
            return true;
        }
    };

    /**
     * Persists first; if persist throws, setResult and finish are not reached and the exception
     * goes back to the caller, so the window stays open.
     */
    private void persistAndClose() throws Exception {
        _dayReport.persist();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Yes on the three-day question persists at once, without calling canSave again.
     */
    private final OnClickListener _openAnywayClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) throws Exception {
            persistAndClose();
            return true;
        }
    };

    private final OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            save(false);
        }
    };

    private final OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean save) throws Exception {
            // The save argument is ignored: the wizard is cleared and the window finishes without
            // persisting or setting a result.
            _wizard.clear();
            finish();
        }
    };
}
