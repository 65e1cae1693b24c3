/*
 * Maps stored integer codes 0 to 4 to thermal printer models with display names; ThermalPrinter
 * switches on the result.
 */
package pl.zallatia.android.wapromobile.printing.printer;

public enum ThermalPrinterModelType {
    UNKNOWN(0, "- brak -"),
    MEFA(1, "MEFA"),
    MEFA_IMPRIMANTA(2, "MEFA IMPRIMANTA"),
    VLINE(3, "VLine"),
    EXTECH(4, "EXTECH");

    private int mValue;
    private String mName;

    /**
     * First-match linear scan. Unknown codes, including the 0 used for a missing setting, return
     * UNKNOWN; e.g. 4 gives EXTECH and 5 gives UNKNOWN.
     */
    public static ThermalPrinterModelType getModel(int value) {
        boolean find = false;
        ThermalPrinterModelType found = UNKNOWN;
        int size = values().length;

        for(int i = 0; i <  size && !find; i++) {
            ThermalPrinterModelType model = values()[i];

            if(model.getValue() == value) {
                find = true;
                found = model;
            }
        }

        return found;
    }

    /**
     * Counted from the declared constants, so it includes UNKNOWN: five.
     */
    public static int getCount() { return values().length; }

    ThermalPrinterModelType(int value, String name){
        mValue = value;
        mName = name;
    }

    public int getValue() { return mValue; }

    public String getName() { return mName; }
}
