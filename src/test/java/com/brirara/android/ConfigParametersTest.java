/*
 * Checks ConfigParameters as a two-level map from group and name to value. Lookups ignore case,
 * and a null group means the group named default. add refuses a null name, a null value and a name
 * already set in the group in any case. remove drops a group once it is empty, except default, and
 * a copy's changes never reach the original.
 */
package com.brirara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import errors.InvalidInputException;

@RunWith(RobolectricTestRunner.class)
public class ConfigParametersTest {

    @Test
    public void addsAndGetsIgnoringCaseAndRefusesNullsAndRepeats() {
        ConfigParameters params = new ConfigParameters();
        params.add("Screen", "Appearance", "dark");
        params.add(null, "retries", "3");

        assertEquals("dark", params.get2("SCREEN", "appearance"));
        assertEquals("3", params.get2("default", "RETRIES"));
        assertNull(params.get2("screen", "missing"));
        assertNull(params.get2("missing", "appearance"));
        assertThrows(InvalidInputException.class, () -> params.add("screen", null, "x"));
        assertThrows(InvalidInputException.class, () -> params.add("screen", "x", null));
        // "APPEARANCE" collides with "Appearance" added above, because names are compared without
        // case.
        assertThrows(InvalidInputException.class, () -> params.add("screen", "APPEARANCE", "light"));
        assertThrows(InvalidInputException.class, () -> params.get2("screen", null));
    }

    @Test
    public void removeDropsEmptyGroupsButDefaultAndCopiesAreIndependent() throws Exception {
        ConfigParameters params = new ConfigParameters();
        params.add("screen", "appearance", "dark");
        params.add(null, "retries", "3");
        ConfigParameters copy = params.copy();

        assertEquals("dark", params.remove("Screen", "Appearance"));
        assertEquals("3", params.remove(null, "retries"));
        assertNull(params.remove("screen", "appearance"));
        // After both removals only the default group is left, and it is empty.
        assertEquals("{\"default\":{}}", params.toJson().toString());

        assertEquals("dark", copy.get2("screen", "appearance"));
        copy.add("default", "mode", "x");
        // The name added to the copy's default group is missing from the original.
        assertNull(params.get2(null, "mode"));
        JSONObject json = copy.toJson();
        assertEquals("3", json.getJSONObject("default").getString("retries"));
        assertEquals("x", json.getJSONObject("default").getString("mode"));
        assertEquals("{\"appearance\":\"dark\"}", json.getJSONObject("screen").toString());
    }
}
