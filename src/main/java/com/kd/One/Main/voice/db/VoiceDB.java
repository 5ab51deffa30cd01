/*
 * Room database of stored voice commands, opened once per process as a shared instance. Its static
 * helpers run each DAO query on the io scheduler and deliver the result to a listener on the
 * Android main thread. The Context passed in is used only to build the instance on first use.
 * Because destructive migration is enabled, the database is rebuilt empty when its schema version
 * changes.
 */
package com.kd.One.Main.voice.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.kd.One.Main.voice.db.dao.VoiceDao;
import com.kd.One.Main.voice.db.entities.VoiceCmd;

import java.util.List;

import org.reactivestreams.Subscription;

import io.reactivex.CompletableObserver;
import io.reactivex.FlowableSubscriber;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class VoiceDB extends RoomDatabase {
    private static VoiceDB INSTANCE;

    /**
     * Locks on every call, even after the instance exists. The build uses the application context,
     * so the static field holds no Activity. Later calls ignore their context argument.
     */
    public static VoiceDB getInstance(Context context) {

        synchronized (VoiceDB.class) {
            if (INSTANCE == null) {
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(), VoiceDB.class, "voice.db").fallbackToDestructiveMigration().build();
            }
        }
        return INSTANCE;
    }

    /**
     * Delivers the DAO's count through onSuccess as an Integer. The Disposable is dropped, so
     * callers get no handle for cancelling the query.
     */
    public static void getCount(Context context, OnResultListener onResultListener) {
        getInstance(context).useVoiceDao()
                .getCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        onResultListener.onSuccess(integer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onResultListener.onError(e);
                    }
                });
    }

    /**
     * Same pattern as getCount: onSuccess receives the Integer that the DAO's deleteAll emits.
     */
    public static void deleteAll(Context context, OnResultListener onResultListener) {
        getInstance(context).useVoiceDao()
                .deleteAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        onResultListener.onSuccess(integer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onResultListener.onError(e);
                    }
                });
    }

    /**
     * Reads the command rows for cmd once instead of watching them, which matters because the DAO
     * returns a Flowable that would otherwise keep emitting.
     */
    public static void getVoiceCommand(Context context, String cmd, OnVoiceResultListener onVoiceResultListener) {
        getInstance(context).useVoiceDao()
                .get(cmd)
                .take(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<List<VoiceCmd>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // take(1) passes on the first list only, then cancels the observing
                        // query, so onSuccess runs once before onComplete or onError.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<VoiceCmd> voiceCmds) {
                        onVoiceResultListener.onSuccess(voiceCmds);

                    }

                    @Override
                    public void onError(Throwable t) {
                        onVoiceResultListener.onError(t);
                    }

                    @Override
                    public void onComplete() {
                        onVoiceResultListener.onComplete();
                    }
                });
    }

    /**
     * Unlike the other helpers, this passes the caller's CompletableObserver straight into the
     * chain. The caller therefore receives onSubscribe and can dispose the insert.
     */
    public static void insert(Context context, List<VoiceCmd> voiceCmds, CompletableObserver co) {
        getInstance(context).useVoiceDao()
                .insertVoiceCmds(voiceCmds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(co);
    }

    /**
     * Implemented by VoiceDB_Impl, which creates the DAO on first use and returns that same DAO
     * afterwards.
     */
    public abstract VoiceDao useVoiceDao();

    /**
     * Listener for getVoiceCommand; every method is called on the main thread.
     */
    public interface OnVoiceResultListener {

        void onSuccess(List<VoiceCmd> voiceCmds);

        void onError(Throwable e);

        void onComplete();

    }

    /**
     * Listener for getCount and deleteAll, whose Integer results arrive typed as Object.
     */
    public interface OnResultListener {

        void onSuccess(Object o);

        void onError(Throwable e);
    }

}
