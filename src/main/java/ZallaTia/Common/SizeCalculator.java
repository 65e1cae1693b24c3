package ZallaTia.Common;

import java.text.NumberFormat;

/**
 * Klasa obslugująca obliczanie rozmiarów
 *
 */
public class SizeCalculator {

	/** Liczba kilo */
    private static final int _kiloByte = 1024;

	/** Liczba Mega */
    private static final int _megaByte = _kiloByte * _kiloByte;
	
	/**
	 * Zwraca rozmiar w b, kb lub mb
	 *
     * @param sizeByte Wielkość w bajtach
	 * @return w odpowiedniej postaci
	 */
	public static final String byteToDisplayByte (int sizeByte) {
		StringBuilder sb = new StringBuilder();
		// The thresholds are strict and the division is integer, so values are truncated. For
		// example, 10 MB exactly gives "10240 kB", and 15,000,000 bytes gives "14 MB".
		if (sizeByte > (10 * _megaByte)) {
			sb.append(sizeByte / _megaByte);
            sb.append(" MB");
		}
		else if (sizeByte > (10 * _kiloByte)) {
			sb.append(sizeByte / _kiloByte);
			sb.append(" kB");
		}
		else {
			sb.append(sizeByte); 
			sb.append(" B");
		}
		return sb.toString();
	}
	
	/**
	 * Zwraca rozmiar w b, kb lub mb
	 *
     * @param dataSize Wielkość w bajtach
	 * @return rozmiar w odpowiedniej postaci
	 */
	public static final String[] byteToDisplayByteWithUnit(Integer dataSize) {
		/** 
		 * Stworzenie tablicy kolejne elementy to:
		 * Wielkość, Jednostka 
		 */
		String[] displaySize = new String[2];
	    // A null dataSize throws on unboxing. The thresholds match byteToDisplayByte. For example,
	    // 20,000 gives {"19", "kB"}.
	    if (dataSize > (10 * _megaByte)) {
	        displaySize[0] = String.valueOf(new Integer(dataSize / _megaByte));
	        displaySize[1] = "MB";
	    }
	    else if (dataSize > (10 * _kiloByte)) {
	        displaySize[0] = String.valueOf(new Integer(dataSize / _kiloByte));
	        displaySize[1] = "kB";
	    }
	    else { 
	    	displaySize[0] = dataSize.toString(); 
	    	displaySize[1] = "B";
	    }
		return displaySize;
	}
	
	/**
	 * Zwraca rozmiar w b, kb lub mb.<br>
	 * Wersja z liczbami zmiennoprzecinkowymi
	 *
	 * @param sizeByte Rozmiar w bajtach
	 * @return Wielkość w b kB MB
	 */
	public static final String byteToDisplayFloatByte(int sizeByte) {
	    NumberFormat nf = NumberFormat.getInstance();
	    nf.setMinimumFractionDigits(1);
	    nf.setMaximumFractionDigits(1);
	    StringBuilder sb = new StringBuilder();
        // This method switches unit above 1 KB or 1 MB rather than above 10, and shows one
        // fractional digit in the default locale. For example, 1536 gives "1.5 kB", or "1,5 kB"
        // where the locale uses a comma.
        if (sizeByte > _megaByte) {
            sb.append(nf.format(sizeByte / (float) _megaByte));
            sb.append(" MB");
        }
        else if (sizeByte > _kiloByte) {
            sb.append(nf.format(sizeByte / (float) _kiloByte));
            sb.append(" kB");
        }
        else {
            sb.append(sizeByte);
            sb.append(" B");
        }
        return sb.toString();
	}
	
	/**
	 * Zwraca rozmiar w b, kb lub mb.<br>
	 * Wersja dla typu long.
	 *
	 * @param sizeByte Rozmiar w bajtach
	 * @return Wielkość w b kB MB
	 */
	public static final String byteToDisplayFloatByte(long sizeByte) {
		NumberFormat nf = NumberFormat.getInstance();
	    nf.setMinimumFractionDigits(1);
	    nf.setMaximumFractionDigits(1);
	    StringBuilder sb = new StringBuilder();        
        // This is the same logic as the int overload. The float division can lose precision for
        // very large long values.
        if (sizeByte > _megaByte) {
            sb.append(nf.format(sizeByte / (float) _megaByte));
            sb.append(" MB");
        }
        else if (sizeByte > _kiloByte) {
            sb.append(nf.format(sizeByte / (float) _kiloByte));
            sb.append(" kB");
        }
        else {
            sb.append(String.valueOf(sizeByte));
            sb.append(" B");
        }
        return sb.toString();
	}

}
