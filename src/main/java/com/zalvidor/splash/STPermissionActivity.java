/*
 * Shows a consent checkbox and, once it is ticked, asks for any missing phone-state permission
 * before opening the main screen. The checkbox label holds three clickable titles whose URLs come
 * from the "service", "privacy" and "sdk" keys of the bundled st.json asset. Confirm either
 * requests the ungranted permissions with request code 1 or, if none are missing, redirects at
 * once. The permission callback redirects whether or not the user granted anything. redirectToMain
 * writes a timestamp under "PERMISSION_PAGE", the same preference key STSplashActivity tests to
 * decide whether to show its consent dialog.
 */
package com.zalvidor.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.shentu.commonlib.serice.STRouterUtil;
import com.shentu.commonlib.utils.LogUtil;
import com.shentu.commonlib.utils.SharedPreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class STPermissionActivity extends Activity {

    private static final String TAG = "STPermissionActivity";

    /**
     * Each entry is checked on confirm, and only those not yet granted are passed to the system
     * request.
     */
    private static final String[] permissionList = {
            Manifest.permission.READ_PHONE_STATE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stpermission);
        final CheckBox checkbox = findViewById(R.id.acb_permission_checked);
        AppCompatButton btnConfirm = findViewById(R.id.btn_permission_confirm);
        TextView tvExit = findViewById(R.id.tv_permission_cancel);

        initCheckbox(checkbox);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing beyond a short hint toast until the consent box is ticked.
                if (!checkbox.isChecked()) {
                    Toast.makeText(STPermissionActivity.this,"请先勾选相关服务选项", Toast.LENGTH_SHORT).show();
                    return;
                }
                checkAndRequestPermissions();
            }
        });

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() alone would only close this screen; System.exit(0) then ends the whole
                // process.
                finish();
                System.exit(0);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the one passed to requestPermissions below. grantResults is not read, so a
        // denial still leads to the main screen.
        if (requestCode == 1) {
            // 权限申请回调后进入主页面
            redirectToMain();
        }
    }

    private void checkAndRequestPermissions() {
        List<String> list = new ArrayList<>();
        // 检测权限是否都已授权
        for (String permission : permissionList) {
            // Builds the list of still-denied permissions; when it ends up empty, no system dialog
            // is shown.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        // 根据权限的授权情况分别进入不同的处理流程
        if (!list.isEmpty()) {
            // 存在权限未被授权则进行权限申请
            String[] arr = new String[list.size()];
            // Copies the list into the array form requestPermissions takes; one missing permission
            // gives an array of length 1.
            for (int i = 0; i < list.size(); i++) {
                arr[i] = list.get(i);
            }
            ActivityCompat.requestPermissions(this, arr, 1);
        } else {
            // 权限都已授权
            redirectToMain();
        }
    }

    private void redirectToMain() {
        // Any non-empty value marks the consent step as done; STSplashActivity skips its dialog
        // once this key is non-empty.
        SharedPreferenceUtil.setStringForKey(this, "PERMISSION_PAGE", System.currentTimeMillis() + "");
        STRouterUtil.getRouter().startSTMainActivity(this);
        // Finishing here keeps this screen out of the back stack behind the main screen.
        finish();
    }

    private void initCheckbox(CheckBox checkbox) {
        // 从配置文件获取服务条款、隐私政策和第三方SDK目录的地址
        String serviceUrl = "";
        String privacyUrl = "";
        String sdkUrl = "";
        // If the asset cannot be read, this is an empty string, parsing throws, and all three URLs
        // stay empty, so the links do nothing.
        String json = readAssetsFile().toString();
        LogUtil.print(TAG, json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString yields an empty string for a missing key, which redirectToBrowser treats
            // as "no link".
            serviceUrl = jsonObject.optString("service");
            privacyUrl = jsonObject.optString("privacy");
            sdkUrl = jsonObject.optString("sdk");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String serviceText = "《服务条款》";
        String privacyText = "《隐私政策》";
        String sdkText = "《第三方SDK目录》";
        String content = "您已详细阅读并同意" + serviceText + "、" + privacyText + "和" + sdkText;
        SpannableString spannableString = new SpannableString(content);

        // 获取选中区域的字符索引并设置span
        // 设置超链接
        final String service = serviceUrl;
        // The span range is found by searching the built text for the title, so changing a title
        // string keeps the span aligned.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Cancels the checkbox's pending click so tapping a link opens the page without
                // also toggling the box.
                widget.cancelPendingInputEvents();
                redirectToBrowser(service);
            }
        }, content.indexOf(serviceText), content.indexOf(serviceText) + serviceText.length(), Spannable.SPAN_MARK_MARK);
        final String privacy = privacyUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.cancelPendingInputEvents();
                redirectToBrowser(privacy);
            }
        }, content.indexOf(privacyText), content.indexOf(privacyText) + privacyText.length(), Spannable.SPAN_MARK_MARK);
        final String sdk = sdkUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.cancelPendingInputEvents();
                redirectToBrowser(sdk);
            }
        }, content.indexOf(sdkText), spannableString.length(), Spannable.SPAN_MARK_MARK);
        checkbox.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans receive no taps.
        checkbox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Joins the asset's lines with no separators, which is enough for JSON. On an IOException it
     * returns whatever was read so far, possibly nothing.
     */
    private CharSequence readAssetsFile() {
        StringBuffer sb = new StringBuffer();
        InputStream in = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        String line = null;
        try {
            in = getAssets().open("st.json");
            ir = new InputStreamReader(in);
            br = new BufferedReader(ir);
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            ir.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the readers again when an exception skipped the closes inside try; close
            // errors are only logged.
            try {
                if (br != null){
                    br.close();
                }
                if (ir != null){
                    ir.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb;
    }

    private void redirectToBrowser(String url) {
        // Titles whose URL is missing or empty are inert instead of firing a view intent with an
        // empty URI.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // An ACTION_VIEW intent on the parsed URI lets the system choose the app that handles it.
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
