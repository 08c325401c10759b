package com.sec.svoice.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Stand-in for the vendor's app store as the app's stub-update and language-pack threads ask it:
 * the update check, the download request, the APK fetch (with Range resume) and the CTC front's
 * server lookup, over HTTP on 127.0.0.1, answered from a catalog the run fills (package,
 * versionCode, versionName, APK bytes, signature). Nothing is bought or keyed: it only tells what
 * versions it has and hands out their APKs. The app finds it through the system property PROPERTY,
 * read where the threads build their store URLs.
 */
public class AppStore {

    public static final String PROPERTY = "vsf.store";

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Map<String, Entry> mCatalog = new ConcurrentHashMap<String, Entry>();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

    private static class Entry {
        final int versionCode;
        final String versionName;
        final byte[] apk;
        final String signature;

        Entry(int versionCode, String versionName, byte[] apk, String signature) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.apk = apk;
            this.signature = signature;
        }
    }

    private AppStore() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a store with an empty catalog on a free port of 127.0.0.1. */
    public static AppStore start() throws IOException {
        AppStore store = new AppStore();
        store.mServer.start();
        return store;
    }

    /** The value for PROPERTY: scheme, host and port. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Offers apk as pkg at that version, under the signature of the APK's signer. */
    public void put(String pkg, int versionCode, String versionName, byte[] apk) throws IOException {
        put(pkg, versionCode, versionName, apk, signatureOf(apk));
    }

    /** Offers apk under the given signature string, which may be wrong. */
    public void put(String pkg, int versionCode, String versionName, byte[] apk, String signature) {
        mCatalog.put(pkg, new Entry(versionCode, versionName, apk, signature));
    }

    /**
     * The signature string the store gives for an APK: each byte of its signer certificate's
     * signature in decimal, one after the other.
     */
    public static String signatureOf(byte[] apk) throws IOException {
        StringBuilder b = new StringBuilder();
        for (byte x : Apk.signer(apk).getSignature()) {
            b.append(x);
        }
        return b.toString();
    }

    /** The requests so far, "path?query", with " Range: ..." when one was asked. */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String range = ex.getRequestHeaders().getFirst("Range");
        mRequests.add(path + (query == null ? "" : "?" + query) + (range == null ? "" : " Range: " + range));
        Map<String, String> q = parse(query);
        String appId = q.get("appId");
        Entry e = appId == null ? null : mCatalog.get(appId);
        try {
            if (path.endsWith("/stub/stubUpdateCheck.as")) {
                // 2: a newer version; 1: none newer than the installed one; 0: nothing for this
                // app (unknown here, or not installed: versionCode -1).
                int installed = toInt(q.get("versionCode"));
                String code = e == null || installed < 0 ? "0" : e.versionCode > installed ? "2" : "1";
                xml(ex, "<result><appId>" + appId + "</appId><resultCode>" + code + "</resultCode></result>");
            } else if (path.endsWith("/stub/stubDownload.as")) {
                // The client reads versionName into the variable it keeps the result code in, so
                // versionName comes last; the signature comes before the download address.
                xml(ex, e == null
                        ? "<result><appId>" + appId + "</appId><resultCode>0</resultCode></result>"
                        : "<result><appId>" + appId + "</appId><resultCode>1</resultCode><signature>"
                                + e.signature + "</signature><downloadURI>" + url() + "/apk/" + appId
                                + "/" + e.versionCode + ".apk</downloadURI><versionName>" + e.versionName
                                + "</versionName></result>");
            } else if (path.startsWith("/apk/")) {
                String[] parts = path.split("/");
                Entry apk = parts.length == 4 ? mCatalog.get(parts[2]) : null;
                if (apk == null || !parts[3].equals(apk.versionCode + ".apk")) {
                    send(ex, 404, null, new byte[0]);
                } else {
                    sendApk(ex, apk.apk, range);
                }
            } else if (path.endsWith("/getCNVasURL.as")) {
                xml(ex, "<serverURL>" + url().substring("http://".length()) + "</serverURL>");
            } else {
                send(ex, 404, null, new byte[0]);
            }
        } catch (IOException ignored) {
            // the client stopped reading (the size request reads the headers only)
        } finally {
            ex.close();
        }
    }

    /** The whole APK, or from byte N on for "Range: bytes=N-" (206). */
    private void sendApk(HttpExchange ex, byte[] apk, String range) throws IOException {
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = toInt(range.substring("bytes=".length(), range.length() - 1));
        }
        if (from >= apk.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
            send(ex, 416, null, new byte[0]);
        } else if (from > 0) {
            ex.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            send(ex, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, from, apk.length));
        } else {
            send(ex, 200, "application/vnd.android.package-archive", apk);
        }
    }

    private static void xml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
