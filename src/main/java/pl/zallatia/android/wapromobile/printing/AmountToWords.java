/*
 * Spells a monetary amount out in Polish words for printing, in złoty and grosz. ToWords splits
 * the value into an integer part and two-digit cents, then breaks the integer into billion,
 * million, thousand and unit groups of three digits. For each nonzero group it appends the group
 * words from rzad and the noun form chosen by odmiana; the unit group and its currency word are
 * always appended. The word tables are built once in the constructor and only read afterwards, and
 * every entry ends in a space, so the spelled-out words carry a trailing space.
 */
package pl.zallatia.android.wapromobile.printing;

import java.util.Vector;

import pl.zallatia.android.wapromobile.SysUtils;

public class AmountToWords {

    private String zero;
    private Vector<String> jednosci;
    private Vector<String> dziesiatki;
    private Vector<String> setki;
    private Vector<String> tysiace;
    private Vector<String> miliony;
    private Vector<String> miliardy;
    private Vector<String> waluta;
    private Vector<String> walutaGrosze;


    public AmountToWords() {
        initPL();
    }

    /**
     * Fills the lookup tables: list position is the digit value, and each three-entry noun list is
     * ordered by the form index that odmiana returns.
     */
    void initPL() {
        zero = "zero ";

        // Index 0 is empty so that a zero units digit adds nothing; indices 10 to 19 hold the
        // teens, which rzad looks up directly by the last two digits.
        jednosci = new Vector<String>();
        jednosci.add("");
        jednosci.add("jeden ");
        jednosci.add("dwa ");
        jednosci.add("trzy ");
        jednosci.add("cztery ");
        jednosci.add("pięć ");
        jednosci.add("sześć ");
        jednosci.add("siedem ");
        jednosci.add("osiem ");
        jednosci.add("dziewięć ");
        jednosci.add("dziesięć ");
        jednosci.add("jedenaście ");
        jednosci.add("dwanaście ");
        jednosci.add("trzynaście ");
        jednosci.add("czternaście ");
        jednosci.add("piętnaście ");
        jednosci.add("szesnaście ");
        jednosci.add("siedemnaście ");
        jednosci.add("osiemnaście ");
        jednosci.add("dziewiętnaście ");

        dziesiatki = new Vector<String>();
        // Indices 0 and 1 are empty because rzad only reads this list when the last two digits
        // exceed 19.
        dziesiatki.add("");
        dziesiatki.add("");
        dziesiatki.add("dwadzieścia ");
        dziesiatki.add("trzydzieści ");
        dziesiatki.add("czterdzieści ");
        dziesiatki.add("pięćdziesiąt ");
        dziesiatki.add("sześćdziesiąt ");
        dziesiatki.add("siedemdziesiąt ");
        dziesiatki.add("osiemdziesiąt ");
        dziesiatki.add("dziewięćdziesiąt ");

        setki = new Vector<String>();
        setki.add("");
        setki.add("sto ");
        setki.add("dwieście ");
        setki.add("trzysta ");
        setki.add("czterysta ");
        setki.add("pięćset ");
        setki.add("sześćset ");
        setki.add("siedemset ");
        setki.add("osiemset ");
        setki.add("dziewięćset ");

        tysiace = new Vector<String>();
        tysiace.add("tysiąc ");
        tysiace.add("tysiące ");
        tysiace.add("tysięcy ");

        miliony = new Vector<String>();
        miliony.add("milion ");
        miliony.add("miliony ");
        miliony.add("milionów ");

        miliardy = new Vector<String>();
        miliardy.add("miliard ");
        miliardy.add("miliardy ");
        miliardy.add("miliardów ");

        waluta = new Vector<String>();
        waluta.add("złoty ");
        waluta.add("złote ");
        waluta.add("złotych ");
        walutaGrosze = new Vector<String>();
        walutaGrosze.add("grosz ");
        walutaGrosze.add("grosze ");
        walutaGrosze.add("groszy ");
    }

    // Words for a three-digit group; "zero " when the whole amount (n2) is zero.
    private String rzad(int n, int n2) {
        if (n2 == 0)
            return zero;
        n %= 1000;
        int last2 = n % 100;
        int last = last2 % 10;
        // Example: n = 345 gives last2 45 and last 5, so the result is "trzysta " + "czterdzieści
        // " + "pięć "; n = 0 with a nonzero total yields an empty string.
        String t = setki.elementAt((n - last2) / 100);
        if (last2 > 19)
            t += dziesiatki.elementAt((last2 - last) / 10) + jednosci.elementAt(last);
        else
            t += jednosci.elementAt(last2);
        return t;
    }

    // Index of the grammatical form: 0 for one, 1 for 2-4 endings, 2 otherwise.
    private int odmiana(int n) {
        if (n == 1)
            return 0;
        // Examples: 12 and 112 fall in 5..21 and get 2, 22 gets 1, and 0, 25 and 101 get 2.
        int t = n % 100;
        if ((t > 4) && (t < 22))
            return 2;
        t = n % 10;
        if ((t < 2) || (t > 4))
            return 2;
        return 1;
    }
    
    private double[] myModf(double value){
    	// The cast truncates toward zero, so the fraction keeps the sign of value.
    	double interPart = (int)value;
    	double fractPart = value - interPart;
    	return new double[] {interPart, fractPart};    	
    }
    
    public String ToWords(double val, boolean cutCents){
    	String text = new String("");
    	
    	double[] result = myModf(val);
    	double interpartOfVal = result[0];
    	double fractPartOfVal = result[1];
    	
    	int integ = (int) interpartOfVal;
    	// Cents are the fraction times 100 passed through SysUtils.zaokr and then truncated; a
    	// result of 100 is carried into the integer part.
    	int fr = (int) SysUtils.zaokr(fractPartOfVal * 100, 4);
    	if (fr == 100) {
    		integ++;
    		fr = 0;
    	}
		int n = integ;
		// Example: 1000 gives n0 0 and n1 1, so the text becomes "jeden tysiąc " followed by an
		// empty unit group and "złotych ".
		int n0 = n % 1000;
		int n1 = ((n % 1000000) - n0) / 1000;
		int n2 = ((n % 1000000000) - n0 - n1) / 1000000;
		int n3 = (n - n0 - n1 - n2) / 1000000000;
	
		if (n3 > 0)
			text += rzad(n3, n0 + n1 + n2 + n3) + miliardy.elementAt(odmiana(n3));
		if (n2 > 0)
			text += rzad(n2, n0 + n1 + n2 + n3) + miliony.elementAt(odmiana(n2));
		if (n1 > 0)
			text += rzad(n1, n0 + n1 + n2 + n3) + tysiace.elementAt(odmiana(n1));
		// The unit group is added even when it is zero; rzad returns "zero " only when every group
		// is zero.
		text += rzad(n0, n0 + n1 + n2 + n3) + waluta.elementAt(odmiana(n0));
		// With cutCents the cents are spelled out, so 50 gives "pięćdziesiąt groszy " and 0 gives
		// "zero groszy "; otherwise they appear as digits such as "50/100" with no trailing space.
		if (cutCents)
			text += rzad(fr, fr) + walutaGrosze.elementAt(odmiana(fr));
		else
			text += String.format("%d/100", fr);
    	
    	return text;
    }
}
