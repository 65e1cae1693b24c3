package ZallaTia.Controls.ChoiceList;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.ImageView;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Contrôle de selection
 * <p/>
 * Bouton qui ouvre un ChoiceListDialog au clique, sans validation des données.
 */
public class ChoiceButton extends ImageView implements IValidationInfoSupport {

    /**
     * Every constructor runs initialize, so the dialog and click listener exist whatever way the
     * view is inflated or built.
     */
    public ChoiceButton(Context context) {
        super(context);
        initialize(context);
    }

    public ChoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ChoiceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public ChoiceListDialog getDialog() {
        return _dialog;
    }

    /**
     * Evénement lors du clique sur le bouton.
     *
     * @throws LibraryException
     */
    protected void handleClick() throws LibraryException, Exception {
        // The list is shown before focus moves; getParent() is null when the button is detached,
        // and the call then throws, which the click listener passes to ExceptionHandler.
        _dialog.showList();
        ViewParent parent = getParent();
        // Asks the parent to treat this button as the focused child, so a scroll container brings
        // it into view after the list opens.
        parent.requestChildFocus(this, this);
    }

    /**
     * Initialisation du control
     *
     * @param context
     */
    private void initialize(Context context) {
        _dialog = new ChoiceListDialog(context);
        // An ImageView is not clickable by default; without this the click listener would never
        // get touch events.
        setClickable(true); // rendre cliquable !!!

        setOnClickListener(_clickListener);
    }

    /**
     * Listener du clique sur le bouton
     */
    private OnClickListener _clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Exceptions from handleClick are caught here because OnClickListener.onClick cannot
            // throw checked exceptions.
            try {
                handleClick();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };


    //region Implémentation du dialogue choiceDialog

    /**
     * Titre du dialogue
     */
    public void setChoiceDialogTitle(String value) {
        _dialog.setChoiceDialogTitle(value);
    }

    /**
     * Changement du mapping id
     */
    public void setIdMapping(String value) {
        _dialog.setIdMapping(value);
    }

    /**
     * Changement du mapping d'affichage
     */
    public void setDisplayMapping(String value) {
        _dialog.setDisplayMapping(value);
    }

    /**
     * Changement du dataSource. Le chargement doit etre provoqué manuellement via loadList()
     */
    public void setDataSource(IDataSource dataSource) {
        // Setting the data source does not load it; call loadList() afterwards or the dialog has
        // no rows to show.
        _dialog.setDataSource(dataSource);
    }

    /**
     * Charger la liste de valeur proposé pour la selection
     *
     * @throws Exception
     */
    public void loadList() throws LibraryException, Exception {
        _dialog.loadList();
    }

    /**
     * Sélectionne le mode de sélection (multiple ou pas!)
     */
    public void setChoiceMode(int mode) {
        _dialog.setChoiceMode(mode);
    }

    public void setOnSelectedValues(OnSelectedChanged event) {
        _dialog.setOnSelectedValues(event);
    }

    //endregion d'implémentation

    //region SelectedId

    public void setSelectedItems(List<Integer> selectedIds) throws NumberFormatException, LibraryException {
        _dialog.setSelectedItems(selectedIds);
    }

    public List<DataRow> getSelectedItems() {
        return _dialog.getSelectedItems();
    }

    public void setSelectedItem(Integer id) throws NumberFormatException, LibraryException {
        _dialog.setSelectedItem(id);
    }

    public DataRow getSelectedItem() throws LibraryException {
        return _dialog.getSelectedItem();
    }

    //endregion

    //region IValidationInfoSupport
    public void setOnControlValidation(OnControlValidation event) {
        // Pas d'implémentation
    }

    /**
     * Renvoie des informations de validation
     * Pas d'implémentation : liste vide
     */
    public List<PropertyValidation> getValidationInfo() throws Exception {
        // Always a new empty list, so this control never reports validation errors of its own.
        List<PropertyValidation> items = new ArrayList<PropertyValidation>();
        return items;
    }

    /**
     * On a validation error the button takes focus and opens the list again so the user can pick a
     * value.
     */
    public void onError() throws Exception {
        requestFocus();
        handleClick();
    }

    public void setEnableValidation(boolean value) {
        // Pas d'implémentation
    }

    //endregion

    private ChoiceListDialog _dialog;
}
