/*
 * Starts the app through AppTest's start() on a phone screen and on a tablet screen. Both tests
 * check the login screen with the shared assertLoginScreen.
 */
package com.pellavan.cassy;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    private void assertLoginScreen() {
        assertTrue(fragment(MainMenuActivity.LOGIN_FRAGMENT) instanceof SinoLogInFragment);
        // getVisibility covers only the button itself, while isShown on the next line also needs
        // the button to be attached and every ancestor to be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebookLoginButton).getVisibility());
        assertTrue(activity.findViewById(R.id.facebookLoginButton).isShown());
        assertTrue(activity.findViewById(R.id.singlePlayerButton).isShown());
    }

    @Test
    public void newUserStartsOnTheLoginScreen() {
        start();
        assertLoginScreen();
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletPutsTheLoginScreenInTheLeftPanel() {
        start();
        assertTrue(Globals.isTablet);
        assertLoginScreen();
        // A non-null result proves the login button sits inside the left panel, while the game
        // fragment is added alongside it.
        assertTrue(activity.getLeftPanel().findViewById(R.id.facebookLoginButton) != null);
        assertTrue(fragment(MainMenuActivity.GAME_FRAGMENT) instanceof GameFragment);
    }
}
