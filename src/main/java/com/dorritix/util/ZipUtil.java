/*
 * Extracts ZIP archives into a directory, either from an app asset (unzipAsset) or from a file
 * path (unzip). Both read entries one at a time from a ZipInputStream, make folders for directory
 * entries, create parent folders as needed and copy each file entry's bytes until that entry ends.
 * unzip skips entries whose resolved path falls outside the target directory. unzipAsset keeps
 * existing files when isReWrite is false. I/O errors propagate to the caller.
 */
package com.dorritix.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * 解压assets中的zip文件到指定目录
     *
     * @param assetName
     * @param outputDirectory
     * @param isReWrite       是否在元素已存在的情况下重新写入覆盖
     * @throws IOException
     */
    public static void unzipAsset(Context context, String assetName, String outputDirectory, boolean isReWrite) throws IOException {
        //创建解压目标目录
        File file = new File(outputDirectory);
        //如果目标目录不存在，则创建
        if (!file.exists()) {
            file.mkdirs();
        }
        //打开压缩文件
        InputStream inputStream = context.getAssets().open(assetName);
        // try-with-resources closes the ZipInputStream, which also closes the asset stream it
        // wraps.
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            //读取一个进入点
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            //使用1Mbuffer
            byte[] buffer = new byte[1024 * 1024];
            //解压时字节计数
            int count = 0;
            //如果进入点为空说明已经遍历完所有压缩包中文件和目录
            while (zipEntry != null) {
                //如果是一个目录
                if (zipEntry.isDirectory()) {
                    // Entry names use '/' and are appended as given, so "img/icons/" becomes
                    // outputDirectory/img/icons.
                    file = new File(outputDirectory + File.separator + zipEntry.getName());
                    if (isReWrite || !file.exists()) {
                        //new出文件
                        file.mkdir();
                    }
                } else {
                    file = new File(outputDirectory + File.separator + zipEntry.getName());
                    // When isReWrite is false, an existing file keeps its content. Its entry's
                    // bytes are simply passed over when getNextEntry moves on.
                    if (isReWrite || !file.exists()) {
                        //如果是文件
                        File parentFile = file.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        file.createNewFile();
                        //new出文件
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            //将压缩文件内容写入到这个文件中
                            while (true) {
                                // read returns -1 at the end of the current entry, not of the
                                // whole archive, so this loop copies exactly one entry.
                                count = zipInputStream.read(buffer);
                                if (count > 0) {
                                    out.write(buffer, 0, count);
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
                //定位到下一个文件入口
                zipEntry = zipInputStream.getNextEntry();
            }
        }
    }

    /**
     * Always overwrites existing files. outPathString itself is created only through the mkdirs
     * calls made for its entries.
     */
    public static void unzip(String zipFileString, String outPathString) throws Exception {
        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString))) {
            ZipEntry zipEntry;
            String entryName = "";
            // outRoot is the canonical target with a trailing separator, such as "/data/out/".
            // Without that separator, a path like "/data/out2/a" would also pass the startsWith
            // test.
            String outRoot = new File(outPathString + File.separator).getCanonicalPath();
            if (!outRoot.endsWith(File.separator)) {
                outRoot += File.separator;
            }
            while ((zipEntry = inZip.getNextEntry()) != null) {
                entryName = zipEntry.getName();
                // 跳过解压后会落在目标目录之外的条目
                if (!new File(outPathString + File.separator + entryName).getCanonicalPath().startsWith(outRoot)) {
                    // For example, with target "/data/out", an entry named "../x" resolves to
                    // "/data/x". That path does not start with "/data/out/", so the entry is
                    // dropped.
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    entryName = entryName.substring(0, entryName.length() - 1);
                    File folder = new File(outPathString + File.separator + entryName);
                    folder.mkdirs();
                } else {
                    Log.e("ZIP", outPathString + File.separator + entryName);
                    File file = new File(outPathString + File.separator + entryName);
                    // Parents are created only for files that do not exist yet. An existing file
                    // is overwritten by the stream below.
                    if (!file.exists()) {
                        Log.e("ZIP", "Create the file:" + outPathString + File.separator + entryName);
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    //获取文件的输出流
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        int len;
                        byte[] buffer = new byte[1024];
                        //读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            //从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    }
                }
            }
        }
    }
}
