/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc.RtcEngine). No audio is sent or received and no
 * server is reached: the engine keeps the channel state on the device and answers through the
 * handler given to create(), on the main thread, after the call that caused the event returns.
 * joinChannel answers onJoinChannelSuccess and then onRtcStats every two seconds while in the
 * channel; leaveChannel answers onLeaveChannel with the seconds spent in the channel.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class RtcEngine {
    /** Return codes of this stand-in, as the SDK's: 0 ok, negative on error. */
    private static final int ERR_OK = 0;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_REFUSED = -5;

    /** Audio routes reported by onAudioRouteChanged. */
    private static final int AUDIO_ROUTE_EARPIECE = 1;
    private static final int AUDIO_ROUTE_SPEAKERPHONE = 3;

    private static final long STATS_PERIOD_MS = 2000;

    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String channel;
    private long joinedAt;
    private boolean speakerphone;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** Creates the one engine of the app, or returns it if it exists already. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        // appId is never read here, while the SDK binds the engine to that App ID.
        if (context == null || handler == null) {
            throw new IllegalArgumentException("context and handler are required");
        }
        if (instance == null) {
            instance = new RtcEngine(handler);
        }
        return instance;
    }

    /** Releases the engine: no callback comes after this. */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.mainHandler.removeCallbacksAndMessages(null);
            instance.channel = null;
            instance = null;
        }
    }

    public int setChannelProfile(int profile) {
        // Only a negative profile is refused, and the profile is not kept, while the SDK switches
        // the channel to the profile given.
        if (profile < 0) {
            return ERR_INVALID_ARGUMENT;
        }
        return ERR_OK;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.length() == 0) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_REFUSED;
        }
        final long requestedAt = SystemClock.elapsedRealtime();
        channel = channelName;
        // With uid 0, the uid is made on the device from the channel name's hash and the join
        // time, masked to be non-negative, while the SDK has its server assign one. The token and
        // optionalInfo are not read.
        final int joinedUid = optionalUid != 0 ? optionalUid : (channelName.hashCode() ^ (int) requestedAt) & 0x7fffffff;
        joinedAt = requestedAt;
        final String joined = channelName;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(joined, joinedUid,
                        (int) (SystemClock.elapsedRealtime() - requestedAt));
            }
        });
        mainHandler.postDelayed(statsTick, STATS_PERIOD_MS);
        return ERR_OK;
    }

    public int leaveChannel() {
        if (channel == null) {
            return ERR_OK;
        }
        mainHandler.removeCallbacks(statsTick);
        final IRtcEngineEventHandler.RtcStats stats = currentStats();
        channel = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(stats);
            }
        });
        return ERR_OK;
    }

    public int muteLocalAudioStream(boolean muted) {
        // muted is ignored because no audio flows in this stub, while the SDK stops or resumes
        // sending the local microphone.
        return ERR_OK;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        if (speakerphone == enabled) {
            return ERR_OK;
        }
        speakerphone = enabled;
        if (channel != null) {
            final int route = enabled ? AUDIO_ROUTE_SPEAKERPHONE : AUDIO_ROUTE_EARPIECE;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onAudioRouteChanged(route);
                }
            });
        }
        return ERR_OK;
    }

    private IRtcEngineEventHandler.RtcStats currentStats() {
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        return stats;
    }

    private final Runnable statsTick = new Runnable() {
        @Override
        public void run() {
            if (channel == null) {
                return;
            }
            handler.onRtcStats(currentStats());
            mainHandler.postDelayed(this, STATS_PERIOD_MS);
        }
    };
}
