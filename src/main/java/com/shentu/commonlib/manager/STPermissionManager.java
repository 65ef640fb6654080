package com.shentu.commonlib.manager;

/**
 * Permission handling of the main page; STMainActivity only keeps a field of it.
 */
public class STPermissionManager {
}
