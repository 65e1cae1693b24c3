/*
 * Each setter stores one setting, and addAttachment collects file paths in call order. send checks
 * for recipients, builds a fresh session from the host and port, builds the MIME message and sends
 * it with the stored login. clear resets only the message fields, so one configured instance can
 * send several messages in turn.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one message with attachments over SMTP with login. Port 465 uses SSL, any other port
 * STARTTLS.
 */
public class MailSender {

	private static final String Charset = "UTF-8";
	private static final String SslPort = "465";

	private String _user;
	private String _pass;
	private String _host;
	private String _port;
	private String _from;
	private String _personal;
	private String[] _to;
	private String _subject;
	private String _body;
	/**
	 * Final and emptied by clear rather than replaced; each path becomes one attachment part, in
	 * the order it was added.
	 */
	private final List<String> _attachments = new ArrayList<String>();

	public void setUser(String user) {
		_user = user;
	}

	public void setPass(String pass) {
		_pass = pass;
	}

	public void setHost(String host) {
		_host = host;
	}

	public void setPort(String port) {
		_port = port;
	}

	public void setFrom(String from) {
		_from = from;
	}

	public void setPersonal(String personal) {
		_personal = personal;
	}

	public void setTo(String[] to) {
		_to = to;
	}

	public void setSubject(String subject) {
		_subject = subject;
	}

	public void setBody(String body) {
		_body = body;
	}

	public void addAttachment(String fileName) {
		_attachments.add(fileName);
	}

	/**
	 * Forgets the recipients, subject, body and attachments; the server settings stay.
	 */
	public void clear() {
		_to = null;
		_subject = null;
		_body = null;
		_attachments.clear();
	}

	/**
	 * False when there is no recipient; a failure of the server throws MessagingException.
	 */
	public boolean send() throws MessagingException, IOException {
		// Returning here, before any session is made, also keeps createMessage from reading a null
		// recipient array.
		if (_to == null || _to.length == 0) {
			return false;
		}
		// The login goes straight to Transport.send, so no Authenticator is set on the session.
		Transport.send(createMessage(createSession()), _user, _pass);
		return true;
	}

	Session createSession() {
		Properties properties = new Properties();
		// Host and port must be set before send, because Properties, a Hashtable, throws
		// NullPointerException on a null value.
		properties.put("mail.smtp.host", _host);
		properties.put("mail.smtp.port", _port);
		properties.put("mail.smtp.auth", "true");
		// The port is compared as an exact string, so "465" selects SSL while " 465" or "587"
		// selects STARTTLS.
		if (SslPort.equals(_port)) {
			properties.put("mail.smtp.ssl.enable", "true");
		} else {
			properties.put("mail.smtp.starttls.enable", "true");
		}
		return Session.getInstance(properties);
	}

	MimeMessage createMessage(Session session) throws MessagingException, IOException {
		MimeMessage message = new MimeMessage(session);
		// The sender name is encoded as UTF-8. The UnsupportedEncodingException this constructor
		// can throw is an IOException, which is why the method declares IOException.
		message.setFrom(new InternetAddress(_from, _personal, Charset));

		InternetAddress[] recipients = new InternetAddress[_to.length];
		for (int i = 0; i < _to.length; i++) {
			recipients[i] = new InternetAddress(_to[i].trim());
		}
		message.setRecipients(Message.RecipientType.TO, recipients);
		message.setSubject(_subject, Charset);
		message.setSentDate(new Date());

		Multipart content = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		// A null body becomes empty text, so the text part is always the first part and the
		// attachments follow it.
		text.setText(_body == null ? "" : _body, Charset);
		content.addBodyPart(text);
		for (String fileName : _attachments) {
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.attachFile(fileName);
			content.addBodyPart(attachment);
		}
		message.setContent(content);
		return message;
	}
}
