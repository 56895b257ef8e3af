package com.jalvador.hawes;

/**
 * Task that refreshes everything on the given demo activity when performed.
 */
class MainDemoActivity$1 extends MainDemoActivity.CancellableTask {
    final MainDemoActivity activity;

     /**
      * The qualified super call binds the inner CancellableTask to that activity.
      */
     MainDemoActivity$1(final MainDemoActivity mainDemoActivity) {
        mainDemoActivity.super();
        this.activity = mainDemoActivity;
    }

    @Override
    public void perform() {
        this.activity.refreshAll();
    }
}
