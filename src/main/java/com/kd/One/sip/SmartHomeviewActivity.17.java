package com.kd.One.sip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import dialogs.MessageDialog;
import imaging.BitmapConverter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import app.network.ApiUrls;
import app.network.AppConfig;
import app.network.AppUtils2;
import app.network.SaveConfigPrefs;
import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.json.JSONException;
import org.json.JSONObject;
import request.JsonBody;
import app.resources.LayoutRes;
import video.VideoPacket;

public class SmartHomeviewActivity extends AppCompatActivity
{
	private String logTag = "SmartHomeviewActivity";
	public final int invalidState;
	public final int maxRetries;
	public static SmartHomeviewActivity instance;
	public static boolean callReady = false;
	public static CallSession currentSession = null;
	public static boolean autoDialEnabled = true;
	public AudioPlayer callController;
	public static int videoWidth = 640;
	public static int videoHeight = 480;
	Date lastEventTime;
	Date lastFrameTime;
	public static boolean callActive;
	// while set, decoded frames are also kept in the movie view's frame list
	public static boolean pendingClose = false;
	String lastMessage;
	Date callStartTime;
	Date callEndTime;
	int callDuration;
	private MessageDialog dialog;
	final GestureDetector gestureDetector;

	private NonSwipeableViewPager viewPager = null;
	public Button callButton = null;
	public Button hangupButton = null;
	public ProgressBar progressBar = null;
	public ImageView cameraImage = null;
	public Button muteButton = null;
	public Button speakerButton = null;
	public CallFragment callFragment;
	private VideoRtpThread rtpThread = null;
	private VideoTcpThread altPlayThread = null;
	private Handler mainHandler = new Handler();
	public ImageView avatarView;
	private Handler uiHandler2;
	Activity activity;
	public static MoviePlayView moviePlayView;
	public static Context appContext;
	public static int connectionState2 = 0;
	private Messenger messengerIn;
	private Messenger messenger;
	private boolean handlerBusy;
	private TextView statusText;
	private View.OnClickListener clickListener;
	protected int callState;
	private SaveConfigPrefs prefs;

	String errorMessage;
	private int localSdpAddress;
	ConnectivityManager connectivityManager;
	public Timer callTimer;
	public WorkerThread workerThread;
	Date cseqDate;
	public String serverAddress;
	public String userId;
	public String userPassword;
	public String displayName;
	public String localAddress;
	public String remoteAddress;
	public int networkState;
	public Date registerTime;
	public String contactHost;
	public int contactPort;
	public String contactUser;
	public int localPort;
	public int remotePort;
	public boolean registered;
	Date lastCheckTime;
	int pollPhase;
	int attemptCount;
	String sipDomain;
	String authRealm;
	String authNonce;
	String authNonce2;
	boolean speakerOn;
	boolean micMuted;
	boolean holding;
	boolean muted;
	boolean pendingPlay;
	boolean conferenceActive;
	String requestUrl;
	String authCode;
	public boolean forceUpdate;


	/**
	 * Timer task that drives the SIP session: it raises incoming calls, alternates keep-alive and
	 * session work, and re-detects the network and local address.
	 */
	class StatusPollTask extends TimerTask
	{

		@Override
		public void run()
		{
			if(callTimer == null)
			{
				return;
			}
			try
			{
				// A pending incoming call is announced only once: the flag is cleared here and the
				// session is marked as ringing.
				if(currentSession != null && currentSession.active && currentSession.incomingPending && CallSession.state == SipConstants.STATE_ACTIVE)
				{
					setCallStatus("New call arrived.", false);
					onCallMessage("New call arrived.", currentSession.caller);
					currentSession.incomingPending = false;
					currentSession.ringing = true;
				}
			} catch(Exception e1)
			{

			}

			try
			{
				// While the network is ready, each tick runs one phase and returns, so the address
				// probing further down runs only when the network is not ready.
				if(SipConstants.networkStatus == SipConstants.STATUS_READY)
				{
					if(pollPhase == 0)
					{
						if(SipConstants.keepAliveNeeded)
						{
							keepAlive();
						} else
						{
							networkState = SipConstants.STATE_IDLE;
						}
					} else if(pollPhase == 1)
					{
						if(currentSession != null && currentSession.active && currentSession.hangupRequested)
						{
							terminateCall();
							currentSession.setReady(false);
						} else if(currentSession != null && currentSession.active && currentSession.mediaPending)
						{
							SdpSession localSdp = currentSession.localSdp;
							SdpSession remoteSdp = currentSession.remoteSdp;
							if(localSdp != null && localSdp.connected)
							{
								AudioPlayer controller = callController;
								if(controller != null)
								{
									MediaEndpoint audioEndpoint = localSdp.audioEndpoint;
									if(audioEndpoint != null && audioEndpoint.ready && remoteSdp != null)
									{
										if(remoteSdp.audioEndpoint != null)
										{
											if(controller != null)
											{
												controller.start(audioEndpoint.address, audioEndpoint.payloadType, audioEndpoint.port);
												callController.connect(currentSession.remoteSdp.audioEndpoint.port);
											}
										}
									}
								}
							}
							currentSession.mediaPending = false;
							currentSession.setReady(true);
						} else if(currentSession != null && currentSession.dialPending && networkState == SipConstants.STATE_IDLE)
						{
							makeCall2(currentSession.dialNumber);
							currentSession.dialPending = false;
						} else if(currentSession != null && currentSession.holdRequested)
						{
							if(CallSession.state == SipConstants.STATE_HOLD)
							{
								toggleHold();
							}
							currentSession.holdRequested = false;
						} else
						{
							if(autoDialEnabled || forceUpdate)
							{
								pollNetworkState();
							}
						}
					}
					// alternate between the keep-alive phase and the session phase on each tick
					if(pollPhase == 0)
					{
						pollPhase = 1;
					} else
					{
						pollPhase = 0;
					}
					return;
				}
			} catch(Exception e5)
			{
				return;
			}

			try
			{
				if(SipConstants.networkStatus == SipConstants.STATUS_UNREACHABLE)
				{
					setCallStatus("NETWORK UNREACHABLE.", true);
				} else
				{
					if(SipConstants.networkStatus == SipConstants.STATUS_NOT_READY)
					{
						setCallStatus("NETWORK not ready.", true);
					}
				}
			} catch(Exception e5)
			{

			}

			try
			{
				// Status messages are shown for both unreachable and not-ready states, but the
				// interface is re-probed only when not ready.
				if(SipConstants.networkStatus != SipConstants.STATUS_NOT_READY)
				{
					return;
				}
				if(connectivityManager != null)
				{
					if(connectivityManager.getActiveNetworkInfo() != null)
					{
						// Each known type sets exactly one of the three flags; any other type
						// leaves the previous flags unchanged.
						switch(connectivityManager.getActiveNetworkInfo().getType())
						{
							case ConnectivityManager.TYPE_MOBILE:
								SipConstants.isWimax = false;
								SipConstants.isWifi = false;
								SipConstants.isMobile = true;
								SipConstants.currentNetwork = SipConstants.NETWORK_NONE;
								break;
							case ConnectivityManager.TYPE_WIMAX:
								SipConstants.isWimax = true;
								SipConstants.isWifi = false;
								SipConstants.isMobile = false;
								SipConstants.currentNetwork = SipConstants.NETWORK_NONE;
								break;
							case ConnectivityManager.TYPE_WIFI:
								SipConstants.isWimax = false;
								SipConstants.isWifi = true;
								SipConstants.isMobile = false;
								SipConstants.currentNetwork = SipConstants.NETWORK_NONE;
								break;
						}
					}
				}
				cseqDate = new Date();
			} catch(Exception e5)
			{
				return;
			}
			try
			{
				String newAddress = SipConstants.getNetworkAddress();
				if(newAddress != null && newAddress.length() > 0)
				{
					Log.i("Home", "getIPV4 3333");
					String localAddress3 = SipConstants.getIpv4Address(newAddress);
					if(localAddress3 != null && localAddress3.length() > 0)
					{
						SipConstants.networkStatus = SipConstants.STATUS_READY;
					}
					// The address and the SDP address are rewritten only when the detected address
					// differs from the current one.
					if(localAddress3 != null && localAddress3.length() > 0 && localAddress3.compareToIgnoreCase(localAddress) != 0)
					{
						localAddress = new String(localAddress3);
						// On mobile or WiMAX with a public address and the fixed-address option
						// on, SDP advertises the fixed address instead of the interface address.
						if(SipConstants.useFixedLocalAddress &&(SipConstants.isWimax || SipConstants.isMobile) && !SipConstants.isPrivateAddress(localAddress3))
						{
							SipConstants.sdpAddress = "192.168.10.2";
						} else
						{
							SipConstants.sdpAddress = new String(localAddress3);
						}

						// An existing contact host and port are kept across address changes; they
						// are filled only when unset or not positive.
						if(contactHost == null
								|| contactHost.length() == 0
								|| contactPort <= 0)
						{
							contactHost = new String(localAddress);
							contactPort = SipConstants.DEFAULT_PORT;
						}
					} else
					{
						// With no usable address, loopback is used and the status drops back to
						// not ready, so the next tick probes again.
						if(localAddress3 == null || localAddress3.length() == 0)
						{
							localAddress = "127.0.0.1";
							SipConstants.sdpAddress = "127.0.0.1";
							SipConstants.networkStatus = SipConstants.STATUS_NOT_READY;
						}
					}
				} else
				{
					if(newAddress == null || newAddress.length() == 0)
					{
						localAddress = "127.0.0.1";
						SipConstants.sdpAddress = "127.0.0.1";
						SipConstants.networkStatus = SipConstants.STATUS_NOT_READY;
					}
				}
			} catch(Exception e2)
			{

			}

		}
	}

	/**
	 * Timer task that applies pending hold, mute and play changes once they are older than 100 ms,
	 * and starts or stops the video receiver.
	 */
	class StateCheckTask extends TimerTask
	{

		@Override
		public void run()
		{
			Date now = new Date();
			// lastEventTime must be set before this task is scheduled; this line is outside the
			// try.
			long elapsedTime = now.getTime() - lastEventTime.getTime();
			try
			{
				// Each block below waits until more than 100 ms have passed since lastEventTime.
				if(holding
						&& (int) elapsedTime > 100
						&& callReady
						&& currentSession.active)
				{
					holding = false;
					resetFlagsExtended(false);
					authNonce2 = "";
					currentSession.setReady(true);
					if(callActive)
					{
						try
						{
							// Only the receiver that matches the current transport is stopped. It
							// is stopped before resetSession, and each step has its own try so
							// resetSession still runs if the stop throws.
							if(SipConstants.useTcpVideo == false
									&& rtpThread != null
									&& rtpThread.isAlive()
									&& rtpThread != null)
							{
								rtpThread.stream.running = false;
								rtpThread.interrupt();
								rtpThread.closeUdp();
								callActive = false;
								moviePlayView.closeMovie();
							} else if(SipConstants.useTcpVideo
									&& altPlayThread != null
									&& altPlayThread.isAlive()
									&& altPlayThread != null)
							{
								altPlayThread.stream.running = false;
								altPlayThread.interrupt();
								altPlayThread.closeTcp();
								callActive = false;
								moviePlayView.closeMovie();
							}
						} catch(Exception e1)
						{	e1.printStackTrace();
						}
						try
						{
							resetSession();
						} catch(Exception e1)
						{	e1.printStackTrace();
						}
					}
				}
				if(muted
						&&(int) elapsedTime > 100
						&& callReady
						&& currentSession.active
						&& CallSession.state == SipConstants.STATE_ACTIVE)
				{
					muted = false;
					setRingtoneActive(false);
					setDialToneActive(false);
					// Hands audio start-up to the phase 1 step of StatusPollTask.
					currentSession.mediaPending = true;
				}
				if(pendingPlay
						&&(int) elapsedTime > 100
						&& callReady)
				{
					pendingPlay = false;
					conferenceActive = true;
					setDialToneActive(false);
					setRingtoneActive(false);
					AudioController.retryAttempt(attemptCount);
					// A video receiver starts only when the local video endpoint is connected,
					// ready and has a positive port.
					if(SipConstants.useTcpVideo == false
							&& currentSession != null && currentSession.active
							&& currentSession.localSdp != null && currentSession.localSdp.connected
							&& currentSession.localSdp.videoEndpoint != null
							&& currentSession.localSdp.videoEndpoint.ready
							&& currentSession.localSdp.videoEndpoint.port > 0)
					{
						// start a new receiver only when none is running
						if(rtpThread != null && rtpThread.isAlive())
						{
						} else
						{
							rtpThread = new VideoRtpThread();
							rtpThread.start();
							StreamState.idle = false;
							callActive = true;
							moviePlayView = callFragment.moviePlayView;
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if(moviePlayView.playing == false)
									{
										moviePlayView.startPlayback();
									} else
									{
										moviePlayView.drawFrame();
									}
								}
							});
						}
					} else if(SipConstants.useTcpVideo
							&& currentSession != null
							&& currentSession.active)
					{
						if(currentSession.localSdp != null
								&& currentSession.localSdp.connected
								&& currentSession.localSdp.videoEndpoint != null
								&& currentSession.localSdp.videoEndpoint.ready
								&& currentSession.localSdp.videoEndpoint.port > 0)
						{
							if(altPlayThread != null && altPlayThread.isAlive())
							{
							} else
							{
								altPlayThread = new VideoTcpThread();
								altPlayThread.start();
								StreamState.idle = false;
								callActive = true;
								moviePlayView = callFragment.moviePlayView;
								Log.i("TEST", "codec mode2222");
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										if(moviePlayView.playing == false)
										{
											moviePlayView.startPlayback();
										} else
										{
											moviePlayView.drawFrame();
										}
									}
								});
							}
						}
					}
				}
				// conferenceActive was just set above, so in the same tick, with the session
				// active, this queues a dial using authNonce2 as the number.
				if((conferenceActive || pendingPlay)
						&&(int) elapsedTime > 100
						&& callReady
						&& currentSession.active
						&& CallSession.state == SipConstants.STATE_ACTIVE)
				{
					conferenceActive = false;
					setDialToneActive(false);
					setRingtoneActive(false);
					currentSession.dialPending = true;
					currentSession.dialNumber = new String(authNonce2);
				}
				// lastFrameTime is refreshed on every tick while a session is active and not
				// ended.
				if(currentSession != null
						&& currentSession.active
						&& CallSession.state != SipConstants.STATE_ENDED)
				{
					lastFrameTime = new Date();
				}
			} catch(Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Posts the auth code and type to the auth endpoint and shows the reply in a dialog; params[0]
	 * is the auth code and params[1] the type.
	 */
	public class AuthRequestTask extends AsyncTask<String, String, String>
	{
		String url = "";
		String response = "";
		Context context;

		public AuthRequestTask(Context c)
		{
			context = c;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params)
		{
			url = ApiUrls.getAuthUrl();

			JsonBody json = new JsonBody();
				json.put("Access_Token", AppConfig.accessToken);
				json.put("Complex", AppConfig.complex);
				json.put("Refresh_Token", AppConfig.refreshToken);
				json.put("Auth_Code", params[0]);
				json.put("Type", params[1]);

			try
			{
				response = AppUtils2.postJson(0, url, json, "");
			} catch(IOException e)
			{
				e.printStackTrace();
				// A null result is shown as a server connection error.
				return null;
			}

			return response;
		}

		protected void showResult(String result)
		{
			String errorCode;

			if(result != null)
			{
				try
				{
					JSONObject jsonObj = new JSONObject(result);

					errorCode = AppUtils2.getJsonValue(jsonObj, ApiUrls.errorCodeKey);
					if(errorCode.equals(ApiUrls.resultCodeSuccess))
					{
							// A dialog is created only when none exists, so at most one is open at
							// a time; success and error replies both show the server's message
							// text.
							if(instance.dialog == null)
							{
								instance.dialog = new MessageDialog(context, LayoutRes.dialogLayout, "문열림", AppUtils2.getJsonValue(jsonObj, ApiUrls.errorNameKey), instance.clickListener);
								instance.dialog.show();
							}
					}
					else
					{
						if(instance.dialog == null)
						{
							instance.dialog = new MessageDialog(context, LayoutRes.dialogLayout, "문열림", AppUtils2.getJsonValue(jsonObj, ApiUrls.errorNameKey), instance.clickListener);
							instance.dialog.show();
						}
					}
				} catch(JSONException e)
				{
					e.printStackTrace();

					if(instance.dialog == null)
					{
						instance.dialog = new MessageDialog(context, LayoutRes.dialogLayout, "문열림", e.getMessage(), instance.clickListener);
						instance.dialog.show();
					}
				}
			} else
			{
				if(instance.dialog == null)
				{
					instance.dialog = new MessageDialog(context, LayoutRes.dialogLayout, "Server Error", "Server Connection Error", instance.clickListener);
					instance.dialog.show();
				}
			}

		}

		@Override
		protected void onPostExecute(String result)
		{
			showResult(result);
		}
	}

	/**
	 * Runs while handlerBusy is set. It takes one packet per pass, decodes it to a bitmap and
	 * hands it to the movie view, then sleeps 1 ms.
	 */
	public class FrameDecodeThread extends Thread
	{

		@Override
		public void run()
		{
			while(handlerBusy)
			{
				if(callActive
						&& StreamState.packetQueue.size() > 0)
				{
					Bitmap bmp = null;

					VideoPacket packet = (VideoPacket) StreamState.packetQueue.poll();
					// The queue may be empty by the time poll runs even after the size check, so a
					// null packet is skipped.
					if(packet != null)
					{
						if(packet.valid
								&& packet.size > 0)
						{
							ByteBuffer inBuf = ByteBuffer.wrap(packet.data);
							// A new decoder is built for every packet, so nothing decoded earlier
							// is available to it.
							H264Decoder decoder99 = new H264Decoder();
							// The output picture is sized from the static video size, 640 by 480
							// by default, in YUV 4:2:0.
							Picture pic23 = Picture.create(videoWidth, videoHeight, ColorSpace.YUV420);
							byte[][] outBuf = pic23.getData();
							Picture buf3 = decoder99.decodeFrame(inBuf, outBuf);
                            bmp = BitmapConverter.toBitmap(buf3);
							if(bmp != null)
							{
								moviePlayView.queueFrame(bmp);
							}
							if(pendingClose)
							{
								moviePlayView.frames.add(inBuf);
							}
						}
					}
				}
				try
				{
					sleep(1);
				} catch(Exception e1)
				{

				}

			}

		}

	}

}
