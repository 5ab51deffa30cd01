package com.kd.One.sip;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.view.GestureDetector;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Comparator;
import java.util.Date;

// This file holds one section of the SmartHomeviewActivity class: the keep-alive and
// registration timing, the reset of call state flags, and the routing of incoming SIP messages
// to the current call session. The rest of the class lives in other files.
// Members used here and declared elsewhere in the class:
//   public void setRingtoneActive(boolean a)
//   public boolean sendInvite(String s1)
//   public boolean sendInviteWithFallback(String s1)
//   public boolean sendResponseForMessage(String s1, int i1, String s2, int i2)
//   public boolean sendAck(String s1)
//   public boolean sendAck2(String s1)
//   public boolean sendAckForward(String s1, String s2, int i1)
//   public boolean send100Trying(String s1, int i1)
//   public boolean sendRegister()
//   public boolean sendOkResponse()
//   public boolean isTimedOut()
//   public final void notifyCallConnected()
//   class VideoTcpThread extends Thread
//   class ConnectionThread extends Thread
//   public int processMessage(DatagramPacket packet)
//   public int sendMessage(String s1, int i1, byte[] bs, int i2)
public class SmartHomeviewActivity extends AppCompatActivity {
	
	private TextView statusText;
	public static Context appContext;
	public ProgressBar progressBar = null;
	private VideoTcpThread videoThread = null;
	public ConnectionThread sender;
	public String userName;
	public String errorMessage;
	public String accountName;
	public String serverHost;
	public int remotePort;
	public Date lastRegisterTime;
	public int sipMessage;
	public AudioPlayer callController;
	public int cseq;
	public String authNonce;
	public int attemptCount;
	Date lastRequestTime;
	public String fullRequest;
	public boolean active2;
	public String contactHost;
	public String localAddress;
	private boolean cameraOn;
	public int networkState;
	public int expiresSeconds;
	private String logTag = "SmartHomeviewActivity";
	int retryCount;
	public int retryCount2 = 0;
	boolean callAnswered;
	boolean connected2;
	boolean mediaReady;
	protected ToneGenerator toneGenerator;
	protected MediaPlayer mediaPlayer;
	private Runnable pendingHangup;
	boolean onHold;
	boolean audioActive;
	boolean connected;
	String authRealm2;
	String authNonce2;
	String peerName;
	int peerPort;
	String peerAddress;
	String sessionId;
	String dialogId;
	Comparator listComparator;
	public static CallSession currentSession = null;
	
	private Runnable pendingRegister;
	final GestureDetector gestureDetector;
	
	public void keepAlive() {
        try {
            if (active2)
            {
                ConnectionThread thread = sender;
                if(thread != null && thread.running)
                {
                    Date currDate = new Date();
                    // The cast to int happens before the division by 1000. For example, 65,400 ms
                    // since lastRegisterTime gives 65 seconds.
                    int elapseReg = (int)(currDate.getTime() - this.lastRegisterTime.getTime())/1000;
                    int elapseStartup = (int)(currDate.getTime() - SipConstants.startupTime.getTime())/1000;

                    // The stored fullRequest is sent only while elapseStartup is 1–9 whole seconds
                    // after startup. Setting NETWORK_WAITING first keeps later ticks from sending
                    // it again.
                    if(networkState == SipConstants.NETWORK_SENDING && (elapseStartup > 0 && elapseStartup < 10) && sender.running)
                    {
                        byte data2[] = fullRequest.getBytes();
                        if(fullRequest.length()>0){
                            if (SipConstants.DEBUG_LOG) System.out.println("SEND\n" + fullRequest);
                            networkState = SipConstants.NETWORK_WAITING;
                            // Retry until the whole request has been sent
                            for(int j=0;j<SipConstants.MAX_RETRIES;j++){
                                int sendLen = sender.sendMessage(this.serverHost, this.remotePort, data2, data2.length);
                                if(data2.length != sendLen){
                                    continue;
                                }else{
                                    break;
                                }
                            }
                            // lastRegisterTime is refreshed whether or not any attempt sent every
                            // byte.
                            this.lastRegisterTime = new Date();
                        }
                    }else if(isTimedOut() && (networkState != SipConstants.NETWORK_WAITING) && (networkState != SipConstants.NETWORK_RECEIVED) && (networkState != SipConstants.NETWORK_FAILED))
                    {
                        networkState = SipConstants.NETWORK_WAITING;
                        sendRegister();
                    }else if (elapseReg >= SipConstants.CALL_TIMEOUT_SECONDS && networkState == SipConstants.NETWORK_WAITING) {

                        networkState = SipConstants.NETWORK_WAITING;
                        sendRegister();
                    }

                    if(SipConstants.pushPending)
                    {
                        try
                        {
                            boolean reg = PushRegistrar.register(appContext, SipConstants.PUSH_SENDER_ID, this.userName);
                            if(reg)System.out.println(">>>>> GCM>>>>registered");
                            // expiresSeconds is set to 3 only when PushRegistrar.register returns
                            // without throwing, whatever its result.
                            this.expiresSeconds = 3;
                        }catch(Exception e){
                            System.out.println("doInBackground error:"+e.toString());
                        }
                        // The flag is cleared even when registration throws, so each pushPending
                        // request is attempted only once.
                        SipConstants.pushPending = false;
                    }
                }
            }
        }catch(Exception e){

        }
	}
	
	
	public void resetCallState(String reason, boolean preserveRing)
    {
        try{
            // Both branches clear the same five flags. Passing preserveRing=true only leaves the
            // ringtone state untouched.
            if(preserveRing==true)
            {
                this.callAnswered = false;
                this.connected2 = false;
                this.mediaReady = false;
                this.onHold = false;
                this.audioActive = false;
            }
            else
            {
                setRingtoneActive(false);
                this.callAnswered = false;
                this.connected2 = false;
                this.mediaReady = false;
                this.onHold = false;
                this.audioActive = false;
            }


        }catch(Exception e){
            e.printStackTrace();
        }
    }

	public void handleSipMessage(String message, int messageType,  String remoteHost, int remotePort)
    {
        // Only an active session in STATE_INCOMING or STATE_ACCEPTING is routed through this
        // block, and the block always returns. Any other message falls through to the ACK handling
        // at the end.
        if(currentSession!=null && currentSession.active == true && (currentSession.state == SipConstants.STATE_INCOMING || currentSession.state == SipConstants.STATE_ACCEPTING)){
            if (messageType == SipConstants.TYPE_INVITE)
            {
                if(currentSession != null)
                {
                    if(currentSession.active)
                    {
                        HeaderParser fromH = new HeaderParser(message, SipConstants.FROM_HEADER);
                        if(fromH.valid)
                        {
                            String tag = fromH.tag;
                            if(tag != null && tag.length() > 0)
                            {
                                String sessionTag = currentSession.fromTag;
                                if(sessionTag != null && fromH.tag.compareTo(sessionTag) == 0)
                                {
                                    // A retransmitted INVITE with the same From tag arrives after
                                    // the first copy already moved the session to STATE_ACCEPTING.
                                    // It is dropped here so the call is not answered twice.
                                    if(currentSession.state == SipConstants.STATE_ACCEPTING)
                                        return;

                                    // If CallSession.callState is not STATE_IDLE, the INVITE is
                                    // dropped without any response.
                                    if(currentSession.state == SipConstants.STATE_INCOMING && CallSession.callState == SipConstants.STATE_IDLE)
                                    {
                                        // The state moves to STATE_ACCEPTING before processInvite
                                        // runs, so a retransmission arriving meanwhile hits the
                                        // early return above.
                                        currentSession.state = SipConstants.STATE_ACCEPTING;
                                        currentSession.setState(SipConstants.STATE_ALERTING);
                                        currentSession.nextAction = SipConstants.ACTION_RESPOND;
                                        if(true == currentSession.processInvite(message, remoteHost, remotePort))
                                        {
                                            // The reply order is 100 Trying, then the final
                                            // answer. If the OK cannot be sent, the peer gets 480
                                            // instead, so it is never left without a final
                                            // response.
                                            send100Trying(remoteHost, remotePort);
                                            if(!sendOkResponse())
                                            {
                                                sendResponseForMessage(message, 480, remoteHost, remotePort);
                                            }
                                            return;
                                        }
                                        sendResponseForMessage(message, 480, remoteHost, remotePort);
                                    }
                                    return;
                                }
                            }
                            // An empty or missing From tag, or one that differs from the session's
                            // fromTag, gets a 400 response.
                            System.out.println("Invalid call");
                        }
                        sendResponseForMessage(message, 400, remoteHost, remotePort);
                        return;
                    }
                    sendResponseForMessage(message, 400, remoteHost, remotePort);
                    return;
                }
                sendResponseForMessage(message, 400, remoteHost, remotePort);
                return;
            }

            if (messageType == SipConstants.TYPE_RESPONSE)
            {
                if(currentSession.active == true && (currentSession.nextAction == SipConstants.ACTION_AWAIT_RESPONSE))
                {
                    // Responses are acted on only while the session waits for one
                    // (ACTION_AWAIT_RESPONSE) and sits in STATE_ACCEPTING. In every other case
                    // they are ignored.
                    if(currentSession.state != SipConstants.STATE_ACCEPTING)
                        return;


                    SipResponse resp = new SipResponse(message);
                    HeaderParser fromH = new HeaderParser(message, SipConstants.FROM_HEADER);
                    boolean flag = false;
                    if(fromH.valid  == true){
                        if(( fromH.tag != null) && (fromH.tag.length()>0)){
                            String sessionTag = currentSession.fromTag;
                            if(sessionTag != null && fromH.tag.compareTo(sessionTag) == 0){

                                HeaderParser cs = new HeaderParser(message, SipConstants.CSEQ_HEADER);
                                // When the CSeq does not match the session, provisional responses
                                // (<200) are dropped silently. Final responses go to
                                // sendAckForward through the flag=false path.
                                if(cs.number() != currentSession.cseqValue){
                                    if(resp.statusCode < 200)
                                        return;
                                    flag = false;
                                }else{
                                    flag = true;
                                }
                            }else{
                                System.out.println("Invalid call");
                                flag = false;
                            }
                        }else{
                            System.out.println("Invalid call");
                            flag = false;
                        }
                    }else{
                        flag = false;
                    }

                    // The flag is true only when the From tag and the CSeq both match the current
                    // session.
                    if(flag == true){
                        HeaderParser contact = new HeaderParser(message, SipConstants.CONTACT_HEADER);
                        currentSession.remoteTagName = contact.value;
                        currentSession.toTag = contact.tagValue();
                    }
                    HeaderParser cs2 = new HeaderParser(message, SipConstants.CSEQ_HEADER);
                    if(flag == true){
                        currentSession.remoteHost = remoteHost;
                        currentSession.remotePort = remotePort;
                        // Only final responses (>=200) with a parseable CSeq store the CSeq
                        // number.
                        if(resp.statusCode >= 200 && cs2.valid == true)currentSession.cseqValue = cs2.number();

                        // Only 100 and 180–183 change state among provisional codes. 101–179 and
                        // 184–199 only update the remote host and port.
                        if(resp.statusCode==100)
                        {
                            currentSession.setState(SipConstants.STATE_TRYING);
                            currentSession.provisionalAt = new Date();

                        }else if(resp.statusCode>=180 && resp.statusCode<=183){
                            currentSession.setState(SipConstants.STATE_RINGING);
                            currentSession.ringingAt = new Date();

                            // Media can start on a 180–183 response when it carries SDP, so audio
                            // may already be running before the 200.
                            if(true == currentSession.applySdp(message)){
                                CallSession session = currentSession;
                                SessionDescription localSdp = session.localSdp;
                                if((localSdp!=null) && (localSdp.ready == true))
                                {
                                    session.connectMedia();
                                }

                                SessionDescription remoteSdp = currentSession.remoteSdp;
                                if((remoteSdp!=null) && (remoteSdp.ready == true))
                                {
                                    AudioPlayer controller = callController;
                                    if(controller!=null)
                                    {
                                        MediaEndpoint ep3 = remoteSdp.endpoint;
                                        if(ep3.active && controller!=null)
                                        {
                                            controller.startStream(ep3.host, ep3.port, ep3.payloadType);
                                            SessionDescription localSdp2 = currentSession.localSdp;
                                            if(localSdp2!=null){
                                                MediaEndpoint ep2 = localSdp2.endpoint;
                                                if(ep2!=null){
                                                    AudioPlayer controller2 = callController;
                                                    // Playback starts only if it is not already running.
                                                    // Because of this check, a later 200 does not
                                                    // restart playback that was already begun here.
                                                    if(!controller2.playing)
                                                        controller2.startPlayback(ep2.payloadType);
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                        }
                        else if(resp.statusCode==200 && currentSession.cseqValue == cs2.number() && (  (CallSession.callState == SipConstants.STATE_CALLING)   || (CallSession.callState == SipConstants.STATE_TRYING)   || (CallSession.callState == SipConstants.STATE_RINGING)) ){
                            currentSession.setState(SipConstants.STATE_ANSWERED);
                            currentSession.answeredAt = new Date();
                            if(sendAck(message)){
                                // After a successful ACK the session returns to STATE_INCOMING.
                                // This keeps it inside the routing gate at the top of this method.
                                currentSession.setState(SipConstants.STATE_IDLE);
                                currentSession.state = SipConstants.STATE_INCOMING;
                                notifyCallConnected();
                            }
                            // The SDP is applied even if the ACK could not be sent.
                            if(true == currentSession.applySdp(message)){
                                CallSession session = currentSession;
                                SessionDescription localSdp = session.localSdp;
                                if((localSdp!=null) && (localSdp.ready == true))
                                {
                                    session.connectMedia();
                                }

                                SessionDescription remoteSdp = currentSession.remoteSdp;
                                if((remoteSdp!=null) && (remoteSdp.ready == true))
                                {
                                    AudioPlayer controller = callController;
                                    if(controller!=null)
                                    {
                                        MediaEndpoint ep3 = remoteSdp.endpoint;
                                        if(ep3!=null && ep3.active && controller!=null)
                                        {
                                            controller.startStream(ep3.host, ep3.port, ep3.payloadType);
                                            SessionDescription localSdp2 = currentSession.localSdp;
                                            if(localSdp2!=null){
                                                MediaEndpoint ep2 = localSdp2.endpoint;
                                                if(ep2!=null){
                                                    AudioPlayer controller2 = callController;
                                                    if(!controller2.playing)
                                                    {
                                                        controller2.startPlayback(ep2.payloadType);
                                                        // Only the 200 path flushes the audio output after
                                                        // playback starts.
                                                        callController.audioOutput.flush();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }else if(resp.statusCode==401 && ((CallSession.callState == SipConstants.STATE_CALLING)   || (CallSession.callState == SipConstants.STATE_TRYING)    || (CallSession.callState == SipConstants.STATE_RINGING)) ){


                            currentSession.setState(SipConstants.STATE_AUTH);
                            // The non-2xx final response is acknowledged before the new INVITE
                            // goes out. The 401 path resends through sendInviteWithFallback, and
                            // the 407 path through sendInvite.
                            sendAck2(message);
                            if(!sendInviteWithFallback(message)){
                                if(callController!=null) callController.stop();
                                // When a resend fails on a session that was retrying,
                                // authRetryPending is raised and the session's retrying flag is
                                // cleared before the reset.
                                if(currentSession.retrying){
                                    SipConstants.authRetryPending = true;
                                    currentSession.retrying = false;
                                }
                                currentSession.reset();
                            }
                        }else if(resp.statusCode==407 && ((CallSession.callState == SipConstants.STATE_CALLING)   || (CallSession.callState == SipConstants.STATE_TRYING)   || (CallSession.callState == SipConstants.STATE_RINGING)) ){


                            currentSession.setState(SipConstants.STATE_AUTH);
                            sendAck2(message);
                            if(!sendInvite(message)){
                                if(callController!=null) callController.stop();
                                if(currentSession.retrying){
                                    SipConstants.authRetryPending = true;
                                    currentSession.retrying = false;
                                }
                                currentSession.reset();
                            }
                        }else if(resp.statusCode==302 && ((CallSession.callState == SipConstants.STATE_CALLING)   || (CallSession.callState == SipConstants.STATE_TRYING)   || (CallSession.callState == SipConstants.STATE_RINGING)) ){
                            currentSession.setState(SipConstants.STATE_FAILED);
                            sendAck2(message);
                            if(callController!=null) callController.stop();
                            if(currentSession.retrying){
                                SipConstants.authRetryPending = true;
                                currentSession.retrying = false;
                            }
                            currentSession.reset();
                        }else if(resp.statusCode>=300 && ((CallSession.callState == SipConstants.STATE_CALLING)   || (CallSession.callState == SipConstants.STATE_TRYING)   || (CallSession.callState == SipConstants.STATE_RINGING)   || (CallSession.callState == SipConstants.STATE_AUTH)) ){

                            currentSession.setState(SipConstants.STATE_FAILED);
                            sendAck2(message);
                            if(callController!=null) callController.stop();
                            if(currentSession.retrying){
                                SipConstants.authRetryPending = true;
                                currentSession.retrying = false;
                            }
                            currentSession.reset();
                        }
                    }else{
                        // Any response that fails the tag or CSeq match is passed to
                        // sendAckForward.
                        sendAckForward(message, remoteHost, remotePort);
                    }
                }
            }
            return;

        }

		if (messageType == SipConstants.TYPE_RESPONSE)
        {

            SipResponse resp = new SipResponse(message);
            // Outside the routing gate, only complete final error responses (>=300) are
            // acknowledged. Provisional and 2xx responses, and any requests, are ignored.
            if(resp.complete && resp.statusCode >= 300 )
            {
                sendAckForward(message, remoteHost, remotePort);
            }
        }
    }
}
