package pl.zallatia.android.opt.domain.model;

public class Warehouse {
    /**
     * Shared placeholder warehouse with id 0 and an empty name, used instead of null.
     */
    public static final Warehouse Empty = Warehouse.Build(0, "");

    private int warehouseId;
    private String warehouseName;

    protected Warehouse() {
        // W zamyśle, tworzenie magazynów	(obiektów tej klasy) ma odbywać się przy pomocy metod statycznych.
    }

    public static final Warehouse Build(final int warehouseId, final String name) {
        final Warehouse warehouse = new Warehouse();
        warehouse.warehouseId = warehouseId;
        warehouse.warehouseName = name;
        return warehouse;
    }

    public int getWarehouseId() {
        return warehouseId;
    }

    public String getName() {
        return warehouseName;
    }
}
