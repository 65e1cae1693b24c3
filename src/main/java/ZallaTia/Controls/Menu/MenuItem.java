/*
 * Menu entry model that implements IControl without owning a view: it holds a name, image, value
 * and enabled/visible flags, and exposes its click handler as an Android menu-item listener.
 * Enabled and visible changes go through setEnabled/setVisible, which store the flag and notify
 * one registered handler unless a hard lock set by setHardEnabled/setHardVisible is in force.
 * Reading the name first fires the onGetName callback, so the name can be filled in when it is
 * asked for. Size, colour and minimum-size members of IControl return null or do nothing.
 */
package ZallaTia.Controls.Menu;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.Events.OnValueChanged;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.UUID;

public class MenuItem implements IControl
{
    private final UUID _guid = UUID.randomUUID();
    private Drawable _drawable;
    private String _name;
    private boolean _isEnabled = true;
    private boolean _isVisible = true;
    private OnValueChanged _onGetName;
    
    private IControl _parent;
    
    private OnEnabledChanged _enabledChanged;
    
    private View.OnClickListener _clickListener = null;
    
    private OnVisibleChanged _visibleChanged;
    
    private Object _value;
    
    /**
     * Null means no lock; while either lock field is non-null, the matching setEnabled or
     * setVisible ignores calls, so the value passed to the hard setter stays in effect.
     */
    private Boolean _hardEnabled = null;
    
    private Boolean _hardVisible = null;

    public MenuItem()
    {
    }

    @Override
    public IControl getControlParent()
    {
        return _parent;
    }
    
    public Drawable getImage()
    {
        return _drawable;
    }
    
    public String getName() throws Exception
    {
        // The callback runs before _name is read, so a listener that calls setName here changes
        // the value this call returns.
        beforeGetName();
        
        return _name;
    }
    
    /**
     * Notifies the registered listener before the name is read.
     * @throws Exception 
     */
    private void beforeGetName() throws Exception
    {
        OnValueChanged onGetName = _onGetName;
        
        if(onGetName != null)
        {
            onGetName.valueChanged();
        }
    }
    
    public void setOnGetName(OnValueChanged onGetName)
    {
        _onGetName = onGetName;
    }

    @Override
    public UUID getObjectId()
    {
        return _guid;
    }
    
    public android.view.MenuItem.OnMenuItemClickListener getOnMenuItemClickListener()
    {
        if(_clickListener != null)
        {
            // Adapts the View.OnClickListener to the menu API; the anonymous class reads
            // _clickListener when clicked, so a later setOnClickListener changes what this wrapper
            // calls.
            android.view.MenuItem.OnMenuItemClickListener listener = new android.view.MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem item)
                {
                    // No View exists for a menu entry, so the listener receives null; returning
                    // true marks the click as consumed.
                    _clickListener.onClick(null);
                    
                    return true;
                }
            };
         
            return listener;
        }     
        else
        {
            // With no click listener set, null is returned rather than a listener that would do
            // nothing.
            return null;
        }
    }
    
    public Object getValue()
    {
        return _value;
    }

    @Override
    public boolean isEnabled()
    {        
        return _isEnabled;
    }

    @Override
    public boolean isVisible()
    {
        return _isVisible;
    }

    @Override
    public void setEnabled(boolean enabled)
    {        
         // Example: after setHardEnabled(false), a call to setEnabled(true) leaves _isEnabled
         // false until setHardEnabled(null) lifts the lock.
         if(_hardEnabled == null)
         {
             try
             {
                 // The flag is stored before the handler runs, so it stays changed even if the
                 // handler throws; the exception goes to ExceptionHandler instead of the caller.
                 _isEnabled = enabled;
                 
                 OnEnabledChanged handler = _enabledChanged;
                 
                 if(handler != null)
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

    public void setImage(Drawable drawable)
    {
        this._drawable = drawable;
    }
    
    public void setImage(Bitmap bitmap)
    {
        // Marks the bitmap at the default density so the drawable scales from that baseline to the
        // screen density.
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        _drawable = drawable;
    }
    
    public void setName(String name)
    {
        this._name = name;
    }

    public void setOnClickListener(View.OnClickListener listener)
    {
        _clickListener = listener;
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
    
    public void setParent(IControl parent)
    {
        _parent = parent;
    }

    @Override
    public void setValue(Object value)
    {
        _value = value;
    }

    @Override
    public void setVisible(boolean visible)
    {        
        // Same lock rule as setEnabled: the call is ignored while _hardVisible is non-null.
        if(_hardVisible == null)
        {
            try
            {
                _isVisible = visible;
                
                OnVisibleChanged handler = _visibleChanged;
                
                if(handler != null)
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
    public void setHardEnabled(Boolean enabled)
    {
        // The lock is cleared first, because setEnabled does nothing while _hardEnabled is
        // non-null; null only clears the lock.
        _hardEnabled = null;
        if(enabled != null)
        {
            setEnabled(enabled);
        }

        _hardEnabled = enabled;
    }

    @Override
    public void setHardVisible(Boolean visible)
    {
        // The lock is cleared first, because setVisible does nothing while _hardVisible is
        // non-null; null only clears the lock.
        _hardVisible = null;
        if(visible != null)
        {
            setVisible(visible);
        }
        
        _hardVisible = visible;
    }

    @Override
    public Unit getControlHeight()
    {
        // A menu entry has no view of its own, so the size getters return null and the layout
        // setters below are left empty.
        return null;
    }

    @Override
    public Unit getControlWidth()
    {
        return null;
    }

    @Override
    public Unit getMinHeightAsUnit()
    {
        return null;
    }

    @Override
    public Unit getMinWidthAsUnit()
    {
        return null;
    }

    @Override
    public void setBackgroundColor(int value)
    {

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
    public void setCanBeEnabled(boolean value)
    {

    }
}
