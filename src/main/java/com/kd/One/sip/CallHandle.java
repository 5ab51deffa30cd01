/*
 * Holds the mutable state of one SIP call: identifiers, header strings, endpoint addresses,
 * counters, timestamps and two SdpSession references. The fields are package-private, so other
 * classes in this package read and write them directly; the class itself has only a constructor
 * and reset. The constructor stamps every date with the current time, while reset sets the dates
 * to null, so a reset handle differs from a fresh one there.
 */
package com.kd.One.sip;

import java.util.Date;

class CallHandle {
	
	String callId = null;
	String callerName = null;
	/**
	 * The log buffers start null, and reset drops each buffer rather than emptying it, so any code
	 * that appends to them must create one first.
	 */
	StringBuffer callLog = null;
	String calleeName = null;
	StringBuffer calleeLog = null;
	
	String sessionId = null;
	StringBuffer sessionLog = null;
	
	String remoteHost = null;
	String remotePort = null;
	
	String localHost = null;
	String localPort = null;
	
	String userAgent = null;
	String contactUri = null;
	String fromTag = null;
	String toTag = null;
	String viaHeader = null;
	String routeHeader = null;
	String cseqHeader = null;
	String branchId = null;
	String callIdHeader = null;
	String contentType = null;
	String contentBody = null; 
	String authRealm = null;
	String authNonce = null;
	String authResponse = null;
	
	/**
	 * The port fields start at 5050 here and reset assigns the same 5050 again, so a changed
	 * default must be edited in both places.
	 */
	int defaultPort = 5050;
	String transportName = null;
	String proxyAddress = null;
	int proxyPort = 5050;
	String registrar = null;
	int registrarPort = 5050;
	String outboundProxy = null;
	String realmName = null;
	int mediaPort = 5050;
	String mediaHost = null;
	String mediaCodec = null;
	String sdpOffer = null;
	String sdpAnswer = null;
	String dtmfDigits = null;
	String statusText = null;
	String reasonPhrase = null;
	String displayName = null;
	String subject = null;
	String userHeader = null;
	String expiresHeader = null;
	
	int retryLimit = SipConstants.DEFAULT_RETRY_LIMIT;
	
	int sentCount = 0;
	int receivedCount = 0;
	int errorCount = 0;
	int timeoutCount = 0;
	
	/**
	 * The constructor does not reassign sendInterval, so only this initializer sets its starting
	 * value; reset restores the same constant.
	 */
	int sendInterval = SipConstants.DEFAULT_SEND_INTERVAL;
	int pollInterval = SipConstants.DEFAULT_POLL_INTERVAL;
	int sessionTimeout = SipConstants.DEFAULT_SESSION_TIMEOUT;
	
	/**
	 * These start null but the constructor replaces each one with the current time, and reset
	 * nulls them again, so readers must allow null after a reset.
	 */
	Date startTime  = null;
	Date lastSentTime = null;
	Date lastReceivedTime = null;
	
	int stateCode = 0;
	
	Date registerTime = null;
	Date inviteTime = null;
	Date ackTime = null;
	Date byeTime = null;
	Date cancelTime = null;
	Date lastRequestTime = null;
	Date lastResponseTime = null;
	Date expiryTime = null;
	Date timestamp = null;
	
	int retryCount = 0;
	int redirectCount = 0;
	int authCount = 0;
	int ringCount = 0;
	int busyCount = 0;
	int notFoundCount = 0;
	int serverErrorCount = 0;
	int successCount = 0;
	int failureCount = 0;
	int provisionalCount = 0;
	int finalCount = 0;
	
	/**
	 * Both references are SdpSession objects and stay null until some other code assigns them.
	 */
	SdpSession transaction = null;
	SdpSession dialog = null;
	
	String lastError = null;
	
	/**
	 * The flag is protected, unlike the other fields, so subclasses can see it. Both construction
	 * and reset leave it false.
	 */
	protected boolean closed;
	
	public CallHandle() {
		// The message prints only when SipConstants.DEBUG is true.
		if(SipConstants.DEBUG) System.out.println("call handle created.");
		retryLimit = SipConstants.DEFAULT_RETRY_LIMIT;
		pollInterval = SipConstants.DEFAULT_POLL_INTERVAL;
		// A new handle starts with INITIAL_SESSION_TIMEOUT, whereas reset installs
		// DEFAULT_SESSION_TIMEOUT.
		sessionTimeout = SipConstants.INITIAL_SESSION_TIMEOUT;
		
		// Each new Date() reads the clock separately, so these stamps can differ by a few
		// milliseconds.
		startTime  = new Date();
		lastSentTime = new Date();
		lastReceivedTime = new Date();
		
		stateCode = 0;
		
		registerTime = new Date();
		inviteTime = new Date();
		ackTime = new Date();
		byeTime = new Date();
		cancelTime = new Date();
		lastRequestTime = new Date();
		lastResponseTime = new Date();
		expiryTime = new Date();
		timestamp = new Date();
		
		retryCount = 0;
		redirectCount = 0;
		authCount = 0;
		ringCount = 0;
		busyCount = 0;
		notFoundCount = 0;
		serverErrorCount = 0;
		successCount = 0;
		failureCount = 0;
		provisionalCount = 0;
		finalCount = 0;
		
		transaction = null;
		dialog = null;
		
		closed = false;
	}
	
	// Clears every field back to its initial default; dates are left null.
	public void reset() {
		callId = null;
		callerName = null;
		callLog = null;
		calleeName = null;
		calleeLog = null;
		
		sessionId = null;
		sessionLog = null;
		
		remoteHost = null;
		remotePort = null;
		
		localHost = null;
		localPort = null;
		
		userAgent = null;
		contactUri = null;
		fromTag = null;
		toTag = null;
		viaHeader = null;
		routeHeader = null;
		cseqHeader = null;
		branchId = null;
		callIdHeader = null;
		contentType = null;
		contentBody = null; 
		authRealm = null;
		authNonce = null;
		authResponse = null;
		
		defaultPort = 5050;
		transportName = null;
		proxyAddress = null;
		proxyPort = 5050;
		registrar = null;
		registrarPort = 5050;
		outboundProxy = null;
		realmName = null;
		mediaPort = 5050;
		mediaHost = null;
		mediaCodec = null;
		sdpOffer = null;
		sdpAnswer = null;
		dtmfDigits = null;
		statusText = null;
		reasonPhrase = null;
		displayName = null;
		subject = null;
		userHeader = null;
		expiresHeader = null;
		
		retryLimit = SipConstants.DEFAULT_RETRY_LIMIT;
		
		sentCount = 0;
		receivedCount = 0;
		errorCount = 0;
		timeoutCount = 0;
		
		sendInterval = SipConstants.DEFAULT_SEND_INTERVAL;
		pollInterval = SipConstants.DEFAULT_POLL_INTERVAL;
		// After reset, sessionTimeout is DEFAULT_SESSION_TIMEOUT, not the INITIAL value that the
		// constructor sets.
		sessionTimeout = SipConstants.DEFAULT_SESSION_TIMEOUT;
		
		startTime = null;
		lastSentTime = null;
		lastReceivedTime = null;
		
		stateCode = 0;
		
		registerTime = null;
		inviteTime = null;
		ackTime = null;
		byeTime = null;
		cancelTime = null;
		lastRequestTime = null;
		lastResponseTime = null;
		expiryTime = null;
		timestamp = null;
		
		retryCount = 0;
		redirectCount = 0;
		authCount = 0;
		ringCount = 0;
		busyCount = 0;
		notFoundCount = 0;
		serverErrorCount = 0;
		successCount = 0;
		failureCount = 0;
		provisionalCount = 0;
		finalCount = 0;
		
		transaction = null;
		dialog = null;
		// The constructor never assigns lastError and relies on the null initializer; reset clears
		// it explicitly so an old error does not carry over to the next call.
		lastError = null;
		
		closed = false;
	}

}
