package com.sec.svoice.server;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.xiph.speex.SpeexDecoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the vendor's remote speech server (recognition, understanding, server speech and
 * NLG) that the client SDK com.sec.svoice.api.SVoice talks to. It speaks that stand-in's line
 * protocol (see SVoice) on 127.0.0.1; each connection holds one session.
 *
 * It recognises no speech: the transcript states how much speech it heard, measured from the
 * energy of 20 ms frames of the audio sent since prepare2 (raw PCM, or Speex). The answer to a
 * text is built by a few keyword rules, and the answer to a command, list selection or driver
 * response from that request's JSON. Server speech is a tone per letter of the spoken text,
 * encoded as 20 ms Opus packets at 24000 Hz, each preceded by its length in two bytes.
 */
public class SpeechServer {

    private static final int SPEECH_RMS = 300;
    private static final int TTS_RATE = 24000;
    private static final int TTS_FRAME = TTS_RATE / 50;
    private static final int TTS_LETTER = TTS_RATE * 80 / 1000;
    private static final int TTS_CHUNK = 2000;
    private static final Pattern RATE = Pattern.compile("(?:sampleRate|rate)=(\\d+)");
    private static final JSONObject ENGINE_VERSION =
            props("version", props("nlu_bin", "keyword-rules", "nlu_data", "1"));

    private final ServerSocket mServerSocket;
    private final Set<Socket> mSockets = Collections.synchronizedSet(new HashSet<Socket>());
    // Choices offered by a Follow-Up answer, by the cachedContextId sent with it.
    private final Map<String, List<String>> mChoices =
            Collections.synchronizedMap(new HashMap<String, List<String>>());
    private volatile boolean mServerTts = true;
    private volatile boolean mFinalIsLast = true;
    private long mLastId;

    private SpeechServer(int port) throws IOException {
        mServerSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static SpeechServer start() throws IOException {
        return start(0);
    }

    public static SpeechServer start(int port) throws IOException {
        final SpeechServer server = new SpeechServer(port);
        Thread thread = new Thread("SpeechServer") {
            @Override
            public void run() {
                server.accept();
            }
        };
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    /** With false the server announces and sends no speech (no ttscap on open). */
    public void setServerTts(boolean serverTts) {
        mServerTts = serverTts;
    }

    /** With false the final transcript carries no islast, as some servers send it. */
    public void setFinalIsLast(boolean finalIsLast) {
        mFinalIsLast = finalIsLast;
    }

    public void stop() {
        try {
            mServerSocket.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (mSockets) {
            for (Socket socket : mSockets) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }

    /** Runs a server until the process ends: args [port], default a free one; prints the port. */
    public static void main(String[] args) throws Exception {
        SpeechServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("speech server on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private void accept() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                mSockets.add(socket);
                Thread thread = new Thread("SpeechSession") {
                    @Override
                    public void run() {
                        new Session(socket).run();
                    }
                };
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** A numeric id, also a time in ms: utterance ids are read as times by the client. */
    private synchronized String nextId() {
        mLastId = Math.max(System.currentTimeMillis(), mLastId + 1);
        return String.valueOf(mLastId);
    }

    private class Session {
        private final Socket mSocket;
        private Writer mWriter;
        private String mSessionId;
        private int mFlag;
        private JSONObject mAsr = new JSONObject();
        private final ByteArrayOutputStream mAudio = new ByteArrayOutputStream();
        private final ByteArrayOutputStream mSpeexPcm = new ByteArrayOutputStream();
        private SpeexDecoder mSpeex;
        private int mSpeexPos;
        private int mPartialSeconds;

        Session(Socket socket) {
            mSocket = socket;
        }

        void run() {
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
                mWriter = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    handle((JSONObject) JSONValue.parse(line));
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                mSockets.remove(mSocket);
                try {
                    mSocket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }

        private void handle(JSONObject request) throws IOException {
            String call = (String) request.get("call");
            JSONObject props = (JSONObject) request.get("props");
            JSONObject reply = new JSONObject();
            reply.put("id", request.get("id"));
            JSONObject replyProps = new JSONObject();
            List<JSONObject> events = new ArrayList<JSONObject>();
            long req = ((Number) request.get("id")).longValue();
            try {
                if ("open".equals(call)) {
                    mSessionId = "session-" + nextId();
                    replyProps.put("sessionid", mSessionId);
                    if (mServerTts) {
                        replyProps.put("ttscap", props.get("locale"));
                    }
                } else if ("ttsCapacity".equals(call)) {
                    replyProps.put("errorcode", mServerTts ? "0" : "1");
                    replyProps.put("locales", request.get("locale"));
                } else if ("close".equals(call) || "cancel".equals(call) || "rewind".equals(call)) {
                    clearAudio();
                    if ("close".equals(call)) {
                        mSessionId = null;
                    }
                } else if (mSessionId == null) {
                    reply.put("error", "SVoiceRuntimeException");
                    reply.put("message", "no open session");
                } else if ("prepare2".equals(call)) {
                    mFlag = ((Number) request.get("flag")).intValue();
                    mAsr = (JSONObject) request.get("asr");
                    clearAudio();
                    events.add(event("resultPrepare", req, new JSONObject()));
                } else if ("send".equals(call)) {
                    mAudio.write(Base64.getDecoder().decode((String) request.get("data")));
                    partialResult(req, events);
                } else if ("process".equals(call)) {
                    process(req, props, events);
                } else if ("preProcess".equals(call)) {
                    // nothing to do ahead of process
                } else if ("nlgRequest".equals(call)) {
                    events.add(event("resultNLG", req, nlg(props)));
                } else {
                    reply.put("error", "SVoiceIncompatibilityException");
                    reply.put("message", "unknown call " + call);
                }
            } catch (RuntimeException e) {
                reply.put("error", "SVoiceFatalException");
                reply.put("message", e.toString());
                events.clear();
            }
            reply.put("props", replyProps);
            write(reply);
            for (JSONObject event : events) {
                write(event);
            }
        }

        private void write(JSONObject message) throws IOException {
            mWriter.write(message.toJSONString());
            mWriter.write('\n');
            mWriter.flush();
        }

        private void clearAudio() {
            mAudio.reset();
            mSpeexPcm.reset();
            mSpeexPos = 0;
            mPartialSeconds = 0;
            mSpeex = null;
            if (String.valueOf(mAsr.get("contenttype")).contains("speex")) {
                mSpeex = new SpeexDecoder();
                mSpeex.init(rate() > 8000 ? 1 : 0, rate(), 1, false);
            }
        }

        /** A partial transcript each time another whole second of audio has come in. */
        private void partialResult(long req, List<JSONObject> events) {
            short[] pcm = pcm();
            if ((mFlag & 1) == 0 || pcm.length / rate() <= mPartialSeconds) {
                return;
            }
            mPartialSeconds = pcm.length / rate();
            String transcript = transcript(pcm, rate());
            if (!transcript.isEmpty()) {
                events.add(event("resultASR", req,
                        props("utterance", transcript, "utteranceid", nextId(), "islast", "false")));
            }
        }

        private void process(long req, JSONObject props, List<JSONObject> events) {
            String ttsText = (String) props.get("_ttstext");
            if (ttsText != null) {
                speak(req, new JSONObject(), ttsText, events);
                return;
            }
            String text = (String) props.get("_text");
            String request = (String) props.get("command");
            if (request == null) {
                request = (String) props.get("state");
            }
            if (text == null && request == null && (mFlag & 1) != 0) {
                text = transcript(pcm(), rate());
                JSONObject asr = props("utterance", text, "utteranceid", nextId(), "islast", "true");
                if (!mFinalIsLast) {
                    asr.remove("islast");
                }
                events.add(event("resultASR", req, asr));
            }
            if ((mFlag & 2) == 0) {
                return;
            }
            JSONObject answer = request != null ? answerRequest(request)
                    : answerText(text == null ? "" : text);
            String spoken = spokenText(answer);
            JSONObject nlu = props("result", answer.toJSONString(),
                    "status", text != null && text.trim().isEmpty() ? "NR_EMPTY_UTTERANCE" : "OK");
            if ((mFlag & 8) != 0 && mServerTts && !spoken.isEmpty()) {
                nlu.put("useservertts", "true");
                speak(req, nlu, spoken, events);
            } else {
                events.add(event("resultNLU", req, nlu));
            }
        }

        /** The answer's first chunk carries nlu; the audio follows in chunks, the last one islast. */
        private void speak(long req, JSONObject nlu, String text, List<JSONObject> events) {
            byte[] stream = opus(tones(text));
            int pos = 0;
            do {
                int end = Math.min(stream.length, pos + TTS_CHUNK);
                JSONObject event = event("resultNLU", req, pos == 0 ? nlu : new JSONObject());
                event.put("audioType", 0);
                event.put("audioProps", props("islast", String.valueOf(end == stream.length)));
                event.put("data", Base64.getEncoder().encodeToString(Arrays.copyOfRange(stream, pos, end)));
                events.add(event);
                pos = end;
            } while (pos < stream.length);
        }

        private int rate() {
            Matcher matcher = RATE.matcher(String.valueOf(mAsr.get("contenttype")));
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
            return mAsr.containsKey("rate") ? Integer.parseInt((String) mAsr.get("rate")) : 16000;
        }

        /** The audio since prepare2 as samples; Speex is decoded as far as whole frames have come. */
        private short[] pcm() {
            if (mSpeex == null) {
                String type = String.valueOf(mAsr.get("contenttype"));
                return toShorts(mAudio.toByteArray(), !type.contains("byteorder=BE"));
            }
            mSpeexPos = decodeSpeex(mSpeex, mAudio.toByteArray(), mSpeexPos, mSpeexPcm);
            return toShorts(mSpeexPcm.toByteArray(), true);
        }
    }

    /** What was heard: the span from the first to the last 20 ms frame louder than SPEECH_RMS. */
    private static String transcript(short[] pcm, int rate) {
        int frame = rate / 50;
        int first = -1;
        int last = -1;
        for (int f = 0; (f + 1) * frame <= pcm.length; f++) {
            double energy = 0;
            for (int i = f * frame; i < (f + 1) * frame; i++) {
                energy += (double) pcm[i] * pcm[i];
            }
            if (Math.sqrt(energy / frame) >= SPEECH_RMS) {
                if (first < 0) {
                    first = f;
                }
                last = f;
            }
        }
        if (first < 0) {
            return "";
        }
        return String.format(Locale.US, "speech of %.2f seconds in %.2f seconds of audio",
                (last - first + 1) / 50.0, (double) pcm.length / rate);
    }

    /*
     * SPEEX FRAMING HOOK. "audio/x-speex-with-header-byte" is the framing of the framework's
     * Encoder (core.framework.Encoder): every Speex frame is one unsigned length byte followed by
     * that many bytes of frame data. Decodes the whole frames of data from pos on into pcm
     * (little-endian) and returns the position after them. Change this method with the Encoder.
     */
    static int decodeSpeex(SpeexDecoder decoder, byte[] data, int pos, ByteArrayOutputStream pcm) {
        byte[] frame = new byte[2 * decoder.getSampleRate() / 50];
        while (pos < data.length && pos + 1 + (data[pos] & 0xff) <= data.length) {
            int length = data[pos] & 0xff;
            try {
                decoder.processData(data, pos + 1, length);
                pcm.write(frame, 0, decoder.getProcessedData(frame, 0));
            } catch (IOException e) {
                // a broken frame is skipped
            }
            pos += 1 + length;
        }
        return pos;
    }

    private static short[] toShorts(byte[] bytes, boolean littleEndian) {
        short[] samples = new short[bytes.length / 2];
        for (int i = 0; i < samples.length; i++) {
            int lo = bytes[2 * i + (littleEndian ? 0 : 1)] & 0xff;
            int hi = bytes[2 * i + (littleEndian ? 1 : 0)];
            samples[i] = (short) ((hi << 8) | lo);
        }
        return samples;
    }

    /** An 80 ms tone per letter or digit, pitched by the character; silence for the rest. */
    static short[] tones(String text) {
        short[] pcm = new short[text.length() * TTS_LETTER];
        for (int c = 0; c < text.length(); c++) {
            char ch = text.charAt(c);
            if (!Character.isLetterOrDigit(ch)) {
                continue;
            }
            double frequency = 300 + (Character.toLowerCase(ch) % 32) * 25;
            for (int i = 0; i < TTS_LETTER; i++) {
                double fade = Math.min(1.0, Math.min(i, TTS_LETTER - i) / (TTS_LETTER / 8.0));
                double wave = Math.sin(2 * Math.PI * frequency * i / TTS_RATE);
                pcm[c * TTS_LETTER + i] = (short) (8000 * fade * wave);
            }
        }
        return pcm;
    }

    /** 20 ms Opus packets at 24 kbit/s, each preceded by its length in two bytes, big-endian. */
    static byte[] opus(short[] pcm) {
        try {
            OpusEncoder encoder = new OpusEncoder(TTS_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            encoder.setBitrate(24000);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] packet = new byte[1275];
            for (int pos = 0; pos < pcm.length; pos += TTS_FRAME) {
                short[] frame = Arrays.copyOfRange(pcm, pos, pos + TTS_FRAME);
                int length = encoder.encode(frame, 0, TTS_FRAME, packet, 0, packet.length);
                stream.write(length >> 8);
                stream.write(length & 0xff);
                stream.write(packet, 0, length);
            }
            return stream.toByteArray();
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Rules: nothing heard gives No Reco; "open X" or "launch X" launches app X; "read X" asks the
     * device for X (a Driver Request); "A or B" asks which one (a Follow-Up with a list); anything
     * else is answered by repeating it.
     */
    private JSONObject answerText(String text) {
        String t = text.trim();
        String lower = t.toLowerCase(Locale.US);
        String rest = t.substring(t.indexOf(' ') + 1);
        int or = lower.indexOf(" or ");
        if (t.isEmpty()) {
            return agentResponse("", "System", "Follow-Up", "No Reco", "", null, null);
        } else if (lower.startsWith("open ") || lower.startsWith("launch ")) {
            return agentResponse(t, "Launch Apps", "Task Complete", "Launch App", "Opening " + rest + ".",
                    props("appName", rest), null);
        } else if (lower.startsWith("read ")) {
            JSONObject result = props("type", "Driver Request", "driverRequestId", nextId(),
                    "agent", "Device");
            result.put("action", props("type", "Driver Request", "name", "Read " + rest));
            result.put("client", props("utteranceId", nextId()));
            result.put("engineVersion", ENGINE_VERSION);
            return props("result", result);
        } else if (or > 0) {
            List<String> choices = Arrays.asList(t.substring(0, or), t.substring(or + 4));
            String contextId = "context-" + nextId();
            mChoices.put(contextId, choices);
            JSONArray list = new JSONArray();
            list.addAll(choices);
            JSONObject data = new JSONObject();
            data.put("list", list);
            return agentResponse(t, "Choice", "Follow-Up", "Select List Item",
                    "Which one: " + choices.get(0) + " or " + choices.get(1) + "?", data, contextId);
        }
        return agentResponse(t, "Information", "Task Complete", "Answer", "You said: " + t + ".", null, null);
    }

    /**
     * Answers the client's request JSON ({"request":{"type":...}}): Select List Item picks entry
     * "index" (from 0) of the choices offered under the request's cachedContextId; Send Command
     * and Driver Response are answered by reading back what they carry.
     */
    private JSONObject answerRequest(String json) {
        Object parsed = JSONValue.parse(json);
        JSONObject request = parsed instanceof JSONObject
                ? (JSONObject) ((JSONObject) parsed).get("request") : null;
        String type = request == null ? "" : String.valueOf(request.get("type"));
        if ("Select List Item".equals(type)) {
            JSONObject item = (JSONObject) request.get("selectListItem");
            List<String> choices = mChoices.get(((JSONObject) request.get("client")).get("cachedContextId"));
            Object index = item.get("index");
            if (choices != null && index instanceof Number && ((Number) index).intValue() >= 0
                    && ((Number) index).intValue() < choices.size()) {
                String choice = choices.get(((Number) index).intValue());
                return agentResponse(choice, "Choice", "Task Complete", "Select List Item",
                        "You chose " + choice + ".", item, null);
            }
        } else if ("Send Command".equals(type)) {
            JSONObject command = (JSONObject) request.get("sendCommand");
            return agentResponse("", "Command", "Task Complete", "Send Command",
                    "Done: " + describe(command) + ".", command, null);
        } else if ("Driver Response".equals(type)) {
            JSONObject response = (JSONObject) request.get("driverResponse");
            return agentResponse("", "Device", "Task Complete", "Driver Response",
                    "Request " + request.get("driverRequestId") + " got " + describe(response) + ".",
                    response, null);
        }
        JSONObject noMatch = agentResponse("", "System", "Follow-Up", "No Match",
                "Nothing matches this request.", null, null);
        ((JSONObject) ((JSONObject) noMatch.get("result")).get("resultCode")).put("value", "0x825802A7");
        return noMatch;
    }

    private JSONObject agentResponse(String utterance, String agent, String actionType, String actionName,
            String spokenText, JSONObject data, String contextId) {
        JSONObject response = props("utterance", utterance, "spokenText", spokenText,
                "displayText", spokenText, "agent", agent, "dataType", "text");
        response.put("action", props("type", actionType, "name", actionName));
        if (data != null) {
            response.put("data", data);
        }
        JSONArray responses = new JSONArray();
        responses.add(response);
        JSONObject client = props("utteranceId", nextId());
        if (contextId != null) {
            client.put("cachedContextId", contextId);
        }
        JSONObject result = props("type", "Agent Response");
        result.put("client", client);
        result.put("resultCode", props("value", "0x00000000"));
        result.put("agentResponses", responses);
        result.put("engineVersion", ENGINE_VERSION);
        return props("result", result);
    }

    private static String spokenText(JSONObject answer) {
        JSONArray responses = (JSONArray) ((JSONObject) answer.get("result")).get("agentResponses");
        return responses == null ? "" : String.valueOf(((JSONObject) responses.get(0)).get("spokenText"));
    }

    /** The NLG reply speaks the request data: a JSON object as "key is value" pairs, text as it is. */
    private static JSONObject nlg(JSONObject request) {
        String data = String.valueOf(request.get("data"));
        String contentType = String.valueOf(request.get("content-type"));
        Object parsed = contentType.contains("json") ? JSONValue.parse(data) : null;
        String spoken = parsed instanceof JSONObject ? describe((JSONObject) parsed) + "." : data.trim();
        return props("err", "0", "status", "OK", "spokenText", spoken,
                "result", props("spokenText", spoken, "content-type", contentType).toJSONString());
    }

    private static String describe(JSONObject object) {
        if (object == null || object.isEmpty()) {
            return "nothing";
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<?, ?> entry : new TreeMap<Object, Object>(object).entrySet()) {
            text.append(text.length() == 0 ? "" : ", ");
            text.append(entry.getKey()).append(" is ").append(entry.getValue());
        }
        return text.toString();
    }

    private static JSONObject event(String name, long req, JSONObject props) {
        JSONObject event = props("event", name);
        event.put("req", req);
        event.put("type", 0);
        event.put("props", props);
        return event;
    }

    private static JSONObject props(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }
}
