/*
 * Turns a tag template into a regular expression for checking scanned codes, and pulls tagged
 * values out of a code. A tag's name is the text between the last "|" before the tag and the tag
 * itself, and its value is read from the code after that name up to the next "|".
 */
package ZallaTia.Controls.BarcodeScanner.Util;

import java.util.regex.Pattern;

public class QRCodeUtils {
    private static String preparePattern(String pattern) {
        // Each tag such as <num> becomes the lazy wildcard ".*?", so any text may stand where a
        // tag was; the rest of the template is used as regex syntax unchanged.
        return pattern.replaceAll("<.*?>", ".*?");
    }

    public static boolean isCodeCorrect(String code, String pattern) {
        // matches() needs the whole code to fit the pattern, not just part of it.
        return Pattern.compile(preparePattern(pattern)).matcher(code).matches();
    }

    private static String findNameForTag(String pattern, String tag) {
        if (pattern != null && tag != null) {
            // Example: pattern "A|NR<num>|X<x>" with tag "num" gives tagStart 4, the prefix
            // "A|NR", splitter 1 and the name "NR". With no "|" before the tag, lastIndexOf gives
            // -1 and the name starts at index 0.
            int tagStart = pattern.indexOf("<" + tag + ">");
            if (tagStart > -1) {
                String tagPartWithSplitter = pattern.substring(0, tagStart);
                int splitterPosition = tagPartWithSplitter.lastIndexOf("|");
                return pattern.substring(splitterPosition + 1, tagStart);
            }
        }
        return null;
    }

    public static String getValueByTag(String code, String pattern, String tag) {
        String name = findNameForTag(pattern, tag);
        String value = "";
        if (name != null) {
            int nameLength = name.length();
            // Example: code "A|NR123|X9" with name "NR" gives startValue 2, then "123|X9", cut at
            // the "|" to "123". A name missing from the code leaves the value "".
            int startValue = code.indexOf(name);
            if (startValue > -1) {
                value = code.substring(startValue + nameLength, code.length());
            }
            int endValue = value.indexOf("|");
            if (endValue > -1) {
                value = value.substring(0, endValue);
            }
        }
        return value;
    }
}
