/*
 * Shows a right-aligned caption and the end time of the last replication in a vertical
 * LinearLayout, and implements IControl so layout code can size, show, enable and weight it.
 * refresh reads the last replication row from SynchInfoRepository, parses its LastSynchDateEnd
 * column and writes the formatted date, or a no-data text, into the date label. Construction
 * builds the labels first because refresh writes into _dateLabel, then loads the date and sets the
 * variant's background. The hard setters lock visibility or enabled state so the plain setters
 * ignore later calls until the lock is released with null.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.DateFormatter;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.ViewStateFactory;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.UUID;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;

public class LastReplicationInfo extends LinearLayout implements IControl {

    /**
     * Random identity returned by getObjectId, fixed for this instance.
     */
    private final UUID _guid = UUID.randomUUID();
    private OnVisibleChanged _visibleChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private OnEnabledChanged _enabledChanged = null;

    /**
     * Evaluated once when the class initializes and shared by every instance.
     */
    private static final String LastRepliacationDate = Dictionary.getInstance().translate("5e30082d-13ad-4772-af52-c57a24bb0158", "Ostatnia replikacja", ContextType.UserMessage);

    private Date _replicationDate = null;
    private Label _dateLabel = null;

    /**
     * initializeLabels replaces this with ColorManager.ColorPrimaryDark in the
     * MobileStocktakingSoftlab variant before the date label reads it.
     */
    private int DateTextColor = Color.rgb(168, 26, 30);// wine red
    private final int LabelTextColor = Color.rgb(126, 126, 126);
    private static final int RightPadding = DisplayMeasure.getInstance().scalePixelLength(31);

    /**
     * The caption uses DateLabelSize (10.65) and the date uses LabelSize (9.75).
     */
    private final float LabelSize = 9.75f;
    private final float DateLabelSize = 10.65f;

    private SynchInfoRepository _synchInfoRepository;

    public LastReplicationInfo (Context context) throws Exception {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) throws Exception {
        // Goes through the overridden setLayoutParams; with no weight set yet, setupLayoutParams
        // leaves these params unchanged.
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setPadding(0,0,RightPadding,0);
        this.setOrientation(VERTICAL);
        initializeLabels(context);
        refresh();
        initializeBackground(context);
    }

    private void initializeBackground(Context context){
        Resources r = getResources();
        if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) {
            setBackgroundDrawable(ViewStateFactory.createStates(r.getDrawable(R.drawable.dashboard_portlet_r_soft), r.getDrawable(R.drawable.dashboard_portlet_r_pressed_soft)));
        }else {
            setBackgroundDrawable(ViewStateFactory.createStates(r.getDrawable(R.drawable.dashboard_portlet_r), r.getDrawable(R.drawable.dashboard_portlet_r_pressed)));
        }
    }
    private void initializeLabels(Context context) {
        Log.i("AutoReplicationService", "initializeLabels: ");

        Label replicationDateLabel = new Label(context);
        replicationDateLabel.setText(LastRepliacationDate);
        replicationDateLabel.setTextSize(DateLabelSize);
        replicationDateLabel.setTextColor(LabelTextColor);
        replicationDateLabel.setGravity(Gravity.END);

        _dateLabel=new Label(context);
        _dateLabel.setTextSize(LabelSize);

        if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) {
            DateTextColor = ColorManager.ColorPrimaryDark;
        }
        _dateLabel.setTextColor(DateTextColor);

        _dateLabel.setTypeface(Typeface.BOLD);
        _dateLabel.setGravity(Gravity.END);

        this.addView(replicationDateLabel);
        this.addView(_dateLabel);
    }

    /**
     * The repository is created on first use with a null argument and kept. _replicationDate
     * changes only when a row exists and its LastSynchDateEnd string is non-null; otherwise the
     * previously loaded date, or null at first, stays.
     */
    private void loadReplicationInfo() throws Exception {
         if(_synchInfoRepository == null){
             _synchInfoRepository = new SynchInfoRepository(null);
         }
        if(_synchInfoRepository!=null) {
            DataRow info = _synchInfoRepository.getLastReplicationInfo();
            if(info != null) {
                if (info.getValueAsString("LastSynchDateEnd") != null) {
                    String text = info.getValueAsString("LastSynchDateEnd");
                    if (text != null) {
                        _replicationDate = SqlDateFormatter.parse(text);
                    }
                }
            }
        }
    }
    /**
     * Can be called again to re-read the repository; repository and parsing exceptions propagate.
     * A null date shows the fixed "Brak danych" text.
     */
    public void refresh() throws Exception {
        loadReplicationInfo();
        if(_dateLabel != null) {
            if(_replicationDate != null) {
                _dateLabel.setText(DateFormatter.getInstance().formatDateTime(_replicationDate));
            }else {
                _dateLabel.setText("Brak danych");
            }

        }

    }

    @Override
    public UUID getObjectId() {
        return _guid;
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public Unit getControlHeight() {
        // Measured pixel height converted to density-independent units through DisplayMeasure; it
        // is zero before the first measure pass.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    @Override
    public Unit getControlWidth() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged) {
        this._visibleChanged = onVisibleChanged;
    }

    @Override
    public void setVisible(boolean visible) {
        // While a hard visibility is set the call is ignored, listener included. Hiding uses GONE,
        // so the panel also gives up its layout space, and a listener exception is handled after
        // the visibility has changed.
        if (_hardVisible == null) {
            try {
                if (visible) {
                    this.setVisibility(View.VISIBLE);
                } else {
                    this.setVisibility(View.GONE);
                }
                if (_visibleChanged != null)
                    _visibleChanged.visibleChanged(visible);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled){
        //Ten panel nie obsługuje funkcji setCanBeEnabled
    }

    @Override
    public Unit getMinHeightAsUnit() {
        return _minHeight;
    }

    @Override
    public Unit getMinWidthAsUnit() {
        return _minWidth;
    }

    @Override
    public void setMinHeight(Unit unit) {
        _minHeight = unit;
        // The unit's length is scaled to pixels for the minimum height, while the Unit itself is
        // kept for getMinHeightAsUnit.
        this.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit unit) {
        _minWidth = unit;
        this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    @Override
    public IControl getControlParent() {
        // Only a parent implementing IControl is returned; a plain ViewGroup or no parent gives
        // null.
        ViewParent parent = this.getParent();
        if (parent instanceof IControl) {
            return (IControl) parent;
        } else {
            return null;
        }
    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged) {
        _enabledChanged = onEnabledChanged;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Same hard-lock guard as setVisible; the base state is set before the listener runs, so a
        // failing listener does not undo it.
        if(_hardEnabled == null) {
            super.setEnabled(enabled);
            try {
                if(_enabledChanged != null)
                    _enabledChanged.enabledChanged(enabled);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    @Override
    public Object getValue() {
        return _value;
    }

    @Override
    public void setValue(Object value) {
        _value = value;
    }

    /**
     * Null means setupLayoutParams leaves the params untouched.
     */
    private Float _weight = null;

    public void setWeight(float weight) {
        _weight = weight;

        setupLayoutParams();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);

        setupLayoutParams();
    }

    /**
     * Rebuilds the current params as LinearLayout.LayoutParams with the same width, height and
     * margins plus the weight; width 0, WRAP_CONTENT and weight 1 become LinearLayout params 0,
     * WRAP_CONTENT, 1. It calls super.setLayoutParams so the override does not run again and loop.
     */
    private void setupLayoutParams() {
        ViewGroup.LayoutParams viewLayoutParams = getLayoutParams();

        if (_weight != null && viewLayoutParams != null) {
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    viewLayoutParams.width, viewLayoutParams.height, _weight);

            if (viewLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewLayoutParams;

                linearLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
            }

            super.setLayoutParams(linearLayoutParams);
        }
    }

    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;

    @Override
    public void setHardEnabled(Boolean value) {
        // The hard flag is cleared and the state applied before the new flag is stored; otherwise the
        // guard in setEnabled would block it. Null only releases the lock.
        _hardEnabled = null;
        if (value != null)
            this.setEnabled(value);
        _hardEnabled = value;
    }

    @Override
    public void setHardVisible(Boolean value) {
        // Same unlock, apply, lock order as setHardEnabled: after setHardVisible(false) hides the
        // panel, setVisible(true) is ignored until setHardVisible(null).
        _hardVisible = null;
        if (value != null)
            this.setVisible(value);
        _hardVisible = value;
    }
}
