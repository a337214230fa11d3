/*
 * Runs JavaConfig.javaInit against a configs.properties written into a temporary folder, then
 * checks what it reads. That covers paths, settings, dev mode, the init log line and versions,
 * plus the encryption, login code, device check and number digit helpers that draw on the
 * configured appCode and secret. Static fields of JavaConfig and Logger are saved by reflection
 * before the run and set back afterwards. The dev tree test re-runs javaInit in another folder and
 * then in the app folder again, so later tests still see app1's settings.
 */
package com.yy.java.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.yy.encrypt.AES;
import com.yy.encrypt.BASE64;
import com.yy.encrypt.MD5;
import com.yy.log.Logger;
import com.yy.util.MapValue;
import com.yy.web.webapi.numbermetadata.NumberMetaData;
import com.yy.web.webapi.userdevice.UserDevice;
import com.yy.web.webapi.userdevice.UserDeviceCode;
import com.yy.web.webapi.userdevice.struct.UserDeviceEncryptDataStruct;
import com.yy.web.webiapi.oauth.logincode.LoginCode;
import com.yy.web.webiapi.oauth.logincode.LoginCodeStruct;

/**
 * JavaConfig.javaInit() in a working folder (user.dir) of its own; the static state it sets is put back afterwards
 * for the web tests in the same JVM.
 */
public class JavaConfigTest
{
    /**
     * Deleted, with everything in it, after the class has run.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static final Map<Field, Object> saved = new LinkedHashMap<>();

    private static File app;

    @BeforeClass
    public static void startApp() throws Exception
    {
        // getDeclaredField fails the setup if any of these static fields is renamed; get(null)
        // reads the static value.
        for (String name : new String[] { "inited", "configMap", "systemPath", "configPath", "tempPath", "Logger" })
        {
            Field field = name.equals("Logger") ? Logger.class.getDeclaredField("systemPath") : JavaConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            saved.put(field, field.get(null));
        }
        app = tmp.newFolder("app");
        // dbPassword is written behind an @ prefix, AES-encrypted with the same secret and IV as
        // the file's secret and secretIv, so dePassword must turn it back into db-pass.
        String password = new AES("s3cret", "0123456789abcdef").encrypt("db-pass");
        write(new File(app, "config/configs.properties"), "appCode=app1\nsecret=s3cret\nsecretIv=0123456789abcdef\nmode=DEV\n"
                + "version=1.2.3\nname=演示\ndbPassword=@" + password + "\n");
        javaInitIn(app);
    }

    @AfterClass
    public static void restore() throws Exception
    {
        for (Map.Entry<Field, Object> entry : saved.entrySet())
        {
            entry.getKey().set(null, entry.getValue());
        }
    }

    /**
     * javaInit takes user.dir as its working folder. user.dir is put back in finally, even when
     * javaInit throws.
     */
    private static void javaInitIn(File workingFolder)
    {
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", workingFolder.getAbsolutePath());
        try
        {
            JavaConfig.inited = false;
            JavaConfig.javaInit();
        }
        finally
        {
            System.setProperty("user.dir", userDir);
        }
    }

    private static void write(File file, String text) throws Exception
    {
        // Creates config/ and any other missing parent folders first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void javaInitReadsTheWorkingFolder() throws Exception
    {
        // Paths are absolute and end with a slash, and config/ and temp/ sit under the working
        // folder.
        String root = app.getAbsolutePath() + "/";
        assertEquals(root, JavaConfig.getSystemPath());
        assertEquals(root + "config/", JavaConfig.getConfigPath());
        assertEquals(root + "temp/", JavaConfig.getTempPath());
        assertEquals("app1", JavaConfig.getAppCode());
        assertEquals("演示", JavaConfig.getConfig("name"));
        assertEquals("none", JavaConfig.getConfig("missing", "none"));
        assertTrue(JavaConfig.isDevMode() && !JavaConfig.isReleaseMode());
        // The log file is named by today's date and sits under logs/ in the working folder.
        File log = new File(app, "logs/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("configs.properties 初始化完成"));

        // versions: major*10000 + minor*100 + patch
        assertEquals(10203, JavaConfig.getVersionNum());
        // toStringVersion and toNumberVersion undo the encoding: 10203 splits into 1, 2 and 3.
        assertEquals("1.2.3", JavaConfig.toStringVersion(10203));
        assertArrayEquals(new int[] { 1, 2, 3 }, JavaConfig.toNumberVersion(10203));
        // Parts compare as numbers, so 1.10 is newer than 1.9.9 (10 > 9). An empty version is
        // older than 0.0.1.
        assertEquals(1, JavaConfig.compareVersion("1.10", "1.9.9"));
        assertEquals(-1, JavaConfig.compareVersion("", "0.0.1"));
    }

    @Test
    public void devTreeReadsSrcMainRoot() throws Exception
    {
        File dev = tmp.newFolder("dev");
        write(new File(dev, "src/main/root/config/configs.properties"), "appCode=devApp\n");
        try
        {
            javaInitIn(dev);
            assertEquals(dev.getAbsolutePath() + "/src/main/root/", JavaConfig.getSystemPath());
            assertEquals("devApp", JavaConfig.getAppCode());
        }
        finally
        {
            javaInitIn(app);
        }
    }

    @Test
    public void encryptionRoundTrips()
    {
        // An @-prefixed value is decrypted, any other value is returned as is, and null gives an
        // empty string.
        assertEquals("db-pass", JavaConfig.dePassword(JavaConfig.getConfig("dbPassword")));
        assertEquals("plain", JavaConfig.dePassword("plain"));
        assertEquals("", JavaConfig.dePassword(null));

        String aes = JavaConfig.AESEncrypt("数据 data");
        // The output carries no = padding. A new AES with the configured secret and IV can read
        // it, while another key yields null rather than an exception.
        assertFalse(aes.contains("="));
        assertEquals("数据 data", JavaConfig.AESDecrypt(aes));
        byte[] bytes = { 0, 1, 2, (byte) 255 };
        // Bytes 0 and 255 must survive the byte[] round trip.
        assertArrayEquals(bytes, JavaConfig.AESDecrypt(JavaConfig.AESEncrypt(bytes)));
        assertEquals("数据 data", new AES("s3cret", "0123456789abcdef").decrypt(aes));
        assertNull(new AES("another", "0123456789abcdef").decrypt(aes));

        String base64 = JavaConfig.BASE64Encode("数据 data");
        assertFalse(base64.contains("="));
        assertEquals("数据 data", JavaConfig.BASE64Decode(base64));
        BASE64 keyed = new BASE64("k");
        assertEquals("hi 你好", keyed.decode(keyed.encode("hi 你好")));

        // MD5 of the data followed by the secret
        assertEquals("ec8025dd99250eca4110fe9580781432", JavaConfig.MD5Encrypt("abc"));
        // The 16-character form is the middle of the 32-character one, characters 9 to 24, so it
        // includes the secret too.
        assertEquals("99250eca4110fe95", JavaConfig.MD5Encrypt16("abc".getBytes(StandardCharsets.UTF_8)));
        assertEquals("1e21f6da01c5047e4bf45b0496bd6937", new MD5("salt").encrypt("abc"));
    }

    @Test
    public void loginCodeAndUserDevice()
    {
        // Round trip of a fresh code: the appCode comes from configs.properties, and the timestamp
        // must be within a minute of now.
        LoginCodeStruct code = LoginCode.decode(LoginCode.generate());
        assertEquals("app1", code.getAppCode());
        assertEquals(LoginCode.LOGIN_CODE_SIZE, code.getCode().length());
        assertTrue(Math.abs(System.currentTimeMillis() - code.getTimestamp()) < 60000);

        String secret = "fedcba9876543210";
        String device = UserDevice.encrypt("dev1", "uuid1", secret);
        // A matching id, uuid and secret check as success; a different uuid fails.
        assertEquals(UserDeviceCode.CHECK_SUCCESS, UserDevice.check(device, "dev1", "uuid1", secret));
        assertEquals(UserDeviceCode.CHECK_FAILED, UserDevice.check(device, "dev1", "uuid2", secret));
        UserDeviceEncryptDataStruct old = new UserDeviceEncryptDataStruct();
        old.setDeviceId("dev1");
        old.setUuid("uuid1");
        // TIMEOUT plus one minute ago, in milliseconds; the L keeps the product in long.
        old.setDatetime(System.currentTimeMillis() - (UserDevice.TIMEOUT + 1) * 60000L);
        // The old token is the struct's JSON, AES-encrypted with getAES(device id, secret), and
        // check reports it as timed out.
        String oldDevice = JavaConfig.getAES("dev1", secret).encrypt(MapValue.toJSONString(old));
        assertEquals(UserDeviceCode.CHECK_TIMEOUT, UserDevice.check(oldDevice, "dev1", "uuid1", secret));
    }

    @Test
    public void numberMetaDataDigits()
    {
        // the n-th decimal digit from the right holds one value
        assertEquals(3, NumberMetaData.getMeta(2, 1234L));
        assertEquals(1294L, NumberMetaData.setMeta(2, 9, 1234L));
        // Places beyond the number's length are filled with zeros, so setting place 5 of 12 to 5
        // gives 50012.
        assertEquals(50012L, NumberMetaData.setMeta(5, 5, 12L));
        // isMeta is true for the 4 in place 1 of 1294 and false for the 0 in place 3 of 1094.
        assertTrue(NumberMetaData.isMeta(1, 1294L));
        assertFalse(NumberMetaData.isMeta(3, 1094L));
    }
}
