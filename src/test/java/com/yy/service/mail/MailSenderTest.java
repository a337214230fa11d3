package com.yy.service.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.yy.TestServer;
import com.yy.TestServer.Config;
import com.yy.web.config.WebConfig;

public class MailSenderTest
{
    @Test
    public void sendsThroughConfiguredServerWithEncryptedPassword() throws Exception
    {
        TestServer.port();
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try
        {
            smtp.setUser("mailtest@127.0.0.1", "mailtest@127.0.0.1", "mail-pass");
            Config.set("mailServer-port", smtp.getSmtp().getPort());
            Config.set("mailServer-username", "mailtest@127.0.0.1");
            Config.set("mailServer-password", "@" + WebConfig.AESEncrypt("mail-pass"));
            assertEquals("127.0.0.1", WebConfig.getConfig("mailServer-smtp"));

            String[] to = { "one@127.0.0.1", "two@127.0.0.1" };
            assertTrue(MailSenderFactory.getSender().send(to, "Report 报告", "<b>总数 3</b>"));

            MimeMessage[] received = smtp.getReceivedMessages();
            assertEquals(2, received.length);
            MimeMessage message = received[0];
            assertEquals("Report 报告", message.getSubject());
            assertEquals("mailtest@127.0.0.1", message.getFrom()[0].toString());
            Address[] recipients = message.getAllRecipients();
            assertArrayEquals(to, new String[] { recipients[0].toString(), recipients[1].toString() });
            assertTrue(message.getContentType().startsWith("text/html"));
            assertEquals("<b>总数 3</b>", message.getContent());

            // a password the server refuses makes send() answer false
            assertFalse(new MailSender("127.0.0.1", smtp.getSmtp().getPort(), false, "mailtest@127.0.0.1", "wrong").send(to, "x", "x"));
            assertEquals(2, smtp.getReceivedMessages().length);
        }
        finally
        {
            smtp.stop();
        }
    }
}
