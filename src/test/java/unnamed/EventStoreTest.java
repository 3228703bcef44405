/*
 * Tests of EventStore through PushMethodHandler the way its library calls it: apply loads a batch
 * with metadata, execute kind 6 deletes events and any other kind records dropped counts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test opens a fresh EventStore on events.db with StoreConfig(3) and closes its database
 * afterwards. persist builds an EventContext for backend "backend" with a given priority, stores a
 * UTF-8 payload with metadata pairs and returns the row id. The tests run PushMethodHandler in
 * three ways: kind 0 applied to the database with the store and a context, kind 6 with an
 * EventUploader and a list of ids, and kind 7 with a map of dropped counts per source.
 */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    private EventStore store;

    @Before
    public void setUp() {
        // The load test expects three events back from five stored, matching this 3.
        store = new EventStore(RuntimeEnvironment.getApplication(), "events.db", new StoreConfig(3));
    }

    @After
    public void tearDown() {
        store.getDatabase().close();
    }

    private long persist(EventPriority priority, String payload, String... metadata) {
        EventContextBuilder builder = EventContext.builder().setBackendName("backend");
        // The priority is set on the builder's field directly before build.
        builder.priority = priority;
        HashMap<String, String> map = new HashMap<>();
        // Metadata arrives as key, value pairs, so an odd count throws.
        for (int i = 0; i < metadata.length; i += 2) {
            map.put(metadata[i], metadata[i + 1]);
        }
        return store.persist(builder.build(), new EventData(payload.getBytes(StandardCharsets.UTF_8), map));
    }

    private static String payload(Object event) {
        return new String(((StoredEvent) event).data.payload, StandardCharsets.UTF_8);
    }

    @Test
    public void applyLoadsOwnPriorityFirstThenTopsUpInEnumOrderWithMetadata() {
        persist(EventPriority.HIGHEST, "h1");
        persist(EventPriority.VERY_LOW, "v1", "k", "v");
        long high2 = persist(EventPriority.HIGHEST, "h2", "a", "1", "b", "2");
        persist(EventPriority.DEFAULT, "d1");
        persist(EventPriority.DEFAULT, "d2");
        EventContextBuilder builder = EventContext.builder().setBackendName("backend");
        builder.priority = EventPriority.HIGHEST;

        // Kind 0 applies to the database and returns the loaded events for a context whose
        // priority is HIGHEST.
        ArrayList events = (ArrayList) new PushMethodHandler(0, store, builder.build()).apply(store.getDatabase());

        // h1 and h2 come first in insertion order. The last slot goes to d1, because DEFAULT
        // precedes VERY_LOW in the enum, and d2 misses the cap of three.
        assertEquals(3, events.size());
        assertEquals("h1", payload(events.get(0)));
        assertEquals("h2", payload(events.get(1)));
        assertEquals("d1", payload(events.get(2)));
        StoredEvent second = (StoredEvent) events.get(1);
        assertEquals(high2, second.id);
        assertEquals(EventPriority.HIGHEST, second.context.priority);
        assertEquals("1", second.data.metadata.get("a"));
        assertEquals("2", second.data.metadata.get("b"));
        // An event stored without metadata comes back with an empty map, not null.
        assertTrue(((StoredEvent) events.get(0)).data.metadata.isEmpty());
    }

    @Test
    public void executeKind6DeletesGivenIdsWithTheirMetadata() {
        long first = persist(EventPriority.DEFAULT, "one", "k", "v");
        long second = persist(EventPriority.DEFAULT, "two");
        EventUploader uploader = new EventUploader(store, store);
        SQLiteDatabase db = store.getDatabase();

        new PushMethodHandler(6, uploader, Collections.<Long>emptyList()).execute();
        // An empty id list deletes nothing, so both rows remain.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "events"));

        new PushMethodHandler(6, uploader, List.of(first)).execute();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "events"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "events", "_id = ?", new String[]{String.valueOf(second)}));
        // Deleting first also removes its k=v metadata row, and second had none, so the metadata
        // table ends up empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "event_metadata"));
    }

    @Test
    public void executeOtherKindAddsDroppedCountsUnderInvalidPayload() {
        EventUploader uploader = new EventUploader(store, store);
        HashMap<String, Integer> dropped = new HashMap<>();
        dropped.put("source", 2);
        new PushMethodHandler(7, uploader, dropped).execute();
        // The same map is changed to 5 and run again. Counts add up per source and reason in a
        // single row, 2 + 5 = 7.
        dropped.put("source", 5);
        new PushMethodHandler(7, uploader, dropped).execute();

        long count = DatabaseUtils.longForQuery(store.getDatabase(),
                "SELECT events_dropped_count FROM log_event_dropped WHERE log_source = ? AND reason = ?",
                new String[]{"source", String.valueOf(DropReason.INVALID_PAYLOD.ordinal())});
        assertEquals(7, count);
        assertEquals(1, DatabaseUtils.queryNumEntries(store.getDatabase(), "log_event_dropped"));
    }
}
