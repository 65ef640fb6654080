/*
 * A modal dialog that shows a fixed consent paragraph and hands the user's choice to an
 * OnPermissionListener. The three bracketed titles in the text become coloured, clickable links.
 * Their URLs come from the same st.json keys that STPermissionActivity reads. The dialog never
 * dismisses itself: both buttons only call the listener, which must close it. show() first builds
 * the view through the base class, then sizes the window to 70% of the screen width and 320 dp
 * tall.
 */
package com.zalvidor.splash.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.shentu.commonlib.utils.ScreenUtil;
import com.zalvidor.splash.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * With no listener set, both buttons do nothing, and because the dialog cannot be cancelled the
 * user stays on it.
 */
public class PermissionDialog extends AppCompatDialog {

    // 权限提示内容
    private static final String PERMISSION_SERVICE_TEXT = "《云帆游戏用户服务协议》";
    private static final String PERMISSION_PRIVACY_TEXT = "《隐私协议》";
    private static final String PERMISSION_SDK_TEXT = "《第三方SDK目录》";
    /**
     * Each bracketed title occurs once in this text, so indexOf finds the single place where its
     * link and colour spans start.
     */
    private static final String PERMISSION_CONTENT = "您在使用云帆登录器产品或服务前，请认真阅读并充分理解相关用户条款、平台规则及隐私政策，当您点击同意相关条款，并开始使用产品或服务，即表示您已理解并同意该条款。您可阅读"
            + PERMISSION_SERVICE_TEXT +"、"
            + PERMISSION_PRIVACY_TEXT +"和"
            + PERMISSION_SDK_TEXT +"了解详情，如您同意，请点击“同意并进入”开始接受我们的服务。";

    // 默认可点击文本颜色
    private static final int DEFAULT_CLICKABLE_TEXT_COLOR = Color.parseColor("#D9A45C");

    private TextView tvContent;
    private TextView tvCancel;
    private Button btnConfirm;
    /**
     * Stays null until setOnPermissionListener is called; both click handlers check for that.
     */
    private OnPermissionListener onPermissionListener;

    public PermissionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        // Neither tapping outside nor the back key closes the dialog, so the user has to pick
        // confirm or cancel.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // initView runs after setContentView because its findViewById calls need the inflated
        // layout.
        initView();
    }

    private void initView() {
        tvContent = findViewById(R.id.tv_permission_content);
        tvCancel = findViewById(R.id.btn_permission_cancel);
        btnConfirm = findViewById(R.id.btn_permission_confirm);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog itself is passed back so the caller decides when to dismiss it.
                if (onPermissionListener != null) {
                    onPermissionListener.onCancel(PermissionDialog.this);
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPermissionListener != null) {
                    onPermissionListener.onConfirm(PermissionDialog.this);
                }
            }
        });

        // Builds the linked text only after the button handlers are set up, once tvContent has
        // been found.
        initContentText();
    }

    @Override
    public void show() {
        // super.show() comes first: on the first show it runs onCreate, and the window attributes
        // set below must be applied after that.
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // On a screen 1080 px wide this gives (int)(1080 × 0.7) = 756 px.
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.7);
        // The fixed height is given in dp and converted, so it is the same physical size on every
        // density.
        layoutParams.height = ScreenUtil.dp2px(getContext(), 320.0f);
        // Clearing the window background leaves only what the dialog layout draws.
        getWindow().setBackgroundDrawable(null);
        // The attribute changes only take effect once they are written back to the window here.
        window.setAttributes(layoutParams);
    }

    /**
     * Returns this so a caller can chain the call and then show(), as STSplashActivity does.
     */
    public PermissionDialog setOnPermissionListener(OnPermissionListener onPermissionListener) {
        this.onPermissionListener = onPermissionListener;
        return this;
    }

    /**
     * Both callbacks receive the dialog so the listener can dismiss it before finishing or moving
     * on.
     */
    public interface OnPermissionListener {
        void onConfirm(AppCompatDialog dialog);

        void onCancel(AppCompatDialog dialog);
    }

    private void initContentText() {
        // 从配置文件获取服务条款、隐私政策和第三方SDK目录的地址
        String serviceUrl = "";
        String privacyUrl = "";
        String sdkUrl = "";
        // An unreadable asset gives an empty string; parsing then fails and every URL stays empty,
        // so no link opens.
        String json = readAssetsFile().toString();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing key yields an empty string rather than an exception.
            serviceUrl = jsonObject.optString("service");
            privacyUrl = jsonObject.optString("privacy");
            sdkUrl = jsonObject.optString("sdk");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SpannableString spannableString = new SpannableString(PERMISSION_CONTENT);

        // 获取选中区域的字符索引并设置span
        // 设置超链接
        final String service = serviceUrl;
        // Each title gets two spans on the same range: a ClickableSpan for the tap, followed by a
        // ForegroundColorSpan for the colour.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Drops the text view's other pending click so a tap on a link only opens the
                // link.
                widget.cancelPendingInputEvents();
                redirectToBrowser(service);
            }
        }, PERMISSION_CONTENT.indexOf(PERMISSION_SERVICE_TEXT), PERMISSION_CONTENT.indexOf(PERMISSION_SERVICE_TEXT) + PERMISSION_SERVICE_TEXT.length(), Spannable.SPAN_MARK_MARK);
        // 设置颜色
        spannableString.setSpan(new ForegroundColorSpan(DEFAULT_CLICKABLE_TEXT_COLOR),PERMISSION_CONTENT.indexOf(PERMISSION_SERVICE_TEXT), PERMISSION_CONTENT.indexOf(PERMISSION_SERVICE_TEXT) + PERMISSION_SERVICE_TEXT.length(), Spannable.SPAN_MARK_MARK);

        // 设置超链接
        final String privacy = privacyUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.cancelPendingInputEvents();
                redirectToBrowser(privacy);
            }
        }, PERMISSION_CONTENT.indexOf(PERMISSION_PRIVACY_TEXT), PERMISSION_CONTENT.indexOf(PERMISSION_PRIVACY_TEXT) + PERMISSION_PRIVACY_TEXT.length(), Spannable.SPAN_MARK_MARK);
        // 设置颜色
        spannableString.setSpan(new ForegroundColorSpan(DEFAULT_CLICKABLE_TEXT_COLOR),PERMISSION_CONTENT.indexOf(PERMISSION_PRIVACY_TEXT), PERMISSION_CONTENT.indexOf(PERMISSION_PRIVACY_TEXT) + PERMISSION_PRIVACY_TEXT.length(), Spannable.SPAN_MARK_MARK);

        // 设置超链接
        final String sdk = sdkUrl;
        // The SDK span ends at indexOf plus the title length, so it stays correct even if more
        // text follows the title.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.cancelPendingInputEvents();
                redirectToBrowser(sdk);
            }
        }, PERMISSION_CONTENT.indexOf(PERMISSION_SDK_TEXT), PERMISSION_CONTENT.indexOf(PERMISSION_SDK_TEXT) + PERMISSION_SDK_TEXT.length(), Spannable.SPAN_MARK_MARK);
        // 设置颜色
        spannableString.setSpan(new ForegroundColorSpan(DEFAULT_CLICKABLE_TEXT_COLOR),PERMISSION_CONTENT.indexOf(PERMISSION_SDK_TEXT), PERMISSION_CONTENT.indexOf(PERMISSION_SDK_TEXT) + PERMISSION_SDK_TEXT.length(), Spannable.SPAN_MARK_MARK);

        tvContent.setText(spannableString);
        // LinkMovementMethod routes taps inside tvContent to the ClickableSpans; without it the
        // links do not respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Reads st.json through the dialog's context and returns the concatenated lines, or a partial
     * or empty result if reading fails.
     */
    private CharSequence readAssetsFile() {
        StringBuffer sb = new StringBuffer();
        InputStream in = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        String line = null;
        try {
            in = getContext().getAssets().open("st.json");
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
        // Titles whose URL is missing do nothing when tapped.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The intent starts through the context the dialog was built with, which STSplashActivity
        // passes as itself.
        getContext().startActivity(intent);
    }
}
