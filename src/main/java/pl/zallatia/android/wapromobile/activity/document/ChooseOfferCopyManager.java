/*
 * Builds a context menu with two items, one to continue an offer and one to create a new one, and
 * forwards each item's click to a callback supplied from outside. createSubContextMenu keeps a
 * single ContextMenu per manager, so repeated calls refill the same menu rather than stacking new
 * ones. The callbacks are read only when an item is clicked, so they must be set before the menu
 * is used.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Events.OnItemClicked;

import android.content.Context;

class ChooseOfferCopyManager {

    private OnItemClicked _continueClick;
    private OnItemClicked _newClick;

    private ContextMenu _subContextMenuOffer;

    private static final String OfertaContinue = "Kontynuuj ofertę";
    private static final String OfertaNew = "Utwórz nową";

    private static final float CONTEXT_MENU_ITEM_TEXT_SIZE = 24;

    ContextMenu createSubContextMenu(Context context) throws Exception {
        // The first call creates the menu; later calls clear it before re-adding, so the menu
        // always holds exactly two items.
        if (_subContextMenuOffer == null)
            _subContextMenuOffer = new ContextMenu(context);
        else
            _subContextMenuOffer.clear();

        ContextMenuItem item = new ContextMenuItem(context);
        item.setText(OfertaContinue);
        item.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);

        item.setOnItemClicked(_onContextMenuOfertaContinueClicked);
        _subContextMenuOffer.addControl(item, null);

        item = new ContextMenuItem(context);
        item.setText(OfertaNew);

        item.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);

        item.setOnItemClicked(_onContextMenuOfertaNewClicked);

        _subContextMenuOffer.addControl(item, null);

        return _subContextMenuOffer;
    }

    void setOnContinueOfferClick(OnItemClicked continueClick) {
        _continueClick = continueClick;
    }

    void setOnNewOfferClick(OnItemClicked newClick) {
        _newClick = newClick;
    }

    /**
     * Delegates to whatever callback setOnContinueOfferClick stored at click time, passing the
     * clicked position through unchanged; if none was set, the call fails on a null reference.
     */
    private OnItemClicked _onContextMenuOfertaContinueClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int position) throws Exception {
            _continueClick.itemClicked(position);
        }
    };

    private OnItemClicked _onContextMenuOfertaNewClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int position) throws Exception {
            _newClick.itemClicked(position);
        }
    };
}
