/* Stand-in for the RongCloud IM SDK (io.rong.*): told the unread count (see RongIM.addUnReadMessageCountChangedObserver). */
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
