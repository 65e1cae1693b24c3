/*
 * Holds the shared sizes, colours and translated messages for the photo row. The pixel values are
 * scaled once through DisplayMeasure when the class is first loaded, so DisplayMeasure must be
 * ready by then. The messages are looked up through Dictionary by key, with the Polish text as the
 * default, in the user-message context.
 */
package ZallaTia.Controls.PhotoEdit;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Controls.DisplayMeasure;

import android.graphics.Color;

public class ViewSettings
{
	/**
	 * Used as both the width and the height of the square thumbnail.
	 */
	public static final Integer ThumbnailSize = DisplayMeasure
		.getInstance()
		.scalePixelLength( 80 );
	
	public static final Integer AnswerSize	= DisplayMeasure
		.getInstance()
		.scalePixelLength( 40 );

	public static final int HorizontalPadding = DisplayMeasure
		.getInstance()
		.scalePixelLength( 8 );
	
	public static final int VerticalPadding = DisplayMeasure
		.getInstance()
		.scalePixelLength( 3 );
	
	public static final int HorizontalSpacerColor = Color.rgb
	( 
		183, 
		188, 
		198 
	); 
	
	public static final int ContentHorizontalPadding = DisplayMeasure
		.getInstance()
		.scalePixelLength( 12 );
	
	/**
	 * Caps the file-name label at two lines.
	 */
	public static final int DescriptionLines	= 2;
	
	public static final float DescriptionSize	= 12;
	
	public static final int DescriptionColor	= Color.rgb( 102, 102, 102 );
	
	public static final float FileSizeSize		= 12;

	public static final int FileSizeColor		= Color.rgb( 102, 102, 102 );
	
	public static final String CannotOpenFileError = Dictionary
		.getInstance()
		.translate
		( 
			"c88c9322-1e20-4c3e-8708-267386ed5337", 
			"Nie uda\u0142o si\u0119 otworzy\u0107 zdj\u0119cia.", 
			ContextType.UserMessage 
		);
	
	public static final String PhotoIsTooOld = Dictionary
		.getInstance()
		.translate
		( 
			"70532b1a-dec8-4b20-a2b1-f62aff8b1614", 
			"Nie mo\u017cesz doda\u0107 wybranego zdj\u0119cia, gdy\u017c straci\u0142o ono swoj\u0105 wa\u017cno\u015b\u0107! Operacja anulowana.", 
			ContextType.UserMessage 
		);
	
	public static final int TitleHorizontalPadding = DisplayMeasure
		.getInstance()
		.scalePixelLength( 13 );
}
