/*
 * Checks, under Robolectric, that each int constant in the nested classes of R names the same id
 * that the packaged resource table gives for that type and name. Names the table does not know are
 * skipped. Mismatches are gathered first, so a single failure lists all of them, and the test also
 * fails when no name at all was found.
 */
package com.torbedex.rcplayer;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each id of the hand-kept R.java names the same resource in the package aapt built. */
@RunWith(RobolectricTestRunner.class)
public class RConsistencyTest {
    @Test
    public void everyPackagedResourceHasItsRJavaId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<>();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // Plain int fields in styleable are index positions into attribute arrays, not
            // resource ids, so comparing them would mean nothing.
            if (type.getSimpleName().equals("styleable")) continue;
            for (Field f : type.getFields()) {
                // This skips the int[] fields, such as the styleable arrays of other classes.
                if (f.getType() != int.class) continue;
                int id = f.getInt(null);
                // getIdentifier returns 0 when the package has no resource of that type and name.
                int packaged = res.getIdentifier(f.getName(), type.getSimpleName(), "com.torbedex.rcplayer");
                if (packaged == 0) continue; // not in res/ (yet): nothing to mismatch
                checked++;
                if (packaged != id) wrong.add(type.getSimpleName() + "/" + f.getName() + "=0x" + Integer.toHexString(id)
                        + " packaged as 0x" + Integer.toHexString(packaged));
            }
        }
        // Comparing with the list's text puts every mismatch, as type/name with both hex ids, into
        // the failure message.
        assertEquals("[]", wrong.toString());
        // Without this guard, a lookup that found nothing, for instance under a wrong package
        // name, would pass with an empty list.
        if (checked == 0) throw new AssertionError("no resource packaged");
    }
}
