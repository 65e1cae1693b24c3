/*
 * Shows every simple attribute of an application card as a scrollable vertical stack of
 * DocumentDetailAttributeControl blocks for one document item. The constructor stores the item and
 * card id, and initialize loads the attribute definitions through AttributeBL. createControlList
 * then pairs each attribute with the item's stored value and builds one control per attribute. The
 * per-attribute DocumentDetailAttributeService objects are kept in a list returned by
 * getAttributeServiceList. Callers therefore reach the entered values through the same service
 * objects the controls use.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;

/**
 * Widok prezentujący atrybuty pozycji dokumentu w formie kontrolek
 */
public class DocumentDetailAttributeView extends ScrollView {

    // -------------------------------------------------
    // Private fields
    // -------------------------------------------------

    private DocumentDetail _documentDetail = null;
    private AppCardIdentifier _appCardId = null;
    /**
     * Filled by initialize, which must run before createControlList iterates it.
     */
    private List<Attribute> _attributeList = null;
    /**
     * Created lazily on the first attribute, so it stays null when the card has no simple
     * attributes.
     */
    private List<DocumentDetailAttributeService> _attrServicelList = null;

    // -------------------------------------------------
    // Public methods
    // -------------------------------------------------
    public DocumentDetailAttributeView(Context context, AppCardIdentifier appCardId, DocumentDetail documentDetail) {
        super(context);

        try {
            this._documentDetail = documentDetail;
            this._appCardId = appCardId;

            this.initialize(appCardId);
            this.createControlList();
        } catch (Exception e) {
            // Any failure goes to ExceptionHandler instead of propagating, so the view may end up
            // with only some controls or none, and with a null service list.
            ExceptionHandler.handleException(e);
        }

    }

    // -------------------------------------------------
    // Private methods
    // -------------------------------------------------

    private void initialize(AppCardIdentifier appCardId) throws Exception {

        AttributeBL attrBL = new AttributeBL(appCardId);
        this._attributeList = attrBL.getSimpleAttributes();

        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
        // setPadding takes raw pixels, so this padding is not scaled to screen density.
        this.setPadding(10, 10, 10, 10);
    }

    /**
     * Metoda tworzy listę kontrolek prezentujących atrybuty.
     */
    private void createControlList() throws Exception {
        // A ScrollView holds a single direct child, so all attribute controls go into this one
        // vertical panel.
        Panel panel = new Panel(this.getContext());
        panel.setOrientation(Panel.VERTICAL);
        panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        for (Attribute attr : this._attributeList) {
            if (this._attrServicelList == null) {
                this._attrServicelList = new ArrayList<>();
            }
            DocumentDetailAttributeControl attrCtrl = null;
            // Each attribute gets its own service, keyed by the app card value and this item's id.
            DocumentDetailAttributeService attrService = new DocumentDetailAttributeService(this._appCardId.getValue(), this._documentDetail.getDocumentDetailId());
            attrService.setAttribute(attr);

            if (this._documentDetail.getDocAttributeValueList() != null &&
                    this._documentDetail.getDocAttributeValueList().size() > 0) {
                // Links the first stored value whose attribute id equals this attribute's id; an
                // attribute with no stored value keeps a service without a value, and later values
                // with the same id are ignored.
                for (AttributeValue attrVal : this._documentDetail.getDocAttributeValueList()) {
                    if (attrVal.getAttributeId().compareTo(attr.getAttributeId()) == 0) {
                        attrService.setAttributeValue(attrVal);
                        break;
                    }
                }
            }
            // Services are added in attribute-list order, matching the order of the controls in
            // the panel.
            this._attrServicelList.add(attrService);

            attrCtrl =
                    new DocumentDetailAttributeControl(this.getContext(), attrService);

            panel.addView(attrCtrl, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        this.addView(panel);
    }

    /**
     * Metoda zwraca listę serwisów atrybutów prezentowanych w widoku.
     *
     * @return
     */
    public List<DocumentDetailAttributeService> getAttributeServiceList() {
        // Returns the list the view itself holds, or null if no attribute was shown.
        return this._attrServicelList;
    }

}
