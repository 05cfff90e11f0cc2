/* Stand-in for the RongCloud IM SDK (io.rong.*): @-mentions. The stand-in's input bar offers no way to
 * mention anyone, so no mention is ever pending when send is pressed. */
package io.rong.imkit.mention;

import io.rong.imlib.model.MentionedInfo;

public class RongMentionManager {
    private static final RongMentionManager INSTANCE = new RongMentionManager();

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    /** The mentions made in the text being sent: none here, so null. */
    public MentionedInfo onSendButtonClick() {
        return null;
    }
}
