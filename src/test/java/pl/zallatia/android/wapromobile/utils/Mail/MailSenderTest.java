/*
 * Builds a message with MailSender without connecting to any server, then checks the sender,
 * recipients, subject, body and attachment. It also checks the TLS properties that createSession
 * sets for each port, and that send returns false once the recipients are cleared. createMessage
 * is given a session from createSession, and saveChanges is called before the message is read.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailSenderTest {

    @Test
    public void buildsMessageWithSenderRecipientsAndAttachment() throws Exception {
        // A three-byte file gives the attachment real content, and its name becomes the part's
        // file name.
        File attachment = new File(RuntimeEnvironment.getApplication().getFilesDir(), "FV_1_2024.pdf");
        FileOutputStream out = new FileOutputStream(attachment);
        out.write(new byte[]{1, 2, 3});
        out.close();

        MailSender sender = new MailSender();
        sender.setHost("smtp.invalid");
        sender.setPort("587");
        sender.setFrom("biuro@firma.invalid");
        sender.setPersonal("Firma Sp. z o.o.");
        // The second recipient starts with a space; the assertion below expects the parsed address
        // without it.
        sender.setTo(new String[]{"jan@klient.invalid", " anna@klient.invalid"});
        sender.setSubject("FV 1/2024");
        sender.setBody("Dokument w załączniku.");
        sender.addAttachment(attachment.getAbsolutePath());

        MimeMessage message = sender.createMessage(sender.createSession());
        // saveChanges brings the message headers up to date before they are read.
        message.saveChanges();

        InternetAddress from = (InternetAddress) message.getFrom()[0];
        assertEquals("biuro@firma.invalid", from.getAddress());
        assertEquals("Firma Sp. z o.o.", from.getPersonal());
        assertArrayEquals(new Address[]{new InternetAddress("jan@klient.invalid"), new InternetAddress("anna@klient.invalid")},
                message.getRecipients(Message.RecipientType.TO));
        assertEquals("FV 1/2024", message.getSubject());
        // Port 587 turns on STARTTLS; 465, set next, turns on SSL instead.
        assertEquals("true", sender.createSession().getProperty("mail.smtp.starttls.enable"));
        sender.setPort("465");
        assertEquals("true", sender.createSession().getProperty("mail.smtp.ssl.enable"));

        Multipart content = (Multipart) message.getContent();
        // Two parts: the body text first, then the file, marked as an attachment.
        assertEquals(2, content.getCount());
        assertEquals("Dokument w załączniku.", content.getBodyPart(0).getContent());
        assertEquals(Part.ATTACHMENT, content.getBodyPart(1).getDisposition());
        assertEquals("FV_1_2024.pdf", content.getBodyPart(1).getFileName());

        // Cleared recipients: nothing is sent and no server is asked.
        sender.clear();
        assertFalse(sender.send());
    }
}
