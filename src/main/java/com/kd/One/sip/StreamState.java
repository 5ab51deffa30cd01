package com.kd.One.sip;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import video.VideoPacket;

/**
 * Receive state of one video stream thread, plus the shared queue of packets waiting for the
 * decoder (packetQueue, also called packetPool) and the assembly buffer of the TCP stream.
 */
public class StreamState {

    public static int videoPort = 9000;
    public static int expectedType = 96;
    public static int poolLimit = 30;
    public static boolean idle = true;
    public static final byte[] assembly = new byte[262144];
    public static int assemblyLength;
    public static final ConcurrentLinkedQueue<VideoPacket> packetQueue = new ConcurrentLinkedQueue<>();
    public static final ConcurrentLinkedQueue<VideoPacket> packetPool = packetQueue;

    public static void enqueue(VideoPacket packet) {
        packetQueue.add(packet);
    }

    public Socket tcpSocket;
    public DatagramSocket udpSocket;
    public DatagramPacket packet;
    public String host;
    public int port;
    public final byte[] buffer = new byte[262144];
    public final byte[] header = new byte[2];
    public int maxLength = buffer.length;
    public volatile boolean running;
    public volatile boolean active;
    /** 1 when the last RTP packet carried the marker bit (last packet of a frame). */
    public int mode;
    public int payloadType = -1;
    public int packetCount;
    public int fps;
    public Date lastCheck = new Date();

    public void reset() {
        maxLength = buffer.length;
        mode = 0;
        payloadType = -1;
        packetCount = 0;
        fps = 0;
        lastCheck = new Date();
    }

    private boolean readRtpHeader(byte[] data, int length) {
        if (length < 12 || (data[0] & 0xC0) != 0x80) {
            return false;
        }
        payloadType = data[1] & 0x7f;
        mode = (data[1] & 0x80) != 0 ? 1 : 0;
        fps = packetCount;
        return true;
    }

    /** Checks the RTP header of the fragment in assembly and takes its payload type and marker. */
    public boolean isValidFrame() {
        return readRtpHeader(assembly, assemblyLength);
    }

    /** Takes payload type and marker from the RTP header of the datagram just received. */
    public void markReceived() {
        if (packet != null) {
            readRtpHeader(packet.getData(), packet.getLength());
        }
    }
}
