package ZallaTia.Common.Bitmap;

import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Klasa do zapisywania dokładnych rozdzielczości w przypadku skojarzonych z nimi obiektów
 */
public class BitmapDensityCache {

	/**
	 * Stała dla rozdzielczości XXHpi
	 */
	public static final int XXHDPI = DisplayMetrics.DENSITY_XXHIGH;
	
	private static volatile BitmapDensityCache _instance;
	/**
	 * cache rozdzienczosci dla poszczegolnych bitmap w formacie hashMap<identyfikator obiektu, rozdzielczosc>
	 */
	private Map<Integer, Integer> _densityMap;
	
	/**
     * Metoda fabrykująca
     *
     * @return Statyka unikalna instancja obiektu
     */
    public static BitmapDensityCache getInstance() {
         if (_instance == null) {
        	 synchronized (BitmapDensityCache.class) {
        		 if (_instance == null) {
        			 _instance = new BitmapDensityCache();
				}
			}
         }
         return _instance;
	}
	
	/**
     * Funkcja dodajaca obiekt do hashMapy<identyfikator obiektu, rozdzielczosc>
     *
     * @param id      identyfikator obiektu na map
     * @param density Gęstość
     */
    public void add(Integer id, float density) {
    	// A density of exactly 1.0 maps to 320 and any other value to 480.
    	Integer densityInt = DisplayMetrics.DENSITY_XHIGH;
    	if (density == 1.0) {
			densityInt = DisplayMetrics.DENSITY_XHIGH;
		} else {
			densityInt = XXHDPI;
		}
    	// initialize must run before add, otherwise the map is null.
    	_densityMap.put(id, densityInt);
	}
    
    /**
     * Funkcja pobierajaca obiekt z hashMap
     *
     * @param id      identyfikator obiektu na map
     * @return Wartość rozdzielczości
     */
    public Integer getDensity(Integer id) {    	
    	// Null or unknown ids fall back to 320.
    	return (id != null && _densityMap.containsKey(id)) ? _densityMap.get(id) : DisplayMetrics.DENSITY_XHIGH; 
	}
    
    /**
     * Funkcja inicjalizująca wewnętrzne dane
     */
    public void initialize() {
    	if (_densityMap == null) {
			_densityMap = new HashMap<Integer, Integer>();
		}
    }
	
}
