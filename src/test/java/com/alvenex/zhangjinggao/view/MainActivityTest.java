/*
 * Robolectric tests of MainActivity's tab screen, driven through its web pages' bridge. setUp
 * builds and resumes the activity, binds TabMainBinding to the view already under
 * android.R.id.content, and idles the main looper. tearDown takes the activity down to destroy.
 * pageOf wraps the DWebView of an attached fragment in a Page, so a test can call a bridge method
 * with a JSON argument. Each test then checks the ViewPager, the bottom navigation or the next
 * started activity.
 */
package com.alvenex.zhangjinggao.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.dsbridge.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.binding.TabMainBinding;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private TabMainBinding binding;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // bind wraps the activity's existing root rather than inflating a new one. This way the
        // binding sees the same ViewPager and navigation view that the activity changes.
        binding = TabMainBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // Runs pending main-thread work before any test looks up fragments.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Takes the first attached fragment of the given type. HomeFragment's web view has the id
     * fragmentWebView; the others use webView. With no such fragment it fails with an
     * AssertionError, which is why the third test moves the pager to item 2 and idles first.
     */
    private <T extends Fragment> Page pageOf(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return new Page((DWebView) fragment.getView().findViewById(
                        type == HomeFragment.class ? R.id.fragmentWebView : R.id.webView));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void homePageSelectsTabsInStepWithTheBottomNavigation() {
        Page home = pageOf(HomeFragment.class);

        home.call("switchBottomNavigation", "{\"args\":{\"index\":2}}");
        // Index 2 selects page 2 and the matching navigation item together.
        assertEquals(2, binding.viewPager.getCurrentItem());
        assertEquals(R.id.navigation_dsbridge, binding.navView.getSelectedItemId());

        home.call("switchBottomNavigation", "{\"args\":{\"index\":4}}");
        // Index 4 is expected to change nothing: the pager stays on page 2.
        assertEquals(2, binding.viewPager.getCurrentItem());

        binding.navView.setSelectedItemId(R.id.navigation_simple);
        // The link also works the other way: choosing navigation_simple moves the pager to page 3.
        assertEquals(3, binding.viewPager.getCurrentItem());
    }

    @Test
    public void homePageLinkToNewPageOpensTheWebScreen() {
        pageOf(HomeFragment.class).call("linkToNewPage",
                "{\"args\":{\"url\":\"http://127.0.0.1:9/news\",\"title\":\"新闻\"}}");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeiBoWebActivity.class.getName(), next.getComponent().getClassName());
        // The url and title from the call's args arrive as the url and title extras of the intent
        // that starts FeiBoWebActivity.
        assertEquals("http://127.0.0.1:9/news", next.getStringExtra("url"));
        assertEquals("新闻", next.getStringExtra("title"));
    }

    @Test
    public void dsBridgePageLinkToNewPageOpensTheWebScreenAndAnswers() throws Exception {
        binding.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        Page page = pageOf(DsBridgeWebFragment.class);

        page.call("linkToNewPage", "{\"args\":{\"url\":\"http://127.0.0.1:9/board\"}}");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeiBoWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/board", next.getStringExtra("url"));
        // Besides starting the screen, the call is expected to answer the page with code 200.
        assertEquals(200, page.answerCode());
    }
}
