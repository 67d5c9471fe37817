/*
 * Checks getPosition(mode, count, current, step) for each play mode on a 5-item list, and for
 * shuffle on lists of 3 and 1.
 */
package com.torbedex.rcplayer.utils;

import static com.torbedex.rcplayer.utils.PlayerUtils.getPosition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The step rule of previous/next and the slideshow: modes none 0, all 1, one 2, shuffle 3. */
public class PlayerUtilsTest {
	@Test
	public void noneStopsAtTheEndsAllWrapsAroundOneStays() {
		// Mode none steps from 2 to 3, stays at 4 when stepping past the end and stays at 0 when
		// stepping before the start.
		assertEquals(3, getPosition(0, 5, 2, 1));
		assertEquals(4, getPosition(0, 5, 4, 1));
		assertEquals(0, getPosition(0, 5, 0, -1));
		// Mode all wraps: 4 + 1 goes to 0 and 0 - 1 goes to 4.
		assertEquals(0, getPosition(1, 5, 4, 1));
		assertEquals(4, getPosition(1, 5, 0, -1));
		// Mode one keeps the current index, whatever the step.
		assertEquals(2, getPosition(2, 5, 2, -1));
		// In mode all, a current index of 7, past the end of 5 items, gives 0.
		assertEquals(0, getPosition(1, 5, 7, 1));
	}

	@Test
	public void shuffleNeverPicksTheCurrentTrack() {
		// Fifty random draws over 3 items must never return the current index 1.
		for (int i = 0; i < 50; i++)
			assertNotEquals(1, getPosition(3, 3, 1, 1));
		// With a single item, shuffle has nothing else to pick and returns 0.
		assertEquals(0, getPosition(3, 1, 0, 1));
	}
}
