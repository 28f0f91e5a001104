/*
 * Launches the app from SplashActivity under Robolectric, follows the activity the splash starts
 * and prints that screen's visible view tree to standard output. show() polls until the splash has
 * started an intent, then builds the class named in its component from that intent. It then runs
 * the looper for about two seconds before print walks the window's decor view recursively.
 */
package com.zenvirix.baicaihui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.baicaihui.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the host's part. Starts the stand-in server (AppTestCase), launches the manifest's
 * launcher with its Application, lets the splash pass, follows the Intent it starts and prints the
 * screen. Run with: mvn -q test -Dtest=ShowApp
 */
public class ShowApp extends AppTestCase {

    @Test
    public void show() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-element array lets the lambda store the intent it sees; polling stops at the first
        // non-null result.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(splash)) != null);
        // The class comes from the intent's component name, so this follows whatever activity the
        // splash picked, and the same intent is passed on with its extras.
        Activity main = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                .asSubclass(Activity.class), next[0]).setup().get();
        // lets the first pages load from the server
        for (int i = 0; i < 100; i++) {
            idle();
            // 100 rounds of idle plus a 20 ms sleep give about two seconds for server replies to
            // arrive and be handled.
            Thread.sleep(20);
        }
        System.out.println("== " + main.getClass().getName());
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            // ids set in code (tab buttons) are no resources
            id = view.getId() >>> 24 == 0 ? "#" + view.getId() : view.getResources().getResourceEntryName(view.getId());
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Views with neither an id nor text print nothing, but their children are still visited
        // one level deeper, so plain containers show only as indentation.
        if (!id.isEmpty() || !text.isEmpty()) {
            // Newlines in text become spaces so every view stays on one output line.
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id)
                    + (text.isEmpty() ? "" : " \"" + text.replace('\n', ' ') + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
