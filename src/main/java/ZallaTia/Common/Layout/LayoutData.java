package ZallaTia.Common.Layout;

import ZallaTia.Common.ControlLayoutInfo;

/**
 * Immutable layout description of one component, linking it to its parent by id.
 */
public class LayoutData {
    private final int _componentId;
    private final Unit _width;
    private final Unit _height;
    private final Unit _minWidth;
    private final Unit _minHeight;
    private final Integer _parentId;
    private final ControlLayoutInfo _controlLayoutInfo;
    private final OffsetValue _padding;
    private final OffsetValue _margin;

    /**
     * Nullable values such as parentId are stored as given; a root component may have no parent.
     */
    public LayoutData(int id, Unit width, Unit height, Unit minWidth, Unit minHeight, Integer parentId, ControlLayoutInfo controlLayoutInfo, OffsetValue padding, OffsetValue margin) {
        _componentId = id;
        _width = width;
        _height = height;
        _minWidth = minWidth;
        _minHeight = minHeight;
        _parentId = parentId;
        _controlLayoutInfo = controlLayoutInfo;
        _padding = padding;
        _margin = margin;
    }

    /**
     * Identyfikator danego komponentu.
     */
    public int getComponentId() {
        return _componentId;
    }

    /**
     * Obiekt zawierający informację o ustawieniach komponentu. W przypadku elementu nadrzędnego zawiera wszystkie informacje
     * dot. ustawień jakie należy zastosować względem elementów potomnych (tj. np. Orientation, Alignment itp.).
     * Dla elementu podrzędnego przekazany jest komponent charakterystyczny dla danego widoku (np. TextBoxControlLayoutInfo).
     */
    public ControlLayoutInfo getControlLayoutInfo() {
        return _controlLayoutInfo;
    }

    /**
     * Wysokość komponentu
     */
    public Unit getHeight() {
        return _height;
    }

    public OffsetValue getMargin() {
        return _margin;
    }

    /**
     * Najmniejsza minimalna wysokość komponentu
     */
    public Unit getMinHeight() {
        return _minHeight;
    }

    /**
     * Najmniejsza minimalna szerokość komponentu
     */
    public Unit getMinWidth() {
        return _minWidth;
    }

    public OffsetValue getPadding() {
        return _padding;
    }

    /**
     * Identyfikator komponentu nadrzędnego dla danego widoku.
     */
    public Integer getParentId() {
        return _parentId;
    }

    /**
     * Throws NullPointerException if controlLayoutInfo was passed as null.
     */
    public Integer getPosition() {
        return _controlLayoutInfo.getIndex();
    }

    /**
     * Szerokość komponentu - może być wyrażony w jednostkach pixelowych (dalej px) oraz procentowych.
     */
    public Unit getWidth() {
        return _width;
    }

}
