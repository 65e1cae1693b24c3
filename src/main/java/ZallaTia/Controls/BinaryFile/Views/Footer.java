/*
 * Provides a dark horizontal bar with two image buttons, one for list mode and one for grid mode.
 * Each click reports the matching ViewMode to the listener set through setOnViewModeChanged. The
 * footer does not move the highlight itself; the owner calls setSelectedView to do that.
 * setSelectedView first resets both buttons and then highlights one, so exactly one button appears
 * active. The buttons get their icons only through setSelectedView, so it should be called after
 * construction.
 */
package ZallaTia.Controls.BinaryFile.Views;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.BinaryFile.Listeners.OnViewModeChanged;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class Footer extends LinearLayout {

    /**
     * Both buttons share this scaled width.
     */
    private static final int ButtonWidth = DisplayMeasure.getInstance().scalePixelLength(65);

    private ImageButton _listView;
    private ImageButton _gridView;
    /**
     * Null until setOnViewModeChanged is called; clicks are ignored while it is null.
     */
    private OnViewModeChanged _onViewModeChanged;

    /**
     * A click only notifies the listener; the highlight changes only when setSelectedView is
     * called.
     */
    private View.OnClickListener _listViewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (_onViewModeChanged != null) {
                    _onViewModeChanged.viewModeChanged(ViewMode.ListView);
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    private View.OnClickListener _gridViewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (_onViewModeChanged != null) {
                    _onViewModeChanged.viewModeChanged(ViewMode.GridView);
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    public Footer(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Both constructors run the same initialize, so a footer built in code and one inflated with
     * attributes get the same buttons.
     */
    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Returns both buttons to their normal icon with no background, so highlighting one never
     * leaves the other looking active.
     */
    private void clearAllBackground () {
        Resources resources = getResources();
        _listView.setBackground(null);
        _listView.setImageDrawable(resources.getDrawable(R.drawable.ico_list_normal));
        _gridView.setBackground(null);
        _gridView.setImageDrawable(resources.getDrawable(R.drawable.thumbnails_normal));
    }

    private void initialize(Context context) {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.rgb(18, 29, 48));
        setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        // The buttons must exist before addView; they are added list first, so list appears left
        // of grid.
        initializeListView(context);
        initializeGridView(context);

        addView(_listView);
        addView(_gridView);
    }

    private void initializeGridView(Context context) {
        _gridView = new ImageButton(context);
        _gridView.setLayoutParams(new LinearLayout.LayoutParams(ButtonWidth, LayoutParams.WRAP_CONTENT));
        _gridView.setOnClickListener(_gridViewClicked);
    }

    private void initializeListView(Context context) {
        _listView = new ImageButton(context);
        _listView.setLayoutParams(new LinearLayout.LayoutParams(ButtonWidth, LayoutParams.WRAP_CONTENT));
        _listView.setOnClickListener(_listViewClicked);
    }

    /// <summary>
    /// Metoda ustawia interfejs zmiany trybu wyświetlania plików
    /// </summary>
    /// <param name="onViewModeChanged">Interfejs <see cref="OnViewModeChanged"/></param>
    public void setOnViewModeChanged(OnViewModeChanged onViewModeChanged) {
        _onViewModeChanged = onViewModeChanged;
    }

    /// <summary>
    /// Metoda ustawia tryb wyświetlania plików
    /// </summary>
    /// <param name="selectedView">Okresla tryb wyświetlania plików <see cref="ViewMode"/></param>
    public void setSelectedView(ViewMode selectedView) {
        // Both buttons are reset before one is highlighted.
        clearAllBackground();
        Resources resources = getResources();

        switch (selectedView) {
            case GridView:
                // The grid button uses a dedicated active icon, while the list button reuses its
                // normal icon and tints it.
                _gridView.setBackground(resources.getDrawable(R.drawable.active_button));
                _gridView.setImageDrawable(resources.getDrawable(R.drawable.thumbnails_active));
                break;
            case ListView:
                _listView.setBackground(resources.getDrawable(R.drawable.active_button));

                // mutate gives this drawable its own state, so the tint does not change other uses
                // of the same resource, such as the normal list icon set in clearAllBackground.
                Drawable drawable = resources.getDrawable(R.drawable.ico_list_normal).mutate();
                int primaryColor = resources.getColor(R.color.colorPrimary);
                drawable = ColorManager.setTint(drawable, primaryColor);
                _listView.setImageDrawable(drawable);
                break;
        }
    }
}
