package com.pellavan.cassy;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowView;

/**
 * A dismissed spinner keeps restarting its rotation (MainMenuActivity.showGameDialog), and
 * Robolectric's default runner plays view animations on dismissed views too, so two such spinners
 * can keep idle() running frames without end. Real view animations advance only when drawn, which
 * these tests do not do.
 */
public abstract class RealViewAnimationsTest extends AppTest {
    @Before
    public void realViewAnimations() {
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void defaultViewAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }
}
