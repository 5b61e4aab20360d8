package com.syrilio.android.client;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The start: runs the app under Robolectric against the stand-in server of stubs/server, the
 * way a phone runs it, and shows each screen it comes to: prints its texts and saves a picture
 * of its window under target/screens/. Not one of the tests (surefire leaves it out); run it by
 * name:
 *
 * <pre>mvn -q test -Dtest=LaunchApp</pre>
 *
 * First run: Splash opens the guide, which is swiped to its end and opens Home. Later run:
 * Splash shows the ad and its countdown, then Home. Then Home's four tabs are opened in turn;
 * the shopkeeper tab asks for a login first, which is done on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceEdgeEffect.class)
public class LaunchApp {

    private final File screens = new File("target/screens");
    private AppRun run;
    private int shown;
    private int toasts;

    @Test
    public void start() throws Exception {
        run = new AppRun(new File("stubs/server"));
        try {
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("launcher activity: " + run.launcherIntent().getComponent().getClassName());
            System.out.println("server stand-in: " + run.server.url());

            System.out.println("== first run");
            run.launch();
            show("splash");
            run.settle();
            for (int page = 1; page <= 6 && !isHome(); page++) {
                show("guide page " + page);
                run.swipeLeft();
                run.settle();
            }
            show("home");

            System.out.println("== later run");
            run.closeAll();
            run.launch();
            run.settleUntil(() -> {
                View skip = run.top().findViewById(R.id.skip_ad);
                return skip != null && skip.getVisibility() == View.VISIBLE;
            });
            show("splash with ad");
            for (int i = 0; i < 20 && !isHome(); i++) {
                run.passTime(500);
            }
            show("home");

            System.out.println("== Home's tabs");
            tap(R.id.tab_today_linear);
            show("tab 1 today");
            tap(R.id.tab_shopkeeper_linear);
            if (!isHome()) {
                show("login (asked for by the shopkeeper tab)");
                logIn("13800000000", "abc123");
                show("after login");
                tap(R.id.tab_shopkeeper_linear);
            }
            show("tab 2 shopkeeper");
            tap(R.id.tab_partner_linear);
            show("tab 3 partner");
            tap(R.id.tab_my_linear);
            show("tab 4 my");

            System.out.println("== requests the server answered");
            for (String request : run.server.requests()) {
                System.out.println("  " + request);
            }
        } finally {
            run.stop();
        }
    }

    private boolean isHome() {
        Activity top = run.top();
        return top != null && top.getClass().getName().endsWith(".ui.HomesActivity");
    }

    private void tap(int id) {
        View view = run.top().findViewById(id);
        view.performClick();
        run.settle();
    }

    private void logIn(String phone, String password) {
        Activity login = run.top();
        ((EditText) login.findViewById(R.id.username_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        run.settle();
    }

    private void show(String name) throws Exception {
        shown++;
        Activity top = run.top();
        String file = String.format("%02d-%s.png", shown, name.replaceAll("[^A-Za-z0-9]+", "-").replaceAll("-+$", ""));
        System.out.println("-- screen " + shown + ": " + name + " (" + (top == null ? "none" : top.getClass().getSimpleName()) + ")");
        List<String> texts = run.texts();
        System.out.println("   texts: " + texts);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        run.savePicture(new File(screens, file));
        System.out.println("   picture: " + new File(screens, file).getPath());
    }
}
