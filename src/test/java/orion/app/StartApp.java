package orion.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;

import javax.xml.parsers.SAXParserFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ads.mediation.AppSettings;
import orion.app.ui.main.MainLayoutFragment;
import orion.stubs.BackendServer;
import orion.stubs.CatalogServers;

/**
 * Starts the app as its user does, under Robolectric with the replacement servers of stubs/ on
 * free loopback ports: Application.onCreate, then MainActivity up to the resumed state with the
 * layout of -Dorion.layoutId (else the shipped one). Prints the main screen's text and draws it to
 * target/start-&lt;layout id&gt;.png. -Doffline=true starts without a network; any other app
 * setting may be given as -Dorion.&lt;key&gt;. README tells the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static BackendServer backend;
    protected static CatalogServers catalogs;

    public static void main(String[] args) throws Exception {
        // exec:java's class loader looks in android-all before the JDK, and android-all's
        // javax.xml.parsers gives the Expat parser, whose native part Robolectric has not. As under
        // surefire, the JDK's classes come first: the start runs again in such a loader.
        if (SAXParserFactory.class.getClassLoader() != null) {
            URL[] classPath = ((URLClassLoader) StartApp.class.getClassLoader()).getURLs();
            ClassLoader jdkFirst = new URLClassLoader(classPath, ClassLoader.getPlatformClassLoader());
            Thread.currentThread().setContextClassLoader(jdkFirst);
            jdkFirst.loadClass(StartApp.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServers() throws IOException {
        backend = BackendServer.start(0);
        catalogs = CatalogServers.start();
    }

    @AfterClass
    public static void stopServers() {
        catalogs.stop();
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = start(Boolean.getBoolean("offline")).get();
        System.out.println(describe(activity));
        System.out.println("Picture: " + draw(activity).getPath());
    }

    /**
     * The app's start: Robolectric has run Application.onCreate; MainActivity is created, started
     * and resumed, and the main looper runs while the servers' answers change the screen (until it
     * stays the same for two seconds, fifteen at most).
     */
    public static ActivityController<MainActivity> start(boolean offline) throws InterruptedException {
        if (offline) {
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String shown = "";
        for (int i = 0, still = 0; i < 150 && still < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            String now = describe(controller.get());
            still = now.equals(shown) ? still + 1 : 0;
            shown = now;
        }
        return controller;
    }

    /** The layout, the main screen's fragment, the texts in sight and those of the open dialogs. */
    public static String describe(MainActivity activity) {
        MainLayoutFragment layout = (MainLayoutFragment) activity.getCurrentFragment();
        StringBuilder text = new StringBuilder("Layout " + AppSettings.getInstance().getLayoutId() + ": "
                + layout.getCurrentChild().getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                text.append("Dialog:\n");
                texts(dialog.getWindow().getDecorView(), text);
            }
        }
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Draws the activity's window to target/start-&lt;layout id&gt;.png. */
    public static File draw(MainActivity activity) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + AppSettings.getInstance().getLayoutId() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
