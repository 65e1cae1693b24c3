/*
 * Sends one message with attachments through MailSender, using SMTP settings read from the e-mail
 * preferences. The settings are read again on every isConfigurated and SendMail call, so
 * preference changes apply to the next call without building a new manager. A single MailSender
 * instance is reset and refilled for each message. deleteMailTemp removes the folder that holds
 * files prepared for mailing.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.utils.FileManager;
import pl.zallatia.android.wapromobile.utils.preferences.EmailPref;

public class MailSenderManager 
{
	private final static String TEXT_BODY = "Dokument w załączniku.";
	
	private String server = "";
	private String port = "";
	private String login = ""; 
	private String haslo = "";
	private String nadawca = "";
	private String emailNadawcy = "";
	
	
	private final MailSender _mailSender = new MailSender();
	
	
	
	public MailSenderManager()
	{
	}
	
	public boolean isConfigurated()
	{
		readConfiguration();		
		// True only when all six settings are non-empty, so a blank port or sender name alone
		// reports the mail setup as missing.
		return !server.equals("") && !port.equals("") && !login.equals("") && !haslo.equals("") && !nadawca.equals("") && !emailNadawcy.equals("");
	}
	
	/**
	 * Pobranie konfiguracji wysyłania poczty
	 */
	private void readConfiguration() 
	{	
		EmailPref emailPref = new EmailPref(Application.getInstance().getApplication());
		
		server = emailPref.getValue("mail_server", "");
		port = emailPref.getValue("mail_port", "");
		login = emailPref.getValue("mail_login", "");
		// The password is stored encrypted in preferences and is decrypted here on each read.
		haslo = emailPref.decryptValue(emailPref.getValue("mail_haslo", ""));
		nadawca = emailPref.getValue("mail_from", "");
		emailNadawcy = emailPref.getValue("mail_emailFrom", "");
	}
	
	
	
	public boolean SendMail(String[] to, String subject, List<String> fileNames) throws Exception 
	{
		 // Resets the shared sender before it is filled again, because the same instance serves
		 // every message sent by this manager.
		 _mailSender.clear();
		 setConfiguration(to);
		 
		 _mailSender.setSubject(subject);
		 
		 if(fileNames!=null)
		 {
			 for (String fileName : fileNames) {
				 _mailSender.addAttachment(fileName);
			}
		 }
		
		 // Returns what MailSender.send reports; exceptions from building or sending the message
		 // propagate to the caller.
		 return _mailSender.send();
	}
	
	private void setConfiguration(String[] to) 
	{
		readConfiguration();
		_mailSender.setTo(to);
		_mailSender.setUser(login);
		_mailSender.setPass(haslo);
		_mailSender.setHost(server);
		_mailSender.setPort(port);
		_mailSender.setFrom(emailNadawcy);
		_mailSender.setPersonal(nadawca);
		_mailSender.setBody(TEXT_BODY);
	}

	public static void deleteMailTemp() 
	{
		// usuwam katalog z plikami przygotowanymi do wysłania pocztą
		String fullPath = Configuration.getDictionaryForSendMailTextFile().getAbsolutePath();
		FileManager.deleteDictionary(fullPath);
	}
}
