/*
 * A one-step wizard that copies planned visits from a source date to a target date, optionally
 * limited to one route kind. onCreate prepares a RouteDetailModification with all kinds selected,
 * the copy operation, and the source date from the calendar's selected day set to midnight. The
 * wizard's date pickers and combo box are bound to properties of that object by name. Save refuses
 * to copy when the target date already has a route. Otherwise it persists the modification and
 * closes, so the calendar refreshes when it resumes.
 */
package pl.zallatia.android.wapromobile.activity.route;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailModification;

public class RouteDetailCopyMoveActivity extends BaseActivity{
	//region Fields
	private final static String StepTitle = "Kopiuj wizyty";
	private Wizard _wizard = null;
	private RouteDetailModification _routeDetailModification = null;
	//endregion

	//region Ctor
	public RouteDetailCopyMoveActivity()
	{
	}
	//endregion
	//region App life cycle 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowTitle(StepTitle);
		try {
			// On a new instance the field is still null here.
			if (this._routeDetailModification == null) {
				this._routeDetailModification = new RouteDetailModification();
			}
			// -1 matches the "Wszystkie" entry that createStep puts at index 0 of the combo box.
			_routeDetailModification.setRouteKindId(-1);
			_routeDetailModification.setOperationId(RouteDetailModification.OperationCopyId);
			WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
			EntityData entityData = (EntityData) application.getContainerData(WindowType.RouteDetailEdit.getValue());
			if (entityData != null) {
				Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());
				// The source date is set only when the calendar passed a Date. Otherwise it stays
				// unset, for the user to pick.
				if (entityData.isEntityValueFromDataCollection("Date", routeDetailEntity)) {
					Date routeDetailEntityDate = (Date) entityData.getValue(routeDetailEntity, "Date");
					GregorianCalendar sourceDateCalendar = new GregorianCalendar();
					// Date.getYear counts years from 1900, and getMonth is zero-based just like
					// Calendar months. So this rebuilds the same day at 00:00:00; for example, a
					// Date at 14:30 becomes that day at midnight.
					sourceDateCalendar.set(routeDetailEntityDate.getYear() + 1900, routeDetailEntityDate.getMonth(), routeDetailEntityDate.getDate(), 0, 0, 0);
					// set(year, month, day, h, m, s) does not touch milliseconds, so they are
					// cleared here.
					sourceDateCalendar.set(Calendar.MILLISECOND, 0);
					_routeDetailModification.setSourceDateFrom(sourceDateCalendar.getTime());
				}
			}
			// The modification is filled before the step is created, so the controls start from
			// these values. The wizard must exist before the step is added to it.
			initializeWizard();
			Step step = createStep();
			_wizard.addControl(step, new ControlLayoutInfo(1, null));

			_wizard.setSaveButtonText("Akceptuj");
			_wizard.setDisableCancelConfirm(true);
			_wizard.afterInitialize();

		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
			// If setup fails, the activity closes instead of showing a half-built wizard.
			this.finish();
		}
	}
	//endregion
	//region Private Methods
	private void initializeWizard() {

		LinearLayout _mainLayout = new LinearLayout(this);
		_mainLayout.setOrientation(LinearLayout.VERTICAL);
		_mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		this._wizard = new Wizard(this);
		_wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
		_wizard.setOnSaveClicked(_onSaveClicked);
		_wizard.setOnEndClicked(_onEndClicked);
		_mainLayout.addView(_wizard);
		setContentView(_mainLayout);

	}

	/**
	 * Both date pickers and the route kind combo box go into one group panel. An exception while
	 * adding controls is handled, and the step is returned anyway.
	 */
	private Step createStep() {
		Step step = WizardHelper.createStep(this, StepTitle, StepTitle);
		try {

			Panel panel = WizardHelper.createGroupPanel(this);
		
			WizardHelper.addDatePickerViewControl(this, panel, 0, _routeDetailModification, "SourceDateFrom", "Data źródłowa", true, true);
			step.addControl(panel, new ControlLayoutInfo(0, null));
		
			WizardHelper.addDatePickerViewControl(this, panel, 0, _routeDetailModification, "TargetDate", "Data docelowa", true, true);
			List<IEntityElement> routeKindList = RouteKind.getRouteKindList();
			// The arrays have one extra slot for the "Wszystkie" entry. For example, three route
			// kinds give arrays of length 4, with the kinds at indexes 1 to 3.
			String[] routeKindNames = new String[routeKindList.size() + 1];
			Integer[] routeKindKeys = new Integer[routeKindList.size() + 1];
			routeKindNames[0] = "Wszystkie";
			routeKindKeys[0] = -1;
			
			int idx = 1;
			for (IEntityElement element : routeKindList) {
				routeKindNames[idx] = ((RouteKind) element).getRouteName();
				routeKindKeys[idx++] = ((RouteKind) element).getRouteKindId();
			}
			
			WizardHelper.addComboBoxControl(this, panel, 1, _routeDetailModification, "RouteKindId", "Rodzaj kontaktu", routeKindNames, routeKindKeys, true, false)
					.setEnableClear(false);
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
				
		return step;
	}
	//endregion

	//region Events 
	private OnSaveClicked _onSaveClicked = new OnSaveClicked() {
		@Override
		public void saveClicked() throws Exception {
			// A non-null route means the target date already has a planned visit. The warning is
			// shown and the wizard stays open.
			Route route = RouteDetail.findRoute(_routeDetailModification.getTargetDate(), false);
			if (route != null) {
				RouteDetailCopyMoveActivity.this.showMessageDialog("Ostrzeżenie", "W dacie docelowej istnieje już conajmniej jedna zaplanowana wizyta. Kopiowanie niemożliwe.", null, "Wróć", R.drawable.ico_warning);
			} else {
				// The modification is persisted before finishing, so the calendar's onResume
				// refresh shows the copied visits.
				_routeDetailModification.persist();
				RouteDetailCopyMoveActivity.this.finish();
			}
			
		}
	};

	

	/**
	 * Closes the activity whatever the save flag says. Saving happens only in the save handler.
	 */
	private OnEndClicked _onEndClicked = new OnEndClicked() {
		@Override
		public void endClicked(boolean save) {
			RouteDetailCopyMoveActivity.this.finish();
		}
	};
	//endregion
}
