/*
 * Runs one peer-to-peer audio and video call screen on top of a signalling client. It reads call
 * parameters from the launching intent, joins a room or builds a WebRTC peer connection, trades
 * SDP offers, answers and ICE candidates through the P2pMessageListener callbacks, and tears
 * everything down when the call ends. Control enters through the lifecycle (onCreate, onStart to
 * dispatchOnStart, onPostCreate to acceptCall) and through signalling callbacks: onInvited builds
 * the media, onSdpOffer, onSdpAnswer and onIceCandidate drive negotiation, and onLeft, onRejected
 * and onCancelled end the call. The peer, factory, audio track, EGL context and data channel are
 * shared fields; prepareMyVideoAndAudio and createLocalPeerConnection create them in that order,
 * and endNavienCallState and clearCallStatus release them. A main-looper handler carries the
 * delayed offer, the first-frame timeout and delayed leaves, and sdpStatus records how far
 * negotiation got.
 */
package com.kd.One.naviencall;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.kd.One.naviencall.model.datachannel.DataChannelMessage;
import com.torlara.naviencall.sdk.INavienCallSignalClient;
import com.torlara.naviencall.sdk.NavienCallErrorCode;
import com.torlara.naviencall.sdk.P2pMessageListener;
import com.torlara.naviencall.sdk.model.IceCandidateData;
import com.torlara.naviencall.sdk.model.SessionDescriptorData;
import com.torlara.naviencall.sdk.webrtc.NavienCallPeerConnection;
import com.torlara.naviencall.sdk.webrtc.NavienCallSdpObserver;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import app.resources.StringRes;

import app.network.AppConfig;
import app.network.AppUtils2;
import app.network.Analytics;
import app.network.HomeNetPrefs;
import app.network.Logger;
import network.NavienCallUtils;

public class NavienCallActivity extends BaseActivity implements P2pMessageListener
{
	/**
	 * Negotiation progress values kept in sdpStatus. NONE applies before any offer, SEND_OFFER
	 * once this side's offer is sent, RECEIVE_ANSWER when an answer arrives, and
	 * RECEIVE_ANSWER_SUCCESS once that answer is applied as the remote description. onLeft reads
	 * them to choose the message it shows.
	 */
	private static final int SDP_NONE = 0;
	private static final int SDP_SEND_OFFER = 1;
	private static final int SDP_RECEIVE_ANSWER = 2;
	private static final int SDP_RECEIVE_ANSWER_SUCCESS = 3;

	private final String TAG = NavienCallActivity.class.getSimpleName();
	/**
	 * Role of this side, "caller" or "callee". It starts as caller and dispatchOnStart overwrites
	 * it from the intent; isCallerMode and acceptCall compare against these exact strings.
	 */
	private String mode = "caller";
	private String calleeId = "";
	private String callType = "";
	/**
	 * Room credentials taken from the intent. When roomId and roomPassword are both non-empty,
	 * dispatchOnStart joins that room instead of building the peer connection at once.
	 */
	private String roomId;
	private String roomPassword;
	private String metadata;

	/**
	 * Set by onStop. The next dispatchOnStart sees it, clears it and leaves the call, so a stopped
	 * call is not resumed when the activity returns.
	 */
	private boolean activityHasStoppedBeforeStart;

	private PeerConnection localPeer;
	private PeerConnectionFactory peerConnectionFactory;

	/**
	 * Rebuilt by updateIceServerList before a peer connection is created;
	 * createLocalPeerConnection copies it into the RTCConfiguration.
	 */
	private final List<PeerConnection.IceServer> peerIceServers = new ArrayList<>();

	private EglBase rootEglBase = null;
	/**
	 * Guards one-time creation of the factory and peer in onInvited. clearCallStatus sets it back
	 * to false after disposing them, so a later invitation rebuilds them.
	 */
	private final AtomicBoolean initialized = new AtomicBoolean(false);

	/**
	 * Set on a WebRTC callback thread in onAddTrack, and read on the UI thread to attach the
	 * remote renderer and the recording sink.
	 */
	private VideoTrack remoteVideoTrack;

	private AudioSource audioSource;
	private AudioTrack myAudioTrack;

	private AudioManager audioManager;
	private MediaPlayer mediaPlayer;
	/**
	 * Audio settings captured in prepareMyVideoAndAudio and written back by clearCallStatus when
	 * the call ends.
	 */
	private int originalAudioMode;
	private boolean originalSpeakerphoneOn;
	private boolean originalMicrophoneMute;
    private Ringtone ringtone;

    private VideoFileRenderer videoFileRenderer = null;
    private Thread saveThread;

    /**
     * True when the intent carried call_info. Push calls are accepted from onInvited; other callee
     * calls are accepted from onPostCreate or onNewIntent.
     */
    private boolean isPushCall;

    private PowerManager.WakeLock wakeLock;

    private Object obj = new Object();
    /**
     * Written by the SDP callbacks and onNewCallState, and read by onLeft. It holds one of the
     * SDP_ constants.
     */
    private int sdpStatus = SDP_NONE;

	public void dispatchDataChannelMessage(String msg)
	{
	}

	/**
	 * Only callee mode joins, and the microphone is muted first. The join result arrives on a
	 * signalling thread, so both branches switch to the UI thread. On failure the call state ends,
	 * pending handler work including the first-frame timeout is dropped, the first-frame hook runs
	 * and the error dialog appears. On success the ringtone stops and createOfferSDP is posted
	 * DELAY_SDP_OFFER_AFTER_JOIN_SUCCESS (200 ms) later on EVENT_HANDLER, so
	 * removeCallbacksAndMessages before then also cancels the offer.
	 */
	public void acceptCall()
	{
		if (!TextUtils.equals(mode, "callee"))
		{
			return;
		}

		setAudioMute(true);

		if (getNavienCallClient() != null)
		{
			getNavienCallClient().sendJoinMessage(new INavienCallSignalClient.ResultCallback()
			{
				@Override
				public void onError(final int code, final String errorMessage)
				{
					String msg = "통화연결에 실패했습니다. " + errorMessage;
					Logger.logErrorTagged(TAG, TAG + ", sendJoinMessage fail!!!, code:" + code + ", " + msg);
					endNavienCallState();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							removeFirstFrameTimeout();
							removeCallbacksAndMessages();
							onRemoteViewFirstFrameRendered();
							// The analytics label joins "join_" with the numeric code; for
							// example, code 3000 gives "join_3000".
							Analytics.logNavienCallErrorEvent(NavienCallActivity.this, "error", "join_" + code);
							showCallErrorDialog(code, errorMessage);
						}
					});
				}

				@Override
				public void onSucceeded()
				{
					Logger.logDebugTagged(TAG, TAG + ", sendJoinMessage success!!!");
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							stopRingtone();
							// callee sends the offer shortly after joining
							EVENT_HANDLER.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									createOfferSDP();
								}
							}, DELAY_SDP_OFFER_AFTER_JOIN_SUCCESS);
						}
					});
				}
			});
		}
	}

	/**
	 * Fires the remote view's first-frame events by hand. This cancels the first-frame timeout and
	 * runs onRemoteViewFirstFrameRendered, as a rendered frame would.
	 */
	public void dispatchConnectedCallGuard()
	{
		if (REMOTE_VIEW_RENDERER_EVENTS != null)
		{
			REMOTE_VIEW_RENDERER_EVENTS.onFirstFrameRendered();
		}
	}

	/**
	 * Wraps a bare message type in a DataChannelMessage and sends it through
	 * sendData(DataChannelMessage), so it returns false under the same conditions.
	 */
	public boolean sendData(DataChannelMessage.MessageType type)
	{
		DataChannelMessage dataChannelMessage = new DataChannelMessage(type);
		return sendData(dataChannelMessage);
	}



	/**
	 * Shorthand that finishes the activity after ending the call.
	 */
	public void finishCall(boolean isBye)
	{
		finishCall(isBye, true);
	}

	/**
	 * With isBye and an active call, it sends a signalling message and returns. The activity then
	 * finishes from that message's callback when fin is true, whether the send succeeded or
	 * failed. Without bye, or with no client or no STUN/TURN lists, it ends the call state and
	 * finishes at once when fin is true. Any recording stops first, so the file renderer is
	 * released before the peer is disposed.
	 */
	public void finishCall(boolean isBye, final boolean fin)
	{

        stopRingtone();

		String finishMsg;

		INavienCallSignalClient navienCallClient = getNavienCallClient();
        if (inRecordingVideo())
        {
            stopRecordVideo();
        }

		if (isBye)
		{
			//통화중
			if (inCallState() && navienCallClient != null)
			{
				// Bye goes out once this side has a local description, or when it is the callee. A
				// caller without a local description has not sent an offer yet, so it cancels
				// instead. Example: the caller hangs up while the offer is still being created,
				// getLocalDescription() is null, and sendCancelMessage is used.
				if ((localPeer != null && localPeer.getLocalDescription() != null) || !isCallerMode())
				{
					// 연결 하고 끊는 경우
					navienCallClient.sendByeMessage(new INavienCallSignalClient.ResultCallback()
					{
	                    @Override
	                    public void onError(int code, String msg)
	                    {
							Logger.logErrorTagged(TAG, "sendByeMessage Code:" + code + ", " + msg);
	                        Analytics.logNavienCallErrorEvent(NavienCallActivity.this, "error", "bye_" + code);
	                        if (fin)
	                        {
	                            finish(msg);
	                        }
	                    }
	                    @Override
	                    public void onSucceeded()
	                    {
	                        if (fin)
	                        {
	                            finish("sendByeMessage success!!!");
	                        }
	                    }
	                });
				}
				else // sdp 주고 받기 전에 끊는 경우 cancel 보낸다..
				{
					navienCallClient.sendCancelMessage(new INavienCallSignalClient.ResultCallback()
					{
	                    @Override
	                    public void onError(int code, String msg)
	                    {
							Logger.logErrorTagged(TAG, "sendCancelMessage error Code:" + code + ", " + msg);
	                        Analytics.logNavienCallErrorEvent(NavienCallActivity.this, "error", "send_cancel_" + code);
	                        if (fin)
	                        {
	                            finish(msg);
	                        }
	                    }

	                    @Override
	                    public void onSucceeded()
	                    {
	                        if (fin)
	                        {
	                            finish("sendCancelMessage success!!!");
	                        }
	                    }
	                });
				}

				// Local state ends at once, without waiting for the bye or cancel result; the
				// callbacks only decide whether to finish.
				endNavienCallState();
				return;
			}

			finishMsg = "Client is invalid or not callState";
		}
		else
		{
			finishMsg = "finish without bye";

		}

		endNavienCallState();

		if (fin)
		{
			finish(finishMsg);
		}
	}

	/**
	 * Uses the channel this side created in addDataChannelToLocalPeer, not the one received in
	 * onDataChannel. The message is serialised to JSON, encoded as UTF-8 and then as Base64
	 * without line breaks, and sent as a non-binary buffer; the remote onMessage handler reverses
	 * these steps. It returns false when the channel is missing or not OPEN, and otherwise the
	 * result of send. Example: 30 bytes of JSON become 40 Base64 characters.
	 */
	public boolean sendData(DataChannelMessage data)
	{
		boolean isSuccess = false;
		if (dataChannel == null)
		{
			Logger.logErrorTagged(TAG, "DataChannel is invalid");
			return isSuccess;
		}

		DataChannel.State state = dataChannel.state();
		if (state == DataChannel.State.OPEN)
		{
			String json = GSON().toJson(data);

			byte[] messageBytes = json.getBytes(StandardCharsets.UTF_8);

			ByteBuffer b = ByteBuffer.wrap(Base64.encode(messageBytes, Base64.NO_WRAP));
			DataChannel.Buffer buf = new DataChannel.Buffer(b, false);
			isSuccess = dataChannel.send(buf);
			Logger.logError("sendData result:" + isSuccess);
		}
		else
		{
			Logger.logErrorTagged(TAG, "DataChannel is not opened!");
		}
		return isSuccess;
	}

	/**
	 * Local data channel. It stays null until createLocalPeerConnection has run with a valid
	 * client and peer.
	 */
	private DataChannel dataChannel;

    /**
     * Needs both the signalling client and localPeer. The channel label is the client username
     * plus "_DataChannel". Its observer only logs, so content arriving on this channel is not
     * dispatched; decoding happens on the remote channel delivered through onDataChannel.
     */
    private void addDataChannelToLocalPeer()
    {
	    INavienCallSignalClient navienCallClient = getNavienCallClient();
	    if (navienCallClient == null)
	    {
		    Logger.logErrorTagged(TAG, "addDataChannelToLocalPeer, Naviencall client is invalid");
		    return;
	    }

	    if (localPeer == null)
	    {
		    Logger.logErrorTagged(TAG, "addDataChannelToLocalPeer, localPeer is invalid");
		    return;
	    }

        Logger.logDebugTagged(TAG, "addDataChannelToLocalPeer");
        dataChannel = localPeer.createDataChannel(navienCallClient.getUsername() + "_DataChannel", new DataChannel.Init());

        dataChannel.registerObserver(new DataChannel.Observer()
        {
            @Override
            public void onBufferedAmountChange(long l)
            {
                Logger.logDebugTagged(TAG, "Local Data Channel onBufferedAmountChange called with amount " + l);
            }

            @Override
            public void onStateChange()
            {
                Logger.logDebugTagged(TAG, "Local Data Channel onStateChange : state: " + dataChannel.state().toString());
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer)
            {
                Logger.logDebugTagged(TAG, "onMessage");
            }
        });

    }

    /**
     * Wraps myAudioTrack in a local stream named after the username, then adds the stream's first
     * audio track to localPeer under the stream id. It needs peerConnectionFactory and
     * myAudioTrack from prepareMyVideoAndAudio. Only audio is sent; no local video track is added.
     */
    private void addStreamToLocalPeer()
    {
        Logger.logDebugTagged(TAG, "addStreamToLocalPeer");

        MediaStream stream = peerConnectionFactory.createLocalMediaStream(getNavienCallClient().getUsername() + "_MediaStream");

        if (!stream.addTrack(myAudioTrack))
        {
            Logger.logErrorTagged(TAG, "Add audio track failed");
        }
        if (stream.audioTracks.size() > 0)
        {
            if (localPeer != null)
            {
                localPeer.addTrack(stream.audioTracks.get(0), Collections.singletonList(stream.getId()));

                Logger.logDebugTagged(TAG, "Sending audio track ");

            }
        }
    }

	/**
	 * Undoes prepareMyVideoAndAudio and createLocalPeerConnection. It removes the listener and
	 * restores the captured audio mode, speakerphone and mute state. It disposes the peer before
	 * the track, source and factory that made it, and releases the EGL context last. Each field is
	 * nulled, so repeated calls skip objects already released, and resetting initialized lets the
	 * next onInvited rebuild everything.
	 */
	private void clearCallStatus()
	{
        stopPlayCallingSound();
		INavienCallSignalClient naviencallClient = getNavienCallClient();

		if (naviencallClient != null)
		{
			naviencallClient.removeP2pMessageListener(this);
		}

		// 통화 종료때 설정을 원래 상태로 복원
		if (audioManager != null)
		{
			audioManager.setMode(originalAudioMode);
			audioManager.setSpeakerphoneOn(originalSpeakerphoneOn);
            setAudioMute(originalMicrophoneMute);
		}

		disableLocalPeer();
		if (myAudioTrack != null)
		{
			myAudioTrack.dispose();
			myAudioTrack = null;
		}
		if (audioSource != null)
		{
			audioSource.dispose();
			audioSource = null;
		}
		if (peerConnectionFactory != null)
		{
			peerConnectionFactory.dispose();
			peerConnectionFactory = null;
		}

		if (rootEglBase != null)
		{
			rootEglBase.release();
			rootEglBase = null;
		}

		initialized.set(false);
	}

	/**
	 * Called from onSdpOffer once the remote offer is set, because an answer is created against a
	 * remote offer. On success the answer becomes the local description and is sent with its
	 * canonical type and SDP text. Failures are only logged and leave sdpStatus unchanged.
	 */
	private void createAnswerSDP()
	{
		if (localPeer == null)
		{
			Logger.logErrorTagged(TAG, "createAnswerSDP, localPeer is invalid");
			return;
		}

		Logger.logDebugTagged(TAG, "createAnswerSDP()");
		localPeer.createAnswer(new NavienCallSdpObserver()
		{
			@Override
			public void onCreateSuccess(final SessionDescription sessionDescription)
			{
				Logger.logDebugTagged(TAG, "createAnswer.onCreateSuccess::");

				localPeer.setLocalDescription(new NavienCallSdpObserver(), sessionDescription);

				String discription = sessionDescription.description;

				Logger.logDebugTagged(TAG, "createAnswerSDP discription :" + discription);

				getNavienCallClient().sendSdpAnswerMessage(new SessionDescriptorData(sessionDescription.type.canonicalForm(), discription));
			}

			@Override
			public void onCreateFailure(final String s)
			{
				Logger.logErrorTagged(TAG, "createAnswer.onCreateFailure::" + s);
			}

            @Override
            public void onSetFailure(String s)
            {
                Logger.logErrorTagged(TAG, "createAnswer.onSetFailure::" + s);
            }

            @Override
            public void onSetSuccess()
            {
                Logger.logDebugTagged(TAG, "createAnswer.onSetSuccess::");
           }
        }, new MediaConstraints());
   }

	/**
	 * Builds the RTCConfiguration from peerIceServers, so updateIceServerList must run first; it
	 * also needs peerConnectionFactory from prepareMyVideoAndAudio. Continual gathering keeps
	 * producing candidates, and each one is sent to the other side through onIceCandidate. The new
	 * connection replaces localPeer; then one stats report is logged and the data channel and
	 * audio track are attached.
	 */
	private void createLocalPeerConnection()
	{
        Logger.logDebugTagged(TAG,"createLocalPeerConnection" );
		final PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(peerIceServers);


		rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
		rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
		rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
		rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
		// Requires RTP and RTCP to share one transport, so the remote description must support
		// rtcp-mux.
		rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
		rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;

		final PeerConnection peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, new NavienCallPeerConnection()
		{
			// Runs on a WebRTC thread. For each stream, the first video track is drawn into the
			// remote view through RotateVideoRenderer. The first audio track is enabled and audio
			// switches to communication mode. Both UI changes are posted to the UI thread, and the
			// video track is stored even when no remote view exists.
			@Override
			public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams)
			{
				super.onAddTrack(rtpReceiver, mediaStreams);
				Logger.logDebugTagged(TAG, TAG + ", createPeerConnection.onAddTrack");
				if (mediaStreams.length > 0)
				{
					for (final MediaStream mediaStream : mediaStreams)
					{
						if (mediaStream.videoTracks.size() > 0)
						{
							remoteVideoTrack = mediaStream.videoTracks.get(0);
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									SurfaceViewRenderer remoteView = getRemoteView();
									if (remoteView != null)
									{
										Logger.logDebugTagged(TAG, "createPeerConnection.onAddTrack addSink remoteView");
										remoteVideoTrack.addSink(new RotateVideoRenderer(remoteView));
										resizeRemoteView(remoteView);
									}
								}
							});
						}

						if (mediaStream.audioTracks.size() > 0)
						{
							final AudioTrack remoteAudioTrack = mediaStream.audioTracks.get(0);
							Logger.logDebugTagged(TAG, "remoteAudioTrack.enabled() " + remoteAudioTrack.enabled());
							// Reads audioManager, which prepareMyVideoAndAudio sets before
							// createLocalPeerConnection runs in both of its callers.
							Logger.logDebugTagged(TAG, "audioManager.getMode() " + audioManager.getMode());
							Logger.logDebugTagged(TAG, "audioManager.isSpeakerphoneOn() " + audioManager.isSpeakerphoneOn());

							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
                                    remoteAudioTrack.setEnabled(true);
									setModeInCommunication();
								}
							});
						}
					}
				}
			}

			@Override
			public void onConnectionChange(PeerConnection.PeerConnectionState newState)
			{
				super.onConnectionChange(newState);
				// Only FAILED ends the call here. finishCall(false, true) sends no bye or cancel
				// and finishes the activity.
				if (newState == PeerConnection.PeerConnectionState.FAILED)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showToast("PeerConnectionState FAILED!!!");
							finishCall(false, true);
						}
					});
				}
			}

			// Handles the channel opened by the remote side. Messages backed by an array are only
			// logged. Others are decoded from UTF-8 into Base64 text, Base64-decoded and UTF-8
			// decoded again, which reverses sendData. Bad Base64 leaves recDataBytes null and the
			// message is dropped; non-empty results go to dispatchDataChannelMessage on the UI
			// thread.
			@Override
			public void onDataChannel(final DataChannel dataChannel)
			{
				super.onDataChannel(dataChannel);
				Logger.logDebugTagged(TAG, TAG + ", createPeerConnection.onDataChannel");

				dataChannel.registerObserver(new DataChannel.Observer()
				{
					@Override
					public void onBufferedAmountChange(long l)
					{
						Logger.logDebugTagged(TAG, "onBufferedAmountChange");
					}

					@Override
					public void onStateChange()
					{
						Logger.logDebugTagged(TAG, "Remote Data Channel, onStateChange: state: " + dataChannel.state().toString());
					}

					@Override
					public void onMessage(DataChannel.Buffer buffer)
					{
						if (buffer.data.hasArray())
						{
							Logger.logErrorTagged(TAG, "Receive via DataChannel : " + buffer.data.array().toString());
						}
						else
						{
							CharBuffer charBuf = StandardCharsets.UTF_8.decode(buffer.data);
							String msg = charBuf.toString(); // Message received via a channel
							Logger.logErrorTagged(TAG, "Receive via DataChannel, Message : " + msg);

							byte[] recDataBytes = null;
							try
							{
								recDataBytes = Base64.decode(msg, Base64.NO_WRAP);
							}
							catch (IllegalArgumentException e)
							{
								e.printStackTrace();
							}

							if (recDataBytes != null)
							{
								String recvData = new String(recDataBytes, StandardCharsets.UTF_8);

								if(!TextUtils.isEmpty(recvData)) {
									final String finalRecvData = recvData;
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
                                            dispatchDataChannelMessage(finalRecvData);
										}
									});
								} else {
									Logger.logErrorTagged(TAG, "DataChannel receive data is empty");
								}
							}
						}
					}

				});
			}

            // Sends each locally gathered candidate through the client. IceCandidateData takes
            // sdp, mid and index in that order, while onIceCandidate(IceCandidateData) rebuilds an
            // IceCandidate as mid, index and sdp.
            @Override
            public void onIceCandidate(IceCandidate iceCandidate)
            {
                super.onIceCandidate(iceCandidate);
                Logger.logDebugTagged(TAG, TAG + ", createPeerConnection.onIceCandidate");
                getNavienCallClient().sendIceCandidateMessage(new IceCandidateData(iceCandidate.sdp, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex));
            }

        });

		// createPeerConnection may return null. In that case the stats request is skipped, and the
		// data channel and audio track helpers skip their work.
		localPeer = peerConnection;

		if (localPeer != null)
		{
			// getStats is asynchronous. It is requested right after creation, so the logged report
			// reflects the fresh connection before any negotiation.
			localPeer.getStats(new RTCStatsCollectorCallback()
			{
				@Override
				public void onStatsDelivered(RTCStatsReport rtcStatsReport)
				{
					Iterator it = rtcStatsReport.getStatsMap().entrySet().iterator();
					while (it.hasNext())
					{
						Map.Entry element = (Map.Entry) it.next();
						Logger.logDebugTagged(TAG, "Status: "+ (String)element.getKey() + " ," + element.getValue());
					}
				}
			});
		}
        addDataChannelToLocalPeer();// Before adding the stream.
        addStreamToLocalPeer();
    }

    /**
     * Asks to receive both audio and video, although only an audio track is sent, so the offer
     * also covers the remote camera. On success the offer becomes the local description, is sent
     * through the client, and sdpStatus becomes SDP_SEND_OFFER. finishCall later sees the local
     * description and sends bye rather than cancel. Failures are passed to the base observer.
     */
    private void createOfferSDP()
    {
		if (localPeer == null)
		{
			Logger.logErrorTagged(TAG, "createOfferSDP, localPeer is invalid");
			return;
		}

        Logger.logDebugTagged(TAG, "createOfferSDP()");
        MediaConstraints mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));

		localPeer.createOffer(new NavienCallSdpObserver()
		{
			@Override
			public void onCreateSuccess(SessionDescription sessionDescription)
			{
				localPeer.setLocalDescription(new NavienCallSdpObserver(), sessionDescription);

				String discription = sessionDescription.description;
				Logger.logDebugTagged(TAG, "createOfferSDP.onCreateSuccess discription :" + discription);
				getNavienCallClient().sendSdpOfferMessage(new SessionDescriptorData(sessionDescription.type.canonicalForm(), discription));
				setSdpStatus(SDP_SEND_OFFER);
			}

			@Override
			public void onCreateFailure(String error)
			{
				super.onCreateFailure(error);
			}

			@Override
			public void onSetFailure(String error)
			{
				super.onSetFailure(error);
			}
		}, mediaConstraints);
	}

	/**
	 * Nulling the field makes repeated calls harmless. Later SDP and ICE messages then log that
	 * the peer is not ready instead of using a disposed object.
	 */
	private void disableLocalPeer()
	{
		if (localPeer != null)
		{
			localPeer.dispose();
			localPeer = null;
		}
	}

	/**
	 * Clears the list and rebuilds it from the client's lists, skipping null lists and empty
	 * entries. STUN servers carry no credentials; TURN servers use the signalling username and
	 * token as read at this moment. Example: a STUN list of two entries, one of them empty, yields
	 * one STUN server.
	 */
	private void updateIceServerList()
	{
		Logger.logDebugTagged(TAG, "updateIceServerList");
		INavienCallSignalClient navienCallClient = getNavienCallClient();
		String[] stunList = navienCallClient.getStunlist();
		peerIceServers.clear();

		if (stunList != null)
		{
			for (String stun : stunList)
			{
				if (!TextUtils.isEmpty(stun))
				{
					PeerConnection.IceServer server = PeerConnection.IceServer.builder(stun).createIceServer();
					Logger.logDebugTagged(TAG, "IceServer details (STUN) = " + server.toString());
					peerIceServers.add(server);
				}
			}
		}

		String[] turnList = navienCallClient.getTurnlist();
		if (turnList != null)
		{
			for (String turn : turnList)
			{
				if (!TextUtils.isEmpty(turn))
				{
					PeerConnection.IceServer server = PeerConnection.IceServer.builder(turn)
							.setUsername(navienCallClient.getUsername())
							.setPassword(navienCallClient.getToken())
							.createIceServer();
					// the server's toString() contains the credentials, so only the url is logged
					Logger.logDebugTagged(TAG, "IceServer details (TURN) = " + turn);
					peerIceServers.add(server);
				}
			}
		}
	}

	/**
	 * Reads call parameters from the current intent and starts the call. Without a client nothing
	 * happens. If the activity was stopped earlier or is finishing, it leaves the call instead.
	 * Push intents carry a JSON CallInfo that is checked for age, end state and blocking; other
	 * intents carry each value as its own extra. With room credentials the client joins the room;
	 * otherwise ICE servers, media and the peer are built here.
	 */
	private void dispatchOnStart(boolean initListener)
	{
	    INavienCallSignalClient navienCallClient = getNavienCallClient();

		if (navienCallClient == null) {
		    return;
        }

		if (activityHasStoppedBeforeStart || isFinishing())
		{
			activityHasStoppedBeforeStart = false;
			Logger.logErrorTagged(TAG, "leaveCall onStart");
			leaveCall();
			return;
		}

		if (initListener && navienCallClient != null)
		{
			navienCallClient.addP2pMessageListener(this);
		}



		Intent intent = getIntent();
		if (intent != null)
		{
			String callInfo = intent.getStringExtra("call_info");
			if (!TextUtils.isEmpty(callInfo))
			{
				isPushCall = true;

				CallInfo info = GSON().fromJson(callInfo, CallInfo.class);

				long timestamp = intent.getLongExtra("ncall_time", 0);

				//백그라운드 콜체크, 이미 취소, 종료된 콜인지 체크한다. 40초 지나면 세션 종료한다.
				if ((timestamp != 0 && System.currentTimeMillis() - timestamp >= 40000) || Constants.checkEndCall(info.getMessageType()) || NavienCallApplication.checkValidCall(info.getRoomId()) == false)
				{
					// The room's cancel record is cleared and the call state ended before the
					// dialog appears; only the dialog's button finishes the activity.
					NavienCallApplication.clearCancelCall(info.getRoomId());
					endNavienCallState();
					showAlertDialog(getString(StringRes.alert_title), getString(StringRes.call_already_ended), new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							finish("already ended call");
						}
					});
					return;
				}

				// Blocking is checked only for push calls. On this early return, mode, room and
				// the other fields keep their previous values.
				if (AppUtils2.isCallBlocked(this))
				{
					showAlertDialog(getString(StringRes.alert_title), getString(StringRes.call_blocked), new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							finish("already ended call2");
						}
					});
					return;
				}

				// These fields are assigned only after both checks pass.
				mode = info.getMode();
				calleeId = info.getCalleeId();
				callType = info.getCallType();
				roomId = info.getRoomId();
				roomPassword = info.getRoomPassword();
				metadata = info.getMetadata();
			}
			else
			{
				isPushCall = false;
				mode = intent.getStringExtra("mode");
				calleeId = intent.getStringExtra("callee");
				callType = intent.getStringExtra("callType");
				roomId = intent.getStringExtra("roomId");
				roomPassword = intent.getStringExtra("roomPassword");
				metadata = intent.getStringExtra("metadata");
			}

		}

		// Push calls with an empty roomId or password, and direct launches without room data,
		// build the peer locally.
		if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(roomPassword))
		{
			navienCallClient.joinOnCall(roomId, roomPassword, calleeId, callType, metadata);
			Analytics.logNavienCallEvent(this, "join", null);
		}
		else
		{
			updateIceServerList();
			prepareMyVideoAndAudio();
			createLocalPeerConnection();
		}
	}

	/**
	 * Disposes the peer after the base class ends its state, so SDP and ICE callbacks that arrive
	 * later find localPeer null.
	 */
	@Override
	protected void endNavienCallState()
	{
		super.endNavienCallState();
		disableLocalPeer();
	}

	public void finish(String reason)
	{
		if (!TextUtils.isEmpty(reason))
		{
			Logger.logDebugTagged(TAG, TAG + ", finish : " + reason);
		}
		finish();
	}

	public SurfaceViewRenderer getRemoteView()
	{
		return null;
	}

	public int getSdpStatus()
	{
		return sdpStatus;
	}

	public VideoFileRenderer getVideoFileRenderer()
	{
		return videoFileRenderer;
	}

    protected void hideAllDialog()
    {
		hideAlertDialog();
    }

    /**
     * A call counts as active when the client exists and has both STUN and TURN lists. finishCall
     * and the phone-state receiver use this to decide whether to signal the other side.
     */
    public boolean inCallState()
    {
        INavienCallSignalClient navienCallClient = getNavienCallClient();
        return navienCallClient != null && navienCallClient.getStunlist() != null && navienCallClient.getTurnlist() != null;
    }

    /**
     * Recording is indicated only by a non-null videoFileRenderer. startRecordVideo sets it, and
     * stopRecordVideo and onDestroy clear it.
     */
    public boolean inRecordingVideo()
    {
        return getVideoFileRenderer() != null;
    }

    public boolean isCallerMode()
    {
        return TextUtils.equals(mode, "caller");
    }

	/**
	 * Ends the call with bye or cancel and finishes the activity once the signal completes.
	 */
	public void leaveCall()
	{
		finishCall(true, true);
	}

	/**
	 * Schedules leaveCall on EVENT_HANDLER after ms milliseconds; removeCallbacksAndMessages
	 * cancels it. In caller mode it also shows a no-response toast.
	 */
	public void leaveCallAfter(long ms)
	{
		EVENT_HANDLER.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				leaveCall();
				if (isCallerMode())
				{
					showToast(StringRes.call_no_response);
				}
				Log.d(TAG, "leaveCallAfter timeout");
			}
		}, ms);
	}

	/**
	 * Sends bye or cancel but keeps the activity open. showCallErrorDialog uses it so that its
	 * dialog can finish the activity.
	 */
	public void leaveCallNotFinish()
	{
		finishCall(true, false);
	}

	/**
	 * Ends the state before the dialog; showCallErrorDialog then also signals the other side.
	 */
	@Override
	public void onCallError(int errorCode, String s)
	{
		endNavienCallState();

		showCallErrorDialog(errorCode, s);
	}

	/**
	 * The other side cancelled, so the call ends without sending bye and the activity finishes.
	 */
	@Override
	public void onCancelled(String s)
	{
		super.onCancelled(s);
		Logger.logDebugTagged(TAG, "onCancelled::" + s);
		finishCall(false);
	}

    /**
     * Acquires a full wake lock that also wakes the screen, for TimeUnit.SECONDS.toMillis(1000) =
     * 1,000,000 ms, about 16.7 minutes. The screen may show over the lock screen, through activity
     * methods from O_MR1 on and window flags before that. Without a signalling client it ends the
     * state, shows a dialog and returns before registering the phone-state receiver;
     * unregisterCallStateReceiver tolerates that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		hideAllDialog();

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
		wakeLock.acquire(TimeUnit.SECONDS.toMillis(1000));

		setSdpStatus(SDP_NONE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
		{
			setShowWhenLocked(true);
			setTurnScreenOn(true);
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON            |
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD           |
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		}

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardManager.requestDismissKeyguard(this, null);


		if (getNavienCallClient() == null)
        {
			endNavienCallState();
			showAlertDialog(getString(StringRes.alert_title), getString(StringRes.call_not_supported) + "(" + AppConfig.isNavienCall() + ")", new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					finish("not_support_call");
				}
			});
			return;
        }

		registerCallStateReceiver();
    }

    /**
     * Stops sound, ends the state, drops the receiver and all handler work, and releases any
     * recording renderer. The wake lock is released only if it has not already timed out. The
     * signalling client is restarted through the application after super.onDestroy.
     */
    @Override
    protected void onDestroy()
    {
        stopPlayCallingSound();
        endNavienCallState();
        unregisterCallStateReceiver();
        removeFirstFrameTimeout();
		removeCallbacksAndMessages();
        if (videoFileRenderer != null)
        {
            videoFileRenderer.release();
            videoFileRenderer = null;
        }

		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
		}

		super.onDestroy();
		NavienCallApplication.startNavienCallSignalClient();
    }

    /**
     * Applies remote candidates at once. A candidate that arrives before
     * createLocalPeerConnection, or after the peer is disposed, is logged and dropped rather than
     * queued.
     */
    @Override
    public void onIceCandidate(IceCandidateData iceCandidate)
    {
        Logger.logDebugTagged(TAG, TAG + ", onIceCandidate::" +iceCandidate.getCandidate());
		if (localPeer != null)
		{
			localPeer.addIceCandidate(new IceCandidate(iceCandidate.getSdpMid(), iceCandidate.getSdpMLineIndex(), iceCandidate.getCandidate()));
		}
		else
		{
			Logger.logErrorTagged(TAG, TAG + ", onIceCandidate:: localPeer is not ready");
		}
    }

	@Override
	public void onInternalError(int errorCode, String s)
	{
		endNavienCallState();

		showCallErrorDialog(errorCode, "Internal error, " + s);
	}

    /**
     * Empty arguments are replaced by "Empty" only for the log line. The work runs on the UI
     * thread: the ICE list is refreshed every time, and the factory and peer are built on the
     * first invitation. Later invitations post another first-frame timeout, run the remote-view
     * hook, and rebuild the peer only if endNavienCallState disposed it. Push calls are accepted
     * here.
     */
    @Override
	public void onInvited(String inviter, String inviterName, String str)
	{

		String sCont = str;
		String sInviter = inviter;
		String sInviterName = inviterName;

		if (TextUtils.isEmpty(sCont))
		{
			sCont = "Empty";
		}

		if (TextUtils.isEmpty(sInviter))
		{
			sInviter = "Empty";
		}

		if (TextUtils.isEmpty(sInviterName))
		{
			sInviterName = "Empty";
		}

		Logger.logDebugTagged(TAG, "onInvited::" + sInviter + "(" + sInviterName + ") metadata:" + sCont);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs before any peer is built, so a new RTCConfiguration sees the current
				// servers. An existing peer keeps the list it was created with.
				updateIceServerList();

				if (initialized.get() == false)
				{
					initialized.set(true);
					prepareMyVideoAndAudio();

					createLocalPeerConnection();
				}
				else
				{
					setFirstFrameTimeout();
					onRemoteViewInit();
					if (localPeer == null)
					{
						createLocalPeerConnection();
					}
				}

				if (isPushCall)
				{
					acceptCall();
				}
			}
		});
	}

	@Override
	public void onJoined(String str)
    {
        super.onJoined(str);
        Logger.logDebugTagged(TAG,"onJoined::"+str);
    }

    /**
     * The other side left. If an offer was sent, or an answer was received but not yet applied, a
     * confirm message is set and "call_900" is logged. SDP_RECEIVE_ANSWER_SUCCESS only resets the
     * status. The call then ends without bye.
     */
    @Override
	public void onLeft(String reason)
	{
		super.onLeft(reason);
		int status = getSdpStatus();
		if (status != SDP_NONE)
		{
			if (status == SDP_SEND_OFFER)
            {
				setConfirmAlertMessage(getString(StringRes.call_left_after_offer));
				Analytics.logNavienCallErrorEvent(this, "error", "call_900");
			}
			else if (status == SDP_RECEIVE_ANSWER) {
				setConfirmAlertMessage(getString(StringRes.call_left_after_answer));
				Analytics.logNavienCallErrorEvent(this, "error", "call_900");
			}

			setSdpStatus(SDP_NONE);
		}

		Logger.logDebugTagged(TAG, "onLeft::" + reason);
		finishCall(false);
	}

    /**
     * Handles a new pushed call while the activity is alive; intents without call_info are
     * ignored. The remote view is reinitialised with the existing EGL context, so rootEglBase must
     * still be set. dispatchOnStart(false) relies on the listener that onStart registered.
     * acceptCall runs here only if isPushCall is still false after dispatchOnStart.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        String newCallInfo = intent == null ? null : intent.getStringExtra("call_info");
        if (!TextUtils.isEmpty(newCallInfo)) {
            hideAllDialog();
            onNewCallState();

            SurfaceViewRenderer remoteView = getRemoteView();
            if (remoteView != null) {
                remoteView.clearImage();
                remoteView.release();
                remoteView.init(rootEglBase.getEglBaseContext(), REMOTE_VIEW_RENDERER_EVENTS);
            }

            setIntent(intent);
            dispatchOnStart(false);

            if (isPushCall == false && getNavienCallClient() != null) {
                acceptCall();
            }
        }
    }

    /**
     * Resets negotiation progress for the incoming call before dispatchOnStart reads the new
     * intent.
     */
    protected void onNewCallState()
    {
        setSdpStatus(SDP_NONE);
    }

    /**
     * The other side did not respond, so the call is left with bye or cancel and the activity
     * finishes.
     */
    @Override
	public void onNotResponded(String reason)
    {
        super.onNotResponded(reason);
        Logger.logErrorTagged(TAG, "onNotResponded::" + reason);
		Logger.logErrorTagged(TAG, "leaveCall onNotResponded");
        leaveCall();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Runs after onStart, so dispatchOnStart has already set isPushCall from the intent. Non-push
     * calls are accepted here, and acceptCall does nothing unless mode is "callee".
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        if (isPushCall == false && getNavienCallClient() != null) {
            acceptCall();
        }
    }

    /**
     * Only the caller reacts; a callee ignores a rejection.
     */
    @Override
	public void onRejected(String reason)
	{
		super.onRejected(reason);
		Logger.logDebugTagged(TAG, "onRejected::" + reason);

		if (isCallerMode()) {
			showToast(StringRes.call_rejected);
			finishCall(false);
		}
    }

	/**
	 * Empty hook, called on the UI thread after the first remote frame and also after a join
	 * failure in acceptCall.
	 */
	protected void onRemoteViewFirstFrameRendered()
	{
	}

	protected void onRemoteViewInit()
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		playRingtone();
    }

	/**
	 * Stops the ringtone even when the type is wrong. sdpStatus becomes RECEIVE_ANSWER before the
	 * answer is applied, and RECEIVE_ANSWER_SUCCESS only in onSetSuccess, so a failed apply leaves
	 * RECEIVE_ANSWER for onLeft. An answer that arrives while localPeer is null is dropped.
	 */
	@Override
	public void onSdpAnswer(SessionDescriptorData sessionDescriptor)
	{
		stopRingtone();

		if (sessionDescriptor.getType().equals("answer"))
		{
			Logger.logDebugTagged(TAG, "onSdpAnswer::");
			setSdpStatus(SDP_RECEIVE_ANSWER);
			if (localPeer != null)
			{
				localPeer.setRemoteDescription(new NavienCallSdpObserver()
				{
					@Override
					public void onCreateSuccess(SessionDescription sessionDescription)
					{
						Logger.logDebugTagged(TAG, TAG + ", onSdpAnswer.setRemoteDescription.onCreateSuccess::"+sessionDescription.description);
					}
					@Override
					public void onCreateFailure(String s)
					{
						Logger.logErrorTagged(TAG, TAG + ", onSdpAnswer.setRemoteDescription.onCreateFailure::"+s);
					}
					@Override
					public void onSetSuccess()
					{
						setSdpStatus(SDP_RECEIVE_ANSWER_SUCCESS);
						Logger.logDebugTagged(TAG, TAG + ", onSdpAnswer.setRemoteDescription.onSetSuccess::");
					}
					@Override
					public void onSetFailure(String s)
					{
						Logger.logErrorTagged(TAG, TAG + ", onSdpAnswer.setRemoteDescription.onSetFailure::" + s);
					}
				}, new SessionDescription(SessionDescription.Type.ANSWER, sessionDescriptor.getSdp()));
			}
			else
			{
				Logger.logErrorTagged(TAG, TAG + ", onSdpAnswer:: localPeer is not ready");
			}
		}
		else
		{
			Logger.logErrorTagged(TAG, TAG + ", onSdpAnswer, type:" + sessionDescriptor.getType());
		}
	}

    /**
     * The type must be exactly "offer". The answer is created only in onSetSuccess, after the
     * remote offer is applied, because creating an answer needs a remote offer. sdpStatus is not
     * changed on this path.
     */
    @Override
    public void onSdpOffer(SessionDescriptorData sessionDescriptor)
    {
        if (sessionDescriptor.getType().equals("offer"))
        {
			Logger.logDebugTagged(TAG, "onSdpOffer::");

			if (localPeer != null)
			{
				localPeer.setRemoteDescription(new NavienCallSdpObserver()
				{
					@Override
					public void onCreateSuccess(SessionDescription sessionDescription)
					{
						Logger.logDebugTagged(TAG, TAG + ", onSdpOffer.setRemoteDescription.onCreateSuccess::"+sessionDescription.description);
					}
					@Override
					public void onCreateFailure(String s)
					{
						Logger.logErrorTagged(TAG, TAG + ", onSdpOffer.setRemoteDescription.onCreateFailure::"+s);
					}
					@Override
					public void onSetSuccess()
					{
						Logger.logDebugTagged(TAG, TAG + ", onSdpOffer.setRemoteDescription.onSetSuccess::");
						createAnswerSDP();
					}
					@Override
					public void onSetFailure(String s)
					{
						Logger.logErrorTagged(TAG, TAG + ", onSdpOffer.setRemoteDescription.onSetFailure::" + s);
					}
				}, new SessionDescription(SessionDescription.Type.OFFER, sessionDescriptor.getSdp()));
			}
			else
			{
				Logger.logErrorTagged(TAG, TAG + ", onSdpOffer:: localPeer is not ready");
			}

        }
        else
        {
            Logger.logErrorTagged(TAG, TAG + ", onSdpOffer, type:" + sessionDescriptor.getType());
        }
    }

    /**
     * The client reported itself stale, so the call is left with bye or cancel and the activity
     * finishes.
     */
    @Override
	public void onStaleClient()
	{
		super.onStaleClient();
		Logger.logErrorTagged(TAG, "onStaleClient::");
		Logger.logErrorTagged(TAG, "leaveCall onStaleClient");
		leaveCall();
    }

	/**
	 * Registers this activity as the P2P listener; onNewIntent later reuses that registration.
	 */
	@Override
	protected void onStart()
	{
        super.onStart();
		dispatchOnStart(true);
    }


    private void playRingtone()
    {

    }

    private void stopRingtone()
    {

    }

    /**
     * Turns the speaker off, ends the call with bye and finishes, then releases media through
     * clearCallStatus. finishCall runs first so it can still read the local description when
     * choosing between bye and cancel. The flag makes the next onStart leave instead of
     * restarting.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(false);
        }

        finishCall(true);
        clearCallStatus();
        activityHasStoppedBeforeStart = true;
    }

    /**
     * Initialises WebRTC, then creates the EGL context shared by decoders, encoders and renderers.
     * Next come the factory, the audio source and a track named username plus "_Audio". Audio
     * settings are captured here for clearCallStatus. If a remote view exists, the first-frame
     * timeout starts and the view is bound to REMOTE_VIEW_RENDERER_EVENTS, whose first frame
     * cancels that timeout.
     */
    private void prepareMyVideoAndAudio()
    {
        Logger.logDebugTagged(TAG, "prepareMyVideoAndAudio");

        final PeerConnectionFactory.InitializationOptions initializationOptions = PeerConnectionFactory.InitializationOptions.builder(this).createInitializationOptions();
        PeerConnectionFactory.initialize(initializationOptions);

        rootEglBase = EglBase.create();
        peerConnectionFactory = PeerConnectionFactory.builder()
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext()))
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, true))
                .createPeerConnectionFactory();

        // Audio
        audioSource = peerConnectionFactory.createAudioSource(new MediaConstraints());

        myAudioTrack = peerConnectionFactory.createAudioTrack(getNavienCallClient().getUsername() + "_Audio", audioSource);
        myAudioTrack.setEnabled(true);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // 통화 종료때 설정을 원래 상태로 복원
        originalAudioMode = audioManager.getMode();
        originalSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        originalMicrophoneMute = audioManager.isMicrophoneMute();

        Logger.logDebugTagged(TAG, "prepareMyVideoAndAudio" + "  originalAudioMode " + originalAudioMode + " originalSpeakerphoneOn " + originalSpeakerphoneOn);

        final SurfaceViewRenderer remoteView = getRemoteView();
        if (remoteView != null)
        {
            setFirstFrameTimeout();

            remoteView.init(rootEglBase.getEglBaseContext(), REMOTE_VIEW_RENDERER_EVENTS);
            onRemoteViewInit();
        }
    }

	/**
	 * Handles only ACTION_PHONE_STATE_CHANGED with EXTRA_STATE. Going off-hook during an active
	 * call sets a confirm message and leaves the call; the other states are only logged.
	 */
	private BroadcastReceiver STATE_RECEIVER = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent == null)
			{
				return;
			}

			if (!intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
			{
				return;
			}

			if (intent.hasExtra(TelephonyManager.EXTRA_STATE))
			{
				String stat = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				if (stat.equals(TelephonyManager.EXTRA_STATE_RINGING))
                {
					Log.d(TAG, "RINGING...");
                }
				else if (stat.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                {
					Log.d(TAG, "OFFHOOK");
					if (inCallState()) {
						setConfirmAlertMessage(getString(StringRes.call_ended_by_phone_call));
						leaveCall();
					}
                }
				else if (stat.equals(TelephonyManager.EXTRA_STATE_IDLE))
                {
					Log.d(TAG, "IDLE");
                }
				else
                {
					Log.d(TAG, "TYPE_NONE");
                }
            }
        }
    };

	private void registerCallStateReceiver()
	{
		IntentFilter callStateFilter = new IntentFilter();
		callStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// From S (API 31) on, the overload with an export flag is used; older versions use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			registerReceiver(STATE_RECEIVER, callStateFilter, Context.RECEIVER_EXPORTED);
		}
		else
		{
			registerReceiver(STATE_RECEIVER, callStateFilter);
		}
	}

	private void unregisterCallStateReceiver()
	{
		try
		{
			unregisterReceiver(STATE_RECEIVER);
		}
		catch (IllegalArgumentException e)
		{
			// not registered when onCreate ended early without a call client
			Log.d(TAG, "call state receiver was not registered");
		}
	}

	/**
	 * Passing null removes every pending runnable and message on EVENT_HANDLER: the delayed offer,
	 * scheduled leaves and the first-frame timeout.
	 */
	private void removeCallbacksAndMessages()
	{
		Log.d(TAG, "removeCallbacksAndMessages");
		EVENT_HANDLER.removeCallbacksAndMessages(null);
	}

	/**
	 * Removes only the first-frame timeout and keeps delayed offers and leaves.
	 */
	private void removeFirstFrameTimeout()
	{
		EVENT_HANDLER.removeMessages(MESSAGE_FIRST_FRAME_TIMEOUT);
	}

	/**
	 * MESSAGE_FIRST_FRAME_TIMEOUT is the Message.what code for the timeout, not a duration.
	 * FIRST_FRAME_TIMEOUT is the delay in milliseconds: 20000 ms, or 20 s.
	 */
	private static int MESSAGE_FIRST_FRAME_TIMEOUT = 10000;
	private static final int FIRST_FRAME_TIMEOUT = 20000;

	/**
	 * Delay in milliseconds between a successful join and createOfferSDP.
	 */
	private static final int DELAY_SDP_OFFER_AFTER_JOIN_SUCCESS = 200;

	/**
	 * Uses the main looper, so its runnables and the timeout run on the UI thread. When the
	 * first-frame timeout fires, a toast for this side's role appears and the call is left.
	 */
	private final Handler EVENT_HANDLER = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// 영상이 유효하지 않음
			if (msg.what == MESSAGE_FIRST_FRAME_TIMEOUT)
			{
				showToast(isCallerMode() ? StringRes.caller_video_invalid : StringRes.callee_video_invalid);
				Logger.logErrorTagged(TAG, "영상이 유효하지 않습니다.");
				leaveCall();
			}
		}
	};

	private void resizeRemoteView(final SurfaceViewRenderer remoteView)
	{
    }

	/**
	 * Switches audio to communication mode with the speakerphone on.
	 */
	protected void setModeInCommunication()
	{
		Logger.logDebugTagged(TAG, "setModeInCommunication ============================================");

		// Called on the UI thread when remote audio arrives; clearCallStatus restores the mode and
		// speaker state captured earlier.
		if (audioManager != null)
		{
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(true);
		}

	}

	/**
	 * Passing true mutes the microphone. It has no effect until prepareMyVideoAndAudio sets
	 * audioManager.
	 */
	public void setAudioMute(boolean enable)
	{
		Log.d(TAG, "setAudioMute mute:" + enable);

		if (audioManager != null)
		{
            audioManager.setMicrophoneMute(enable);
		}
    }

    /**
     * Each call posts another timeout message; removeFirstFrameTimeout removes every pending one
     * with this code.
     */
    private void setFirstFrameTimeout()
    {
        EVENT_HANDLER.sendEmptyMessageDelayed(MESSAGE_FIRST_FRAME_TIMEOUT, FIRST_FRAME_TIMEOUT);
	}

	public void setSdpStatus(int sdpStatus)
	{
		this.sdpStatus = sdpStatus;
	}

	/**
	 * Bound to the remote view in prepareMyVideoAndAudio and onNewIntent, and fired by hand in
	 * dispatchConnectedCallGuard. The first frame cancels the timeout. The hook is posted to the
	 * UI thread because renderer events may arrive on another thread.
	 */
	private RendererCommon.RendererEvents REMOTE_VIEW_RENDERER_EVENTS = new RendererCommon.RendererEvents()
	{
		@Override
		public void onFirstFrameRendered()
		{
			Logger.logDebugTagged(TAG, "onFirstFrameRendered");
			removeFirstFrameTimeout();

			runOnUiThread(() -> onRemoteViewFirstFrameRendered());

		}

		@Override
		public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation)
		{

		}
	};

	protected void startPlayCallingSound()
	{

	}

    /**
     * Signals the other side without finishing and logs analytics with the raw code. It then
     * treats 3000 and 3200 as 116 for the popup filter, the message lookup and relogin. Example:
     * 3200 logs "call_3200", then the lookups use 116. If the SDK says to skip the popup, it
     * returns before relogin. With a non-empty message, tapping the dialog finishes with the
     * original text s; with no message, no dialog appears.
     */
    private void showCallErrorDialog(int errorCode, final String s)
    {
		String finishMsg = "ErrorCode(" + errorCode + ") :" + s;
		Log.e(TAG, finishMsg);

		leaveCallNotFinish();

        Analytics.logNavienCallErrorEvent(this, "error", "call_" + errorCode);

        if (errorCode == 3200 || errorCode == 3000)
        {
            errorCode = 116;
        }

        if (NavienCallErrorCode.skipErrorPopup(errorCode))
        {
            return;
        }

		String msg = NavienCallUtils.getErrorMessage(this, errorCode);

		dispatchReloginNavienCall(errorCode);

		if (!TextUtils.isEmpty(msg))
		{
			showAlertDialog(getString(StringRes.alert_title), msg, new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					finish(s);
				}
			});

		}
	}

	protected void stopPlayCallingSound()
	{

	}

	/**
	 * Detaches the file renderer from the remote track when both the view and the track exist. It
	 * then releases the renderer and clears the field, so inRecordingVideo turns false.
	 */
	public void stopRecordVideo()
	{
		if (!inRecordingVideo())
		{
			return;
		}
		SurfaceViewRenderer remoteView = getRemoteView();
		if (remoteView != null && remoteVideoTrack != null)
		{
			if (videoFileRenderer != null)
			{
				remoteVideoTrack.removeSink(videoFileRenderer);
			}
		}

		if (videoFileRenderer != null)
		{
			videoFileRenderer.getFilePath();
			videoFileRenderer.release();
			videoFileRenderer = null;
		}
	}

    /**
     * Formats the current time as 14 digits (yyyyMMddHHmmss). The base is the external files
     * directory when storage is mounted, otherwise internal files. NavienCallUtils builds the
     * returned path from the base, the directory name, the stored user id and the timestamp.
     * Separately, the homenet folder under the base is created, and when it holds 10 or more
     * entries the entry whose name sorts first is deleted, one per call. Example: 12 entries leave
     * 11.
     */
    private String getVideoFilePath(String clientDirName)
    {
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String str = dateFormat.format(date);

		// Falls back to the app's internal files directory when external storage is not mounted.
		File path = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? getExternalFilesDir(null) : getFilesDir();
		String clientId = new HomeNetPrefs(this).getUserId();
		String absolutePath = NavienCallUtils.createVideoFilePath(path, clientDirName, clientId, str);

		String videoPath = path.getAbsolutePath() + "/homenet/";

		File dir = new File(videoPath);
        if (!dir.exists())
        {
			dir.mkdirs();
		}

		File[] list = dir.listFiles();

		if (list.length >= 10)
		{
			Arrays.sort(list, new Comparator<File>()
			{
				@Override
				public int compare(File o1, File o2)
				{
					return String.valueOf(o1.getName()).compareTo(o2.getName());
				}
			});

			list[0].delete();
		}

		return absolutePath;
	}

	/**
	 * Needs a remote view and a remote video track. It returns true once the VideoFileRenderer is
	 * built and added as a sink on the remote track. If path or renderer creation throws, the
	 * error is printed, false is returned and videoFileRenderer keeps its previous value.
	 */
	public boolean startRecordVideo(String clientId)
	{
		SurfaceViewRenderer remoteView = getRemoteView();

		boolean bRet = false;
		if (remoteView != null && remoteVideoTrack != null)
		{
			try
			{
				videoFileRenderer = new VideoFileRenderer(getVideoFilePath(clientId), rootEglBase.getEglBaseContext(), RATIO, false);
				bRet = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (bRet)
			{
				if (videoFileRenderer != null)
	            {
	                if (remoteVideoTrack != null)
	                {
	                    remoteVideoTrack.addSink(videoFileRenderer);
	                    Logger.logDebugTagged(TAG, "startRecordVideo addSink videoFileRenderer");
	                }
	                else
	                {
	                    Logger.logErrorTagged(TAG, "startRecording: remoteVideoTrack is null");
	                }
				}
				else
				{
					Log.e(TAG, "startRecording: videoFileRenderer is null");
				}
			}
		}

		if (bRet == false)
		{
			Logger.logErrorTagged(TAG, TAG + ", recordVide fail!");
		}

		return bRet;
	}

	private static final float RATIO = 0.57894737F;

}
