/*
 * Vertical bar made of a fixed-height divider above a horizontal content row; callers add views to
 * the row and can ask whether any of them is visible. The constructor creates both children, and
 * initialize then sizes them and adds them in order, divider first, so the divider sits on top.
 * The static heights are computed once from DisplayMeasure when the class loads.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Common.IControl;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerStyle;
import ZallaTia.Controls.VerticalSpacer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * BottomBar of MultiRowList.
 * Consists of a top divider and a horizontal container ({@link #_content})
 * into which views can be injected via {@link #addContentView(View)}.
 */
public class BottomBar extends LinearLayout
{
    protected static final int FirstLineHeight = 1;
    protected static final int SecondLineHeight = 2;
    
    protected static final int BottomBarContentHeight = DisplayMeasure.getInstance().scalePixelLength(45);
    protected static final int ButtonsWidth = DisplayMeasure.getInstance().scalePixelLength(43);
    
    /**
     * Example: if scalePixelLength(45) returns 68, the standard height is 1 + 68 + 2 = 71.
     */
    public static final int BottomBarHeight = FirstLineHeight + BottomBarContentHeight + SecondLineHeight;

    protected final LinearLayout _content;

    protected final VerticalSpacer _topDivider;
    
    public BottomBar(Context context, DividerStyle style)
    {
        super(context);

        _content = new LinearLayout(context);
        
        _topDivider = new VerticalSpacer(context, style);
        
        initialize(context);
    }
    
    public void addContentView(View view)
    {
        _content.addView(view);
    }
    
    public int getContentViewChildCount()
    {
        return _content.getChildCount();
    }
    
    public int getStandardHeight()
    {
        return BottomBarHeight;
    }

    public boolean hasVisibleChildren()
    {
        return hasVisibleChildren(_content);
    }
    
    public boolean isVisible()
    {
        return getVisibility() == View.VISIBLE;
    }
    
    public void setVisible(boolean visible)
    {
        if(visible)
        {
            this.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE rather than INVISIBLE, so a hidden bar gives up its layout space.
            this.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
    }
    
    /**
     * Depth-first search that stops at the first hit. An IControl counts when its isVisible is
     * true. Any other ViewGroup is searched unless its visibility is GONE, and an IControl
     * ViewGroup that reports not visible is searched the same way. Plain views that are not
     * IControl never count, so an empty row returns false.
     */
    private boolean hasVisibleChildren(ViewGroup layout)
    {
        boolean hasVisibleChild = false;
        final int childNumber = layout.getChildCount();

        for (int i = 0; !hasVisibleChild && i < childNumber; i++)
        {
            View subView = layout.getChildAt(i);

            if(subView instanceof IControl && ((IControl)subView).isVisible())
            {
                hasVisibleChild = true;
            }
            else if(subView instanceof ViewGroup)
            {
                if(subView.getVisibility() != View.GONE)
                {
                    hasVisibleChild = hasVisibleChildren((ViewGroup) subView);
                }
            }
        }
        
        return hasVisibleChild;
    }
    
    private void initialize(Context context)
    { 
        super.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        setOrientation(LinearLayout.VERTICAL);
        
        _content.setOrientation(LinearLayout.HORIZONTAL);
        // The content row gets the scaled fixed height, and views added later are laid out side by
        // side inside it.
        _content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BottomBarContentHeight));
        
        // Height 3 equals FirstLineHeight + SecondLineHeight, so BottomBarHeight matches the real
        // height of divider plus content.
        _topDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
        
        super.addView(_topDivider);
        
        super.addView(_content);
        
        setBackgroundColor(Color.rgb(20, 27, 43));
    }
}
