/*
 * Drives the launch screen and the main tab screen under Robolectric, each test starting an
 * activity with the base case's start helper and then checking what it starts next, shows or
 * finishes. The splash test has to poll with waitUntil, because the hand-off to the main screen
 * happens after the first checks. The other tests act on the main activity directly and read its
 * radio tabs, fragments and toast.
 */
package com.zenvirix.baicaihui;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenvirix.baicaihui.constant.StoragePaths;
import com.zenvirix.baicaihui.fragment.UserCenterFragment;
import com.zenvirix.baicaihui.ui.SplashActivity;
import com.zenvirix.baicaihui.ui.user.LoginActivity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 launch and J2 the main tabs. */
public class LaunchTest extends AppTestCase {

    @Test
    public void splashMakesFoldersShowsItsImageAndOpensMain() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(new File(StoragePaths.imageDir).isDirectory());
        assertTrue(new File(StoragePaths.logDir).isDirectory());
        ImageView image = splash.findViewById(R.id.hh_img_splash);
        assertTrue(image.isShown());
        assertEquals(R.drawable.start, shadowOf(image.getDrawable()).getCreatedFromResId());
        // This is checked before any waiting, so it proves the main screen is not opened during
        // the splash start itself.
        assertEquals(null, nextStarted(splash));
        Intent[] next = new Intent[1];
        // The lambda can only write through an effectively final holder, so the polled intent is
        // kept in a one-element array for the assertion after the loop.
        waitUntil(() -> (next[0] = nextStarted(splash)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        waitUntil(splash::isFinishing); // the splash timer's thread finishes it right after starting main
    }

    @Test
    public void cartTabNeedsLoginAndStaysOnTheTabBefore() {
        MainActivity main = start(MainActivity.class);
        // The tab group is reached through the labelled button's parent, so child 0 is the first
        // tab and child 2 is the button labelled 购物车.
        RadioGroup tabs = (RadioGroup) ((RadioButton) withText(main.getWindow().getDecorView(), "购物车")).getParent();
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
        ((RadioButton) tabs.getChildAt(2)).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Together with the next check, this shows the group returns to tab 0 when login is
        // needed, instead of leaving that tab checked behind the login page.
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
        assertFalse(((RadioButton) tabs.getChildAt(2)).isChecked());
    }

    @Test
    public void positionExtraPicksTheStartTab() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("position", 3));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("hh_tab_3"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("hh_tab_3") instanceof UserCenterFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("hh_tab_3").isVisible());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = start(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only shows the exit prompt and leaves the activity running; the
        // second, sent straight after, finishes it.
        assertEquals(app.getString(R.string.exit_soft), toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
