/*
 * Runs the full-screen launch screen. It drops duplicate launcher starts and, on first run, shows
 * PermissionDialog before anything else. "First run" means the "PERMISSION_PAGE" preference is
 * empty. Confirming, or any later start, reaches showGifImage: this records the preference,
 * inflates the splash layout by resource name and sizes the logo views. A worker thread then waits
 * one GIF duration, or 1000 ms without a GIF, and routes to the main screen unless the activity is
 * already finishing. Cancelling the dialog exits the process.
 */
package com.zalvidor.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.shentu.commonlib.manager.STActivityManager;
import com.shentu.commonlib.serice.STRouterUtil;
import com.shentu.commonlib.utils.ScreenUtil;
import com.shentu.commonlib.utils.SharedPreferenceUtil;
import com.zalvidor.sdklib.third.SDKManager;
import com.zalvidor.splash.dialog.PermissionDialog;

import pl.droidsonroids.gif.GifDrawable;

public class STSplashActivity extends Activity {

    private static final String[] PERMISSION_LIST = {
            Manifest.permission.READ_PHONE_STATE,
    };

    private GifDrawable gifDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置无标题显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 把Activity添加到Activity管理器中
        STActivityManager.getInstance().addActivity(this);

        // 不是任务根且从桌面图标启动时直接结束
        if (!isTaskRoot()) {
            // Tapping the icon while the app is already running can start a second splash on top
            // of the task. When this instance is not the root and the intent is MAIN plus
            // LAUNCHER, it finishes and returns, so nothing below runs.
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // 判断权限显示页是否已经显示过，首次启动APP就显示权限提示页
        if (TextUtils.isEmpty(SharedPreferenceUtil.getStringForKey(this, "PERMISSION_PAGE", ""))) {
            // The dialog is modal, so nothing else proceeds until one of these two callbacks runs;
            // each callback dismisses it itself.
            new PermissionDialog(this).setOnPermissionListener(new PermissionDialog.OnPermissionListener() {
                @Override
                public void onConfirm(AppCompatDialog dialog) {
                    dialog.dismiss();
                    showGifImage();
                }

                @Override
                public void onCancel(AppCompatDialog dialog) {
                    dialog.dismiss();
                    finish();
                    // Exits the process after declining, matching the cancel behaviour of
                    // STPermissionActivity.
                    System.exit(0);
                }
            }).show();
        } else {
            showGifImage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards every resume to the SDK manager, including the resume while the consent dialog
        // is showing.
        SDKManager.getInstance().onActivityResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // gifDrawable is still null if showGifImage never ran, for example when a duplicate
        // instance finished early.
        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same request-code convention as STPermissionActivity; the result always leads to the
        // main screen.
        if (requestCode == 1) {
            // 权限申请回调后进入主页面
            redirectToMain();
        }
    }

    private void showGifImage() {
        // 把权限页显示状态记录下来
        SharedPreferenceUtil.setStringForKey(this, "PERMISSION_PAGE", System.currentTimeMillis() + "");

        // 设置显示布局
        // 按资源名加载布局
        int layoutResId = getResources().getIdentifier(getPackageName() + ":layout/st_activity_splash", null, null);
        // The fully qualified "package:layout/name" form needs no type or package arguments.
        View view = LayoutInflater.from(this).inflate(layoutResId, null);
        setContentView(view);

        // 设置图片显示参数
        // 初始化自定义屏幕尺寸对照，用于屏幕适配
        ScreenUtil.init(this, 752.0f, 1624.0f, 2.0f);
        // 设置Logo区域和遮罩的布局参数
        int layoutId = getResources().getIdentifier("RlLogo", "id", getPackageName());
        RelativeLayout RlLogo = findViewById(layoutId);
        // The logo area and its overlay get identical parameters so the overlay stays aligned with
        // the logo.
        ScreenUtil.setLayoutParamsByRatio(RlLogo, 240.0f, 0.0f, 0.0f, 0.0f);
        int shaderId = getResources().getIdentifier("shader", "id", getPackageName());
        RelativeLayout shader = findViewById(shaderId);
        ScreenUtil.setLayoutParamsByRatio(shader, 240.0f, 0.0f, 0.0f, 0.0f);
        // 设置ImageView控件大小
        int imageId = getResources().getIdentifier("IvLogo", "id", getPackageName());
        ImageView imageView = findViewById(imageId);
        // 752 is the design width given to init above, so the image takes the full design width at
        // its 752:1111 ratio.
        ScreenUtil.setImageSizeByWidth(imageView, 752.0f, 1111.0f);

        // A null drawable casts to null, which sends the worker thread to the fixed 1000 ms wait.
        gifDrawable = (GifDrawable) imageView.getDrawable();
        // The wait runs off the main thread so the GIF keeps animating; the redirect is then called
        // from this worker thread, unless the user has left the splash with the back key.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (gifDrawable != null) {
                        // getDuration gives one loop of the animation in milliseconds, so the
                        // splash lasts exactly one play-through.
                        Thread.sleep(gifDrawable.getDuration());
                    } else {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait still falls through to the redirect check.
                    e.printStackTrace();
                }
                if (!isFinishing()) {
                    redirectToMain();
                }

                // Runs after the redirect decision, so the GIF is stopped even when the user left
                // early.
                if (gifDrawable != null) {
                    // 停止播放
                    gifDrawable.stop();
                }

            }
        }).start();
    }

    private void redirectToMain() {
        // Finishing removes the splash so back from the main screen does not return to it.
        STRouterUtil.getRouter().startSTMainActivity(this);
        finish();
    }
}
