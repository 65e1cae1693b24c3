/*
 * Supplies icons to shared code through IBinaryService by turning numeric keys into Android
 * drawables or bitmaps from the app's resources. One lazily created instance is shared by the
 * process, and initialize must hand it a Context before getDrawable or getBitmap run, since both
 * read resources through that stored context. getDrawable returns Drawables from ContextCompat.
 * getBitmap either decodes a resource with BitmapFactory or renders a Drawable onto a new canvas.
 * A key with no case yields null, and the two methods use separate key sets, so one number can
 * select different images in each.
 */
package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Service.Binary.IBinaryService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import pl.zallatia.android.wapromobile.R;

public class BinaryService implements IBinaryService
{
	private static final long serialVersionUID = 3406521948363108019L;
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile BinaryService _instance = null;
	/**
	 * Set only by initialize and null until then; both lookup methods read resources through it.
	 */
	private Context _context = null;
	
	private BinaryService()
	{
	}
	
	public static BinaryService getInstance()
	{ 	    
		// The outer check skips locking once the instance exists; the inner check, inside the
		// lock, stops two threads that both saw null from each creating an instance.
		if (_instance == null) 
		{
			synchronized(BinaryService.class) 
			{
				if (_instance == null)
					_instance = new BinaryService();
			}
		}
	     
		return _instance;
	}
	
	@Override
	public Drawable setTint(Drawable drawable, int color) {
		return ColorManager.setTint(drawable, color);
	}
	
	@Override
	public Bitmap drawableToBitmap(Drawable drawable)
	{
	    // A BitmapDrawable already holds a bitmap, so that bitmap is returned rather than redrawn.
	    if (drawable instanceof BitmapDrawable)
	        return ((BitmapDrawable) drawable).getBitmap();
	    
	    // Other drawables are drawn at their intrinsic size into a new ARGB_8888 bitmap; setBounds
	    // comes first because a Drawable paints only inside its bounds.
	    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap); 
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	
	    return bitmap;
	}

	@Override
	public void clearCache() {}

	@Override
	public Drawable getDrawable(Integer resId)
	{
		Drawable result = null;
		// Switching on the Integer unboxes it, so a null key throws NullPointerException; a key
		// without a case leaves result null.
		switch (resId) {
	        case 100:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ic_dokumenty_handlowe);
	        	break;
	        case 101:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ic_dokumenty_zamowienia);
	        	break;
	        case 102:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ic_dokumenty_zamowienia_zewnetrzne);
	        	break;
	        case 103:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ic_dokumenty_magazynowe);
	        	break;
	        case 104:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ic_dokumenty_finansowe);
	        	break;
	        case 105:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ic_dokumenty_rozliczenia);
	        	break;
	        case 106:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_shopping_cart);
	        	break;
	        case 107:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ic_ankiety);
	        	break;
	        // These three keys also appear in getBitmap, where all of them map to one shared image
	        // instead.
	        case 1277:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_car);
	        	break;
	        case 1278:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_call);
	        	break;
	        case 1280:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_mail);
	        	break;
	        case 10000:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_kalendarz);
	        	break;
	        case 10001:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_klienci);
	            break;
	        case 10002:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_produkty);
	            break;
	        case 10003:
	            result = ContextCompat.getDrawable(_context, R.drawable.ico_zamowienia);
	            break;
	        case 10004:
	            result = ContextCompat.getDrawable(_context, R.drawable.ico_handel);
	            break;
	        case 10005:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_magazyn);
	            break;
	        case 10006:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_finanse);
	            break;
	        case 10007:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_trasowka);
	            break;
	        case 10008:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_raporty);
	            break;
	        case 10009:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_wiadomosci);
	            break;
	        case 10010:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_replikacja);
	            break;
	        case 10011:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_start_day);
	        	break;
	        case 10012:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_end_day);
	        	break;
	        case 10013:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_ankiety);
	        	break;
	        case 11001:
	        	result = ContextCompat.getDrawable(_context, R.drawable.ico_add_circle);	        	
	        	break;
	    }
	        
		return result;
	}
	
	/**
	 * Renders the resource through a Drawable instead of BitmapFactory, so resources that are not
	 * encoded raster images can still become bitmaps, sized to the drawable's intrinsic width and
	 * height.
	 */
	private static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
		Drawable drawable = ContextCompat.getDrawable(context, drawableId);

		// Below Lollipop the drawable goes through DrawableCompat.wrap, and mutate gives it its
		// own state, so changes to it do not reach other drawables loaded from the same resource.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			drawable = DrawableCompat.wrap(drawable).mutate();
		}
		
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		
		return bitmap;
	}

	@Override
	public Bitmap getBitmap(Integer resId) throws Exception 
	{
		Bitmap result = null;
		// Most keys are decoded with BitmapFactory.decodeResource; keys 300, 301, 1277, 1278 and
		// 1280 are rendered by getBitmapFromVectorDrawable instead. As in getDrawable, a null key
		// throws on unboxing and an unmatched key returns null.
		switch (resId) 
		{ 
	        case 0:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_header_product);
	            break;
	        case 1:
	            result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_header_services);
	            break;
	        case 2:
	            result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_header_packages);
	            break;
	        case 11:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_warning_box);
	            break;
	        case 200:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_more_horizontal);
	            break;
	        case 201:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.separator);
	            break;
	        case 300:
	        	result = getBitmapFromVectorDrawable(_context, R.drawable.ico_call);
	        	break;
	        case 301:
	        	result = getBitmapFromVectorDrawable(_context, R.drawable.ico_mail);
	            break;
	        case 401:
	            result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.folder);
	            break;
	        case 402:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.xml_file_document);
	            break;
	        case 411:
	            result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_device);
	            break;
	        case 412:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_printer);
	            break;
	        case 413:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_smartphone);
	        	break;
	        case 501:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.button_minus_down);
	            break;
	        case 502:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.button_plus_down);
	            break;
	        case 1027:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_calendar_email_white);
	            break;
	        case 1028:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_calendar_email_white_small);
	            break;
	        case 1031:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_calendar_phone_white);
	            break;
	        case 1032:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_calendar_phone_white_small);
	            break;
	        case 1033:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_calendar_visit_white);
	            break;
	        case 1034:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_calendar_visit_white_small);
	            break;
	        case 1036:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_priority_wapro_normal);
	            break;	
	        case 1037:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_priority_normal);
	            break;
	        case 1038:
	            result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_priority_low);
	            break;
	        case 1039:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_priority_high);
	            break;
	        case 1277:
	        case 1278:
	        case 1280:
	        	result = getBitmapFromVectorDrawable(_context, R.drawable.ico_call_person);
	        	break;
	        case 1418:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_priority_unknown);
	            break;		        
	        case 10007:
	        	result = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ico_trasowka);
	        	break;
    	}
        
		return result;
    }
	
	/**
	 * Must run before getDrawable or getBitmap; a later call replaces the context for every user
	 * of the shared instance.
	 */
	public void initialize(Context context) 
    {
        this._context = context;
    }
}
