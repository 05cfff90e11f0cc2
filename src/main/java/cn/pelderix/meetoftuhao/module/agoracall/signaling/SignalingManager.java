/*
 * Relays signaling events to one SignalingListener held by a lazily created singleton. Most event
 * methods check the listener and, when one is set, call the interface method of the same name with
 * the arguments unchanged. With no listener the event is dropped, not queued. Because setListener
 * replaces the previous listener, only the most recently set one receives events.
 */
package cn.pelderix.meetoftuhao.module.agoracall.signaling;

import cn.pelderix.meetoftuhao.StringDecoder;

/**
 * Signaling 管理器 - 将信令事件转发给已设置的监听器
 */
public class SignalingManager {
    /**
     * Stays null until the first getInstance call creates it.
     */
    public static SignalingManager instance;
    /**
     * Holds only one listener at a time; null means incoming events are ignored.
     */
    private SignalingListener listener;
    private static final String TAG = StringDecoder.decode("");

    /**
     * Private, so instances come only from getInstance.
     */
    private SignalingManager() {}

    public static SignalingManager getInstance() {
        // Double-checked creation: the outer check skips locking once the instance exists, and the
        // inner check inside the class lock keeps two racing first callers from building two
        // instances.
        if (instance == null) {
            synchronized (SignalingManager.class) {
                if (instance == null) {
                    instance = new SignalingManager();
                }
            }
        }
        return instance;
    }

    /**
     * 通知正在重连
     */
    public void onReconnecting(int nretry) {
        // nretry is passed through as given; no counting or limit is applied here.
        if (listener != null) {
            listener.onReconnecting(nretry);
        }
    }

    /**
     * 通知登录失败
     */
    public void onLoginFailed(int ecode) {
        // The error code is forwarded without mapping, so its meaning is whatever the signaling
        // layer reported.
        if (listener != null) {
            listener.onLoginFailed(ecode);
        }
    }

    /**
     * 通知登录成功
     */
    public void onLoginSuccess(int uid, int fd) {
        // Both uid and fd reach the listener unchanged and in the same order.
        if (listener != null) {
            listener.onLoginSuccess(uid, fd);
        }
    }

    /**
     * 通知重连成功
     */
    public void onReconnected(int fd) {
        if (listener != null) {
            listener.onReconnected(fd);
        }
    }

    /**
     * 通知已登出
     */
    public void onLogout(int ecode) {
        if (listener != null) {
            listener.onLogout(ecode);
        }
    }

    /**
     * 通知已加入频道
     */
    public void onChannelJoined(String channelID) {
        // Channel events carry the channel ID as a plain string; nothing here checks or tracks
        // which channels are joined.
        if (listener != null) {
            listener.onChannelJoined(channelID);
        }
    }

    /**
     * 通知成员加入
     */
    public void onChannelUserJoined(String account, int uid) {
        if (listener != null) {
            listener.onChannelUserJoined(account, uid);
        }
    }

    /**
     * 通知成员离开
     */
    public void onChannelUserLeaved(String account, int uid) {
        if (listener != null) {
            listener.onChannelUserLeaved(account, uid);
        }
    }

    /**
     * 通知加入频道失败
     */
    public void onChannelJoinFailed(String channelID, int ecode) {
        if (listener != null) {
            listener.onChannelJoinFailed(channelID, ecode);
        }
    }

    /**
     * 通知消息发送失败
     */
    public void onMessageSendError(String messageID, int ecode) {
        if (listener != null) {
            listener.onMessageSendError(messageID, ecode);
        }
    }

    /**
     * 通知频道成员列表
     */
    public void onChannelUserList(String[] accounts, int[] uids) {
    }

    /**
     * 通知频道人数查询结果
     */
    public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
        // channelID, ecode and num go through in that order, and this class does not interpret
        // ecode.
        if (listener != null) {
            listener.onChannelQueryUserNumResult(channelID, ecode, num);
        }
    }

    /**
     * 通知频道属性更新
     */
    public void onChannelAttrUpdated(String channelID, String name, String value, String type) {
    }

    /**
     * 通知收到邀请
     */
    public void onInviteReceived(String channelID, String account, int uid, String extra) {
        // Invite callbacks share channelID, account and uid. This one, like the accept, refuse and
        // peer-end ones, also carries the extra string untouched.
        if (listener != null) {
            listener.onInviteReceived(channelID, account, uid, extra);
        }
    }

    /**
     * 通知对方已收到邀请
     */
    public void onInviteReceivedByPeer(String channelID, String account, int uid) {
        if (listener != null) {
            listener.onInviteReceivedByPeer(channelID, account, uid);
        }
    }

    /**
     * 通知邀请被接受
     */
    public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
        if (listener != null) {
            listener.onInviteAcceptedByPeer(channelID, account, uid, extra);
        }
    }

    /**
     * 通知邀请被拒绝
     */
    public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
        if (listener != null) {
            listener.onInviteRefusedByPeer(channelID, account, uid, extra);
        }
    }

    /**
     * 通知对方结束呼叫
     */
    public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
        if (listener != null) {
            listener.onInviteEndByPeer(channelID, account, uid, extra);
        }
    }

    /**
     * 通知呼叫失败
     */
    public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
        // This is the only invite callback that carries both an error code and an extra string.
        if (listener != null) {
            listener.onInviteFailed(channelID, account, uid, ecode, extra);
        }
    }

    /**
     * 通知己方结束呼叫
     */
    public void onInviteEndByMyself(String channelID, String account, int uid) {
        // Unlike the peer-side end callback, this one has no extra argument.
        if (listener != null) {
            listener.onInviteEndByMyself(channelID, account, uid);
        }
    }

    /**
     * 通知收到呼叫消息
     */
    public void onInviteMsg(String channelID, String account, int uid, String msgID, String msgType, String extra) {
        // Forwards all six arguments, including message ID and type, in declaration order.
        if (listener != null) {
            listener.onInviteMsg(channelID, account, uid, msgID, msgType, extra);
        }
    }

    /**
     * 通知已离开频道
     */
    public void onChannelLeaved(String channelID, int ecode) {
        if (listener != null) {
            listener.onChannelLeaved(channelID, ecode);
        }
    }

    /**
     * 通知消息发送成功
     */
    public void onMessageSendSuccess(String messageID) {
        // Success reports only the message ID; failures arrive through onMessageSendError with an
        // error code.
        if (listener != null) {
            listener.onMessageSendSuccess(messageID);
        }
    }

    /**
     * 通知收到应用消息
     */
    public void onMessageAppReceived(String msg) {
        if (listener != null) {
            listener.onMessageAppReceived(msg);
        }
    }

    /**
     * 通知收到点对点消息
     */
    public void onMessageInstantReceive(String account, int uid, String msg) {
        // Point-to-point messages carry the sender's account and uid but no channel; the
        // channel-message callback below adds the channel ID.
        if (listener != null) {
            listener.onMessageInstantReceive(account, uid, msg);
        }
    }

    /**
     * 通知收到频道消息
     */
    public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        if (listener != null) {
            listener.onMessageChannelReceive(channelID, account, uid, msg);
        }
    }

    /**
     * 通知用户状态查询结果
     */
    public void onQueryUserStatusResult(String account, String status) {
        // status is a string passed on exactly as received.
        if (listener != null) {
            listener.onQueryUserStatusResult(account, status);
        }
    }

    /**
     * 设置信号监听器
     */
    public SignalingManager setListener(SignalingListener listener) {
        // Passing null detaches the current listener, so later events are dropped. Returning this
        // lets the call be chained after getInstance().
        this.listener = listener;
        return this;
    }

    /**
     * 信号监听器接口
     */
    public interface SignalingListener {
        /**
         * An implementer must provide all 25 callbacks, since the interface declares no defaults.
         */
        void onChannelQueryUserNumResult(String channelID, int ecode, int num);
        void onInviteEndByMyself(String channelID, String account, int uid);
        void onInviteReceived(String channelID, String account, int uid, String extra);
        void onChannelUserJoined(String account, int uid);
        void onMessageAppReceived(String msg);
        void onMessageInstantReceive(String account, int uid, String msg);
        void onInviteRefusedByPeer(String channelID, String account, int uid, String extra);
        void onChannelJoinFailed(String channelID, int ecode);
        void onReconnecting(int nretry);
        void onLoginFailed(int ecode);
        void onReconnected(int fd);
        void onInviteMsg(String channelID, String account, int uid, String msgID, String msgType, String extra);
        void onChannelJoined(String channelID);
        void onChannelUserLeaved(String account, int uid);
        void onLoginSuccess(int uid, int fd);
        void onMessageChannelReceive(String channelID, String account, int uid, String msg);
        void onLogout(int ecode);
        void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra);
        void onChannelLeaved(String channelID, int ecode);
        void onMessageSendError(String messageID, int ecode);
        void onInviteEndByPeer(String channelID, String account, int uid, String extra);
        void onInviteReceivedByPeer(String channelID, String account, int uid);
        void onInviteFailed(String channelID, String account, int uid, int ecode, String extra);
        void onMessageSendSuccess(String messageID);
        void onQueryUserStatusResult(String account, String status);
    }
}
