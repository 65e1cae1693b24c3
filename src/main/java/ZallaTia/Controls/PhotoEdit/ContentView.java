/*
 * A white, vertical layout that rebuilds its children from a list of content items. Each item not
 * marked deleted becomes a row from PhotoRowBuilder, with a VerticalSpacer between rows.
 * initParams and setReadOnly must come before rebuildContentPanel, because their values are read
 * only when rows are built. _imageCollection holds the shown files and is passed to every row
 * builder.
 */
package ZallaTia.Controls.PhotoEdit;

import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.Files.IContentItem;
import ZallaTia.Controls.R;
import ZallaTia.Controls.VerticalSpacer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ContentView extends LinearLayout implements IContentView
{
	private OnEntityDeleted _photoDeleted;

	private View _rootView;

	private boolean _isDone;

	private String _photoTitleName;

	private ArrayList<IBinaryFile> _imageCollection = new ArrayList<IBinaryFile>();

	public ContentView(Context context)
	{
		this(context, null);
	}

	public ContentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context)
	{
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		this.setOrientation(VERTICAL);
		this.setBackgroundResource(R.drawable.white_bg);
	}
	
	public void initParams(OnEntityDeleted photoDeleted, View rootView, String photoTitleName)
    {
	    this._photoDeleted = photoDeleted;
	    _rootView = rootView;
	    _photoTitleName = photoTitleName;
    }

	@Override
	public int rebuildContentPanel(Context context, List<? extends IContentItem> collection) throws Exception
	{
		// Clears the old rows and list first so repeated rebuilds do not duplicate entries.
		this.removeAllViews();
		_imageCollection.clear();
		int visibleCount = 0;
		if(collection != null)
		{
			// Every element must be an IBinaryFile; anything else fails the cast during iteration.
			for(IBinaryFile binaryFile : (List<IBinaryFile>)collection)
			{
				if(!binaryFile.isDeleted())
				{
					// A spacer precedes every row except the first. Example: three non-deleted
					// files give three rows, two spacers and a return of 3.
					if (visibleCount > 0)
					{
						this.addView(new VerticalSpacer(context));
					}
					
					_imageCollection.add(binaryFile);
					
					// The shared list is passed while still filling; at this call it holds files
					// up to and including this one.
					View newContent = new PhotoRowBuilder(context, binaryFile, _photoDeleted, _isDone, _rootView, _imageCollection, _photoTitleName, binaryFile).build();
					this.addView(newContent);
					visibleCount++;
				}
			}
		}

		// Returns 0 for a null list or when every item is deleted.
		return visibleCount;
	}
	
	@Override
    public void setReadOnly(boolean isDone)
    {
	    // Only rows built by a later rebuildContentPanel use this flag.
	    this._isDone = isDone;
    }
}
