/*
 * Hosts the main screen and shares static state with the messaging service: the foreground flag
 * gates notifications, and tokenTask receives new tokens. A conversation id from the launching
 * intent is kept as pendingConversation, and one from a later intent is forwarded to the web
 * bridge as an "open" event, or kept as pendingConversation while no bridge is attached. Teardown
 * clears the token task and detaches the bridge.
 */
package kr.co.solnerel.anytalk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.ChannelBridge;
import unnamed.CompletionTask;
import unnamed.HostActivity;
import unnamed.NotificationPrefs;
import unnamed.PushMethodHandler;

public final class MainActivity extends HostActivity {
    public static volatile boolean foreground;
    public static volatile CompletionTask tokenTask;
    public ChannelBridge webBridge;
    public String pendingConversation;

    @Override
    public final void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        this.pendingConversation = intent != null ? intent.getStringExtra("conversation") : null;
        super.onCreate(bundle);
        this.webBridge = new ChannelBridge("anytalk/push");
        this.webBridge.setHandler(new PushMethodHandler(0, new NotificationPrefs(this, Context.MODE_PRIVATE), this));
        tokenTask = new CompletionTask(0, this.webBridge, null);
    }

    @Override
    public final void onDestroy() {
        tokenTask = null;
        ChannelBridge bridge = this.webBridge;
        if (bridge != null) {
            bridge.setHandler(null);
        }
        this.webBridge = null;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String conversation = intent.getStringExtra("conversation");
        if (conversation != null) {
            ChannelBridge bridge = this.webBridge;
            if (bridge != null) {
                bridge.send("open", conversation, null);
            } else {
                this.pendingConversation = conversation;
            }
        }
    }
}
