/*
 * Shows a vertical cascade of combo boxes that narrows a backslash-separated location path one
 * level at a time and reports the chosen path prefix as a filter value. buildPrefixMap turns full
 * paths into a map from each prefix to its sorted children. buildLevel appends a combo for the
 * children of one key. Each combo's selection listener trims the deeper levels and, when a real
 * item is picked, builds the next level from currentParentKey. combos, levelNames and
 * userSelectedLevels are all indexed by level and are trimmed together, and selectedPrefix reads
 * them from level 0 down to the first unset level.
 */
package pl.zallatia.android.opt.presentation.control

import ZallaTia.Common.IControl
import ZallaTia.Common.Layout.Unit
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Controls.ComboBox.ComboBox
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory
import ZallaTia.Controls.DisplayMeasure
import ZallaTia.Controls.MultiRowList.Filter.ICustomFilter
import ZallaTia.Data.Data
import ZallaTia.Data.DataColumn
import ZallaTia.Data.DataColumnCollection
import ZallaTia.Data.DataTable
import ZallaTia.DataSource.DataSource

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import java.util.UUID

/**
 * Filtr drzewa lokalizacji — kaskada ComboBox-ów po poziomach.
 * Prefiks buduje się z [prefixMap] (wszystkie prefiksy występujące w ścieżkach).
 */
class LocationTreeFilterControl @Throws(Exception::class) constructor(
    private val mContext: Context,
    private var prefixMap: Map<String, List<String>>
) : LinearLayout(mContext), IControl, ICustomFilter {

    /**
     * Index i holds the combo for level i; levelNames[i] holds the names listed in it, where each
     * name's Idx value is its list position plus one.
     */
    private val combos = mutableListOf<ComboBox>()
    private val levelNames = mutableListOf<List<String>>()

    /** Poziomy, na których użytkownik wybrał wartość inną niż placeholder. */
    private val userSelectedLevels = mutableSetOf<Int>()

    /**
     * Identity returned by getObjectId, fixed for the life of this control.
     */
    private val _objectId: UUID = UUID.randomUUID()

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The root level is built from the empty-string key, so if prefixMap has no "" entry, no
        // combo is added at all.
        buildLevel("")
    }

    /**
     * Prefiks ścieżki złożony z kolejnych wybranych poziomów albo null, gdy nic nie wybrano.
     */
    val selectedPrefix: String?
        get() {
            val parts = mutableListOf<String>()
            for (i in combos.indices) {
                // A level the listener has not marked as chosen ends the prefix, even if its combo
                // still shows an item.
                if (!userSelectedLevels.contains(i)) break
                val idx = try {
                    (combos[i].manager.selectedObject as? Int)
                } catch (_: Exception) {
                    null
                } ?: break
                // Idx 0 is the placeholder row, which only levels below the root have; on the root
                // the first name already has Idx 1.
                if (idx == 0) break
                val names = levelNames.getOrNull(i) ?: break
                // Idx starts at 1 for real names, so Idx 3 maps to names[2].
                val actual = idx - 1
                if (actual in names.indices) parts.add(names[actual]) else break
            }
            // Choosing "A" on level 0 and "B" on level 1 gives "A\B"; with no real choice on level
            // 0 the result is null.
            return if (parts.isNotEmpty()) parts.joinToString("\\") else null
        }

    // <editor-fold defaultstate="collapsed" desc="ICustomFilter">

    override fun getHeaderText(): String = FILTER_TITLE

    /** Prefiks najgłębszego ustawionego poziomu. */
    override fun getValue(): Any? = selectedPrefix

    override fun getTextValue(): CharSequence? = selectedPrefix

    override fun clearValue(parentView: Any?) {
        // Keeps only the root combo; removeAt returns the dropped combo so it is also taken out of
        // the layout.
        while (combos.size > 1) removeView(combos.removeAt(combos.size - 1))
        while (levelNames.size > 1) levelNames.removeLastOrNull()
        userSelectedLevels.clear()
        try {
            // Any exception while clearing the root selection is swallowed so that clearing still
            // completes.
            combos.firstOrNull()?.manager?.clearSelection()
        } catch (_: Exception) {
        }
    }

    override fun setValue(value: Any?) {
    }

    override fun getObjectId(): UUID = _objectId

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Drzewo">

    private fun buildLevel(parentKey: String) {
        val children = prefixMap[parentKey]
        // A key with no children ends the cascade, so picking a leaf adds no further combo.
        if (children.isNullOrEmpty()) return
        // The new level's index equals the current combo count, and its listener later uses this
        // index to know which levels lie below it.
        val level = combos.size
        levelNames.add(children)

        val combo = createCombo(children, level)
        combos.add(combo)
        addView(combo)
    }

    /** Klucz rodzica = prefiks dla `prefixMap` budowany od poziomów od 0 do [upTo] włącznie (o ile wszystkie są "ustawione"). */
    private fun currentParentKey(upTo: Int): String {
        val parts = mutableListOf<String>()
        for (i in 0..upTo) {
            // Like selectedPrefix, but limited to levels 0..upTo and returning the parts collected
            // so far instead of null. After "A" on level 0 and "B" on level 1, currentParentKey(1)
            // gives "A\B", the key whose children form level 2.
            if (!userSelectedLevels.contains(i)) return parts.joinToString("\\")
            val idx = try {
                combos[i].manager.selectedObject as? Int
            } catch (_: Exception) {
                null
            } ?: return parts.joinToString("\\")
            if (idx == 0) return parts.joinToString("\\")
            val names = levelNames.getOrNull(i) ?: return parts.joinToString("\\")
            val actual = idx - 1
            if (actual !in names.indices) return parts.joinToString("\\")
            parts.add(names[actual])
        }
        return parts.joinToString("\\")
    }

    /**
     * Builds a two-column table in which Name is shown and Idx is the value read back through
     * selectedObject.
     */
    private fun createCombo(items: List<String>, level: Int): ComboBox {
        val combo = ComboBox(mContext)
        combo.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        combo.setDialogMode(true)
        combo.isEnabled = true

        val manager = combo.manager
        manager.setListType(ComboBoxContentFactory.ListType.List)
        manager.setColumnMapping("Name")
        manager.setValueMapping("Idx")

        val dt = DataTable()
        val cols = DataColumnCollection()
        cols.add(DataColumn("Name"))
        cols.add(DataColumn("Idx"))
        dt.loadColumns(cols)

        // Każdy poziom poza pierwszym dostaje sztuczny wiersz „—" oznaczający brak wyboru.
        if (level > 0) dt.loadDataRow(arrayOf<Any?>(PLACEHOLDER_LABEL, 0))
        // Names get Idx values 1..n in list order, matching the idx - 1 lookups into levelNames.
        items.forEachIndexed { idx, name ->
            dt.loadDataRow(arrayOf<Any?>(name, idx + 1))
        }

        val data = Data(dt)
        val ds = DataSource(RepositoryIdentity(0), 0, null, null, null)
        ds.setItems(data)
        manager.setDataSource(ds)

        // Nasłuch zmiany wyboru podpinany jest po dołączeniu combo do widoku.
        combo.post {
            // The listener captures this combo's level and items, so trimming and bounds checks
            // refer to the level it was built for.
            combo.addOnSelectedChanged {
                // Usunięcie wszystkich niższych poziomów — ich dane mogły stać się nieaktualne.
                while (combos.size > level + 1) removeView(combos.removeAt(combos.size - 1))
                while (levelNames.size > level + 1) levelNames.removeLastOrNull()
                // The current level stays marked if the placeholder is picked; the idx == 0 checks
                // in selectedPrefix and currentParentKey then stop there.
                userSelectedLevels.removeAll { it > level }

                // Jeśli coś wybrano ≠ placeholder — buduj kolejny poziom (o ile parent ma dzieci w mapie).
                val chosen = try {
                    combo.manager.selectedObject as? Int
                } catch (_: Exception) {
                    null
                }
                // Only a real item whose Idx lies within items marks the level and grows the
                // cascade; the placeholder or a null value leaves this level as the deepest.
                if (chosen != null && chosen > 0 && chosen - 1 < items.size) {
                    userSelectedLevels.add(level)
                    // The key covers every chosen level up to this one, which matches how
                    // buildPrefixMap keys children.
                    val parentKey = currentParentKey(level)
                    buildLevel(parentKey)
                }
            }
        }
        return combo
    }

    /** Odbudowa kaskady po zmianie mapy prefiksów. */
    @Throws(Exception::class)
    fun rebuild(newPrefixMap: Map<String, List<String>>) {
        // Removes every combo, including the root, then builds again from "" exactly as the
        // constructor does.
        combos.forEach { removeView(it) }
        combos.clear()
        levelNames.clear()
        userSelectedLevels.clear()
        prefixMap = newPrefixMap
        buildLevel("")
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="IControl stub">

    override fun setVisible(visibility: Boolean) {
        // GONE makes a hidden filter take no space in its parent.
        this.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun isVisible(): Boolean = true
    override fun setHardVisible(visibility: Boolean?) {}
    override fun setOnVisibleChanged(pVisibleChanged: IControl.OnVisibleChanged) {}

    override fun setHardEnabled(enabled: Boolean?) {}
    override fun setOnEnabledChanged(pEnabledChanged: IControl.OnEnabledChanged) {}

    /**
     * Uses the last measured size, which is 0 before the view has been measured.
     */
    override fun getControlWidth(): Unit = Unit(DisplayMeasure.getInstance().scaleDipLength(measuredWidth))
    override fun getControlHeight(): Unit = Unit(DisplayMeasure.getInstance().scaleDipLength(measuredHeight))
    override fun setMinWidth(minWidth: Unit) {}
    override fun getMinWidthAsUnit(): Unit? = null
    override fun setMinHeight(minHeight: Unit) {}
    override fun getMinHeightAsUnit(): Unit? = null
    override fun setCanBeEnabled(canBeEnabled: Boolean) {}
    override fun getControlParent(): IControl? = parent as? IControl
    override fun validate(): Boolean = true
    override fun beforeShow() {}

    // </editor-fold>

    companion object {
        const val FILTER_TITLE = "Lokalizacja (drzewo)"
        private const val PLACEHOLDER_LABEL = "—"

        /** Każdy niepusty wiersz to pełna ścieżka z poziomami oddzielonymi `\`. Zwraca mapę prefiks → posortowane dzieci. */
        fun buildPrefixMap(locationTreePaths: Iterable<String>): Map<String, List<String>> {
            val map = mutableMapOf<String, MutableSet<String>>()
            locationTreePaths.forEach { raw ->
                if (raw.isEmpty()) return@forEach
                val levels = raw.split("\\")
                for (i in levels.indices) {
                    // take(i) keeps the first i levels, so level 0 is keyed by "" and deeper
                    // levels by their joined ancestors.
                    val prefix = levels.take(i).joinToString("\\")
                    map.getOrPut(prefix) { mutableSetOf() }.add(levels[i])
                }
            }
            return map.mapValues { (_, v) -> v.sorted() }
        }
    }
}
