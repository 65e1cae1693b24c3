/*
 * Creates at most one display view per ViewMode and caches it, so later requests for the same mode
 * return the same instance. The grid view is given only the review listener, while the list view
 * gets both the selection and review listeners.
 */
package ZallaTia.Controls.BinaryFile;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.BinaryFile.Listeners.OnSelectedBinaryFile;
import ZallaTia.Controls.BinaryFile.Views.Grid.GridView;
import ZallaTia.Controls.BinaryFile.Views.IDisplayView;
import ZallaTia.Controls.BinaryFile.Views.List.ListView;
import ZallaTia.Controls.BinaryFile.Views.ViewMode;

import android.content.Context;

public class ViewFactory {

    private final OnSelectedBinaryFile _onSelectedBinaryFile;
    private final OnSelectedBinaryFile _onReviewClicked;

    /**
     * Cached views, each null until its mode is first requested through getView.
     */
    private IDisplayView _listView;
    private IDisplayView _gridView;


    public ViewFactory (OnSelectedBinaryFile onSelectedBinaryFile, OnSelectedBinaryFile onReviewClicked) {
        _onSelectedBinaryFile = onSelectedBinaryFile;
        _onReviewClicked = onReviewClicked;
    }

    public IDisplayView getView(final Context context, final ViewMode selectedMode) throws LibraryException {
        IDisplayView selectedView = null;

        // Switching on a null selectedMode throws NullPointerException, so callers must pass a
        // mode.
        switch (selectedMode) {

            case GridView:
                if (_gridView == null) {
                    // The context is used only when the view is first built; later calls pass a
                    // context that is ignored for this mode.
                    _gridView = new GridView(context, _onReviewClicked);
                }

                selectedView = _gridView;
                break;
            case ListView:
                if (_listView == null) {
                    _listView = new ListView(context, _onSelectedBinaryFile, _onReviewClicked);
                }

                selectedView = _listView;
                break;
        }

        return selectedView;
    }
}
