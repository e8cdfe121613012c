package com.torvarix.yo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.QuareNor.ToolsApss.Tools;
import com.torvarix.HomeActivity;

import java.io.File;

/** The settings layer's holder: the app Context, the home screen, lookups by resource name, the logs. */
public final class yo {
    private static Context ctx;
    /** The app's data folder, with a trailing separator; set by {@link #yo(Context)}. */
    public static String datafolder;
    /** The running home screen, which registers itself. */
    public static Activity Homeac;

    private yo() {
    }

    public static Context getCtx() {
        return ctx;
    }

    public static void yo(Context context) {
        // The application Context is kept rather than the given one, so this static field never
        // holds an Activity.
        ctx = context.getApplicationContext();
        datafolder = ctx.getApplicationInfo().dataDir + File.separator;
    }

    /** No language setting exists in this build: the system's language stays. */
    public static void setLanguage() {
    }

    public static Class<?> getHomeActivityClass() {
        return HomeActivity.class;
    }

    public static int getID(String name, String type) {
        return Tools.getID(name, type, ctx);
    }

    public static String getString(String name) {
        // Needs yo(Context) to have run, since ctx is read here.
        return ctx.getString(getID(name, "string"));
    }

    /** Deletes the files in the logs folder under {@link #datafolder}. */
    public static void clearWALogs() {
        // listFiles() gives null when the folder is missing or unreadable. Subfolders are not
        // emptied, and delete() on a non-empty one fails without notice.
        File[] logs = new File(datafolder, "logs").listFiles();
        if (logs != null) {
            for (File log : logs) {
                log.delete();
            }
        }
    }

    /** The settings layer's hook on the archived chats screen, run after its layout is set: its body is not in this code, so it changes nothing. */
    public static void ArchivedChats(Activity activity) {
    }

    /** Starts the home screen in a new task, closing the screens above it. */
    public static void rebootYo() {
        // NEW_TASK allows starting from the application Context. CLEAR_TASK removes the task's
        // existing screens first.
        ctx.startActivity(new Intent(ctx, getHomeActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** The avatar corner radius: no setting for it exists in this build, so the caller's radius stands. */
    public static float setSQPC(float radius) {
        return radius;
    }
}
