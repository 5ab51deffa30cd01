package com.kd.One.sip;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.network.SaveConfigPrefs;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;

public class SmartHomeviewActivity extends AppCompatActivity {

    public static CallSession currentSession = null;

    private TextView statusText;
    public ImageView avatarView2;
    private SaveConfigPrefs mediaEngine;
    private String logTag = "SmartHomeviewActivity";
    private NonSwipeableViewPager viewPager = null;
    public Button callButton = null;
    public Button hangupButton = null;
    public Button muteButton = null;
    public ProgressBar progressBar = null;
    public ImageView avatarView = null;
    public ImageView cameraImage = null;
    public Button speakerButton = null;
    public Button hangupButton2 = null;
    private TextView hintText = null;

    public final String defaultHost;
    public final int localPort2;
    public Timer timer;

    public String authorization;
    public String accountId;
    public String callId;
    public int remotePort;
    public String serverDomain;
    public String userName;
    public String authRealm3;
    public String authNonce3;
    public String localAddress;
    public String authRealm;
    public String authPassword;
    public int localPort3;
    public int callDuration;
    public int networkState;
    public Date lastRegisterTime;
    public String contactHost;
    public int contactPort;
    public String authNonce;
    public int sipMessage;
    public boolean muted2;
    public int expiresSeconds;
    public int callRunning;
    public boolean authenticated;

    String accountNumber;
    String fromTag2;
    String fullRequest;
    String errorMessage;
    int connectivityType;
    String serverHost;
    String audioCodec;
    String authNonce2;
    int attemptCount;
    boolean audioActive;
    protected MediaPlayer mediaPlayer;
    public boolean inCall;
    private boolean handlerBusy;
    private View.OnClickListener clickListener;

    // Receives SIP datagrams and routes requests and responses to their handlers.
    class ConnectionThread extends Thread{
        DatagramSocket socket;
        protected DatagramPacket packet;
        byte buffer[];
        protected int port = 5050;
        protected boolean bound = false;
        boolean running = false;
        int basePort;
        InetAddress address;

        public int processMessage(DatagramPacket packet) {
            if (packet == null)
                return -1;
            int result = 0;
            try {
                byte[] addr = packet.getAddress().getAddress();
                if (addr == null || addr.length <= 0){
                    return -1;
                }
                String host = "";
                if (addr.length >= 4){
                    host = (addr[addr.length-4] >= 0? (int)addr[addr.length-4] : 255 + addr[addr.length-4] + 1) + "." +
                            (addr[addr.length-3] >= 0? (int)addr[addr.length-3] : 255 + addr[addr.length-3] + 1) + "." +
                            (addr[addr.length-2] >= 0? (int)addr[addr.length-2] : 255 + addr[addr.length-2] + 1) + "." +
                            (addr[addr.length-1] >= 0? (int)addr[addr.length-1] : 255 + addr[addr.length-1] + 1);
                }
                else{
                    return -1;
                }

                int length = packet.getLength();
                int offset = 0;
                int rport = packet.getPort();
                if (rport <= 0){
                    return -1;
                }

                String msg = new String(packet.getData(), 0, offset, length-offset);

                if (msg.length() <= 0){
                    return -1;
                }

                StringTokenizer tokenizer = new StringTokenizer(msg, "\n", true);
                String line = null;
                while (tokenizer.hasMoreTokens()){
                    line = tokenizer.nextToken();
                    Log.d("SIP", "Msg str : " + line);
                    if (line.length() > 0){
                        break;
                    }
                }
                result = 0;
                if (line.length() > 0){
                    msg.endsWith("\r\n");
                    if (line.startsWith("INVITE") && line.endsWith("SIP/2.0\r")){
                        inCall = true;
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.INVITE, host, rport);
                    }
                    else if (line.startsWith("BYE") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.BYE, host, rport);
                    }
                    else if (line.startsWith("ACK") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.ACK, host, rport);
                    }
                    else if (line.startsWith("CANCEL") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.CANCEL, host, rport);
                    }
                    else if (line.startsWith("OPTIONS") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.OPTIONS, host, rport);
                    }
                    else if (line.startsWith("INFO") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.INFO, host, rport);
                    }
                    else if (line.startsWith("PRACK") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.PRACK, host, rport);
                    }
                    else if (line.startsWith("MESSAGE") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.MESSAGE, host, rport);
                    }
                    else if (line.startsWith("SUBSCRIBE") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.SUBSCRIBE, host, rport);
                    }
                    else if (line.startsWith("REFER") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.REFER, host, rport);
                    }
                    else if (line.startsWith("NOTIFY") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.NOTIFY, host, rport);
                    }
                    else if (line.startsWith("REGISTER") && line.endsWith("SIP/2.0\r")){
                        processResponse(msg, SipConstants.REQUEST_KIND, SipConstants.REGISTER);
                    }
                    else if (line.startsWith("SIP/2.0") && line.endsWith("\r")){
                        int kind = SipConstants.RESPONSE_KIND;
                        int method = SipConstants.UNKNOWN_METHOD;

                        int index = -1;
                        index = msg.indexOf("CSeq: ");
                        int end = 0;
                        if (index >= 0) {
                            end = msg.indexOf(SipConstants.LINE_END, index);
                        }
                        String cseqLine;
                        if (end > 0) {
                            cseqLine = msg.substring(index, end);
                            StringTokenizer tokens = new StringTokenizer(
                                    cseqLine, " ", true);
                            int count = 0;
                            // The method name is the third non-blank token of the CSeq line
                            while (tokens.hasMoreTokens()) {
                                String token = tokens.nextToken();
                                if (token.length() > 0) {
                                    if (token.compareTo(" ") == 0) {
                                    } else {
                                        count++;
                                        if (count == 3) {
                                            if (token.compareTo("REGISTER") == 0)
                                                method = SipConstants.REGISTER;
                                            else if (token.compareTo("INVITE") == 0)
                                                method = SipConstants.INVITE;
                                            else if (token.compareTo("CANCEL") == 0)
                                                method = SipConstants.CANCEL;
                                            else if (token.compareTo("BYE") == 0)
                                                method = SipConstants.BYE;
                                            else if (token.compareTo("INFO") == 0)
                                                method = SipConstants.INFO;
                                            else if (token.compareTo("OPTIONS") == 0)
                                                method = SipConstants.OPTIONS;
                                            else if (token.compareTo("ACK") == 0)
                                                method = SipConstants.ACK;
                                            else if (token.compareTo("REFER") == 0)
                                                method = SipConstants.REFER;
                                            else if (token.compareTo("NOTIFY") == 0)
                                                method = SipConstants.NOTIFY;
                                            else if (token.compareTo("MESSAGE") == 0)
                                                method = SipConstants.MESSAGE;
                                            else if (token.compareTo("SUBSCRIBE") == 0)
                                                method = SipConstants.SUBSCRIBE;
                                            else if (token.compareTo("PRACK") == 0)
                                                method = SipConstants.PRACK;

                                            break;
                                        }
                                    }
                                }
                            }
                            if (method == SipConstants.REGISTER) {
                                //register 응답 코드
                                processResponse(msg, kind, method);
                            }
                            else if (method != SipConstants.UNKNOWN_METHOD) {
                                dispatch(msg, kind, method, host, rport);
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }

            return result;
        }

        public int sendMessage(String host, int rport, byte[] data, int length){
            if (host == null || host.length() == 0)
                return 0;
            if (rport <= 0)
                return 0;
            if (length <= 0)
                return 0;
            int result = 0;
            try{
                InetAddress address = InetAddress.getByName(host);
                if (address == null)
                    return 0;
                DatagramPacket packet = new DatagramPacket(data, length, address, rport);
                socket.send(packet);
                result = length;
                SipConstants.socketOpened = true;

            }catch (UnknownHostException e) {
                System.err.println(e);
                result = 0; SipConstants.errorCount++;
            } catch (SocketException e) {
                System.out.println("Cause:  " + e.getCause());
                System.out.println("Reason: " + e.getMessage());
                if (e.getMessage().indexOf("ENETUNREACH") >= 0 || e.getMessage().indexOf("Network is unreachable") >= 0){
                    SipConstants.connectionState = SipConstants.NETWORK_UNREACHABLE;
                }
                result = 0;
                System.err.println(e);
                // Reopen the socket after a socket failure
                try{
                    socket = new DatagramSocket(port);
                } catch (Exception e2) {
                    System.err.println(e2);
                }
                SipConstants.errorCount++;
            } catch (IOException e) {
                System.err.println(e);
                result = 0; SipConstants.errorCount++;
            } catch (Exception e) {
                System.err.println(e);
                result = 0;
            }
            return result;
        }

        // Handles the server's answers to REGISTER requests.
        public int processResponse(String msg, int kind, int method){
            int status = 0;
            SipResponse response = null;

            if(msg == null || msg.length() <= 0)
                return status;
            if(SipConstants.DEBUG){
                System.out.println("<<< \n" + msg);
            }
            if(kind == SipConstants.RESPONSE_KIND && method == SipConstants.REGISTER){
                response = new SipResponse(msg);

                if(response.valid){
                    if(response.statusCode == 200){
                        callRunning = 0;
                        authenticated = false;
                        if(networkState == SipConstants.STATE_REGISTERING
                                || networkState == SipConstants.STATE_AUTHENTICATING
                                || networkState == SipConstants.STATE_CONTACT_CHANGED){
                            String fsrc, fport;
                            fsrc = userName + "@" + localAddress;
                            fport = String.valueOf(localPort3);
                            String src = "sip:" + fsrc + ":" + fport;
                            Log.i("HomeTest", "requestUri1111 : " + src);
                            if(contactHost != null && contactHost.length() > 0 && contactPort > 0){
                                if(muted2){
                                    src = "sip:" + userName + "@" + authNonce + ":" + sipMessage;
                                }
                                else{
                                    src = "sip:" + userName + "@" + contactHost + ":" + contactPort;
                                }
                            }
                            Log.i("HomeTest", "requestUri2222 : " + src);
                            SipExpiresHeader expires = null;
                            expires = new SipExpiresHeader(msg, src);
                            if(!expires.valid) // alternate method of processing the Expires header as necessary
                                expires = new SipExpiresHeader(msg);
                            if(expires.valid && expires.value != 0 && networkState != SipConstants.STATE_CONTACT_CHANGED){
                                if(expires.value > 0){
                                    expiresSeconds = expires.getSeconds();
                                    System.out.println("++++++ expiresSeconds:" + expiresSeconds);
                                }
                                else if(expires.value < 0){
                                    HeaderParser exp = new HeaderParser(msg,SipConstants.EXPIRES_HEADER);
                                    if(exp.found){
                                        if(exp.value != null && exp.value.length() > 0){
                                            expiresSeconds = Integer.parseInt(exp.value.trim());
                                        }
                                    }
                                }
                                if(expiresSeconds > 0){
                                    lastRegisterTime = new Date();
                                    networkState = SipConstants.STATE_REGISTERED;
                                    try {
                                        if (currentSession == null || !currentSession.stopped)  //등록완료 되었을때
                                            setCallStatus("Ready.", false);
                                    } catch (Exception e){
                                    }

                                    SipContactHeader contact = new SipContactHeader(msg);
                                    if(contact.valid && contact.hasPort && contact.port > 0 && contact.host.length() > 0) {
                                        if (contactHost != null &&
                                                contactHost.length() != 0 &&
                                                contactPort > 0 &&
                                                contactHost.compareToIgnoreCase(contact.host) == 0 &&
                                                contactPort == contact.port) {
                                            return status;
                                        }

                                        // Remember the previous contact so it can be unregistered
                                        muted2 = true;
                                        authNonce = contactHost;
                                        sipMessage = contactPort;

                                        contactHost = new String(contact.host);
                                        contactPort = contact.parsePort();

                                        networkState = SipConstants.STATE_CONTACT_CHANGED;
                                        sendUnregister(authNonce, sipMessage);
                                    }
                                    return status;
                                }
                                if(expiresSeconds == 0){
                                    lastRegisterTime = new Date();
                                    networkState = SipConstants.STATE_STOPPED;
                                    try {
                                        if (!currentSession.stopped)
                                            setCallStatus("Service Off mode", false);
                                    } catch (Exception e) {}
                                }
                                return status;
                            }
                            if(muted2){
                                muted2 = false;
                                networkState = SipConstants.STATE_REGISTERING;
                                sendRegister();
                            }
                            else{
                                networkState = SipConstants.STATE_STOPPED;
                            }
                        }
                    }
                    else if(response.statusCode == 407){
                        if(callRunning > 3){
                            networkState = SipConstants.STATE_ERROR;
                            callRunning = 0;
                            try {
                                if (!currentSession.stopped) {
                                    setCallStatus("Server 인증 실패하였습니다.", false);
                                }
                            } catch (Exception e) { }
                            return status;
                        }

                        try {
                            if (!currentSession.stopped) {
                                setCallStatus("Regist Unauthorized.", false);
                            }
                        } catch (Exception e) { }
                        String authName;
                        String authTo;
                        String nonce;
                        String entityBody = authNonce3;

                        networkState = SipConstants.STATE_CHALLENGED;
                        authorization = "";

                        HeaderParser hpProxy = new HeaderParser(msg, SipConstants.PROXY_AUTHENTICATE);
                        if(hpProxy.found){
                            SipAuthChallenge chal = new SipAuthChallenge(hpProxy.text, SipConstants.PROXY_AUTHENTICATE);
                            if(chal.valid && chal.realm.length() > 0 && chal.nonce.length() > 0){
                                authName = chal.username;
                                authTo = "sip:" + serverDomain + ":" + remotePort;
                                nonce = chal.nonce;
                                authorization = buildProxyAuthorization(authName, authRealm3, nonce, entityBody, authTo, chal.realm, SipConstants.REGISTER);
                                networkState = SipConstants.STATE_AUTHENTICATING;
                                if(authorization != null && authorization.length() > 0){
                                    sendRegister();
                                }
                            }
                        }
                    }
                    else if(response.statusCode == 401){
                        if(callRunning > 3){
                            networkState = SipConstants.STATE_ERROR;
                            callRunning = 0;
                            try {
                                if (!currentSession.stopped) {
                                    setCallStatus("Server 인증 실패하였습니다.", false);
                                }
                            } catch (Exception e) { }
                            return status;
                        }
                        networkState = SipConstants.STATE_CHALLENGED;

                        try {
                            if (!currentSession.stopped){
                                setCallStatus("Regist Unauthorized.", false);
                            }
                        } catch (Exception e){}

                        String authName;
                        String authTo;
                        String nonce;
                        String entityBody = authNonce3;
                        authorization = "";
                        authName = "";
                        authTo = "";
                        nonce = "";
                        HeaderParser hpWWW = new HeaderParser(msg, SipConstants.WWW_AUTHENTICATE);
                        if(!hpWWW.found)
                            hpWWW = new HeaderParser(msg, SipConstants.WWW_AUTHENTICATE_ALT);
                        if(hpWWW.found){
                            SipAuthChallenge chal = new SipAuthChallenge(hpWWW.text, SipConstants.WWW_AUTHENTICATE);
                            if(!chal.valid)
                                chal = new SipAuthChallenge(hpWWW.text, SipConstants.WWW_AUTHENTICATE_ALT);
                            if(chal.valid && chal.realm.length() > 0 && chal.nonce.length() > 0){
                                authName = chal.username;
                                authTo = "sip:" + serverDomain + ":" + remotePort;
                                nonce = chal.nonce;
                                authorization = buildAuthorization(authName, authRealm3, nonce, entityBody, authTo, chal.realm, SipConstants.REGISTER);
                                callRunning ++;
                                networkState = SipConstants.STATE_AUTHENTICATING;
                                if(authorization != null && authorization.length() > 0){
                                    sendRegister();
                                }
                            }
                        }
                    }
                    else if(response.statusCode == 403){
                        expiresSeconds = 7;
                        networkState = SipConstants.STATE_STOPPED;
                    }
                    else if(response.statusCode == 423){
                        HeaderParser exp = new HeaderParser(msg,SipConstants.MIN_EXPIRES_HEADER);
                        if(exp.found){
                            expiresSeconds = Integer.parseInt(exp.value);
                        }
                        networkState = SipConstants.STATE_STOPPED;
                        sendRegister();
                    }
                    else if(response.statusCode >= 400){
                        networkState = SipConstants.STATE_ERROR;
                    }
                }
                return status;
            }
            return -1;
        }
    }

}
