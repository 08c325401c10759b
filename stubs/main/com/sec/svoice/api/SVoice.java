package com.sec.svoice.api;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/*
 * Stand-in for the vendor speech-server client SDK (the client of the remote ASR, NLU, TTS and NLG
 * service). The vendor SDK talks to its cloud over TLS; this one speaks a plain line protocol over
 * TCP to host:port (useTls and the certificate path are not used). Every line is one JSON object:
 *
 *   request  {"id":n, "call":name, ...}             one per call below, and the caller waits for
 *   reply    {"id":n, "props":{...}}                its reply (time_out ms at most), or
 *            {"id":n, "error":exception class name, "message":text}
 *   event    {"event":"resultPrepare"|"resultASR"|"resultNLU"|"resultNLG", "req":n, "type":t,
 *             "props":{...} [, "audioType":t, "audioProps":{...}, "data":base64]}
 *            the results of request n, sent after its reply and handed to the SVoiceSentinel
 *
 * Calls: open {props} (reply: sessionid, ttscap when the server speaks), prepare2 {flag, asr, nlu,
 * tts}, send {data: base64 audio}, process {props}, preProcess {props}, nlgRequest {props},
 * cancel, close, rewind, ttsCapacity {locale} (reply: errorcode, locales). Properties travel as
 * JSON objects of strings. After cancel() the events of earlier requests are dropped.
 */
public class SVoice {

    private final String mHost;
    private final int mPort;
    private final String mDeviceId;
    private final SVoiceSentinel mSentinel;
    private int mTimeout = 10000;

    // Guards the fields below; replies are handed from the reader thread to the callers here.
    private final Map<Long, JSONObject> mReplies = new HashMap<Long, JSONObject>();
    private Socket mSocket;
    private Writer mWriter;
    private boolean mConnected;
    private long mLastId;
    private long mCancelledId;

    public SVoice(String host, int port, String deviceId, SVoiceSentinel sentinel, boolean useTls,
            String caCertPath) {
        mHost = host;
        mPort = port;
        mDeviceId = deviceId;
        mSentinel = sentinel;
    }

    /** Time in ms that later calls wait to connect and for their reply. */
    public void time_out(int timeout) {
        mTimeout = timeout;
    }

    public Properties open(Properties deviceInfo) {
        connect();
        JSONObject request = new JSONObject();
        request.put("deviceid", mDeviceId);
        request.put("props", toJson(deviceInfo));
        return call("open", request);
    }

    public void prepare2(int flag, Properties asr, Properties nlu, Properties tts) {
        JSONObject request = new JSONObject();
        request.put("flag", flag);
        request.put("asr", toJson(asr));
        request.put("nlu", toJson(nlu));
        request.put("tts", toJson(tts));
        call("prepare2", request);
    }

    public void send(byte[] audio) {
        JSONObject request = new JSONObject();
        request.put("data", Base64.getEncoder().encodeToString(audio));
        call("send", request);
    }

    public void process(Properties props) {
        call("process", withProps(props));
    }

    public void preProcess(Properties props) {
        call("preProcess", withProps(props));
    }

    public void nlgRequest(Properties props) {
        call("nlgRequest", withProps(props));
    }

    public void cancel() {
        synchronized (mReplies) {
            mCancelledId = mLastId;
        }
        call("cancel", new JSONObject());
    }

    public void close() {
        call("close", new JSONObject());
    }

    public void rewind() {
        call("rewind", new JSONObject());
    }

    public Properties getTtsCapacity(String locale) {
        connect();
        JSONObject request = new JSONObject();
        request.put("locale", locale);
        return call("ttsCapacity", request);
    }

    /** Closes the connection; the reader thread ends with it. */
    public void destroy() {
        Socket socket;
        synchronized (mReplies) {
            socket = mSocket;
            mSocket = null;
            mWriter = null;
            mConnected = false;
            mReplies.notifyAll();
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void connect() {
        synchronized (mReplies) {
            if (mConnected) {
                return;
            }
        }
        final Socket socket = new Socket();
        final BufferedReader reader;
        try {
            socket.connect(new InetSocketAddress(mHost, mPort), mTimeout);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            synchronized (mReplies) {
                mWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                mSocket = socket;
                mConnected = true;
            }
        } catch (UnknownHostException e) {
            throw new SVoiceDNSLookupException("Unknown host " + mHost);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // nothing to close
            }
            throw new SVoiceTcpConnectionException(mHost + ":" + mPort + ": " + e);
        }
        Thread thread = new Thread("SVoiceReader") {
            @Override
            public void run() {
                read(socket, reader);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private Properties call(String name, JSONObject request) {
        long id;
        Writer writer;
        synchronized (mReplies) {
            if (!mConnected) {
                throw new SVoiceTcpConnectionException(name + ": not connected to " + mHost + ":" + mPort);
            }
            id = ++mLastId;
            writer = mWriter;
        }
        request.put("id", id);
        request.put("call", name);
        try {
            synchronized (writer) {
                writer.write(request.toJSONString());
                writer.write('\n');
                writer.flush();
            }
        } catch (IOException e) {
            throw new SVoiceTcpConnectionException(name + ": " + e);
        }
        JSONObject reply;
        synchronized (mReplies) {
            long end = System.currentTimeMillis() + mTimeout;
            while ((reply = mReplies.remove(id)) == null) {
                long left = end - System.currentTimeMillis();
                if (!mConnected) {
                    throw new SVoiceTcpConnectionException(name + ": connection closed");
                }
                if (left <= 0) {
                    throw new SVoiceRPCTimeoutException(name + ": no reply in " + mTimeout + " ms");
                }
                try {
                    mReplies.wait(left);
                } catch (InterruptedException e) {
                    throw new SVoiceRuntimeException(name + ": interrupted");
                }
            }
        }
        String error = (String) reply.get("error");
        String message = name + ": " + reply.get("message");
        if ("SVoiceIncompatibilityException".equals(error)) {
            throw new SVoiceIncompatibilityException(message);
        } else if ("SVoiceFatalException".equals(error)) {
            throw new SVoiceFatalException(message);
        } else if (error != null) {
            throw new SVoiceRuntimeException(message);
        }
        return toProperties((JSONObject) reply.get("props"));
    }

    private void read(Socket socket, BufferedReader reader) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                JSONObject message = (JSONObject) JSONValue.parse(line);
                if (message.containsKey("event")) {
                    deliver(message);
                } else {
                    synchronized (mReplies) {
                        mReplies.put(((Number) message.get("id")).longValue(), message);
                        mReplies.notifyAll();
                    }
                }
            }
        } catch (IOException e) {
            // the connection broke or destroy() closed it
        } finally {
            synchronized (mReplies) {
                if (mSocket == socket) {
                    mConnected = false;
                }
                mReplies.notifyAll();
            }
        }
    }

    private void deliver(JSONObject event) {
        synchronized (mReplies) {
            if (mSentinel == null || ((Number) event.get("req")).longValue() <= mCancelledId) {
                return;
            }
        }
        String name = (String) event.get("event");
        int type = ((Number) event.get("type")).intValue();
        Properties props = toProperties((JSONObject) event.get("props"));
        if ("resultPrepare".equals(name)) {
            mSentinel.resultPrepare(type, props);
        } else if ("resultASR".equals(name)) {
            mSentinel.resultASR(type, props);
        } else if ("resultNLG".equals(name)) {
            mSentinel.resultNLG(type, props);
        } else if (event.containsKey("audioProps")) {
            String data = (String) event.get("data");
            mSentinel.resultNLU(type, props, ((Number) event.get("audioType")).intValue(),
                    toProperties((JSONObject) event.get("audioProps")),
                    data == null ? null : Base64.getDecoder().decode(data));
        } else {
            mSentinel.resultNLU(type, props);
        }
    }

    private static JSONObject withProps(Properties props) {
        JSONObject request = new JSONObject();
        request.put("props", toJson(props));
        return request;
    }

    private static JSONObject toJson(Properties props) {
        JSONObject json = new JSONObject();
        if (props != null) {
            for (String key : props.stringPropertyNames()) {
                json.put(key, props.getProperty(key));
            }
        }
        return json;
    }

    private static Properties toProperties(JSONObject json) {
        Properties props = new Properties();
        if (json != null) {
            for (Object key : json.keySet()) {
                props.setProperty(String.valueOf(key), String.valueOf(json.get(key)));
            }
        }
        return props;
    }
}
