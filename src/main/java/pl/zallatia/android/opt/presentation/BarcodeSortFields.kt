package pl.zallatia.android.opt.presentation

/**
 * Sort field codes for barcode lists; 0 keeps the order the caller supplied, and all other codes
 * sort ascending.
 */
object BarcodeSortFields {
    /**
     * bez sortowania, lista ustawiona wg domyślnej kolejności zadanej metodzie
     */
    const val SORT_UNDEFINE = 0

    /**
     * sortowanie wg produktu rosnąco
     */
    const val SORT_BARCODE_PRODUCTID = 1

    /**
     * sortowanie wg jednostki miary rosnąco
     */
    const val SORT_BARCODE_UNITID = 2

    /**
     * sortowanie wg kodu rosnąco
     */
    const val SORT_BARCODE_BARCODE = 3

    /**
     * sortowanie wg magazynu rosnąco
     */
    const val SORT_BARCODE_WAREHOUSEID = 4

    /**
     * sortowanie wg opisu rosnąco
     */
    const val SORT_BARCODE_DESCRIPTION = 5

    /**
     * sortowanie wg ilości opakowania domyślnego rosnąco
     */
    const val SORT_BARCODE_DEFQUANTITY = 6

    /**
     * sortowanie wg cechy rozróżniającej rosnąco
     */
    const val SORT_BARCODE_DistinguishFeature = 7

    /**
     * sortowanie wg id systemowego
     */
    const val SORT_BARCODE_SYSTEMID = 8
}
