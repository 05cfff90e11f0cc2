/*
 * Tests how command messages are dispatched. command() builds a private command from peer 30031
 * whose JSON data holds that id, and stored() counts what the IM client keeps for that peer, which
 * stays at zero throughout. The tests call handleCommand directly and read each outcome from what
 * it leaves: nothing for an unknown name, an exception from the video-call path, and no reported
 * event when handling is switched off.
 */
package cn.pelderix.meetoftuhao.module.message.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.module.message.ChatTestSession;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.EventReporter;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Command dispatch. MyApplication's receive listener picks commands by object name, a hidden string (""),
 * while the IM kit names a command's type: a command that arrives goes down the plain-message path. The
 * tests therefore call handleCommand as that listener would. The five command names are hidden too, so ""
 * selects the first, the video call.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandMessageHandlerTest {

    @Before
    public void setUp() {
        ChatTestSession.signIn(20001L);
    }

    @After
    public void tearDown() {
        ChatTestSession.signOut();
    }

    private static Message command(String name) {
        Message message = Message.obtain("30031", Conversation.ConversationType.PRIVATE,
                CommandMessage.obtain(name, "{\"\":\"30031\"}"));
        // The sender id is set as well as the target, so the message looks as if it was received
        // from that peer.
        message.setSenderUserId("30031");
        return message;
    }

    private static int stored() {
        return RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "30031", 10).size();
    }

    @Test
    public void commandsAreDispatchedByName() {
        // a command arriving from the IM kit is not dispatched (the video-call command below would end in its
        // NullPointerException) and not kept
        RongIMClient.getInstance().receive(command(""));
        assertEquals(0, stored());

        // an unknown name does nothing
        Message unknown = command("unknown");
        CommandMessageHandler.handleCommand(unknown, (CommandMessage) unknown.getContent());
        assertEquals(0, stored());

        // "" is the video-call command; before it opens anything it asks for the top activity through the
        // system service named by a hidden string, which is null here, and ends there
        Message call = command("");
        NullPointerException end = assertThrows(NullPointerException.class,
                () -> CommandMessageHandler.handleCommand(call, (CommandMessage) call.getContent()));
        // The stack trace naming launchVideoCall shows the exception came from the video-call
        // branch, not from an earlier step of dispatch.
        assertTrue(Arrays.toString(end.getStackTrace()).contains("launchVideoCall"));
    }

    @Test
    public void disabledCommandHandlingIgnoresEveryCommand() {
        // The flag is written by reflection on the shared config object, the only way the test can
        // switch it on.
        AppTestSupport.setField(MyApplication.userDataConfig, "commandHandlingDisabled", true); // no app code writes it
        // enabled, this command reports its event and ends in launchVideoCall (above); disabled, handleCommand
        // returns before either
        Message call = command("");
        CommandMessageHandler.handleCommand(call, (CommandMessage) call.getContent());
        // A null from loadMicrospot means no event was recorded, so handleCommand returned before
        // its reporting step.
        assertNull("no event reported", EventReporter.loadMicrospot());
    }
}
