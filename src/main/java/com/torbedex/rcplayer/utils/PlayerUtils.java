/*
 * Keeps DMC objects keyed by UDN string, and provides a static helper that steps through a
 * playlist under a repeat or shuffle mode.
 */
package com.torbedex.rcplayer.utils;

import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.dmc.DMC;

import java.util.HashMap;

public class PlayerUtils {

	private HashMap<String, DMC> dmcMap;

	public PlayerUtils() {
		dmcMap = new HashMap<String, DMC>();
	}

	public void addDMC(String udn, DMC dmc) {
		// A second add with the same udn replaces the earlier DMC.
		dmcMap.put(udn, dmc);
	}

	public void removeDMC(String udn) {
		if (dmcMap.containsKey(udn)) {
			dmcMap.remove(udn);
		}
	}

	public int getDMCCount() {
		return dmcMap.size();
	}

	public DMC getDMC(String udn) {
		return dmcMap.get(udn);
	}

	public boolean isExist(String udn) {
		return dmcMap.containsKey(udn);
	}

	/**
	 * Moves value steps from position. With length 5, position 4 and value 1, REPEAT_NONE clamps
	 * to 4 and REPEAT_ALL wraps to 0. An in-range result returns position plus value, and a
	 * position outside the list gives 0.
	 */
	public static int getPosition(int mode, int length, int position, int value) {
		if (position <= (length - 1) && position >= 0) {
			switch (mode) {
			case PlayerInterface.REPEAT_NONE:
				// continuous: clamp to the list bounds
				if (position + value < 0)
					return 0;
				if (position + value > length - 1)
					return length - 1;
				break;
			case PlayerInterface.REPEAT_ALL:
				// circular: wrap around the list bounds
				if (position + value < 0)
					return length - 1;
				if (position + value > length - 1)
					return 0;
				break;
			case PlayerInterface.REPEAT_ONE:
				// repeat: stay on the current item
				return position;
			case PlayerInterface.SHUFFLE:
				// random: pick a position other than the current one
				if (length == 1)
					return 0;
				int pos;
				// Redraws until the pick differs from the current position. Length 1 returns early
				// because no pick could ever differ.
				while (true) {
					pos = (int) (Math.random() * length);
					if (pos != position)
						break;
				}
				return pos;
			}
			return position + value;
		} else {
			return 0;
		}
	}

}
