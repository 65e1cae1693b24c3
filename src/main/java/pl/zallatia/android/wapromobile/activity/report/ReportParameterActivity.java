/*
 * Lets the user pick start and end dates for a report request and then order it. The request
 * arrives through container data under the ReportParameter window key. Two date pickers are bound
 * by WizardHelper to the request's DateFrom and DateTo properties. The order button first checks
 * that both dates are set, then asks for confirmation. Yes sets the request status to requested,
 * persists it and closes the window; no closes it without persisting. Without container data no
 * view is built.
 */
package pl.zallatia.android.wapromobile.activity.report;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Panel;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;

public class ReportParameterActivity extends BaseActivity
{
    private static final CharSequence SaveBtnText = "Zam\u00f3w";
    /**
     * Id given to the bottom button strip so the form panel can be placed above it; date controls
     * are numbered from 2 so they do not reuse it.
     */
    private static final int _BUTTONS_ID = 1;
	private static final String OrderRaportTitle = "Zam\u00f3wienie raportu";
	private static final String OrderRaportMessage = "Czy na pewno chcesz zam\u00f3wi\u0107 ten raport?";
    private static final CharSequence title = "Parametry raportu" ;
    private static final String startLabel = "Pocz\u0105tek";
	private static final String endLabel = "Koniec";
	private static final String message = "Aby potwierdzi\u0107 daty musz\u0105 by\u0107 wype\u0142nione.";

    private ReportRequest _reportRequest = null;
    private QuestionDialog _closeQuestionDialog = null;

    protected void askForOrder() throws Exception
    {
        if (_closeQuestionDialog == null)
            _closeQuestionDialog = new QuestionDialog();

            // The dialog is created once and reused for later clicks.
            _closeQuestionDialog.showDialog(this, OrderRaportTitle, OrderRaportMessage, this._orderYesClick, this._orderNoClick);
    }

    private OnClickListener _orderYesClick = new OnClickListener()
    {
        @Override
        public boolean onClick(View view)
        {
            try
            {
                // The status change is what makes the detail window enable cancelling and disable
                // ordering when it reloads its menu.
                _reportRequest.setStatus(RepRequestStatus.KRequested.getValue());
                _reportRequest.persist();
                finish();
            }
            catch (Exception ex)
            {
            	ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    private OnClickListener _orderNoClick = new OnClickListener()
    {
        @Override
        public boolean onClick(View view) throws Exception
        {
            // Declining closes the parameter window without persisting, so the request keeps the
            // status it had before this window opened.
            finish();
            return true;
        }
    };

    private View.OnClickListener _onOrderBtnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
        	try
        	{	
	        	// Validation runs before the dialog, so confirmation is only asked once both dates
	        	// are filled.
	        	if(validate())
	        	{
	        		askForOrder();
	        	}
        	}
           catch (Exception ex)
       	  {
                      ExceptionHandler.handleException(ex);
        	 }	
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setWindowTitle(title.toString());

        WaproMobileApplication app = (WaproMobileApplication)getApplication();

        EntityData eval = (EntityData)app.getContainerData(WindowType.ReportParameter.getValue());

        if(eval != null)
        {
            Entity entity = new Entity(EntityType.ReportValues.getValue());

            try
            {
                _reportRequest = (ReportRequest)eval.getValue(entity, "ReportRequest");

                // The view is built only after the request is read, because the date pickers bind
                // to it.
                createView();
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
	}

    protected boolean validate() throws Exception {
        boolean isValid = true;

        // Both dates must be set. On failure a warning dialog is shown and false is returned, so
        // the order is not started.
        if (_reportRequest.getDateFrom() == null || _reportRequest.getDateTo() == null)
        {
            isValid = false;
            showMessageDialog("Ostrze\u017cenie", message, null, "Wr\u00f3\u0107", Integer.valueOf(R.drawable.toast_warning_ico));
        }

        return isValid;
    }

    private void createView()
    {
        try
        {
            RelativeLayout mainLayout = new RelativeLayout(this);
            mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // The button strip is added first and carries id _BUTTONS_ID, which the panel's ABOVE
            // rule below refers to.
            mainLayout.addView(addStandardButton());

            Panel panel = new Panel(this);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setGravity(Gravity.CENTER_HORIZONTAL);
            panel.setPadding(0, 20, 0, 0);
            panel.setFocusable(true);
            panel.setFocusableInTouchMode(true);
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            relParams.addRule(RelativeLayout.ABOVE, _BUTTONS_ID);
            panel.setLayoutParams(relParams);

            Panel pagePanel = WizardHelper.createPagePanel(this);

            Panel groupPanel = WizardHelper.createGroupPanel(this);
            pagePanel.addControl(groupPanel, new ControlLayoutInfo(0,null));

            int controlId = 2;
            // The pickers write the chosen dates into the request's DateFrom and DateTo, which
            // validate later checks.
            WizardHelper.addDatePickerViewControl(this, groupPanel, controlId++, _reportRequest, "DateFrom", startLabel, true, true);
            WizardHelper.addDatePickerViewControl(this, groupPanel, controlId++, _reportRequest, "DateTo", endLabel, true, true);
            panel.addControl(pagePanel, new ControlLayoutInfo(1,null));

            mainLayout.addView(panel);
            setContentView(mainLayout);
        }
        catch (Exception ex)
        {
        	ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Dodaje przyciski na dole formatki
     */
    private View addStandardButton() throws LibraryException {
        Panel mainPanel = new Panel(this);
        mainPanel.setOrientation(LinearLayout.HORIZONTAL);
        mainPanel.setPadding(3, 10, 3, 0);
        mainPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainPanel.setGravity(Gravity.BOTTOM);

        Button btnOrder = new Button(this);
        btnOrder.setButtonStyle(ButtonStyle.Navy);
        btnOrder.setText(SaveBtnText);
        // Weight 1 with match-parent width lets the single order button fill the strip.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        btnOrder.setLayoutParams(btnParams);
        btnOrder.setOnClickListener(_onOrderBtnClickListener);
        mainPanel.addControl(btnOrder, new ControlLayoutInfo(0,null));

        LinearLayout layout = new LinearLayout(this);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinning the strip to the parent's bottom, together with the ABOVE rule on the form
        // panel, keeps the order button visible below the date fields.
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(layoutParam);
        layout.setId(_BUTTONS_ID);
        layout.addView(mainPanel);

        return layout;
    }
}
