// Stand-in for the app's own backend server (not to be had): a NanoHTTPD server on 127.0.0.1 that
// answers the app's calls from data it is given, records every request, and serves given files.
// Its port comes from the system property backend.port (0, the default, takes any free port).
package com.dorritix.backend;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class BackendStandIn extends NanoHTTPD {
    public static final String APP_VERSION_GET = "/mossapi/mossp.AppVersionManager/appVersionGet";
    public static final String REGISTER_ID_UPLOAD = "/mossapi/mossp.UserManager/registerIDUpload";
    public static final String PUSH_CALLBACK = "/mossapi/mossp.MsgManager/pushCallback";
    /** Path part of the SLS client stand-in's posts: /projects/<project>/logstores/<store>. */
    public static final String LOG_STORES = "/logstores/";

    /** One request as received. */
    public static final class Call {
        public final String method;
        public final String path;
        public final String body;
        /** Header names in lower case, as NanoHTTPD gives them. */
        public final Map<String, String> headers;

        Call(String method, String path, String body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
        }

        public JSONObject json() throws org.json.JSONException {
            return new JSONObject(body);
        }
    }

    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> brokenFiles = new ConcurrentHashMap<>();

    public BackendStandIn() {
        super("127.0.0.1", Integer.getInteger("backend.port", 0));
        // The server accepts receipts: alias and push receipts answer success unless told otherwise.
        String ok = "{\"retCode\":0,\"errMsg\":\"\"}";
        replies.put(REGISTER_ID_UPLOAD, ok);
        replies.put(PUSH_CALLBACK, ok);
    }

    /** Base URL to give the app (SERVER_ADDRESS, apiAccessPoint, sls.endpoint); valid once started. */
    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** The JSON answered to POSTs on path, e.g. the update reply {retCode, data} for APP_VERSION_GET. */
    public void setReply(String path, JSONObject reply) {
        replies.put(path, reply.toString());
    }

    /** The next count requests whose path starts with pathPrefix answer HTTP 500. */
    public void failNext(String pathPrefix, int count) {
        failures.put(pathPrefix, count);
    }

    /** Serves bytes at path (GET), e.g. the APK or web bundle an update reply names. */
    public void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** Serves the start of a file at path (GET), then drops the connection, as a failing network does. */
    public void putBrokenFile(String path, byte[] start) {
        brokenFiles.put(path, start);
    }

    public List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** Requests whose path starts with pathPrefix, in the order received. */
    public List<Call> calls(String pathPrefix) {
        List<Call> found = new ArrayList<>();
        for (Call c : calls) {
            if (c.path.startsWith(pathPrefix)) {
                found.add(c);
            }
        }
        return found;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        String body;
        try {
            body = readBody(session);
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
        calls.add(new Call(session.getMethod().name(), path, body, new HashMap<>(session.getHeaders())));

        for (Map.Entry<String, Integer> f : failures.entrySet()) {
            if (path.startsWith(f.getKey()) && f.getValue() > 0) {
                failures.put(f.getKey(), f.getValue() - 1);
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "failure requested");
            }
        }
        byte[] file = files.get(path);
        if (file != null && session.getMethod() == Method.GET) {
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(path), new ByteArrayInputStream(file), file.length);
        }
        byte[] start = brokenFiles.get(path);
        if (start != null && session.getMethod() == Method.GET) {
            InputStream dropping = new FilterInputStream(new ByteArrayInputStream(start)) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    if (n < 0) throw new IOException("connection dropped");
                    return n;
                }
            };
            Response response = newChunkedResponse(Response.Status.OK, getMimeTypeForFile(path), dropping);
            response.closeConnection(true);
            return response;
        }
        String reply = replies.get(path);
        if (reply == null && path.contains(LOG_STORES) && session.getMethod() == Method.POST) {
            reply = "{}";
        }
        if (reply != null && session.getMethod() == Method.POST) {
            return newFixedLengthResponse(Response.Status.OK, "application/json;charset=utf-8", reply);
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + path);
    }

    private static String readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        if (length == null) {
            return "";
        }
        byte[] buf = new byte[Integer.parseInt(length.trim())];
        new DataInputStream(session.getInputStream()).readFully(buf);
        return new String(buf, StandardCharsets.UTF_8);
    }
}
