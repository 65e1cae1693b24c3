/*
 * Viewless IControl for a list button. It stores mapping data, a caption, a bitmap and a click
 * listener for another component to read, and lets callers trigger the click through performClick.
 * Enabled and visible changes are only forwarded to the registered handlers, subject to a hard
 * lock from setHardEnabled/setHardVisible; isEnabled and isVisible report true in every case. Size
 * getters return zero-sized Unit objects and the other layout setters do nothing.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;

import android.graphics.Bitmap;
import android.view.View;

import java.util.UUID;

/*
 * Proxy class for IControl, holds mapping data for a list button - doesn't have a real view.
 */
public class ListButtonRow implements IControl
{
	private final UUID _guid = UUID.randomUUID();
	
	private OnVisibleChanged _visibleChanged = null;
	
	private Object _value = null;

	private OnEnabledChanged _enabledChanged = null;
	
	private Boolean _hardEnabled = null;
	
	private Boolean _hardVisible = null;
	
	/**
	 * _mappingValue defaults to 0 and _mapping to null until their setters are called; here both
	 * are only stored and returned.
	 */
	private int _mappingValue;
	
	private String _mapping, _name;
	
	private Bitmap _image;
	
	private View.OnClickListener _onClickListener;

	@Override
	public UUID getObjectId()
	{
		return _guid;
	}

	@Override
	public IControl getControlParent()
	{
		return null;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Nothing is stored: while unlocked, the new state goes straight to the handler, and
		// handler exceptions go to ExceptionHandler.
		if (_hardEnabled == null)
		{
			try
			{
				OnEnabledChanged handler = _enabledChanged;
				if (handler != null)
				{
					handler.enabledChanged(enabled);
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	@Override
	public Unit getControlHeight()
	{
		return new Unit(0);
	}

	@Override
	public void setBackgroundColor(int value)
	{

	}

	@Override
	public Unit getControlWidth()
	{
		return new Unit(0);
	}

	@Override
	public Unit getMinHeightAsUnit()
	{
		return new Unit(0);
	}

	@Override
	public Unit getMinWidthAsUnit()
	{
		return new Unit(0);
	}

	@Override
	public void setCanBeEnabled(boolean value)
	{

	}

	@Override
	public Object getValue()
	{
		return _value;
	}

	@Override
	public void setOnEnabledChanged(OnEnabledChanged handler)
	{
		_enabledChanged = handler;
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged visibleChanged)
	{
		_visibleChanged = visibleChanged;
	}

	@Override
	public void setMinHeight(Unit value)
	{

	}

	@Override
	public void setMinWidth(Unit value)
	{

	}

	@Override
	public void setValue(Object value)
	{
		_value = value;
	}

	@Override
	public void setVisible(boolean visible)
	{
		// Same rule as setEnabled: the call is ignored under a hard lock, and otherwise only the
		// handler is told.
		if (_hardVisible == null)
		{
			try
			{
				OnVisibleChanged handler = _visibleChanged;
				if (handler != null)
				{
					handler.visibleChanged(visible);
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	@Override
	public boolean isVisible()
	{
		return true;
	}
	
	public void setMappingValue(int value)
	{
		_mappingValue = value;
	}
	
	public void setMapping(String value)
	{
		_mapping = value;
	}
	
	public void setBitmap(Bitmap image)
	{
		_image = image;
	}
	
	public void setText(String text)
	{
		_name = text;
	}
	
	public int getMappingValue()
	{
		return _mappingValue;
	}
	
	public String getMapping()
	{
		return _mapping;
	}
	
	public Bitmap getBitmap()
	{
		return _image;
	}
	
	public String getText()
	{
		return _name;
	}
	
	public void setOnClickListener(View.OnClickListener listener)
	{
		_onClickListener = listener;
	}
	
	public View.OnClickListener getOnClickListener()
	{
		return _onClickListener;
	}
	
	/**
	 * Calls the listener with a null View, since this row has none; without a listener the call
	 * does nothing.
	 */
	public void performClick()
	{
		if(_onClickListener != null)
		{
			_onClickListener.onClick(null);
		}
	}

	@Override
	public void setHardEnabled(Boolean enabled)
	{
		// The lock is cleared first, because setEnabled does nothing while _hardEnabled is non-null.
		_hardEnabled = null;
		if (enabled != null)
		{
			setEnabled(enabled);
		}
		// Example: setHardEnabled(false) notifies the handler with false, and later
		// setEnabled(true) calls are dropped until setHardEnabled(null).
		_hardEnabled = enabled;
	}

	@Override
	public void setHardVisible(Boolean visible)
	{
		// The lock is cleared first, because setVisible does nothing while _hardVisible is non-null.
		_hardVisible = null;
		if (visible != null)
		{
			setVisible(visible);
		}
		_hardVisible = visible;
	}

}
