/*
 * Drives the game screen through the real launch path: the game centre opens, slot 1 is tapped,
 * and the intent this produces starts the game screen. Touches go straight to the virtual
 * controller once its layout has been computed on a 640x360 canvas. Each key assertion reads back
 * the last key value the NES core logged under its tag, so every step checks what the core
 * actually received.
 */
package com.cylefen.nes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Button;

import com.cylefen.nes.input.VirtualController;
import com.cylefen.nes.utils.ApplicationConstant;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game screen on a 640x360 landscape phone screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class FlipperActivityTest {

    @After
    public void tearDown() {
        // Stops every activity this test started, so the next test begins with closed databases.
        AppSupport.finishAll();
    }

    /** Taps the slot of preset game 1 in the game centre and starts the game screen it asks for. */
    private static FlipperActivity tapFirstSlot(boolean withRom) throws Exception {
        GameCenterActivity center = AppSupport.startApp();
        // Without this copy there is no ROM file at GAME_ROOT_PATH, which is how the failure case
        // is produced.
        if (withRom) {
            Files.copy(new File("stubs/gameserver/catalogue/1.nes").toPath(),
                    new File(ApplicationConstant.GAME_ROOT_PATH + "1.nes").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Child 0 is slot 1, which the first launch fills with preset game 1.
        AppSupport.slots(center).getChildAt(0).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(FlipperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("GAME_ID", 0));
        return AppSupport.start(FlipperActivity.class, intent);
    }

    /** Plays the device's part: a surface of the screen's size, so that draw() places the buttons. */
    private static VirtualController drawnController(FlipperActivity game) throws Exception {
        VirtualController controller = game.findViewById(R.id.controller);
        Bitmap screen = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        // The controller draws through its private sfh holder. A proxy whose lockCanvas returns a
        // canvas over the bitmap gives draw() a 640x360 screen, and every other holder call
        // returns null.
        Field holder = VirtualController.class.getDeclaredField("sfh");
        holder.setAccessible(true);
        holder.set(controller, Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null));
        // draw() must run before any touch, because it places the stick and buttons that the
        // touches aim at.
        controller.draw();
        return controller;
    }

    private static void touch(VirtualController controller, int action, float x, float y) {
        controller.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The key bits the NES core stand-in was last handed. */
    private static int coreKeys() {
        // Reads the newest NesCore log line. A line of the form "keys N" yields N; anything else,
        // such as the ROM load line, yields -1, so a missing key update fails the assertion.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NesCore");
        String last = logs.get(logs.size() - 1).msg;
        return last.startsWith("keys ") ? Integer.parseInt(last.substring(5)) : -1;
    }

    @Test
    public void tappingAGameSlotPlaysItsRom() throws Exception {
        FlipperActivity game = tapFirstSlot(true);
        assertFalse(game.isFinishing());
        // The first NesCore line is the load message, which names the full ROM path and its size.
        String loaded = ShadowLog.getLogsForTag("NesCore").get(0).msg;
        assertEquals("loaded ROM " + ApplicationConstant.GAME_ROOT_PATH + "1.nes (24592 bytes)", loaded);
    }

    @Test
    public void aGameWithoutItsRomSaysSoAndCloses() throws Exception {
        FlipperActivity game = tapFirstSlot(false);
        // Without a ROM, onCreate finishes the screen and shows the load failure toast.
        assertTrue(game.isFinishing());
        assertEquals(game.getString(R.string.load_rom_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickAndButtonTouchesReachTheCoreAsKeyBits() throws Exception {
        VirtualController controller = drawnController(tapFirstSlot(true));
        // stick centre (80, 280), radius 80, dead zone 15
        touch(controller, MotionEvent.ACTION_DOWN, 130, 280);
        assertEquals(128, coreKeys());
        // Moving to (80, 230) puts the finger 50 straight up, which gives the up bit, 16.
        touch(controller, MotionEvent.ACTION_MOVE, 80, 230);
        assertEquals(16, coreKeys());
        // (85, 285) is about 7 from the centre, inside the dead zone, so no direction is held.
        touch(controller, MotionEvent.ACTION_MOVE, 85, 285);
        assertEquals(0, coreKeys());
        // SELECT 245-305, START 320-380, B 430-510, the A+B gap, A 540-620
        float[][] buttons = { { 580, 300, 1 }, { 470, 300, 2 }, { 525, 300, 3 }, { 350, 325, 8 }, { 275, 325, 4 } };
        for (float[] button : buttons) {
            touch(controller, MotionEvent.ACTION_DOWN, button[0], button[1]);
            assertEquals((int) button[2], coreKeys());
            // Lifting the finger must clear the bit again, so each button is checked on its own.
            touch(controller, MotionEvent.ACTION_UP, button[0], button[1]);
            assertEquals(0, coreKeys());
        }
    }

    @Test
    public void stickRimAndASecondFingerCombine() throws Exception {
        VirtualController controller = drawnController(tapFirstSlot(true));
        // (200, 280) lies 120 right of centre, outside the 80 radius, yet it still reads as right,
        // 128.
        touch(controller, MotionEvent.ACTION_DOWN, 200, 280);
        assertEquals(128, coreKeys());
        // At 160 from centre the finger no longer steers, so the keys drop to 0.
        touch(controller, MotionEvent.ACTION_MOVE, 240, 280);
        assertEquals(0, coreKeys());

        MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        at[0].x = 130;
        at[0].y = 280;
        at[1].x = 580;
        at[1].y = 300;
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the action means a second finger
        // lands while the first is still down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Finger 0 is back on the stick at 50 right of centre and finger 1 presses A at (580,
        // 300), so the core gets right plus A, 129.
        controller.dispatchTouchEvent(MotionEvent.obtain(0, 0, secondDown, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(128 | 1, coreKeys());
    }

    @Test
    public void aLockHoldsItsButtonUntilUnlocked() throws Exception {
        FlipperActivity game = tapFirstSlot(true);
        VirtualController controller = drawnController(game);
        Button lockA = game.findViewById(R.id.lock_a_button);
        lockA.performClick();
        // Locking A sets 0x100, a bit of its own apart from the tapped A bit 1.
        assertEquals(0x100, coreKeys());
        assertEquals(game.getString(R.string.unlock_a_text), lockA.getText().toString());
        touch(controller, MotionEvent.ACTION_DOWN, 470, 300);
        // A tapped B adds 2 on top of the lock, and lifting it leaves the lock in place.
        assertEquals(0x100 | 2, coreKeys());
        touch(controller, MotionEvent.ACTION_UP, 470, 300);
        assertEquals(0x100, coreKeys());
        lockA.performClick();
        // A second click unlocks A, clears the bit and restores the lock label.
        assertEquals(0, coreKeys());
        assertEquals(game.getString(R.string.lock_a_text), lockA.getText().toString());

        Button lockB = game.findViewById(R.id.lock_b_button);
        lockB.performClick();
        // Lock B uses its own bit, 0x200.
        assertEquals(0x200, coreKeys());
        assertEquals(game.getString(R.string.unlock_b_text), lockB.getText().toString());
    }
}
