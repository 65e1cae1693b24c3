package ZallaTia.Controls;

import ZallaTia.Common.Dimensions;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;

import android.view.View;
import android.view.ViewGroup;

/**
 * Klasa zarzadzająca skalowaniem dynamicznych rozmiarów kontrolek.
 */
public class DisplayMeasure {

  /**
   * Double-checked lazy singleton. volatile makes the fully constructed instance visible to other
   * threads.
   */
  private static volatile DisplayMeasure _instance;
  private float _density = 0f;
  private int _titleHeight = 60;
  
  /**
   * Zwraca istniejącą instancję lub tworzy nową przy pierwszym wywołaniu.
   * @return Instancja klasy skalującej
   */
  public static DisplayMeasure getInstance() {
	if (_instance == null) {
	  synchronized (DisplayMeasure.class) {
		if (_instance == null) {
		  _instance = new DisplayMeasure();
        }
      }
    }
		  
	return _instance;
  }

  private DisplayMeasure() {
  }
    
  /**
   * Metoda obsługująca automatyczne rozciąganie kontrolna na 100%. 
   * @param control Docelowa kontrolka.
   * @param width Rozmiar docelowy.
   * @param height Rozmiar docelowy.
   * @param minWidth Rozmiar minimalny.
   * @param minHeight Rozmiar minimalny.
   * @return Właściwe dimensions
   */
  public Dimensions calculateDimensions(View control,
      Unit width, Unit height,
      Unit minWidth, Unit minHeight) {
    int parentWidth = 0;
    int parentHeight = 0;
    
    View parent = (View) control.getParent();
    
    // Lengths are taken in dip, like a Pixel unit, because the result is scaled to pixels below.
    if (parent != null) {
      parentWidth = scaleDipLength(parent.getWidth());
      parentHeight = scaleDipLength(parent.getHeight());
    } 
    // When there is no parent or it has not been laid out, the screen's size is used.
    if (parentWidth == 0) {
      parentWidth = scaleDipLength(control.getResources().getDisplayMetrics().widthPixels);
    }
    if (parentHeight == 0) {
      parentHeight = scaleDipLength(control.getResources().getDisplayMetrics().heightPixels);
    }

    int wrappedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    int wrappedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    int mWidth = wrappedWidth;
    int mHeight = wrappedHeight;
    
    if (width != null) {
      mWidth = calculateLength(width, parentWidth);    
    }
    
    if (minWidth != null) {
      int tempWidth = calculateLength(minWidth, parentWidth);
      
      // A negative width such as WRAP_CONTENT is always replaced by a given minimum.
      if (tempWidth > mWidth || mWidth < 0) {
        mWidth = tempWidth;
      }
    }
    
    if (height != null) {
      mHeight = calculateLength(height, parentHeight);
    }
    
    if (minHeight != null) {
      int tempHeight = calculateLength(minHeight, parentHeight);
      
      if (tempHeight > mHeight || mHeight < 0) {
        mHeight = tempHeight;
      }
    } 

    // Note that negative values like WRAP_CONTENT (-2) pass through scalePixelLength unchanged.
    return new Dimensions(
        scalePixelLength(mWidth),
        scalePixelLength(mHeight));
  }

  /**
   * Odczytaj właściwą jednostkę rozciągania.
   * @param unit W jednostkach [px] lub [%]
   * @param length Docelowa długość / szerokość.
   * @return Przeskalowana wartość.
   */
  public int calculateLength(Unit unit, int length) {
    int result = 0;

    if (unit != null) {
      switch (unit.getUnitType()) {
        case Percent:
          // A percentage of a zero or negative length gives 0.
          if (length > 0) {
            result = calculatePercentLength(unit.getLength(), length);
          }
          break;
        case Pixel:
          result = unit.getLength();
          break;
        default:
          result = 0;
          break;
      }
    }

    return result;
  }

  /**
   * Metoda obliczajaca wartosc w pixelach z ustawionego zakresu dla control.
   * @param percent Procentowo.
   * @param length Docelowa długość / szerokość.
   */
  public int calculatePercentLength(int percent, int length) {
    double p = percent;
    double l = length;

    // For example, 25 percent of 480 is 120; fractions are truncated.
    return (int) ((p / 100) * l);
  }
  
  public int getTitleHeight() {
    // Returns half of the stored title height, scaled to pixels; the default 60 gives 30 scaled.
    return scalePixelLength(_titleHeight / 2);
  }

  /**
   * Inicjalizacja wstepna.
   * @param density Gęstość fizyczna ekranu/pixele
   */
  public void initialize(float density) {
	_density = density;
  }
  
  public int scaleDipLength(int length) {
    int result = length;

    if (length >= 0) {
      // This converts pixels to dip, rounding to nearest, so with density 2, 9 px gives 5.
      // Negative input is returned as is.
      result = (int) ((length / _density) + 0.5f);
    }

    return result;
  }

  public OffsetValue scalePixelOffset(OffsetValue offsetValue) {
    OffsetValue result = null;
    
    if (offsetValue != null) {
      int left = scalePixelLength(offsetValue.getLeft());
      int top = scalePixelLength(offsetValue.getTop());
      int right = scalePixelLength(offsetValue.getRight());
      int bottom = scalePixelLength(offsetValue.getBottom());
      result = new OffsetValue(left, top, right, bottom);
    }
    
    return result;
  }
  
  public float scaleDipLength(float length) {
    float result = length;

    if (length >= 0) {
      result = length / _density;
    }

    return result;
  }

  public float scaleDbFontSize(float fontSize) {
	return fontSize * 1.5f;
  }

  public float scaleFontSize(float length) {
    return (length * _density) + 0.5f;
  }

  public float scalePixelLength(float length) {
    float result = length;

    if (length >= 0) {
      result = (length * _density) + 0.5f;
    }

    return result;
  }
 
  /**
   * Rounds to nearest: with density 1.5, 7 becomes (int)(10.5+0.5) = 11. Negative values pass
   * through, so layout constants survive.
   */
  public int scalePixelLength(int length) {
    int result = length;

    if (length >= 0) {
      result = (int) ((length * _density) + 0.5f);
    }

    return result;
  }

  public void setTitleHeight(int titleHeight) {
    _titleHeight = titleHeight;
  }
}
