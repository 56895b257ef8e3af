/*
 * Delayed task that makes its MediaView fetch fresh playback data when run.
 */
package com.jalvador.hawes.view;

class MediaRefreshTask extends MediaView.DelayedTask {
	final MediaView mediaView;

	MediaRefreshTask(MediaView PH) {
        PH.super();
        mediaView = PH;
	}

    @Override
	public void runTask() {
            mediaView.refreshPosition();
    }
}
