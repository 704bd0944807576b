/*
 * Launch step that fills the shared path and id fields in ApplicationConstant, seeds the databases
 * on the first run, and then hands over to the game centre. The paths must be set here before any
 * other screen runs, because ROM and icon paths are built from them.
 */
package com.cylefen.nes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import com.cylefen.nes.db.GameDBHelper;
import com.cylefen.nes.db.SlotDBHelper;
import com.cylefen.nes.db.UserDBHelper;
import com.cylefen.nes.utils.ApplicationConstant;

/**
 * 启动页：设置设备ID与存储路径，首次启动时初始化用户、栏位与预置游戏，然后进入游戏中心
 */
public class MyActivity extends Activity {
    public static final String TAG = MyActivity.class.getSimpleName();

    private static final String FIRST_RUN = "first_run";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationConstant.MOBILE_PHONE_IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // getExternalFilesDir creates the games and cache folders when they are missing. Each path
        // ends in "/" so callers can append a file name directly.
        ApplicationConstant.GAME_ROOT_PATH = getExternalFilesDir("games").getPath() + "/";
        ApplicationConstant.SD_CACHE_PATH = getExternalFilesDir("cache").getPath() + "/";
        ApplicationConstant.CACHE_FILE_PATH = ApplicationConstant.SD_CACHE_PATH + "recommend.json";

        SharedPreferences preferences = getSharedPreferences(TAG, MODE_PRIVATE);
        // The flag defaults to true, so a fresh install seeds users, slots and preset games, and
        // each helper is closed once its rows are written.
        if (preferences.getBoolean(FIRST_RUN, true)) {
            UserDBHelper userDBHelper = new UserDBHelper(this);
            userDBHelper.initUser();
            userDBHelper.close();
            SlotDBHelper slotDBHelper = new SlotDBHelper(this);
            slotDBHelper.initSlot();
            slotDBHelper.close();
            GameDBHelper gameDBHelper = new GameDBHelper(this);
            gameDBHelper.initGame();
            gameDBHelper.close();
            // commit writes the flag synchronously, so a start straight after this one cannot seed
            // the presets a second time.
            preferences.edit().putBoolean(FIRST_RUN, false).commit();
        }

        startActivity(new Intent(this, GameCenterActivity.class));
        // Finishing takes this screen off the back stack, so it is not left under the game centre.
        finish();
    }
}
