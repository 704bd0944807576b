/*
 * Exercises the game centre end to end, starting from the launcher: first-run presets, the daily
 * login reward, buying a slot with points, removing a game by long press, the exit prompt, the
 * update prompt and analytics events. Each test starts the app as a user would and answers the
 * app's own dialogs through AppSupport. It then checks both the views and the database helpers, so
 * any change must keep the screen and the stored rows in step.
 */
package com.cylefen.nes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.widget.TableRow;
import android.widget.TextView;

import com.cylefen.nes.db.GameDBHelper;
import com.cylefen.nes.db.SlotDBHelper;
import com.cylefen.nes.db.UserDBHelper;
import com.cylefen.nes.entry.User;
import com.cylefen.nes.utils.ApplicationConstant;
import com.cylefen.nes.widget.SlotView;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

    @After
    public void tearDown() {
        // Finishes the started activities so their databases are closed before the next test runs.
        AppSupport.finishAll();
    }

    @Test
    public void startCreatesPresetsOnceAndShowsTheirSlots() {
        GameCenterActivity center = AppSupport.startApp();
        // The launch step has created both storage folders.
        assertTrue(new File(ApplicationConstant.GAME_ROOT_PATH).isDirectory());
        assertTrue(new File(ApplicationConstant.SD_CACHE_PATH).isDirectory());
        TableRow slots = AppSupport.slots(center);
        // Four preset slots, ids 1 to 4 holding games 1 to 4, come first, followed by the lock
        // button as the fifth child.
        assertEquals(5, slots.getChildCount());
        for (int i = 0; i < 4; i++) {
            SlotView slot = (SlotView) slots.getChildAt(i);
            assertEquals(i + 1, slot.getSlotId());
            assertEquals(i + 1, slot.getGameId());
        }
        assertEquals("超级玛丽", ((SlotView) slots.getChildAt(0)).getGameName());
        assertEquals(R.id.slot_lock, slots.getChildAt(4).getId());

        // A second launch skips seeding because the first-run flag is now false, so neither slots
        // nor games are doubled.
        GameCenterActivity again = AppSupport.startApp();
        assertEquals(5, AppSupport.slots(again).getChildCount());
        assertEquals(4, new GameDBHelper(again).queryAllGames().size());
    }

    @Test
    public void firstStartOfEachDayRewardsTwentyPointsOnce() {
        GameCenterActivity center = AppSupport.startApp();
        // The first start of a day shows the reward dialog, which names 20 points.
        AlertDialog reward = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reward.isShowing());
        assertEquals("20", ((TextView) reward.getWindow().findViewById(R.id.login_reward_points_textview)).getText().toString());
        // The dialog closes by itself and is gone after 1.5 seconds of main-looper time.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(reward.isShowing());
        // The starting 10 points plus the reward of 20 make 30.
        AppSupport.waitFor(() -> "30".equals(AppSupport.points(center)));

        int shown = ShadowDialog.getShownDialogs().size();
        GameCenterActivity again = AppSupport.startApp();
        // On the same day no further dialog is shown and the balance stays at 30.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        AppSupport.waitFor(() -> "30".equals(AppSupport.points(again)));

        UserDBHelper users = new UserDBHelper(again);
        User user = users.queryUser();
        // Moving the last play back by exactly one day makes the next start a new day, so the
        // reward is paid again: 30 + 20 = 50.
        user.setLastPlayDate(user.getLastPlayDate() - 24 * 3600 * 1000L);
        users.updateUser(user);
        GameCenterActivity nextDay = AppSupport.startApp();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        AppSupport.waitFor(() -> "50".equals(AppSupport.points(nextDay)));
    }

    @Test
    public void unlockingASlotCostsPointsAndNeedsEnoughOfThem() {
        GameCenterActivity center = AppSupport.startApp();
        AppSupport.waitFor(() -> "30".equals(AppSupport.points(center)));
        TableRow slots = AppSupport.slots(center);

        // Child 4 is the lock button, and its prompt quotes a cost of 20 points.
        slots.getChildAt(4).performClick();
        assertEquals(center.getString(R.string.cost_points_text, "20"), AppSupport.alertText());
        AppSupport.answer(true);
        // Confirming inserts a new empty slot, id 5 with game 0, before the lock button, which
        // moves to child 5.
        assertEquals(6, slots.getChildCount());
        SlotView added = (SlotView) slots.getChildAt(4);
        assertEquals(5, added.getSlotId());
        assertEquals(0, added.getGameId());
        assertEquals(R.id.slot_lock, slots.getChildAt(5).getId());
        // 30 - 20 leaves 10.
        AppSupport.waitFor(() -> "10".equals(AppSupport.points(center)));

        slots.getChildAt(5).performClick();
        // With only 10 points the second purchase is refused with a toast, and neither the row nor
        // the stored slots change.
        AppSupport.answer(true);
        assertEquals(center.getString(R.string.no_points_text), ShadowToast.getTextOfLatestToast());
        assertEquals(6, slots.getChildCount());
        assertEquals(5, new SlotDBHelper(center).queryAllSlots().size());
    }

    @Test
    public void longPressRemovesTheGameAndFreesItsSlot() {
        GameCenterActivity center = AppSupport.startApp();
        // Child 1 is slot 2, which holds preset game 2.
        SlotView slot = (SlotView) AppSupport.slots(center).getChildAt(1);

        slot.performLongClick();
        assertEquals(center.getString(R.string.delete_game_text, "魂斗罗"), AppSupport.alertText());
        // Confirming deletes the game row, sets the slot's stored game to 0 and leaves 3 games.
        AppSupport.answer(true);
        assertEquals(0, slot.getGameId());
        assertEquals(null, new GameDBHelper(center).queryGame(2));
        assertEquals(0, new SlotDBHelper(center).querySlot(2).getGameId());
        assertEquals(3, new GameDBHelper(center).queryAllGames().size());

        int shown = ShadowDialog.getShownDialogs().size();
        // A long press on a slot that is now empty opens no dialog.
        slot.performLongClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backAsksBeforeLeavingForHome() {
        GameCenterActivity center = AppSupport.startApp();
        center.onBackPressed();
        assertEquals(center.getString(R.string.exit_game_text), AppSupport.alertText());
        // Cancel closes the prompt and starts nothing.
        AppSupport.answer(false);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, shadowOf(center).getNextStartedActivity());

        center.onBackPressed();
        // Confirm opens the home screen and kills the app's own process.
        AppSupport.answer(true);
        Intent home = shadowOf(center).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void newVersionPromptOpensItsDownload() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The test marks a connected Wi-Fi network as active, and the property then supplies a
        // newer version, a size and a download address.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        System.setProperty(UmengUpdateAgent.LATEST_PROPERTY, "1.1,2500000,http://127.0.0.1/nes-1.1.apk");
        try {
            GameCenterActivity center = AppSupport.startApp();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(center.getString(R.string.update_title), shadowOf(dialog).getTitle().toString());
            // The size 2500000 appears as "2.50" in the message.
            assertEquals(center.getString(R.string.update_content, "1.1", "2.50"), shadowOf(dialog).getMessage().toString());
            // The negative button starts the download as a view intent on the given address.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent download = shadowOf(center).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("http://127.0.0.1/nes-1.1.apk", download.getDataString());
        } finally {
            // The property is cleared in finally so that later tests see no pending update.
            System.clearProperty(UmengUpdateAgent.LATEST_PROPERTY);
        }
    }

    @Test
    public void analyticsHearsResumePauseAndUnlock() {
        GameCenterActivity center = AppSupport.startApp();
        // Tapping the lock slot is enough to log the unlock event, even though its dialog is never
        // answered; finishAll then produces the pause event.
        AppSupport.slots(center).getChildAt(4).performClick();
        AppSupport.finishAll();
        String log = ShadowLog.getLogsForTag("MobclickAgent").toString();
        assertTrue(log, log.contains("onResume GameCenterActivity"));
        assertTrue(log, log.contains("onEvent unlockSlotEvent"));
        assertTrue(log, log.contains("onPause GameCenterActivity"));
    }
}
