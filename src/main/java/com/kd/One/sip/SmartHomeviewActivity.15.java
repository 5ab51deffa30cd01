package com.kd.One.sip;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Messenger;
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
import java.net.SocketTimeoutException;
import java.util.Date;

public class SmartHomeviewActivity extends AppCompatActivity   {
   /**
    * This is static, so all instances of the activity share one session.
    */
   public static CallSession currentSession = null;
   private TextView statusText;
    private SaveConfigPrefs mediaEngine;
    public  ImageView avatarView;

     public int cseqCounter;
     private Messenger messenger;
     private View.OnClickListener clickListener;
     private boolean errorFlag;
     private boolean handlerBusy;
     private  Runnable pendingRegister;
     String accountNumber;
     String  authRealm3;
     String authNonce2;
    public SectionFragment callFragment;
    Activity activity;
    public int localPort3;
    public   String errorMessage;
    String  byeText;
    String  authRealm2;
    protected int callState ;
    String  displayName2;
    int  callDuration ;
    boolean   muted3;
    public final int  sipPort;
    Date callStartTime;
    public int expiresSeconds;
 private String logTag="SmartHomeviewActivity";
    protected Ringtone  ringtone;
   protected MediaPlayer mediaPlayer;
    private NonSwipeableViewPager viewPager = null;
    public  Button  callButton=null;
  public  Button  hangupButton=null;
  public  Button  hangupButton2=null;
  public   ProgressBar   progressBar=null;
  public   ImageView      cameraImage=null;
  public   ImageView   avatarView2=null;
 public     Button  muteButton=null;
   public   Button  speakerButton=null;
  private    TextView   hintText=null;



    class     ConnectionThread  extends Thread  {

        protected DatagramPacket       packet;
        protected int port = 5050;
       protected boolean bound = false;
        boolean running = false;
       byte[] buffer;
      DatagramSocket socket;
      int basePort ;
       InetAddress address;
        /**
         * Routes one received message by method. It always returns 0. NOTIFY and SUBSCRIBE get a
         * 200 only when they are requests. PRACK, UPDATE and unknown methods are dropped without a
         * reply.
         */
        public int dispatch(String message, int type, int cmd, String remoteAddr, int remotePort) {

            if (SipConstants.DEBUG) System.out.println("<<< (" + remoteAddr + ":" + remotePort + ")\n" + message);

            if (cmd == SipConstants.INVITE) {      handleIncomingMessage(message, type, remoteAddr, remotePort);       }

            else if (cmd == SipConstants.ACK) { onMessageReceived(message, type, remoteAddr, remotePort); }

            else if (cmd == SipConstants.NOTIFY) {
                if (type == SipConstants.REQUEST_KIND) sendErrorResponse(message, remoteAddr, remotePort, 200);
            }


            else if (cmd == SipConstants.INFO) {

                if (type == SipConstants.REQUEST_KIND) {
                    // An INFO is answered only while the session is active and in the idle state.
                    // currentSession must already be set here because it is read without a null
                    // check.
                    if ((currentSession.active) && (CallSession.state == SipConstants.STATE_IDLE)) {
                        SipResponse response = new SipResponse(message);
                        HeaderParser cParser = new HeaderParser(message, SipConstants.PARSE_MODE);
                        if (cParser.valid) {
                            String user1 = cParser.user;
                            String value1 = currentSession.remoteUser;
                            if ((value1 != null) && (user1 != null)) {
                                // The user must be non-empty and match remoteUser exactly, case
                                // included. Otherwise "Invalid call" is logged and nothing is
                                // sent.
                                if ((value1.length() > 0) && (user1.length() > 0)
                                        && (cParser.user.compareTo(currentSession.remoteUser) == 0)) {
                                    handleInfo(message, remoteAddr, remotePort, 200);
                                    return 0;
                                }
                            }
                            System.out.println("Invalid call");
                        }
                    }
                }
            }

            else if (cmd == SipConstants.CANCEL) { handleCancelRequest(message, type, remoteAddr, remotePort);    }

            else if (cmd == SipConstants.BYE) {   handleCallEnded(message, type, remoteAddr, remotePort);  }

            else if (cmd == SipConstants.PRACK) { }  // ignore
            else if (cmd == SipConstants.UPDATE) { } // ignore

            else if (cmd == SipConstants.SUBSCRIBE) { if (type == SipConstants.REQUEST_KIND) sendStatusResponse(message, remoteAddr, remotePort, 200); }

            else { } // Do nothing




            return 0;
        }



        /**
         * Builds a SIP Digest Authorization header. HA1 = md5(accountId:authRealm:password) and
         * HA2 = md5(method:registrar). With a qop the response is
         * md5(HA1:nonce:nc:cnonce:qop:HA2), otherwise md5(HA1:nonce:HA2). info and authNonce must
         * be non-null, as both are read with length().
         */
        public  String  buildAuthorization(String  info,String accountId,String authRealm,String password,String registrar,
                                           String authNonce, int cmd){
            String  response=null;
            String    authHeader =null;
            String  ha1=null;
            String  ha2=null;
            ha1=   SipConstants.md5(accountId + ":" + authRealm + ":" + password);

            // HA2 is set only for REGISTER, INVITE, CANCEL, ACK and BYE.
            if (cmd == SipConstants.REGISTER ){
                ha2 = SipConstants.md5("REGISTER:" + registrar);
            }
            else if (   cmd == SipConstants.INVITE    ) {
                ha2 = SipConstants.md5("INVITE:" + registrar);
            }
            else if (   cmd == SipConstants.CANCEL    ) {
                ha2 = SipConstants.md5("CANCEL:" + registrar);
            }
            else if (   cmd == SipConstants.ACK    ) {
                ha2 = SipConstants.md5("ACK:" + registrar);
            }
            else if (   cmd == SipConstants.BYE    ) {
                ha2 = SipConstants.md5("BYE:" + registrar);
            }

            // This counter is shared with buildProxyAuthorization, so each header built by either
            // method gets a different cnonce.
            cseqCounter++;
            // info carries the qop value. When it is empty, the shorter form is used, without
            // cnonce, nc or qop.
            if (info.length() > 0) {
                String cnonce = SipConstants.md5("60cf184b29500b20" + cseqCounter);
                // nc is 1 when a nonce is present and 0 otherwise. It is printed as eight hex
                // digits, so 1 becomes "00000001".
                int p_nc = authNonce.length() > 0 ? 1 : 0;
                response = SipConstants.md5(ha1 + ":" + authNonce + ":" +
                        String.format("%08x",p_nc) + ":" + cnonce + ":" + info + ":" + ha2);
                authHeader =
                        "Authorization: Digest username=\"" + accountId + "\", " +
                                "realm=\"" + authRealm + "\", " +
                                "nonce=\"" + authNonce + "\", " +
                                "uri=\"" + registrar + "\", " +
                                "response=\"" + response + "\", " +
                                "cnonce=\"" + cnonce + "\", " +
                                "nc=" + String.format("%08x",p_nc) + ", " +
                                "qop=" + info + ", " +
                                "algorithm=MD5";
            } else {
                response = SipConstants.md5(ha1 + ":" + authNonce + ":" + ha2);
                authHeader =
                        "Authorization: Digest username=\"" + accountId + "\", " +
                                "realm=\"" + authRealm + "\", " +
                                "nonce=\"" + authNonce + "\", " +
                                "uri=\"" + registrar + "\", " +
                                "response=\"" + response + "\", " +
                                "algorithm=MD5";
            }

            return  authHeader;
        }



        /**
         * Same digest calculation as buildAuthorization, but the result goes in a
         * Proxy-Authorization header, which answers a proxy's challenge.
         */
        public  String  buildProxyAuthorization(String  info,String accountId,String authRealm,String password,String registrar,
                                                String authNonce, int cmd){
            String  response=null;
            String    proxyAuthHeader =null;
            String  ha1=null;
            String  ha2=null;
            ha1=   SipConstants.md5(accountId + ":" + authRealm + ":" + password);
            //authNonce --> server nonce


            if (cmd == SipConstants.REGISTER ){
                ha2 = SipConstants.md5("REGISTER:" + registrar);
            }
            else if (   cmd == SipConstants.INVITE    ) {
                ha2 = SipConstants.md5("INVITE:" + registrar);
            }
            else if (   cmd == SipConstants.CANCEL    ) {
                ha2 = SipConstants.md5("CANCEL:" + registrar);
            }
            else if (   cmd == SipConstants.ACK    ) {
                ha2 = SipConstants.md5("ACK:" + registrar);
            }
            else if (   cmd == SipConstants.BYE    ) {
                ha2 = SipConstants.md5("BYE:" + registrar);
            }

            cseqCounter++;
            if (info.length() > 0) {
                String cnonce = SipConstants.md5("60cf184b29500b20" + cseqCounter);
                int p_nc = authNonce.length() > 0 ? 1 : 0;
                response = SipConstants.md5(ha1 + ":" + authNonce + ":" +
                        String.format("%08x",p_nc) + ":" + cnonce + ":" + info + ":" + ha2);
                proxyAuthHeader =   "Proxy-Authorization: Digest username=\"" + accountId + "\", " +
                        "realm=\"" + authRealm + "\", " +
                        "nonce=\"" + authNonce + "\", " +
                        "uri=\"" + registrar + "\", " +
                        "response=\"" + response + "\", " +
                        "cnonce=\"" + cnonce + "\", " +
                        "nc=" + String.format("%08x",p_nc) + ", " +
                        "qop=" + info + ", " +
                        "algorithm=MD5";
            } else {
                response = SipConstants.md5(ha1 + ":" + authNonce + ":" + ha2);
                proxyAuthHeader =  "Proxy-Authorization: Digest username=\"" + accountId + "\", " +
                        "realm=\"" + authRealm + "\", " +
                        "nonce=\"" + authNonce + "\", " +
                        "uri=\"" + registrar + "\", " +
                        "response=\"" + response + "\", " +
                        "algorithm=MD5";
            }

            return  proxyAuthHeader ;
        }






       /**
        * Binds the signalling socket, then receives datagrams until an error or timeout. If
        * basePort is outside the checked range, no socket is opened and the receive loop never
        * runs.
        */
       @Override
        public void  run(){

            try {
                if((basePort > 0) && (basePort <= 65556)) {
                    port = basePort;
                    // try consecutive ports starting at basePort until one binds
                    for(int ii=0;ii<SipConstants.MAX_PORT_TRIES;ii++)  {
                        socket=null;
                        // Tries ports one after another, e.g. basePort 5060 tries 5060, 5061, and
                        // so on, up to MAX_PORT_TRIES ports. A failed bind is ignored so the next
                        // port can be tried.
                        port=basePort+ii;
                        System.out.println("+++++  try SIP Signal socket create  on "+port);
                        try {      socket=new DatagramSocket(port);
                            System.out.println("+++++  try SIP Signal socket create success  on "+port);
                            bound=true;
                            localPort3=port;
                            break;
                        }
                        catch(Exception ef){ }
                    }
                   // Every port failed to bind, so the thread ends before the receive loop, with
                   // bound left false.
                   if(socket==null) {

                        System.out.println("!!! SOCKET CREATION ERROR.");
                        bound  = false;
                        return;
                    }

                    socket.setReuseAddress(true);
                }
                buffer = new byte[SipConstants.BUFFER_SIZE];
            }

            catch (SocketException ex) { System.err.println(ex);  SipConstants.errorCount++; }
            catch (Exception ex) {  System.out.println("SipSignalReceiver construct exception occurred."); }

            // If setup threw before buffer was allocated, this throws NullPointerException and the
            // thread ends.
            try{ packet = new DatagramPacket(buffer, buffer.length);  }
            catch (NullPointerException e) { System.err.println(e); SipConstants.errorCount++;  return; }

            running = true;

            while( running && ((socket!=null) && (packet!=null) )  ) {
                try{
                    // receive() shrinks the packet length to the last datagram's size. Resetting
                    // it to the full buffer before each call keeps a longer later message from
                    // being cut short.
                    packet.setLength(SipConstants.BUFFER_SIZE);
                    packet.setData(buffer);
                    // This blocks until a datagram arrives. Setting running to false takes effect
                    // only after the next datagram or an exception.
                    socket.receive(packet);
                    // A parse failure is only logged, and the loop keeps receiving.
                    if(processMessage(packet) != 0 ) {
                        if(SipConstants.DEBUG) System.out.println("SIP MESSAGE PARSER ERROR");
                        Thread.yield();
                    }
                    // This is set for every datagram received, including ones that failed to
                    // parse.
                    SipConstants.packetReceived = true;
                }
                catch (SocketTimeoutException ex1) { break; }
                catch (IOException ex1) { SipConstants.errorCount++; break; }
                catch (Exception e) { break;       }
            }
            // The socket is closed and cleared on every exit from the loop so the port is
            // released. An exception from close() is ignored.
            try {  socket.close(); socket = null;  }
            catch( Exception ee )  { }
            if(SipConstants.DEBUG) System.out.println("###### Signal Thread terminated.");

        }

    }



}
