/*
 * Runs one game on the full screen. onCreate looks up the game by the GAME_ID extra and asks the
 * NES core to load that game's ROM file. Only when both succeed does it hook up the on-screen
 * controller and the two lock buttons. From then on the controller calls onGameKeyChanged, which
 * copies its whole key state into the core, so the controller alone decides which keys are held.
 */
package com.cylefen.nes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.cylefen.nes.db.GameDBHelper;
import com.cylefen.nes.entry.Game;
import com.cylefen.nes.input.GameKeyListener;
import com.cylefen.nes.input.VirtualController;
import com.cylefen.nes.utils.ApplicationConstant;

import emulator.NesCore;

/**
 * 游戏画面：按GAME_ID加载游戏ROM，虚拟手柄的按键交给模拟器核心
 */
public class FlipperActivity extends Activity implements GameKeyListener {

    private VirtualController controller;
    private NesCore core;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android rejects window features requested after content is set, so the title must be
        // removed before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除窗口标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   //全屏
        setContentView(R.layout.emulator);

        int gameId = getIntent().getIntExtra("GAME_ID", 0);
        Game game = new GameDBHelper(this).queryGame(gameId);
        core = new NesCore();
        // The ROM path is GAME_ROOT_PATH plus the id and ".nes", so game 1 reads GAME_ROOT_PATH +
        // "1.nes". The early return leaves controller unset and attaches no listeners, so nothing
        // can report keys for an unloaded game.
        if (game == null || !core.loadRom(ApplicationConstant.GAME_ROOT_PATH + game.getId() + ".nes")) {
            Toast.makeText(this, R.string.load_rom_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        controller = (VirtualController) findViewById(R.id.controller);
        controller.setListener(this);
        findViewById(R.id.lock_a_button).setOnClickListener(new LockClickListener());
        findViewById(R.id.lock_b_button).setOnClickListener(new LockClickListener());
    }

    @Override
    public void onGameKeyChanged() {
        // The full key state is sent on every change, so the core gets a complete picture each
        // time and never has to track single presses.
        core.setKeyStates(controller.getKeyStates());
    }

    /**
     * A/B键锁定按钮：锁定时按键保持按下，再次点击解锁
     */
    class LockClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // One listener class serves both lock buttons and tells them apart by view id; any id
            // other than lock A is treated as lock B. The lock state lives in the controller, and
            // the label only mirrors it: while a button is locked, its label offers to unlock it.
            Button button = (Button) view;
            if (view.getId() == R.id.lock_a_button) {
                if (controller.isALock()) {
                    controller.unlockAButton();
                    button.setText(R.string.lock_a_text);
                } else {
                    controller.lockAButton();
                    button.setText(R.string.unlock_a_text);
                }
            } else {
                if (controller.isBLock()) {
                    controller.unlockBButton();
                    button.setText(R.string.lock_b_text);
                } else {
                    controller.lockBButton();
                    button.setText(R.string.unlock_b_text);
                }
            }
        }
    }
}
