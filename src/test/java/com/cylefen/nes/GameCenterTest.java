package com.cylefen.nes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TableRow;
import android.widget.TextView;

import com.cylefen.nes.widget.SlotView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

    @Test
    public void startCreatesUserSlotsAndGamesAndOpensGameCenter() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        Intent next = shadowOf(my).getNextStartedActivity();
        GameCenterActivity center = Robolectric.buildActivity(GameCenterActivity.class, next).setup().get();
        TableRow slots = center.findViewById(R.id.my_slot);
        System.out.println("slots " + slots.getChildCount());
        for (int i = 0; i < slots.getChildCount() - 1; i++) {
            System.out.println(((SlotView) slots.getChildAt(i)).getGameName());
        }
        System.out.println("points " + ((TextView) center.findViewById(R.id.points_text)).getText());
    }
}
