package com.jalvador.hawes;

/**
 * Task that reconnects the session of the given activity when performed.
 */
class MainActivity$1 extends MainActivity.CancellableTask {
    final MainActivity activity;

    /**
     * The qualified super call binds the inner CancellableTask to that activity.
     */
    MainActivity$1(MainActivity mainActivity) {
        mainActivity.super();
        this.activity = mainActivity;
    }

    @Override
    public void perform() {
        this.activity.reconnectSession();
    }
}
