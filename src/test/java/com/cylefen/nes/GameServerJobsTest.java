package com.cylefen.nes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cylefen.nes.utils.ApplicationConstant;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameServerJobsTest {

    @Test
    public void recommendedGamesShowTheCatalogue() throws Exception {
        AppSupport.serverUp();
        GameCenterActivity center = AppSupport.startApp().get();
        TableLayout table = center.findViewById(R.id.center_game_table);
        TableRow row = (TableRow) table.getChildAt(0);
        assertEquals(3, row.getChildCount());
        assertEquals("冒险岛", ((TextView) row.getChildAt(1).findViewById(R.id.slot_net_game_name)).getText().toString());
        AppSupport.waitFor(() -> new File(ApplicationConstant.CACHE_FILE_PATH).exists());
        AppSupport.waitFor(() -> new File(ApplicationConstant.CACHE_FILE_PATH).length() > 0);
    }
}
