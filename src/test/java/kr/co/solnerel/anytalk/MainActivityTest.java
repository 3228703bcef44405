/*
 * The main screen keeps the launching conversation for one initialConversation call and
 * sends a later intent's conversation to the Dart side as "open", or keeps it while no bridge is
 * attached.
 */
package kr.co.solnerel.anytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ChannelBridge;
import unnamed.ChannelCall;

/**
 * Drives one MainActivity through launch, two initialConversation calls, two new intents and
 * destruction, recording Dart-bound events in a list. The first call answers with the launch extra
 * and the second with null. A new intent that arrives while a bridge is attached becomes an open
 * event. One that arrives while webBridge is null is answered by the next initialConversation
 * instead. Destroying the activity clears the static token task and the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void detach() {
        // dart is static, so resetting it keeps this test's lambda from collecting events in later
        // tests.
        ChannelBridge.dart = null;
    }

    @Test
    public void launchKeepsConversationOnceAndLaterIntentOpens() {
        List<String> events = new ArrayList<>();
        ChannelBridge.dart = (call, reply) -> events.add(call.method + " " + call.arguments);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("conversation", "c1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        Replies replies = new Replies();
        controller.get().webBridge.deliver(new ChannelCall("initialConversation", null), replies);
        controller.get().webBridge.deliver(new ChannelCall("initialConversation", null), replies);
        assertEquals("c1", replies.values.get(0));
        assertNull(replies.values.get(1));

        controller.newIntent(new Intent().putExtra("conversation", "c2"));
        assertEquals(List.of("open c2"), events);

        ChannelBridge bridge = controller.get().webBridge;
        // Detaching the bridge by hand makes newIntent keep the conversation instead of sending
        // open.
        controller.get().webBridge = null;
        controller.newIntent(new Intent().putExtra("conversation", "c3"));
        controller.get().webBridge = bridge;
        bridge.deliver(new ChannelCall("initialConversation", null), replies);
        // Index 2, because two replies were collected earlier in this test.
        assertEquals("c3", replies.values.get(2));

        controller.pause().stop().destroy();
        assertNull(MainActivity.tokenTask);
        assertNull(controller.get().webBridge);
    }
}
