/*
 * Two lists of event codes: events for the session being counted, and pendingEvents for codes
 * recorded separately. mergePendingEvents appends the pending codes to events and empties the
 * pending list, and toJson tallies only events. Both lists are serialized with the object.
 */
package frame.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The local event queue: event codes of the current session, plus the codes recorded in fallback mode
 * (while an upload is running), which wait until they are merged into the session.
 */
public class LocalMicrospot implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<String> events = new ArrayList<String>();
    private final ArrayList<String> pendingEvents = new ArrayList<String>();

    public void addEvent(String code) {
        events.add(code);
    }

    public void addFallbackEvent(String code) {
        pendingEvents.add(code);
    }

    public int count() {
        return events.size();
    }

    /** Ends the session: its events have been reported. */
    public void endSession() {
        events.clear();
    }

    public boolean hasPendingEvents() {
        return !pendingEvents.isEmpty();
    }

    public void mergePendingEvents() {
        // Pending codes are appended without removing duplicates, so a code that is in both lists
        // is counted twice by toJson.
        events.addAll(pendingEvents);
        pendingEvents.clear();
    }

    /** The session's events as {code: number of times}. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // optInt returns 0 for an absent key, so each occurrence adds one: events [a, b, a]
            // give {a: 2, b: 1}.
            for (String code : events) {
                json.put(code, json.optInt(code) + 1);
            }
        } catch (JSONException e) {
            // On a JSONException, the counts gathered up to that point are still returned.
            e.printStackTrace();
        }
        return json;
    }
}
