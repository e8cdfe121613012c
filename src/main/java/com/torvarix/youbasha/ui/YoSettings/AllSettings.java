/*
 * Runs the main settings hub. On creation it prepares the yo context, reads whether it was opened
 * from home, updates a per-year day record in private preferences, may show a share prompt, and
 * gives each menu view a click listener. Pressing back finishes the stored home activity. It then
 * either reboots through yo when mustRestart is set or starts a home activity chosen by the
 * opened-from-home flag.
 */
package com.torvarix.youbasha.ui.YoSettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.torvarix.HomeActivity;
import com.torvarix.yo.CustomAlertDialogBuilder;
import com.torvarix.strings.dobhac;
import com.torvarix.yo.shp;
import com.torvarix.yo.yo;
import com.torvarix.youbasha.app;
import com.torvarix.youbasha.backuprestore.DialogCancelListener;
import com.torvarix.youbasha.task.utils;

import java.util.Calendar;

public class AllSettings extends BaseSettingsActivity {
    public static final int defaultIndex = 0;
    private boolean openedFromHome = false;

    private static String decodeString(String str) {
        StringBuilder resultBuilder = new StringBuilder();
        char[] strArray = str.toCharArray();
        for (int i = 0; i < strArray.length; ++i) {
            switch ((i % 4)) {
                case 0:
                    resultBuilder.append((char) (strArray[i] ^ 0x2ac8f));
                    break;
                case 1:
                    resultBuilder.append((char) (strArray[i] ^ 0x56bd5d06));
                    break;
                case 2:
                    resultBuilder.append((char) (strArray[i] ^ 0xad919227));
                    break;
                default:
                    resultBuilder.append((char) (strArray[i] ^ 0xFFFFFFFF));
                    break;
            }
        }
        return resultBuilder.toString();
    }

    /**
     * Walks a small state machine in which each case picks the next state, matched through a hash.
     * One state opens a link built by utils.dbsf, and the loop ends only when the state reaches
     * the returning case.
     */
    public void Snapshat(View v) {
        // State-driven dispatch keyed on the hash of the current state string
        String state = "";
        while (true) {
            switch (state.hashCode() ^ 0x206 ^ 0x450d0c83) {
                case -983528182:
                    state = "";
                    continue;
                case 1207108040:
                    return;
                case 1280381813:
                    state = "";
                    continue;
                case 1652479307:
                    utils.openLink(this, utils.dbsf("", 2));
                    state = "";
                    continue;
                default:
                    continue;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Initializes yo and applies its language before super.attachBaseContext, and only when no
        // context is set yet, so an earlier initialization is kept.
        if (yo.getCtx() == null) {
            yo.yo(newBase);
            yo.setLanguage();
        }
        super.attachBaseContext(newBase);
    }

    public void onBackPressed() {
        Class homeActivity;
        // The superclass handles back first, and the home activity and restart steps below still
        // run afterwards.
        super.onBackPressed();
        try {
            // A failure while finishing the stored home activity is ignored so navigation
            // continues.
            if (yo.Homeac != null) {
                yo.Homeac.finish();
            }
        } catch (Exception ignored) {
        }
        if (mustRestart) {
            restartHome();
        } else {
            // When opened from home, the class reported by yo is reopened; otherwise HomeActivity
            // is used.
            if (openedFromHome) {
                homeActivity = yo.getHomeActivityClass();
            } else homeActivity =  HomeActivity.class;
            Intent intent = new Intent(this, homeActivity);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (yo.getCtx() == null) {
            yo.yo(this);
        }
        // The flag stays false unless the intent carries the extra.
        if (getIntent() != null && getIntent().hasExtra(dobhac.getString(9056003654305336937L))) {
            openedFromHome = getIntent().getBooleanExtra(dobhac.getString(9056003589880827497L), false);
        }
        try {
            if (app.getOkHttpClient() == null) {
                // finishAffinity does not return from onCreate, so the rest of this method still
                // runs after it.
                finishAffinity();
            }
        } catch (Exception ignored) {
        }
        setContentView(yo.getID(dobhac.getString(9056003542636187241L), dobhac.getString(9056003491096579689L)));
        // The stored day sits under a key ending in the current year, so each year starts a fresh
        // record. For example, stored day 100 and today day 109 give 9 > 8, so the flag is set and
        // 109 is stored; on day 105 nothing changes.
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_YEAR);
        String key2 = dobhac.getString(9056003130319326825L) + cal.get(Calendar.YEAR);
        // This value is read before the update below, so the dialog decision uses the value as it
        // was on entry.
        boolean isok = shp.getBooleanPriv(dobhac.getString(9056003117434424937L));
        if (((day - shp.getIntPriv(key2)) > 8) && !shp.getBooleanPriv(dobhac.getString(9056003065894817385L))) {
            shp.setBooleanPriv(dobhac.getString(9056002979995471465L), true);
            shp.setIntPriv(key2, day);
        }
        // When the flag is not set, it is written as false and a dialog offers sharing on OK or
        // dismissal on cancel.
        if (!isok) {
            shp.setBooleanPriv(dobhac.getString(9056002928455863913L), false);
            new CustomAlertDialogBuilder(this)
                    .setTitle(yo.getString(decodeString("").intern()))
                    .setMessage(yo.getString(decodeString("").intern())).setPositiveButton(android.R.string.ok, new m.ShareAppClickListener(this, 1))
                    .setNegativeButton(android.R.string.cancel, new DialogCancelListener(3))
                    .show();
        }
// Each menu view gets its own listener, and the trailing number is passed to it; the gold
// listeners share one class and differ only by that number.
View view = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view.setOnClickListener(new m.Abo_Saleh_Backup(this, view, 0));
View view2 = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view2.setOnClickListener(new m.Abo_Saleh_Clear(this, view2, 1));
View view3 = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view3.setOnClickListener(new m.Abo_Saleh_Effect(this, view3, 2));
View view4 = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view4.setOnClickListener(new m.Abo_Saleh_Effects(this, view4, 3));
View view5 = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view5.setOnClickListener(new m.Abo_Saleh_Features(this, view5, 4));
View view6 = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view6.setOnClickListener(new m.Abo_Saleh_Not(this, view6, 5));
View view7 = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view7.setOnClickListener(new gold(this, view7, 3));
View view8 = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view8.setOnClickListener(new gold(this, view8, 2));
View view9 = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view9.setOnClickListener(new gold(this, view9, 1));
View view10 = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view10.setOnClickListener(new gold(this, view10, 0));
View view11 = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view11.setOnClickListener(new gold(this, view11, 6));
View view12 = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view12.setOnClickListener(new m.Abo_Saleh_Support(this, view12, 6));
View view13 = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        view13.setOnClickListener(new m.Abo_Saleh_media(this, view13, 7));
        findViewById(yo.getID(decodeString("").intern(), decodeString("").intern())).setOnClickListener(new m.ShareAppClickListener(this, 1));

        // The toolbar title comes from a string resource that yo looks up by name.
        Toolbar toolBarTop = findViewById(yo.getID(decodeString("").intern(), decodeString("").intern()));
        toolBarTop.setTitle(yo.getString(decodeString("").intern()));

    }
    /**
     * onBackPressed calls this when mustRestart is set, and yo.rebootYo performs the restart.
     */
    public void restartHome(){
        yo.rebootYo();
    }
}
