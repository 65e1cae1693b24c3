/*
 * Declares what a combo box control must offer on top of IControl: styling and gravity,
 * validation, list column visibility, data loading and filtering, selection handling and dialog
 * mode. Several callbacks come in pairs, where a setter registers a handler and a matching invoke
 * method runs it, as with refresh, after-data-source-loaded and apply-filter. Some methods share
 * their signatures with Android View methods, such as getParent, getContext, requestFocus,
 * setClickable, refreshDrawableState and setOnClickListener. Because of this, a View subclass can
 * satisfy them through inheritance.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Controls.Events.OnAfterDataSourceLoaded;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnRefresh;
import ZallaTia.Controls.Events.OnSelectedChanged;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import java.util.HashMap;

public interface IComboBox extends IControl {

    public void setBackgroundStyle(ComboBoxStyle value) throws LibraryException;

    /**
     * Overload taking an extra nullable Boolean; the two-argument form is declared near the end of
     * the interface.
     */
    public void setMultirowListColumnVisibility(final String key, final boolean visible, final Boolean showKey);

    public void setEnableClear(boolean enableClear);

    public boolean isDefaultSortEnabled();

    public void setDefaultSortEnabled(final boolean defaultSortEnabled);

    public boolean requestFocus();

    public void setHideValidation(boolean value);

    public int getGravity();

    public void setGravity(int gravity);

    /**
     * Validation counterpart of setOnControlValidation, returning a PropertyValidation for the
     * given property name and value, and it may throw any Exception.
     */
    public PropertyValidation invokeControlValidation(final String propertyName, final Object value) throws Exception;

    public void setOnControlValidation(final OnControlValidation value);

    /**
     * Zwraca obiekt rodzica.
     */
    public ViewParent getParent();

    public void clear();

    public void setOnRefresh(final OnRefresh onRefresh);

    /**
     * Declared to throw Exception, so callers triggering a refresh must handle failures from the
     * registered handler path.
     */
    public void invokeRefresh() throws Exception;

    public void onPropertyChange(final String propertyName, final Object propertyValue);

    public void setText(CharSequence text);

    public void setOnAfterDataSourceLoaded(OnAfterDataSourceLoaded value);

    public Context getContext();

    public void invokeAfterDataSourceLoaded() throws Exception;

    public void setOnApplyFilter(OnApplyFilter value);

    public void invokeApplyFilter() throws Exception;

    /**
     * Can throw LibraryException, so code reading the selection has to handle it.
     */
    public Object getSelectedValue() throws LibraryException;

    public void refreshDrawableState();

    public void invokeSelectedChangedCollection() throws Exception;

    /**
     * Ustawia, czy kontrolka reaguje na kliknięcie.
     */
    public void setClickable(final boolean clickable);

    /**
     * Zwraca ustawienia wyglądu elementów listy.
     */
    public HashMap<String, Boolean[]> getMultirowListContentVisibilityInfo();

    /**
     * Uruchamia akcje przypisane do zdarzenia anulowania wybrania wartości.
     */
    public void invokeCancelClick();

    /**
     * Dodaje akcję wywoływaną przy zmianie zaznaczenia.
     */
    public void addOnSelectedChanged(final OnSelectedChanged value);

    /**
     * Uruchamia rozwijanie listy elementów.
     */
    public void click() throws Exception;

    /**
     * Aktualizuje zaznaczone elementy.
     */
    public void updateSelectedItems() throws Exception;

    /**
     * Only toggles the mode; how dialog mode changes behaviour is left to implementations.
     */
    public void setDialogMode(final boolean value);

    public IControlExtension getControlExtension();

    public void setLabelText(String labelText) throws Exception;

    public ComboBoxManager getManager();

    public void setOnClickListener(View.OnClickListener l);

    public void setMultirowListColumnVisibility(final String key, final boolean show);

    public void setRequired(boolean required);
}
