/*
 * Chooses the text view for a list cell: a Label by default, or a FakeTextBox set up for the field
 * type.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Common.FieldType;
import ZallaTia.Controls.ITextView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.TextBox.FakeTextBox;

import android.content.Context;

/**
 * Creates ITextView according to FieldType.
 * 
 */
public class TextControlFactory
{
	public ITextView createControl(Context context, boolean useBareTextControl, FieldType type)
	{
	    
	    ITextView retValue;
	    
	    // When useBareTextControl is false, the field type is ignored and may be null.
	    if(!useBareTextControl)
	    {
	        retValue = new Label(context);
	    }
	    else
	    {
	        // Here type must be non-null, as a switch on a null enum throws NullPointerException;
	        // Int and Decimal get numeric boxes, and every other type gets a text box.
	        switch (type)
	        {
	            case Int:
	                retValue = createIntegerTextControl(context);
	                break;
	            case Decimal:
	                retValue = createDecimalTextControl(context);
	                break;
	            default:
	                retValue = createTextControl(context);
                    break;
	        }
	    }
	        
		return retValue;
	}
	
	private ITextView createTextControl(Context context)
	{
		FakeTextBox textBox = new FakeTextBox(context);
		
		textBox.setIsText(true);
		
		return textBox;
	}
	
	private ITextView createDecimalTextControl(Context context)
	{
		FakeTextBox textBox = new FakeTextBox(context);
		
		textBox.setIsDecimal(true);
		
		return textBox;
	}
	
	private ITextView createIntegerTextControl(Context context)
	{
		FakeTextBox textBox = new FakeTextBox(context);
		
		textBox.setIsDecimal(false);
		
		return textBox;
	}
}
