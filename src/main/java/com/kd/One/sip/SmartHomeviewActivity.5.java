package com.kd.One.sip;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import callback.CallbackListener;
import app.network.SaveConfigPrefs;
import java.util.Date;
import java.util.Timer;

/**
 * Activity that drives SIP signalling for the single shared session. Every message is assembled as
 * text and sent through sender, retrying until a send reports the full length.
 */
public class SmartHomeviewActivity extends AppCompatActivity  {
	/**
	 * Static, so every instance of this activity works on the same session.
	 */
	public  static CallSession currentSession = null;
	private CallbackListener callbackHandler;
	private Handler handler;
	private TextView statusText;
	public  ImageView cameraImage;
	private SaveConfigPrefs mediaEngine;
	private String displayNumber;
	private String logTag = SmartHomeviewActivity.class.getSimpleName();
	private NonSwipeableViewPager viewPager = null;
	public  Button callButton = null;
	public  Button hangupButton = null;
	public  Button hangupButton2 = null;
	public  ProgressBar progressBar = null;
	public  ImageView avatarView = null;
	public  ImageView avatarView2 = null;
	public  Button muteButton = null;
	public  Button speakerButton = null;
	private ConnectTask rtpThread = null;
	public int retryCount2 = 0;
	Date startTime = new Date();
	public int retryCount3 = 0;
	private Handler uiHandler3 = new Handler();
	private boolean connected2 = false;
	public final String displayName;
	public final String assertedUser;
	public final String fromTag;
	public final String authUser;
	public final String callIdValue;
	public final String authRealm;
	public final int callType;
	public SipSender sender;
	public Timer callTimer;
	Date callStartTime;
	public  String viaHeader;
	public  String localHost;
	public  String contactHeader;
	public  String localPort;
	public  String maxForwardsHeader;
	public  String callIdHeader;
	public int remotePort;
	public  String cseqHeader;
	public  String userName;
	public  String localAddress;
	public int localPort3;
	public  String contactHost;
	public int contactPort;
	public int audioPort;
	public int cseqCounter;
	public AudioPlayer callController;
	Date holdStartDate;
	Date cseqDate;
	protected int callState;
	boolean muted3;
	String sipMessage;
	String authRealm2;
	String  byeText;
	String cseqText;
	String branchText;
	String altAudioCodec;
	int hopCount;
	String audioCodec;
	String authPassword;
	String inviteText;
	Activity activity ;
	String branchId;
	boolean registered;
	boolean audioActive;
	protected ToneGenerator toneGenerator;
	protected MediaPlayer    mediaPlayer;
	private View.OnClickListener clickListener;

	public void toggleHold(){
		if (currentSession==null){
			return;
		}
		if (currentSession.sessionActive==false){
			return;
		}
		if (currentSession.state!=SipConstants.STATE_CONFIRMED){
			return;
		}
		// Only the caller side toggles hold. On the callee side this method does nothing.
		if (CallSession.role==SipConstants.ROLE_CALLER) {
			// The flag is flipped before the re-INVITE is built, so the sender sees the new state.
			// The audio mode is changed only when an audio controller exists.
			if (currentSession.holdFlag) {
				currentSession.holdFlag = false;
				sendInvite2("sendrecv");

				if (callController.audioController!=null){

					callController.audioController.mode = SipConstants.MODE_SENDRECV;
				}
			} else {
				currentSession.holdFlag = true;
				sendInvite();
				if (callController.audioController!=null){
					callController.audioController.mode = SipConstants.MODE_HOLD;
				}
			}
		}
	}

	/**
	 * Answers an INFO with the given status, echoing Via, To, From and Call-ID from the request.
	 * It then looks at the body for DTMF. The reply goes out before the body is examined, so a
	 * body that cannot be parsed still gets answered. Returns true in every case, including when
	 * sender is null and nothing is sent.
	 */
	public boolean handleInfo( String remoteInfo, String host, int port, int response )
	{
		String  responseText = "SIP/2.0 " + response + " " + SipConstants.getReasonPhrase( response )+ SipConstants.CRLF;

		String viaLine = "";
		String  route  = "";
		String fromLine = "";
		String toLine = "";
		String callIdLine = "";
		String sipOkMessage = "";

		route           = currentSession.getRouteHeader(remoteInfo);
		route  = (route!=null && route.length()>0) ? route : "";

		HeaderParser headerViaSection = new HeaderParser( remoteInfo, SipConstants.HEADER_VIA );
		if( headerViaSection.found         ) viaLine       = headerViaSection.value + SipConstants.CRLF;
		HeaderParser toSection = new HeaderParser( remoteInfo, SipConstants.HEADER_TO );
		if( toSection.found          ) {
			toLine = toSection.value + SipConstants.CRLF;
			// A To header without a tag gets a freshly generated one, so every call here that
			// lacks a tag produces a different tag.
			if (toLine.indexOf("tag=")<0){
				toLine = toSection.value + ";tag=" + SipConstants.generateTag() + SipConstants.CRLF;
			}
		}
		HeaderParser headerfromSection = new HeaderParser( remoteInfo, SipConstants.HEADER_FROM );
		if( headerfromSection.found         ) fromLine     = headerfromSection.value + SipConstants.CRLF;
		HeaderParser headercallIdSection= new HeaderParser( remoteInfo, SipConstants.HEADER_CALL_ID );
		if( headercallIdSection.found         ) callIdLine     = headercallIdSection.value + SipConstants.CRLF;
		// prefer the configured contact address, otherwise the session's local address
		if (contactHost!=null && contactHost.length()>0 && contactPort>0){
			contactHeader = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">" + SipConstants.CRLF;
		}
		else{
			contactHeader = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">" + SipConstants.CRLF;
		}
		String contactLine = contactHeader;
		String allowLine = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO"+ SipConstants.CRLF;
		String userAgent = "User-Agent: SampleVendor SmartSip release 0100o"+ SipConstants.CRLF;
		String contentLengthHead = "Content-Length: 0\r\n";

		// Order: status line, Route, Via, To, From, Call-ID, Contact, Allow, User-Agent,
		// Content-Length and then the blank line. A header that was not found adds an empty string
		// and is simply left out.
		sipOkMessage = responseText +  route + viaLine  + toLine  + fromLine
				+ callIdLine  + contactLine + allowLine   + userAgent + contentLengthHead +
				SipConstants.CRLF;

		if( sipOkMessage.length() > 0 && sender != null )
		{

			byte[] okBytes = sipOkMessage.getBytes();
			if( sipOkMessage.length() > 0 ) {
				if(SipConstants.LOG_ENABLED) {
					System.out.println( "SENT\n" + sipOkMessage );
				}
				// Repeats the send up to MAX_SEND_ATTEMPTS times and stops at the first send that
				// reports every byte written. If all attempts fall short, the message is dropped
				// without notice.
				for( int attemptIndex = 0; attemptIndex < SipConstants.MAX_SEND_ATTEMPTS; attemptIndex++ ) {
					int sendResult = sender.sendMessage( host, port, okBytes, okBytes.length );
					if( okBytes.length == sendResult ) break;
				}

			}
		}

		HeaderParser contentTypeSection = new HeaderParser(remoteInfo, SipConstants.HEADER_CONTENT_TYPE);
		if( contentTypeSection.found        )
		{
			// Any Content-Type without a parameter ends processing here, after the reply has gone
			// out.
			if( contentTypeSection.param == null        ) return true;
			if( contentTypeSection.param.length() == 0  ) return true;

			// Exact, case-sensitive match. Other spellings of the type are ignored.
			if(contentTypeSection.param.compareTo("application/dtmf-relay")==0) {
				if (currentSession != null && currentSession.sessionActive) {
					if (currentSession.matchesPayload(remoteInfo, SipConstants.DTMF_RELAY_PAYLOAD)) {
						System.out.println("INFO DTMF DETECTED:" + currentSession.dtmfDigit + "DURATION:" + currentSession.dtmfDuration);
					}
				}
			}
			else if(contentTypeSection.param.compareTo("application/dtmf")==0) {
				if (currentSession != null && currentSession.sessionActive) {
					if (currentSession.matchesPayload(remoteInfo, SipConstants.DTMF_PAYLOAD)) {
						System.out.println("INFO DTMF DETECTED:" + currentSession.dtmfDigit);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Builds the same reply as handleInfo but without a Contact header and without looking at the
	 * body. Always returns true.
	 */
	public boolean sendStatusResponse( String remoteStatus, String host, int port, int response )
	{
		String  responseText = "SIP/2.0 " + response + " " + SipConstants.getReasonPhrase( response )+ SipConstants.CRLF;

		String viaLine = "";
		String  route  = "";
		String fromLine = "";
		String toLine = "";
		String callIdLine = "";
		String sipOkMessage = "";

		route           = currentSession.getRouteHeader(remoteStatus);
		route  = (route!=null && route.length()>0) ? route : "";

		HeaderParser headerViaSection = new HeaderParser( remoteStatus, SipConstants.HEADER_VIA );
		if( headerViaSection.found         ) viaLine       = headerViaSection.value + SipConstants.CRLF;

		HeaderParser toSection = new HeaderParser( remoteStatus, SipConstants.HEADER_TO );
		if( toSection.found          ) {
			toLine = toSection.value + SipConstants.CRLF;
			if (toLine.indexOf("tag=")<0){
				toLine = toSection.value + ";tag=" + SipConstants.generateTag() + SipConstants.CRLF;
			}
		}
		HeaderParser headerfromSection = new HeaderParser( remoteStatus, SipConstants.HEADER_FROM );
		if( headerfromSection.found         ) fromLine     = headerfromSection.value + SipConstants.CRLF;
		HeaderParser headercallIdSection= new HeaderParser( remoteStatus, SipConstants.HEADER_CALL_ID );
		if( headercallIdSection.found         ) callIdLine     = headercallIdSection.value + SipConstants.CRLF;
		String allowLine = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO"+ SipConstants.CRLF;
		String userAgent = "User-Agent: SampleVendor SmartSip release 0100o"+ SipConstants.CRLF;
		String contentLengthHead = "Content-Length: 0\r\n";

		sipOkMessage = responseText +  route + viaLine  + toLine  + fromLine
				+ callIdLine + allowLine   + userAgent + contentLengthHead +
				SipConstants.CRLF;

		if( sipOkMessage.length() > 0 && sender != null )
		{

			byte[] okBytes = sipOkMessage.getBytes();
			if( sipOkMessage.length() > 0 ) {
				if(SipConstants.LOG_ENABLED) {
					System.out.println( "SENT\n" + sipOkMessage );
				}
				for( int attemptIndex = 0; attemptIndex < SipConstants.MAX_SEND_ATTEMPTS; attemptIndex++ ) {
					int sendResult = sender.sendMessage( host, port, okBytes, okBytes.length );
					if( okBytes.length == sendResult ) break;
				}

			}
		}
		return true;
	}

	/**
	 * Assembles exactly the same message as sendStatusResponse, only for the error codes passed
	 * in.
	 */
	public boolean sendErrorResponse( String remoteStatus, String host, int port, int response )
	{
		String  responseText = "SIP/2.0 " + response + " " + SipConstants.getReasonPhrase( response )+ SipConstants.CRLF;

		String viaLine = "";
		String  route  = "";
		String fromLine = "";
		String toLine = "";
		String callIdLine = "";
		String sipOkMessage = "";

		route           = currentSession.getRouteHeader(remoteStatus);
		route  = (route!=null && route.length()>0) ? route : "";

		HeaderParser headerViaSection = new HeaderParser( remoteStatus, SipConstants.HEADER_VIA );
		if( headerViaSection.found         ) viaLine       = headerViaSection.value + SipConstants.CRLF;

		HeaderParser toSection = new HeaderParser( remoteStatus, SipConstants.HEADER_TO );
		if( toSection.found          ) {
			toLine = toSection.value + SipConstants.CRLF;
			if (toLine.indexOf("tag=")<0){
				toLine = toSection.value + ";tag=" + SipConstants.generateTag() + SipConstants.CRLF;
			}
		}
		HeaderParser headerfromSection = new HeaderParser( remoteStatus, SipConstants.HEADER_FROM );
		if( headerfromSection.found         ) fromLine     = headerfromSection.value + SipConstants.CRLF;
		HeaderParser headercallIdSection= new HeaderParser( remoteStatus, SipConstants.HEADER_CALL_ID );
		if( headercallIdSection.found         ) callIdLine     = headercallIdSection.value + SipConstants.CRLF;
		String allowLine = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO"+ SipConstants.CRLF;
		String userAgent = "User-Agent: SampleVendor SmartSip release 0100o"+ SipConstants.CRLF;
		String contentLengthHead = "Content-Length: 0\r\n";

		sipOkMessage = responseText +  route + viaLine  + toLine  + fromLine
				+ callIdLine + allowLine   + userAgent + contentLengthHead +
				SipConstants.CRLF;

		if( sipOkMessage.length() > 0 && sender != null )
		{

			byte[] okBytes = sipOkMessage.getBytes();
			if( sipOkMessage.length() > 0 ) {
				if(SipConstants.LOG_ENABLED) {
					System.out.println( "SENT\n" + sipOkMessage );
				}
				for( int attemptIndex = 0; attemptIndex < SipConstants.MAX_SEND_ATTEMPTS; attemptIndex++ ) {
					int sendResult = sender.sendMessage( host, port, okBytes, okBytes.length );
					if( okBytes.length == sendResult ) break;
				}

			}
		}
		return true;
	}

	/**
	 * Returns false only when there is no session or it is inactive. Otherwise it returns true,
	 * even if sender is null.
	 */
	public boolean send100Trying(String remoteTrying, int port) {
		if (currentSession == null) {
			return false;
		}
		if (currentSession.sessionActive == false) {
			return false;
		}

		String responseLine = "";
		String contact = "Contact: ";
		String cseq = "";
		String callId = "";
		String fromLine = "";
		String toLine = "";
		String routeHeaders = "";
		String extraHeaders = "";
		int code = 100;

		responseLine = "SIP/2.0 " + code + " " + SipConstants.getReasonPhrase(code) + SipConstants.CRLF;

		// routeHeaders must not be null here, while extraHeaders may be null.
		if (currentSession.routeHeaders.length() > 0) {
			routeHeaders = currentSession.routeHeaders.toString();
		}
		if (currentSession.extraHeaders != null) {
			if (currentSession.extraHeaders.length() > 0) {
				extraHeaders = currentSession.extraHeaders.toString();
			}
		}
		// Falls back to the session's local address when contactHost is null or empty, or when
		// contactPort is not positive.
		if (contactHost != null) {
			if (contactHost.length() > 0 && contactPort > 0) {
				contact = contact + "<sip:" + userName + "@" + contactHost +
						":" + contactPort + ">";
			} else {
				contact = contact + "<sip:" + userName + "@" + currentSession.localHost +
						":" + currentSession.localPort + ">";
			}
		} else {
			contact = contact + "<sip:" + userName + "@" + currentSession.localHost +
					":" + currentSession.localPort + ">";
		}

		// The stored session lines have no line ending, so one is appended after each below.
		callId = currentSession.callIdLine;
		fromLine = currentSession.fromLine;
		toLine = currentSession.toLine;
		cseq = currentSession.cseqLine;
		String contentLengthHead = "Content-Length: 0\r\n";
		String sipMsg = responseLine + routeHeaders + extraHeaders + fromLine + SipConstants.CRLF +
				toLine + SipConstants.CRLF + callId + SipConstants.CRLF + cseq + SipConstants.CRLF +
				contact + SipConstants.CRLF + contentLengthHead + SipConstants.CRLF;


		if (sipMsg.length() > 0 && sender != null) {

			byte[] msgBytes = sipMsg.getBytes();
			if (sipMsg.length() > 0) {
				if (SipConstants.LOG_ENABLED) {
					System.out.println("SENT\n" + sipMsg);
				}
				// Stamped before the attempts, so it is set even when every send fails.
				currentSession.lastReply = new Date();
				for (int attemptCount = 0; attemptCount < SipConstants.MAX_SEND_ATTEMPTS; attemptCount++) {
					int sendResult = sender.sendMessage(remoteTrying, port, msgBytes, msgBytes.length);
					if (msgBytes.length == sendResult) {
						break;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Same construction as send100Trying, with status 180.
	 */
	public boolean send180Ringing(String remoteRinging, int port) {
		if (currentSession == null) {
			return false;
		}
		if (currentSession.sessionActive == false) {
			return false;
		}

		String responseLine = "";
		String contact = "Contact: ";
		String cseq = "";
		String callId = "";
		String fromLine = "";
		String toLine = "";
		String  routeHeaders = "";
		String  extraHeaders = "";
		int code = 180;

		responseLine = "SIP/2.0 " + code + " " + SipConstants.getReasonPhrase(code) + SipConstants.CRLF;

		if (currentSession.routeHeaders.length() > 0) {
			routeHeaders = currentSession.routeHeaders.toString();
		}
		if (currentSession.extraHeaders != null) {
			if (currentSession.extraHeaders.length() > 0) {
				extraHeaders = currentSession.extraHeaders.toString();
			}
		}
		if (contactHost != null) {
			if (contactHost.length() > 0 && contactPort > 0) {
				contact = contact + "<sip:" + userName + "@" + contactHost +
						":" + contactPort + ">";
			} else {
				contact = contact + "<sip:" + userName + "@" + currentSession.localHost +
						":" + currentSession.localPort + ">";
			}
		} else {
			contact = contact + "<sip:" + userName + "@" + currentSession.localHost +
					":" + currentSession.localPort + ">";
		}
		callId = currentSession.callIdLine;
		fromLine = currentSession.fromLine;
		toLine = currentSession.toLine;
		cseq = currentSession.cseqLine;
		String contentLengthHead = "Content-Length: 0\r\n";
		String sipRing = responseLine + routeHeaders + extraHeaders + fromLine + SipConstants.CRLF +
				toLine + SipConstants.CRLF + callId + SipConstants.CRLF + cseq + SipConstants.CRLF +
				contact + SipConstants.CRLF + contentLengthHead + SipConstants.CRLF;
		if (sipRing.length() > 0 && sender != null) {

			byte[] sipBytes = sipRing.getBytes();
			if (sipRing.length() > 0) {
				if (SipConstants.LOG_ENABLED) {
					System.out.println("SENT\n" + sipRing);
				}
				currentSession.lastReply = new Date();
				for (int attemptCnt = 0; attemptCnt < SipConstants.MAX_SEND_ATTEMPTS; attemptCnt++) {
					int sendCnt = sender.sendMessage(remoteRinging, port, sipBytes, sipBytes.length);
					if (sipBytes.length == sendCnt) break;
				}
			}
		}
		return true;
	}

	public boolean resendInvite() {
		if (currentSession==null){
			return false;
		}
		if (currentSession.sessionActive == false) {
			return false;
		}

		// Rebuilt from the branch and cseq stored by makeCall, so the peer sees the same
		// transaction again. The other lines are reused from the session as makeCall left them.
		currentSession.viaLine = "Via: SIP/2.0/UDP " + localAddress+":"+localPort3 +
				";branch=" + currentSession.branch+";rport";
		currentSession.cseqLine = "CSeq: " + currentSession.cseq + " INVITE";

		currentSession.applyMode(SipConstants.MODE_INVITE);
		currentSession.transport = SipConstants.TRANSPORT_UDP;
		String asserted = "";
		currentSession.contentTypeLine   = "";
		String sdpMessage;
		if (currentSession.sdp!=null && currentSession.sdp.enabled){
			currentSession.contentTypeLine =  "Content-Type: application/SDP\r\n";
			sdpMessage=  currentSession.sdp.toSdpString();

			// Counts characters, so it equals the byte count only while the SDP text is
			// single-byte.
			currentSession.contentLengthLine = "Content-Length: " + sdpMessage.length();
		}
		else{
			currentSession.contentLengthLine = "Content-Length: 0";
			sdpMessage = "";
		}
		// The session keeps the line without a line ending. The local copy carries one so that it
		// can be placed directly in the message.
		if (currentSession.assertedName!=null && currentSession.assertedName.length()>0){
			currentSession.assertedLine = "P-Asserted-Identity: <sip:" + currentSession.assertedName + "@" +
					currentSession.localHost + ":" + currentSession.localPort+ ">";
			asserted = "P-Asserted-Identity: <sip:" + currentSession.assertedName + "@" +
					currentSession.localHost + ":" + currentSession.localPort+ ">" + SipConstants.CRLF;
		}
		else{
			currentSession.assertedLine = null;
		}
		// The extra line is included only when it is non-empty. Apart from that, the two branches
		// build the same message.
		if (currentSession.extraLine!=null && currentSession.extraLine.length()>0){
			// request, via, max-forwards, contact, from, to, call-id, cseq, allow, user-agent,
			// asserted identity, extra, content-type, content-length, body
			currentSession.outgoing =
					currentSession.requestLine + SipConstants.CRLF + currentSession.viaLine + SipConstants.CRLF +
							currentSession.maxForwardsLine + SipConstants.CRLF + currentSession.contactLine + SipConstants.CRLF +
							currentSession.fromLine + SipConstants.CRLF + currentSession.toLine + SipConstants.CRLF +
							currentSession.callIdLine + SipConstants.CRLF + currentSession.cseqLine + SipConstants.CRLF +
							currentSession.allowLine + SipConstants.CRLF + currentSession.userAgentLine + SipConstants.CRLF +
							asserted + currentSession.extraLine + SipConstants.CRLF + currentSession.contentTypeLine +
							currentSession.contentLengthLine + SipConstants.BODY_SEPARATOR + sdpMessage;

			if( currentSession.outgoing.length() > 0 && sender != null )
			{

				byte[] sipBytes = currentSession.outgoing.getBytes();
				if( currentSession.outgoing.length() > 0 ) {
					if (SipConstants.LOG_ENABLED) {
						System.out.println("SEND\n" + currentSession.outgoing);
					}
					for( int attemptCount = 0; attemptCount < SipConstants.MAX_SEND_ATTEMPTS; attemptCount++ ) {
						int sendResult = sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, sipBytes, sipBytes.length);
						if( sipBytes.length == sendResult ) break;
					}
					// Updated after the attempts whether or not any of them succeeded. sendCount
					// counts transmissions of this INVITE.
					currentSession.lastSent = new Date();
					currentSession.sendCount++;
				}
			}
		}
		else{

			// request, via, max-forwards, contact, from, to, call-id, cseq, allow, user-agent,
			// asserted identity, content-type, content-length, body
			currentSession.outgoing =
					currentSession.requestLine + SipConstants.CRLF + currentSession.viaLine + SipConstants.CRLF +
							currentSession.maxForwardsLine + SipConstants.CRLF + currentSession.contactLine + SipConstants.CRLF +
							currentSession.fromLine + SipConstants.CRLF + currentSession.toLine + SipConstants.CRLF +
							currentSession.callIdLine + SipConstants.CRLF + currentSession.cseqLine + SipConstants.CRLF +
							currentSession.allowLine + SipConstants.CRLF + currentSession.userAgentLine + SipConstants.CRLF +
							asserted + currentSession.contentTypeLine +
							currentSession.contentLengthLine + SipConstants.BODY_SEPARATOR + sdpMessage;
			if( currentSession.outgoing.length() > 0 && sender != null )
			{

				byte[] sipBytes = currentSession.outgoing.getBytes();
				if( currentSession.outgoing.length() > 0 ) {
					if (SipConstants.LOG_ENABLED) {
						System.out.println("SEND\n" + currentSession.outgoing);
					}
					for( int attemptCount = 0; attemptCount < SipConstants.MAX_SEND_ATTEMPTS; attemptCount++ ) {
						int sendResult = sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, sipBytes, sipBytes.length);
						if( sipBytes.length == sendResult ) break;
					}
					currentSession.lastSent = new Date();
					currentSession.sendCount++;
				}
			}
		}
		return true;
	}

	/**
	 * Returns false for a null or empty callee, a missing or inactive session, or a callee that
	 * gives no request URI. Otherwise it returns true, even if sender is null.
	 */
	public boolean makeCall( String  callee ) {
		String  callerSdp = null;
		String  asserted =  "";
		SipExpiresHeader uriSipParser = null;
		if (callee == null){
			return false;
		}
		if (callee.length()==0){
			return false;
		}
		if (currentSession==null){
			return false;
		}
		if (currentSession.sessionActive == false){
			return false;
		}
		// The session is reset and a CSeq is consumed before the callee URI is checked, so a
		// callee that yields no request URI still leaves the session reset and the counter
		// advanced.
		currentSession.reset();
		uriSipParser = new  SipExpiresHeader (callee);
		// the session takes the current sequence number, the shared counter moves on
		currentSession.cseq =  SipConstants.nextCseq++;
		// Wraps the shared counter, so sessions get values from 1 to 65556 (given a start of 1 or
		// more). For example, with nextCseq at 65556 the session takes 65556 and the counter
		// resets to 1.
		if( SipConstants.nextCseq > 65556 ) SipConstants.nextCseq = 1;

		if (uriSipParser.requestUri==null){
			return false;
		}
		if (uriSipParser.requestUri.length()==0){
			return false;
		}

		currentSession.requestLine = "INVITE " + uriSipParser.requestUri + " SIP/2.0";
		Date now     = new Date();
		// Each new call gets a fresh branch, and resendInvite reuses it.
		currentSession.branch = SipConstants.generateBranch();

		currentSession.viaLine = "Via: SIP/2.0/UDP " + localAddress+":"+localPort3 +
				";branch=" + currentSession.branch+";rport";
		currentSession.maxForwardsLine = "Max-Forwards: 70";
		if (contactHost!=null && contactHost.length()>0 && contactPort>0){
			currentSession.contactLine = "Contact: <sip:" + userName + "@" + contactHost+
					":" + contactPort + ">";
		}
		else{
			currentSession.contactLine = "Contact: <sip:" + userName + "@" + currentSession.localHost+
					":" + currentSession.localPort + ">";
		}

		// The To header carries no tag, while From gets a fresh local tag for this call.
		currentSession.toLine = "To: \"" + currentSession.calleeName + "\"" + "<sip:" + currentSession.calleeName+
				"@"+currentSession.hostName+":"+currentSession.hostPort+">";

		currentSession.localTag = SipConstants.generateTag();
		currentSession.fromLine = "From: \"" + currentSession.callerName + "\"" + "<sip:" + currentSession.callerName +
				"@" + currentSession.hostName + ":" + currentSession.hostPort + ">" + ";tag=" + currentSession.localTag;
		// The Call-ID joins a hash of viaHeader, a hash of a fixed string, the seconds field of
		// the current time (0 to 59) and a trailing dot.
		currentSession.callId = SipConstants.hashString(viaHeader) + SipConstants.hashString("1198602188") + now.getSeconds() + ".";
		currentSession.callIdLine = "Call-ID: " + currentSession.callId;
		currentSession.cseqLine = "CSeq: " + currentSession.cseq+ " INVITE";
		currentSession.allowLine = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO";

		currentSession.userAgentLine = "User-Agent: SampleVendor SmartSip release 0100o";
		if (currentSession.assertedName!=null && currentSession.assertedName.length()>0){
			currentSession.assertedLine = "P-Asserted-Identity: <sip:" + currentSession.assertedName + "@" +
					currentSession.localHost + ":" + currentSession.localPort+ ">";
			asserted = "P-Asserted-Identity: <sip:" + currentSession.assertedName + "@" +
					currentSession.localHost + ":" + currentSession.localPort+ ">" + SipConstants.CRLF;
		}
		else{
			currentSession.assertedLine = null;
		}

		// Media is prepared only when codecs are configured, and the count is passed on as the SDP
		// media format count.
		int codeCount = SipConstants.getCodecCount();

		if (codeCount>0){
			currentSession.prepareMedia();
		}


		if (currentSession.sdp!=null){
			if (currentSession.sdp.enabled){
				currentSession.sdp.addMedia(SipConstants.AUDIO_MEDIA_ID, codeCount);
				// the preferred codec is offered first
				if(SipConstants.PREFERRED_PAYLOAD == SipConstants.PAYLOAD_PCMU) {
					currentSession.sdp.addRtpMap(SipConstants.AUDIO_MEDIA_ID, SipConstants.PAYLOAD_PCMU, "PCMU/8000");
					currentSession.sdp.addRtpMap(SipConstants.AUDIO_MEDIA_ID, SipConstants.PAYLOAD_PCMA, "PCMA/8000");
				}
				else{
					currentSession.sdp.addRtpMap(SipConstants.AUDIO_MEDIA_ID, SipConstants.PAYLOAD_PCMA, "PCMA/8000");
					currentSession.sdp.addRtpMap(SipConstants.AUDIO_MEDIA_ID, SipConstants.PAYLOAD_PCMU,"PCMU/8000");
				}
				// The event type comes after both audio codecs. Its fmtp range 0-15 is the DTMF
				// event set of the telephone-event format: digits, star, hash and A to D.
				currentSession.sdp.addRtpMap(SipConstants.AUDIO_MEDIA_ID, PacketHeader.typeCode, "telephone-event/8000");
				currentSession.sdp.addFmtp(SipConstants.AUDIO_MEDIA_ID, PacketHeader.typeCode, "0-15");
			}
		}

		currentSession.contentTypeLine = "";
		callerSdp = "";
		// Without an enabled SDP, the INVITE has no Content-Type and a Content-Length of 0.
		if (currentSession.sdp!=null && currentSession.sdp.enabled){
			currentSession.contentTypeLine = "Content-Type: application/SDP\r\n";
			callerSdp =  currentSession.sdp.toSdpString();
			currentSession.contentLengthLine = "Content-Length: " + callerSdp.length();
		}
		else{
			currentSession.contentLengthLine = "Content-Length: 0";
		}


		// Mode and transport are set before sending, in the same way resendInvite does.
		currentSession.applyMode(SipConstants.MODE_INVITE);
		currentSession.transport = SipConstants.TRANSPORT_UDP;
		currentSession.outgoing =
				currentSession.requestLine + SipConstants.CRLF + currentSession.viaLine + SipConstants.CRLF +
						currentSession.maxForwardsLine + SipConstants.CRLF + currentSession.contactLine + SipConstants.CRLF +
						currentSession.fromLine +  SipConstants.CRLF + currentSession.toLine + SipConstants.CRLF +
						currentSession.callIdLine + SipConstants.CRLF + currentSession.cseqLine + SipConstants.CRLF +
						currentSession.allowLine + SipConstants.CRLF + currentSession.userAgentLine + SipConstants.CRLF +
						asserted +
						currentSession.contentTypeLine +
						currentSession.contentLengthLine + SipConstants.BODY_SEPARATOR + callerSdp;


		if( currentSession.outgoing.length() > 0 && sender != null )
		{

			// This String.getBytes overload keeps only the low 8 bits of each char, so the array
			// length always equals the character count and matches the Content-Length below. The
			// other methods use the default charset instead.
			byte[] callerBodyBytes =null;
			int callerBodyLength =( currentSession.outgoing.length() );
			callerBodyBytes = new byte[callerBodyLength];
			currentSession.outgoing.getBytes(0, currentSession.outgoing.length(), callerBodyBytes, 0);
			if( currentSession.outgoing.length() > 0 ) {
				if (SipConstants.LOG_ENABLED) {
					System.out.println("SEND\n" + currentSession.outgoing);
				}
				for( int attemptCount = 0; attemptCount < SipConstants.MAX_SEND_ATTEMPTS; attemptCount++ ) {
					int sendResult = sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, callerBodyBytes, callerBodyLength);
					if( callerBodyLength == sendResult ) break;
				}
				// Stamped after the attempts even if none of them succeeded.
				currentSession.lastInvite = new Date();
				currentSession.sendCount++;
			}
		}
		return true;
	}
}
