/*
 * Robolectric tests of the launch path. They cover the splash's first-launch consent dialog and
 * the PERMISSION_PAGE preference that skips it later, and a splash that finishes when it is not
 * the task root. They cover the consent screen's tick box and its phone-state request, and the
 * device id that the NATIVE channel returns. Each opening path ends by checking that the main page
 * runs on FlutterUtil's cached engine.
 */
package com.zalvidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatDialog;

import com.shentu.commonlib.utils.SharedPreferenceUtil;
import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.splash.R;
import com.zalvidor.splash.STPermissionActivity;
import com.zalvidor.splash.STSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends MainPageTestBase {

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Opens the main page from the intent that the router started, and checks its engine. */
    private void assertMainPageOnCachedEngine(Intent started) {
        // The router builds this intent with STMainActivity.withCachedEngine, so the page must
        // reuse the cached engine and not make its own.
        assertEquals(STMainActivity.class.getName(), started.getComponent().getClassName());
        mainPage = Robolectric.buildActivity(STMainActivity.class, started).setup();
        assertSame(FlutterUtil.getCachedEngine(), mainPage.get().getFlutterEngine());
    }

    @Test
    public void firstLaunchAsksConsentThenOpensMainPage() throws Exception {
        STSplashActivity splash = Robolectric.buildActivity(STSplashActivity.class, launcherIntent()).setup().get();
        AppCompatDialog dialog = (AppCompatDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        // The dialog is 70% of the screen width, cut down by the int cast: a 1080 px screen gives
        // 756.
        assertEquals((int) (screenWidth * 0.7), dialog.getWindow().getAttributes().width);
        // PERMISSION_PAGE is still empty here; an empty value is what makes the splash show the
        // dialog.
        assertEquals("", SharedPreferenceUtil.getStringForKey(app, "PERMISSION_PAGE", ""));
        // Back does not close the dialog, so the user has to confirm.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_permission_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirming stores a non-empty PERMISSION_PAGE, which laterLaunchSkipsTheDialog relies
        // on.
        assertFalse(SharedPreferenceUtil.getStringForKey(app, "PERMISSION_PAGE", "").isEmpty());
        // Logo sizes scale by screen width over a 752 design width: on 1080 px, 240 gives 344.68,
        // rounded to 345.
        assertEquals(Math.round(240 * screenWidth / 752f), splash.findViewById(R.id.RlLogo).getLayoutParams().height);
        ViewGroup.LayoutParams logo = splash.findViewById(R.id.IvLogo).getLayoutParams();
        assertEquals(screenWidth, logo.width);
        // The logo image fills the width, and its height keeps the design ratio: 1080 × 1111 / 752
        // = 1595.59, rounded to 1596.
        assertEquals(Math.round(screenWidth * 1111 / 752f), logo.height);
        assertMainPageOnCachedEngine(nextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchSkipsTheDialog() throws Exception {
        // Any non-empty value counts as consent already given; "1" is enough.
        SharedPreferenceUtil.setStringForKey(app, "PERMISSION_PAGE", "1");
        Robolectric.buildActivity(STSplashActivity.class, launcherIntent()).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertMainPageOnCachedEngine(nextStartedActivity());
    }

    @Test
    public void launcherStartThatIsNotTaskRootFinishesAtOnce() {
        ActivityController<STSplashActivity> controller = Robolectric.buildActivity(STSplashActivity.class, launcherIntent());
        ShadowActivity shadow = shadowOf(controller.get());
        // Not being the task root makes the launcher start finish during create, before any dialog
        // is shown.
        shadow.setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void consentScreenNeedsTheTickThenOpensMainPage() throws Exception {
        STPermissionActivity page = Robolectric.buildActivity(STPermissionActivity.class).setup().get();
        page.findViewById(R.id.btn_permission_confirm).performClick();
        // Without the tick, confirm only shows a toast: the page stays open and no permission is
        // requested.
        assertEquals("请先勾选相关服务选项", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertNull(shadowOf(page).getLastRequestedPermission());

        ((CheckBox) page.findViewById(R.id.acb_permission_checked)).setChecked(true);
        page.findViewById(R.id.btn_permission_confirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // The consent screen requests READ_PHONE_STATE with request code 1.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // Even a denied answer stores consent and opens the main page.
        page.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(SharedPreferenceUtil.getStringForKey(app, "PERMISSION_PAGE", "").isEmpty());
        assertMainPageOnCachedEngine(nextStartedActivity());
        assertTrue(page.isFinishing());
    }

    @Test
    public void deviceIdIsKeptAcrossCalls() throws Exception {
        startMainPage();
        Object first = call(NATIVE, "getUuidForDevice", null);
        // The NATIVE channel returns 36-character text, and a second call gives the same value.
        assertEquals(36, first.toString().length());
        assertEquals(first, call(NATIVE, "getUuidForDevice", null));
    }
}
