/*
 * A print section fixed to the TABLE kind under a given parent base.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

public class TableSection extends PrintSection {

    public TableSection (PrintBase parentBase) {
        super(parentBase, PrintSection.TABLE);
    }

}
