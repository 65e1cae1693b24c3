/*
 * Stores the rectangle an item occupies on the canvas as begin and end corners, plus a root flag.
 * Layout code sets y and x separately, y from event times and x from the column position, and
 * drawing and hit testing read them back.
 */
package ZallaTia.Controls.Calendar.Items;

abstract class Item
{
    private float _beginX;
    private float _beginY;
    private float _endX;
    private float _endY;
    private boolean _isRoot;

    public float getBeginX()
    {
        return _beginX;
    }

    public float getBeginY()
    {
        return _beginY;
    }

    public float getEndX()
    {
        return _endX;
    }

    public float getEndY()
    {
        return _endY;
    }

    public boolean hasPoint(final float x, final float y)
    {
        // Edges count as inside, so a tap exactly on the border hits the item.
        return _beginX <= x && x <= _endX && _beginY <= y && y <= _endY;
    }

    public void setBeginX(final float beginX)
    {
        _beginX = beginX;
    }

    public void setBeginY(final float beginY)
    {
        _beginY = beginY;
    }

    public void setCoords(final float beginX, final float beginY,
                          final float endX, final float endY)
    {
        this._beginX = beginX;
        this._beginY = beginY;
        this._endX = endX;
        this._endY = endY;
    }

    public void setEndX(final float endX)
    {
        _endX = endX;
    }

    public void setEndY(final float endY)
    {
        _endY = endY;
    }

    /**
     * Width and height are end minus begin, and they turn negative if the corners are set the
     * wrong way round.
     */
    public float getWidth()
    {
        return _endX - _beginX;
    }

    public float getHeight()
    {
        return _endY - _beginY;
    }

    public void setRoot(final boolean isRoot)
    {
        _isRoot = isRoot;
    }

    public boolean isRoot()
    {
        return _isRoot;
    }
}
