/*
 * Keeps one process-wide controller that forwards chat events to a single registered
 * ChatActionListener, plus one shared sound player. Each forwarding method does nothing while no
 * listener is set, so events that arrive then are dropped, not queued. Setting a new listener
 * replaces the old one, and setting null unregisters it.
 */
package cn.pelderix.meetoftuhao.controller;

import android.media.MediaPlayer;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.listener.ChatActionListener;

import frame.util.Logger;

/**
 * Passes IM and message events to the chat page that is open, if any.
 */
public class ChatPageController {

	private static ChatPageController instance;
	private static MediaPlayerManager mediaPlayerManager;

	private ChatActionListener listener;

	private ChatPageController() {
	}

	/**
	 * Synchronized, so two threads racing on first use still get the same instance.
	 */
	public static synchronized ChatPageController getInstance() {
		if (instance == null) {
			instance = new ChatPageController();
		}
		return instance;
	}

	/**
	 * Created lazily under the class lock, like the controller, and shared by every caller.
	 */
	public static synchronized MediaPlayerManager getMediaPlayerManager() {
		if (mediaPlayerManager == null) {
			mediaPlayerManager = new MediaPlayerManager();
		}
		return mediaPlayerManager;
	}

	public void setListener(ChatActionListener listener) {
		this.listener = listener;
	}

	/** chat info was cached under cacheKey */
	public void refresh(String cacheKey) {
		if (listener != null) {
			listener.onChatInfoLoaded(cacheKey);
		}
	}

	/** the IM connection came up */
	public void onConnected() {
		if (listener != null) {
			listener.sendCachedMessages();
		}
	}

	/** the user asked to call this user back */
	public void callBack(User user) {
		if (listener != null) {
			listener.onUserSelected(user);
		}
	}

	/** the message limit was reached; payFlag is the key of the cleared pay state */
	public void cancel(String payFlag) {
		if (listener != null) {
			listener.onUiRefresh(payFlag);
		}
	}

	/** plays one sound file at a time */
	public static class MediaPlayerManager {
		private MediaPlayer player;

		/**
		 * Stops and releases any earlier player first, so at most one sound plays at a time. If
		 * setup fails, the new player is released too and the error is only logged.
		 */
		public synchronized void play(String path) {
			stop();
			player = new MediaPlayer();
			try {
				player.setDataSource(path);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Releases the native player once the sound ends and clears the field for
						// the next play.
						stop();
					}
				});
				// prepare is the blocking form, so play returns only after the file is ready;
				// called on the main thread, it holds up the UI for that time.
				player.prepare();
				player.start();
			} catch (Exception e) {
				Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage());
				stop();
			}
		}

		/**
		 * Does nothing when no player is held, so it can be called again after a sound has already
		 * ended.
		 */
		public synchronized void stop() {
			if (player != null) {
				player.release();
				player = null;
			}
		}
	}
}
