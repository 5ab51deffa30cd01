/*
 * Wraps one ExoPlayer bound to a SimpleExoPlayerView: the constructor builds the player, setVideo
 * attaches it to the view and prepares a source without starting it, and start, pause, seekTo and
 * stop drive it. One shared listener sizes and reveals the view once playback is ready, rewinds at
 * the end, and forwards states and error messages to the overridable onStateChanged and onError
 * hooks. After release, any call rebuilds a fresh player through getExoPlayer. The static
 * encryptVideo separately writes an AES-CTR copy of a file, using the key and IV stored in
 * preferences.
 */
package com.kd.One.naviencall.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.network.AppUtils2;
import app.network.HomeNetPrefs;

public class ExoPlayManager {

    private ExoPlayer.EventListener EXO_PLAYER_LISTENER = new ExoPlayer.EventListener() {
        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d(TAG, "ExoPlayer.EventListener onLoadingChanged");
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d(TAG, "ExoPlayer.EventListener onPlayerError :" + error.getMessage());
            dispatchError(error);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(TAG, "ExoPlayer.EventListener onPlayerStateChanged playWhenReady:" + playWhenReady + ", playbackState:" + playbackState);
            // On READY the frame is sized first, while setVideo still has the view hidden, and
            // then shown; otherwise a set playWhenReady shows it even during buffering.
            if (playbackState == ExoPlayer.STATE_READY) {
                // 비율 수정하는 값.
                resizeVideo();
                // 화면 보이기.
                setVisibleVideoView(true);
            } else if (playWhenReady) {
                setVisibleVideoView(true);
            }

            // A finished video is rewound to 0 and paused instead of staying ENDED, so isPlaying
            // then returns false and start replays from the beginning.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                stop();
            }

            onStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onPositionDiscontinuity() {
            Log.d(TAG, "ExoPlayer.EventListener onPositionDiscontinuity");
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            Log.d(TAG, "ExoPlayer.EventListener onTimelineChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d(TAG, "ExoPlayer.EventListener onTimelineChanged");
        }
    };

    private static final String TAG = "ExoPlayer.Manager";

    private Context context;
    private SimpleExoPlayer player;
    private SimpleExoPlayerView playView;
    private EventLogger eventLogger;
    private Cipher cipher;
    private IvParameterSpec ivParameterSpec;
    private SecretKeySpec secretKeySpec;
    /**
     * Subclass hook, empty here; it gets the raw playWhenReady flag and STATE_* value after the
     * listener's own handling.
     */
    protected void onStateChanged(boolean ready, int state) {
    }

    /**
     * Subclass hook, empty here; it receives only non-empty messages, from setVideo's checks or
     * from player errors.
     */
    protected void onError(String error) {
    }

    /**
     * Drops null and empty messages, so an exception whose getMessage() is null reaches no hook.
     */
    private void dispatchError(String message) {
        if (!TextUtils.isEmpty(message)) {
            onError(message);
        }
    }

    private void dispatchError(Exception e) {
        if (e != null) {
            dispatchError(e.getMessage());
        }
    }

    /**
     * Creates the homenet folder under the app files directory if missing, then builds the player
     * at once, before setVideo is ever called.
     */
    public ExoPlayManager(Context context, SimpleExoPlayerView view) {
        this.context = context;
        this.playView = view;
        String mDirectoryPath = AppUtils2.getFilesDirectory(context).getAbsolutePath() + "/homenet/";
        File rootDirectory = new File(mDirectoryPath);
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }

        loadExoPlayer();
    }

    private Context getContext() {
        return this.context;
    }

    private void loadExoPlayer() {
        getExoPlayer();
    }

    /**
     * Creates the player once and returns the same instance afterwards, until release(). Listeners
     * are attached only on creation, so repeat calls never add them twice.
     */
    public SimpleExoPlayer getExoPlayer() {
        if (player != null) return player;

        // 0. 대역폭 측정 및 트랙 선택 설정
        DefaultBandwidthMeter viaHeader = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory dataSourceFactory = new AdaptiveTrackSelection.Factory(viaHeader);

        DefaultTrackSelector callInfo = new DefaultTrackSelector(dataSourceFactory);

        // 2. LoadControl 생성
        DefaultLoadControl renderersFactory = new DefaultLoadControl();

        // 3. ExoPlayer 생성
        this.player = ExoPlayerFactory.newSimpleInstance(getContext(), callInfo, renderersFactory);

        // 3-1. 정보
        if (eventLogger == null) {
            // release nulls eventLogger together with player, so each newly built player gets
            // exactly one logger.
            eventLogger = new EventLogger(callInfo);
            this.player.addListener(eventLogger);
        }

        // 3-2. 리스너
        this.player.addListener(EXO_PLAYER_LISTENER);

        return this.player;
    }

    private void resizeVideo() {
        Format videoTrack = getExoPlayer().getVideoFormat();
        // Without a known video format the current resize mode is left as it is.
        if (videoTrack == null) {
            return;
        }
        Log.d(TAG, "ExoPlayer.EventListener video width:" + videoTrack.width + ", height:" + videoTrack.height);

        // Compares aspect ratios: a 1920x1080 video (1.78) in a 1080x1920 view (0.56) gives 3.16,
        // so height is fixed and the sides are cut; 640x480 (1.33) in a 1920x1080 view (1.78)
        // gives 0.75, so width is fixed.
        float videoProportion = (float) videoTrack.width / (float) videoTrack.height;
        float screenProportion = (float) playView.getWidth() / (float) playView.getHeight();
        // A view not laid out yet (0x0) gives 0/0 = NaN, and NaN compares false, so that case
        // falls to FIXED_WIDTH.
        if (videoProportion / screenProportion >= 1) {
            // 좌우가 짤림.
            playView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);    // 좌우가 짤림.
        } else {
            playView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH); //  상하가 짤림.
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the view's laid-out size, which resizeVideo reads while the
     * view is hidden.
     */
    private void setVisibleVideoView(boolean visible) {
        if (playView != null) {
            playView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * True only in BUFFERING or READY with playWhenReady set; a prepared but paused video in READY
     * returns false.
     */
    public boolean isPlaying() {
        ExoPlayer player = getExoPlayer();
        int state = player.getPlaybackState();

        // states are STATE_BUFFERING, STATE_ENDED, STATE_IDLE, STATE_READY
        return state != ExoPlayer.STATE_ENDED && state != ExoPlayer.STATE_IDLE && player.getPlayWhenReady();
    }

    public void pause() {
        getExoPlayer().setPlayWhenReady(false);
    }

    /**
     * Detaches the listeners and releases the player with its decoders; a later getExoPlayer
     * builds a new one.
     */
    public void release() {
        if (this.player != null) {
            if (eventLogger != null) {
                this.player.removeListener(eventLogger);
                eventLogger = null;
            }
            // 3-2. 리스너
            this.player.removeListener(EXO_PLAYER_LISTENER);
            this.player.release();
            this.player = null;
        }
    }

    public void seekTo(int seek) {
        getExoPlayer().seekTo(seek);
    }



    /**
     * Prepares a file path or URI without starting it; problems found here go to onError, while
     * load and decode failures arrive later through onPlayerError.
     */
    public void setVideo(String path) {
        if (playView == null) {
            dispatchError("PlayView is invalid");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            dispatchError("Path is invalid");
            return;
        }

        // 4. ExoPlayer 제어할 객체 생성
        SimpleExoPlayer player = getExoPlayer();

        // 5. PlayerView 설정, Video 연결
        if (playView.getPlayer() == null) {
            playView.setPlayer(player);
        }

        // 파일 Type 설정
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, new DefaultBandwidthMeter().toString());

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // 6. ExtractorMediaSource는 MP4,FLV,MP3 같은 단일 파일을 재생한다.
        player.setVideoScalingMode(2);

        try{
            Uri uri = Uri.parse(path);
            // With a null handler and listener this source reports no load events itself; its
            // errors still reach the player listener.
            MediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
            // Prepare media 실행.
            player.prepare(mediaSource);
            // 비디오 재생은 하되, Auto Play는 막는다.
            player.setPlayWhenReady(false);
            playView.requestFocus();

            // Stays hidden until the listener sees STATE_READY, which sizes the frame and shows
            // the view, or until start sets playWhenReady.
            setVisibleVideoView(false);
        } catch (Exception e) {
            dispatchError(e);
        }


    }

    /**
     * Plays once prepared; the listener shows the view as soon as playWhenReady turns true.
     */
    public void start() {
        getExoPlayer().setPlayWhenReady(true);
    }

    public void stop() {
        // Stops with a seek to the start instead of ExoPlayer.stop(), so the player's resources are kept.
        ExoPlayer player = getExoPlayer();
        player.seekTo(0);
        player.setPlayWhenReady(false);
    }

    public static final String AES_ALGORITHM = "AES";
    /**
     * CTR mode needs no padding, so the encrypted file is exactly as long as the input; the IV
     * must be 16 bytes.
     */
    public static final String AES_TRANSFORMATION = "AES/CTR/NoPadding";
    public static final boolean ENCRYPTED = false;


    /**
     * Writes to the path made by replacing each ".mp4" in fileName with ".enc", e.g. /x/clip.mp4
     * becomes /x/clip.enc; a name without ".mp4" maps to itself. The bytes from
     * AppUtils2.readFileBytes sit in memory and pass through the cipher in 1 MiB chunks.
     */
    public static void encryptVideo(Context context, String fileName) {
        String encFileName = fileName.replace(".mp4", ".enc");

        String mDirectoryPath = AppUtils2.getFilesDirectory(context).getAbsolutePath() + "/homenet/";
        File rootDirectory = new File(mDirectoryPath);
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }

        File fileEncrypted = new File(encFileName);

        // A missing key, or a key or IV of the wrong length, makes the cipher setup throw; that is
        // caught below and printed, and nothing is written.
        HomeNetPrefs prefs = new HomeNetPrefs(context);
        byte[] mKey = prefs.getVisitorKey();
        byte[] mIv = prefs.getVisitorIv();

        try {

            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mKey, AES_ALGORITHM), new IvParameterSpec(mIv));

            InputStream inputStream = new ByteArrayInputStream(AppUtils2.readFileBytes(fileName));
            FileOutputStream fileOutputStream = new FileOutputStream(fileEncrypted);
            CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, cipher);

            try {
                int read;
                byte[] buffer = new byte[1024 * 1024];
                while ((read = inputStream.read(buffer)) != -1) {
                    cipherOutputStream.write(buffer, 0, read);
                }
                inputStream.close();
                // Closing the CipherOutputStream finishes the cipher and closes the file stream;
                // the finally closes the file stream when the copy throws first.
                cipherOutputStream.close();
            } finally {
                fileOutputStream.close();
            }

            // Reached only after a successful write; AppUtils2.deleteFile is given the homenet
            // directory itself.
            AppUtils2.deleteFile(rootDirectory);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
