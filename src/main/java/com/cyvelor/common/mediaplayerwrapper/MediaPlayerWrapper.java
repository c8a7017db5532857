/*
 * Wraps an audio player that runs on its own HandlerThread, so playback calls are serviced off the
 * caller's thread. The constructor starts that thread and builds a MediaPlayerHandler on its
 * looper, handing it mHandler so that its replies come back through handlePlayerMessage on the
 * thread that created the wrapper. Public methods forward to mPlayerHandler and fall back to
 * defaults (nothing done, false, 0, or true for errorHappend) once it is null. Starting playback
 * also starts an UpdateTask that fires updatePlayerState about every 200 ms until playback
 * completes or quiteOnDestroy runs.
 */
package com.cyvelor.common.mediaplayerwrapper;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.lang.ref.SoftReference;

public class MediaPlayerWrapper
{
    /**
     * audioInitialized and playCompleted arrive through mHandler on the thread that built the
     * wrapper, while updatePlayerState arrives through AsyncTask progress updates on the main
     * thread.
     */
    public interface Callback
    {
        void audioInitialized();
        void playCompleted();
        void updatePlayerState();
    }
    MediaPlayerHandler mPlayerHandler;
    HandlerThread mPlayerThread;
    /**
     * Field initializers run before the constructor body, so this is already non-null when passed
     * to MediaPlayerHandler; the no-argument Handler constructor binds to the constructing
     * thread's Looper, which that thread must have.
     */
    Handler mHandler = new MyMainHandler(this);
    /**
     * Held softly, so the callback can be cleared under memory pressure; every use checks for null
     * and then simply skips the notification.
     */
    SoftReference<Callback> callbackSR;

    // Messages posted back by MediaPlayerHandler: 0 = play completed, 1 = audio initialized, 3 = player terminated
    void handlePlayerMessage(Message msg)
    {
        switch(msg.what)
        {
            case MediaPlayerHandler.PUBLIC_MSG_INITIALIZED:
            {
                Callback callback = callbackSR.get();
                if(callback != null)
                    callback.audioInitialized();
                break;
            }
            case MediaPlayerHandler.PUBLIC_MSG_PLAY_COMPLETED:
            {
                Callback callback = callbackSR.get();
                // The task is cancelled and dropped before notifying, so a later play() builds a
                // new UpdateTask, because an AsyncTask instance can be executed only once.
                if(updateTask != null)
                {
                    updateTask.cancel(false);
                    updateTask = null;
                }
                if(callback != null)
                    callback.playCompleted();
                break;
            }
            case MediaPlayerHandler.PUBLIC_MSG_QUIT_ON_DESTROY:
                // Once mPlayerHandler is null, every public method takes its early-return default
                // path.
                mPlayerThread.quit();
                mPlayerHandler = null;
                break;
            default:
                break;
        }
    }
    /**
     * Static and softly linked, so queued messages do not keep the wrapper strongly reachable; if
     * it has been collected, the message is dropped.
     */
    static class MyMainHandler extends Handler
    {
        MyMainHandler(MediaPlayerWrapper inst)
        {
            wrapperSR = new SoftReference<>(inst);
        }

        SoftReference<MediaPlayerWrapper> wrapperSR;
        @Override
        public void handleMessage(Message msg)
        {
            MediaPlayerWrapper inst = wrapperSR.get();
            if(inst != null)
                inst.handlePlayerMessage(msg);
        }
    }

    public void quiteOnDestroy()
    {
        if(mHandler != null)
        {
            // A null token removes every pending callback and message; mHandler is then nulled,
            // although MediaPlayerHandler still holds the reference it was given.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if(mPlayerHandler != null)
            mPlayerHandler.quiteOnDestroy();
        if(updateTask != null)
        {
            updateTask.cancel(false);
            updateTask = null;
        }
    }
    public MediaPlayerWrapper(Context context, Callback callback)
    {
        callbackSR = new SoftReference<>(callback);
        mPlayerThread = new HandlerThread("Player Thread");
        mPlayerThread.start();
        mPlayerHandler = new MediaPlayerHandler(mPlayerThread.getLooper(), mHandler, context);
    }
    public void initAudio(String path)
    {
        if(mPlayerHandler == null)
            return;
        mPlayerHandler.initAudio(path);
    }
    public void initAudio(Uri uri)
    {
        if(mPlayerHandler == null)
            return;
        mPlayerHandler.initAudio(uri);
    }
    public boolean playerReady()
    {
        if(mPlayerHandler == null)
            return false;
        return mPlayerHandler.playerReady();
    }

    public boolean isPlaying()
    {
        if(mPlayerHandler == null)
            return false;
        return mPlayerHandler.isPlaying();
    }
    public void pause()
    {
        if(mPlayerHandler == null)
            return;
        mPlayerHandler.pause();
    }
    public void stop()
    {
        if(mPlayerHandler != null)
            mPlayerHandler.stop();
    }

    public void play()
    {
        if(mPlayerHandler == null)
            return;
        // Returns if already playing, so neither playback nor the update task is restarted; the
        // Uri and path overloads have no such check.
        if(mPlayerHandler.isPlaying())
            return;
        mPlayerHandler.play();

        // Only one polling task exists at a time; it keeps running across pause and stop until a
        // play-completed message or teardown cancels it.
        if(updateTask == null)
        {
            updateTask = new UpdateTask(this);
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    public void play(Uri uri)
    {
        if(mPlayerHandler == null)
            return;
        mPlayerHandler.play(uri);
        if(updateTask == null)
        {
            updateTask = new UpdateTask(this);
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    public void play(String path)
    {
        if(mPlayerHandler == null)
            return;
        mPlayerHandler.play(path);
        if(updateTask == null)
        {
            updateTask = new UpdateTask(this);
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    public int duration()
    {
        if(mPlayerHandler == null)
            return 0;
        return mPlayerHandler.duration();
    }
    public int position()
    {
        if(mPlayerHandler == null)
            return 0;
        return mPlayerHandler.position();
    }
    public boolean errorHappend()
    {
        // A wrapper whose player handler is gone reports an error.
        if(mPlayerHandler == null)
            return true;
        return mPlayerHandler.errorHappend();
    }
    public void seekTo(int pos)
    {
        if(mPlayerHandler != null)
            mPlayerHandler.seekTo(pos);
    }
    UpdateTask updateTask;
    static class UpdateTask extends  AsyncTask<Void, Void, Void>
    {
        SoftReference<MediaPlayerWrapper> wrapperSR;

        public UpdateTask(MediaPlayerWrapper inst)
        {
            wrapperSR = new SoftReference<>(inst);
        }

        /**
         * AsyncTask runs this on the main thread for each publishProgress call.
         */
        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
            MediaPlayerWrapper inst = wrapperSR.get();
            if(inst == null)
                return;
            inst.updateProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // cancel(false) does not interrupt the sleep, so the loop exits within about 200 ms of
            // cancellation, roughly five ticks per second until then; any exception from sleep is
            // ignored and the loop continues.
            while( !isCancelled() )
            {
                publishProgress();
                try
                {
                    Thread.sleep(200);
                }
                catch (Exception ex)
                {}
            }
            return null;
        }
    }

    void updateProgress()
    {
        Callback callback = callbackSR.get();
        if(callback != null)
            callback.updatePlayerState();
    }
}
