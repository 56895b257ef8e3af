/*
 * Sets up the remote-control screen for one MediaDevice passed in the fragment arguments. It binds
 * the transport, volume, navigation and audio-setting views from a swipe layout whose bottom panel
 * holds two alternative menus, and picks the menu to show from the device's typeId. It then fills
 * the top view with placeholder media and tinted progress and volume drawables. A Handler and a
 * cancellable PollTask share the refresh scheduling: scheduleRefresh clears the queue and posts a
 * fresh task, onResume reschedules it and onPause clears it. Views must be bound before
 * resetVolume, updateEqualizer and showDefaultMedia touch them, so the order of steps in
 * onViewCreated matters.
 */
package com.jalvador.hawes.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvador.hawes.R;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.hawes.data.media.MediaCollections.Song;
import com.jalvador.hawes.data.media.PlaybackEvent;
import com.jalvador.hawes.data.objects.MediaDevice;

import java.util.ArrayList;

public class RemoteControlFragment extends SignInFragment2  {

	protected static final ObjectMapper jsonMapper = new ObjectMapper();
	protected static final ObjectMapper secondaryMapper = new ObjectMapper();
	TextView mediaTitle;
	TextView mediaUndertitle;
	ImageView poster;
	ImageView previousTwoButton;
	ImageView previousButton;
	ImageView pauseButton;
	ImageView playButton;
	ImageView stopButton;
	ImageView nextButton;
	ImageView nextTwoButton;
	RelativeLayout menuLayout0;
	ImageView upButton;
	ImageView changeButton;
	RelativeLayout centerLayout;
	ImageView leftButton;
	ImageView rightButton;
	ImageView downButton;
	ImageView infoButton;
	ImageView moreButton;
	ImageView volumeDownButton;
	ImageView volumeUpButton;
	ImageView removeBassButton;
	TextView bassLevelText;
	ImageView addBassButton;
	ImageView sonosChangeButton;
	ImageView removeTrebleButton;
	TextView trebleLevelText;
	ImageView addTrebleButton;
	Switch loudnessSwitch;
	Switch crossfadeSwitch;
	
	String status = "unknown";
	int mode;
	public ListView songsListView;
	View remoteMenuView;
	View sonosMenuView;
	JsonNode playerJson = null, settingsJson = null, zonesJson = null;
	ArrayList<Song> mediaItems = null;
	int currentIndex = -1, repeatMode = 0, shuffleMode = 0, sourceIndex = 0, trackIndex = 0, queueOffset = 0, sleepTimer = 0, bassLevel = 0, trebleLevel = 0;
	boolean eqEnabled = false;
	
	String zoneName = "";
	/**
	 * Filled in onViewCreated with the swipe layout's hit rectangle in its parent's coordinates;
	 * it is not updated after the first layout pass.
	 */
	Rect hitRect = new Rect();
	/**
	 * Bundle key under which a caller stores the serializable MediaDevice that onViewCreated reads
	 * back into remote.
	 */
	public static String ARGUMENT_KEY = "ENGINEOBJECT";
	private AlertDialog alertDialog = null;
	
	
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_remotecontrol;
	}	
	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View v) {
		
		// The bottom drag edge reveals bottomView, and both menu views are looked up inside it
		// rather than in the whole fragment view.
		swipeLayout = (SwipeLayout) v.findViewById(R.id.viewFlipper);
		View bottomView = v.findViewById(R.id.menu_view);
		View topView = v.findViewById(R.id.view1);
		remoteMenuView = bottomView.findViewById(R.id.remote_menu_view);
		sonosMenuView = bottomView.findViewById(R.id.sonos_menu_view);
		
		// These fields are reset so that a recreated view starts with no zone, mode 0, unknown
		// status and no current index.
		zoneName = "";
		mode = 0;
		status = "unknown";
		currentIndex  = -1;
		handler = new Handler();
		handler.removeCallbacksAndMessages(null);
		// Cancelling the old task matters because it may still be queued on the previous handler;
		// once cancelled, its run returns without calling tick.
		if (pollTask != null) pollTask.cancel();
		pollTask = null;
		
		// Only the bottom edge can be dragged, and PullOut moves the bottom panel in together with
		// the top view.
		swipeLayout.setBottomSwipeEnabled(true);
		swipeLayout.setRightSwipeEnabled(false);
		swipeLayout.addDrag(SwipeLayout.DragEdge.Bottom, bottomView);
		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

		if (getArguments() != null)
		{
			// Callers must supply a MediaDevice under ARGUMENT_KEY, because updateMenuVisibility
			// and the typeId check below read remote without testing it for null.
			remote = (MediaDevice) getArguments().getSerializable(ARGUMENT_KEY);
			if (remote!=null) getActivity().setTitle(remote.name );
		}
		
		
		// The volume views are bound first because resetVolume writes to volumeSeekBar.
		bindVolumeViews(v);
		resetVolume();
		mediaTitle = (TextView)topView.findViewById(R.id.media_title);	
		mediaUndertitle = (TextView)topView.findViewById(R.id.media_undertitle);
		songsListView = (ListView)v.findViewById(R.id.songslistView);
		poster = (ImageView)topView.findViewById(R.id.poster);
		musicPosterImage = (ImageView)topView.findViewById(R.id.musicposter);
		artImage = (ImageView)v.findViewById(R.id.art);
		progressBar = (ProgressBar)v.findViewById(R.id.progress);
		durationText = (TextView)topView.findViewById(R.id.duration);
		// Posts the empty poll task after 50 ms.
		scheduleRefresh(true);
		bindTransportViews(topView);
		updateMenuVisibility();
		// Binds the audio views, which updateEqualizer needs before it writes bassLevelText,
		// trebleLevelText and the two switches.
		bindAllViews(bottomView);
		swipeLayout.getHitRect(hitRect);
		resetVolume();
		// When typeId is 2, passing null zeroes bass and treble and turns both switches off.
		if (remote.typeId == 2) updateEqualizer(null);
		
		status = "unknown";
		// Needs playButton and the volume views bound above, because it sets their images and
		// tint.
		showDefaultMedia();
	}

	@Override
	public void prepareMenu(Menu menu) {
		// Hides the settings and add items; the title is set only while the fragment is attached
		// and a device is known.
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
		if(getActivity() != null)
			if (remote != null) {
				getActivity().setTitle(remote.name);
			}		
	}
	
	@Override
	public int getContentPaneId() {
		return R.id.remotecontrolcontentPane;
	}

	@Override
	public int getPaneId() {
		return R.string.remote;
	}
	
	
	

	
	
	MediaDevice remote;
	ProgressBar progressBar;
	TextView durationText;
	ImageView artImage;
	ImageView musicPosterImage;
	SwipeLayout swipeLayout;
	Handler handler;
	PollTask pollTask;
	SeekBar volumeSeekBar;
	
	/**
	 * A task posted to the handler that can be cancelled before it runs.
	 *
	 */
	public abstract class PollTask implements Runnable {
		/**
		 * Set once by cancel and never cleared, so a cancelled task stays inert even if the
		 * handler still holds it.
		 */
		private boolean cancelled = false;
		/**
		 * Perform a task update.
		 */
		public abstract void tick();
		/**
		 * Prevent the task from running.
		 */
		public final void cancel() {
			cancelled = true;
		}
		/**
		 * Run the task tick, unless cancel() was called.
		 */
		@Override
		public final void run() {
			if (!cancelled)
				tick();
		}
	}
	
	
	public void bindVolumeViews(View containerView) {
		this.volumeDownButton = (ImageView)containerView.findViewById( R.id.iv_volume_down );
		this.volumeUpButton = (ImageView)containerView.findViewById( R.id.iv_volume_up );
		this.volumeSeekBar = (SeekBar)containerView.findViewById( R.id.volumeseekBar );
	}
	
	/**
	 * Sets the slider to 50 whatever the device's real volume; it is called at creation and on
	 * every resume.
	 */
	public void resetVolume()
	{
		volumeSeekBar.setProgress(50);
	}
	
	/**
	 * A null event or a null state resets bass and treble to 0 and both switches to off. Otherwise
	 * the values are copied from state.state into the fields and shown by string concatenation, so
	 * a bass of -3 is shown as "-3". The audio views must already be bound.
	 */
	public void updateEqualizer(PlaybackEvent state) {
		
		if (state==null || state.state==null)
		{
			bassLevel = 0;
			bassLevelText.setText(""+bassLevel);
			trebleLevel = 0;
			trebleLevelText.setText(""+trebleLevel);
			loudnessSwitch.setChecked(false);
			crossfadeSwitch.setChecked(false);
			return;
		}
		
		this.bassLevel=state.state.bass;
		this.trebleLevel=state.state.treble;
		this.bassLevelText.setText(""+this.bassLevel);
		this.trebleLevelText.setText(""+this.trebleLevel);
		this.loudnessSwitch.setChecked(state.state.loudness);
		this.crossfadeSwitch.setChecked(state.state.crossfade);
		
	}
	
	
	/**
	 * Creates the handler lazily, or else drops every pending callback. It then cancels the
	 * previous task so any stray copy will not tick, and posts a new task whose tick is empty
	 * after 50 ms when shortDelay is set, or after 500 ms otherwise.
	 */
	public void scheduleRefresh(boolean shortDelay) {
		if (handler == null)
			handler = new Handler();
		else
			handler.removeCallbacksAndMessages(null);
		if (pollTask != null)
			pollTask.cancel();
		pollTask = new PollTask() {
			@Override
			public void tick() {
			}
		};
		if (shortDelay)
			handler.postDelayed(this.pollTask, 50);
		else
			handler.postDelayed(this.pollTask, 500);
	}


	@Override
	public void onPause()
	{
		super.onPause();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		// Relies on pollTask having been set by an earlier scheduleRefresh.
		pollTask.cancel();
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		// Reposts the poll task with the short delay, then returns the volume slider to 50.
		scheduleRefresh(true);
		resetVolume();
	}


	public void bindTransportViews(View containerView) {
		this.previousTwoButton = (ImageView)containerView.findViewById( R.id.iv_previous2 );
		this.previousButton = (ImageView)containerView.findViewById( R.id.iv_previous );
		this.pauseButton = (ImageView)containerView.findViewById( R.id.iv_pause );
		this.playButton = (ImageView)containerView.findViewById( R.id.iv_play );
		this.stopButton = (ImageView)containerView.findViewById( R.id.iv_stop );
		this.nextButton = (ImageView)containerView.findViewById( R.id.iv_next );
		this.nextTwoButton = (ImageView)containerView.findViewById( R.id.iv_next2 );
	}
	

	
	/**
	 * Binds audio views before navigation views; both come from the bottom panel.
	 */
	public void bindAllViews(View containerView) {
		bindAudioViews(containerView);
		bindNavigationViews(containerView);
	}

	public void bindAudioViews(View containerView) {
		this.removeBassButton = (ImageView)containerView.findViewById( R.id.iv_remove_bass );
		this.bassLevelText = (TextView)containerView.findViewById( R.id.basslevel);
		this.addBassButton = (ImageView)containerView.findViewById( R.id.iv_add_bass );
		
		this.sonosChangeButton = (ImageView)containerView.findViewById( R.id.iv_sonos_change );
		
		this.removeTrebleButton = (ImageView)containerView.findViewById( R.id.iv_remove_treble );
		this.trebleLevelText = (TextView)containerView.findViewById( R.id.treblelevel);
		this.addTrebleButton = (ImageView)containerView.findViewById( R.id.iv_add_treble );
		
		this.loudnessSwitch = (Switch)containerView.findViewById( R.id.sw_loudness );
		this.crossfadeSwitch =(Switch)containerView.findViewById( R.id.sw_crossfade );
		
	}

	
	/**
	 * Select which menu to show, based on the remote type.
	 */
	public void updateMenuVisibility() {
		// Exactly one of the two menu views is visible: sonosMenuView when typeId is 2, and
		// remoteMenuView for any other value.
		if (remote.typeId == 2) {
			remoteMenuView.setVisibility(View.GONE);
			sonosMenuView.setVisibility(View.VISIBLE);
		} else {
			remoteMenuView.setVisibility(View.VISIBLE);
			sonosMenuView.setVisibility(View.GONE);
		}
	}
	
	public void bindNavigationViews(View containerView) {
		this.menuLayout0 = (RelativeLayout)containerView.findViewById( R.id.rl_menu0 );
		this.upButton = (ImageView)containerView.findViewById( R.id.iv_up);
		this.changeButton = (ImageView)containerView.findViewById(  R.id.iv_change );
		this.centerLayout = (RelativeLayout)containerView.findViewById( R.id.rl_center );
		this.leftButton = (ImageView)containerView.findViewById( R.id.iv_left );
		this.rightButton = (ImageView)containerView.findViewById( R.id.iv_right);
		this.downButton = (ImageView)containerView.findViewById( R.id.iv_down );
		this.infoButton = (ImageView)containerView.findViewById( R.id.iv_info );
		this.moreButton = (ImageView)containerView.findViewById( R.id.iv_more );
		
		
	}

	public void showDefaultMedia() {
		// Placeholder content: the song list and music poster are hidden, and the poster and
		// no-image art are shown.
		mediaTitle.setText("The perfect Movie");
		mediaUndertitle.setText("");
		songsListView.setVisibility(View.GONE);
		musicPosterImage.setVisibility(View.GONE);
		poster.setVisibility(View.VISIBLE);
		this.artImage.setImageResource(R.drawable.i_noimage_movies);
		artImage.setVisibility(View.VISIBLE);
		// The progress bar's drawable must be a LayerDrawable with android.R.id.progress and
		// android.R.id.background layers. SRC_IN keeps each layer's shape and replaces its colour,
		// making the progress red and the track gray.
		LayerDrawable layers = (LayerDrawable) this.progressBar.getProgressDrawable();
		Drawable progress = layers.findDrawableByLayerId(android.R.id.progress);
		progress.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
		Drawable background = layers.findDrawableByLayerId(android.R.id.background);
		background.setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_IN);
		// The volume slider gets the same red tint, and the volume-up and play icons switch to
		// their _r resources.
		this.volumeSeekBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
		this.volumeUpButton.setImageResource(R.drawable.i_volume_up_r);
		this.playButton.setImageResource(R.drawable.i_btn_m_play_r);
	}
}
