/*
 * Stand-in for the NES emulator core (an emulator engine is not rebuilt here). It loads a ROM
 * file's bytes, failing when the file is missing or empty, and keeps the controller's key bit mask
 * it is given, writing each to the log under "NesCore". It runs and draws nothing.
 */
package emulator;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class NesCore {

	private static final String TAG = "NesCore";

	private byte[] rom;
	private int keyStates;

	public boolean loadRom(String path) {
		File file = new File(path);
		try {
			rom = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} catch (IOException e) {
			rom = null;
		}
		if (rom == null || rom.length == 0) {
			Log.e(TAG, "no ROM at " + path);
			return false;
		}
		Log.i(TAG, "loaded ROM " + path + " (" + rom.length + " bytes)");
		return true;
	}

	public void setKeyStates(int states) {
		keyStates = states;
		Log.i(TAG, "keys " + keyStates);
	}
}
