/*
 * Displays a chosen product's name as a custom filter for a multi-row list, using a LinearLayout
 * with one TextView inside. setSelectedProduct updates the stored name and the label together.
 * getValue returns the raw name, and getTextValue returns an empty string when none is set.
 * clearValue resets the selection and then fires the setOnClear callback. beforeShow hands this
 * view to a ProductChooseListener made from the hosting Activity. Enabled and visible state are
 * local, and the layout-size members return null or are empty.
 */
package pl.zallatia.android.wapromobile.activity.document

import ZallaTia.Common.IControl
import ZallaTia.Common.Layout.Unit
import ZallaTia.Controls.MultiRowList.Filter.ICustomFilter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import java.util.UUID

import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.activity.product.ProductChooseListener

class ProductChooseFilter(context: Context) : LinearLayout(context), ICustomFilter, IControl {

    private val _guid: UUID = UUID.randomUUID()
    private var _filterId: Int = 0
    private val _nameView: TextView = TextView(context)
    private var _selectedProductName: String? = null
    private var _onClear: Runnable? = null
    private var _enabled: Boolean = true

    init {
        // setPadding takes pixels, not dp, so the inset looks smaller on denser screens.
        _nameView.setPadding(16, 8, 16, 8)
        addView(_nameView)
    }

    fun setSelectedProduct(name: String?) {
        _selectedProductName = name
        _nameView.text = name ?: ""
    }

    fun setOnClear(onClear: Runnable?) {
        _onClear = onClear
    }

    override fun getHeaderText(): String? {
        return context.getString(R.string.HistoryDocProductFilter)
    }

    /**
     * Stored only in _filterId. View.setId is not called, so the View's own id is left as it was.
     */
    override fun setId(id: Int) {
        _filterId = id
    }

    override fun getId(): Int {
        return _filterId
    }

    override fun getTextValue(): CharSequence? {
        return _selectedProductName ?: ""
    }

    /**
     * The label is cleared before the callback, so the callback observes an empty selection. param
     * is not used.
     */
    override fun clearValue(param: Any?) {
        setSelectedProduct(null)
        _onClear?.run()
    }

    override fun getValue(): Any? {
        return _selectedProductName
    }

    override fun isEnabled(): Boolean {
        return _enabled
    }

    override fun beforeShow() {
        // Throws ClassCastException when the filter was built with a context that is not an
        // Activity.
        val activity = context as Activity
        val listener = ProductChooseListener(activity, null)
        listener.onClick(this)
    }

    override fun getObjectId(): UUID? {
        return _guid
    }

    override fun getControlHeight(): Unit? {
        return null
    }

    override fun getControlParent(): IControl? {
        return null
    }

    override fun getControlWidth(): Unit? {
        return null
    }

    /**
     * INVISIBLE also counts as hidden, since only View.VISIBLE yields true.
     */
    override fun isVisible(): Boolean {
        return visibility == View.VISIBLE
    }

    override fun setMinHeight(height: Unit?) {
    }

    override fun setMinWidth(width: Unit?) {
    }

    override fun getMinHeightAsUnit(): Unit? {
        return null
    }

    override fun getMinWidthAsUnit(): Unit? {
        return null
    }

    override fun setBackgroundColor(backgroundColor: Int) {
        super.setBackgroundColor(backgroundColor)
    }

    override fun setCanBeEnabled(enabled: Boolean) {
    }

    override fun setHardEnabled(enabled: Boolean?) {
        if (enabled != null) {
            _enabled = enabled
        }
    }

    override fun setEnabled(enabled: Boolean) {
        _enabled = enabled
    }

    override fun setHardVisible(visible: Boolean?) {
        if (visible != null) {
            setVisible(visible)
        }
    }

    override fun setVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setValue(value: Any?) {
        // No-op
    }

    override fun setOnEnabledChanged(enabledChanged: IControl.OnEnabledChanged?) {
        // No-op
    }

    override fun setOnVisibleChanged(visibleChanged: IControl.OnVisibleChanged?) {
        // No-op
    }

    override fun validate(): Boolean {
        return true
    }
}
