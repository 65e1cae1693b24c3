/*
 * Maps stored integer codes to graphic printer models with display names; getModel turns a code
 * back into a constant.
 */
package pl.zallatia.android.wapromobile.printing.printer;

public enum GraphicPrinterModelType {
    UNKNOWN(0, "- brak -"),
    HP_DESKJET(1, "HP Deskjet"),
    PCL3(2, "HP PCL3"),
    PCL5(3, "HP PCL5");

    /**
     * Fixed at four, matching the four constants declared above. Adding a constant means updating
     * this value too.
     */
    private static final int MODEL_COUNT = 4;

    private int mValue;
    private String mName;

    /**
     * Linear scan in declaration order that stops at the first match. Unmatched codes fall back to
     * UNKNOWN, e.g. 3 gives PCL5 and 9 gives UNKNOWN.
     */
    public static GraphicPrinterModelType getModel(int value) {
        boolean find = false;
        GraphicPrinterModelType found = UNKNOWN;
        int size = values().length;

        for(int i = 0; i <  size && !find; i++) {
            GraphicPrinterModelType model = values()[i];

            if(model.getValue() == value) {
                find = true;
                found = model;
            }
        }

        return found;
    }

    GraphicPrinterModelType(int value, String name){
        mValue = value;
        mName = name;
    }

    public int getValue() { return mValue; }

    public String getName() { return mName; }

    public static int getCount() { return MODEL_COUNT; }
}
