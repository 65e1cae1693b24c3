/*
 * Immutable barcode value with primitive ids and quantity. Outside its package and subclasses it
 * can only be created through Build, because the constructor is protected.
 */
package pl.zallatia.android.opt.domain.model;

public class Barcode {

    /**
     * Shared placeholder with zero ids, "0" strings, an empty description and a default quantity
     * of 1.0.
     */
    public static final Barcode Empty = Barcode.Build(0, "0", "0", 0, 0, 1.0, "");

    private int barcodeId;
    private String warId;
    private String barcode;
    private int productId;
    private int unitId;
    private double defQuantity;
    private String description;

    protected Barcode() {}

    /**
     * Copies each argument into a fresh instance without any checks, so null strings stay null.
     */
    public static final Barcode Build(int barcodeId, String warId, String barcode, int productId, int unitId, double defQuantity, String description) {
        Barcode _barcode = new Barcode();
        _barcode.barcodeId = barcodeId;
        _barcode.warId = warId;
        _barcode.barcode = barcode;
        _barcode.productId = productId;
        _barcode.unitId = unitId;
        _barcode.defQuantity = defQuantity;
        _barcode.description = description;

        return _barcode;
    }

    public int getBarcodeId() {
        return barcodeId;
    }

    public String getWarId() {
        return warId;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getProductId() {
        return productId;
    }

    public int getUnitId() {
        return unitId;
    }

    public double getDefQuantity() {
        return defQuantity;
    }

    public String getDescription() {
        return description;
    }
}
