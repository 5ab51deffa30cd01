/*
 * Hosts a SimpleExoPlayerView and an ExoPlayManager that, on creation, is pointed at encrypted.enc
 * in the homenet folder and prepared without playing. encryptVideo builds an AES-CTR cipher from
 * the stored key and IV and hands it, with the download address and that same file, to
 * DownloadAndEncryptFileTask; playVideo loads the file into the manager again. Their unused View
 * parameter matches Android's click-handler signature. Destroying the activity releases the
 * player.
 */
package com.kd.One.naviencall.exoplayer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.network.AppUtils2;
import app.network.BaseActivity2;
import app.network.HomeNetPrefs;

import com.kd.One.R;

public class ExoplayerMainActivity extends BaseActivity2 {


    private static final String TAG = "ExoPlayer.MainActivity";

    private ExoPlayer.EventListener EXO_PLAYER_LISTENER = new ExoPlayer.EventListener() {
        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d(TAG, "ExoPlayer.EventListener onTimelineChanged");
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d(TAG, "ExoPlayer.EventListener onPlayerError :" + error.getMessage());
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(TAG, "ExoPlayer.EventListener onPlayerStateChanged playWhenReady:" + playWhenReady + ", playbackState:" + playbackState);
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

    private ExoPlayManager mPlayManager;

    private SimpleExoPlayerView mSimpleExoPlayerView;

    /**
     * Exo임시.
     * @param icicle
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_exoplayer_main);

        // Initialise all video play Stuff
        mSimpleExoPlayerView =  findViewById(R.id.exo_player_view);
        mPlayManager = new ExoPlayManager(this, mSimpleExoPlayerView);

        String mDirectoryPath = AppUtils2.getFilesDirectory(this).getAbsolutePath() + "/homenet/";
        File rootDirectory = new File(mDirectoryPath);
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }

        // Must be set before playVideo runs, since playVideo dereferences it; the file need not
        // exist yet, in which case loading fails later through the player's error callback.
        mEncryptedFile = new File(mDirectoryPath + ENCRYPTED_FILE_NAME);

        // Prepares without starting: setVideo leaves playWhenReady false and the view hidden until
        // the player is ready.
        playVideo(null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPlayManager != null) {
            // Detaches the manager's listeners and releases its player.
            mPlayManager.release();
        }
    }
    public static final String AES_ALGORITHM = "AES";
    public static final String AES_TRANSFORMATION = "AES/CTR/NoPadding";

    /**
     * The file handed to the download task and the one playVideo loads.
     */
    private static final String ENCRYPTED_FILE_NAME = "encrypted.enc";
    /** The sample video that encryptVideo downloads; a setting, so a run can point it elsewhere. */
    public static String videoUrl = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";

    private SecretKeySpec mSecretKeySpec;
    private IvParameterSpec mIvParameterSpec;
    private Cipher mCipher;
    private File mEncryptedFile;

    /**
     * A key or IV of the wrong length makes init throw; the exception is printed and no task
     * starts. The specs are kept in fields, the cipher only locally.
     */
    public void encryptVideo(View v) {
        HomeNetPrefs prefs = new HomeNetPrefs(this);
        byte[] mKey = prefs.getVisitorKey();
        byte[] mIv = prefs.getVisitorIv();

        mSecretKeySpec = new SecretKeySpec(mKey, AES_ALGORITHM);
        mIvParameterSpec = new IvParameterSpec(mIv);
        try {

            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKeySpec, mIvParameterSpec);

            new DownloadAndEncryptFileTask(videoUrl,
                        mEncryptedFile, cipher).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares again from the same path; the bare absolute path parses to a Uri with no scheme,
     * which DefaultDataSource reads as a local file.
     */
    public void playVideo(View v) {
        if (mPlayManager != null) {
            mPlayManager.setVideo(mEncryptedFile.getAbsolutePath());
        }
    }
}
