/*
 * Shows a list of product lines with quantity, unit, net and gross worth and tax code, on top of
 * BaseListDocumentActivity. onCreate defines six columns and fetches the container entity the
 * application holds for this window type. It passes both, with a repository identity, to
 * initializeList. It then restores the saved sort, defaulting to IssueDate descending, and
 * registers which columns keep remembered choices and filters. summarize totals WorthNet and
 * WorthGross over the filtered rows into a styled text. showCard has an empty body, and the delete
 * query hook returns an empty string.
 */
package pl.zallatia.android.wapromobile.activity.document

import ZallaTia.Common.ColumnAttribute
import ZallaTia.Common.ColumnType
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.FieldType
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Common.SortDirection
import ZallaTia.Common.ValueFormatter
import ZallaTia.Controls.ColumnAttributeType
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Gravity

import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.repository.RepositoryType

class WarehouseDocDetailListActivity : BaseListDocumentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setWindowTitle(resources.getString(R.string.WarehouseDocDetailListTitle))
        // Set before the try block because the saved-preference keys and both remember-options
        // calls below are built from this name.
        _activityName = "WarehouseDocDetailListActivity"

        try {
            val columnsCreator = get_columnsCreator()

            columnsCreator.addTextColumn(
                "ProductUniqueId",
                resources.getString(R.string.WDProductId),
                2,
                FieldType.Int,
                -2,
                "Number",
                false,
                true,
                null,
                null,
                0,
                false,
                true,
                null,
                ColumnType.Text
            )

            val quantityColumn = columnsCreator.addTextColumn(
                "Quantity",
                resources.getString(R.string.WDQuantity),
                2,
                FieldType.Decimal,
                -1,
                "Number",
                true,
                false,
                null,
                8.0f,
                1,
                false,
                false,
                "N2"
            )
            // Right alignment and a weight of 1.0 are attached as string attributes.
            // Gravity.RIGHT.toString() stores the integer constant as its decimal text.
            quantityColumn.columnAttributes.add(
                ColumnAttribute(
                    ColumnAttributeType.HorizontalGravity.value,
                    Gravity.RIGHT.toString()
                )
            )
            quantityColumn.columnAttributes.add(
                ColumnAttribute(
                    ColumnAttributeType.Weight.value,
                    "1.0"
                )
            )

            columnsCreator.addTextColumn(
                "UnitName",
                resources.getString(R.string.WDUnit),
                2,
                FieldType.String,
                -2,
                "Number",
                false,
                false,
                null,
                8.0f,
                0,
                false,
                false,
                null,
                ColumnType.Text
            )

            val worthNetColumn = columnsCreator.addTextColumn(
                "WorthNet",
                resources.getString(R.string.TDNettoHeader),
                2,
                FieldType.Decimal,
                -1,
                "Number",
                true,
                false,
                null,
                8.0f,
                1,
                false,
                false,
                "C"
            )
            worthNetColumn.columnAttributes.add(
                ColumnAttribute(
                    ColumnAttributeType.HorizontalGravity.value,
                    Gravity.RIGHT.toString()
                )
            )
            worthNetColumn.columnAttributes.add(
                ColumnAttribute(
                    ColumnAttributeType.Weight.value,
                    "1.0"
                )
            )

            val worthGrossColumn = columnsCreator.addTextColumn(
                "WorthGross",
                resources.getString(R.string.TDBruttoHeader),
                3,
                FieldType.Decimal,
                -1,
                "Number",
                true,
                false,
                null,
                8.0f,
                1,
                false,
                false,
                "C"
            )
            worthGrossColumn.columnAttributes.add(
                ColumnAttribute(
                    ColumnAttributeType.HorizontalGravity.value,
                    Gravity.RIGHT.toString()
                )
            )
            worthGrossColumn.columnAttributes.add(
                ColumnAttribute(
                    ColumnAttributeType.Weight.value,
                    "1.0"
                )
            )

            // Only this column is created with ColumnType.ChooseFromTheList. ProductUniqueId and
            // UnitName pass ColumnType.Text, and the three numeric columns pass no column type.
            columnsCreator.addTextColumn(
                "TaxCode",
                resources.getString(R.string.WDTaxCode),
                2,
                FieldType.String,
                -2,
                "Number",
                false,
                true,
                null,
                null,
                0,
                false,
                true,
                null,
                ColumnType.ChooseFromTheList
            )

            val columns = columnsCreator.columnsData

            // The container entity is looked up under this window's type value. If it is null or
            // not an EntityData, the cast throws, the catch below reports it, and initializeList
            // is never reached.
            val containerData = (application as WaproMobileApplication)
                .getContainerData(WindowType.WarehouseDocDetailList.value) as EntityData

            setVisibleNewMenuItem(false)
            setVisibleDeleteDocServMenuItem(false)
            initializeList(
                RepositoryIdentity(RepositoryType.WarehouseDocDetailList.value),
                1,
                columns,
                containerData
            )

            _listView?.setTitle(resources.getString(R.string.WarehouseDocDetailListTitle))
            val rememberChoicesColumns = arrayListOf("Number", "IssueDate", "TaxCode", "ProductUniqueId")
            _listView?.setRememberChoicesOptions(_activityName, rememberChoicesColumns)

            // Keys are the activity name plus a suffix, e.g.
            // WarehouseDocDetailListActivitysortedByColumn. A direction of -1 is treated as
            // nothing saved and falls back to IssueDate descending.
            val sortedCol = pManager.getString(_activityName + "sortedByColumn")
            val sortedDir = pManager.getInt(_activityName + "sortedDirection")
            if (sortedDir != -1) {
                // The stored integer is turned back into a SortDirection before sorting by the
                // saved column.
                val dir = SortDirection.getType(sortedDir)
                sort(sortedCol, dir)
            } else {
                sort("IssueDate", SortDirection.Descending)
            }

            val rememberFilterColumns = arrayListOf("IssueDate", "TaxCode")
            _listView?.setRememberFilterChoicesOptions(_activityName, rememberFilterColumns)

        } catch (e: Exception) {
            // Any failure in setup skips every later step, so the title, remember options or sort
            // may be left unset.
            ExceptionHandler.handleException(e)
        }
    }

    /**
     * Returns null when both totals are zero. Otherwise it returns a bold title line followed by
     * indented net and gross totals, each with the currency label.
     */
    override fun summarize(): CharSequence? {
        var netto = 0.0
        var gross = 0.0

        // Only rows passing the current filter are summed. If any link in this safe-call chain is
        // null, the loop is skipped and both totals stay 0.0. A null value counts as 0.0: rows
        // with net 10.0/gross 12.3 and net 5.0/null give 15.0 and 12.3.
        _listView?.dataSource?.items?.data?.rows?.filteredIterator()?.forEach { row ->
            val nettoValue = row.getValueAsDouble("WorthNet") ?: 0.0
            val grossValue = row.getValueAsDouble("WorthGross") ?: 0.0
            netto += nettoValue
            gross += grossValue
        }

        // Both sums must be exactly zero to suppress the summary. Rows whose values cancel out,
        // e.g. net 10 and -10 with gross 12 and -12, also return null.
        if (netto == 0.0 && gross == 0.0) return null

        val text = SpannableStringBuilder()
        var txtTemp = SpannableString(resources.getString(R.string.WarehouseDocDetailListTitle))
        txtTemp.setSpan(StyleSpan(Typeface.BOLD), 0, txtTemp.length, 0)
        text.append(txtTemp)

        // Each total gets its own line, indented by two tabs. It is formatted by ValueFormatter
        // with the "C" pattern and followed by the currency label.
        txtTemp = SpannableString(
            String.format(
                "\n\t\t%s: %s %s\n\t\t%s: %s %s",
                resources.getString(R.string.strNetto),
                ValueFormatter.getStringValue(netto, "C"),
                resources.getString(R.string.CurrencyLabel),
                resources.getString(R.string.strBrutto),
                ValueFormatter.getStringValue(gross, "C"),
                resources.getString(R.string.CurrencyLabel)
            )
        )
        txtTemp.setSpan(StyleSpan(Typeface.NORMAL), 0, txtTemp.length, 0)
        text.append(txtTemp)

        return text
    }

    override fun showCard() {
        // No card for detail items
    }

    /**
     * Returns an empty string for every mode.
     */
    override fun PrepareSrvDocDelQuery(aMode: SrvDocDelMode): String {
        return ""
    }
}
