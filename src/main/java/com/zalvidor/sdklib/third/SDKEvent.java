package com.zalvidor.sdklib.third;

/**
 * Events that the app and the game report to the SDK delegates.
 */
public enum SDKEvent {
    /**
     * These names appear verbatim in SDKManager's log lines, which the tests match, so renaming
     * one changes those lines.
     */
    LOGIN,
    REGISTER,
    CREATE_ROLE,
    LOGOUT,
    PAY,
    PAY_FINISH,
    PAY_FINISH_BY_SERVER,
    TOUCH_EVENT
}
