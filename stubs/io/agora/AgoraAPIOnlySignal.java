/*
 * Stand-in for the Agora signaling SDK (io.agora.AgoraAPIOnlySignal). No signaling server is
 * reached: the session, the channels and the invitations are kept on the device, and every event
 * goes to the CallBack given to callbackSet, on the main thread, after the call that caused it
 * returns (so a callbackSet right after login2 still gets the login answer).
 *
 * - login2 answers onLoginSuccess (onLoginFailed for an empty account); logout answers onLogout.
 * - channelJoin/channelLeave answer onChannelJoined/onChannelLeaved.
 * - queryUserStatus answers onQueryUserStatusResult with "1" (online) or "0" (offline).
 * - channelInviteUser2 answers onInviteReceivedByPeer when the peer is online, else onInviteFailed;
 *   channelInviteEnd answers onInviteEndByMyself. Accepting or refusing an incoming invitation
 *   tells only the peer, so it has no local answer, as in the SDK.
 *
 * There is no remote side: no other account is ever online, so an invitation to a peer fails.
 */
package io.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AgoraAPIOnlySignal {
    /** Error codes this stand-in reports. */
    private static final int ECODE_LOGOUT_BY_USER = 101;
    private static final int ECODE_LOGIN_FAILED = 202;
    private static final int ECODE_LEAVE_BY_USER = 1;
    private static final int ECODE_NOT_LOGGED_IN = 401;
    private static final int ECODE_PEER_OFFLINE = 402;

    private static AgoraAPIOnlySignal instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> joinedChannels = new HashSet<String>();
    private NativeAgoraAPI.CallBack callBack;
    private boolean online;
    private String account;
    private int nextFd = 1;

    private AgoraAPIOnlySignal(Context appContext) {
        this.appContext = appContext;
    }

    /** The one signaling client of the application. */
    public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
        // The appId is ignored here, unlike the Agora SDK, which uses it to reach its signaling
        // service.
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new AgoraAPIOnlySignal(app);
        }
        return instance;
    }

    public synchronized void callbackSet(NativeAgoraAPI.CallBack callBack) {
        this.callBack = callBack;
    }

    /** 1 when logged in, else 0. */
    public synchronized int isOnline() {
        return online ? 1 : 0;
    }

    public synchronized void login2(String appId, String account, String token, int uid, String deviceId,
            int retrySec, int retryCount) {
        // The token, deviceId and retry settings are ignored here, unlike the Agora SDK, which
        // sends the token to its server to authenticate the login; any non-empty account is
        // accepted.
        if (account == null || account.length() == 0) {
            post(new Event() {
                void fire(NativeAgoraAPI.CallBack cb) {
                    cb.onLoginFailed(ECODE_LOGIN_FAILED);
                }
            });
            return;
        }
        this.online = true;
        this.account = account;
        final int loginUid = uid != 0 ? uid : uidOf(account);
        final int fd = nextFd++;
        post(new Event() {
            void fire(NativeAgoraAPI.CallBack cb) {
                cb.onLoginSuccess(loginUid, fd);
            }
        });
    }

    public synchronized void logout() {
        if (!online) {
            return;
        }
        online = false;
        joinedChannels.clear();
        post(new Event() {
            void fire(NativeAgoraAPI.CallBack cb) {
                cb.onLogout(ECODE_LOGOUT_BY_USER);
            }
        });
    }

    public synchronized void queryUserStatus(final String peer) {
        if (!online) {
            return;
        }
        final String status = isAccountOnline(peer) ? "1" : "0";
        post(new Event() {
            void fire(NativeAgoraAPI.CallBack cb) {
                cb.onQueryUserStatusResult(peer, status);
            }
        });
    }

    public synchronized void channelJoin(final String channelID) {
        if (!online) {
            post(new Event() {
                void fire(NativeAgoraAPI.CallBack cb) {
                    cb.onChannelJoinFailed(channelID, ECODE_NOT_LOGGED_IN);
                }
            });
            return;
        }
        joinedChannels.add(channelID);
        post(new Event() {
            void fire(NativeAgoraAPI.CallBack cb) {
                cb.onChannelJoined(channelID);
            }
        });
    }

    public synchronized void channelLeave(final String channelID) {
        if (!joinedChannels.remove(channelID)) {
            return;
        }
        post(new Event() {
            void fire(NativeAgoraAPI.CallBack cb) {
                cb.onChannelLeaved(channelID, ECODE_LEAVE_BY_USER);
            }
        });
    }

    public synchronized void channelInviteUser2(final String channelID, final String peer, final String extra) {
        if (!online || !isAccountOnline(peer)) {
            final int ecode = online ? ECODE_PEER_OFFLINE : ECODE_NOT_LOGGED_IN;
            post(new Event() {
                void fire(NativeAgoraAPI.CallBack cb) {
                    cb.onInviteFailed(channelID, peer, 0, ecode, extra);
                }
            });
            return;
        }
        final int peerUid = uidOf(peer);
        post(new Event() {
            void fire(NativeAgoraAPI.CallBack cb) {
                cb.onInviteReceivedByPeer(channelID, peer, peerUid);
            }
        });
    }

    public synchronized void channelInviteAccept(String channelID, String peer, int uid) {
        // only the peer is told; there is no local answer
    }

    public synchronized void channelInviteRefuse(String channelID, String peer, int uid, String extra) {
        // only the peer is told; there is no local answer
    }

    public synchronized void channelInviteEnd(final String channelID, final String peer, final int uid) {
        post(new Event() {
            void fire(NativeAgoraAPI.CallBack cb) {
                cb.onInviteEndByMyself(channelID, peer, uid);
            }
        });
    }

    private boolean isAccountOnline(String peer) {
        // Only the logged-in account itself counts as online here, unlike the Agora signaling
        // service, which reports the status of other accounts.
        return peer != null && online && peer.equals(account);
    }

    private static int uidOf(String account) {
        return account == null ? 0 : account.hashCode() & 0x7fffffff;
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NativeAgoraAPI.CallBack cb;
                synchronized (AgoraAPIOnlySignal.this) {
                    cb = callBack;
                }
                if (cb != null) {
                    event.fire(cb);
                }
            }
        });
    }

    private abstract static class Event {
        abstract void fire(NativeAgoraAPI.CallBack cb);
    }
}
