/*
 * Walks the help and versions screens as a user reaches them from the main screen. Each test taps
 * a main-screen button, checks which activity its intent names, and builds that activity from the
 * intent. The help test switches between its two language pages by radio button and by pager,
 * checking page text, checked button and the indicator's sliding animation. The versions test
 * looks for the package's version name anywhere on screen and checks both closing buttons. The
 * fixed 360 x 640 dp screen at xxhdpi, 1080 x 1920 px, makes pixel sizes predictable.
 */
package com.solsalin.wuyuzhou.xiaodong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A user opens the help and versions screens from the main screen and leaves them again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HelpVersionsTest {

    /** Taps the main screen's button and returns the intent of the activity it started. */
    private static Intent tapOnMain(int buttonId, Class<?> expected) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(buttonId).performClick();
        idle(); // ButterKnife's click debouncing is static: let it re-enable clicks for the next test
        // The intent the click started, which the caller builds the next activity from.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the page the pager shows, after checking that page sits in the pager's window. */
    private static String shownPage(ViewPager pager) {
        // Asks the adapter for the fragment of the current item and takes its view.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        assertTrue(page.isShown());
        // The page's left edge must equal the pager's scroll, so it is the page scrolled into view
        // and not just one laid out beside it.
        assertEquals(pager.getScrollX(), page.getLeft());
        return ((TextView) page.findViewById(R.id.direction_text)).getText().toString();
    }

    @Test
    public void helpShowsBothLanguagesAndMovesTheIndicator() {
        Intent intent = tapOnMain(R.id.main_help, DirectionActivity.class);
        Activity help = Robolectric.buildActivity(DirectionActivity.class, intent).setup().get();
        idle();
        ViewPager pager = help.findViewById(R.id.dir_vPager);
        RadioButton cn = help.findViewById(R.id.dir_btn_1), en = help.findViewById(R.id.dir_btn_2);
        // The help opens on the Chinese page with its button checked.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(help.getString(R.string.direction_cn), shownPage(pager));
        assertTrue(cn.isChecked());

        // Checking the English button must turn the pager to page 1 and uncheck the Chinese one.
        en.performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(help.getString(R.string.direction_en), shownPage(pager));
        assertTrue(en.isChecked());
        assertFalse(cn.isChecked());
        View indicator = help.findViewById(R.id.dir_bottom_iv);
        // 360 dp at xxhdpi is 1080 px; with two pages the indicator is half that width, 540 px.
        assertEquals(540, indicator.getLayoutParams().width);
        Animation move = indicator.getAnimation();
        assertTrue(move instanceof TranslateAnimation);
        // Initialised against the 1080 x 1920 px parent so the animation resolves its values as on
        // the device.
        move.initialize(indicator.getWidth(), indicator.getHeight(), 1080, 1920);
        Transformation end = new Transformation();
        // Samples the animation at its end time so the matrix holds the final offset; moving one
        // page right must translate by one indicator width, 540 px.
        move.getTransformation(move.getStartTime() + move.getDuration(), end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        assertEquals(540f, m[Matrix.MTRANS_X], 0.01f);

        // Turning the pager back must re-check the Chinese button, so the link between pager and
        // buttons runs both ways.
        pager.setCurrentItem(0);
        idle();
        assertTrue(cn.isChecked());
        assertFalse(en.isChecked());

        help.findViewById(R.id.iv_go_back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void versionsShowsTheVersionNameAndBackOrEnterCloseIt() throws Exception {
        Intent intent = tapOnMain(R.id.main_versions, VersionsActivity.class);
        Activity versions = Robolectric.buildActivity(VersionsActivity.class, intent).setup().get();
        // The expected text comes from the package info, so it follows whatever version name the
        // build carries.
        String name = versions.getPackageManager().getPackageInfo(versions.getPackageName(), 0).versionName;
        assertTrue(showsText(versions.getWindow().getDecorView(), name));
        versions.findViewById(R.id.iv_go_back).performClick();
        assertTrue(versions.isFinishing());

        // A fresh instance from the same intent, since the first one is already finishing.
        Activity other = Robolectric.buildActivity(VersionsActivity.class, intent).setup().get();
        other.findViewById(R.id.versions_enter).performClick();
        assertTrue(other.isFinishing());
    }

    /**
     * Depth-first search of the view tree for a shown TextView whose whole text equals text; a
     * view that is neither a TextView nor a ViewGroup ends its branch with false.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
