package com.zalvidor.sdklib.event;

/**
 * Posted on EventBus to the main page; type 1 says whether the device is an emulator.
 */
public class MainEvent {

    private final int type;
    private final boolean emulator;

    /**
     * SDKManager posts type 1 with the result of its emulator check, and emulator is meaningful
     * for that type.
     */
    public MainEvent(int type, boolean emulator) {
        this.type = type;
        this.emulator = emulator;
    }

    public int getType() {
        return type;
    }

    public boolean isEmulator() {
        return emulator;
    }
}
