/*
 * Named wrappers around EventReporter.onEvent: most methods pass one fixed decoded code, and a few
 * build the code by adding a caller-supplied value after a decoded prefix. No state is kept here,
 * so every call goes through onEvent's synchronized load, append, save and upload check.
 */
package frame.analytics;

import cn.pelderix.meetoftuhao.StringDecoder;

public class EventShortcuts {

    private static final String defaultTag = StringDecoder.decode("");

    /**
     * Nothing is deduplicated here: calling this twice calls onEvent twice with the same code.
     */
    public static void reportEvent01() {
        // If the decoded code is empty, onEvent queues nothing but can still start the upload
        // service when a threshold is already reached.
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent02() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent03() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent04() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent05() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent06() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent07() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent08() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent09() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent10() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent11() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent12() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent13() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent14() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent15() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent16() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent17() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent18() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent19() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent20() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent21() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent22() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent23() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent24() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent25() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent26() {
        EventReporter.onEvent(StringDecoder.decode(""));

    }

    /**
     * replaceAll treats the first decoded string as a regular expression, and in the second string
     * `$` and `\` are special. A null rawValue throws NullPointerException before onEvent runs, so
     * nothing is queued.
     */
    public static void reportReplacedEvent(String rawValue) {
        EventReporter.onEvent(StringDecoder.decode("") + rawValue.replaceAll(StringDecoder.decode(""), StringDecoder.decode("")));
    }

    /**
     * These calls wait on EventReporter's class lock while another thread is inside onEvent,
     * flushSession or commitPending.
     */
    public static void reportEvent27() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent28() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent29() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent30() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent31() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }


    public static void reportEvent32() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent33() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent34() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent35() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent36() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent37() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent38() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent39() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent40() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent41() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent42() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent43() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent44() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent45() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent46() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent47() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent48() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent49() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent50() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportEvent51() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }




    /**
     * A null value is concatenated as the text "null", giving a non-empty code that is queued like
     * any other.
     */
    public static void reportEventValue(String value){
        EventReporter.onEvent(StringDecoder.decode("")+value);
    }


  /**
   * No separator is added between prefix and value, so any separator has to be part of the decoded
   * prefix.
   */
  public static void reportEventDetail(String value){
      EventReporter.onEvent(StringDecoder.decode("")+value);
  }

    /**
     * Whether this lands in the normal or fallback list depends on EventReporter.fallbackMode at
     * the moment of the call.
     */
    public static void onOtherHomePageOpen() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void onCallClick() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void onVipPromptConfirm() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void onCoinPromptConfirm() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void onGreetSuccess() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void onEnterHall() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void onClickLinkRecharge() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void onClickLinkVip() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportPayPageOpen() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportType1PayClick() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportType2PayClick() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportType1PaySuccess() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportType2PaySuccess() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportPhotoDetail() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void reportReadOnlyPhotoDetail() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    /**
     * Called on the main thread, the cache load and save, and possibly startService, also run on
     * that thread.
     */
    public static void trackCallRequested() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void trackCallRequestAccepted() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void trackCallRequestRejected() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void trackDialStarted() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void trackDialConnected() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void trackIncomingCallShown() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void trackIncomingCallConnected() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void trackOutgoingCallShown() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void trackOutgoingCallAnswered() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void trackOutgoingCallConnected() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void trackOutgoingCallHungUp() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    public static void trackPayPageOpened() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }

    /**
     * Any of these calls can be the one that reaches the 30-event or 30-minute threshold and
     * starts the service with MyApplication's current user and exit flag.
     */
    public static void trackTrialStarted() {
        EventReporter.onEvent(StringDecoder.decode(""));
    }
}
