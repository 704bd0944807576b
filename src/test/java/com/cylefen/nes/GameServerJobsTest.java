/*
 * Drives the game centre's recommended-games table and its add-a-game flow against a local HTTP
 * game server, then checks views, toasts, the game and slot databases and the ROM files on disk.
 * setUp brings the server up before every test, and tearDown finishes the activities and restarts
 * the server, so whatever a test did to the server does not reach the next one. The helpers
 * recommended and icon reach into the table's first row, and add runs the whole touch, confirm and
 * wait sequence for one game.
 */
package com.cylefen.nes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cylefen.nes.db.GameDBHelper;
import com.cylefen.nes.db.SlotDBHelper;
import com.cylefen.nes.utils.ApplicationConstant;
import com.cylefen.nes.widget.GameView;
import com.cylefen.nes.widget.SlotView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Recommended games and adding them, against the game server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class GameServerJobsTest {

    @Before
    public void setUp() throws IOException {
        AppSupport.serverUp();
    }

    @After
    public void tearDown() throws IOException {
        // Stopping and then starting again leaves the server running as a plain serverUp() starts
        // it, even after a test stopped it or pointed it at another folder.
        AppSupport.finishAll();
        AppSupport.serverDown();
        AppSupport.serverUp();
    }

    /**
     * Expects the catalogue to be shown already: with no rows, getChildAt(0) is null and the cast
     * row cannot be read.
     */
    private static View recommended(GameCenterActivity center, int index) {
        TableLayout table = center.findViewById(R.id.center_game_table);
        return ((TableRow) table.getChildAt(0)).getChildAt(index);
    }

    /**
     * The GameView in a cell takes the touches and carries the game's catalogue id.
     */
    private static GameView icon(GameCenterActivity center, int index) {
        return recommended(center, index).findViewById(R.id.slot_net_game_image);
    }

    /**
     * The expected order follows games.tsv, which the server keeps in a LinkedHashMap: cell 0
     * holds 超级玛丽 with id 1, cell 1 holds 冒险岛 with id 5, and cell 2 holds 赤色要塞 with id 6.
     */
    private static void assertCatalogueShown(GameCenterActivity center) {
        TableLayout table = center.findViewById(R.id.center_game_table);
        assertEquals(R.drawable.main_bg, shadowOf(table.getBackground()).getCreatedFromResId());
        assertEquals(3, ((TableRow) table.getChildAt(0)).getChildCount());
        String[] names = { "超级玛丽", "冒险岛", "赤色要塞" };
        int[] ids = { 1, 5, 6 };
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) recommended(center, i).findViewById(R.id.slot_net_game_name)).getText().toString());
            assertEquals(ids[i], icon(center, i).getGameId());
        }
    }

    /** Touches a recommended game, confirms adding it and returns the toast that answers. */
    private static String add(GameCenterActivity center, int index) {
        // Counting toasts first lets the wait spot a new toast even when its text matches the last
        // one, as no_net_service does twice in a row in the conflict test.
        int toasts = ShadowToast.shownToastCount();
        // A press alone only dims the icon; the release opens the add dialog, which answer(true)
        // then confirms.
        AppSupport.touch(icon(center, index), MotionEvent.ACTION_DOWN);
        AppSupport.touch(icon(center, index), MotionEvent.ACTION_UP);
        AppSupport.answer(true);
        AppSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void recommendedGamesComeFromTheServerWithTheirIcons() {
        GameCenterActivity center = AppSupport.startApp();
        assertCatalogueShown(center);
        // Names and ids are in place once the app has started, but icons arrive later, so the test
        // waits on the last cell.
        AppSupport.waitFor(() -> icon(center, 2).getDrawable() != null);
    }

    @Test
    public void offlineTheCacheServesTheListAndTheSlotIcons() throws IOException {
        AppSupport.startApp();
        // The offline start below can only show the list once the first start has written a
        // non-empty cache file.
        AppSupport.waitFor(() -> new File(ApplicationConstant.CACHE_FILE_PATH).length() > 0);
        AppSupport.serverDown();
        // This start only supplies a ConnectivityManager; clearing its active network makes the
        // next start behave as offline.
        ConnectivityManager connectivity = (ConnectivityManager) AppSupport.startApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        GameCenterActivity offline = AppSupport.startApp();
        assertCatalogueShown(offline);
        assertNotNull(icon(offline, 1).getDrawable());
        // Slot index 0 gets its icon from the cache, while slot index 1 shows none.
        assertNotNull(((SlotView) AppSupport.slots(offline).getChildAt(0)).getDrawable());
        assertNull(((SlotView) AppSupport.slots(offline).getChildAt(1)).getDrawable());
    }

    @Test
    public void withNeitherServerNorCacheTheCentreSaysNoService() throws IOException {
        AppSupport.serverDown();
        GameCenterActivity center = AppSupport.startApp();
        TableLayout table = center.findViewById(R.id.center_game_table);
        // Without a list the table gets the no-service background, holds no rows and a
        // no_net_service toast is shown.
        assertEquals(R.drawable.main_bg_no_service, shadowOf(table.getBackground()).getCreatedFromResId());
        assertEquals(0, table.getChildCount());
        assertEquals(center.getString(R.string.no_net_service), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingAGameUnpacksItsRomIntoTheLowestFreeSlot() {
        GameCenterActivity center = AppSupport.startApp();
        // Waits until the points read 30 before any slot is touched.
        AppSupport.waitFor(() -> "30".equals(AppSupport.points(center)));
        TableRow slots = AppSupport.slots(center);
        // Slot view index i is database slot i+1, so this long click frees slot 2 (see
        // querySlot(2) below), the lowest free slot ahead of index 4.
        slots.getChildAt(1).performLongClick();
        AppSupport.answer(true);
        slots.getChildAt(4).performClick();
        AppSupport.answer(true);

        GameView game = icon(center, 1);
        AppSupport.touch(game, MotionEvent.ACTION_DOWN);
        // Pressing dims the icon to half opacity, and releasing restores it before the dialog
        // opens.
        assertEquals(0.5f, game.getAlpha(), 0f);
        AppSupport.touch(game, MotionEvent.ACTION_UP);
        assertEquals(1f, game.getAlpha(), 0f);
        assertEquals(center.getString(R.string.add_game_text, "冒险岛"), AppSupport.alertText());
        AppSupport.answer(true);
        // the download runs off the UI thread: the tap returns before the slot is filled
        assertEquals(0, ((SlotView) slots.getChildAt(1)).getGameId());
        AppSupport.waitFor(() -> ((SlotView) slots.getChildAt(1)).getGameId() != 0);

        // The server sent 5.nes inside 5.zip, so the unpacked file must match the catalogue file's
        // length byte for byte.
        assertEquals(new File("stubs/gameserver/catalogue/5.nes").length(), new File(ApplicationConstant.GAME_ROOT_PATH + "5.nes").length());
        assertEquals("冒险岛", new GameDBHelper(center).queryGame(5).getName());
        assertEquals(5, new SlotDBHelper(center).querySlot(2).getGameId());
        assertEquals(5, ((SlotView) slots.getChildAt(1)).getGameId());
        // The ROM went to index 1 and not index 4, which shows that the lowest free slot wins.
        assertEquals(0, ((SlotView) slots.getChildAt(4)).getGameId());
        // The download is reported as an analytics event, which shows up in the MobclickAgent log.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").toString().contains("onEvent downloadGameEvent"));
    }

    @Test
    public void addingAGameReportsConflictFullSlotsAndServerDown() throws IOException {
        GameCenterActivity center = AppSupport.startApp();
        // Cell 0 is 超级玛丽, which is already present, and the toast names it as a conflict.
        assertEquals(center.getString(R.string.game_conflict_text, "超级玛丽"), add(center, 0));
        // Cell 1 (冒险岛, id 5) is refused while no slot is free.
        assertEquals(center.getString(R.string.no_empty_slot_text), add(center, 1));

        // Frees slot view 0, which is database slot 1, so the failures below are down to the
        // server alone.
        AppSupport.slots(center).getChildAt(0).performLongClick();
        AppSupport.answer(true);
        AppSupport.serverDown();
        assertEquals(center.getString(R.string.no_net_service), add(center, 1));
        // A failed add must leave no trace: slot 1 stays empty and game 5 gets no row.
        assertEquals(0, new SlotDBHelper(center).querySlot(1).getGameId());
        assertNull(new GameDBHelper(center).queryGame(5));

        // the detail comes, the zip does not: a catalogue without its ROMs
        File noRoms = Files.createTempDirectory("catalogue").toFile();
        // The folder holds games.tsv but no 5.nes, so the server's zip handler fails when it reads
        // the ROM, while the list and the detail are still served.
        Files.copy(new File("stubs/gameserver/catalogue/games.tsv").toPath(), new File(noRoms, "games.tsv").toPath());
        AppSupport.serverUp(noRoms);
        assertEquals(center.getString(R.string.no_net_service), add(center, 1));
        // After the failed download, neither the slot view nor either database changes.
        assertEquals(0, ((SlotView) AppSupport.slots(center).getChildAt(0)).getGameId());
        assertEquals(0, new SlotDBHelper(center).querySlot(1).getGameId());
        assertNull(new GameDBHelper(center).queryGame(5));
    }
}
