/*
 * Serves files from the content web-service directory over local HTTP using NanoHTTPD. startServer
 * creates one static instance, whose constructor binds and starts listening, and restarts it if it
 * is no longer alive; getPort reports the port actually bound. Each request path is resolved under
 * the base directory and checked to stay inside it. It is then streamed back with a type guessed
 * from the file name, or answered with a 404 page or an empty 503.
 */
package com.dorritix.server;

import android.text.TextUtils;
import android.util.Log;

import com.dorritix.util.DebugLog;
import com.dorritix.model.ContentDir;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class LocalWebServer extends NanoHTTPD {

    private static LocalWebServer instance;

    /**
     * Not assigned before the first bind, so super(port) receives 0 and the socket takes any free
     * port; getPort later stores the real one here.
     */
    private static int port;

    public LocalWebServer() throws IOException {
        super(port);
        // Starts at once with a 5000 ms socket read timeout and non-daemon threads.
        start(5000, false);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Log.e("请求本地资源文件开始：", uri);
        if (TextUtils.isEmpty(uri)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", notFoundHtml());
        }
        try {
            // getPath keeps only the path component, dropping any query or fragment.
            URL url = new URL("http://127.0.0.1:" + port + uri);
            String baseDir = ContentDir.getWebServiceDir();
            String filepath = baseDir + url.getPath();
            File file = new File(filepath);
            // May be null when the file extension is not known to the name map.
            String contentType = URLConnection.getFileNameMap().getContentTypeFor(filepath);
            // For example, base "/data/web" with uri "/../x" resolves to "/data/x", which fails
            // the check and gets a 404. A directory passes exists(), but FileInputStream then
            // throws, so the request gets the 503 branch.
            if (isInsideDir(baseDir, file) && file.exists()) {
                InputStream is = new FileInputStream(file);
                // The body length comes from available(), the byte count readable without
                // blocking.
                return newFixedLengthResponse(
                        Response.Status.OK, contentType, is, is.available());
            } else {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html",
                        notFoundHtml());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status
                    .SERVICE_UNAVAILABLE, "text/html", "");
        } finally {
            Log.e("请求本地资源文件完毕：", uri);
        }
    }

    private static boolean isInsideDir(String baseDir, File file) throws IOException {
        String base = new File(TextUtils.isEmpty(baseDir) ? File.separator : baseDir)
                .getCanonicalPath();
        String target = file.getCanonicalPath();
        // Appending the separator stops "/data/webx" from passing as inside base "/data/web".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private String notFoundHtml() {
        String msg = "<html>" +
                "<body>" +
                "<h1>不好意思</h1>" +
                "\n" +
                "<form>" +
                "\n" +
                "  <p>没有发现此页面</p>" +
                "\n" +
                "</form>" +
                "\n";
        msg += "</body></html>\n";
        return msg;
    }

    public static void startServer() {
        if (instance == null) {
            try {
                instance = new LocalWebServer();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            // The constructor has already started the server, so start() runs here only after it
            // has stopped.
            if (!instance.isAlive()) {
                instance.start();
            }
            DebugLog.logDebugTagged("NanoWebService", "The server started.");
        } catch (Exception e) {
            instance.stop();
            DebugLog.logDebugTagged("NanoWebService", "The server could not start. e " +
                    "= " + e.toString());
        }
    }

    public static int getPort() {
        if (instance != null && instance.isAlive()) {
            // Refreshed only while running; otherwise the last stored value is returned, which is
            // 0 before any start.
            port = instance.getListeningPort();
        }
        return port;
    }

    public static void stopServer() {
        if (instance != null && instance.isAlive()) {
            instance.stop();
            DebugLog.logDebugTagged("NanoWebService", "stop service");
        }
    }
}
