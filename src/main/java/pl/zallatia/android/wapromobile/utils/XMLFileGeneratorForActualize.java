/*
 * Writes an activation-code order as XML to wapro.update.xml in the application root directory,
 * replacing any file already there. The buyer block is filled from the Company, and the dealer
 * block from its seller details. Fixed product, variant and seat values come next, then the device
 * ANDROID_ID as the registration code and the marketing consent with its e-mail. Field values are
 * escaped, and the text is encoded in Windows-1250.
 */
package pl.zallatia.android.wapromobile.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;

public class XMLFileGeneratorForActualize {
	public static void createFile(Context context, Company company) throws FileNotFoundException {

		String buyerName = company.getCompanyName();
		String buyerNip = company.getNip();
		// String concatenation turns a null street or locum number into the text "null" in this
		// value.
		String buyerStreet = company.getStreet() + " "+ company.getLocumNumber();
		String buyerZipCode = company.getPostalCode();
		String buyerCity = company.getCity();
		String buyerSurname = company.getSurname();
		String buyerMasterName = company.getName();
		String buyerTel = company.getPhone();
		
		String buyerMobileTel;
		// Only the mobile phone, fax and e-mail are defaulted to "" here. A null name, NIP, postal
		// code, city, surname or phone is written as "null" by escape.
		if(company.getMobilePhone() == null ){buyerMobileTel = "";}
		else { buyerMobileTel = company.getMobilePhone();}
				
		String buyerFax;
		if(company.getFax() == null){buyerFax = "";}
		else{buyerFax =  company.getFax();}
				
		String buyerEmail ;
		if(company.getEmail() == null) {buyerEmail = "";}
		else{buyerEmail = company.getEmail();}
		

		// getSelerDetails is called once per field, and a null result throws NullPointerException.
		// The seller name and NIP are not defaulted to "".
		String dealerMasterName =  company.getSelerDetails().getSelerName();
		String dealerNIP =  company.getSelerDetails().getNip();
		String dealerStreet ; 
				if(company.getSelerDetails().getStreet() == null){dealerStreet =""; }
				else{dealerStreet = company.getSelerDetails().getStreet();}
		String dealerZipCode ;
		        if(company.getSelerDetails().getPostalCode() == null ){dealerZipCode ="";}
		        else{dealerZipCode = company.getSelerDetails().getPostalCode();}
		String dealerCity ; 
		        if(company.getSelerDetails().getCity() == null) {dealerCity = "" ;}
		        else{dealerCity = company.getSelerDetails().getCity() ;}
		String dealerSurname ;
		        if(company.getSelerDetails().getSurname() == null){dealerSurname = "";}
		        else{dealerSurname = company.getSelerDetails().getSurname();}
		String dealerTel ; 
		       if(company.getSelerDetails().getPhone() == null) {dealerTel = "";}
		       else{dealerTel = company.getSelerDetails().getPhone();}
		String dealerFax;
		       if(company.getSelerDetails().getFax() == null){dealerFax = "";}
		       else{dealerFax = company.getSelerDetails().getFax();}
		String dealerEmail; 
		       if(company.getSelerDetails().getEmail() == null){dealerEmail = "";}
		       else{dealerEmail = company.getSelerDetails().getEmail();}
		      
		boolean agreeForSendEmail = company.isAgreementEmail() ;
		String email;
		     	// Not defaulted to "", so a null agreement e-mail is written as "null".
		     	email = company.getEmailForAgreement();
		     
	      

		// FileOutputStream creates or truncates the file, and throws FileNotFoundException if it
		// cannot be opened, for example when the directory does not exist.
		File file = new File(Configuration.getApplicationRootDirectory(Build.VERSION.SDK_INT),
				"wapro.update.xml");
		// Company values are escaped, so any <, > or & in them stays text in the XML.
		PrintWriter wiki = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName("Windows-1250")));

		// Written in Windows-1250, the encoding that the header declares.
		wiki.println("<?xml version=\"1.0\" encoding=\"Windows-1250\" ?>");
		wiki.println("<ZAMOWIENIEKODUAKTYWACYJNEGO>");

		// Nabywca
		wiki.println("	<NABYWCA>");
		wiki.print("		<NAZWA>");
		wiki.print(escape(buyerName));
		wiki.println("</NAZWA>");
		wiki.print("		<NIP>");
		wiki.print(escape(buyerNip));
		wiki.println("</NIP>");
		wiki.print("		<ULICA>");
		wiki.print(escape(buyerStreet));
		wiki.println("</ULICA>");
		wiki.print("		<KOD>");
		wiki.print(escape(buyerZipCode));
		wiki.println("</KOD>");
		wiki.print("		<POCZTA>");
		wiki.print(escape(buyerCity));
		wiki.println("</POCZTA>");
		wiki.print("		<NAZWISKO>");
		wiki.print(escape(buyerSurname));
		wiki.println("</NAZWISKO>");
		wiki.print("		<IMIE>");
		wiki.print(escape(buyerMasterName));
		wiki.println("</IMIE>");
		wiki.print("		<TELEFON>");
		wiki.print(escape(buyerTel));
		wiki.println("</TELEFON>");
		wiki.print("		<KOMORKA>");
		wiki.print(escape(buyerMobileTel));
		wiki.println("</KOMORKA>");
		wiki.print("		<FAX>");
		wiki.print(escape(buyerFax));
		wiki.println("</FAX>");
		wiki.print("		<EMAIL>");
		wiki.print(escape(buyerEmail));
		wiki.println("</EMAIL>");
		wiki.println("	</NABYWCA>");

		// Dealer
		wiki.println("	<DEALER>");
		wiki.print("		<NAZWA>");
		wiki.print(escape(dealerMasterName));
		wiki.println("</NAZWA>");
		wiki.print("		<NIP>");
		wiki.print(escape(dealerNIP));
		wiki.println("</NIP>");
		wiki.print("		<ULICA>");
		wiki.print(escape(dealerStreet));
		wiki.println("</ULICA>");
		wiki.print("		<KOD>");
		wiki.print(escape(dealerZipCode));
		wiki.println("</KOD>");
		wiki.print("		<POCZTA>");
		wiki.print(escape(dealerCity));
		wiki.println("</POCZTA>");
		wiki.print("		<NAZWISKO>");
		wiki.print(escape(dealerSurname));
		wiki.println("</NAZWISKO>");
		wiki.print("		<IMIE>");
		// The seller name fills both NAZWA and IMIE, since the seller details supply a surname but
		// no separate first name here.
		wiki.print(escape(dealerMasterName));
		wiki.println("</IMIE>");
		wiki.print("		<TELEFON>");
		wiki.print(escape(dealerTel));
		wiki.println("</TELEFON>");
		wiki.print("		<FAX>");
		wiki.print(escape(dealerFax));
		wiki.println("</FAX>");
		wiki.print("		<EMAIL>");
		wiki.print(escape(dealerEmail));
		wiki.println("</EMAIL>");
		wiki.println("	</DEALER>");

		// StanAktualny
		wiki.println("	<STANAKTUALNY>");
		// The current-state block is always written with empty elements.
		wiki.println("		<PRODUKT></PRODUKT>");
		wiki.println("		<WARIANT></WARIANT>");
		wiki.println("		<WERSJA></WERSJA>");
		wiki.println("		<STANOWISKA></STANOWISKA>");
		wiki.println("		<ZASOB></ZASOB>");
		wiki.println("	</STANAKTUALNY>");

		// Zamawiam
		wiki.println("	<ZAMAWIAM>");

		wiki.println("		<PRODUKT>WAPRO Mobile Android Start</PRODUKT>");
		wiki.println("		<WARIANT>ANDROID START</WARIANT>");
		wiki.print("		<WERSJA>");
		// WERSJA takes whatever Configuration.getApplicationName returns.
		wiki.print(Configuration.getApplicationName());
		wiki.println("</WERSJA>");

		wiki.println("		<STANOWISKA>1</STANOWISKA>");
		wiki.println("		<ZASOB>0</ZASOB>");
		wiki.println("	</ZAMAWIAM>");

		// Licencja
		wiki.println("	<LICENCJA>");

		wiki.println("		<NUMER></NUMER>");
		wiki.print("		<KODREJESTRACYJNY>");
		// The ANDROID_ID is written without escape.
		wiki.print(Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
		wiki.println("	</KODREJESTRACYJNY>");
		wiki.println("	</LICENCJA>");

		wiki.println("	<NUMERYSERYJNE></NUMERYSERYJNE>");

		wiki.println("	<INNE>");

		wiki.println("		<SPOSOBAKTYWACJI></SPOSOBAKTYWACJI>");
		wiki.println("		<ADRESAKTYWACJI></ADRESAKTYWACJI>");
		wiki.print("		<ZGODAMARKETING>");
		String agree;
		// The consent flag becomes TAK when true and NIE when false.
		if(agreeForSendEmail){ 
		         agree ="TAK";
		      }else{
		         agree= "NIE";
		      }
		wiki.print(agree);
		wiki.println("</ZGODAMARKETING>");
		wiki.print("		<EMAILMARKETING>");
		wiki.print(escape(email));
		wiki.println("</EMAILMARKETING>");
		wiki.println("	</INNE>");
		wiki.println("</ZAMOWIENIEKODUAKTYWACYJNEGO>");

		// close flushes the buffered text to the file. PrintWriter does not throw on write errors
		// and reports them only through checkError.
		wiki.close();
	}

	/** Escapes &, < and > for XML text; null still prints as "null". */
	private static String escape(String value) {
		// & is replaced first so the & inside the entities added later is not escaped again; for
		// example "A&B <x>" becomes "A&amp;B &lt;x&gt;".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
