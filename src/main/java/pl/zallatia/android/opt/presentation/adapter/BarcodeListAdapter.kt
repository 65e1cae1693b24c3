/*
 * Backs an Android list of barcodes: the full list is kept as given, and an int array holds the
 * list indexes of the rows shown, in display order. setSpecification rebuilds that array from a
 * filter, the sort methods reorder only its valid prefix, and every position-based call (getItem,
 * getView, getPosition) maps a display position through it. Any filter call discards the current
 * sort order, so a sort has to be applied again after filtering. findDisplayItemPositionByName
 * relies on the field and direction recorded by the last sort. Selection is stored on the Barcode
 * objects themselves, not in the adapter.
 */
package pl.zallatia.android.opt.presentation.adapter

import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.SortDirection
import ZallaTia.Controls.CheckBox
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import java.text.Collator
import java.util.Locale
import pl.zallatia.android.opt.domain.model.Barcode
import pl.zallatia.android.opt.infrastructure.util.ArraysEx
import pl.zallatia.android.opt.infrastructure.util.IntComparator
import pl.zallatia.android.opt.presentation.BarcodeSortFields
import pl.zallatia.android.opt.tools.Validate
import pl.zallatia.android.opt.tools.specification.Specification
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository
import pl.zallatia.android.wapromobile.repository.product.ProductRepository
import pl.zallatia.android.wapromobile.repository.product.UnitRepository

/**
 * The list passed in is stored by reference; updateBarcodeList(Barcode) casts it to MutableList
 * and writes into it, so that call needs a mutable list.
 */
class BarcodeListAdapter(private val context: Activity, barcodeList: List<Barcode>) : BaseAdapter(), IIndexSearch {
    private var barcodeList: List<Barcode> = barcodeList
    // Indexes into barcodeList of the displayed items, in display order; only the first indexesLength are valid
    private var indexes: IntArray = IntArray(barcodeList.size)
    /**
     * Number of valid entries at the front of indexes, and the row count reported by getCount;
     * setSpecification recomputes it from zero.
     */
    private var indexesLength = 0
    /**
     * Only stored and returned here; setSpecification does not read it.
     */
    private var specTemporary: Specification<Barcode>? = null
    /**
     * Records the last sort, SORT_UNDEFINE while unsorted. findDisplayItemPositionByName reads it.
     */
    private var sortFieldId = BarcodeSortFields.SORT_UNDEFINE
    /**
     * Switching this off clears the selected flag on every barcode in the full list, including
     * rows hidden by the filter.
     */
    private var multiSelectionMode = false
    private val collator = Collator.getInstance(Locale.getDefault())
    private val unitRepo = UnitRepository(null)
    private val warRepo = WarehouseRepository(null)
    private val productRepo = ProductRepository(null)
    private var sortDirection: SortDirection = SortDirection.Ascending

    init {
        // PRIMARY strength makes every comparison in this adapter ignore case and accents, so "a"
        // and "Á" sort as equal.
        collator.strength = Collator.PRIMARY

        // Fills indexes with 0..n-1 so every item shows in list order; it relies on indexes
        // already being sized to the list by the field initializer above.
        setSpecification(null)
        sortDirection = SortDirection.Ascending
    }

    private class ViewHolder {
        var barcodeName: TextView? = null
        var checkBox: CheckBox? = null
        var productName: TextView? = null
        var warName: TextView? = null
        var defQuantity: TextView? = null
        var unitName: TextView? = null
        var description: TextView? = null
        var imageViewDotSeparator: ImageView? = null
        var imageViewDotSeparatorID: ImageView? = null
    }

    /**
     * Finds the row by id among the visible rows, then writes through indexes[pos] to the
     * underlying list slot. Example: indexes = [4, 1] and the barcode sits at list index 1, so pos
     * is 1 and list[1] is replaced. A barcode hidden by the filter gives -1 and is ignored.
     */
    fun updateBarcodeList(barcode: Barcode) {
        var pos: Int = this@BarcodeListAdapter.getPosition(barcode.getBarcodeId());

        if (pos > -1) {
            (barcodeList as MutableList<Barcode>)[indexes[pos]] = barcode;
            this@BarcodeListAdapter.notifyDataSetChanged();
        }
    }

    fun updateBarcodeList(newBarcodeList: List<Barcode>) {
        barcodeList = newBarcodeList;
        // The array is reallocated before setSpecification, which writes one slot per list item
        // and would overrun the old array if the new list is longer.
        indexes = IntArray(barcodeList.size);
        setSpecification(null);
    }

    fun getSpecTemporary(): Specification<Barcode>? {
        return specTemporary;
    }

    fun setSpecTemporary(spec: Specification<Barcode>?) {
        specTemporary = spec
    }

    /**
     * Null shows all items in list order. Otherwise only matching items are kept, still in list
     * order. Example: five items where the spec accepts items 1 and 3 give indexes starting [1, 3]
     * and indexesLength 2.
     */
    fun setSpecification(spec: Specification<Barcode>?) {
        val iEnd = barcodeList.size;
        indexesLength = 0

        if (spec == null) {
            for (i in 0..(iEnd - 1)
            ) { indexes[i] = i; }

            indexesLength = iEnd;
        } else {
            for (i in 0..(iEnd - 1)
            ) {
                if (spec.isSatisfiedBy(barcodeList[i])) {
                    indexes[indexesLength++] = i;
                }
            }
        }
        notifyDataSetInvalidated();
    }

    override fun getCount(): Int {
        return indexesLength
    }

    /**
     * position is a display position from 0 to indexesLength-1, not a list index.
     */
    override fun getItem(position: Int): Any {
        return barcodeList[indexes[position]]
    }

    override fun getItemId(position: Int): Long {
        return (getItem(position) as Barcode).getBarcodeId().toLong()
    }

    /**
     * Linear scan over the visible rows only. Returns the display position of the first match, or
     * -1 when the id is filtered out or absent; with duplicate ids the earliest row wins.
     */
    fun getPosition(barcodeId: Int): Int {
        var i: Int = 0
        var result: Int = -1;

        while (result == -1 && i < indexesLength) {
            if (barcodeList[indexes[i]].getBarcodeId() == barcodeId) {
                result = i;
            }

            i += 1
        }

        return result
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val barcode = getItem(position) as Barcode

        var holder: ViewHolder
        var view: View? = convertView

        try
        {
            if (view == null)
            {
                val layoutInflater: LayoutInflater = context.getLayoutInflater()

                holder = ViewHolder()
                // Rows are created only when the ListView supplies no recycled view.
                view = layoutInflater.inflate(R.layout.barcode_list_row, null)
                holder.barcodeName = view.findViewById(R.id.textViewBarcodeName)
                holder.checkBox = view.findViewById(R.id.checkBox)
                holder.productName = view.findViewById(R.id.textViewProductName)
                holder.warName = view.findViewById(R.id.textViewWarName)
                holder.defQuantity = view.findViewById(R.id.textViewdefQuantity)
                holder.unitName = view.findViewById(R.id.textViewUnitName)
                holder.description = view.findViewById(R.id.textViewDescription)
                holder.imageViewDotSeparator = view.findViewById(R.id.imageViewDotSeparator)
                holder.imageViewDotSeparatorID = view.findViewById(R.id.imageViewDotSeparatorID)
                // The holder is kept in the tag so recycled rows skip the findViewById lookups.
                view.setTag(holder)
            }
            else
            {
                holder = view.getTag() as ViewHolder
            }

            holder.barcodeName?.setText(barcode.getBarcode())

            // Names are fetched from the repositories each time a row is bound; product and unit
            // ids are passed as strings, the warehouse id as it is. A null result leaves the field
            // blank.
            var productName = productRepo.getProductName(barcode.getProductId().toString())
            var unitName = unitRepo.getUnitName(barcode.unitId.toString())
            var warName = warRepo.getWarehouseName(barcode.warId)

            if(productName != null)
                holder.productName?.setText(productName)
            else
                holder.productName?.setText("")

            if(unitName != null)
                holder.unitName?.setText(unitName)
            else
                holder.unitName?.setText("")

            if(warName != null)
                holder.warName?.setText("Magazyn: " + warName)
            else
                holder.warName?.setText("")

            if(barcode.getDescription() != null)
                holder.description?.setText("Opis: " + barcode.getDescription())
            else
                holder.description?.setText("")

            // Only a description equal to "" hides the field; a null description is shown blank
            // but stays visible.
            if(barcode.getDescription() == "")
                holder.description?.setVisibility(View.GONE)
            else
                holder.description?.setVisibility(View.VISIBLE)

            holder.defQuantity?.setText("Domyślna ilość: " + barcode.getDefQuantity())

            // The checkbox is hidden on every row, whatever multiSelectionMode is.
            holder.checkBox?.setVisibility(View.GONE)
        }
        catch (ex: Exception)
        {
            // Errors while filling the row go to ExceptionHandler, and the view is still returned.
            ExceptionHandler.handleException(ex)
        }


        return view!!;
    }


    fun isMultiSelectionMode(): Boolean {
        return multiSelectionMode
    }

    /**
     * getItem returns Any, hence the type check. The toggle lives on the Barcode itself, so it
     * survives later filter and sort calls.
     */
    fun selectItem(position: Int) {
        val barcode = getItem(position)

        if (barcode is Barcode) {
            barcode.setSelected(!barcode.isSelected())
            this@BarcodeListAdapter.notifyDataSetChanged()
        }
    }

    fun setMultiSelectionMode(enable: Boolean) {
        multiSelectionMode = enable

        if (!isMultiSelectionMode()) {
            for (barcode in barcodeList) {
                barcode.setSelected(false)
            }
        }

        this@BarcodeListAdapter.notifyDataSetChanged()

    }

    /**
     * Scans the full list, so selected barcodes hidden by the current filter are included.
     */
    fun getSelectedItems(): List<Barcode> {
        val selection = ArrayList<Barcode>()

        for (barcode in barcodeList) {
            if (barcode.isSelected()) {
                selection.add(barcode)
            }
        }

        return selection
    }

    /**
     * Visible barcodes in their current display order, sorted or filtered.
     */
    fun getFilteredItems(): List<Barcode> {
        val selection = ArrayList<Barcode>()

        for (i in 0..indexesLength-1) {
            selection.add(getItem(i) as Barcode)
        }

        return selection
    }

    /**
     * Each sort method records its field and direction, then sorts only the first indexesLength
     * entries of indexes. The comparator receives list indexes, which is why it reads barcodeList
     * directly. With no visible rows, nothing is recorded and the previous sort field stays.
     */
    fun sortByProduct(asc: Boolean) {
        if (indexesLength > 0) {
            sortFieldId = BarcodeSortFields.SORT_BARCODE_PRODUCTID
            sortDirection = if (asc) SortDirection.Ascending else SortDirection.Descending

            ArraysEx.sort(indexes, 0, indexesLength, object : IntComparator {
                override fun compare(lhs: Int, rhs: Int): Int {
                    val b1: Barcode = barcodeList.get(lhs)
                    val b2: Barcode = barcodeList.get(rhs)
                    val c1: Int = collator.compare(b1.getProductIdleadingZeros(), b2.getProductIdleadingZeros())
                    // Descending negates the collator result rather than swapping the arguments.
                    return if (asc) c1 else -c1
                }
            })
        }
    }

    /**
     * Same scheme as sortByProduct, keyed on getUnitIdleadingZeros.
     */
    fun sortByUnit(asc: Boolean) {
        if (indexesLength > 0) {
            sortFieldId = BarcodeSortFields.SORT_BARCODE_UNITID
            sortDirection = if (asc) SortDirection.Ascending else SortDirection.Descending

            ArraysEx.sort(indexes, 0, indexesLength, object : IntComparator {
                override fun compare(lhs: Int, rhs: Int): Int {
                    val b1: Barcode = barcodeList.get(lhs)
                    val b2: Barcode = barcodeList.get(rhs)
                    val c1: Int = collator.compare(b1.getUnitIdleadingZeros(), b2.getUnitIdleadingZeros())
                    return if (asc) c1 else -c1
                }
            })
        }
    }

    /**
     * Same scheme, keyed on the barcode text.
     */
    fun sortByBarcode(asc: Boolean) {
        if (indexesLength > 0) {
            sortFieldId = BarcodeSortFields.SORT_BARCODE_BARCODE
            sortDirection = if (asc) SortDirection.Ascending else SortDirection.Descending

            ArraysEx.sort(indexes, 0, indexesLength, object : IntComparator {
                override fun compare(lhs: Int, rhs: Int): Int {
                    val b1: Barcode = barcodeList.get(lhs)
                    val b2: Barcode = barcodeList.get(rhs)
                    val c1: Int = collator.compare(b1.getBarcode(), b2.getBarcode())
                    return if (asc) c1 else -c1
                }
            })
        }
    }

    /**
     * Same scheme, keyed on getWarId compared through the collator.
     */
    fun sortByWarehouse(asc: Boolean) {
        if (indexesLength > 0) {
            sortFieldId = BarcodeSortFields.SORT_BARCODE_WAREHOUSEID
            sortDirection = if (asc) SortDirection.Ascending else SortDirection.Descending

            ArraysEx.sort(indexes, 0, indexesLength, object : IntComparator {
                override fun compare(lhs: Int, rhs: Int): Int {
                    val b1: Barcode = barcodeList.get(lhs)
                    val b2: Barcode = barcodeList.get(rhs)
                    val c1: Int = collator.compare(b1.getWarId(), b2.getWarId())
                    return if (asc) c1 else -c1
                }
            })
        }
    }

    /**
     * Same scheme, keyed on the description text.
     */
    fun sortByDescription(asc: Boolean) {
        if (indexesLength > 0) {
            sortFieldId = BarcodeSortFields.SORT_BARCODE_DESCRIPTION
            sortDirection = if (asc) SortDirection.Ascending else SortDirection.Descending

            ArraysEx.sort(indexes, 0, indexesLength, object : IntComparator {
                override fun compare(lhs: Int, rhs: Int): Int {
                    val b1: Barcode = barcodeList.get(lhs)
                    val b2: Barcode = barcodeList.get(rhs)
                    val c1: Int = collator.compare(b1.getDescription(), b2.getDescription())
                    return if (asc) c1 else -c1
                }
            })
        }
    }

    /**
     * Returns the display position of the first visible row whose field's first character,
     * uppercased, compares with itemName as at least itemName when ascending, or at most when
     * descending. Returns null when no row qualifies. Example: an ascending barcode sort over
     * "A1", "B2", "C3" with itemName "B" skips "A" and returns 1.
     */
    override fun findDisplayItemPositionByName(columnMapping: String, itemName: String): Int? {
        var position: Int? = null
        // Declared outside the loop. After a product or unit sort, nothing assigns it, so it stays
        // null, every row is skipped, and the result is null.
        var fieldValue: String? = null

        fun equalsFirstSign(field: String?): String
        {
            // Only called after the Validate.isEmpty check below, which keeps empty fields out of
            // the substring call.
            val firstChar = field!!.substring(0, 1);
            return firstChar.toUpperCase(Locale.ROOT)
        }

        val iEnd = indexesLength
        for (listPosition in 0..iEnd-1)
        {
            val barcode: Barcode = barcodeList.get(indexes[listPosition])

            when (sortFieldId)
            {
                // Unsorted is treated like a barcode sort. The product and unit sorts assign nothing
                // here.
                BarcodeSortFields.SORT_UNDEFINE, BarcodeSortFields.SORT_BARCODE_BARCODE -> fieldValue = barcode.getBarcode()
                BarcodeSortFields.SORT_BARCODE_WAREHOUSEID -> fieldValue = barcode.getWarId()
                BarcodeSortFields.SORT_BARCODE_DESCRIPTION -> fieldValue = barcode.getDescription()
            }

            // Rows whose sort field is empty are skipped and never match.
            if (!Validate.isEmpty(fieldValue))
            {
                if (sortDirection == SortDirection.Ascending)
                {
                    if (collator.compare(equalsFirstSign(fieldValue), itemName) >= 0)
                    {
                        position = listPosition;
                        return position;
                    }
                }
                else if (sortDirection == SortDirection.Descending)
                {
                    if (collator.compare(equalsFirstSign(fieldValue), itemName) <= 0)
                    {
                        position = listPosition;
                        return position
                    }
                }
            }
        }
        return position
    }

}
