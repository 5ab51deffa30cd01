package com.kd.One.sip;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.network.SaveConfigPrefs;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Timer;
import video.VideoPacket;

public class SmartHomeviewActivity extends AppCompatActivity {

    /**
     * This field is static and shared. VideoRtpThread overwrites it with StreamState.videoPort
     * before binding.
     */
    protected static int sipPort = 3002;

    /**
     * These fields are static, so every instance of the activity shares them.
     */
    public static MoviePlayView moviePlayView;
    public static boolean pendingClose = false;

    public static boolean callActive;
    public static byte callMode;
    public static CallSession currentSession = null;
    private Handler handler;

    Runnable timeoutTask;

    public static LinearLayout menuLayoutTop = null;
    public static LinearLayout menuLayoutMiddle = null;
    public static LinearLayout bottomBar = null;
    private TextView statusText;
    private SaveConfigPrefs mediaEngine;
    private ProgressDialog progressDialog;
    private boolean busy;
    private String assertedIdentityHeader;
    public CallFragment callFragment;
    private String logTag = "SmartHomeviewActivity";
    private NonSwipeableViewPager viewPager=null;
    public Button callButton = null;
    public Button hangupButton = null;
    public Button hangupButton2 = null;
    public ProgressBar progressBar = null;

    public ImageView cameraImage = null;

    public ImageView avatarView2 = null;

    public Button muteButton = null;

    public Button speakerButton = null;
    private TextView hintText = null;
    private VideoRtpThread rtpThread = null;
    private VideoTcpThread altPlayThread = null;
    public int retryCount2 = 0;
    Date startTime = new Date();
    public int retryCount3 = 0;
    /**
     * This Handler is created when the activity is constructed, so its posts run on that thread's
     * Looper.
     */
    private Handler mainHandler = new Handler();

    public final String assertedUser;
    public final String localHostName;
    public final String displayName;
    public final String fromTag;
    public final String authUser;
    public final String remoteTag;
    public final String sipDomain;
    public final int localPort2;
    public final int routeHeader;
    public Timer callTimer;
    Date lastRegisterTime;
    public String fromTag2;
    public String logMessage;
    public String accountName;
    public String contactHost;
    public String callId;
    public int localPort3;
    public String authNonce;
    public String userAgentHeader;
    public String localAddress;
    public String authNonce3;
    public String serverHost;
    public String authorization;
    public int networkState;
    public int expiresSeconds;
    public int cseq;
    public Date cseqDate;
    public String serverDomain;
    public int remotePort;
    public String cseqHeader;
    public boolean muted2;
    public int contactPort;
    String expiresHeader;
    String authRealm2;
    String authRealm;
    String branchId;
    int attemptCount;
    String accountNumber;
    String authPassword;
    String audioCodec;
    String cseqText;
    String authNonce2;
    String errorMessage;

    boolean mediaReady;

    boolean ringPending;

    boolean callAnswered;

    boolean onHold;

    boolean audioActive;

    boolean connected2;

    boolean dialing;

    boolean holding;

    boolean muted;

    boolean pendingPlay;

    boolean speakerOn;

    Timer expiryTimer;

    String lastMessage;

    private boolean errorFlag;
    private boolean reconnecting;
    private boolean dialReady;
    private boolean callReady;

    public boolean inCall;

    private Runnable pendingHangup;

    private boolean handlerBusy;

    private Runnable hangupTask;

    private Runnable pendingRegister;

    private Messenger messenger;

    /**
     * Tones stop on the calling thread. Mic, flags and session are reset later on the UI thread,
     * so they may not be reset yet when this method returns.
     */
    public final void hangUp() {
        try {
            setRingtoneActive(false);
            setDialToneActive(false);
            this.runOnUiThread(new Runnable() {
                public void run() {
                    AudioController.setMicActive(false);
                    SmartHomeviewActivity.this.resetFlagsExtended(false);
                    SmartHomeviewActivity.this.resetCallState("", false);
                    SmartHomeviewActivity.this.resetSession();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setStatusTextColorBlack(){
        // setSystemUiVisibility replaces all the flags at once, so this call also clears any other
        // system UI flag that was set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    public final void notifyCallConnected() {
        Log.e("homeview", "notifyCallConnected" + callMode);
        pendingClose = false;
        callReady = true;
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Widgets are taken from callFragment only when assertedIdentityHeader is null,
                // and callFragment must already be set at that point.
                if (assertedIdentityHeader == null) {
                    progressBar = callFragment.progressBar;
                    hangupButton = callFragment.startButton;
                    cameraImage = callFragment.imageView;
                    menuLayoutTop = callFragment.saveLayout;
                    menuLayoutMiddle = callFragment.voiceLayout;
                    bottomBar = callFragment.pushLayout;

                    if (cameraImage != null)
                        cameraImage.setVisibility(View.GONE);

                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);

                    if (hangupButton != null)
                        hangupButton.setVisibility(View.GONE);
                }
            }
        }
        );
        try {
        runOnUiThread(new Runnable() {
            public void run() {
                AudioController.setRingCount(attemptCount);
                if (busy)
                    AudioController.playTone(true, 1500f);
                else AudioController.setRinging(true);
                resetFlags(true);
            }
        });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // When called on the UI thread, runOnUiThread runs the block at once, so this false comes
        // after the true set above. From any other thread the order is not fixed.
        AudioController.setRinging(false);
        // Any earlier timeout is removed first, so at most one delayed pendingHangup is ever
        // queued. It fires after 60000 ms, which is 60 s.
        if (handler != null) {
            handler.removeCallbacks(pendingHangup);
            handler = null;
        }

        // new Handler() binds to the calling thread's Looper, so this method needs a thread that
        // has one.
        handler = new Handler();
        handler.postDelayed(pendingHangup, (long) 60000);
    }


    public final void onCallEnded(final String text, final boolean idle, final int code, final int direction, final boolean reset, final int asserted) {
        try {
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            try {
                                setRingtoneActive(false);
                                setDialToneActive(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (expiryTimer != null) {
                                    expiryTimer.cancel();
                                    expiryTimer = null;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A direction of zero or less stops tones and the expiry timer, but
                            // leaves the session and flags as they are.
                            if (direction <= 0)
                                return;

                            // lastMessage is updated only for ended or rejected calls. Other
                            // directions keep the previous value.
                            if (direction == SipConstants.CALL_ENDED || direction == SipConstants.CALL_REJECTED) {
                                lastMessage = "code=" + code + ":direction=" + direction + ":conversation=" + reset + ":duration=" + asserted + ":key=" + audioCodec;
                            }

                            resetSession();

                            if (currentSession != null && currentSession.connected) {
                                holding = true;
                            }

                            if (idle)
                                authNonce2 = "";

                            AudioController.setRinging(true);

                            errorFlag = false;
                            // callReady was just set to true, so whether re-registration happens
                            // depends only on dialReady. When it does, it is posted 2000 ms later.
                            callReady = true;
                            if (callReady && dialReady) {
                                reconnecting = false;
                                if (mainHandler == null)
                                    mainHandler = new Handler();
                                mainHandler.postDelayed(pendingRegister, 2000);


                            }
                            // pendingClose is cleared before recordVideo, so recordVideo runs at
                            // most once per flag being set.
                            if (pendingClose) {
                                pendingClose = false;
                                recordVideo();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public void onCallMessage(final String text, final String nonce) {
        if (speakerOn)
            return;

        if (muted)
            return;

        if (pendingPlay)
            return;

        // speakerOn is set before any work is done, so later calls return at once until something
        // else clears it.
        speakerOn = true;
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // authNonce2 takes the new nonce before it is passed to resetCallState.
                    resetCallState(authNonce2 = nonce, true);
                    setRingtoneActive(false);
                    setDialToneActive(false);
                    try {
                        if (expiryTimer != null) {
                            expiryTimer.cancel();
                            expiryTimer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * The dial tone is switched on the UI thread, whatever thread calls this.
     */
    public final void setUiBusy(final boolean active) {
        try {
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            setDialToneActive(active);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public void exitWithReason(String reason) {
        Log.d(logTag, "onBackPressed " + reason);
        onBackPressed();
    }


    /**
     * Both branches clear the same five flags, so the argument does not change the result.
     */
    public void resetFlags(boolean isConnected) {
        try {
            if (isConnected) {
                this.callAnswered = false;
                this.connected2 = false;
                this.mediaReady = false;
                this.onHold = false;
                this.audioActive = false;
            } else {
                this.callAnswered = false;
                this.connected2 = false;
                this.mediaReady = false;
                this.onHold = false;
                this.audioActive = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only true also clears ringPending. Otherwise the same five flags as resetFlags are cleared.
     */
    public void resetFlagsExtended(boolean isConnected) {
        try {
            if (isConnected) {
                this.callAnswered = false;
                this.mediaReady = false;
                this.onHold = false;
                this.connected2 = false;
                this.audioActive = false;
                this.ringPending = false;
            } else {
                this.callAnswered = false;
                this.mediaReady = false;
                this.onHold = false;
                this.connected2 = false;
                this.audioActive = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



            /**
             * Reads length-prefixed fragments over TCP from the session's SDP endpoint and queues
             * them for decoding.
             */
            class VideoTcpThread extends Thread {
        StreamState state = new StreamState();
        public RtpDepacketizer depacketizer = new RtpDepacketizer(); //rtp depacketizer


        /**
         * Closing the socket also makes a blocked read in run throw, which ends the loop. Errors
         * from close are ignored.
         */
        public void closeTcp() {
            Log.d("CALL", "=================TcpClient closed!");
            try {
                if (state.tcpSocket != null) {
                    state.tcpSocket.close();
                    state.tcpSocket = null;
                }
                state.running = false;

            } catch (Exception e) {
            }
        }

        public void run() {
            Log.i("UI", ">>>> VideoTCPManager started");
            boolean valid;
            state.reset();
            state.running = true;
            state.active = true;

            // currentSession and its sdp endpoint must be set before this thread starts. A null
            // here throws outside any catch and ends the thread.
            state.host = currentSession.sdp.endpoint.host;
            state.port = currentSession.sdp.endpoint.port;
            //connect
            try {
                System.out.println("server connecting..." + state.host + "  " + state.port);
                // If the connect fails, tcpSocket stays null. The getInputStream call below then
                // throws, that exception is caught at the outer level, and the closing steps still
                // run.
                state.tcpSocket = new Socket(state.host, state.port);
                System.out.println("server connected");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // handlerBusy lets only one FrameDecodeThread run, whichever stream thread starts
            // first. This thread clears it on exit, so a later stream can start a new decoder.
            if (!handlerBusy) {
                handlerBusy = true;
                new FrameDecodeThread().start();
            }

            try {
                DataInputStream inputStream= new DataInputStream(state.tcpSocket.getInputStream());

                // Clearing altPlayThread or interrupting it stops the loop before the next
                // fragment.
                while (state.running && state.tcpSocket  != null && altPlayThread != null && !altPlayThread.isInterrupted()) {
                    try {
                        if (state.buffer == null || state.header == null)
                            break;
                        int socketLength = 0;
                        int fragmentLength = 0;

                        int  readLength = inputStream.read(state.header, 0, 2);
                        if (readLength == -1)
                            break;
                        if (readLength != 2)
                            continue;

                        // The assembly buffer and its length are static, so they are shared by
                        // every StreamState. They restart at zero for each fragment, so a fragment
                        // never continues an earlier one.
                        StreamState.assemblyLength = 0;
                        // Each fragment starts with a two-byte big-endian length. For example,
                        // header bytes 0x01 0x2C give 256 + 44 = 300 payload bytes.
                        fragmentLength = ((state.header[0] & 0xff) << 8) | (state.header[1] & 0xff);
                        if (fragmentLength <= 0)
                            continue;

                        // A fragment that fits neither buffer is read and thrown away. Without
                        // this, its payload bytes would be taken for the next length header and
                        // the stream would lose alignment.
                        if (fragmentLength > state.buffer.length || fragmentLength > StreamState.assembly.length) {
                            // fragment does not fit the buffers: drain it and wait for the next one
                            int toSkip = fragmentLength;
                            // The check for a non-empty buffer matters because a zero-length read
                            // returns 0, so toSkip would never go down and the loop would never
                            // end.
                            while (state.running && state.tcpSocket != null && toSkip > 0 && state.buffer.length > 0) {
                                int k = inputStream.read(state.buffer, 0, Math.min(toSkip, state.buffer.length));
                                if (k == -1) {
                                    state.running = false;
                                    break;
                                }
                                toSkip -= k;
                            }
                            continue;
                        }

                        int n = inputStream.read(state.buffer, 0, fragmentLength);
                        if(n == -1)
                            break;
                        System.arraycopy(state.buffer, 0, StreamState.assembly, StreamState.assemblyLength, n);
                        StreamState.assemblyLength += n;
                        int remaining = fragmentLength - n;
                        // A TCP read may return fewer bytes than asked for, so reading goes on
                        // until the whole fragment is collected, the stream ends or the thread is
                        // stopped.
                        while (state.running && state.tcpSocket != null && remaining > 0) {
                            int k = inputStream.read(state.buffer, 0, remaining);
                            if (k == -1) {
                                state.running = false;
                                break;
                            }
                            System.arraycopy(state.buffer, 0, StreamState.assembly, StreamState.assemblyLength, k);
                            StreamState.assemblyLength += k;
                            remaining -= k;
                        }

                        // The lengths differ only when the stream ended part-way through a
                        // fragment. Such a fragment is never passed on.
                        if (StreamState.assemblyLength != fragmentLength) //incomplete
                            continue;
                        //complete data

                        Date currentDate = new Date();

                        // validate the frame
                        valid = state.isValidFrame();

                        if (!valid)
                            continue;
                        if (state.payloadType != StreamState.expectedType)
                            continue;
                        if (state.mode == 1) {
                            if (currentSession != null && currentSession.connected)
                                currentSession.videoReady = true;
                        }

                        // The first 12 bytes of each fragment are not passed on. For example, a
                        // 300-byte fragment gives 288 bytes, and only results over 100 bytes reach
                        // the queue.
                        socketLength = StreamState.assemblyLength - 12;
                        if (socketLength > 100) {
                            try {
                                if (StreamState.packetPool != null && SmartHomeviewActivity.moviePlayView.playing) {
                                    VideoPacket videoPacket = new VideoPacket(StreamState.assembly, 12, socketLength);
                                    // Past poolLimit the whole pool is emptied, not only the
                                    // oldest packet. The loop runs over a snapshot of the size
                                    // taken before removal starts.
                                    if (StreamState.packetPool.size() > StreamState.poolLimit) {
                                        int poolLength = StreamState.packetPool.size();
                                        for (int y = 0; y < poolLength; y++) {
                                            StreamState.packetPool.remove();
                                        }
                                        System.out.println(">>>>> packet pool reset");
                                    }

                                    // put packet to queue.
                                    StreamState.enqueue(videoPacket);
                                    Thread.sleep(1);
                                }
                            } catch (Exception e) {

                            }
                        }

                        state.packetCount++;
                        try {
                            // Only the seconds field is compared, so this runs once for each
                            // change of the wall-clock second and then resets the count.
                            if (state.lastCheck.getSeconds() != currentDate.getSeconds()) {
                                retryCount2 = state.fps;
                                state.packetCount = 0;
                                state.lastCheck = new Date();
                            }
                        } catch (Exception e) {
                            Log.i("E", e.toString());
                        }
                    } catch (Exception e) {
                        System.err.println(e);
                        break;
                    }


                }
                inputStream.close();
                Log.i("UI", "Video TCP Thread terminated.");
                if (state.tcpSocket != null) {
                    state.tcpSocket.close();
                    state.tcpSocket = null;
                }
            } catch (Exception e) {
            }
            state.running = false;
            rtpThread = null;
            state.active = false;
            handlerBusy = false;
        }
    }

    /**
     * Receives UDP datagrams on StreamState.videoPort, depacketizes them and queues complete
     * results for decoding.
     */
    class VideoRtpThread extends Thread {

        StreamState state = new StreamState();
        public Date lastSent = new Date();
        public RtpDepacketizer depacketizer = new RtpDepacketizer(); //rtp depacketizer


        /**
         * Sends the fixed hello datagram to the session's SDP endpoint. It returns the number of
         * bytes sent, which is 6 for this message, or 0 when the session, endpoint or socket is
         * not ready or the send fails.
         */
        public int sendHello() {
            int result = 0;

            try {
                if (currentSession == null || !currentSession.connected)
                    return 0;

                if (currentSession.sdp == null) {
                    return 0;
                }

                if (!currentSession.sdp.ready) {
                    return 0;
                }

                if (currentSession.sdp.endpoint == null || !currentSession.sdp.ready || currentSession.sdp.endpoint.host.length() <= 0 || currentSession.sdp.endpoint.port <= 0) {
                    return 0;
                }
            } catch (Exception e) {
            }

            // running is set only once run has bound the socket, so a hello is never sent earlier.
            if (!state.running)
                return 0;


            String host = currentSession.sdp.endpoint.host;
            int port = currentSession.sdp.endpoint.port;

            // hello message
            byte[] hello = (new String("HOTBIT")).getBytes();
            int length = hello.length;

            if (host == null || host.length() <= 0)
                return result;

            if (length <= 0)
                return result;

            if (port <= 0)
                return result;

            if (state.udpSocket == null)
                return result;

            InetAddress hostAddr;
            try {
                hostAddr = InetAddress.getByName(host);
                if (hostAddr != null) {
                    DatagramPacket datagramPacket = new DatagramPacket(hello, hello.length, hostAddr, port);
                    state.udpSocket.send(datagramPacket);
                    lastSent = new Date();
                }
                result = length;
            } catch (NullPointerException e) {
                System.err.println(e);
            } catch (UnknownHostException e) {
                System.err.println(e);
            } catch (IOException e) {
                System.err.println(e);
            }

            return result;
        }

        /**
         * Closing the socket unblocks the receive in run. Errors from close are ignored.
         */
        public void closeUdp() {
            Log.d("CALL", "=================UdpClient closed!");

            try {
                if (state.udpSocket != null) {
                    state.udpSocket.close();
                    state.udpSocket = null;
                }

                state.running = false;

            } catch (Exception e) {
            }
        }

        public void run() {
            Log.i("UI", ">>>> VideoRtpmanager started");

            try {
                // sipPort is static, so binding the video port here also changes it for every
                // other user of the field.
                sipPort = StreamState.videoPort;
                Log.i("UI", ">>>> Video Port:" + sipPort);

                // If the port cannot be bound, or state.buffer is null, run returns before running
                // is set. sendHello then sends nothing.
                state.udpSocket = new DatagramSocket(sipPort);
                state.udpSocket.setReuseAddress(true);
                state.packet = new DatagramPacket(state.buffer, state.buffer.length);
            } catch (SocketException e) {
                System.err.println(e);
                return;
            } catch (NullPointerException e) {
                System.err.println(e);
                return;
            }

            state.reset();
            state.running = true;
            state.active = true;

            if (!handlerBusy) {
                handlerBusy = true;
                new FrameDecodeThread().start();
            }

            //main loop
            while (state.running && state.udpSocket != null && rtpThread != null && !rtpThread.isInterrupted()) {

                try {
                    if (state.buffer == null)
                        break;

                    if (state.packet == null)
                        break;

                    state.packet.setData(state.buffer);
                    state.packet.setLength(state.maxLength);
                    state.udpSocket.receive(state.packet);
                    state.markReceived();

                    int socketLength = 0;
                    int datagramLength = state.packet.getLength();


                    Log.i("VIDEO", "UDP data received. " + state.packet.getLength());

                    // The exact-length copy makes the depacketizer see only this datagram and not
                    // leftover bytes in the buffer.
                    byte[] fragmentData = new byte[datagramLength];
                    System.arraycopy(state.packet.getData(), 0, fragmentData, 0, state.packet.getLength());

                    RtpDepacketizer.DepacketResult ret = depacketizer.depacketize(fragmentData, datagramLength);

                    // Only SPS, PPS and END results go on to the queue. Any other result means
                    // more datagrams are needed before output is ready.
                    if( (ret == RtpDepacketizer.DepacketResult.RET_RFC3894_SPS) ||
                            (ret == RtpDepacketizer.DepacketResult.RET_RFC3894_PPS) ||
                            (ret == RtpDepacketizer.DepacketResult.RET_RFC3894_END))
                    {
                        // The depacketized output overwrites the received datagram in
                        // state.buffer, so the output must fit that buffer.
                        System.arraycopy(depacketizer.output, 0, state.buffer, 0, depacketizer.outputLength);
                        state.packet.setLength( depacketizer.outputLength );
                        Log.e("LOG",String.format("%d", depacketizer.outputLength));
                    }
                    else{
                        continue;
                    }
                    if (state.packet == null || state.packet.getLength() <= 0) {

                    } else {
                        // While callActive is false, frames are received and depacketized but
                        // dropped.
                        if (!callActive)
                            continue;

                        Date currentDate = new Date();

                        if (state.payloadType != StreamState.expectedType)
                            continue;

                        if (state.mode == 1) {
                            if (currentSession != null && currentSession.connected)
                                currentSession.videoReady = true;
                        }

                        socketLength = state.packet.getLength();

                        if (socketLength > 100) {
                            try {
                                if (StreamState.packetPool != null && SmartHomeviewActivity.moviePlayView.playing) {

                                    VideoPacket videoPacket = new VideoPacket(state.buffer, 0, socketLength);
                                    if (StreamState.packetPool.size() > StreamState.poolLimit) {
                                        int poolLength = StreamState.packetPool.size();
                                        for (int y = 0; y < poolLength; y++) {
                                            StreamState.packetPool.remove();
                                        }
                                    }
                                    // put packet to queue.
                                    StreamState.enqueue(videoPacket);
                                }
                            } catch (Exception e) {

                            }
                        }

                        state.packetCount++;
                        try {
                            if (state.lastCheck.getSeconds() != currentDate.getSeconds()) {
                                retryCount2 = rtpThread.state.packetCount;
                                state.packetCount = 0;
                                state.lastCheck = new Date();
                            }
                        } catch (Exception e) {
                            Log.i("E", e.toString());
                        }

                        // The output is cleared after use, so a later result cannot reuse a stale
                        // frame.
                        depacketizer.output = null;
                        depacketizer.outputLength = 0;
                    }
                } catch (SocketException e) {
                    System.err.println(e);
                    break;
                } catch (Exception e) {
                    System.err.println(e);
                    break;
                }
            }
            Log.i("UI", "RTP Thread terminated.");
            if (state.udpSocket != null) {
                state.udpSocket.close();
                state.udpSocket = null;
            }

            state.running = false;
            rtpThread = null;
            state.active = false;
        }
    }


    /**
     * Holds a target address and base port, both given at construction.
     */
    class ConnectionThread extends Thread {

        protected int port = 5050;
        protected DatagramPacket packet;
        protected boolean bound = false;
        DatagramSocket socket;
        boolean running = false;
        InetAddress address;
        byte[] buffer;
        int basePort;

        public ConnectionThread(InetAddress saddr, int bport) {
            basePort = bport;
            address = saddr;
        }
    }

}
