/*
 * Starts the local game server, launches the app and prints the points, recommended game names and
 * slots that the game centre then shows.
 */
package com.cylefen.nes;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cylefen.nes.widget.SlotView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app from its launcher under Robolectric, with the game
 * server stand-in on this machine, and prints what the game centre then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        AppSupport.serverUp();
        GameCenterActivity center = AppSupport.startApp();
        // Points start at 10 and change once the daily reward is stored, so waiting for a
        // different value lets the background work finish first.
        AppSupport.waitFor(() -> !AppSupport.points(center).equals("10"));
        StringBuilder out = new StringBuilder("\nGame centre\n  points: " + AppSupport.points(center) + "\n  recommended games:");
        TableLayout table = center.findViewById(R.id.center_game_table);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                out.append(" ").append(((TextView) row.getChildAt(j).findViewById(R.id.slot_net_game_name)).getText());
            }
        }
        // An empty table means the server returned no games, so the text for no network service is
        // printed instead.
        if (table.getChildCount() == 0) {
            out.append(" ").append(center.getString(R.string.no_net_service));
        }
        out.append("\n  slots:");
        TableRow slots = AppSupport.slots(center);
        // The last child of the slot row is the unlock button rather than a SlotView, so the loop
        // stops before it and the output ends with [lock].
        for (int i = 0; i < slots.getChildCount() - 1; i++) {
            SlotView slot = (SlotView) slots.getChildAt(i);
            out.append(" [").append(slot.getSlotId()).append(": ").append(slot.getGameId() == 0 ? "free" : slot.getGameName()).append("]");
        }
        System.out.println(out.append(" [lock]\n"));
        AppSupport.finishAll();
    }
}
