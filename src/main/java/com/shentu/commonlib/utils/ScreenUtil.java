package com.shentu.commonlib.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Scales sizes given on a design screen to this screen, by screen width / design width.
 */
public class ScreenUtil {

    /**
     * Stays 1.0 until init runs, so earlier calls use design values unchanged.
     */
    private static float scale = 1.0f;

    public static void init(Context context, float designWidth, float designHeight, float designScale) {
        // For example, a 1080 px wide screen on a 752 wide design gives a scale of about 1.436.
        scale = getScreenWidth(context) / designWidth;
    }

    private static int scaled(float designValue) {
        return Math.round(designValue * scale);
    }

    /**
     * Sets the view's height and its left, top and right margins from design values.
     */
    public static void setLayoutParamsByRatio(View view, float height, float left, float top, float right) {
        // The cast throws ClassCastException when the parent's layout params carry no margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.height = scaled(height);
        // The bottom margin keeps its current value.
        params.setMargins(scaled(left), scaled(top), scaled(right), params.bottomMargin);
        view.setLayoutParams(params);
    }

    /**
     * Sizes the image to the scaled width, with the height in the design's proportion.
     */
    public static void setImageSizeByWidth(ImageView imageView, float width, float height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = scaled(width);
        // For example, a 752×1111 design on 1080 px gives width 1080 and height
        // round(1080*1111/752) = 1596. A design width of 0 gives 0 for both.
        params.height = Math.round(params.width * height / width);
        imageView.setLayoutParams(params);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // For example, 8 dp at density 2.75 gives 22 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
