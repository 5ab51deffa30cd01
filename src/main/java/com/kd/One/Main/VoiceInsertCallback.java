/*
 * Last step of the command reload: once VoiceDB finishes inserting, stores the new version under
 * "voiceCmdVersion", which is what lets onClickVoice start recognition. An insert error leaves
 * that version at 0 and shows the error as a popup.
 */
package com.kd.One.Main;

import android.util.Log;

import app.network.Logger;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

class VoiceInsertCallback implements CompletableObserver {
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
    public void onSubscribe(Disposable disposable) {  }
}
