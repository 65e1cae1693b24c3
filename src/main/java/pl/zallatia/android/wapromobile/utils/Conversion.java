/*
 * Turns a Java string into single-byte text for a code page chosen by an int constant, covering
 * Polish diacritics. convertToCodePage takes the string's UTF-8 bytes. Each two-byte sequence that
 * spells one of the 18 Polish letters becomes one byte from the chosen table, and every other byte
 * is copied unchanged. trimTrailingZeros strips zero fraction digits from a number string, and
 * DateToStr formats a date as year, month and day.
 */
package pl.zallatia.android.wapromobile.utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Conversion {

    /**
     * Selectors for convertToCodePage; UTF8 and any unlisted value mean the UTF-8 bytes are
     * returned unconverted.
     */
    public static final int UTF8 = 0;
    public static final int MAZOVIA = 1;
    public static final int LATIN2 = 2;
    public static final int WINDOWS_EE = 3;
    public static final int IBM_CP_852 = 4;


    /**
     * Each table holds 18 one-byte codes in a fixed order: indices 0 to 8 for ą, ć, ę, ł, ń, ó, ś,
     * ź, ż and 9 to 17 for the same letters in upper case. convertToCodePage reads them by these
     * indices, so a new table must keep this order.
     */
    private static final char[] MAZOVIA_CODE_TABLE = {'\u0086', '\u008D', '\u0091', '\u0092', '\u00A4', '\u00A2', '\u009E', '\u00A6', '\u00A7',
            '\u008F', '\u0095', '\u0090', '\u009C', '\u00A5', '\u00A3', '\u0098', '\u00A0', '\u00A1'};

    private static final char[] LATIN2_CODE_TABLE = {'\u00B1', '\u00E6', '\u00EA', '\u00B3', '\u00F1', '\u00F3', '\u00B6', '\u00BC', '\u00BF',
            '\u00A1', '\u00C6', '\u00CA', '\u00A3', '\u00D1', '\u00D3', '\u00A6', '\u00AC', '\u00AF'};

    private static final char[] WINDOWS_EE_CODE_TABLE = {'\u00B9', '\u00E6', '\u00EA', '\u00B3', '\u00F1', '\u00F3', '\u009C', '\u009F', '\u00BF',
            '\u00A5', '\u00C6', '\u00CA', '\u00A3', '\u00D1', '\u00D3', '\u008C', '\u008F', '\u00AF'};

    private static final char[] IBM_CP_852_CODE_TABLE = {'\u00A5', '\u0086', '\u00A9', '\u0088', '\u00E4', '\u00A2', '\u0098', '\u00AB', '\u00BE',
            '\u00A4', '\u008F', '\u00A8', '\u009D', '\u00E3', '\u00E0', '\u0097', '\u008D', '\u00BD'};

    /**
     * Output never grows: each converted letter turns two input bytes into one, so the UTF-8
     * length bounds the buffer, and the unused tail is cut off at the end. Example for a table
     * page: "ał" is 61 C5 82, giving two bytes, 61 and table[3].
     */
    public static byte[] convertToCodePage(String value, int codePage) throws UnsupportedEncodingException {
        //determine Bytes of a string encoded with UTF
        byte[] stringAsUTF8Bytes = value.getBytes("UTF-8");
        //write this value in same byte array (convert to one byte format)
        byte[] tempStringAsBytes = new byte[stringAsUTF8Bytes.length];
        // current bytes
        byte actBT;
        //index of last modified byte
        int tempStringAsBytesIndex = 0;
        //get the table required for the code page
        char[] actCodePageTable = null;
        //to avoid trying if there is not code page required
        boolean doConvert = true;
        switch(codePage){
            case UTF8:
                doConvert = false;
                break;
            case MAZOVIA:
                actCodePageTable = MAZOVIA_CODE_TABLE;
                break;
            case LATIN2:
                actCodePageTable = LATIN2_CODE_TABLE;
                break;
            case WINDOWS_EE:
                actCodePageTable = WINDOWS_EE_CODE_TABLE;
                break;
            case IBM_CP_852:
                actCodePageTable = IBM_CP_852_CODE_TABLE;
                break;
            default:
                doConvert = false;
                break;
        }
        //if some other codepage requested
        if(doConvert){
            //go through UTF8 bytes
            for(int i = 0; i < stringAsUTF8Bytes.length; i++){
                //only two-byte Polish letters are converted, all other bytes are copied
                switch(stringAsUTF8Bytes[i]){
                    // String.getBytes never ends the array on a lead byte such as 0xC3, so reading
                    // i+1 stays in range; a match writes one table byte and i++ skips the second
                    // input byte.
                    case (byte)0xC3:
                        //get bytes for compare
                        actBT  = stringAsUTF8Bytes[i+1];
                        switch(actBT){
                            //ó
                            case (byte)0xB3:
                                // Table entries all fit in one byte, so the cast keeps their value
                                // exactly.
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[5];
                                i++;
                                break;
                            //Ó
                            case (byte)0x93:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[14];
                                i++;
                                break;
                            // A non-Polish character with this lead byte, such as é, keeps its
                            // lead byte here; its second byte is copied on the next pass by the
                            // outer default, so the character stays in UTF-8 form.
                            default:
                                tempStringAsBytes[tempStringAsBytesIndex++] = stringAsUTF8Bytes[i];
                                break;
                        }
                        break;
                    case (byte)0xC4:
                        //get bytes for compare
                        actBT  = stringAsUTF8Bytes[i+1];
                        switch(actBT){
                            //ą
                            case (byte)0x85:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[0];
                                i++;
                                break;
                            //Ą
                            case (byte)0x84:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[9];
                                i++;
                                break;
                            //ę
                            case (byte)0x99:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[2];
                                i++;
                                break;
                            //Ę
                            case (byte)0x98:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[11];
                                i++;
                                break;
                            //ć
                            case (byte)0x87:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[1];
                                i++;
                                break;
                            //Ć
                            case (byte)0x86:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[10];
                                i++;
                                break;
                            default:
                                tempStringAsBytes[tempStringAsBytesIndex++] = stringAsUTF8Bytes[i];
                                break;
                        }
                        break;
                    // ń (0x84 here) has the same second byte as Ą under 0xC4; only the lead byte
                    // tells them apart.
                    case (byte)0xC5:
                        //get bytes for compare
                        actBT  = stringAsUTF8Bytes[i+1];
                        switch(actBT){
                            //ł
                            case (byte)0x82:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[3];
                                i++;
                                break;
                            //ń
                            case (byte)0x84:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[4];
                                i++;
                                break;
                            //ź
                            case (byte)0xba:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[7];
                                i++;
                                break;
                            //Ź
                            case (byte)0xb9:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[16];
                                i++;
                                break;
                            //Ł
                            case (byte)0x81:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[12];
                                i++;
                                break;
                            //ś
                            case (byte)0x9b:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[6];
                                i++;
                                break;
                            //Ś
                            case (byte)0x9a:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[15];
                                i++;
                                break;
                            //Ń
                            case (byte)0x83:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[13];
                                i++;
                                break;
                            //ż
                            case (byte)0xbc:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[8];
                                i++;
                                break;
                            //Ż
                            case (byte)0xbb:
                                tempStringAsBytes[tempStringAsBytesIndex++] = (byte)actCodePageTable[17];
                                i++;
                                break;
                            default:
                                tempStringAsBytes[tempStringAsBytesIndex++] = stringAsUTF8Bytes[i];
                                break;
                        }
                        break;
                    default:
                        tempStringAsBytes[tempStringAsBytesIndex++] = stringAsUTF8Bytes[i];
                        break;
                }
            }
        //otherwise change nothing, just copy the string
        } else {
            // Unconverted text reuses the UTF-8 array directly; the copy below still returns a
            // separate array.
            tempStringAsBytesIndex = stringAsUTF8Bytes.length;
            tempStringAsBytes = stringAsUTF8Bytes;
        }

        //prepare array of result size without zeros at the end
        byte[] answer = new byte[tempStringAsBytesIndex];
        //copy parts needed only (excluding zero-ed bytes)
        System.arraycopy(tempStringAsBytes, 0, answer, 0, tempStringAsBytesIndex);
        //return
        return answer;
    }

    /**
     * Returns s unchanged when it has no '.' or ','; otherwise drops trailing '0' characters and
     * then a separator left at the end. "12.500" gives "12.5", "3,00" gives "3", and "100" is kept
     * whole because it has no separator.
     */
    public static String trimTrailingZeros(String s){
        int counting = s.length() -1;
        if (s.indexOf(".") == -1  && s.indexOf(",") == -1){
            return s;
        }
        // The loop stops at index 0, so the first character is never dropped: "0.0" becomes "0".
        while(counting > 0){
            //jeśli znak zerowy zjedz go
            if(s.charAt(counting) != '0'){
                break;
            }
            counting = counting - 1;
        }
        //drop a trailing decimal separator
        if(s.charAt(counting) == ',' || s.charAt(counting) == '.') {
            counting = counting - 1;
        }
        return s.substring(0, counting + 1) ;
    }


    public  static String DateToStr(Date date)
    {
        // A new formatter per call keeps the non-thread-safe SimpleDateFormat from being shared;
        // it prints a four-digit year and two-digit month and day joined by hyphens, in the
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
