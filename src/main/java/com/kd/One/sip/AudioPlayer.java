/*
 * start(localPort) binds a UDP socket and starts the AudioTrack. It then runs a receive thread
 * that decodes G.711 RTP into 16-bit samples for playback, and starts microphone capture.
 * setRemoteEndpoint, and the start, play and startStream variants that call it, fix where send
 * delivers the frames from the capture thread; payloadType chooses A-law or u-law. stop closes the
 * socket, stops capture and output, and clears the remote endpoint, but keeps the AudioTrack for
 * the next start.
 */
package com.kd.One.sip;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.Random;

/**
 * RTP audio of a call in G.711 (PCMU or PCMA, 8 kHz): received packets are played on audioOutput,
 * the microphone (audioController) is sent to the remote endpoint.
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    public boolean started;
    public boolean playing;
    /**
     * Updated on every accepted audio packet, so it holds the time audio was last received.
     */
    public Date detectTime = new Date();
    public AudioController audioController;
    public AudioTrack audioOutput;

    private final int mode;
    private volatile DatagramSocket socket;
    private volatile String remoteHost;
    private volatile int remotePort;
    private volatile int payloadType = SipConstants.PAYLOAD_PCMU;
    private Thread receiver;
    private int sequence;
    private int timestamp;
    /**
     * Random for each player, and sent unchanged in every packet header.
     */
    private final int ssrc = new Random().nextInt();

    public AudioPlayer(int mode) {
        this.mode = mode;
    }

    public void init() {
        if (audioController == null) {
            audioController = new AudioController(this);
        }
        if (audioOutput == null) {
            try {
                int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioOutput = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200), AudioTrack.MODE_STREAM);
            } catch (Exception e) {
                Log.w(TAG, "output: " + e);
            }
        }
    }

    /** Starts the output device. */
    public void start() {
        init();
        // If the AudioTrack could not be built or initialized, playing stays false and received
        // audio is dropped.
        if (audioOutput != null && audioOutput.getState() == AudioTrack.STATE_INITIALIZED) {
            audioOutput.play();
            playing = true;
        }
    }

    /** Receives RTP on localPort and plays it. */
    public synchronized void start(int localPort) {
        // A second call while running, or a port of 0 or less, is ignored.
        if (started || localPort <= 0) {
            return;
        }
        try {
            // This socket also carries send, so outgoing RTP leaves from the same local port.
            socket = new DatagramSocket(localPort);
        } catch (Exception e) {
            Log.w(TAG, "bind " + localPort + ": " + e);
            return;
        }
        start();
        started = true;
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "AudioReceive");
        receiver.start();
        if (audioController != null) {
            audioController.startCapture();
        }
    }

    public void start(String localAddress, int pt, int localPort) {
        payloadType = pt;
        start(localPort);
    }

    /**
     * Sets the remote side and starts capture only. It starts neither playback nor the receive
     * thread.
     */
    public void start(int port, String host, String codec) {
        setCodec(codec);
        setRemoteEndpoint(payloadType, host, port);
    }

    public void connect(int port) {
        remotePort = port;
    }

    public void play(String host, int port, String codec) {
        setCodec(codec);
        setRemoteEndpoint(payloadType, host, port);
        start();
    }

    public void startStream(String host, int port, int pt) {
        setRemoteEndpoint(pt, host, port);
    }

    public void startPlayback(int pt) {
        payloadType = pt;
        start();
    }

    /**
     * Case-insensitive prefix match: "pcma/8000" selects PCMA, and anything else, including null,
     * selects PCMU.
     */
    public void setCodec(String codec) {
        payloadType = codec != null && codec.toUpperCase().startsWith("PCMA")
                ? SipConstants.PAYLOAD_PCMA : SipConstants.PAYLOAD_PCMU;
    }

    public void setRemoteEndpoint(int pt, String host, int port) {
        // Any other payload type keeps the current one.
        if (pt == SipConstants.PAYLOAD_PCMU || pt == SipConstants.PAYLOAD_PCMA) {
            payloadType = pt;
        }
        remoteHost = host;
        remotePort = port;
        init();
        if (audioController != null) {
            audioController.startCapture();
        }
    }

    void send(short[] samples, int count) {
        String host = remoteHost;
        int port = remotePort;
        // With no remote host or port, as before setup or after stop, the frame is dropped.
        if (host == null || port <= 0) {
            return;
        }
        // One G.711 byte per sample, so a 160-sample frame makes a 172-byte packet.
        byte[] packet = new byte[12 + count];
        // 0x80 is RTP version 2 with no padding, extension or CSRC entries. Byte 1 carries the
        // payload type with the marker bit clear.
        packet[0] = (byte) 0x80;
        packet[1] = (byte) payloadType;
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        packet[4] = (byte) (timestamp >> 24);
        packet[5] = (byte) (timestamp >> 16);
        packet[6] = (byte) (timestamp >> 8);
        packet[7] = (byte) timestamp;
        packet[8] = (byte) (ssrc >> 24);
        packet[9] = (byte) (ssrc >> 16);
        packet[10] = (byte) (ssrc >> 8);
        packet[11] = (byte) ssrc;
        for (int i = 0; i < count; i++) {
            packet[12 + i] = payloadType == SipConstants.PAYLOAD_PCMA ? G711.linearToAlaw(samples[i]) : G711.linearToUlaw(samples[i]);
        }
        // The sequence is 16 bits and wraps from 65535 to 0. The timestamp advances by the sample
        // count, 160 per full frame.
        sequence = (sequence + 1) & 0xffff;
        timestamp += count;
        try {
            DatagramSocket s = socket;
            if (s == null) {
                // With no receive socket, one on a system-chosen port is made and kept for later
                // sends.
                s = socket = new DatagramSocket();
            }
            s.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host), port));
        } catch (Exception e) {
            Log.w(TAG, "send: " + e);
        }
    }

    private void receive() {
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (started) {
            try {
                // receive shrinks the packet length to the datagram just read, so it is reset each
                // time; otherwise a short packet would cut off later ones.
                packet.setLength(buffer.length);
                // stop closes the socket and nulls the field; either makes this call throw, which
                // ends the loop.
                socket.receive(packet);
            } catch (Exception e) {
                break;
            }
            int length = packet.getLength();
            // Packets holding only a header, or whose top two bits are not version 2, are skipped.
            if (length <= 12 || (buffer[0] & 0xC0) != 0x80) {
                continue;
            }
            int pt = buffer[1] & 0x7f;
            if (pt != SipConstants.PAYLOAD_PCMU && pt != SipConstants.PAYLOAD_PCMA) {
                continue;
            }
            detectTime = new Date();
            // The low four bits count the 4-byte CSRC entries to skip; for example, a first byte
            // of 0x81 puts the payload at offset 16.
            int offset = 12 + (buffer[0] & 0x0F) * 4;
            // A packet shorter than its CSRC list yields zero samples rather than a negative array
            // size.
            short[] pcm = new short[Math.max(0, length - offset)];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = pt == SipConstants.PAYLOAD_PCMA ? G711.alawToLinear(buffer[offset + i]) : G711.ulawToLinear(buffer[offset + i]);
            }
            AudioTrack out = audioOutput;
            if (out != null && playing) {
                out.write(pcm, 0, pcm.length);
            }
        }
    }

    public synchronized void stop() {
        started = false;
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
        if (audioController != null) {
            audioController.release();
        }
        // The AudioTrack is stopped, not released, so a later start can play it again.
        if (audioOutput != null) {
            try {
                audioOutput.stop();
            } catch (Exception e) {
                Log.w(TAG, "stop: " + e);
            }
        }
        playing = false;
        // Clearing the endpoint makes send drop frames until a new one is set.
        remoteHost = null;
        remotePort = 0;
    }
}
