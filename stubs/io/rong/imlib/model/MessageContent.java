/* Stand-in for the RongCloud IM SDK (io.rong.*): base of all message contents. Serializable so that a
 * Message can be written to a Parcel. */
package io.rong.imlib.model;

import java.io.Serializable;

public abstract class MessageContent implements Serializable {
}
