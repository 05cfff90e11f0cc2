package cn.pelderix.meetoftuhao.module.agoracall.signaling;

import cn.pelderix.meetoftuhao.StringDecoder;

/**
 * Signaling 管理器 - 将信令事件转发给已设置的监听器
 */
public class SignalingManager {
    public static SignalingManager instance;
    private SignalingListener listener;
    private static final String TAG = StringDecoder.decode("");

    private SignalingManager() {}

    public static SignalingManager getInstance() {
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
     * 通知通话状态改变
     */
    public void notifyCallStateChanged(int state) {
        if (listener != null) {
            listener.onCallStateChanged(state);
        }
    }

    /**
     * 通知通话错误
     */
    public void notifyCallError(int errorCode) {
        if (listener != null) {
            listener.onCallError(errorCode);
        }
    }

    /**
     * 通知通话事件
     */
    public void notifyCallEvent(int event, int code) {
        if (listener != null) {
            listener.onCallEvent(event, code);
        }
    }

    /**
     * 通知通话接受
     */
    public void notifyCallAccepted(int result) {
        if (listener != null) {
            listener.onCallAccepted(result);
        }
    }

    /**
     * 通知通话拒绝
     */
    public void notifyCallRejected(int result) {
        if (listener != null) {
            listener.onCallRejected(result);
        }
    }

    /**
     * 通知收到消息
     */
    public void notifyMessage(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    /**
     * 通知成员加入
     */
    public void notifyPeerJoined(String account, int userId) {
        if (listener != null) {
            listener.onPeerJoined(account, userId);
        }
    }

    /**
     * 通知成员离开
     */
    public void notifyPeerLeft(String account, int userId) {
        if (listener != null) {
            listener.onPeerLeft(account, userId);
        }
    }

    /**
     * 通知对方离线
     */
    public void notifyPeerOffline(String account, int userId) {
        if (listener != null) {
            listener.onPeerOffline(account, userId);
        }
    }

    /**
     * 通知对方上线
     */
    public void notifyPeerOnline(String account, int userId) {
        if (listener != null) {
            listener.onPeerOnline(account, userId);
        }
    }

    /**
     * 通知权限结果
     */
    public void notifyPermissionsResult(String[] permissions, int[] grantResults) {
    }

    /**
     * 通知消息状态
     */
    public void notifyMessageStatus(String account, int status, int messageId) {
        if (listener != null) {
            listener.onMessageStatus(account, status, messageId);
        }
    }

    /**
     * 通知房间信息
     */
    public void notifyRoomInfo(String token, String serverKey, String appId, String channelId) {
    }

    /**
     * 通知收到邀请
     */
    public void notifyInviteReceived(String fromUser, String toUser, int inviteType, String extra) {
        if (listener != null) {
            listener.onInviteReceived(fromUser, toUser, inviteType, extra);
        }
    }

    /**
     * 通知邀请
     */
    public void notifyInvite(String fromUser, String toUser, int inviteType) {
        if (listener != null) {
            listener.onInvite(fromUser, toUser, inviteType);
        }
    }

    /**
     * 通知邀请被接受
     */
    public void notifyInviteAccepted(String fromUser, String toUser, int inviteType, String extra) {
        if (listener != null) {
            listener.onInviteAccepted(fromUser, toUser, inviteType, extra);
        }
    }

    /**
     * 通知邀请被拒绝
     */
    public void notifyInviteRejected(String fromUser, String toUser, int inviteType, String extra) {
        if (listener != null) {
            listener.onInviteRejected(fromUser, toUser, inviteType, extra);
        }
    }

    /**
     * 通知呼叫被取消
     */
    public void notifyCallCancelled(String fromUser, String toUser, int inviteType, String extra) {
        if (listener != null) {
            listener.onCallCancelled(fromUser, toUser, inviteType, extra);
        }
    }

    /**
     * 通知呼叫请求
     */
    public void notifyCallRequest(String fromUser, String toUser, int callType, int mode, String extra) {
        if (listener != null) {
            listener.onCallRequest(fromUser, toUser, callType, mode, extra);
        }
    }

    /**
     * 通知呼叫超时
     */
    public void notifyCallTimeout(String fromUser, String toUser, int inviteType) {
        if (listener != null) {
            listener.onCallTimeout(fromUser, toUser, inviteType);
        }
    }

    /**
     * 通知呼叫详情
     */
    public void notifyCallDetails(String fromUser, String toUser, int callType, String mode, String extra1, String extra2) {
        if (listener != null) {
            listener.onCallDetails(fromUser, toUser, callType, mode, extra1, extra2);
        }
    }

    /**
     * 通知房间关闭
     */
    public void notifyRoomClosed(String roomId, int reason) {
        if (listener != null) {
            listener.onRoomClosed(roomId, reason);
        }
    }

    /**
     * 通知错误消息
     */
    public void notifyError(String errorMsg) {
        if (listener != null) {
            listener.onErrorMessage(errorMsg);
        }
    }

    /**
     * 通知警告
     */
    public void notifyWarning(String warningMsg) {
        if (listener != null) {
            listener.onWarning(warningMsg);
        }
    }

    /**
     * 通知带数据的事件
     */
    public void notifyEventWithData(String eventType, int eventCode, String data) {
        if (listener != null) {
            listener.onEventWithData(eventType, eventCode, data);
        }
    }

    /**
     * 通知用户更新
     */
    public void notifyUserUpdate(String userId, String updateData, int updateSn, String extra) {
        if (listener != null) {
            listener.onUserUpdate(userId, updateData, updateSn, extra);
        }
    }

    /**
     * 通知收到信号
     */
    public void notifySignalReceived(String fromUser, String signalData) {
        if (listener != null) {
            listener.onSignalReceived(fromUser, signalData);
        }
    }

    /**
     * 设置信号监听器
     */
    public SignalingManager setListener(SignalingListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 信号监听器接口
     */
    public interface SignalingListener {
        void onMessageStatus(String account, int status, int messageId);
        void onCallTimeout(String fromUser, String toUser, int inviteType);
        void onInviteReceived(String fromUser, String toUser, int inviteType, String extra);
        void onPeerJoined(String account, int userId);
        void onWarning(String warningMsg);
        void onEventWithData(String eventType, int eventCode, String data);
        void onInviteRejected(String fromUser, String toUser, int inviteType, String extra);
        void onPeerOffline(String account, int userId);
        void onCallStateChanged(int state);
        void onCallError(int errorCode);
        void onCallAccepted(int result);
        void onCallDetails(String fromUser, String toUser, int callType, String mode, String extra1, String extra2);
        void onMessage(String message);
        void onPeerLeft(String account, int userId);
        void onCallEvent(int event, int code);
        void onUserUpdate(String userId, String updateData, int updateSn, String extra);
        void onCallRejected(int result);
        void onInviteAccepted(String fromUser, String toUser, int inviteType, String extra);
        void onRoomClosed(String roomId, int reason);
        void onPeerOnline(String account, int userId);
        void onCallCancelled(String fromUser, String toUser, int inviteType, String extra);
        void onInvite(String fromUser, String toUser, int inviteType);
        void onCallRequest(String fromUser, String toUser, int callType, int mode, String extra);
        void onErrorMessage(String errorMsg);
        void onSignalReceived(String fromUser, String signalData);
    }
}
