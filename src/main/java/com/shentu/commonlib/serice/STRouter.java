package com.shentu.commonlib.serice;

import android.app.Activity;

/**
 * Opens the app's pages; the main module provides the implementation.
 */
public interface STRouter {

    /**
     * Callers may be on any thread, so an implementation has to move to the UI thread itself.
     */
    void startSTMainActivity(Activity activity);
}
