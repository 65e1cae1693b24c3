package pl.zallatia.android.opt.domain.model;

public class Unit {
    /**
     * Shared placeholder unit with id 0 and an empty name, used instead of null.
     */
    public static final Unit Empty = Unit.Build(0, "");

    private int unitId;
    private String name;

    protected Unit() {
        // W zamyśle, tworzenie jednostek miary,
        // sprzedaży i zakupu (obiektów tej klasy) ma odbywać się
        // przy pomocy metod statycznych.
    }

    public static final Unit Build(final int unitId, final String unitName) {
        final Unit unit = new Unit();
        unit.unitId = unitId;
        unit.name = unitName;
        return unit;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getName() {
        return name;
    }
}
