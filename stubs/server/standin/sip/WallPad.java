/*
 * Stand-in for the apartment wall-pad that the SIP home view (com.kd.One.sip.SmartHomeviewActivity)
 * talks to: the SIP call server at Sip.Call_Ip:Call_Port of the login reply, here on 127.0.0.1.
 * SIP over UDP: it answers REGISTER with a digest challenge (401, or 407 as a proxy) and then 200
 * (checking the digest when it is given a password), calls a phone that has
 * registered with an INVITE carrying an SDP offer (the door or lobby camera), answers an INVITE
 * from the phone with an SDP answer, and takes ACK, BYE, CANCEL and INFO. Video is H.264 of one
 * solid colour made with jcodec's H264Encoder, sent on the SDP video port the way the phone asks
 * for it: RTP over UDP to where the phone's "HOTBIT" hello came from, or RTP fragments prefixed
 * with a 2-byte length over a TCP connection the phone opens; over UDP each frame can be followed
 * by an inter (P) frame of a second colour. Everything received is kept in order.
 */
package standin.sip;

import com.google.gson.JsonObject;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WallPad {
    public static final String REALM = "wallpad";
    public static final int VIDEO_PT = 96;
    /** The camera picture: solid blue, as Y, Cb, Cr. */
    public static final int[] YCBCR = {41, 240, 110};
    /** The colour the inter frames change the picture to: solid red, as Y, Cb, Cr. */
    public static final int[] INTER_YCBCR = {81, 90, 240};
    /** Video frames sent on each hello (UDP) or on connection (TCP). */
    private static final int FRAMES_PER_BURST = 5;

    public final String host;
    public final int port;
    /** Every SIP message received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Calls a phone as soon as it has registered. */
    public volatile boolean callOnRegister = true;
    /** Challenges REGISTER as a proxy: 407 with Proxy-Authenticate, answered in Proxy-Authorization. */
    public volatile boolean proxyAuth;
    /** When set, the digest response must be the one this password gives. */
    public volatile String password;
    /** Sends each UDP frame followed by an inter frame of INTER_YCBCR that refers to it. */
    public volatile boolean interFrames;

    private final Map<String, InetSocketAddress> bindings = new ConcurrentHashMap<>();
    private final Set<String> nonces = Collections.synchronizedSet(new HashSet<>());
    private final Random random = new Random();
    private final List<Thread> threads = new ArrayList<>();
    private DatagramSocket sip;
    private DatagramSocket videoUdp;
    private ServerSocket videoTcp;
    /** The audio RTP port of the SDP; what the phone sends there is not read. */
    private DatagramSocket audio;
    private byte[][] nals;
    private byte[][] interNals;
    private int seq;
    private volatile Call call;

    /** One dialog with the phone. */
    public static class Call {
        public String callId;
        public String localTag;
        public String user;
        public String fromLine;
        public String toLine;
        public InetSocketAddress phone;
        public int cseq = 1;
        public boolean outgoing;
        public volatile String state = "calling";
    }

    public WallPad(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** The wall-pad of the login reply's Sip section in the stand-in REST server's state. */
    public static WallPad fromState(JsonObject state) {
        JsonObject sip = state.getAsJsonObject("sip");
        return new WallPad(sip.get("Call_Ip").getAsString(), Integer.parseInt(sip.get("Call_Port").getAsString()));
    }

    public void start() throws IOException {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        nals = encodeFrame(encoder, YCBCR);
        interNals = encodeFrame(encoder, INTER_YCBCR);
        InetAddress addr = InetAddress.getByName(host);
        sip = new DatagramSocket(new InetSocketAddress(addr, port));
        for (int tries = 0; videoTcp == null; tries++) {
            videoUdp = new DatagramSocket(new InetSocketAddress(addr, 0));
            try {
                videoTcp = new ServerSocket(videoUdp.getLocalPort(), 4, addr);
            } catch (IOException e) {
                videoUdp.close();
                if (tries > 20) {
                    throw e;
                }
            }
        }
        audio = new DatagramSocket(new InetSocketAddress(addr, 0));
        loop("wallpad-sip", this::serveSip);
        loop("wallpad-video-udp", this::serveVideoUdp);
        loop("wallpad-video-tcp", this::serveVideoTcp);
    }

    public void stop() {
        for (java.io.Closeable c : new java.io.Closeable[]{sip, videoUdp, videoTcp, audio}) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
                // closing anyway
            }
        }
        for (Thread t : threads) {
            t.interrupt();
        }
    }

    public Call call() {
        return call;
    }

    /** The messages received whose first line starts with the text (a method or "SIP/2.0 200"). */
    public List<String> received(String start) {
        List<String> out = new ArrayList<>();
        synchronized (received) {
            for (String m : received) {
                if (m.startsWith(start)) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** Places a call to a registered phone. */
    public synchronized void invite(String user) throws IOException {
        InetSocketAddress phone = bindings.get(user);
        if (phone == null) {
            throw new IllegalStateException(user + " is not registered");
        }
        Call c = new Call();
        c.outgoing = true;
        c.user = user;
        c.phone = phone;
        c.callId = hex(8) + "@" + host;
        c.localTag = hex(4);
        c.fromLine = "From: \"lobby\"<sip:lobby@" + host + ":" + port + ">;tag=" + c.localTag;
        c.toLine = "To: <sip:" + user + "@" + host + ":" + port + ">";
        call = c;
        String sdp = sdp();
        // the phone takes a call only when the Contact names its own user
        send(phone, "INVITE sip:" + user + "@" + phone.getHostString() + ":" + phone.getPort() + " SIP/2.0\r\n"
                + via() + "Max-Forwards: 70\r\n" + c.fromLine + "\r\n" + c.toLine + "\r\n"
                + "Call-ID: " + c.callId + "\r\nCSeq: " + c.cseq + " INVITE\r\n"
                + "Contact: <sip:" + user + "@" + host + ":" + port + ">\r\n"
                + "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp);
    }

    /** Ends the current call with a BYE. */
    public synchronized void hangUp() throws IOException {
        Call c = call;
        if (c == null || !c.state.equals("connected")) {
            throw new IllegalStateException("no call");
        }
        c.cseq++;
        c.state = "ending";
        send(c.phone, "BYE sip:" + c.user + "@" + c.phone.getHostString() + ":" + c.phone.getPort() + " SIP/2.0\r\n"
                + via() + "Max-Forwards: 70\r\n" + (c.outgoing ? c.fromLine + "\r\n" + c.toLine : "From: " + value(c.toLine) + "\r\nTo: " + value(c.fromLine))
                + "\r\nCall-ID: " + c.callId + "\r\nCSeq: " + c.cseq + " BYE\r\nContent-Length: 0\r\n\r\n");
    }

    private void serveSip() throws IOException {
        byte[] buf = new byte[8192];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        sip.receive(p);
        String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
        received.add(msg);
        InetSocketAddress from = new InetSocketAddress(p.getAddress(), p.getPort());
        String first = msg.substring(0, Math.max(0, msg.indexOf("\r\n")));
        if (first.startsWith("SIP/2.0 ")) {
            onResponse(msg, Integer.parseInt(first.split(" ")[1]), from);
        } else if (first.startsWith("REGISTER ")) {
            onRegister(msg, from);
        } else if (first.startsWith("INVITE ")) {
            onInvite(msg, from);
        } else if (first.startsWith("BYE ")) {
            Call c = call;
            if (c != null && c.callId.equals(header(msg, "Call-ID"))) {
                c.state = "ended";
                send(from, reply(msg, 200, from, null, ""));
            } else {
                send(from, reply(msg, 481, from, null, ""));
            }
        } else if (first.startsWith("CANCEL ")) {
            Call c = call;
            send(from, reply(msg, 200, from, null, ""));
            if (c != null && !c.outgoing && c.state.equals("ringing") && c.callId.equals(header(msg, "Call-ID"))) {
                c.state = "cancelled";
            }
        } else if (first.startsWith("INFO ") || first.startsWith("OPTIONS ")) {
            send(from, reply(msg, 200, from, null, ""));
        } else if (first.startsWith("ACK ")) {
            Call c = call;
            if (c != null && !c.outgoing && c.callId.equals(header(msg, "Call-ID"))) {
                c.state = "connected";
            }
        }
    }

    private void onRegister(String msg, InetSocketAddress from) throws IOException {
        String user = user(header(msg, "From"));
        String auth = header(msg, proxyAuth ? "Proxy-Authorization" : "Authorization");
        if (auth == null || !nonces.contains(param(auth, "nonce")) || !user.equals(param(auth, "username"))
                || !REALM.equals(param(auth, "realm")) || param(auth, "response").length() != 32
                || (password != null && !param(auth, "response").equals(digest(auth, password)))) {
            String nonce = hex(8);
            nonces.add(nonce);
            send(from, reply(msg, proxyAuth ? 407 : 401, from, (proxyAuth ? "Proxy-Authenticate" : "WWW-Authenticate")
                    + ": Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", qop=\"auth\", algorithm=MD5\r\n", ""));
            return;
        }
        String expires = header(msg, "Expires");
        int seconds = expires == null ? 3600 : Integer.parseInt(expires.trim());
        boolean known = bindings.containsKey(user);
        if (seconds == 0) {
            bindings.remove(user);
        } else {
            bindings.put(user, from);
        }
        send(from, reply(msg, 200, from, "Contact: " + header(msg, "Contact") + ";expires=" + seconds + "\r\nExpires: " + seconds + "\r\n", ""));
        if (seconds > 0 && !known && callOnRegister) {
            invite(user);
        }
    }

    private void onInvite(String msg, InetSocketAddress from) throws IOException {
        Call c = call;
        if (c != null && c.callId.equals(header(msg, "Call-ID"))) {
            return;
        }
        if (c != null && (c.state.equals("connected") || c.state.equals("calling"))) {
            send(from, reply(msg, 486, from, null, ""));
            return;
        }
        c = new Call();
        c.callId = header(msg, "Call-ID");
        c.user = user(header(msg, "From"));
        c.phone = from;
        c.localTag = hex(4);
        c.fromLine = "From: " + header(msg, "From");
        c.toLine = "To: " + header(msg, "To") + ";tag=" + c.localTag;
        c.state = "ringing";
        call = c;
        send(from, reply(msg, 100, from, null, ""));
        send(from, reply(msg, 180, from, null, ""));
        String sdp = sdp();
        send(from, reply(msg, 200, from, "Contact: <sip:lobby@" + host + ":" + port + ">\r\nContent-Type: application/sdp\r\n", sdp));
    }

    private void onResponse(String msg, int code, InetSocketAddress from) throws IOException {
        Call c = call;
        String cseq = header(msg, "CSeq");
        if (c == null || !c.callId.equals(header(msg, "Call-ID")) || cseq == null) {
            return;
        }
        if (cseq.endsWith("INVITE") && c.outgoing) {
            if (code >= 180 && code < 200) {
                c.state = "ringing";
            } else if (code >= 200) {
                String to = header(msg, "To");
                c.toLine = "To: " + to;
                c.state = code < 300 ? "connected" : "failed";
                send(from, "ACK sip:" + c.user + "@" + from.getHostString() + ":" + from.getPort() + " SIP/2.0\r\n" + via()
                        + "Max-Forwards: 70\r\n" + c.fromLine + "\r\n" + c.toLine + "\r\nCall-ID: " + c.callId
                        + "\r\nCSeq: " + cseq.split(" ")[0] + " ACK\r\nContent-Length: 0\r\n\r\n");
            }
        } else if (cseq.endsWith("BYE") && code >= 200) {
            c.state = "ended";
        }
    }

    private String sdp() {
        return "v=0\r\no=wallpad 1 1 IN IP4 " + host + "\r\ns=lobby\r\nc=IN IP4 " + host + "\r\nt=0 0\r\n"
                + "m=audio " + audio.getLocalPort() + " RTP/AVP 0 8 101\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\n"
                + "a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-15\r\n"
                + "m=video " + videoUdp.getLocalPort() + " RTP/AVP " + VIDEO_PT + "\r\na=rtpmap:" + VIDEO_PT + " H264/90000\r\n"
                + "a=sendrecv\r\n";
    }

    /** A response to request with the request's Via (first one marked with where it came from), From, To, Call-ID and CSeq. */
    private String reply(String request, int code, InetSocketAddress from, String extra, String body) {
        StringBuilder sb = new StringBuilder("SIP/2.0 " + code + " " + reason(code) + "\r\n");
        boolean first = true;
        for (String line : headerLines(request)) {
            String name = line.substring(0, line.indexOf(':')).trim();
            if (name.equalsIgnoreCase("Via") || name.equals("v")) {
                sb.append(first ? line.replace(";rport", ";received=" + from.getHostString() + ";rport=" + from.getPort()) : line).append("\r\n");
                first = false;
            }
        }
        String to = header(request, "To");
        Call c = call;
        String toTag = c != null && c.callId.equals(header(request, "Call-ID")) ? c.localTag : hex(4);
        sb.append("From: ").append(header(request, "From")).append("\r\n");
        sb.append("To: ").append(to).append(tag(to) == null ? ";tag=" + toTag : "").append("\r\n");
        sb.append("Call-ID: ").append(header(request, "Call-ID")).append("\r\n");
        sb.append("CSeq: ").append(header(request, "CSeq")).append("\r\n");
        if (extra != null) {
            sb.append(extra);
        }
        sb.append("Content-Length: ").append(body.length()).append("\r\n\r\n").append(body);
        return sb.toString();
    }

    private void serveVideoUdp() throws IOException {
        byte[] buf = new byte[2048];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        videoUdp.receive(p);
        if (!new String(buf, 0, p.getLength(), StandardCharsets.US_ASCII).equals("HOTBIT")) {
            return;
        }
        for (int f = 0; f < FRAMES_PER_BURST * (interFrames ? 2 : 1); f++) {
            int ts = (int) (System.nanoTime() / 11111);
            byte[][] frame = interFrames && f % 2 == 1 ? interNals : nals;
            for (int n = 0; n < frame.length; n++) {
                byte[] nal = frame[n];
                boolean last = n == frame.length - 1;
                if (nal.length <= 1200) {
                    sendRtp(p, ts, last, nal, 0, nal.length, null);
                    continue;
                }
                for (int off = 1; off < nal.length; off += 1200) {
                    int len = Math.min(1200, nal.length - off);
                    int fu = (off == 1 ? 0x80 : 0) | (off + len == nal.length ? 0x40 : 0) | (nal[0] & 0x1F);
                    sendRtp(p, ts, last && off + len == nal.length, nal, off, len,
                            new byte[]{(byte) ((nal[0] & 0xE0) | 28), (byte) fu});
                }
            }
            pause(40);
        }
    }

    private void sendRtp(DatagramPacket to, int ts, boolean marker, byte[] data, int off, int len, byte[] fuHeader) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(rtpHeader(ts, marker), 0, 12);
        if (fuHeader != null) {
            out.write(fuHeader, 0, 2);
        }
        out.write(data, off, len);
        byte[] b = out.toByteArray();
        videoUdp.send(new DatagramPacket(b, b.length, to.getAddress(), to.getPort()));
    }

    /** Each frame is one fragment: the access unit (SPS, PPS, IDR with start codes) behind an RTP header. */
    private void serveVideoTcp() throws IOException {
        try (Socket conn = videoTcp.accept(); OutputStream out = conn.getOutputStream()) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            for (byte[] nal : nals) {
                frame.write(new byte[]{0, 0, 0, 1}, 0, 4);
                frame.write(nal, 0, nal.length);
            }
            byte[] unit = frame.toByteArray();
            int len = 12 + unit.length;
            for (int f = 0; f < FRAMES_PER_BURST; f++) {
                out.write(new byte[]{(byte) (len >> 8), (byte) len});
                out.write(rtpHeader((int) (System.nanoTime() / 11111), true));
                out.write(unit);
                out.flush();
                pause(40);
            }
            while (conn.getInputStream().read() >= 0) {
                // held open until the phone closes it
            }
        }
    }

    private byte[] rtpHeader(int ts, boolean marker) {
        seq++;
        return new byte[]{(byte) 0x80, (byte) ((marker ? 0x80 : 0) | VIDEO_PT), (byte) (seq >> 8), (byte) seq,
                (byte) (ts >> 24), (byte) (ts >> 16), (byte) (ts >> 8), (byte) ts, 0x12, 0x34, 0x56, 0x78};
    }

    /**
     * One 640x480 frame of a solid colour as its NAL units: the encoder's first frame is SPS, PPS
     * and an IDR slice, its next an inter slice that refers to the frame before.
     */
    private static byte[][] encodeFrame(H264Encoder encoder, int[] ycbcr) {
        Picture pic = Picture.create(640, 480, ColorSpace.YUV420J);
        for (int plane = 0; plane < 3; plane++) {
            Arrays.fill(pic.getPlaneData(plane), (byte) (ycbcr[plane] - 128));
        }
        ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(pic));
        ByteBuffer stream = encoder.encodeFrame(pic, out).getData();
        List<byte[]> units = new ArrayList<>();
        for (ByteBuffer nal : H264Utils.splitFrame(stream)) {
            byte[] b = new byte[nal.remaining()];
            nal.get(b);
            units.add(b);
        }
        return units.toArray(new byte[0][]);
    }

    private void send(InetSocketAddress to, String msg) throws IOException {
        byte[] b = msg.getBytes(StandardCharsets.UTF_8);
        sip.send(new DatagramPacket(b, b.length, to));
    }

    private String via() {
        return "Via: SIP/2.0/UDP " + host + ":" + port + ";branch=z9hG4bK" + hex(6) + ";rport\r\n";
    }

    private interface Step {
        void run() throws IOException;
    }

    private void loop(String name, Step step) {
        Thread t = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    step.run();
                } catch (IOException | RuntimeException e) {
                    if (sip.isClosed()) {
                        return;
                    }
                }
            }
        }, name);
        t.setDaemon(true);
        synchronized (threads) {
            threads.add(t);
        }
        t.start();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static List<String> headerLines(String msg) {
        List<String> lines = new ArrayList<>();
        String[] all = msg.split("\r\n");
        for (int i = 1; i < all.length && all[i].length() > 0; i++) {
            if (all[i].indexOf(':') > 0) {
                lines.add(all[i]);
            }
        }
        return lines;
    }

    /** The value of the first header called name, or null. */
    public static String header(String msg, String name) {
        for (String line : headerLines(msg)) {
            if (line.substring(0, line.indexOf(':')).trim().equalsIgnoreCase(name)) {
                return line.substring(line.indexOf(':') + 1).trim();
            }
        }
        return null;
    }

    private static String value(String line) {
        return line.substring(line.indexOf(':') + 1).trim();
    }

    private static String user(String nameAddr) {
        int at = nameAddr.indexOf('@');
        int colon = nameAddr.lastIndexOf("sip:", at);
        return at < 0 || colon < 0 ? "" : nameAddr.substring(colon + 4, at);
    }

    private static String tag(String nameAddr) {
        int i = nameAddr == null ? -1 : nameAddr.indexOf(";tag=");
        if (i < 0) {
            return null;
        }
        String t = nameAddr.substring(i + 5);
        int end = t.indexOf(';');
        return end < 0 ? t.trim() : t.substring(0, end).trim();
    }

    private static String param(String auth, String key) {
        int i = auth.indexOf(key + "=");
        while (i > 0 && Character.isLetterOrDigit(auth.charAt(i - 1))) {
            i = auth.indexOf(key + "=", i + 1);
        }
        if (i < 0) {
            return "";
        }
        String v = auth.substring(i + key.length() + 1);
        if (v.startsWith("\"")) {
            return v.substring(1, v.indexOf('"', 1));
        }
        int end = v.indexOf(',');
        return (end < 0 ? v : v.substring(0, end)).trim();
    }

    /** The digest response (RFC 2617, qop auth or none) for REGISTER with the Authorization's values and password. */
    private static String digest(String auth, String password) {
        String ha1 = md5(param(auth, "username") + ":" + param(auth, "realm") + ":" + password);
        String ha2 = md5("REGISTER:" + param(auth, "uri"));
        String qop = param(auth, "qop");
        return md5(ha1 + ":" + param(auth, "nonce") + ":" + (qop.isEmpty() ? "" : param(auth, "nc") + ":" + param(auth, "cnonce") + ":" + qop + ":") + ha2);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String reason(int code) {
        switch (code) {
            case 100: return "Trying";
            case 180: return "Ringing";
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 407: return "Proxy Authentication Required";
            case 481: return "Call/Transaction Does Not Exist";
            case 486: return "Busy Here";
            default: return "Error";
        }
    }
}
