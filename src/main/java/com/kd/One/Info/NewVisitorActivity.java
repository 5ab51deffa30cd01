/*
 * Lists the current user's locally stored visitor recordings (mp4 files in a "homenet" folder
 * under the app media directory) and plays the selected one through ExoPlayManager, and on a
 * second tab shows a visitor call list fetched from the server, whose selected entry's picture is
 * fetched and decoded from Base64. onCreate builds the views and calls check, which either asks
 * for storage/media permissions or runs loadFiles, attaches a FileAdapter and requests the server
 * list. Network replies arrive in onResponse and are told apart by request code. fileEntries is
 * shared by loadFiles, FileAdapter and onDestroy, and onDestroy deletes every file in the folder
 * whose name is not in it.
 */
package com.kd.One.Info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VisitorListAdapter;

import app.model.VisitorItem;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;
import com.kd.One.naviencall.exoplayer.ExoPlayManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.network.ResponseListener;

import dialog.LoadingDialog;
import dialog.MessageDialog;

/**
 * Serves as its own click listener for the back button and the two tabs, and as the
 * ResponseListener that ApiUrls.NetworkCall reports to with the request code as key.
 */
public class NewVisitorActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private String TAG = "NewVisitorActivity";

    private ImageView imageView, backButton, playButton, overlayView;
    private LinearLayout visitorFooter, historyPanel, visitorPanel;
    private TextView visitorTab, historyTab;
    private SimpleExoPlayerView playerView;

    /**
     * Holds Maps with keys "name", "subname", "type" and "date". loadFiles rebuilds it newest
     * first with at most 50 entries, and FileAdapter positions index straight into it.
     */
    private ArrayList fileEntries = new ArrayList();
    private HashSet fileNames = new HashSet();
    private RecyclerView recyclerView = null;
    private LoadingDialog progressDialog;
    private MessageDialog dialog;
    private HomeNetPrefs settings;
    private ListView listView;
    /**
     * Holds the VisitorItem objects from the last list response, in the same order as
     * resourceAdapter, so a ListView position can be used as an index here.
     */
    private ArrayList visitorItems = new ArrayList();

    private VisitorListAdapter resourceAdapter;
    private Bitmap bitmap = null;
    /**
     * Set by onInvited and cleared in onResume, which then runs check again.
     */
    private boolean invited;
    private ExoPlayManager player;

    /**
     * Message 100 is the delayed overlay-hide message from scheduleOverlayHide. When it fires, the
     * play button ends up hidden while playing and visible while paused, because the visibility
     * set on the line after updatePlayButton overrides the one it sets.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(playButton!=null){
                boolean playing = player.isPlaying();
                updatePlayButton(playing);
                playButton.setVisibility(playing?View.GONE:View.VISIBLE);
            }
        }
    };

    /**
     * Builds the full path from the media folder and the file name, creates the folder if needed,
     * and hands both to startPlayback. Whether the file exists is not checked here.
     */
    private void prepareVideo(String name) {

        String downloadUrl = AppUtils2.getMediaDir(this).getAbsolutePath()+"/homenet/";
        String srcPath = downloadUrl + name;

        File f = new File(downloadUrl);
        if (!f.exists()) {
            f.mkdirs();
        }
        startPlayback(name, srcPath);
    }

    /**
     * Deletes every entry in the folder whose name is not in usedNames, including files that
     * loadFiles skipped, such as other users' or non-mp4 files. For example, with 60 matching
     * recordings and 50 kept by loadFiles, the 10 oldest are removed.
     */
    private void deleteUnusedFiles(HashSet usedNames) {
        String downloadUrl = AppUtils2.getMediaDir(this).getAbsolutePath()+"/homenet/";
        // usedNames was copied out of fileEntries before this runs, so clearing the list does not
        // change which files survive.
        fileEntries.clear();

        File directory = new File(downloadUrl);
        if (!directory.exists()) {
            // If the folder cannot be created there is nothing to delete.
            if (!directory.mkdirs()) {
                return;
            }
        }

        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a readable directory.
        if (files == null || files.length == 0) return;

        for (File file : files) {
            String fileName = file.getName();
            if (!usedNames.contains(fileName)) {

                Log.i(TAG, "Deleting unused file: " + fileName);
                if (!file.delete()) {
                    Log.e(TAG, "Failed to delete file: " + fileName);
                }
            }
        }
    }


        /**
         * Always makes the button visible and picks the pause icon while playing and the play icon
         * otherwise. Hiding it is left to the handler.
         */
        private void updatePlayButton(boolean playing){
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(playing?DrawableIds.drawablePause:DrawableIds.drawablePlay);
        };

        /**
         * Used when the user refuses the permissions: it shows a toast and closes the screen.
         */
        private void exitToHome() {
        AppUtils2.showCustomToast(this, getLayoutInflater(), StringRes.exitMessage);
        finish();
    }

    /**
     * From API 33 the three granular media permissions are needed; below that, external storage
     * read and write are needed. Returns only those not yet granted, so an empty list means
     * everything is granted.
     */
    private List getMissingPermissions() {
        String[] permissions = null;
        if (android.os.Build.VERSION.SDK_INT>=33) {
            permissions = new String[] {
                    android.Manifest.permission.READ_MEDIA_IMAGES,
                    android.Manifest.permission.READ_MEDIA_VIDEO,
                    android.Manifest.permission.READ_MEDIA_AUDIO
            };
        } else {
            permissions = new String[] {
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        ArrayList missingPermissions = new ArrayList();
        for (String permission : permissions) {
            int perm = ContextCompat.checkSelfPermission(this, permission);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }

    private static String getFileName(Map file) {
        return (String)file.get("name");
    }



    private void cleanUp(HashSet usedNames) {
        deleteUnusedFiles(usedNames);
    }

    /**
     * Compares item2 with item1, so sorting gives newest first. The "yyyy-MM-dd HH:mm" strings
     * have fixed-width, zero-padded fields, so string order matches time order.
     */
    private static int compareByDate(Map item1, Map item2) {
        return ((String)item2.get("date")).compareTo((String)item1.get("date"));
    }

    /**
     * The position must be inside visitorItems. The request uses that item's video id, and request
     * drops it when the id is empty.
     */
    private void requestFileData(int position){
        if(!visitorItems.isEmpty() && visitorItems.size() > position){
            VisitorItem item = (VisitorItem) visitorItems.get(position);
            request(ApiUrls.visitorCallListDetailCode,item.getVideoId());
        }
    }

    /**
     * Removing the pending message first restarts the 2-second countdown, so repeated taps keep
     * the button up.
     */
    private void scheduleOverlayHide(){
        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100,2000);
    }

    /**
     * Hides the overlay and loads the path. Storing the name as the view tag lets onResume reload
     * the same recording. Any pending hide message is cancelled.
     */
    private void startPlayback(String name, String path){
            overlayView.setVisibility(View.GONE);
            player.setVideo(path);
            playerView.requestFocus();
            playerView.setTag(name);
            handler.removeMessages(100);
    }

    /**
     * Request code 1234 is answered in onRequestPermissionsResult. When everything is granted,
     * setup runs directly.
     */
    private void check() {
        List missingPermissions = getMissingPermissions();
        if (missingPermissions.size()>0) {
            ActivityCompat.requestPermissions(this, (String[])missingPermissions.toArray(new String[missingPermissions.size()]), 1234);
        } else {
            loadFiles();
            // The FileAdapter constructor selects position 0 and prepares that video, so loadFiles
            // must fill fileEntries before this line.
            recyclerView.setAdapter(new FileAdapter());
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            requestList(ApiUrls.visitorCallListCode);
        }
    }


    /**
     * Rescans the folder and keeps files that end in ".mp4", start with "Kd" and contain the user
     * id followed by "_". Returns the number of entries kept, or 0 when the folder cannot be
     * created or is empty.
     */
    public int loadFiles() {
        String downloadUrl = AppUtils2.getMediaDir(this).getAbsolutePath()+"/homenet/";
        fileEntries.clear();

        File directory = new File(downloadUrl);

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.e(TAG, "Failed to create directory: " + downloadUrl);
                return 0;
            }
        }

        File[] files = directory.listFiles();
        if (files == null || files.length == 0) return 0;

        for(File file : files) {
            String fileName = file.getName();
            // Appending "_" means the user id must be followed by the separator to match.
            String userId = settings.getUserId() + "_";

            if(fileName.endsWith(".mp4") && fileName.startsWith("Kd") && fileName.contains(userId)) {
                Log.i(TAG, "fileName : " + fileName);
                try {
                    Map map = new HashMap();

                    // The character after "Kd" holds the recording type
                    String type = fileName.substring(0, 3);
                    map.put("name", fileName);
                    // Drops the first four characters of the name.
                    map.put("subname", fileName.substring(4));
                    // For a name starting "Kd2", substring(0,3) is "Kd2" and removing "Kd" leaves
                    // "2", which FileAdapter shows as the other-location label.
                    map.put("type", type.replace("Kd", ""));
                    // The text between the first "_" and the first "." must be a yyyyMMddHHmmss
                    // stamp; it is reformatted to "yyyy-MM-dd HH:mm" for display and sorting.
                    String date = fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf("."));
                    date = AppUtils2.convertDateFormat("yyyyMMddHHmmss", date, "yyyy-MM-dd HH:mm");
                    map.put("date", date);

                    fileEntries.add(map);
                } catch (Exception e) {
                    // A name that cannot be parsed skips only that file, not the whole scan.
                    Log.e(TAG, "Error processing file: " + fileName, e);
                }
            }
        }

        // Sorting before the cap keeps the 50 newest, and these are the only recordings onDestroy
        // leaves on disk.
        fileEntries.sort((o1, o2) -> compareByDate((Map) o1, (Map) o2));
        if (fileEntries.size() > 50) {
            // Copying into a new list means fileEntries is no longer a view backed by the longer
            // list.
            fileEntries = new ArrayList(fileEntries.subList(0, 50));
        }
        return fileEntries.size();
    }

    /**
     * Attached to the access-denied dialog. Setting dialog to null lets later errors show a new
     * dialog, and the user is then logged out.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
            MainApplication.logout(NewVisitorActivity.this);
        }
    };

    /**
     * Attached to general error dialogs: it dismisses the dialog, clears it, and leaves the
     * screen.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
            onBackPressed();
        }
    };

    /**
     * Null data is a network failure. A success code is handled per request key (list or detail).
     * An access-denied code leads to logout, and any other code shows an error that goes back. A
     * new message dialog is built only while dialog is null, so only one is shown at a time.
     */
    @Override
    public void onResponse(String key, String data) {
        if (data != null) {
            try {
                JSONObject responseJSON = new JSONObject(data);
                Logger.logError(responseJSON.toString());

                if (AppUtils2.getJsonString(responseJSON, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                    JSONArray resources = null;
                    if (key.equals(ApiUrls.visitorCallListCode)) {
                        if(responseJSON.has("Resources")){
                            resources = responseJSON.getJSONArray("Resources");
                        }
                        // A list response replaces both visitorItems and the adapter, adding each
                        // item to both in the same order so positions stay aligned.
                        visitorItems = new ArrayList();
                        resourceAdapter = new VisitorListAdapter(this);
                        // With no "Resources" array the loop runs zero times and an empty adapter
                        // is still attached.
                        for (int i = 0; resources != null && i < resources.length(); i++) {

                            JSONObject resource = resources.getJSONObject(i);
                            VisitorItem data1 = new VisitorItem();

                            String date = AppUtils2.formatDate(AppUtils2.getJsonString
                                            (resource,"Date_Time"),
                                    "yyyy-MM-dd HH:mm");
                            data1.setDate(date);
                            String videoId = AppUtils2.getJsonString(resource, "Visitor_Video_Id");
                            data1.setVideoId(videoId);
                            String location = AppUtils2.getJsonString(resource, "Visitor_Location");

                            // An empty location falls back to the video id. "door" in any letter
                            // case gives the door label, and any other value gives the
                            // other-location label.
                            if(TextUtils.isEmpty(location)) {
                                data1.setLocation(AppUtils2.getJsonString(resource, "Visitor_Video_Id"));
                            } else {
                                data1.setLocation(getString(location.equalsIgnoreCase("door")
                                    ? StringRes.locationDoor:StringRes.locationOther));
                            }
                            String status = AppUtils2.getJsonString(resource, "Status");
                            data1.setStatus(status);
                            visitorItems.add(data1);
                            resourceAdapter.addItem(data1);
                        }
                        listView.setAdapter(resourceAdapter);
                    } else if(key.equals(ApiUrls.visitorCallListDetailCode)){
                        // Only the first resource is used. Without "Resources" the image is
                        // cleared, while a resource without "File_Data" leaves the current image
                        // as it was.
                        if(responseJSON.has("Resources")){
                            resources = responseJSON.getJSONArray("Resources");
                            JSONObject resource = resources.getJSONObject(0);
                            if(resource.has("File_Data")){
                                    byte[] bytesDecode = AppUtils2.decodeBase64(AppUtils2.
                                        getJsonString(resource,"File_Data"));
                                // A null decode result shows a toast and keeps the previous image.
                                if (bytesDecode == null) {
                                    Toast.makeText(this, "Invalid Image", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                bitmap = null;
                                ByteArrayInputStream is = new ByteArrayInputStream(bytesDecode);
                                // decodeStream returns null for bytes that are not an image, which
                                // clears the view.
                                bitmap = BitmapFactory.decodeStream(is);
                                imageView.setImageBitmap(bitmap);
                            }
                        } else {
                            imageView.setImageBitmap(null);
                        }
                    }
                } else {
                    if (AppUtils2.getJsonString(responseJSON, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                        if (dialog==null) {
                            dialog = new MessageDialog(NewVisitorActivity.this,
                                    LayoutRes.dialogMessage,
                                    getString(StringRes.accessDeniedMessage),
                                    AppUtils2.getJsonString(responseJSON, ApiUrls.errorNameKey),
                                    dismissListener);
                            dialog.show();
                        }
                    } else {
                        progressDialog.dismissLoading();
                        if (dialog==null) {
                            dialog = new MessageDialog(NewVisitorActivity.this,
                                    LayoutRes.dialogMessage,
                                    getString(StringRes.errorMessage),
                                    AppUtils2.getJsonString(responseJSON, ApiUrls.errorNameKey),
                                    backListener);
                            dialog.show();
                        }
                    }
                }
            } catch (JSONException je) {
                Log.e(TAG, "Exception : " + je.getLocalizedMessage());
                if (dialog==null) {
                    dialog = new MessageDialog(NewVisitorActivity.this,
                            LayoutRes.dialogMessage,
                            getString(StringRes.errorMessage),
                            getString(StringRes.networkErrorMessage),
                            backListener);
                    dialog.show();
                }
            }
        } else {
            if (dialog==null) {
                dialog = new MessageDialog(NewVisitorActivity.this,
                        LayoutRes.dialogMessage,
                        getString(StringRes.errorMessage),
                        getString(StringRes.networkErrorMessage),
                        backListener);
                dialog.show();
            }
        }
    }

    /**
     * 7777 is the return from the app settings screen opened by the permission dialog. Permissions
     * are checked again: if any are still missing the screen exits, otherwise the same setup as
     * check runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==7777) {
            List missingPermissions = getMissingPermissions();
            if (missingPermissions.size()>0) {
                exitToHome();
            } else {
                loadFiles();
                recyclerView.setAdapter(new FileAdapter());
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                requestList(ApiUrls.visitorCallListCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.backBtn) {
            onBackPressed();
        } else if (id == ResourceIds.visitor) {
            visitorTab.setTextColor(ContextCompat.getColor(this, ColorRes.colorActive));
            historyTab.setTextColor(ContextCompat.getColor(this, ColorRes.colorInactive));
            visitorPanel.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hidden panel's layout space, while the footer below uses GONE to
            // give up its space.
            historyPanel.setVisibility(View.INVISIBLE);

            visitorFooter.setVisibility(View.VISIBLE);

        } else if(id == ResourceIds.history) {
            // Leaving the recordings tab pauses playback and restarts the hide timer for the play
            // button.
            if(player != null){
                if(player.isPlaying()){
                    player.pause();
                    updatePlayButton(false);
                }
                scheduleOverlayHide();
            }
            // When the adapter reports -1, meaning nothing is selected, the first entry is
            // selected and its image is requested automatically.
            if(resourceAdapter != null && resourceAdapter.getCount()>0 && resourceAdapter.getSelectedPosition()==-1){
                resourceAdapter.selectPosition(0);
                requestFileData(0);
            }
            visitorTab.setTextColor(ContextCompat.getColor(this, ColorRes.colorInactive));
            historyTab.setTextColor(ContextCompat.getColor(this, ColorRes.colorActive));
            visitorPanel.setVisibility(View.INVISIBLE);
            historyPanel.setVisibility(View.VISIBLE);

            visitorFooter.setVisibility(View.GONE);
        }
    }

    /**
     * settings must exist before check, because loadFiles reads the user id from it, and initViews
     * must run after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activityNewVisitor);
        AppUtils2.setupActivity(this);
        AppUtils2.setupActivity(this);

        settings = new HomeNetPrefs(this);
        progressDialog = new LoadingDialog(this);
        initViews();

        check();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The name set is built on this thread before the cleanup thread starts, so the deletion
        // works from a fixed snapshot.
        if (player != null) {
            player.release();
        }

        // Remove recordings that are no longer listed, off the main thread
        HashSet usedNames = (HashSet)fileEntries.stream().map(map -> NewVisitorActivity.getFileName((Map)map)).collect(Collectors.toCollection(HashSet::new));
        new Thread(() -> cleanUp(usedNames)).start();
    }

    /**
     * Only records the invitation; check runs again in the next onResume.
     */
    @Override
    public void onInvited(String remoteId, String metadata, String displayMode) {
        super.onInvited(remoteId, metadata, displayMode);
        Log.d(TAG, "onInvited::" + remoteId + "("+ metadata + ") metadata:" + displayMode);
        invited = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Any denial brings up a non-cancelable dialog that either opens the app settings (answered as
     * 7777) or exits. An empty grantResults array, as from an interrupted request, falls through
     * to the normal setup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode==1234) {
            if (grantResults.length>0) {
                boolean granted = true;
                for (int perm : grantResults) {
                    if (perm!=PackageManager.PERMISSION_GRANTED) granted = false;
                }
                if (!granted) {
                    new AlertDialog.Builder(this)
                            .setMessage(StringRes.permissionDeniedMessage)
                            .setPositiveButton(StringRes.goToSettings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent;
                                    try {
                                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    }
                                    if (intent!=null) startActivityForResult(intent, 7777);
                                }
                            }).setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitToHome();
                        }
                    }).setCancelable(false).create().show();
                    return;
                }
            }

            loadFiles();
            recyclerView.setAdapter(new FileAdapter());
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            requestList(ApiUrls.visitorCallListCode);
        }
    }

    /**
     * Reloads the file list on every resume but refreshes the adapter only when the count changed.
     * For example, 12 before and 13 now refreshes it, while a different set with the same count
     * does not. It then reloads the last played recording and reruns check after an invitation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // -1 marks "no adapter yet", for example while permissions are still pending.
        int oldCount = (recyclerView!=null && recyclerView.getAdapter()!=null)
                ? recyclerView.getAdapter().getItemCount() : -1;
        int count = loadFiles();
        if (recyclerView!=null && recyclerView.getAdapter()!=null &&
                oldCount!=count) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        if(playerView != null){
            if(playerView.getTag() != null){
                prepareVideo((String)playerView.getTag());
            }
        }

        if (invited) {
            invited = false;
            check();
        }
    }

    void initViews() {
        backButton = findViewById(ResourceIds.backBtn);
        visitorTab = findViewById(ResourceIds.visitor);
        historyTab = findViewById(ResourceIds.history);

        visitorPanel = findViewById(ResourceIds.visitorPanel);
        historyPanel = findViewById(ResourceIds.historyPanel);
        visitorFooter = findViewById(ResourceIds.visitorFooter);
        playerView = findViewById(ResourceIds.video_view);
        // Player errors go to an alert dialog, and each state change updates the play button icon.
        player = new ExoPlayManager(this, playerView) {
            @Override
            protected void onError(String error) {
                showAlertDialog("Error",error);
            }

            @Override
            protected void onStateChanged(boolean playWhenReady, int playbackState) {
                super.onStateChanged(playWhenReady, playbackState);
                updatePlayButton(isPlaying());
            }
        };

        playButton = findViewById(ResourceIds.play);
        overlayView = findViewById(ResourceIds.overlay);

        recyclerView = findViewById(ResourceIds.fileList);
        imageView = findViewById(ResourceIds.imageView);
        listView = findViewById(ResourceIds.fileList1);

        backButton.setOnClickListener(this);
        visitorTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if (resourceAdapter != null) {
                    // When selectPosition returns false, nothing is requested.
                    if(!resourceAdapter.selectPosition(position)){
                        return;
                    }
                }
                // Permissions are checked before each detail request, and a missing one triggers
                // the same 1234 request as check.
                List missingPermissions = getMissingPermissions();
                if (missingPermissions.size()>0) {
                    ActivityCompat.requestPermissions(NewVisitorActivity.this, (String[])missingPermissions.toArray(new String[missingPermissions.size()]), 1234);
                } else {
                    requestFileData(position);
                }
            }
        });

        // Toggles between pause and start, updates the icon to match, and restarts the hide timer.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(player.isPlaying()){
                    player.pause();
                    updatePlayButton(false);
                } else {
                    player.start();
                    updatePlayButton(true);
                }
                scheduleOverlayHide();
            }
        });

        // A touch while playing shows the play button for two seconds. Returning true consumes the
        // event.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(player.isPlaying()){
                    playButton.setVisibility(View.VISIBLE);
                    scheduleOverlayHide();
                }
                return true;
            }
        });
    }

    /**
     * The list request sends no payload.
     */
    void requestList(String code) {
        request(code, null);
    }

    /**
     * The list code executes without an argument, the detail code only with a non-empty video id,
     * and any other code is ignored.
     */
    void request(String code, String data) {
        if (code.equals(ApiUrls.visitorCallListCode)) {
            new ApiUrls.NetworkCall(this, this, TAG, code).execute();
        } else if (code.equals(ApiUrls.visitorCallListDetailCode)) {
            if(!TextUtils.isEmpty(data)) {
                new ApiUrls.NetworkCall(this, this, TAG, code).execute(data);
            }
        }
    }

    /**
     * Shows fileEntries with the selected row in bold and the active color. Selecting a row
     * prepares its recording in the player.
     */
    class FileAdapter extends RecyclerView.Adapter {
        private int selectedPosition = -1;

        public FileAdapter() {
            select(0);
        }

        /**
         * Type 2 gives the other-location label, and any other number gives the door label.
         */
        private int getTypeLabel(int type){
            int typeLabel = StringRes.locationDoor;
            if(type == 2){
                typeLabel = StringRes.locationOther;
            }
            return typeLabel;
        }

        public void bindItem(ViewHolder holder, int position) {
            Map item = (Map)fileEntries.get(position);
            // The type is the single character parsed in loadFiles, so a non-digit makes
            // Integer.valueOf throw.
            int type = Integer.valueOf((String)item.get("type"));
            holder.nameView.setText(getTypeLabel(type));
            holder.dateView.setText((String)item.get("date"));
            int color = ContextCompat.getColor(NewVisitorActivity.this, (position==selectedPosition)?ColorRes.colorActive:ColorRes.colorDefault);
            holder.nameView.setTextColor(color);
            holder.dateView.setTextColor(color);
            int style = (position==selectedPosition)?Typeface.BOLD:Typeface.NORMAL;
            holder.nameView.setTypeface(null, style);
            holder.dateView.setTypeface(null, style);
            // Stops playback first, then selects the row by its current adapter position rather
            // than the position it was bound with.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(player.isPlaying()){
                        player.stop();
                    }
                    select(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.listItemFile, parent, false);
            NewVisitorActivity.FileAdapter.ViewHolder vh = new NewVisitorActivity.FileAdapter.ViewHolder(v);
            return vh;
        }

        /**
         * Selecting the row that is already selected does nothing, so it is not reloaded. An
         * out-of-range position, such as 0 on an empty list in the constructor, is logged and no
         * video is prepared, but the highlight still moves and the list is redrawn.
         */
        public void select(int position) {
            if (selectedPosition==position) return;
            selectedPosition = position;
            String name = null;
            try {
                Map item = (Map)fileEntries.get(position);
                name = (String)item.get("name");
            } catch (Exception e) {
                Logger.logError("NewVisitorActivity.setSelection error:" + e.getMessage());
            }
            if (!TextUtils.isEmpty(name)) prepareVideo(name);
            this.notifyDataSetChanged();
        }

        /**
         * Same 50-entry cap as loadFiles.
         */
        @Override
        public int getItemCount() {
            int size = fileEntries.size();
            return (size>50)?50:size;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder)holder, position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout container;
            TextView nameView, dateView;

            public ViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(ResourceIds.container);
                nameView = itemView.findViewById(ResourceIds.name);
                dateView = itemView.findViewById(ResourceIds.date);
            }
        }
    }
}
