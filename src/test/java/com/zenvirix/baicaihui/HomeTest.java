/*
 * Exercises the main screen's home and dynamics tabs under Robolectric against the test server.
 * Home holds two list pages in a pager, in-progress sales at index 0 and upcoming ones at index 1,
 * found through the pager's fragment tags. In each list, child 0 is the pull header, so data row n
 * is child n+1, and a page counts as loaded once it has more than one child. Tests change server
 * rows, start MainActivity and wait for the lists. They then drive touches, scrolls, drawer slides
 * and the looper clock directly, checking started intents, toasts, the clipboard and saved files.
 */
package com.zenvirix.baicaihui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albetia.hhbaseutils.frag.HHBaseRefreshListViewFragement;
import com.zenvirix.baicaihui.base.ImageBrowerActivity;
import com.zenvirix.baicaihui.constant.StoragePaths;
import com.zenvirix.baicaihui.fragment.main.MainChildFragment;
import com.zenvirix.baicaihui.fragment.main.MainMovingChildListFragment;
import com.zenvirix.baicaihui.ui.shops.ShopsMerchantActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import standin.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3-J7, J12: home notices, merchant drawer, dynamics feed, forwarding and full-screen pictures. */
public class HomeTest extends AppTestCase {

    @Test
    public void homeShowsInProgressAndUpcomingNotices() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Both home pages must load, the upcoming one beside the first in the pager.
        waitUntil(() -> loaded(child(main, 0)) && loaded(child(main, 1)));
        View now = row(child(main, 0), 0);
        assertEquals("白菜服饰", text(now, R.id.tv_item_main_nick));
        assertEquals("进行中", text(now, R.id.tv_item_main_state));
        // the seed's sale ends in 48 hours and the next one starts in 24 (less the seconds passed)
        assertTrue(text(now, R.id.tv_item_main_down_time).matches("[12]天后结束"));
        assertEquals("白菜服饰夏季清仓，全场一手价，限时两天！", text(now, R.id.tv_item_main_content));
        assertEquals(2, pictures(now).size());
        assertTrue(now.findViewById(R.id.tv_item_main_snatch).isShown());
        View soon = row(child(main, 1), 0);
        assertEquals("青禾童装", text(soon, R.id.tv_item_main_nick));
        assertEquals("即将开始", text(soon, R.id.tv_item_main_state));
        String left = text(soon, R.id.tv_item_main_down_time);
        // Less than a day left shows hours, minutes and seconds, and a full day shows as 1天; the
        // text itself is the failure message.
        assertTrue(left, left.matches("(1天|23小时\\d+分\\d+秒)后开始"));
        assertEquals(1, pictures(soon).size());
        // Upcoming rows have no snatch button.
        assertFalse(soon.findViewById(R.id.tv_item_main_snatch).isShown());
        assertEquals(1, child(main, 0).getPageDataList().size());
        assertEquals(1, child(main, 1).getPageDataList().size());
        // the count of sales in progress shows on the home tab
        TextView badge = (TextView) main.getTopTabLayout().getChildAt(0);
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());
        ViewPager pager = main.findViewById(R.id.vp_main);
        // The radio buttons and the pager follow each other in both directions.
        click(main.findViewById(R.id.rb_main_tomorrow_hot));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idle();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_now_hot)).isChecked());
    }

    @Test
    public void aFinishedCountdownReloadsTheLists() throws Exception {
        // Server times are in seconds.
        long now = System.currentTimeMillis() / 1000;
        // A notice from user 3 that started 10 s ago and ends in 50 s.
        addNotice("3", "最后一分钟", now - 10, now + 50);
        MainActivity main = start(MainActivity.class);
        MainChildFragment page = waitFor(main, 0);
        assertEquals("最后一分钟", text(row(page, 0), R.id.tv_item_main_content));
        assertTrue(text(row(page, 0), R.id.tv_item_main_down_time).matches("\\d+秒后结束"));
        // Moves the main looper's clock on 30 s so the countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // rows bound again (a scroll, a refresh) count on to the same end
        page.getPageListView().invalidateViews();
        idle();
        // About 20 s remain, so the text falls within 10 to 29 seconds.
        assertTrue(text(row(page, 0), R.id.tv_item_main_down_time).matches("[12]\\d秒后结束"));
        // Ending the notice on the server changes nothing on screen until the countdown runs out
        // after another 30 s and reloads, leaving only the seed sale.
        server.row("notices", "notice_id", "N最后一分钟").put("end_at", now - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> page.getPageDataList().size() == 1);
        assertEquals("白菜服饰", text(row(page, 0), R.id.tv_item_main_nick));
    }

    @Test
    public void pullRefreshesAndTheListEndLoadsTheNextPage() throws Exception {
        MainActivity main = start(MainActivity.class);
        MainChildFragment page = waitFor(main, 0);
        long now = System.currentTimeMillis() / 1000;
        // Eight repeats of a short line with a newline, long enough to need the full-text toggle.
        String longText = new String(new char[8]).replace("\0", "长文\n");
        for (int i = 0; i < 30; i++) {
            // Start times step back one second each, so 新品0 is newest; the last five carry the
            // long text.
            addNotice("2", i < 25 ? "新品" + i : longText + i, now - 100 - i, now + 3600);
        }
        ListView list = page.getPageListView();
        pull(list);
        // The pull fetches the first page, 30 of the 31 notices, and a load-more footer.
        waitUntil(() -> page.getPageDataList().size() == 30);
        assertEquals("新品0", text(row(page, 0), R.id.tv_item_main_content));
        assertEquals(1, list.getFooterViewsCount());
        // Scrolling to the footer and ending the scroll loads the next page, which holds the seed
        // notice; after that no footer remains.
        list.setSelection(list.getCount() - 1);
        idle();
        scrollEnds(list);
        waitUntil(() -> page.getPageDataList().size() == 31);
        assertEquals("白菜服饰夏季清仓，全场一手价，限时两天！", page.getPageDataList().get(30).getNotice_detail());
        assertEquals(0, list.getFooterViewsCount());
        // the rows at the end reuse the views of short rows: long texts still get their toggle
        list.setSelection(10);
        idle();
        // Position 27 is data row 26 because the header takes position 0.
        list.setSelection(27);
        idle();
        assertEquals(longText + 26, text(list.getChildAt(0), R.id.tv_item_main_content));
        assertTrue(list.getChildAt(0).findViewById(R.id.tv_item_main_all_text).isShown());
    }

    @Test
    public void emptyListShowsNoDataAndServerFailureShowsFailed() throws Exception {
        // With no notices, both pages report no data.
        server.state().put("notices", new JSONArray());
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> child(main, 1) != null && withText(child(main, 0).getView(), "暂无数据") != null
                && withText(child(main, 1).getView(), "暂无数据") != null);
        // The no-data text's parent is the view that retries on click.
        View noData = (View) withText(child(main, 0).getView(), "暂无数据").getParent();
        int port = Uri.parse(server.baseUrl()).getPort();
        server.stop();
        try {
            click(noData);
            waitUntil(() -> withText(child(main, 0).getView(), "网络异常，请稍后重试") != null);
        } finally {
            // The server comes back on the same port the app uses.
            server.start(port);
        }
        long now = System.currentTimeMillis() / 1000;
        addNotice("2", "重新开抢", now - 10, now + 60);
        click((View) withText(child(main, 0).getView(), "网络异常，请稍后重试").getParent());
        waitUntil(() -> loaded(child(main, 0)));
        // the restarted server has its seed again, plus the new notice
        assertEquals("重新开抢", text(row(child(main, 0), 0), R.id.tv_item_main_content));
    }

    @Test
    public void inProgressRowOpensTheMerchantUpcomingRowAsksToWait() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitFor(main, 0);
        waitFor(main, 1);
        // An in-progress row's picture and its snatch button both open that merchant's shop.
        click(row(child(main, 0), 0).findViewById(R.id.img_item_main));
        assertMerchant(nextStarted(main), "2", "白菜服饰");
        click(row(child(main, 0), 0).findViewById(R.id.tv_item_main_snatch));
        assertMerchant(nextStarted(main), "2", "白菜服饰");
        click(row(child(main, 1), 0).findViewById(R.id.img_item_main));
        // An upcoming row only toasts and starts nothing.
        assertEquals(app.getString(R.string.wait_a_moment), toast());
        assertNull(nextStarted(main));
    }

    @Test
    public void menuOpensTheMerchantDrawerOnBothTabs() throws Exception {
        MainActivity main = start(MainActivity.class);
        // hh_tab_0 is the home tab; its drawer lists merchants with a sale in progress, at first
        // just one.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("hh_tab_0");
        ListView drawerList = home.getView().findViewById(R.id.lv_main);
        waitUntil(() -> drawerList.getAdapter() != null && drawerList.getAdapter().getCount() == 1);
        // the upcoming merchant starts its sale: the next opening lists it too
        server.row("notices", "notice_id", "402").put("start_at", System.currentTimeMillis() / 1000 - 10);
        // The top back button opens the drawer, slide runs its animation, and opening reloads the
        // list.
        click(home.getView().findViewById(R.id.hh_tv_top_back));
        DrawerLayout drawer = home.getView().findViewById(R.id.dl_main);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(home.getView().findViewById(R.id.ll_main_drawer)));
        waitUntil(() -> drawerList.getAdapter().getCount() == 2);
        idle();
        assertTrue(withText(drawerList, "青禾童装").isShown());
        tapRow(drawerList, 1);
        assertMerchant(nextStarted(main), "3", "青禾童装");

        // The dynamics tab has its own drawer listing the same merchants.
        click(withText(main.getWindow().getDecorView(), "动态"));
        Fragment moving = main.getSupportFragmentManager().findFragmentByTag("hh_tab_1");
        ListView movingDrawerList = moving.getView().findViewById(R.id.lv_moving_drawer);
        click(moving.getView().findViewById(R.id.hh_tv_top_back));
        slide(moving.getView().findViewById(R.id.dl_moving));
        waitUntil(() -> movingDrawerList.getAdapter() != null && movingDrawerList.getAdapter().getCount() == 2);
        idle();
        tapRow(movingDrawerList, 0);
        assertMerchant(nextStarted(main), "2", "白菜服饰");

        // the sales end: a reopened drawer gets no list, keeps its rows, and a row opens the merchant it shows
        server.state().put("notices", new JSONArray());
        reopen(moving.getView(), R.id.dl_moving);
        tapRow(movingDrawerList, 0);
        assertMerchant(nextStarted(main), "2", "白菜服饰");
        click(withText(main.getWindow().getDecorView(), "首页"));
        reopen(home.getView(), R.id.dl_main);
        tapRow(drawerList, 1);
        assertMerchant(nextStarted(main), "3", "青禾童装");
    }

    @Test
    public void theDrawerListsEveryMerchantOnSale() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 30; i++) {
            // Thirty copies of user 2 under ids 70 to 729, each with a sale in progress, plus the
            // seed merchant make 31 rows.
            server.table("users").put(new JSONObject(server.user("2").toString()).put("user_id", "7" + i));
            addNotice("7" + i, "上新" + i, now - 10, now + 3600);
        }
        MainActivity main = start(MainActivity.class);
        ListView drawerList = main.getSupportFragmentManager().findFragmentByTag("hh_tab_0").getView().findViewById(R.id.lv_main);
        waitUntil(() -> drawerList.getAdapter() != null && drawerList.getAdapter().getCount() == 31);
    }

    /**
     * A taller screen, so all three feed children are laid out at once.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void dynamicsTabListsTheFeedWithFoldingText() throws Exception {
        String longText = new String(new char[8]).replace("\0", "白菜汇新版上线，下单更方便。\n");
        // Dynamic 981 gets text long enough to fold.
        server.row("dynamics", "dynamic_id", "981").put("dynamic_content", longText);
        MainActivity main = start(MainActivity.class);
        click(withText(main.getWindow().getDecorView(), "动态"));
        // The feed is page 0 of the dynamics pager inside hh_tab_1.
        MainMovingChildListFragment feed = (MainMovingChildListFragment) main.getSupportFragmentManager().findFragmentByTag("hh_tab_1")
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_moving + ":0");
        // Three children: the pull header and two feed rows.
        waitUntil(() -> loaded(feed) && feed.getPageListView().getChildCount() == 3);
        idle();
        View first = row(feed, 0);
        View second = row(feed, 1);
        assertEquals("白菜汇", text(first, R.id.tv_item_main_nick));
        assertEquals(longText, text(first, R.id.tv_item_main_content));
        assertEquals(1, pictures(first).size());
        assertEquals("欢迎白菜服饰、青禾童装入驻。", text(second, R.id.tv_item_main_content));
        // The second row has no pictures and short text, so both its gallery and its toggle stay
        // hidden.
        assertFalse(second.findViewById(R.id.ll_item_main_comment).isShown());
        assertFalse(second.findViewById(R.id.tv_item_main_all_text).isShown());
        TextView content = first.findViewById(R.id.tv_item_main_content);
        TextView toggle = first.findViewById(R.id.tv_item_main_all_text);
        assertTrue(toggle.isShown());
        assertEquals("全文", toggle.getText().toString());
        // Folded text shows 4 lines; the toggle switches to unlimited lines and back.
        assertEquals(4, content.getMaxLines());
        click(toggle);
        assertEquals("收起", toggle.getText().toString());
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
        click(toggle);
        assertEquals("全文", toggle.getText().toString());
        assertEquals(4, content.getMaxLines());
    }

    @Test
    public void forwardCopiesTheTextAndSharesThePictures() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitFor(main, 0);
        row(child(main, 0), 0).findViewById(R.id.tv_item_main_share).performClick();
        // Forwarding copies the text at once and shows a dialog while the pictures download; the
        // chooser starts after they are saved, and the dialog closes.
        assertEquals("白菜服饰夏季清仓，全场一手价，限时两天！", clip());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent[] share = new Intent[1];
        // The chooser is started after the downloads, so the wait keeps polling for a started
        // intent.
        waitUntil(() -> (share[0] = nextStarted(main)) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertShared(share[0], "red.png", "blue.png");

        click(withText(main.getWindow().getDecorView(), "动态"));
        Fragment feed = main.getSupportFragmentManager().findFragmentByTag("hh_tab_1")
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_moving + ":0");
        waitUntil(() -> loaded((MainMovingChildListFragment) feed));
        click(row((MainMovingChildListFragment) feed, 0).findViewById(R.id.tv_item_main_share));
        assertEquals("白菜汇新版上线，下单更方便。", clip());
        waitUntil(() -> (share[0] = nextStarted(main)) != null);
        assertShared(share[0], "green.png");
    }

    @Test
    public void forwardWithAMissingPictureSharesNothing() throws Exception {
        // The second picture of notice 401 points to a file the server does not have.
        server.row("notices", "notice_id", "401").getJSONArray("gallery_list").getJSONObject(1)
                .put("big_img", server.baseUrl() + "img/none.png");
        MainActivity main = start(MainActivity.class);
        waitFor(main, 0);
        click(row(child(main, 0), 0).findViewById(R.id.tv_item_main_share));
        // One failed download cancels the whole share: a toast, the dialog closed, and nothing
        // started.
        waitUntil(() -> app.getString(R.string.original_share_failed).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(main));
    }

    @Test
    public void pictureOpensTheBrowserThatSwipesAndSaves() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(MainActivity.class);
        waitFor(main, 0);
        // The second picture opens the browser at index 1 of 2.
        click(pictures(row(child(main, 0), 0)).get(1));
        Intent intent = nextStarted(main);
        assertEquals(ImageBrowerActivity.class.getName(), intent.getComponent().getClassName());
        ImageBrowerActivity browser = start(ImageBrowerActivity.class, intent);
        View screen = browser.getWindow().getDecorView();
        assertTrue(withText(screen, "2/2").isShown());
        ViewPager pager = browser.getViewPager();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idle();
        assertTrue(withText(screen, "1/2").isShown());
        // Saving the first picture toasts its path; the file must sit in imageDir and hold the red
        // seed picture.
        click(withText(screen, "保存"));
        waitUntil(() -> toast() != null && toast().startsWith("图片已保存到："));
        File saved = new File(toast().substring("图片已保存到：".length()));
        assertEquals(new File(StoragePaths.imageDir), saved.getParentFile());
        assertArrayEquals(seedPicture("red.png"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void saveNeedsTheStoragePermissionAndReportsAFailedDownload() throws Exception {
        // The first picture is missing on the server, and the second has no address at all.
        server.row("notices", "notice_id", "401").getJSONArray("gallery_list").getJSONObject(0)
                .put("big_img", server.baseUrl() + "img/none.png");
        server.row("notices", "notice_id", "401").getJSONArray("gallery_list").getJSONObject(1)
                .put("big_img", "").put("thumb_img", "");
        MainActivity main = start(MainActivity.class);
        waitFor(main, 0);
        // Files already in imageDir, kept to show that the failed download adds none; null counts
        // as zero.
        File[] before = new File(StoragePaths.imageDir).listFiles();
        ImageBrowerActivity browser = null;
        // refused twice, from two browsers one after the other: each asks on its own screen
        for (int i = 0; i < 2; i++) {
            click(pictures(row(child(main, 0), 0)).get(0));
            browser = start(ImageBrowerActivity.class, nextStarted(main));
            click(withText(browser.getWindow().getDecorView(), "保存"));
            // Without the storage right, save shows the request dialog headed by the app name.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                    .startsWith(app.getString(R.string.app_name)));
            // Unwraps the dialog's context down to its Activity, which must be the current browser
            // and not the finished one.
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            assertSame(browser, owner);
            dialog.dismiss();
            if (i == 0) {
                // The first browser closes before the second opens.
                browser.finish();
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(withText(browser.getWindow().getDecorView(), "保存"));
        // With the right granted, downloading the missing file fails, the failure is toasted, and
        // imageDir gains nothing.
        waitUntil(() -> app.getString(R.string.down_image_failed).equals(toast()));
        assertEquals(before == null ? 0 : before.length, new File(StoragePaths.imageDir).listFiles().length);
        // a picture without an address has nothing to save: no progress dialog stays up
        browser.getViewPager().setCurrentItem(1);
        click(withText(browser.getWindow().getDecorView(), "保存"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private MainChildFragment child(MainActivity main, int index) {
        // Home pager pages are found by FragmentPagerAdapter's tag, "android:switcher:<pager
        // id>:<index>".
        return (MainChildFragment) main.getSupportFragmentManager().findFragmentByTag("hh_tab_0")
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + index);
    }

    private MainChildFragment waitFor(MainActivity main, int index) throws Exception {
        waitUntil(() -> loaded(child(main, index)));
        return child(main, index);
    }

    private static boolean loaded(HHBaseRefreshListViewFragement<?> page) {
        // More than one child means a row besides the pull header is laid out.
        return page != null && page.getPageListView() != null && page.getPageListView().getChildCount() > 1;
    }

    /** The view of data row index (the pull header is child 0). */
    private static View row(HHBaseRefreshListViewFragement<?> page, int index) {
        return page.getPageListView().getChildAt(index + 1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The picture cells of a row's gallery. */
    private static ArrayList<View> pictures(View row) {
        ArrayList<View> cells = new ArrayList<>();
        // The gallery is a column of lines, each a row of picture cells; a hidden gallery yields
        // no cells.
        ViewGroup gallery = row.findViewById(R.id.ll_item_main_comment);
        for (int i = 0; gallery.isShown() && i < gallery.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) gallery.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                cells.add(line.getChildAt(j));
            }
        }
        return cells;
    }

    private void addNotice(String userId, String text, long startAt, long endAt) throws Exception {
        // The id is "N" plus the text, so a test can find the row again; add_at equals the start,
        // and the gallery is empty.
        server.table("notices").put(new JSONObject().put("notice_id", "N" + text).put("user_id", userId)
                .put("notice_detail", text).put("start_at", startAt).put("end_at", endAt)
                .put("add_at", startAt).put("gallery_list", new JSONArray()));
    }

    /** A finger pulls the list down from its top and lets go. */
    private void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, a move to y 400 and up, 50 ms apart, sent to the list directly.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
        idle();
    }

    /** The list reports a finished touch scroll, as it does when the finger lets go. */
    private void scrollEnds(ListView list) {
        // reportScrollStateChange isn't public, so it is called by reflection: a touch scroll,
        // then idle, the pair that ends a drag and lets the list end load more.
        ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
                ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
        ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
                ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
        idle();
    }

    /** Runs the drawer's slide frame by frame, as drawing the screen does. */
    private void slide(DrawerLayout drawer) {
        // Sixty 16 ms frames, about a second of clock, enough for the slide to finish.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Closes the drawer and opens it again with the menu button, which reloads its list. */
    private void reopen(View page, int drawerId) throws Exception {
        // The first click closes the drawer and the second opens it; waitForWorkers lets the
        // reload's request finish.
        for (int i = 0; i < 2; i++) {
            click(page.findViewById(R.id.hh_tv_top_back));
            slide(page.findViewById(drawerId));
        }
        waitForWorkers();
    }

    private void tapRow(ListView list, int position) {
        // The position also serves as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void assertMerchant(Intent intent, String id, String name) {
        assertEquals(ShopsMerchantActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("merchant_id"));
        assertEquals(name, intent.getStringExtra("merchant_name"));
    }

    /** The share sheet got the pictures, downloaded in order to imageDir/share_<i>.png. */
    private void assertShared(Intent chooser, String... pictures) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(pictures.length, uris.size());
        for (int i = 0; i < pictures.length; i++) {
            // Each URI ends in saveImage/share_<index>.png, and the file there holds the seed
            // picture at that index.
            assertTrue(uris.get(i).toString().endsWith("saveImage/share_" + i + ".png"));
            File file = new File(StoragePaths.imageDir + "share_" + i + ".png");
            assertArrayEquals(seedPicture(pictures[i]), Files.readAllBytes(file.toPath()));
        }
    }

    private static byte[] seedPicture(String name) throws Exception {
        // Seed pictures are resources in img/ next to BackendServer.
        try (InputStream in = BackendServer.class.getResourceAsStream("img/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
