package com.kd.One.Main.voice.db.dao;

import com.kd.One.Main.voice.db.entities.VoiceCmd;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import q6.f_2;

/**
 * Data access for stored voice commands. get matches cmd exactly; getLike passes its argument to
 * SQL LIKE unchanged.
 */
public interface VoiceDao {
    f_2<List<VoiceCmd>> getAll();

    f_2<List<VoiceCmd>> get(String cmd);

    Completable insertVoiceCmds(final List<VoiceCmd> cmds);

    f_2<List<VoiceCmd>> getLike(String cmd);

    Single<Integer> getCount();

    Single<Integer> deleteAll();

}
