/*
 * Messaging plumbing, component info and parcelables, called as their libraries call them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.List;

import kr.co.solnerel.anytalk.AnyTalkMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric tests that call the app's messaging and library helpers as Firebase and its task and
 * parcel code would, and check what comes back. They cover task continuations for launching and
 * pushing, the notification delegate setup, component factories and library info values, and
 * parcel round trips. All share the Robolectric application as Context, and done, info and
 * roundTrip prepare inputs or read values back.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static TaskImpl done(Object result) {
        TaskImpl task = new TaskImpl();
        task.setResult(result);
        return task;
    }

    @Test
    public void launchPassesResultsOnAndBindsOn402() {
        Intent intent = new Intent(app, AnyTalkMessagingService.class);
        IntentLaunchTask launch = new IntentLaunchTask(app, intent, false);
        TaskImpl started = done(200);
        // Result 200: the launch continuation must return the very task it was given.
        assertSame(started, launch.then(started));
        // Result 402 takes the other branch; chained through DirectExecutor, the new task should
        // hold the messaging service's component name.
        TaskImpl bound = done(402).continueWith(new DirectExecutor(), launch);
        // Runs work queued on the main looper before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ComponentName(app, AnyTalkMessagingService.class), bound.getResult());

        ServiceRequests requests = new ServiceRequests();
        requests.pending.put("k", started);
        // The handler for "k" returns its input unchanged and must drop the "k" entry from
        // pending.
        assertSame(started, new PushMethodHandler(requests, "k").then(started));
        assertTrue(requests.pending.isEmpty());

        List<Intent> handed = new ArrayList<>();
        // Records each intent instead of reaching onMessageReceived or onNewToken.
        FirebaseMessagingService service = new FirebaseMessagingService() {
            @Override
            public void handleIntent(Intent given) {
                handed.add(given);
            }
        };
        new PushMethodHandler(0, service, intent).dispatch(null);
        assertEquals(List.of(intent), handed);
    }

    @Test
    public void proxySetupSetsAndClearsOnlyTheGmsDelegate() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Object> results = new ArrayList<>();
        // true should make the Play services package the notification delegate and store the flag;
        // false clears the delegate; each run reports once to results, the first time with null.
        new ProxyNotificationSetup(app, true, results::add).run();
        assertEquals("com.google.android.gms", manager.getNotificationDelegate());
        assertTrue(Utils.preferences(app).getBoolean("proxy_notification_initialized", false));
        new ProxyNotificationSetup(app, false, results::add).run();
        assertNull(manager.getNotificationDelegate());
        assertEquals(2, results.size());
        assertNull(results.get(0));
    }

    /**
     * The lookup resolves only Context, to the application; handler kind 1 builds from
     * MultiLambda(kind) a LibraryInfo whose value the tests compare.
     */
    private LibraryInfo info(int kind) {
        ComponentLookup lookup = type -> type == Context.class ? app : null;
        return (LibraryInfo) new PushMethodHandler(1, "lib", new MultiLambda(kind)).create(lookup);
    }

    @Test
    public void componentsGiveTracedFactoryAndLibraryInfo() {
        ComponentSpec spec = new ComponentSpec(lookup -> "made");
        assertEquals("made", new PushMethodHandler(0, "section", spec).create(type -> null));
        // Kind 14 gives the target SDK as a string, kind 15 the fixed string "26".
        assertEquals(String.valueOf(app.getApplicationInfo().targetSdkVersion), info(14).value);
        assertEquals("26", info(15).value);
        // Kind 16 is empty until the watch feature is set, then "watch", so these asserts must
        // keep their order.
        assertEquals("", info(16).value);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.type.watch", true);
        assertEquals("watch", info(16).value);
        assertEquals("", info(17).value);
        // With installer "my store/1" kind 17 gives "my_store_1", spaces and slashes turned to
        // underscores as safeValue does.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "my store/1");
        assertEquals("my_store_1", info(17).value);
    }

    private static Object roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to position 0 so the creator reads from the first field written, not from the
        // end.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void parcelablesReadBackEveryField() {
        ParcelableBundleHolder holder = new ParcelableBundleHolder();
        holder.flags = 5;
        holder.extras = new Bundle();
        holder.extras.putString("k", "v");
        holder.items = new ParcelItem[] {new ParcelItem("a", 1), new ParcelItem("b", 2)};
        holder.meta = new MetaInfo("meta", 3);
        ParcelableBundleHolder copy = (ParcelableBundleHolder) roundTrip(holder, ParcelableBundleHolder.CREATOR);
        assertEquals(5, copy.flags);
        assertEquals("v", copy.extras.getString("k"));
        assertEquals("b", copy.items[1].name);
        assertEquals(2, copy.items[1].value);
        assertEquals("meta", copy.meta.label);
        assertEquals(3, copy.meta.version);

        // Equal copies rest on Account comparing name and type and on the stub GoogleSignInAccount
        // comparing id and email.
        SignInAccountResult result = new SignInAccountResult(1, new Account("a@b.c", "google"), 7, new GoogleSignInAccount("id", "a@b.c"));
        SignInAccountResult read = (SignInAccountResult) roundTrip(result, SignInAccountResult.CREATOR);
        assertEquals(1, read.version);
        assertEquals(result.account, read.account);
        assertEquals(7, read.resultCode);
        assertEquals(result.signInAccount, read.signInAccount);
        // Null account and sign-in account must also round-trip, the account staying null.
        SignInAccountResult empty = (SignInAccountResult) roundTrip(new SignInAccountResult(2, null, 0, null), SignInAccountResult.CREATOR);
        assertNull(empty.account);
        assertEquals(1, ServiceRegistry.services.size());
    }
}
