/*
 * Runs a MediaPlayer on the thread of the given Looper. Public methods may be called from another
 * thread: they update atomic state at once and post a message, and handleMessage then does the
 * player work on the looper thread. The atomic fields are the state shared by both sides. Results
 * go back to mainThreadHandler as PUBLIC_MSG codes for play completed or failed, initialized, and
 * torn down. A track is either loaded with initAudio and then started with play(), or loaded and
 * started in one step by play(path or uri); pause, stop, seekTo and position act on the current
 * track, and quiteOnDestroy drops pending work and releases the player.
 */
package com.cyvelor.common.mediaplayerwrapper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaPlayerHandler extends Handler implements MediaPlayer.OnCompletionListener {
    /**
     * Internal codes, handled only by handleMessage on the looper thread.
     */
    private static final int MSG_PLAY_AUDIO = 0;
    private static final int MSG_INIT_AUDIO = 1;
    private static final int MSG_PLAY_INITIALIZED_AUDIO = 2;
    private static final int MSG_STOP = 3;
    private static final int MSG_PAUSE = 4;
    private static final int MSG_UPDATE_POSITION = 6;
    private static final int MSG_SEEK_POSITION = 7;
    private static final int MSG_ON_DESTROY = 8;

    /**
     * Codes placed in Message.what for mMainThreadHandler; PLAY_COMPLETED is also sent when
     * starting a track fails.
     */
    static final int PUBLIC_MSG_PLAY_COMPLETED = 0;
    static final int PUBLIC_MSG_INITIALIZED = 1;
    static final int PUBLIC_MSG_QUIT_ON_DESTROY = 3;

    MediaPlayer mediaPlayer = null;
    /**
     * Needed only for Uri sources; the two-argument constructor leaves it null, so a Uri play or
     * init then takes the error path with "context null".
     */
    SoftReference<Context> contextSR;
    /**
     * Written on both the caller thread and the looper thread, hence atomics; the caller-side
     * methods record the intended state before the looper thread acts.
     */
    AtomicBoolean mPlaying = new AtomicBoolean(false);
    AtomicBoolean mInitialized = new AtomicBoolean(false);
    AtomicInteger mDuration = new AtomicInteger(0);
    AtomicInteger mPosition = new AtomicInteger(0);
    AtomicBoolean mErrorHappened = new AtomicBoolean(false);
    Handler mMainThreadHandler;
    public MediaPlayerHandler(Looper looper, Handler mainThreadHandler) {
        super(looper);
        mMainThreadHandler = mainThreadHandler;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
    }

    public MediaPlayerHandler(Looper looper, Handler mainThreadHandler, Context context) {
        super(looper);
        mMainThreadHandler = mainThreadHandler;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        contextSR = new SoftReference<>(context);
    }

    public boolean isPlaying() {
        return mPlaying.get();
    }

    public boolean playerReady() {
        return mInitialized.get();
    }

    public int duration() {
        return mDuration.get();
    }

    public void seekTo(int msec) {
        // The target is stored before the message is handled, so a position() call made at once
        // already reports it; the looper thread may later overwrite it, with 0 on error.
        mPosition.set(msec);
        Message msg = Message.obtain(this);
        msg.what = MSG_SEEK_POSITION;
        msg.arg1 = msec;
        msg.sendToTarget();
    }

    public int position() {
        // Asks the looper thread to refresh mPosition but returns the value cached so far, so the
        // refreshed value shows only on a later call. Example: with 4000 ms cached and playback at
        // 5000 ms, this call returns 4000, and a call made after the message ran returns about
        // 5000.
        Message msg = Message.obtain(this);
        msg.what = MSG_UPDATE_POSITION;
        msg.sendToTarget();
        return mPosition.get();
    }

    public boolean errorHappend() {
        return mErrorHappened.get();
    }

    public void play(String path) {
        // Set before the message so isPlaying() is true at once; playAudioInternal sets it back to
        // false on failure.
        mPlaying.set(true);
        Message msg = Message.obtain(this);
        msg.what = MSG_PLAY_AUDIO;
        msg.obj = path;
        msg.sendToTarget();
    }

    public void play(Uri uri) {
        mPlaying.set(true);
        Message msg = Message.obtain(this);
        msg.what = MSG_PLAY_AUDIO;
        msg.obj = uri;
        msg.sendToTarget();
    }

    public void initAudio(String path) {
        Message msg = Message.obtain(this);
        msg.what = MSG_INIT_AUDIO;
        msg.obj = path;
        msg.sendToTarget();
    }

    public void initAudio(Uri uri) {
        Message msg = Message.obtain(this);
        msg.what = MSG_INIT_AUDIO;
        msg.obj = uri;
        msg.sendToTarget();
    }

    public void play() {
        mPlaying.set(true);
        Message msg = Message.obtain(this);
        if(msg == null)
            return;
        msg.what = MSG_PLAY_INITIALIZED_AUDIO;
        msg.sendToTarget();
    }

    public void pause() {
        mPlaying.set(false);
        Message msg = Message.obtain(this);
        msg.what = MSG_PAUSE;
        msg.sendToTarget();
    }

    public void stop() {
        mPlaying.set(false);
        Message msg = Message.obtain(this);
        msg.what = MSG_STOP;
        msg.sendToTarget();
    }

    public void quiteOnDestroy() {
        // A null token removes every pending callback and message of this handler, so queued play
        // or seek work does not run ahead of the teardown.
        removeCallbacksAndMessages(null);
        Message msg = Message.obtain(this);
        msg.what = MSG_ON_DESTROY;
        msg.sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes not listed here are ignored.
        switch(msg.what) {
            case MSG_PLAY_AUDIO:
                playAudioInternal(msg.obj);
                break;
            case MSG_INIT_AUDIO:
                initAudioInternal(msg.obj);
                break;
            case MSG_PLAY_INITIALIZED_AUDIO:
                playInitializedAudioInternal();
                break;
            case MSG_STOP:
                stopAudioInternal();
                break;
            case MSG_PAUSE:
                pauseAudioInternal();
                break;
            case MSG_SEEK_POSITION:
                seekPositionInternal(msg.arg1);
                break;
            case MSG_UPDATE_POSITION:
                updatePositionInternal();
                break;
            case MSG_ON_DESTROY:
                quitOnDestroy();
                break;
        }
    }
    private void playAudioInternal(Object path) {
        try {
            // After an earlier failure the old player is released and replaced, with the
            // completion listener attached to the new one; errors from release are ignored because
            // that player is discarded anyway.
            if(mErrorHappened.get()) {
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(this);
            }

            mErrorHappened.set(false);

            // Stopping and resetting returns a used player to the idle state, from which
            // setDataSource can be called.
            if(mediaPlayer.isPlaying())
                mediaPlayer.stop();

            mediaPlayer.reset();

            if (path instanceof String) {
                mediaPlayer.setDataSource((String)path);
            } else if(path instanceof Uri) {
                if(contextSR == null)
                    throw new Exception("context null");
                Context context = contextSR.get();
                if(context == null)
                    throw new Exception("context null");
                mediaPlayer.setDataSource(context, (Uri)path);
            }
            else {
                throw new Exception("wrong param passed to player");
            }

            mediaPlayer.setLooping(false);
            // prepare() blocks the looper thread until the source is ready, so later messages wait
            // behind it.
            mediaPlayer.prepare();
            mediaPlayer.start();

            mPlaying.set(true);
            mInitialized.set(true);
            mDuration.set(mediaPlayer.getDuration());
            mPosition.set(0);
        } catch (Exception e) {
            mErrorHappened.set(true);
            mPlaying.set(false);
            mPosition.set(0);

            sendMsgToMainThread(PUBLIC_MSG_PLAY_COMPLETED);
        }
    }

    private void seekPositionInternal(int position) {
        // While in error the player state is unknown, so the seek is skipped and the position
        // reads 0.
        if(mErrorHappened.get()) {
            mPosition.set(0);
            return;
        }
        try {
            mediaPlayer.seekTo(position);
            mPosition.set(position);
        } catch (Exception e) {
            mPosition.set(0);
            System.out.println(e);
        }
    }

    private void initAudioInternal(Object path) {
        try {
            if(mErrorHappened.get()) {
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(this);
            }

            mErrorHappened.set(false);

            // reset returns the player to the idle state that setDataSource requires, whatever
            // track it held.
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();

            if (path instanceof String) {
                mediaPlayer.setDataSource((String) path);
            } else if(path instanceof Uri) {
                if(contextSR == null)
                    throw new Exception("context null");
                Context context = contextSR.get();
                if(context == null)
                    throw new Exception("context null");
                mediaPlayer.setDataSource(context, (Uri)path);
            }
            else {
                throw new Exception("wrong param passed to player");
            }

            // Prepared but not started; play() starts it later from position 0.
            mediaPlayer.prepare();

            mPlaying.set(false);
            mInitialized.set(true);
            mDuration.set(mediaPlayer.getDuration());
            mPosition.set(0);

            // Sent only on success; a failure only sets mErrorHappened and sends nothing to the
            // main thread.
            sendMsgToMainThread(PUBLIC_MSG_INITIALIZED);
        } catch (Exception e) {
            System.out.println(e);
            mErrorHappened.set(true);
        }
    }

    private void playInitializedAudioInternal() {
        // Undoes the true that play() set on the caller thread, since nothing was started.
        if(mErrorHappened.get()) {
            mPlaying.set(false);
            return;
        }
        // An already playing player is left alone; start resumes from the paused or seeked
        // position, which is then read back into mPosition.
        if(!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            mPosition.set(mediaPlayer.getCurrentPosition());
            mPlaying.set(true);
        }
    }

    private void pauseAudioInternal() {
        if(mErrorHappened.get())
            return;
        if(mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // The paused position is cached here; updatePositionInternal refreshes only while
            // playing, so position() keeps returning this value.
            mPosition.set(mediaPlayer.getCurrentPosition());
        }
        mPlaying.set(false);
    }

    private void stopAudioInternal() {
        if(mErrorHappened.get())
            return;
        // A player that is already paused keeps its position, and only mPlaying changes.
        if(mediaPlayer.isPlaying()) {
            // Paused at the start rather than stopped: a stopped player needs prepare() before
            // play() can start it again.
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            mPosition.set(0);
        }
        mPlaying.set(false);
    }

    private void quitOnDestroy() {
        try {
            // Teardown ignores mErrorHappened and catches any failure, so QUIT_ON_DESTROY is sent
            // whether or not release succeeded.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        } catch (Exception e) {
            System.out.println(e);
        }

        sendMsgToMainThread(PUBLIC_MSG_QUIT_ON_DESTROY);
    }

    private void updatePositionInternal() {
        if(mErrorHappened.get())
            return;
        // The position moves only while the player is playing, so a paused or stopped position
        // stays as cached.
        if(mediaPlayer.isPlaying())
            mPosition.set(mediaPlayer.getCurrentPosition());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A completed track reads as stopped at position 0 before the main thread hears of it.
        mPlaying.set(false);
        mPosition.set(0);

        sendMsgToMainThread(PUBLIC_MSG_PLAY_COMPLETED);
    }

    private void sendMsgToMainThread(int what) {
        // With no main-thread handler the result is dropped.
        if(mMainThreadHandler != null) {
            Message msgToMainThread = Message.obtain(mMainThreadHandler);
            msgToMainThread.what = what;
            msgToMainThread.sendToTarget();
        }
    }
}
