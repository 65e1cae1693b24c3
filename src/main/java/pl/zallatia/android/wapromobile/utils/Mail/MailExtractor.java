/*
 * Splits free text holding e-mail addresses into separate entries. Commas, spaces, tabs and line
 * breaks are all treated as semicolons, and empty pieces are dropped. extractMails returns a list,
 * and extractMails2 returns an array cut to the number of entries found.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MailExtractor
{
	final private static String SPLIT_SEPARATOR_DEFAULT = ";"; 
	
	public static final List<String> extractMails(String text)
	{
		List<String> emails = new  ArrayList<String>();
		
		if(text!=null){
			text = ReplaceSeparators(text);
		
			String[] texts = text.split(SPLIT_SEPARATOR_DEFAULT);
			String email;
			for (int i = 0; i < texts.length; i++) {
				email = texts[i].trim();
				// Consecutive separators leave empty pieces: for example "a, b" becomes "a;;b",
				// which splits into "a", "", "b", and this check keeps only "a" and "b".
				if(email.length()>0)
					emails.add(email);
			}
		}
		return emails;
	}
	
	private static final String ReplaceSeparators(String text)
	{
		return text.trim().replace(",", SPLIT_SEPARATOR_DEFAULT).replace(" ", SPLIT_SEPARATOR_DEFAULT).replace("	", SPLIT_SEPARATOR_DEFAULT).replace("\r", SPLIT_SEPARATOR_DEFAULT).replace("\n", SPLIT_SEPARATOR_DEFAULT);
	}
	
	public static final String[] extractMails2(String text)
	{ 
		// Unlike extractMails, which returns an empty list, null input gives null here.
		if(text == null)
			return null;
		
		text = ReplaceSeparators(text);
		
		String[] texts = text.split(SPLIT_SEPARATOR_DEFAULT);
		int j=0;
		String email;
		String[] emailsTable = new String[texts.length];
		for (int i = 0; i < texts.length; i++) {
			email = texts[i].trim();
			if(email.length()>0)
			{
				emailsTable[j] = email;
				j++;
			}
		}
		
		// bez pustych pozycji po pominiętych separatorach
		return Arrays.copyOf(emailsTable, j);
	}
}
