/* Stand-in for the RongCloud IM SDK (io.rong.*): the @-mentions of a text message (none are made here). */
package io.rong.imlib.model;

import java.io.Serializable;

public class MentionedInfo implements Serializable {
}
