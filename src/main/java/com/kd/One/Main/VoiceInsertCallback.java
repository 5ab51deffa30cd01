package com.kd.One.Main;

import android.util.Log;

import app.network.Logger;

import q6.c_2;

/**
 * Sync step three. The new version is stored only after the insert completes, which is what marks
 * the commands ready for onClickVoice.
 */
class VoiceInsertCallback implements c_2 {
    final VoiceDeleteAllCallback deleteAllCallback;

    VoiceInsertCallback(VoiceDeleteAllCallback deleteAllCallback) {
        this.deleteAllCallback = deleteAllCallback;
    }

    @Override
    public void onComplete() {
        Logger.logDebugTagged("VOICE",
                "Insert Complete: " + this.deleteAllCallback.version);

        this.deleteAllCallback.countCallback.prefs
                .putInt("voiceCmdVersion", this.deleteAllCallback.version);
    }

    @Override
    public void onError(Throwable e) {
        Log.e("VOICE", "Insert Error: " + e.getMessage());
        this.deleteAllCallback.countCallback.activity.showError(e);
    }

    @Override
    public void onSubscribe(t6.c_2 disposable) {  }
}
