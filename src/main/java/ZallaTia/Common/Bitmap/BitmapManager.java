package ZallaTia.Common.Bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;

/**
 * Klasa zarządzająca dostępem do logiki związanej z zarządzaniem zasobami; dodatkowo wspiera wykorzystanie cache'owania.
 */
public class BitmapManager {

    private static volatile BitmapManager _instance;
    private SparseArray<SoftReference<Bitmap>> _resourceBitmapCache;
    private SparseArray<SoftReference<Drawable>> _resourceDrawableCache;
    private float _screenDpi;
    private float _corrector;
    private Resources _resources;
    private boolean _isTabletWithLowerDensity;
    private int _deviceDensity;


    /**
     * Konstruktor prywatny dominujący zastosowanie wzorca SingletonFactory
     */
    private BitmapManager() {
        _resourceBitmapCache = new SparseArray<SoftReference<Bitmap>>();
        _resourceDrawableCache = new SparseArray<SoftReference<Drawable>>();
    }

    /**
     * Metoda fabrykująca
     * Wykorzystywany jest "DoubleCheckLocking"
     *
     * @return Statyka unikalna instancja obiektu
     */
    public static BitmapManager getInstance() {
        if (_instance == null) {
            synchronized (BitmapManager.class) {
                if (_instance == null) {
                    _instance = new BitmapManager();
                }
            }
        }

        return _instance;
    }

    /**
     * Funkcja zwracająca obiekt klasy Bitmap na podstawie tabeli bajtów, tablica ta może być pobrana przez wywołanie funkcji @link FileManager.readFile
     *
     * @param data      tablica bajtów
     * @param densityId docelowa gęstość
     * @return obrazek
     */
    public Bitmap createBitmap(byte[] data, Integer densityId) {
        return createBitmap(data, null, densityId);
    }

    /**
     * Funkcja zwracająca obiekt klasy Bitmap na podstawie tabeli bajtów, tablica ta może być pobrana przez wywołanie funkcji @link FileManager.readFile
     * <p>
     * </p>
     * Docelowa pojemnosc obrazka jest ustalana na podstawie gestosci docelowej
     *
     * @param data      tablica bajtów
     * @param options   opcje tworzonej bitmapy
     * @param densityId docelowa gęstość
     * @return obrazek
     */
    public Bitmap createBitmap(byte[] data, Options options, Integer densityId) {
        // The stored target density for the id, 320 by default, decides the scaling against the
        // screen DPI.
        Integer docelowaGestosc = BitmapDensityCache.getInstance().getDensity(densityId);

        if (options == null) {
            options = new Options();
        }
        // Set even on caller-supplied options, so those are modified in place.
        options.inPurgeable = true;

        // A null data array throws here; undecodable data gives null, which is returned unscaled.
        Bitmap temp = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        if (temp != null && docelowaGestosc.intValue() != _screenDpi) {

            // Example: a 480 source on a 320 screen gives scale 1.5, so a 300x300 image becomes
            // 200x200.
            float scale = docelowaGestosc.intValue() / _screenDpi;

            Bitmap t = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth() / scale),
                    (int) (temp.getHeight() / scale), true);

            // The decoded image is recycled only when scaling produced a new object.
            if (temp != t) {
                temp.recycle();
            }
            temp = t;
        }

        return temp;
    }

    /**
     * Funkcja zwracajaca tablice bajtów na podstawie obiektu Bitmap
     *
     * @param bitmap    obrazek
     * @param imageType Format wyjściowy obrazka
     * @return tablica bajtów
     */
    public byte[] getByteArray(Bitmap bitmap, CompressFormat imageType) {
        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        // Quality 100 is ignored by lossless formats such as PNG.
        bitmap.compress(imageType, 100, bitmapStream);
        return bitmapStream.toByteArray();
    }

    /**
     * Funkcja zwracajaca tablice bajtów na podstawie obiektu Bitmap w formacie jpeg
     *
     * @param bitmap obrazek
     * @return tablica bajtów
     */
    public byte[] getByteArray(Bitmap bitmap) {
        return getByteArray(bitmap, CompressFormat.JPEG);
    }

    /**
     * Funkcja zwracajaca rzeczywistą gęstość wyświetlacza na którym wykonywana jest aplikacja
     *
     * @return wartość rzeczywistej gęstości wyrażona w pikselach
     */
    public int getDeviceDensity() {
        return _deviceDensity;
    }

    /**
     * Funkcja zwracająca pustą przezroczystą Drawable
     *
     * @return pusta Drawable
     */
    public Drawable getEmptyDrawable() {
        return new Drawable() {

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public int getOpacity() {
                // Reports no opacity for the empty drawable.
                return PixelFormat.UNKNOWN;
            }

            @Override
            public void draw(Canvas canvas) {
            }
        };
    }

    /**
     * Funkcja zwracająca bitmapę o rozdzielczości identycznej ze zdefiniowaną w systemie
     * <p>
     * Dodatkowo metoda ta uczestniczy w systemie cache'owania referencji do obiektów Bitmap (w tym przypadku wykorzystywane są
     * obiekty klasy @link Bitmap)
     * </p>
     *
     * @param resourceId identyfikator obrazka
     * @return Bitmapa
     */
    public Bitmap getResourceBitmap(int resourceId) {
        Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inTargetDensity = (int) _screenDpi;
        return getResourceBitmap(resourceId, opts, true);
    }

    /**
     * Funkcja zwracająca bitmapę o rozdzielczości identycznej ze zdefiniowaną w systemie, jednakże za pomocą parametrów możą
     * zostać zmodyfikowane precyzyjne informacje dla wyodbrębnionej bitmapy.
     * <p>
     * Dodatkowo metoda ta uczestniczy w systemie cache'owania referencji do obiektów Bitmap (w tym przypadku wykorzystywane są
     * obiekty klasy @link Bitmap)
     * </p>
     *
     * @param resourceId identyfikator obrazka
     * @param options    Obiekt nastaw używanych do wyodrębnienia bitmapy
     * @param cachable   czy przeskalowana bitmapa ma zostać zapamiętana w cache
     * @return Bitmapa
     */
    public Bitmap getResourceBitmap(int resourceId, Options options, boolean cachable) {
        Bitmap bitmap = null;
        // Cached entries whose soft reference was cleared or whose bitmap was recycled are dropped
        // and decoded again.
        SoftReference<Bitmap> reference = _resourceBitmapCache.get(resourceId);
        if (reference != null) {
            bitmap = reference.get();
            if (bitmap == null || bitmap.isRecycled()) {
                _resourceBitmapCache.remove(resourceId);
                bitmap = null;
            } else {
                return bitmap;
            }
        }

        if (options == null) {
            bitmap = BitmapFactory.decodeResource(_resources, resourceId);
        } else {
            bitmap = BitmapFactory.decodeResource(_resources, resourceId, options);
        }

        if (bitmap != null) {
            // Scaling by the corrector and caching only happen on screens of 320 DPI and above;
            // lower densities return the decoded bitmap uncached.
            if (!_isTabletWithLowerDensity) {
                Bitmap temp = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * _corrector),
                        (int) (bitmap.getHeight() * _corrector), false);
                // The decoded bitmap is recycled when a scaled copy was made, so only the scaled
                // one is cached.
                if (bitmap != temp) {
                    bitmap.recycle();
                }
                if (cachable) {
                    _resourceBitmapCache.put(resourceId, new SoftReference<Bitmap>(temp));
                }
                bitmap = temp;
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Funkcja zwracająca bitmapę nadającą się do operacji scalania
     * <p>
     * Dodatkowo metoda ta uczestniczy w systemie cache'owania referencji do obiektów Bitmap (w tym przypadku wykorzystywane są
     * obiekty klasy @link Bitmap)
     * </p>
     *
     * @param resourceId identyfikator obrazka
     * @return Bitmapa
     */
    public Bitmap getResourceBitmapForMerge(int resourceId) {
        Options options = new BitmapFactory.Options();
        // Mutable so a Canvas can draw on it; this bitmap is never cached.
        options.inMutable = true;
        return BitmapFactory.decodeResource(_resources, resourceId, options);
    }

    /**
     * Funkcja zwracająca obiekt Drawable odpowiadający za przekazanon id zasobu
     * <p>
     * Dodatkowo metoda ta uczestniczy w systemie cache'owania referencji do obiektów Drawable (w tym przypadku wykorzystywane są
     * obiekty klasy @link BitmapDrawable)
     * </p>
     *
     * @param resourceId identyfikator zasobu
     * @return obiekt Drawable
     */
    public Drawable getResourceDrawable(int resourceId) {
        if (_isTabletWithLowerDensity) {
            Drawable res = null;
            SoftReference<Drawable> ref = _resourceDrawableCache.get(resourceId);
            if (ref != null) {
                res = ref.get();
                if (res == null) {
                    _resourceDrawableCache.remove(resourceId);
                }
            }
            if (res == null) {
                // Overwrites the shared display metrics density so getDrawable decodes at the
                // configured DPI; this affects every later use of those resources.
                _resources.getDisplayMetrics().densityDpi = (int) _screenDpi;
                res = _resources.getDrawable(resourceId);
                _resourceDrawableCache.put(resourceId, new SoftReference<Drawable>(res));
            }

            return res;
        } else {
            Bitmap bitmap = getResourceBitmap(resourceId);
            if (bitmap == null) {
                return _resources.getDrawable(resourceId);
            }
            // Reuses the cached scaled bitmap, so recycling it elsewhere would break cached
            // drawables.
            return new BitmapDrawable(bitmap);
        }
    }

    /**
     * Funkcja zwracajaca rozmiar DPI ekranu, na którym jest wyświetlana kontrolka
     *
     * @return rozmiar DPI
     */
    public float getScreenDpi() {
        return _screenDpi;
    }

    /**
     * Funkcja ustalająca rozmiar DPI ekranu
     *
     * @param dpi rozmiar DPI ekranu
     */
    public void setScreenDpi(float dpi) {
        _screenDpi = dpi;
    }

    /**
     * Funkcja inicjalizująca menedżera bitmap
     *
     * @param screenDpi     rozmiar DPI ekranu
     * @param resources     zasoby aplikacji
     * @param corrector     współczynnik skalowania bitmap z zasobów
     * @param deviceDensity rzeczywista gęstość wyświetlacza
     */
    public void initialize(float screenDpi, Resources resources, float corrector, int deviceDensity) {
        setScreenDpi(screenDpi);
        _resources = resources;
        _corrector = corrector;
        // Below 320 DPI the resource paths switch to the drawable cache without the corrector.
        _isTabletWithLowerDensity = _screenDpi < DisplayMetrics.DENSITY_XHIGH;
        _deviceDensity = deviceDensity;
    }

    /**
     * Funkcja ładuje obrazek z pliku z podanej lokalizacji
     *
     * @param path Lokalizacja obrazka
     * @return Bitmapa
     */
    public Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Funkcja tworzy kwadratową miniaturke obrazka, wycinając jego środek
     *
     * @param data      tablica bajtów
     * @param densityId docelowa gęstość
     * @return miniaturka
     */
    public Bitmap loadThumbnail(byte[] data, Integer densityId) {
        // Throws if the data cannot be decoded, since the result is used without a null check.
        Bitmap resultBitmap = createBitmap(data, densityId);
        int width = resultBitmap.getWidth();
        int height = resultBitmap.getHeight();
        Bitmap result;
        if (width > height) {
            // Example: an 800x600 image is cropped to 600x600 starting at x = 100.
            result = Bitmap.createBitmap(resultBitmap, (width - height) / 2, 0, height, height);
        } else {
            result = Bitmap.createBitmap(resultBitmap, 0, (height - width) / 2, width, width);
        }

        if (result != resultBitmap) {
            resultBitmap.recycle();
        }

        return result;
    }

    /**
     * Funkcja skaluje bitmapę do pojemnosci obecnie wyuzywanej
     *
     * @param bitmap obrazek
     * @return przeskalowany obrazek
     */
    public Bitmap scaleBitmapToCurrentDensity(Bitmap bitmap) {
        if (bitmap != null) {
            int density = bitmap.getDensity();
            // Example: a 160 DPI bitmap on a 320 DPI screen doubles in size; the input is recycled
            // when a copy is made.
            float scale = _screenDpi / density;

            if (scale != 1.0) {
                Bitmap t = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                        (int) (bitmap.getHeight() * scale), true);

                if (t != bitmap) {
                    bitmap.recycle();
                }
                bitmap = t;
            }
            return bitmap;
        }

        return null;
    }
}
