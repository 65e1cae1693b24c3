/*
 * Supplies the remark dictionary picker for a document form. It loads the remark entries for one
 * document type, shows them in a combo box with an insert button, and appends the chosen text to
 * the remarks of the edited Document or FinancialDocument. createDocRemarksControl is the entry
 * point and stores the edited element, which setRemark reads later, so it must run before any
 * click. The loaded list is cached for each service instance.
 */
package pl.zallatia.android.wapromobile.entity.docRemarks;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.DocRemarksRepository;

public class DocRemarksService {

    private static final String ButtonText = "Wstaw uwag\u0119 ";
    private static final String ControlTitle = "S\u0142ownik uwag do wyboru";

    /**
     * Set by createComboBox to whether any remark exists; createDocRemarksControl reads it
     * afterwards to decide whether to build the panel.
     */
    private boolean _showControl = false;
    private List<DocRemarks> _docRemarksList;
    private BasePersistanceEntityElement _entityElement;
    private ComboBox _comboBox;
    private final int _documentTypeId;

    public DocRemarksService(int documentTypeId)
    {
        _documentTypeId = documentTypeId;
    }

    /**
     * Ignores null or empty selections, and hands failures to ExceptionHandler instead of letting
     * them leave the click handler. The button exists only when the combo box was built, so
     * _comboBox is set by then.
     */
    private View.OnClickListener _onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String selectedText = _comboBox.getSelectedText();
            if (selectedText != null)
            {
                try {
                    if (selectedText.length() > 0)
                        setRemark(selectedText);
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        }
    };

    /**
     * Only the first loaded entry is checked; if it is flagged as the default, its text is
     * appended, and a later flagged entry is never applied.
     */
    private void setDefaultRemarks() throws Exception {
        List<DocRemarks> docRemarksList = loadList();
        if (docRemarksList.size() > 0) {
            DocRemarks docRemarks = docRemarksList.get(0);
            if (docRemarks.getIsDefault())
                setRemark(docRemarks.getRemarks());
        }
    }

    /**
     * Adds a newline only when old text exists, so old "A" with selected "B" gives "A\nB", while
     * an empty old text gives just "B".
     */
    private String getNewRemarks(String selectedText, String oldText) {
        StringBuilder newText = new StringBuilder(oldText);
        if (newText.length() > 0)
            newText.append("\n");
        newText.append(selectedText);

        return newText.toString();
    }

    /**
     * Only Document and FinancialDocument receive the text; any other element type is left
     * unchanged, without an error.
     */
    private void setRemark(String selectedText) throws Exception {
        if (_entityElement instanceof Document)
        {
            Document document = (Document) _entityElement;
            document.setRemarks(getNewRemarks(selectedText, document.getRemarks()));
        } else if (_entityElement instanceof FinancialDocument) {
            FinancialDocument financialDocument = (FinancialDocument) _entityElement;
            financialDocument.setRemarks(getNewRemarks(selectedText, financialDocument.getRemarks()));
        }
    }

    public ComboBox createDocRemarksControl(Context context, IControlContainer docControl, int position, BasePersistanceEntityElement entityElement, String propertyName) throws Exception {
        _entityElement = entityElement;

        // The default remark is applied only to entities in the New state, so opening a document
        // in any other state appends nothing automatically.
        if (entityElement.getState().equals(EntityState.New))
            setDefaultRemarks();

        // Must run before the _showControl check, because createComboBox sets that flag; with no
        // remarks it returns null, and no panel is added.
        _comboBox = createComboBox(context, null, propertyName, ControlTitle);

        if (_showControl)
        {
            Panel panel = new Panel(context);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout.LayoutParams btnRemarksLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnRemarksLayoutParams.gravity = Gravity.END;
            btnRemarksLayoutParams.setMargins(0, 0, DisplayMeasure.getInstance().scalePixelLength(5), 0);

            Button button = new Button(context);
            int scaledXPaddingValue = DisplayMeasure.getInstance().scalePixelLength(10);
            button.setPadding(scaledXPaddingValue, 0, scaledXPaddingValue, 0);

            button.setLayoutParams(btnRemarksLayoutParams);
            button.setText(ButtonText);
            button.setButtonStyle(ButtonStyle.Green);
            button.setTextSize(14);
            button.setOnClickListener(_onButtonClick);

            panel.addControl(_comboBox, new ControlLayoutInfo(0, null));
            panel.addControl(button, new ControlLayoutInfo(1, null));

            // With no container the panel is built but not attached; the combo box is still
            // returned.
            if (docControl != null)
                docControl.addControl(panel, new ControlLayoutInfo(position, null));
        }

        return _comboBox;
    }

    /**
     * Fills the parallel value and key arrays in list order, so combo entry i shows remark i and
     * carries its id; for example, two remarks fill indexes 0 and 1. The only caller passes null
     * as the entityElement.
     */
    private ComboBox createComboBox(Context context, BasePersistanceEntityElement entityElement, String propertyName, String comboBoxTitle) throws Exception {
        ComboBox comboBox;
        List<DocRemarks> remarksList = loadList();
        int remarksListSize = remarksList.size();
        _showControl = remarksListSize > 0;
        if (_showControl) {
            int comboBoxIndex = 0;
            String[] values = new String[remarksListSize];
            Integer[] keys = new Integer[remarksListSize];
            for (DocRemarks iDocRemark : remarksList) {
                values[comboBoxIndex] = iDocRemark.getRemarks();
                keys[comboBoxIndex++] = iDocRemark.getDocRemarksId();
            }
            comboBox = WizardHelper.addComboBoxControl(context, null, 0, entityElement, propertyName, comboBoxTitle, values, keys, false, true);
            comboBox.setEnableClear(false);
        } else {
            comboBox = null;
        }
        return comboBox;
    }

    /**
     * Queries the repository only on the first call and returns the same list afterwards, so
     * setDefaultRemarks and createComboBox share one load.
     */
    private List<DocRemarks> loadList() throws Exception {
        if (_docRemarksList == null) {
            DocRemarksRepository docRemarksRepository = new DocRemarksRepository(null);
            _docRemarksList = docRemarksRepository.getRemarksList(_documentTypeId);
        }
        return _docRemarksList;
    }
}
