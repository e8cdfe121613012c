/*
 * Sorts timestamps into gallery sections by comparing them with cut-off calendars 2, 7, 28 and 366
 * days back. The cut-offs are computed once, from the time of construction. The recent, last-week
 * and last-month sections are single shared objects whose count callers can add to. Month and year
 * sections are new objects on each call, so callers match them through equals and hashCode, which
 * compare the type and the calendar.
 */
package app.core.media;

import app.core.system.locale.SettingsStore;

import com.torvarix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Date sections: the last 2 days (Recent), 7 days, 28 days (shared), then one a month back to 366 days, then one a year. */
public class MessageBucketer {
    private final SettingsStore strings;
    private final MessageBucket recent;
    private final MessageBucket lastWeek;
    private final MessageBucket lastMonth;
    private final Calendar monthsSince = Calendar.getInstance();

    public MessageBucketer(SettingsStore strings) {
        this.strings = strings;
        // Each cut-off starts from now and moves back by whole days; Calendar.add carries into the
        // previous year when needed.
        recent = new MessageBucket(strings, 1, Calendar.getInstance());
        recent.add(Calendar.DAY_OF_YEAR, -2);
        lastWeek = new MessageBucket(strings, 2, Calendar.getInstance());
        lastWeek.add(Calendar.DAY_OF_YEAR, -7);
        lastMonth = new MessageBucket(strings, 3, Calendar.getInstance());
        lastMonth.add(Calendar.DAY_OF_YEAR, -28);
        monthsSince.add(Calendar.DAY_OF_YEAR, -366);
    }

    /** The year section starts at month index 1, as the galleries build it. */
    public MessageBucket getBucket(long timestamp) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);
        // Checks go from the newest cut-off down, and the first match wins. after is strict, so a
        // time exactly at a cut-off falls to the next older section. For example, a time 5 days
        // ago is not after the 2-day cut-off but is after the 7-day one, so it goes to lastWeek.
        if (time.after(recent)) {
            return recent;
        } else if (time.after(lastWeek)) {
            return lastWeek;
        } else if (time.after(lastMonth)) {
            return lastMonth;
        } else if (time.after(monthsSince)) {
            // A month section starts on day 1 of the time's month, so all times in that month give
            // equal buckets.
            return new MessageBucket(strings, 4, new GregorianCalendar(time.get(Calendar.YEAR), time.get(Calendar.MONTH), 1));
        }
        return new MessageBucket(strings, 5, new GregorianCalendar(time.get(Calendar.YEAR), 1, 1));
    }

    /** A section: its type (1 recent, 2 last week, 3 last month, 4 a month, 5 a year), start and row count. */
    public static class MessageBucket extends GregorianCalendar {
        private final SettingsStore strings;
        private final int type;
        /**
         * A row count for callers to fill; the bucketer itself leaves it at 0.
         */
        public int count;

        public MessageBucket(SettingsStore strings, int type, Calendar start) {
            this.strings = strings;
            this.type = type;
            // Only the instant is copied; the bucket keeps its own default time zone.
            setTimeInMillis(start.getTimeInMillis());
        }

        @Override
        public String toString() {
            switch (type) {
                case 1: return strings.getString(R.string.gallery_section_recent);
                case 2: return strings.getString(R.string.gallery_section_last_week);
                case 3: return strings.getString(R.string.gallery_section_last_month);
                // LLLL is the stand-alone full month name, followed by the four-digit year, in the
                // store's locale.
                case 4: return new SimpleDateFormat("LLLL yyyy", strings.getLocale()).format(getTime());
                default: return new SimpleDateFormat("yyyy", strings.getLocale()).format(getTime());
            }
        }

        @Override
        public boolean equals(Object o) {
            // The type must match as well as the calendar, so a month bucket and a year bucket at
            // the same instant are not equal.
            return o instanceof MessageBucket && ((MessageBucket) o).type == type && super.equals(o);
        }

        @Override
        public int hashCode() {
            // The type is mixed into the calendar's hash so that hashCode agrees with equals.
            return super.hashCode() * 31 + type;
        }
    }
}
