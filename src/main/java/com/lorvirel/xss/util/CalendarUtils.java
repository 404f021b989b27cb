package com.lorvirel.xss.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Reminder events in the phone's calendar, found by title. Needs the calendar permissions; every
 * method does nothing (or returns 0) without them or without a calendar.
 */
public class CalendarUtils {

    /** Repeating reminders come daily this many times. */
    private static final int REPEAT_DAYS = 14;

    /** Start time (ms) of the latest event with this title; 0 when there is none. */
    public static long findEventTime(Context context, String title) {
        long latest = 0;
        // Rows marked deleted are skipped. When several events match, the latest DTSTART wins.
        try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.DTSTART},
                CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DELETED + " = 0",
                new String[]{title}, null)) {
            while (c != null && c.moveToNext()) latest = Math.max(latest, c.getLong(0));
        } catch (RuntimeException e) {
            return 0;
        }
        return latest;
    }

    /** Deletes every event with this title. */
    public static void deleteEvent(Context context, String title) {
        try {
            // Matches by title alone, without checking the deleted flag. Events made elsewhere
            // with the same title are removed too.
            context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + " = ?", new String[]{title});
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Adds an event from startMs to endMs with a reminder minutesBefore minutes ahead; with
     * repeat == 1 it comes back daily (14 times).
     */
    public static void insertEvent(Context context, String title, String description, long startMs, long endMs, int minutesBefore, int repeat) {
        try {
            ContentResolver cr = context.getContentResolver();
            // The visible calendar with the lowest id. With no visible calendar, nothing is
            // inserted.
            long calendarId = firstCalendar(cr);
            if (calendarId < 0) return;
            ContentValues ev = new ContentValues();
            ev.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            ev.put(CalendarContract.Events.TITLE, title);
            ev.put(CalendarContract.Events.DESCRIPTION, description);
            ev.put(CalendarContract.Events.DTSTART, startMs);
            ev.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            ev.put(CalendarContract.Events.HAS_ALARM, 1);
            if (repeat == 1) {
                // Repeating events take RRULE plus DURATION instead of DTEND, giving 14 daily
                // occurrences.
                ev.put(CalendarContract.Events.RRULE, "FREQ=DAILY;COUNT=" + REPEAT_DAYS);
                // The duration in seconds: 30 minutes gives "P1800S", and an end before the start
                // gives "P0S".
                ev.put(CalendarContract.Events.DURATION, "P" + Math.max(0, (endMs - startMs) / 1000) + "S");
            } else {
                // The end is never before the start.
                ev.put(CalendarContract.Events.DTEND, Math.max(startMs, endMs));
            }
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, ev);
            if (uri == null) return;
            ContentValues rem = new ContentValues();
            // The new event's id is the last path segment of the uri the insert returned.
            rem.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
            // Negative minutes become 0, so the reminder fires at the start time.
            rem.put(CalendarContract.Reminders.MINUTES, Math.max(0, minutesBefore));
            rem.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            cr.insert(CalendarContract.Reminders.CONTENT_URI, rem);
        } catch (RuntimeException ignored) {
        }
    }

    private static long firstCalendar(ContentResolver cr) {
        try (Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + " = 1", null, CalendarContract.Calendars._ID + " ASC")) {
            if (c != null && c.moveToFirst()) return c.getLong(0);
        }
        return -1;
    }
}
