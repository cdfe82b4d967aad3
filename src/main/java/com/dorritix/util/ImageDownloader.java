/*
 * Downloads a URL to local storage with URLConnection streams, copying in fixed-size chunks and
 * closing both streams in finally. downloadFile saves under the download directory with a
 * decorated name and returns that name, or null on any failure. downloadPic saves to the picture
 * path for a name and returns true only when it wrote a new file. Both block the calling thread
 * for the whole transfer.
 */
package com.dorritix.util;

import com.dorritix.app.FileLogger;
import com.dorritix.model.ContentDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloader {


    /**
     * 下载文件
     *
     * @return
     */
    public static String downloadFile(String url, String newFileName) {
        URL myFileUrl = null;
        FileOutputStream fos = null;
        InputStream inputStream = null;

        try {
            myFileUrl = new URL(url);
            URLConnection conn = myFileUrl.openConnection();
            // The name is decorated before use, so "123" becomes "htyh123.zip". The caller gets
            // back this decorated name, not the full path, and has to join it with
            // ContentDir.getDownloadPath().
            newFileName = "htyh" + newFileName + ".zip";
            FileLogger.error("downLoadFile newFileName == " + newFileName);
            File file = new File(ContentDir.getDownloadPath() + newFileName);
            // An existing file of that name is deleted before the connection is read. If
            // getInputStream then fails, the old copy is already gone and null is returned.
            if (file.exists()) {
                file.delete();
            }

            inputStream = conn.getInputStream();
            byte[] bs = new byte[1024];
            int len;
            fos = new FileOutputStream(file);
            while ((len = inputStream.read(bs)) != -1) {
                fos.write(bs, 0, len);
            }
            // Returning inside try still runs the finally block, which closes both streams.
            return newFileName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 下载图片
     *
     * @param urlString
     * @param picName
     * @return 是否获取成功
     */
    public static boolean downloadPic(String urlString, String picName) {
        // 输入流，也就是取到的文件流
        InputStream is = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            URL url = new URL(urlString);
            // 取得文件路径，如果文件存在，则返回，反之，新建
            String filename = ContentDir.getPicPath(picName);
            // 图片某一文件夹中是否存在，存在不再次下载
            if (new File(filename).exists()) {
                // false here means the picture is already present. Callers therefore cannot tell a
                // cached picture from a failed download by the return value alone.
                return false;
            }
            // 开启http连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 开始获取
            is = conn.getInputStream();
            file = new File(filename);
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int ch;
            while ((ch = is.read(buf)) != -1) {
                // 写到新建的文件中
                fos.write(buf, 0, ch);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A part-written picture is not kept: a later call with this name would take it for a
            // whole one.
            if (file != null) {
                file.delete();
            }
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
