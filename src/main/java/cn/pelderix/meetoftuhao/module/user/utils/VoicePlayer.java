/*
 * Wraps a single MediaPlayer. Each play releases the previous player and prepares a new one
 * asynchronously. The prepared, completion and error callbacks act only if they come from the
 * player still held. Completion and error both release the player and report onPlayComplete, while
 * stop and pause report nothing.
 */
package cn.pelderix.meetoftuhao.module.user.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import frame.util.Logger;

/**
 * Plays one voice clip at a time from a URI. {@link #play(Uri)} always starts from the beginning;
 * the listener hears when playing starts and when it has ended (finished, or failed).
 */
public class VoicePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = VoicePlayer.class.getSimpleName();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private VoicePlayListener listener;

    public VoicePlayer(Context context) {
        // The application context, when there is one, keeps the player from holding on to an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setListener(VoicePlayListener listener) {
        this.listener = listener;
    }

    public void play(Uri uri) {
        release();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // Assigned before preparing, so the callbacks below can tell this player from any released
        // one.
        player = mediaPlayer;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            release();
            // reported after the caller has finished its own bookkeeping for this play
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reports only when no newer play has set a player since, so a stale failure
                    // does not end a clip that has begun.
                    if (player == null) {
                        notifyComplete();
                    }
                }
            });
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A player released by a newer play may still deliver its callback; such a callback is
        // ignored.
        if (mp != player) {
            return;
        }
        mp.start();
        if (listener != null) {
            listener.onPlayStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        release();
        notifyComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            Logger.log(TAG, String.valueOf(what));
            release();
            notifyComplete();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and completion is not reported twice.
        return true;
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onPlayComplete();
        }
    }

    private void release() {
        if (player != null) {
            MediaPlayer old = player;
            // Cleared before stopping, so no later callback from this player matches player again.
            player = null;
            try {
                old.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            old.release();
        }
    }

    public interface VoicePlayListener {
        void onPlayStart();

        void onPlayComplete();
    }
}
