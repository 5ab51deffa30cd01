/*
 * Reactive access to stored VoiceCmd rows: list queries come back as Flowables, inserting a batch
 * as a Completable, and counting or clearing the table as Singles.
 */
package com.kd.One.Main.voice.db.dao;

import com.kd.One.Main.voice.db.entities.VoiceCmd;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

public interface VoiceDao {
    Flowable<List<VoiceCmd>> getAll();

    Flowable<List<VoiceCmd>> get(String cmd);

    Completable insertVoiceCmds(final List<VoiceCmd> cmds);

    Flowable<List<VoiceCmd>> getLike(String cmd);

    Single<Integer> getCount();

    Single<Integer> deleteAll();

}
