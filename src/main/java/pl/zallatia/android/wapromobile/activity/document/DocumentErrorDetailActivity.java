/*
 * Shows the details of one document error: a position name at the top, and below it the error
 * description and remarks, each under a bold heading. onCreate reads PositionName, Name and
 * Description from the EntityData the application holds under the DocumentErrorDetail window type,
 * then builds the view. The view is a RelativeLayout in which the scrollable text panel is placed
 * below the title panel by the id _TITLE_PANEL_ID. If no container data is present, prepareView is
 * never called.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Settings.ListColumnTypeSettings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class DocumentErrorDetailActivity extends BaseActivity {

    /**
     * The three values read in onCreate; they start empty and are replaced by the stored values
     * before the view is built.
     */
    private String _posName = "";
    private String _name = "";
    private String _description = "";

    private final String title = "Wykaz błędów - Szczegóły";
    private final String _labelName = "Opis błędu:";
    private final String _labelDescription = "Uwagi:";

    private static final int BackgroundColor = Color.rgb(242, 243, 244);

    /**
     * The title panel takes this id, and the text panel's BELOW rule refers to it, so both uses
     * must keep the same value.
     */
    private int _TITLE_PANEL_ID = 101;
    /**
     * Nine pixels scaled for the screen by DisplayMeasure, applied to the label and title padding.
     */
    private final int padding = DisplayMeasure.getInstance().scalePixelLength(9);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWindowTitle(title);

        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        EntityData containerData = (EntityData) application.getContainerData(WindowType.DocumentErrorDetail.getValue());

        if (containerData != null) {
            Entity entity = new Entity(EntityType.DocumentDetail.getValue());
            // Errors are only reported; unlike the card activity, this one stays open after a
            // failure.
            try {
                _posName = (String) containerData.getValue(entity, "PositionName");
                _name = (String) containerData.getValue(entity, "Name");
                _description = (String) containerData.getValue(entity, "Description");
                prepareView();
            } catch (LibraryException e) {
                ExceptionHandler.handleException(e);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Both panels go into one RelativeLayout; the vertical order comes from the BELOW rule on the
     * text panel, not from the order they are added.
     */
    private void prepareView() throws LibraryException {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(BackgroundColor);

        layout.addView(titlePanel());
        layout.addView(textPanel());
        setContentView(layout);
    }

    private View textPanel() throws LibraryException {

        Panel panel = new Panel(this);

        panel.setOrientation(Panel.VERTICAL);
        panel.setPadding(3, 10, 3, 0);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //region Labels
        Label labelNameText1 = new Label(this);
        Label labelNameText2 = new Label(this);
        Label labelDescText1 = new Label(this);
        Label labelDescText2 = new Label(this);

        labelNameText1.setBackgroundColor(ListColumnTypeSettings.NameColumnBackgroundColor);
        labelNameText1.setTextColor(ListColumnTypeSettings.NameColumnTextColor);
        labelNameText1.setTypeface(Typeface.BOLD);
        labelNameText1.setPadding(padding, padding, padding, padding);
        labelNameText1.setText(_labelName);

        // The extra 30 pixels of bottom padding separate the description value from the remarks
        // heading.
        labelNameText2.setPadding(padding, padding, padding, padding + 30);
        labelNameText2.setTextColor(Color.BLACK);
        labelNameText2.setText(_name);

        labelDescText1.setBackgroundColor(ListColumnTypeSettings.NameColumnBackgroundColor);
        labelDescText1.setTextColor(ListColumnTypeSettings.NameColumnTextColor);
        labelDescText1.setTypeface(Typeface.BOLD);
        labelDescText1.setPadding(padding, padding, padding, padding);
        labelDescText1.setText(_labelDescription);

        labelDescText2.setPadding(padding, padding, padding, padding);
        labelDescText2.setTextColor(Color.BLACK);
        labelDescText2.setText(_description);
        //endregion

        panel.addControl(labelNameText1, new ControlLayoutInfo(0, null));
        panel.addControl(labelNameText2, new ControlLayoutInfo(1, null));
        panel.addControl(labelDescText1, new ControlLayoutInfo(2, null));
        panel.addControl(labelDescText2, new ControlLayoutInfo(3, null));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView.addView(panel);

        LinearLayout layout = new LinearLayout(this);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places the text area directly under the view carrying _TITLE_PANEL_ID, so it fills the
        // space left below the title.
        params.addRule(RelativeLayout.BELOW, _TITLE_PANEL_ID);

        layout.setLayoutParams(params);
        layout.setGravity(Gravity.FILL_VERTICAL);
        layout.addView(scrollView);

        return layout;
    }

    private View titlePanel() throws LibraryException {

        Panel panel = null;
        // A Panel used through its LinearLayout type; it holds the inner horizontal panel with the
        // position name.
        LinearLayout titleLayout = new Panel(this);

        titleLayout.setGravity(Gravity.TOP);
        RelativeLayout.LayoutParams paramsTitleLayout =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTitleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLayout.setLayoutParams(paramsTitleLayout);
        titleLayout.setPadding(padding, padding, padding, padding);

        // The title area takes no focus, either from keys or from touch.
        titleLayout.setFocusable(false);
        titleLayout.setFocusableInTouchMode(false);

        // Must match the id used by the text panel's BELOW rule, or the text area will overlap the
        // title.
        titleLayout.setId(_TITLE_PANEL_ID);

        panel = new Panel(this);
        panel.setOrientation(Panel.HORIZONTAL);

        Label namesLabel = new Label(this);

        namesLabel.setText(_posName);
        namesLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The position name label is disabled and shown in bold grey, so it reads as a static
        // caption.
        namesLabel.setEnabled(false);
        namesLabel.setTypeface(Typeface.BOLD);
        namesLabel.setTextColor(Color.GRAY);

        panel.addControl(namesLabel, new ControlLayoutInfo(1, null));

        titleLayout.addView(panel);
        return titleLayout;
    }
}
