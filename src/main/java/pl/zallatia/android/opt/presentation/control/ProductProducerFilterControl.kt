/*
 * Shows a multi-select filter as a ChoiceList inside a ScrollPanel, listing values that have been
 * deduplicated case-insensitively and sorted. beforeShow rebuilds the rows from the provider each
 * time it runs. mSelectedValues keeps the selection across these rebuilds and is what getValue and
 * getTextValue report. A row click toggles that row and updates the set. setValue replaces the
 * set, and its rows are ticked only on the next beforeShow.
 */
package pl.zallatia.android.opt.presentation.control

import ZallaTia.Common.IControl
import ZallaTia.Common.Layout.Unit
import ZallaTia.Controls.ChoiceList.ChoiceList
import ZallaTia.Controls.ChoiceList.ChoiceListCollectionAdapter
import ZallaTia.Controls.ChoiceList.ChoiceListRow
import ZallaTia.Controls.DisplayMeasure
import ZallaTia.Controls.MultiRowList.Filter.ICustomFilter
import ZallaTia.Controls.ScrollPanel

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import java.text.Collator
import java.util.UUID

/**
 * Filtr wielokrotnego wyboru zbudowany z [ChoiceList] opakowanej w [ScrollPanel].
 */
class ProductProducerFilterControl(
    context: Context,
    private val headerText: String,
    /**
     * Dostawca wartości pokazywanych w filtrze; [beforeShow] usuwa z nich duplikaty
     * (bez rozróżniania wielkości liter), sortuje je, tworzy nowe [ChoiceListRow] i podpina je do listy.
     */
    private val visibleValuesProvider: () -> List<String>
) : RelativeLayout(context), IControl, ICustomFilter {

    private val _objectId: UUID = UUID.randomUUID()

    private val mScrollPanel = ScrollPanel(context)
    private val mListView = ChoiceList(context)

    private var mAdapter: ChoiceListCollectionAdapter? = null
    /**
     * Replaced on each beforeShow; the click listener reads this field rather than a captured
     * list, so a click position maps to the current rows.
     */
    private var mRows: MutableList<ChoiceListRow> = mutableListOf()

    /** Stabilny zbiór zaznaczonych wartości — przeżywa odbudowę [mRows] w [beforeShow]. */
    private val mSelectedValues: MutableSet<String> = mutableSetOf()

    init {
        mListView.layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f
        )
        mScrollPanel.addView(mListView)
        mScrollPanel.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        addView(mScrollPanel)
    }

    // <editor-fold defaultstate="collapsed" desc="ICustomFilter">

    override fun beforeShow() {
        // The first spelling seen for each lowercase key wins: "ABC" followed by "abc" keeps
        // "ABC".
        val distinctCi = LinkedHashMap<String, String>() // małe litery -> pierwotna wartość
        for (raw in visibleValuesProvider()) {
            if (raw.isEmpty()) continue
            val key = raw.lowercase()
            if (!distinctCi.containsKey(key)) distinctCi[key] = raw
        }

        val collator = Collator.getInstance()
        // PRIMARY strength makes the locale collator compare base letters only, so case does not
        // affect the order.
        collator.strength = Collator.PRIMARY
        val ordered = distinctCi.values.sortedWith { a, b -> collator.compare(a, b) }

        // Zachowaj wcześniejszy wybór TYLKO dla wartości, które nadal istnieją na bieżącej liście.
        mSelectedValues.retainAll { sel -> ordered.any { it.equals(sel, ignoreCase = true) } }

        val newRows = ArrayList<ChoiceListRow>(ordered.size)
        ordered.forEachIndexed { index, value ->
            val row = ChoiceListRow(index, value)
            // Matching ignores case, so a stored "abc" ticks the row shown as "ABC".
            row.isSelected = mSelectedValues.any { it.equals(value, ignoreCase = true) }
            newRows += row
        }
        mRows = newRows

        val existing = mAdapter
        if (existing == null) {
            val adapter = ChoiceListCollectionAdapter(context, mRows, 2)
            mAdapter = adapter
            adapter.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
                val row = mRows[position]
                val nowSelected = !row.isSelected
                row.isSelected = nowSelected
                val value = row.displayValue
                // A click adds the displayed spelling but removes every case variant, so one
                // untick clears all of them.
                if (nowSelected) mSelectedValues.add(value!!)
                else mSelectedValues.removeAll { it.equals(value, ignoreCase = true) }
                mAdapter?.notifyDataSetChanged()
            })
            mListView.adapter = adapter
        } else {
            // Later calls reuse the adapter and its click listener and only swap in the new rows.
            existing.setDataSource(mRows)
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun getHeaderText(): String = headerText

    /**
     * Returns a new ArrayList, so changes made by the caller do not reach the stored set; the
     * order follows insertion order.
     */
    override fun getValue(): Any? = if (mSelectedValues.isEmpty()) null else ArrayList(mSelectedValues)

    override fun getTextValue(): CharSequence? =
        if (mSelectedValues.isEmpty()) null else mSelectedValues.joinToString(", ")

    override fun clearValue(parentView: Any?) {
        mSelectedValues.clear()
        // Clears the row flags as well, so the visible list updates without a rebuild.
        mRows.forEach { it.isSelected = false }
        mAdapter?.notifyDataSetChanged()
    }

    override fun setValue(value: Any?) {
        mSelectedValues.clear()
        // Anything other than a List leaves the selection empty; rows pick up the new set on the
        // next beforeShow.
        @Suppress("UNCHECKED_CAST")
        (value as? List<String>)?.let { mSelectedValues.addAll(it) }
    }

    override fun getObjectId(): UUID = _objectId

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="IControl stub">

    override fun setVisible(visibility: Boolean) {
        // GONE makes a hidden filter take no space in its parent.
        this.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun isVisible(): Boolean = true
    override fun setHardVisible(visibility: Boolean?) {}
    override fun setOnVisibleChanged(pVisibleChanged: IControl.OnVisibleChanged) {}
    override fun isEnabled(): Boolean = true
    override fun setEnabled(enabled: Boolean) {}
    override fun setHardEnabled(enabled: Boolean?) {}
    override fun setOnEnabledChanged(pEnabledChanged: IControl.OnEnabledChanged) {}

    override fun getControlWidth(): Unit = Unit(DisplayMeasure.getInstance().scaleDipLength(measuredWidth))
    override fun getControlHeight(): Unit = Unit(DisplayMeasure.getInstance().scaleDipLength(measuredHeight))
    override fun setMinWidth(minWidth: Unit) {}
    override fun getMinWidthAsUnit(): Unit? = null
    override fun setMinHeight(minHeight: Unit) {}
    override fun getMinHeightAsUnit(): Unit? = null
    override fun setCanBeEnabled(canBeEnabled: Boolean) {}
    override fun getControlParent(): IControl? = parent as? IControl
    override fun validate(): Boolean = true

    // </editor-fold>
}
