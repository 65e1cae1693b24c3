/*
 * Classifies Android touch gestures as left, right, up or down swipes and reports them to the
 * registered listeners. A down event records the start point. Later move or up events are compared
 * with that point, and only movement beyond the shared static slop on either axis counts.
 * handleInterceptTouchEvent lets a parent decide whether to take over a drag. handleTouchEvent and
 * handleSimpleTouchEvent fire the listener on ACTION_UP. initialize should run first, because the
 * slop fields start at zero and any nonzero movement then counts.
 */
package ZallaTia.Common.Controller.Sweep;

import android.view.MotionEvent;
import android.view.ViewParent;

public class SweepController
{
	/**
	 * Marks that no touch-down start point is recorded; defineDirection returns Unknown while
	 * either coordinate holds it.
	 */
	private final static int _invalidCoord = -1;
	
	/**
	 * Slop thresholds in pixels; being static, one initialize call applies to every controller.
	 */
	private static int _xSloop;
	private static int _ySloop;
    
    private int _beginX = _invalidCoord;
	private int _beginY = _invalidCoord;
    
    private OnHorizontalMovement _horizontalMovement = null;
    private OnVerticalMovement _verticalMovement = null;
    
    /**
     * True once a move has crossed the slop on an axis whose listener is set; cleared by down, up
     * and cancel.
     */
    private boolean _isBeingDragged = false;
    
    
    private enum MovementDirection
    {
		Unknown,
		HorizontalLeft,
		HorizontalRight,
		VerticalTop,
		VerticalBottom
    }
    
    
    public static void initialize(int xsloop, int ysloop) {
	    _xSloop = xsloop;
	    _ySloop = ysloop;
    }
    
    
    /**
     * Compares the event with the start point: the larger absolute axis difference wins and its
     * sign picks the side. Example with slop 10: start (100, 200) and event (130, 190) give
     * differences 30 and -10, so the result is HorizontalRight. Equal absolute differences, such
     * as 20 and -20, stay Unknown.
     */
    private MovementDirection defineDirection(MotionEvent event) {
	    MovementDirection direction = MovementDirection.Unknown;
        if (_beginX != _invalidCoord && _beginY != _invalidCoord)
        {
            int x = (int)event.getX();
            int y = (int)event.getY();
            int differenceX = x - _beginX;
            int differenceY = y - _beginY;
            int differenceXabs = Math.abs(differenceX);
            int differenceYabs = Math.abs(differenceY);

            //Zabezpieczenie przed drobnymi ruchami, które może mieć na celu wciśnięcie przecisku 
            if (differenceXabs > _xSloop || differenceYabs > _ySloop)
            {
            	//Ruch w lewo lub prawo
                if (differenceXabs > differenceYabs)
                {
                	direction = differenceX > 0 ? MovementDirection.HorizontalRight : MovementDirection.HorizontalLeft;
                }
                //Ruch w górę lub dół
                else if (differenceYabs > differenceXabs)
                {
                	// Screen y grows downward, so a positive difference means VerticalBottom.
                	direction = differenceY > 0 ? MovementDirection.VerticalBottom : MovementDirection.VerticalTop;
                }
            }
        }
	    return direction;
    }
    
    private void handleDownEvent(MotionEvent event) {
	    _beginX = (int)event.getX();
	    _beginY = (int)event.getY();
    }
    
    /**
     * Meant for a parent's intercept hook: returns true while a recognised drag is in progress.
     * ACTION_UP and ACTION_CANCEL clear the start point and the flag, so they return false.
     */
    public boolean handleInterceptTouchEvent(MotionEvent event, ViewParent parent) {
	    final int action = event.getAction();
	    if (action == MotionEvent.ACTION_MOVE &&  _isBeingDragged) {
		    _isBeingDragged = true;
	    }
	    switch(action) {
	        case MotionEvent.ACTION_MOVE: {
		        handleMoveEvent(event, parent);
				break;
        	}
	        case MotionEvent.ACTION_DOWN: {
		        handleDownEvent(event);
		        // A new gesture starts undragged even if the previous one never reached up or
		        // cancel.
		        _isBeingDragged = false;
				break;
        	}
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP: {
		        onCancel();
		        break;	
	        }
        }
	    
	    return _isBeingDragged;
    }
    
    /**
     * Only a direction with a listener on its axis starts a drag; a vertical swipe on a controller
     * with only a horizontal listener neither sets the flag nor touches the parent.
     */
    private void handleMoveEvent(MotionEvent event, ViewParent parent) {
	    final MovementDirection direction = defineDirection(event);
	    
	    if (direction != MovementDirection.Unknown){
		    boolean isHorizontal = isHorizontal(direction) ;
		    boolean isVertical = isVertical(direction);
		    if ((isHorizontal && _horizontalMovement != null)
			 || (isVertical && _verticalMovement != null)) {
			    _isBeingDragged = true;
			    if (parent != null) {
				    // Keeps ancestors from intercepting the rest of this gesture.
				    parent.requestDisallowInterceptTouchEvent(true);
			    }
		    }
	    }
    }
    
    /**
     * Returns true on ACTION_DOWN so the view keeps receiving the gesture, and on ACTION_UP
     * whether a listener handled the swipe. The start point is not reset here; it stays until the
     * next down overwrites it.
     */
    public boolean handleSimpleTouchEvent(MotionEvent event) throws Exception{
	    boolean result = false;
	    final int action = event.getAction();
        switch(action) {
	        case MotionEvent.ACTION_DOWN:
	            handleDownEvent(event);
	            result = true;
	            break;
	        case MotionEvent.ACTION_UP:
	            result = handleUpEvent(event);
	            break;
        }
        
        return result;
    }
    
    /**
     * Acts only on ACTION_UP and relies on a start point recorded earlier, for instance by
     * handleInterceptTouchEvent; without one the result is false. The state is reset afterwards.
     */
    public boolean handleTouchEvent(MotionEvent event) throws Exception {
	    boolean result = false;
	    final int action = event.getAction();
        switch(action) {
            case MotionEvent.ACTION_UP:
            	result = handleUpEvent(event);
            	onCancel();
            	break;
        }
 
        return result;
    }
    
    /**
     * True only when the swipe's direction has a listener set; Unknown matches no case and yields
     * false. Exceptions from the horizontal listener propagate to the caller.
     */
    private boolean handleUpEvent(MotionEvent event) throws Exception {
    	boolean result = false;
    	final MovementDirection direction = defineDirection(event); 
        switch (direction)
        {
            case HorizontalLeft:
            	result = onHorizontalMovementLeft();
            	break;
            case HorizontalRight:
            	result = onHorizontalMovementRight();
            	break;
            case VerticalTop:
                result = onVerticalMovementTop();
                break;
            case VerticalBottom:
                result = onVerticalMovementBottom();
                break;
        }
		return result;
	}
    
    private boolean isHorizontal(MovementDirection direction) {
	    return direction == MovementDirection.HorizontalLeft
		 || direction == MovementDirection.HorizontalRight;
    }
    
    private boolean isVertical(MovementDirection direction) {
	    return direction == MovementDirection.VerticalTop
		 || direction == MovementDirection.VerticalBottom;
    }
    
    
    private void onCancel() {
	    _beginX = _invalidCoord;
	    _beginY = _invalidCoord;
	    _isBeingDragged = false;
    }
    
    private boolean onHorizontalMovementLeft() throws Exception{
    	boolean result = false;
    	if (_horizontalMovement != null) {
    		_horizontalMovement.onMovementLeft();
    		result = true;
    	}
    	return result;
    }
    
    private boolean onHorizontalMovementRight() throws Exception{
    	boolean result = false;
    	if (_horizontalMovement != null) {
    		_horizontalMovement.onMovementRight();
    		result = true;
    	}
    	return result;
    }
    
    private boolean onVerticalMovementBottom() {
	    boolean result = false;
    	if (_verticalMovement != null) {
    		_verticalMovement.onMovementBottom();
    		result = true;
    	}
    	return result;
    }
    private boolean onVerticalMovementTop() {
	    boolean result = false;
    	if (_verticalMovement != null) {
    		_verticalMovement.onMovementTop();
    		result = true;
    	}
    	return result;
    }
    
    public void setOnHorizontalMovement(OnHorizontalMovement horizontalMovement) {
    	_horizontalMovement = horizontalMovement;
    }
    public void setOnVerticalMovement(OnVerticalMovement verticalMovement) {
    	_verticalMovement = verticalMovement;
    }
}
