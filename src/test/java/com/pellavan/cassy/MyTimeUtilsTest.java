package com.pellavan.cassy;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Clock text on a 12-hour clock: what passes as a time. */
public class MyTimeUtilsTest {

    @Test
    public void onlyHoursAndMinutesUpToFiveCharactersAreATime() {
        assertTrue(MyTimeUtils.validateTime("12:30", false));
        assertFalse(MyTimeUtils.validateTime("12:300", false));
        assertFalse(MyTimeUtils.validateTime("12:30pm", true));
    }
}
