package app.support.builder.outline;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import app.core.util.Log;

/** String building and logging helpers. */
public final class Outlined {
    private Outlined() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static void appendAndLog(StringBuilder builder, Object value) {
        Log.i(builder.append(value).toString());
    }

    public static void setVisibilities(Activity activity, int id1, int visibility1, int id2, int visibility2) {
        activity.findViewById(id1).setVisibility(visibility1);
        activity.findViewById(id2).setVisibility(visibility2);
    }

    public static void getDisplaySize(Context context, Point size) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        size.set(metrics.widthPixels, metrics.heightPixels);
    }

    public static String concatNumber(String a, String b, String c) {
        return a + b + c;
    }

    public static void logMessage(String message, String value) {
        Log.i(message + value);
    }

    public static StringBuilder joinToBuilder(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
