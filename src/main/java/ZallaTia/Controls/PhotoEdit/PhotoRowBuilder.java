/*
 * Builds one horizontal row view for an attached file. The row holds a clickable thumbnail, a
 * vertical panel with the file's name and formatted size, and, unless the row is done, a spacer
 * and delete icon. build() must run first, because it creates the thumbnail view that
 * refreshThumbnail() later updates. Tapping the thumbnail moves focus to the root view and asks
 * the application to show the image collection with _onResult; when that screen closes with
 * RESULT_OK the thumbnail is reloaded. Tapping the delete icon reports the entity to the
 * OnEntityDeleted callback, and any exception goes to ExceptionHandler.
 */
package ZallaTia.Controls.PhotoEdit;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.OnActivityResult;
import ZallaTia.Common.SizeCalculator;
import ZallaTia.Controls.BinaryFile.BinaryFileView;
import ZallaTia.Controls.HorizontalSpacer;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PhotoRowBuilder 
{
	/**
	 * Set only by initializeThumbnailImage during build(); refreshThumbnail writes to it, so an
	 * image result must not arrive before build() has run.
	 */
	private ImageView _image;
	
	/** Kontekst */
	private final Context _context;
	
	/** Modyfikowalna encja */
	private final IBinaryFile _entity;
	
	/** Opis zdjęcia */
	private String _photoTitleName;
	
	/**
	 * Receives _entity when the delete icon is tapped; when null, the tap only moves focus.
	 */
	private OnEntityDeleted _entityDeleted;
	/**
	 * When true, build() leaves out the delete panel, so the row offers no delete icon.
	 */
	private boolean _isDone;
	/**
	 * Given focus at the start of both click handlers, before the callback or the image screen
	 * runs.
	 */
	private View _rootView;
	private IApplication _application;
	/**
	 * Passed unchanged to IApplication.showImage together with _binaryFile; neither is read
	 * elsewhere, while _entity supplies the thumbnail, name and size.
	 */
	private final ArrayList<IBinaryFile> _imageCollection;
	private IBinaryFile _binaryFile;

	public PhotoRowBuilder( Context context, IBinaryFile entity, OnEntityDeleted deleted, boolean isDone, View rootView, ArrayList<IBinaryFile> imageCollection, String photoTitleName, IBinaryFile bf )
	{
		_context = context;
		_entity  = entity;
		_photoTitleName = photoTitleName;
		_entityDeleted = deleted;
		_isDone = isDone;
		_rootView = rootView;
		// The cast requires the application object to implement IApplication; otherwise
		// construction throws ClassCastException.
		_application = ( IApplication ) context.getApplicationContext();
		_imageCollection = imageCollection; 
		_binaryFile = bf;
	}

	protected void handleDeletePhoto() throws Exception 
	{
		_rootView.requestFocus();
		if( _entityDeleted != null )
			_entityDeleted.deleted( _entity );
	}

	protected void handleThumbnailClicked()
	{
		_rootView.requestFocus();
		showImage( _context, _imageCollection, _binaryFile, _photoTitleName );
	}
	
	/**
	 * Entities without a path are skipped. With no stored thumbnail, a file-type icon from
	 * BinaryFileView is shown centred and unscaled; a real thumbnail is cropped to fill the
	 * square.
	 */
	private void refreshThumbnail()
	{
		if( _entity.getPath() == null )
			return;
		
		Bitmap bitmap = _entity.getThumbnail();
		
		if( bitmap == null )
		{
			bitmap = BinaryFileView.getThumbnailByFileType( _entity, true );
			_image.setScaleType( android.widget.ImageView.ScaleType.CENTER );
		}
		else
		{
			_image.setScaleType( android.widget.ImageView.ScaleType.CENTER_CROP );
		}
		
		_image.setImageBitmap( bitmap );
	}

	private void showImage( final Context context, final ArrayList<IBinaryFile> imageCollection, final IBinaryFile binaryFile, final String title )
	{
		_application.showImage( context, imageCollection, binaryFile, title, _onResult );
	}
	
	/**
	 * Only RESULT_OK triggers a refresh; any other result code leaves the thumbnail as it was.
	 */
	private final OnActivityResult _onResult = new OnActivityResult()
	{
		@Override
		public void closed( int requestCode, int resultCode, Intent data ) throws Exception
		{
			switch( resultCode )
			{
				case Activity.RESULT_OK:
					refreshThumbnail();
					break;
			}
		}
	};

	/**
	 * Children are added in a fixed order: thumbnail, then the weighted info panel, then the
	 * optional delete panel at the right edge.
	 */
	public View build() throws Exception 
	{
		Panel main = new Panel 
		(
			_context
		);

		initializeMainPanel
		( 
			main
		);
		
		ImageView thumbnail = initializeThumbnailImage
		( 
			_context
		);
		
		Panel infos = new Panel 
		( 
			_context 
		);
		
		initializeDescriptionPanel 
		( 
			_context, 
			infos 
		);
		
		main.addView( thumbnail );
		main.addView( infos );
		
		if( !_isDone )
		{
			Panel deletePanel = initializeDeletePanel
			( 
				_context
			);
			
			main.addView( deletePanel );
		}
		
		return main;
	}

	/**
	 * The image is a ThumbnailSize square with horizontal padding. The first bitmap comes straight
	 * from getThumbnail(), without the file-type fallback that refreshThumbnail uses.
	 */
	private ImageView initializeThumbnailImage( Context context ) throws Exception
	{
		_image = new ImageView
		( 
			_context
		);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
		( 
			ViewSettings.ThumbnailSize, 
			ViewSettings.ThumbnailSize
		);
		
		_image.setLayoutParams
		( 
			layoutParams 
		);
		
		_image.setPadding
		( 
			ViewSettings.HorizontalPadding, 
			0, 
			ViewSettings.HorizontalPadding, 
			0 
		);
		
		Bitmap bitmap = _entity.getThumbnail();
		
		_image.setImageBitmap
		( 
			bitmap 
		);
		
		_image.setClickable
		( 
			true 
		);
		
		_image.setOnClickListener
		( 
			_thumbnailClicked
		);
		
		_image.setScaleType( android.widget.ImageView.ScaleType.CENTER_CROP );
		
		return _image;
	}
	
	private View.OnClickListener _thumbnailClicked = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			handleThumbnailClicked();
		}
	};
	
	/**
	 * The panel fills the row height, and its spacer and delete icon are centred vertically with
	 * HorizontalPadding on the left.
	 */
	private Panel initializeDeletePanel( Context context )
	{
		Panel panel = new Panel
		( 
			context
		);
		
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams
		( 
			LayoutParams.WRAP_CONTENT, 
			LayoutParams.MATCH_PARENT
		);
		
		panel.setLayoutParams
		( 
			layout 
		);
		
		panel.setPadding
		( 
			ViewSettings.HorizontalPadding, 
			0, 
			0, 
			0 
		);
		
		panel.setGravity
		( 
			Gravity.CENTER_VERTICAL 
		);
		
		HorizontalSpacer spacer = new HorizontalSpacer
		( 
			_context, 
			ViewSettings.HorizontalSpacerColor 
		);
		
		panel.addView
		( 
			spacer 
		);
		
		ImageView image = new ImageView
		( 
			_context
		);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
		( 
			LayoutParams.WRAP_CONTENT, 
			LayoutParams.WRAP_CONTENT 
		);
		
		image.setLayoutParams
		( 
			layoutParams 
		);
		
		image.setPadding
		( 
			ViewSettings.HorizontalPadding, 
			0, 
			ViewSettings.HorizontalPadding, 
			0 
		);
		
		image.setImageResource
		( 
			R.drawable.del_act 
		);
		
		image.setClickable
		( 
			true 
		);
		
		image.setOnClickListener
		( 
			_deletePhotoClicked
		);
		
		panel.addView
		( 
			image 
		);
		
		return panel;
	}
	
	private View.OnClickListener _deletePhotoClicked = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			try
			{
				handleDeletePhoto();
			}
			catch( Exception e )
			{
				ExceptionHandler.handleException
				( 
					e 
				);
			}
		}
	};
		
	private void initializeDescriptionPanel( Context context, Panel panel )
	{
		// MATCH_PARENT width with weight 1 gives the info panel the space left between the
		// fixed-size thumbnail and the delete panel.
		LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams
		( 
			LayoutParams.MATCH_PARENT, 
			LayoutParams.WRAP_CONTENT, 
			1.0f 
		);
		
		panel.setLayoutParams
		( 
			leftLayoutParams 
		);
		
		panel.setOrientation
		( 
			LinearLayout.VERTICAL 
		);
		
		panel.setPadding
		( 
			ViewSettings.ContentHorizontalPadding, 
			0, 
			0, 
			0 
		);

		Label label = initializeFileNameLabel 
		( 
			context
		);
		
		Label sizeLabel = initializeFileSizeLabel
		( 
			context
		);
		
		panel.addView
		( 
			label 
		);
		
		panel.addView
		( 
			sizeLabel
		);
	}
	
	private Label initializeFileNameLabel( Context context )
	{
		Label label = new Label
		( 
			context
		);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
		( 
			LayoutParams.MATCH_PARENT, 
			LayoutParams.WRAP_CONTENT 
		);
		
		label.setLayoutParams
		( 
			layoutParams 
		);
		
		label.setText
		( 
			_entity.getName() 
		);
		
		label.setTextColor
		( 
			ViewSettings.DescriptionColor 
		);
		
		label.setTextSize
		( 
			ViewSettings.DescriptionSize 
		);
		
		// Long file names are cut to DescriptionLines lines.
		label.setMaxLines
		( 
			ViewSettings.DescriptionLines 
		);
		
		return label;
	}
	
	private Label initializeFileSizeLabel( Context context )
	{
		Label label = new Label
		( 
			context
		);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
		( 
			LayoutParams.MATCH_PARENT, 
			LayoutParams.WRAP_CONTENT 
		);
		
		label.setLayoutParams
		( 
			layoutParams 
		);
		
		label.setText
		( 
			getFileSize() 
		);
		
		label.setTextColor
		( 
			ViewSettings.FileSizeColor 
		);
		
		label.setTextSize
		( 
			ViewSettings.FileSizeSize 
		);
		
		label.setTypeface
		( 
			Typeface.BOLD 
		);
		
		return label;
	}
	
	private String getFileSize()
	{
		return SizeCalculator.byteToDisplayFloatByte( _entity.getSize().intValue() );
	}
	
	/**
	 * The row takes the full width, lays out horizontally and centres its children vertically,
	 * with ContentHorizontalPadding only on the left.
	 */
	private void initializeMainPanel( Panel panel )
	{
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams
		( 
			LayoutParams.MATCH_PARENT, 
			LayoutParams.WRAP_CONTENT 
		);
		
		panel.setLayoutParams
		( 
			layout 
		);
		
		panel.setOrientation
		( 
			LinearLayout.HORIZONTAL 
		);
		
		panel.setGravity
		( 
			Gravity.CENTER_VERTICAL 
		);
		
		panel.setPadding
		( 
			ViewSettings.ContentHorizontalPadding, 
			0, 
			0, 
			0 
		);
	}
}
