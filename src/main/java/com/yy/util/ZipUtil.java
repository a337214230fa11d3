package com.yy.util;

import com.yy.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 压缩、解压相关的方法 1.文件夹或文件的压缩 2.文件的解压缩
 */
public class ZipUtil {
    private static final int BUFFER = 2048;

    public static void compress(String source, String toZipFile) throws IOException {
        compress(source, toZipFile, "UTF-8");
    }

    public static void compress(File source, File toZipFile) throws IOException {
        compress(source, toZipFile, "UTF-8");
    }

    public static void compress(String source, String toZipFile, String charset) throws IOException {
        compress(new File(source), new File(toZipFile), charset);
    }

    public static void compress(File source, File toZipFile, String charset) throws IOException {
        File[] files;
        if (source.isFile()) {
            files = new File[] {source};
        } else {
            files = source.listFiles();
        }
        compress(files, toZipFile, charset);
    }

    /**
     * 多文件压缩
     * 
     * @param source 要压缩的文件
     * @param toZipFile 压缩后的zip文件
     * @param charset 压缩编码格式
     * @throws IOException 抛出IO异常
     */
    public static void compress(File[] source, File toZipFile, String charset) throws IOException {
        ZipOutputStream zipOut = null;
        try {
            zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(toZipFile)), Charset.forName(charset));
            compressFiles(zipOut, source, "");
        } catch (IOException e) {
            Logger.printStackTrace(e);
            throw e;
        } finally {
            if (zipOut != null) {
                zipOut.close();
            }
        }
    }

    /**
     * 递归压缩文件数组
     * 
     * @param zipOut 压缩流,方便递归实现，起到静态变量的作用
     * @param files 要压缩的文件
     * @param basePath 集合文件的压缩的路径
     * @throws IOException 抛出IO异常
     */
    public static void compressFiles(ZipOutputStream zipOut, File[] files, String basePath) throws IOException {
        for (File file : files) {
            String filename = file.getName();
            if (file.isFile()) {
                compressFile(zipOut, file, basePath + filename);
            } else {
                compressFiles(zipOut, file.listFiles(), basePath + filename + "/");
            }
        }
    }

    /**
     * 单个文件的压缩
     * 
     * @param zipOut 压缩流
     * @param file 要压缩的文件
     * @param innerPath 压缩文件的储存路径
     * @throws IOException 抛出IO异常
     */
    public static void compressFile(ZipOutputStream zipOut, File file, String innerPath) throws IOException {
        if (file.isFile()) {
            BufferedInputStream stream = null;
            try {

                // 用于缓冲
                byte[] data = new byte[BUFFER];

                // 从文件中读取字节的类
                stream = new BufferedInputStream(new FileInputStream(file), BUFFER);

                // 实体，存在Java打包文件的。以文件(File)或目录(Directory)为单位进行打包
                ZipEntry entry = new ZipEntry(innerPath);

                zipOut.putNextEntry(entry);
                int count;

                // 将源文件写入到zip文件中
                while ((count = stream.read(data, 0, BUFFER)) != -1) {
                    zipOut.write(data, 0, count);
                }
            } catch (IOException e) {
                Logger.printStackTrace(e);
                throw e;
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
    }

    /**
     * 解压缩 zipFile 应为/aaa/bbb.zip格式 toDir 应为/aaa/ccc/格式
     * 
     * @param zipFile 压缩的zip文件
     * @param toDir 解压到的路径
     * @throws IOException
     */
    public static void uncompress(String zipFile, String toDir) throws IOException {
        uncompress(zipFile, toDir, "UTF-8");
    }

    public static void uncompress(File zipFile, File toDir) throws IOException {
        uncompress(zipFile, toDir, "UTF-8");
    }

    public static void uncompress(String zipFile, String toDir, String charset) throws IOException {
        uncompress(new File(zipFile), new File(toDir), charset);
    }

    public static void uncompress(File zipFile, File toDir, String charset) throws IOException {
        ZipFile zFile = null;
        try {
            zFile = new ZipFile(zipFile, Charset.forName(charset));

            // 枚举zip文件
            Enumeration<? extends ZipEntry> entries = zFile.entries();

            // 遍历zip的每一个文件
            while (entries.hasMoreElements()) {

                // 得到zip中的每一个entry
                ZipEntry entry = entries.nextElement();

                // 文件夹类型的entry，创建此文件夹
                if (entry.isDirectory()) {
                    File dir = entryFile(toDir, entry);
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    continue;
                }

                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {

                    // 得到entry的路径
                    File uncompressToFile = entryFile(toDir, entry);
                    if (uncompressToFile == null) {
                        continue;
                    }

                    // 得到zip文件中entry的文件流，在后面的步骤中将它写入到实际文件中
                    bis = new BufferedInputStream(zFile.getInputStream(entry));

                    // 得到entry的路径的父路径
                    File parent = uncompressToFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }

                    // 解压文件，将zip文件中的entry写入实际文件中
                    FileOutputStream fos = new FileOutputStream(uncompressToFile);
                    bos = new BufferedOutputStream(fos, BUFFER);

                    byte data[] = new byte[BUFFER];
                    int count;
                    while ((count = bis.read(data, 0, BUFFER)) != -1) {
                        bos.write(data, 0, count);
                    }
                    bos.flush();
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                    throw e;
                } finally {
                    if (bos != null) {
                        bos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                }
            }

        } catch (IOException e) {
            Logger.printStackTrace(e);
            throw e;
        } finally {
            if (zFile != null) {
                zFile.close();
            }
        }
    }

    private static File entryFile(File toDir, ZipEntry entry) throws IOException {
        File base = new File(toDir, "").getCanonicalFile();
        File target = new File(toDir, entry.getName()).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath())) {
            return null;
        }
        return target;
    }

    public static void main(String[] args) throws IOException {
        compress("C:\\Users\\sampleuser\\Desktop\\New folder\\out\\temp\\", "C:\\Users\\sampleuser\\Desktop\\New folder\\out\\a.zip");
    }

}
