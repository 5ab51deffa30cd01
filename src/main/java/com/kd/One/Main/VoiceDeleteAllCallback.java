/*
 * Second step of the command reload: after the old rows are gone, the bundled map is flattened by
 * HomeMainActivity.toVoiceCmdList and inserted with VoiceInsertCallback as the observer. An empty
 * list skips the insert, so the stored version stays 0 and the next voice tap tries the sync
 * again.
 */
package com.kd.One.Main;

import android.util.Log;

import com.kd.One.Main.voice.db.VoiceDB;
import com.kd.One.Main.voice.db.entities.VoiceCmd;
import com.kd.One.Main.voice.json.VoiceCmdMap;

import java.util.List;

class VoiceDeleteAllCallback implements VoiceDB.OnResultListener {
    final VoiceCountCallback countCallback;
    final VoiceCmdMap map;
    final int version;


    VoiceDeleteAllCallback(VoiceCountCallback countCallback, VoiceCmdMap map, int version) {
        this.countCallback = countCallback;
        this.map = map;
        this.version = version;
    }


    @Override
    public void onSuccess(Object object) {
        List<VoiceCmd> voiceList = this.countCallback.activity.toVoiceCmdList(map);
        if (voiceList.size() > 0) {
            VoiceDB.insert(this.countCallback.activity,voiceList , new VoiceInsertCallback(this));
        }
    }


    @Override
    public void onError(Throwable e) {
        Log.e("VOICE", "DeleteAll error:" + e.getMessage());
        this.countCallback.activity.showError(e);
    }
}
