/*
 * Starts the app from its launcher intent under Robolectric and prints what each screen shows. It
 * prints the consent dialog's text and the URI opened by each link in it. It then taps confirm and
 * waits for the activity the splash starts. It builds that activity from the recorded intent and
 * sends one getSTJsonData call as Dart would. The main method runs this class through JUnit and
 * prints every failure trace.
 */
package com.zalvidor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.splash.R;
import com.zalvidor.splash.STSplashActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does, on Robolectric as the Android host, and prints what each
 * screen shows. JUnit only hosts Robolectric's sandbox here: this checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Exits with status 0 whether or not the run failed.
        JUnitCore.runClasses(Start.class).getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(0);
    }

    /**
     * Unlike the wait in the test base, this one has no time limit. It checks before idling, then
     * idles after each 100 ms sleep.
     */
    private static Intent nextStartedActivity(Application app) throws InterruptedException {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) == null) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return next;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(STSplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();

        // The dialog that the splash showed during setup.
        AppCompatDialog dialog = (AppCompatDialog) ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_permission_content);
        System.out.println("== STSplashActivity: consent dialog ==\n" + content.getText());
        Spanned text = (Spanned) content.getText();
        // Each link starts an activity when clicked. Reading the next started intent right after
        // each click pairs the link text with the URI it opens.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(content);
            System.out.println("  " + text.subSequence(text.getSpanStart(link), text.getSpanEnd(link))
                    + " -> " + shadowOf(app).getNextStartedActivity().getData());
        }
        System.out.println("  [" + ((TextView) dialog.findViewById(R.id.btn_permission_cancel)).getText()
                + "] [" + ((TextView) dialog.findViewById(R.id.btn_permission_confirm)).getText() + "] <- tap");
        // Confirming is what leads the splash on toward the main page.
        dialog.findViewById(R.id.btn_permission_confirm).performClick();
        System.out.println("== STSplashActivity: splash layout st_activity_splash, waiting ==");

        Intent main = nextStartedActivity(app);
        System.out.println("== " + main.getComponent().getShortClassName() + " ==");
        // The main page is built from the intent the splash recorded, as the system would start
        // it.
        STMainActivity page = Robolectric.buildActivity(STMainActivity.class, main).setup().get();
        System.out.println("  Flutter engine: cached '" + main.getStringExtra("cached_engine_id") + "'");
        // The callback prints only if the answer arrives before the test method returns, since
        // nothing idles the looper or waits after this send.
        page.getFlutterEngine().getDartExecutor().sendFromDart("com.zalvidor.shentu/native.to.flutter",
                new MethodCall("getSTJsonData", null), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        System.out.println("  Dart -> getSTJsonData -> " + result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        System.out.println("  Dart -> getSTJsonData -> error " + errorMessage);
                    }

                    @Override
                    public void notImplemented() {
                        System.out.println("  Dart -> getSTJsonData -> not implemented");
                    }
                });
    }
}
