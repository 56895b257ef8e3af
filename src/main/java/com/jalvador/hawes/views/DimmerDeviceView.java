/*
 * Draws a dimmable light tile whose background tint goes from the off color to the on color by
 * brightness, with a seek bar that is hidden on 1x1 tiles. currentItem.currentValue may hold "0",
 * "100", "ON", "OFF" or a number, and refresh and refreshLayout turn it into "0", "100" or a plain
 * number before drawing. A local change by toggle or the seek bar sets userDragging, which makes
 * checkItemChange skip the next incoming list so the remote value does not overwrite it; onError
 * clears the flag.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.BaseItemView;

import java.util.ArrayList;

public class DimmerDeviceView extends BaseItemView {

	ModuleDisplay room;
	boolean isOn = false;
	/**
	 * Set by setDimmed and toggle; checkItemChange resets it to false after skipping one update.
	 */
	boolean userDragging = false;
	private View root = null;
	private TextView descriptionView;
	private SeekBar dimmerSeekBar;
	private ImageView iconView;
	private View innerView = null;

	public DimmerDeviceView(Context context, ModuleDisplay group, Device device) {
		super(context);
		this.currentItem = device;
		this.room = group;
		root = inflate(context, R.layout.view_dimmerdevice, null);
		descriptionView = root.findViewById(R.id.dimmerdeviceview_description);
		this.innerView = root.findViewById(R.id.innerview);
		this.iconView = root.findViewById(R.id.dimmerswitchdeviceview_image);
		this.dimmerSeekBar = (SeekBar) root.findViewById(R.id.seekBar);
		// Tints the seek bar's progress drawable white.
		this.dimmerSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

		// infoName is preferred as the label, and the device name is used when it is empty.
		if (!room.infoName.isEmpty()) {
			descriptionView.setText(room.infoName);
		} else {
			descriptionView.setText(currentItem.name);
		}

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rl);
		addView(root);
		refresh();
	}

	@Override
	protected void refresh() {
		// Empty, "0" or "OFF" counts as off and is stored as "0". Any other value is parsed as the
		// progress. A value that does not parse, such as "ON", lands in the catch and is also
		// stored as "0" with the off color.
		if (currentItem.currentValue.isEmpty() ||
				currentItem.currentValue.equalsIgnoreCase("0") ||
				currentItem.currentValue.equalsIgnoreCase("OFF")) {
			currentItem.currentValue = "0";
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_off)));
			isOn = false;
		} else {
			try {
				innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_on)));
				isOn = true;
				dimmerSeekBar.setProgress(Integer.parseInt(currentItem.currentValue));
			} catch (Exception ex) {
				currentItem.currentValue = "0";
				innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_off)));
				isOn = false;
				dimmerSeekBar.setProgress(0);
			}
		}
		if (room.width == 1 && room.height == 1) {
			dimmerSeekBar.setVisibility(View.GONE);
		} else {
			dimmerSeekBar.setVisibility(View.VISIBLE);
		}

		// Listeners are set here, so each call to refresh replaces both of them.
		this.iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		dimmerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Keeps the last progress so onStopTrackingTouch can store it once the drag ends.
			int percent = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
				percent = progress;
				// The blend fraction is progress / 100, so progress 40 gives 0.4.
				innerView.setBackgroundColor(ColorUtils.applyAlpha
						(ColorUtils.blendColors(getResources().getColor(R.color.template_yellow_off),
								getResources().getColor(R.color.template_yellow_on), this.percent / 100.0f)));

				// A 1x1 tile only changes its tint; the label keeps no percentage.
				if (room.width == 1 && room.height == 1) {
					return;
				}
				if (!room.infoName.isEmpty()) {
					descriptionView.setText(room.infoName + " " + percent + "%");
				} else {
					descriptionView.setText(currentItem.name + " " + percent + "%");
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Stored as a plain number string, for example "40", which refreshLayout later
				// parses.
				currentItem.currentValue = "" + percent;
				setDimmed(percent);
			}
		});
	}

	/**
	 * Marks a local change so the next checkItemChange is skipped; any non-zero percent counts as
	 * on.
	 */
	public void setDimmed(int percent) {
		userDragging = true;
		if (percent != 0) {
			isOn = true;
		} else {
			isOn = false;
		}
	}

	@Override
	public void onResult(Object result, int requestType) {
		switch (requestType) {
			case 1: {
				refreshLayout();
				break;
			}
		}
	}

	@Override
	public void checkItemChange(ArrayList<Device> devices) {
		// Skips while the bar is held, and skips exactly one list after a local change, clearing
		// the flag.
		if (dimmerSeekBar.isPressed() || userDragging) {
			if (userDragging) {
				userDragging = false;
			}
			return;
		}
		// Each device with the same id copies its value and redraws.
		for (Device item : devices) {
			if (item.deviceId == currentItem.deviceId) {
				currentItem.currentValue = item.currentValue;
				refreshLayout();
			}
		}
	}

	/**
	 * Writes "ON" or "OFF", then refreshLayout turns these into "100" or "0". Only after that is
	 * the value copied into every MainDemoActivity.items entry with the same id, so the shared
	 * list receives "100" or "0".
	 */
	public void toggle() {
		userDragging = true;
		currentItem.currentValue = (isOn ? "OFF" : "ON");
		refreshLayout();
		for (Device d : MainDemoActivity.items)
			if (d.deviceId == currentItem.deviceId)
				d.currentValue = currentItem.currentValue;
	}

	@Override
	public void refreshLayout() {
		// On a 1x1 tile only the tint changes: "100" or "ON" gives full on, another number gives a
		// blend, and a value that fails to parse falls through to off and is stored as "0".
		if (room.width == 1 && room.height == 1) {
			if (!currentItem.currentValue.isEmpty() &&
					!currentItem.currentValue.equalsIgnoreCase("0") &&
					!currentItem.currentValue.equalsIgnoreCase("OFF")) {
				if (currentItem.currentValue.equalsIgnoreCase("100") ||
						currentItem.currentValue.equalsIgnoreCase("ON")) {
					currentItem.currentValue = "100";
					innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_on)));
					isOn = true;
					return;
				} else {
					try {
						innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_yellow_off),
								getResources().getColor(R.color.template_yellow_on), Integer.parseInt(currentItem.currentValue) / 100.0f)));
						isOn = true;
						return;
					} catch (Exception ex) {
					}
				}
			}
			currentItem.currentValue = "0";
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_off)));
			isOn = false;
		} else {
			try {
				// Larger tiles use a case-sensitive contains rather than equals: "ON" or any value
				// containing "100" gives 100, and "OFF" gives 0 because it does not contain "ON".
				if (currentItem.currentValue.contains("ON") || currentItem.currentValue.contains("100")) {
					currentItem.currentValue = "100";
					dimmerSeekBar.setProgress(100);
					isOn = true;
				} else if (currentItem.currentValue.equalsIgnoreCase("0") ||
						currentItem.currentValue.isEmpty() ||
						currentItem.currentValue.contains("OFF")) {
					currentItem.currentValue = "0";
					dimmerSeekBar.setProgress(0);
					isOn = false;
				} else {
					// setProgress also notifies the listener set in refresh when the value
					// changes, and that listener retints and relabels the tile as well.
					try {
						dimmerSeekBar.setProgress(Integer.parseInt(currentItem.currentValue));
						innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(getResources().getColor(R.color.template_yellow_off),
								getResources().getColor(R.color.template_yellow_on), Integer.parseInt(currentItem.currentValue) / 100.0f)));
					} catch (Exception e) {
						// A value that is neither on, off nor a number is drawn as full on, but
						// currentValue is left unchanged.
						innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_yellow_on)));
						dimmerSeekBar.setProgress(100);
					}

					// The label shows the raw value with a percent sign, for example infoName
					// followed by "40%".
					if (!room.infoName.isEmpty()) {
						descriptionView.setText(room.infoName + " " + currentItem.currentValue + "%");
					} else {
						descriptionView.setText(currentItem.name + " " + currentItem.currentValue + "%");
					}
					isOn = true;
				}
				dimmerSeekBar.invalidate();
			} catch (Exception exp) {
				currentItem.currentValue = "0";
				dimmerSeekBar.setProgress(0);
				isOn = false;
			}
		}
	}

	@Override
	public void onError(int type) {
		// Clears the flag so the next incoming list is applied.
		userDragging = false;
	}
}
