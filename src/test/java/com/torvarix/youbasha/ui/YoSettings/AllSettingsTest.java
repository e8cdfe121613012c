/*
 * Exercises the settings hub's click handlers and static helpers on an AllSettings that is built
 * but never created, so only paths needing no inflated views run. Each test calls a handler
 * directly and then checks its effect. That may be the Intent it started, read from the activity's
 * or the application's shadow, the files left in a folder, or the preferences it emptied. The
 * static mustRestart flag is shared by every test, so it is reset after each.
 */
package com.torvarix.youbasha.ui.YoSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.torvarix.HomeActivity;
import com.torvarix.yo.yo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The settings hub's jobs. AllSettings is built but not created: its onCreate stops at a hidden layout (README). */
@RunWith(RobolectricTestRunner.class)
public class AllSettingsTest {
    private final AllSettings settings = Robolectric.buildActivity(AllSettings.class).get();

    @After
    public void reset() {
        BaseSettingsActivity.mustRestart = false;
    }

    @Test
    public void backFinishesTheOldHomeAndGoesHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The HomeActivity set up above must be finished by the back press, and a new HomeActivity
        // intent is started from the settings activity itself.
        settings.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // With a restart pending, the start comes from the application context instead, so it is
        // read from the application's shadow. FLAG_ACTIVITY_CLEAR_TASK clears the existing task
        // before home opens.
        BaseSettingsActivity.mustRestart = true;
        settings.onBackPressed();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void eachRowHandlerOpensItsScreen() {
        View row = new View(settings);
        // Each handler gets the activity, the clicked row and an index. Handler i must open
        // screens[i], so both arrays keep the same order.
        View.OnClickListener[] handlers = {new m.Abo_Saleh_Backup(settings, row, 0), new m.Abo_Saleh_Clear(settings, row, 1),
                new m.Abo_Saleh_Effect(settings, row, 2), new m.Abo_Saleh_Effects(settings, row, 3),
                new m.Abo_Saleh_Features(settings, row, 4), new m.Abo_Saleh_Not(settings, row, 5),
                new m.Abo_Saleh_Support(settings, row, 6), new m.Abo_Saleh_media(settings, row, 7), new gold(settings, row, 3)};
        Class<?>[] screens = {BackupRestore.class, Assem_Clear.class, Abo_Saleh_Effect.class, Abo_Saleh_Effects.class,
                Abo_Saleh_Features.class, Abo_Saleh_Not.class, Support.class, Abo_Saleh_media.class, GoldenApps.class};
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].onClick(row);
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only screens whose direct superclass is BaseSettingsActivity, apart from GoldenApps,
            // are also created with the intent they received, which checks that each can start
            // from it.
            if (BaseSettingsActivity.class.equals(screens[i].getSuperclass()) && screens[i] != GoldenApps.class) {
                Robolectric.buildActivity(screens[i].asSubclass(BaseSettingsActivity.class), intent).setup();
            }
        }
    }

    @Test
    public void shareOpensTheLinkOrSendsTheText() {
        // Index 0 starts an intent carrying the share link as its data. Index 1 below starts one
        // carrying the text as an extra, with a MIME type.
        new m.ShareAppClickListener(settings, 0).onClick((View) null);
        Intent link = shadowOf(settings).getNextStartedActivity();
        assertEquals("-8992030491534800639", link.getAction());
        assertEquals("https://share.example/app/", link.getDataString());

        new m.ShareAppClickListener(settings, 1).onClick((View) null);
        Intent text = shadowOf(settings).getNextStartedActivity();
        assertEquals("-8992028876627097343", text.getAction());
        assertEquals("-8992029641131276031", text.getType());
        assertEquals("Share the app with your friends: YUhSMGNITTZMeTkzZDNjME5ESXdNVFl1WTI5dEwyRmliMkZzYkdsMGFDOD0=",
                text.getStringExtra("-8992028992591214335"));
    }

    @Test
    public void clearWALogsDeletesTheLogs() throws Exception {
        File logs = new File(yo.datafolder, "logs");
        logs.mkdirs();
        assertTrue(new File(logs, "app.log").createNewFile());
        // The folder must survive with no entries. File.list() returns null for a missing
        // directory, and assertArrayEquals against an empty array would then fail.
        yo.clearWALogs();
        assertArrayEquals(new String[0], logs.list());
    }

    @Test
    public void resetButtonClearsThePrivacySettings() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences privacy = context.getSharedPreferences("SecPrivacy", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the reset handler runs.
        privacy.edit().putBoolean("hidden", true).commit();
        // The dialog is created but never shown. A positive click must empty the whole SecPrivacy
        // file, not just the key set above.
        AG_Reset.INSTANCE.onClick(new AlertDialog.Builder(context).create(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(privacy.getAll().isEmpty());
    }
}
