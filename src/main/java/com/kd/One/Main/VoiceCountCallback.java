/*
 * Decides whether the voice command database needs reloading once VoiceDB reports its row count.
 * The bundled command JSON is parsed with Gson and its version compared with the stored one; a
 * reload is needed when the table is empty, no version is stored, or the bundled version is newer
 * (stored 3, bundled 4 reloads; stored 4, bundled 4 with rows present does nothing). The stored
 * version is reset to 0 first, so onClickVoice treats voice as not ready until VoiceInsertCallback
 * stores the new one. Rows are deleted only when some exist; otherwise the delete callback runs
 * directly.
 */
package com.kd.One.Main;

import android.util.Log;

import network.DependencyProvider;
import app.network.HomeNetPrefs;
import app.network.Logger;

import com.kd.One.Main.voice.db.VoiceDB;
import com.kd.One.Main.voice.json.VoiceCmdMap;

import com.google.gson.Gson;

class VoiceCountCallback implements VoiceDB.OnResultListener {
    final HomeMainActivity activity;
    final HomeNetPrefs prefs;

    VoiceCountCallback(HomeMainActivity activity, HomeNetPrefs prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onSuccess(Object object) {
        // A non-Integer result would throw before the try block.
        int count = (Integer) object;
        try {
            String loadVoiceMapJson = DependencyProvider.loadVoiceMapJson(this.activity);

            VoiceCmdMap vcm = (VoiceCmdMap) new Gson().fromJson(loadVoiceMapJson, VoiceCmdMap.class);
            int curVersion = this.prefs.getInt("voiceCmdVersion");
            int newVersion = vcm.getVersion();

            Logger.logDebugTagged("VOICE", "getCount=" + count);
            Logger.logDebugTagged(
                    "VOICE", "cur(" + curVersion + ") ver(" + newVersion + ")");

            if (count <= 0 || curVersion <= 0 || curVersion < newVersion) {
                VoiceDB.OnResultListener deleteAllCallback =
                        new VoiceDeleteAllCallback(this, vcm, newVersion);

                prefs.putInt("voiceCmdVersion", 0);
                if (count > 0) {
                    VoiceDB.deleteAll(activity, deleteAllCallback);
                } else {
                    deleteAllCallback.onSuccess(null);
                }
            }
        } catch (Exception e) {
            Log.e("VOICE", "LoadVoiceMap error:" + e.getMessage());

            // Parsing or loading failures only show a popup; the stored version is left unchanged.
            activity.showMessage(e.getMessage());
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e("VOICE", "getCount error:" + e.getMessage());
        activity.showError(e);
    }
}
