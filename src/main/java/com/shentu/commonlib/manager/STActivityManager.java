package com.shentu.commonlib.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's activities in the order they were added.
 */
public class STActivityManager {

    private static final STActivityManager INSTANCE = new STActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static STActivityManager getInstance() {
        return INSTANCE;
    }

    /**
     * The same activity added twice is kept twice, and a null is stored as given.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
