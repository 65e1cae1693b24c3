package pl.zallatia.android.wapromobile.printing.printbuilder;

public class TableSection extends PrintSection {

    public TableSection (PrintBase parentBase) {
        // Every table section is created with the fixed value 6 passed to the base section.
        super(parentBase, 6);
    }

}
