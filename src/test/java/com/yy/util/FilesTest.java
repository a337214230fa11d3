package com.yy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alibaba.fastjson.JSONObject;
import com.yy.java.config.JavaConfig;
import com.yy.log.Logger;

/**
 * Files: ZipUtil, PropertyUtil and JsonConfigUtil.
 */
public class FilesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void logs()
    {
        if (JavaConfig.getSystemPath() == null)
        {
            Logger.setSystemPath(new File("target").getAbsolutePath());
        }
    }

    private static void write(File file, String text) throws Exception
    {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zipAndUnzipAFolder() throws Exception
    {
        File source = tmp.newFolder("source");
        write(new File(source, "a.txt"), "A");
        write(new File(source, "sub/deeper/b.txt"), "B 中");
        File zip = new File(tmp.getRoot(), "out.zip");
        ZipUtil.compress(source, zip);
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip))
        {
            for (ZipEntry entry : Collections.list(file.entries()))
            {
                names.add(entry.getName());
            }
        }
        Collections.sort(names);
        assertEquals("[a.txt, sub/deeper/b.txt]", names.toString());

        File out = new File(tmp.getRoot(), "out");
        ZipUtil.uncompress(zip, out);
        assertEquals("A", read(new File(out, "a.txt")));
        assertEquals("B 中", read(new File(out, "sub/deeper/b.txt")));
    }

    @Test
    public void unzipSkipsEntriesOutsideTheFolder() throws Exception
    {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            for (String name : new String[] { "../evil.txt", "ok.txt" })
            {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
            }
        }
        ZipUtil.uncompress(zip.getPath(), new File(tmp.getRoot(), "out").getPath());
        assertTrue(new File(tmp.getRoot(), "out/ok.txt").exists());
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void propertiesFile() throws Exception
    {
        String file = new File(tmp.getRoot(), "conf/a.properties").getPath();
        PropertyUtil.write(file, "name", "值 1");
        PropertyUtil.write(file, "port", "80");
        assertEquals("值 1", PropertyUtil.readValue(file, "name"));
        assertEquals("80", PropertyUtil.readAsMap(file).getString("port"));
        assertFalse(PropertyUtil.checkKeyAvailability(file, "NAME"));
        PropertyUtil.remove(file, "name");
        assertTrue(PropertyUtil.checkKeyAvailability(file, "name"));
        assertNull(PropertyUtil.read(new File(tmp.getRoot(), "missing.properties")));
        assertTrue(PropertyUtil.checkKeyAvailability(new File(tmp.getRoot(), "missing.properties").getPath(), "a"));

        File bad = new File(tmp.getRoot(), "bad.properties");
        write(bad, "a=1\nb=\\u00zz\n");
        PropertyUtil.write(bad.getPath(), "c", "2");
        assertEquals("a=1\nb=\\u00zz\n", read(bad));
    }

    @Test
    public void zipErrorsAreThrown() throws Exception
    {
        File source = tmp.newFolder("src");
        write(new File(source, "a.txt"), "A");
        write(new File(tmp.getRoot(), "out/a.txt/x"), "a folder where a.txt goes");
        File zip = new File(tmp.getRoot(), "a.zip");
        ZipUtil.compress(source, zip);
        assertThrows(IOException.class, () -> ZipUtil.compress(source, new File(tmp.getRoot(), "none/a.zip")));
        assertThrows(IOException.class, () -> ZipUtil.uncompress(new File(source, "a.txt"), tmp.getRoot()));
        assertThrows(IOException.class, () -> ZipUtil.uncompress(zip, new File(tmp.getRoot(), "out")));
    }

    @Test
    public void jsonConfigWithComments() throws Exception
    {
        File file = new File(tmp.getRoot(), "c.json");
        write(file, "{\n  /* block\n     comment */\n  \"a\": 1, // line comment\n  \"b\": \"x\",\n  \"u\": \"http://h.com/*\\\"\" // url\n}\n");
        JSONObject json = JsonConfigUtil.read(file);
        assertEquals("http://h.com/*\"", json.getString("u"));
        assertEquals(1, json.getIntValue("a"));
        assertEquals("x", json.getString("b"));
        json.put("c", true);
        assertTrue(JsonConfigUtil.save(json, file));
        assertTrue(JsonConfigUtil.read(file.getPath()).getBooleanValue("c"));
        assertNull(JsonConfigUtil.read(new File(tmp.getRoot(), "none.json")));
    }
}
