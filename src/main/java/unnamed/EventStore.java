/*
 * SQLite store of events waiting for upload. The events table holds one row per event, the
 * event_metadata table its name and value pairs (removed with the event), and log_event_dropped
 * one running count per log source and drop reason. Priorities and reasons are stored as enum
 * ordinals.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class EventStore {
    static final String CREATE_EVENTS = "CREATE TABLE events ("
            + "_id INTEGER PRIMARY KEY, "
            + "backend_name TEXT NOT NULL, "
            + "priority INTEGER NOT NULL, "
            + "extras BLOB, "
            + "payload BLOB NOT NULL)";
    static final String CREATE_EVENT_METADATA = "CREATE TABLE event_metadata ("
            + "_id INTEGER PRIMARY KEY, "
            + "event_id INTEGER NOT NULL REFERENCES events(_id) ON DELETE CASCADE, "
            + "name TEXT NOT NULL, "
            + "value TEXT NOT NULL)";
    static final String CREATE_LOG_EVENT_DROPPED = "CREATE TABLE log_event_dropped ("
            + "log_source TEXT NOT NULL, "
            + "reason INTEGER NOT NULL, "
            + "events_dropped_count INTEGER NOT NULL, "
            + "PRIMARY KEY (log_source, reason))";

    public final StoreConfig config;
    private final SQLiteOpenHelper helper;

    public EventStore(Context context, String dbName, StoreConfig config) {
        this.config = config;
        this.helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                // Needed so deleting an event also deletes its metadata rows
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CREATE_EVENTS);
                db.execSQL(CREATE_EVENT_METADATA);
                db.execSQL(CREATE_LOG_EVENT_DROPPED);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only version 1 exists
            }
        };
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Stores the event and one event_metadata row per metadata pair in one transaction and
     * returns the new event id.
     */
    public long persist(EventContext context, EventData data) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("backend_name", context.backendName);
            values.put("priority", context.priority.ordinal());
            values.put("extras", context.extras);
            values.put("payload", data.payload);
            long id = db.insertOrThrow("events", null, values);
            for (Map.Entry<String, String> entry : data.metadata.entrySet()) {
                ContentValues metadata = new ContentValues();
                metadata.put("event_id", id);
                metadata.put("name", entry.getKey());
                metadata.put("value", entry.getValue());
                db.insertOrThrow("event_metadata", null, metadata);
            }
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns up to max events with the context's backend name and priority, oldest first. Their
     * data has no metadata yet; each keeps the extras it was stored with.
     */
    public ArrayList<StoredEvent> loadEvents(SQLiteDatabase db, EventContext context, int max) {
        ArrayList<StoredEvent> events = new ArrayList<>();
        String[] args = {context.backendName, String.valueOf(context.priority.ordinal())};
        Cursor cursor = db.query("events", new String[]{"_id", "extras", "payload"},
                "backend_name = ? AND priority = ?", args, null, null, "_id ASC", String.valueOf(max));
        try {
            while (cursor.moveToNext()) {
                EventContext eventContext = new EventContext(context.backendName, context.priority, cursor.getBlob(1));
                EventData data = new EventData(cursor.getBlob(2), new HashMap<>());
                events.add(new StoredEvent(cursor.getLong(0), eventContext, data));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /**
     * Formats event ids as a parenthesized SQL list, e.g. 1 and 2 give "(1,2)". The ids must be
     * Longs, so only numbers end up in the text.
     */
    public static String toIdList(Iterable<Long> ids) {
        StringBuilder sb = new StringBuilder("(");
        for (Long id : ids) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(id.longValue());
        }
        return sb.append(')').toString();
    }

    /**
     * Adds count to the row for this log source and reason, inserting the row when it does not
     * exist yet.
     */
    public void recordDropped(long count, DropReason reason, String logSource) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try (SQLiteStatement update = db.compileStatement("UPDATE log_event_dropped "
                + "SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?")) {
            update.bindLong(1, count);
            update.bindString(2, logSource);
            update.bindLong(3, reason.ordinal());
            if (update.executeUpdateDelete() == 0) {
                ContentValues values = new ContentValues();
                values.put("log_source", logSource);
                values.put("reason", reason.ordinal());
                values.put("events_dropped_count", count);
                db.insertOrThrow("log_event_dropped", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
