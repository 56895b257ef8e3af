/*
 * Shows an RGB light tile with an on/off switch, a brightness slider, a hue slider and a round
 * color preview that opens the color picker. State comes either from the device's currentValue,
 * read as "<level>C<r>,<g>,<b>", or from percentage levels passed to bindValues.
 * syncSlidersFromColor turns whichever source applies into hue, brightness and preview color. User
 * actions send commands through toggle() (request 1) and applyColor() (request 2) and stamp
 * lastCommandTime. For 5000 ms after a stamp, incoming values leave the controls alone, so stale
 * state cannot snap them back.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;

public class RgbDeviceView extends BaseItemView {
	private View rootView = null;
	private View innerView = null;

	private TextView descriptionView;
	private LinearLayout firstLayout;
	private ImageView switchImage;
	private SeekBar brightnessBar;

	/**
	 * Whether the light counts as on; set from the first part of currentValue, by toggle() and by
	 * brightness drags.
	 */
	boolean isOn = false;
	/**
	 * Time of the last local command in milliseconds; starting at zero means the first update is
	 * never held back.
	 */
	Long lastCommandTime = (long) 0;
	ModuleDisplay device;
	String stateValue = "";
	String modeValue = "";
	String colorValue = "";
	String hintText = "";
	String redValue = "";
	String greenValue = "";
	String blueValue = "";
	String extraValue = "";
	/**
	 * Brightness 0..100, used divided by 100 as the HSV value for the preview and sent as the
	 * command's first part.
	 */
	int brightness = 0;
	/**
	 * True while colorValue, stateValue and modeValue are all empty. syncSlidersFromColor then
	 * reads the color from currentValue instead of the percentage levels.
	 */
	Boolean allEmpty = false;
	
	ImageView rgbImage;
	ImageView rgbImage2;
	SeekBar rgbBar;
	Context context;

	public RgbDeviceView(Context context, ModuleDisplay module,
			Device sitem) {
		super(context);

		this.context = context;

		this.currentItem = sitem;
		this.device = module;

		rootView = inflate(this.context, R.layout.view_rgbdevice, null);
		descriptionView = (TextView) rootView
				.findViewById(R.id.dimmerdeviceview_description);
		innerView = rootView.findViewById(R.id.innerview);
		firstLayout = (LinearLayout) rootView
				.findViewById(R.id.firstdimmerlayout);
		switchImage = (ImageView) rootView
				.findViewById(R.id.dimmerswitchdeviceview_image);

		brightnessBar = (SeekBar) rootView.findViewById(R.id.seekBar);
		brightnessBar.getProgressDrawable().setColorFilter(Color.WHITE,
				PorterDuff.Mode.SRC_IN);

		rgbImage = (ImageView) rootView.findViewById(R.id.rgbcolorview_image);
		rgbImage2 = (ImageView) rootView.findViewById(R.id.rgbcolorview_image2);
		rgbImage.setVisibility(View.VISIBLE);
		
		// setOutlineProvider and setClipToOutline exist from API 21, so older devices skip the
		// circular clip.
		if (Build.VERSION.SDK_INT >= 21) {
			// clip both color previews to a circle
			ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				// The oval is rgb_size wide from the view's top-left corner, whatever size the
				// view is measured at.
				int diameter = getResources().getDimensionPixelSize(
						R.dimen.rgb_size);
				if (Build.VERSION.SDK_INT >= 21) {
					outline.setOval(0, 0, diameter, diameter);
				}
			}
			};
			rgbImage.setOutlineProvider(viewOutlineProvider);
			rgbImage2.setOutlineProvider(viewOutlineProvider);
			rgbImage.setClipToOutline(true);
			rgbImage2.setClipToOutline(true);
		}
		
		

		rgbBar = (SeekBar) rootView.findViewById(R.id.rgbseekBar);
		rgbBar.getProgressDrawable().setColorFilter(Color.WHITE,
				PorterDuff.Mode.SRC_IN);

		if (!device.infoName.isEmpty()) {
			descriptionView.setText(device.infoName);
		} else {
			descriptionView.setText(currentItem.name);
		}

		if (HawesSettings.isModuleTextBackgrounds()) {
			descriptionView.setBackgroundColor(getResources().getColor(
					R.color.command_black));
		} else {
			descriptionView.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		}

		if (HawesSettings.isModuleTextBold()) {
			descriptionView.setTypeface(null, Typeface.BOLD);
		} else {
			descriptionView.setTypeface(null, Typeface.NORMAL);
		}

		rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		addView(rootView);

		// A failure inside the first refresh is swallowed so construction still completes.
		try {
			refresh();
		} catch (Exception ex) {

		}
	}

	@Override
	protected void refresh() {
		
		if (colorValue.isEmpty() && stateValue.isEmpty() && modeValue.isEmpty()) {
			allEmpty = true;
		} else {
			allEmpty = false;
		}
		
		// Taps on either preview open the color picker with the stored values; in OfflineActivity
		// only a message is shown.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof OfflineActivity) {
					((OfflineActivity) context)
							.showMessage(R.string.offlineunavailable);
				} else {

					((MainActivity) context).showColorPicker(currentItem, stateValue,
							redValue, modeValue, greenValue, colorValue, blueValue);

				}
			}
		};

		rgbImage.setOnClickListener(listener);
		rgbImage2.setOnClickListener(listener);
		
		syncSlidersFromColor();

		// For "80C255,0,0" the part before C is "80". An empty value, "0" or "OFF" in any case
		// means off.
		String[] value = currentItem.currentValue.split("C");

		if (currentItem.currentValue.isEmpty() || value[0] == null
				|| value[0].equalsIgnoreCase("0") || value[0].equalsIgnoreCase("OFF")) {
			innerView
					.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(
							R.color.template_yellow_off)));
			isOn = false;
		} else {
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(
					R.color.template_yellow_on)));
			isOn = true;
		}

		// 1x1 tiles hide both sliders and both previews.
		if (this.device.width == 1 && this.device.height == 1) {
			brightnessBar.setVisibility(View.GONE);
			rgbBar.setVisibility(View.GONE);
			rgbImage.setVisibility(View.GONE);
			rgbImage2.setVisibility(View.GONE);
		} else {
			if (this.device.width == 1 && this.device.height == 2) {
				brightnessBar.setVisibility(View.GONE);
				rgbBar.setVisibility(View.GONE);

				ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(
						rgbImage.getLayoutParams());				
				if (Build.VERSION.SDK_INT < 21){
					marginParams2.setMargins(0, 0, 0, 0);
				} else {
					marginParams2.setMargins(30, 0, 0, 0);
				}				
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						marginParams2);
				
				rgbImage.setLayoutParams(layoutParams2);
			} else if (this.device.width == 2 && this.device.height == 1) {
				brightnessBar.setVisibility(View.GONE);
				rgbBar.setVisibility(View.GONE);
				rgbImage.setVisibility(View.GONE);
				rgbImage = rgbImage2;
				rgbImage.setVisibility(View.VISIBLE);				

				ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(
						rgbImage.getLayoutParams());
				
				if (Build.VERSION.SDK_INT >= 21) {
					marginParams2.setMargins(90, 15, 0, 0);
								
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
							marginParams2);
	
				rgbImage.setLayoutParams(layoutParams2);				
				}
				
			} else {
				brightnessBar.setVisibility(View.VISIBLE);
				
				brightnessBar.setVisibility(View.VISIBLE);
			}
		}

		switchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		// onProgressChanged also fires for programmatic setProgress calls, so syncing or toggling
		// updates brightness, background and label just as a drag does.
		brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int level = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				level = progress;
				brightness = progress;			

				innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.blendColors(
						getResources().getColor(R.color.template_yellow_off),
						getResources().getColor(R.color.template_yellow_on),
						((float) level) / 100)));

				setHue(rgbBar.getProgress());
				
				
				if ((!(device.width == 1 && device.height == 1))) {
					if (!device.infoName.isEmpty()) {
						descriptionView.setText(device.infoName + " " + level + "%");
					} else {
						descriptionView.setText(currentItem.name + " " + level + "%");
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A release below 5 snaps the bar to 5, so a drag never leaves the light at zero
				// brightness.
				if (level < 5) {
					level = 5;
					brightnessBar.setProgress(5);
				}
				brightness = level;

				lastCommandTime = System.currentTimeMillis();
				if (level == 0) {
					isOn = false;
				} else {				
					isOn = true;
				}
				
				applyColor(rgbBar.getProgress());
			}
		});
		
		// Progress is used directly as the HSV hue in degrees. Dragging only recolors the preview;
		// releasing the bar sends the command.
		rgbBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int level = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {			
				level = progress;
				setHue(level);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				lastCommandTime = System.currentTimeMillis();				
				applyColor(level);
			}
		});
		
		syncSlidersFromColor();
		
	}

	/**
	 * Recolors the preview without sending anything, using hue = progress, full saturation and
	 * value brightness/100. Hue 0 at brightness 100 gives pure red; brightness 0 gives black at
	 * any hue.
	 */
	public void setHue(int progress) {
		
		float[] hsv = { progress, 1, 1 }; 
		hsv[2] = (float)((float)brightness/100);
		int color = Color.HSVToColor(hsv);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		
		rgbImage.setBackgroundColor(color);		
		
	}

	@Override
	public void onResult(Object res, int requestId) {
		// Only toggle replies (id 1) refresh, and color replies (id 2) are ignored. Because toggle
		// just stamped lastCommandTime, a reply within 5 s leaves the background and sliders as
		// toggle set them.
		if (requestId != 1) {
			return;
		}	

		refreshLayout();

	}

	@Override
	public void bindValues(String mode, String redlevel, String state, String greenlevel,
			String color, String bluelevel, String hint, String highresolution) {
		this.stateValue = mode;
		this.modeValue = state;
		this.colorValue = color;
		this.hintText = hint;

		// ignore level updates shortly after a local command
		if ((System.currentTimeMillis() - lastCommandTime) > 5000) {
		this.redValue = redlevel;
		this.greenValue = greenlevel;
		this.blueValue = bluelevel;
		this.extraValue = highresolution;

			syncSlidersFromColor();

		}

		if (colorValue.isEmpty() && stateValue.isEmpty() && modeValue.isEmpty()) {
			allEmpty = true;
		} else {
			allEmpty = false;
		}
	}

	@Override
	public void checkItemChange(ArrayList<Device> devices) {
		// Skips updates while either slider is held, so an incoming value cannot move a bar under
		// the user's finger. Each matching deviceId copies its currentValue and refreshes.
		if (!brightnessBar.isPressed() && !rgbBar.isPressed()) {
			for (Device updated : devices) {
				if (updated.deviceId == currentItem.deviceId) {
					currentItem.currentValue = updated.currentValue;
					refreshLayout();
				}
			}
		}
	}

	@Override
	public void onError(int requestId) {
		// A failed request also restarts the 5-second hold, delaying resync with device values.
		lastCommandTime = System.currentTimeMillis();
	}

	@Override
	public void refreshLayout() {
		String[] value = currentItem.currentValue.split("C");

		if ((System.currentTimeMillis() - lastCommandTime) > 5000) {
			if (currentItem.currentValue.isEmpty() || value[0] == null
					|| value[0].equalsIgnoreCase("0")
					|| value[0].equalsIgnoreCase("OFF")) {
				isOn = false;
				
				innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources()
						.getColor(R.color.template_yellow_off)));

			} else {
				isOn = true;
				innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources()
						.getColor(R.color.template_yellow_on)));

			}
		}

		// Sliders and label are resynced only when the hue bar is not held and the hold has
		// passed.
		if (!rgbBar.isPressed()
				&& (System.currentTimeMillis() - lastCommandTime) > 5000) {
			syncSlidersFromColor();

			if (!(brightness == 0)) {

				try {
					brightnessBar.setProgress(brightness); 

					if (isOn == true) {
						innerView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils
								.blendColors(getResources().getColor(
										R.color.template_yellow_off),
										getResources().getColor(
												R.color.template_yellow_on),
										((float) brightness / 100))));
					}
				} catch (Exception ex) {			
					// If setting progress or blending throws, the tile falls back to the plain on
					// color and a full bar.
					if (isOn == true) {
						innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources()
								.getColor(R.color.template_yellow_on)));
					}					
					brightnessBar.setProgress(100);
				}
			}
			brightnessBar.invalidate(); 

			if (!device.infoName.isEmpty()) {
				descriptionView.setText(device.infoName + " " + brightness + "%");
			} else {
				descriptionView.setText(currentItem.name + " " + brightness + "%");
			}
		}
	}

	/**
	 * Flips on/off at once: background, currentValue and sliders change before any reply, and the
	 * stamp keeps incoming values from undoing this meanwhile. Switching on sets brightness 100
	 * only when mode, state or color is bound. Otherwise brightness keeps its value, which is 0
	 * after a previous toggle off.
	 */
	public void toggle() {		
		
		BaseRequest request = null;

		if (isOn == true) {
			request = ApiRequests.deviceValueOfflineAwareRequest(context,
					currentItem.code, "OFF");
			currentItem.currentValue = "OFF";
			
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(
					R.color.template_yellow_off)));			
			
			brightness = 0;
			// When the bars were not already at 0, zeroing them fires their listeners, which paint
			// the preview black and set the label to 0%.
			rgbBar.setProgress(0);
			brightnessBar.setProgress(0);
			lastCommandTime = System.currentTimeMillis();
			isOn = false;

		} else {
			request = ApiRequests.deviceValueOfflineAwareRequest(context,
					currentItem.code, "ON");			
			currentItem.currentValue = "ON";
			
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(
					R.color.template_yellow_on)));

			if (!allEmpty) {
				brightness = 100;
			}
			lastCommandTime = System.currentTimeMillis();
			isOn = true;
		}

		new RequestTask(request, this, 1, true).start("");

	}
	
	/**
	 * Sends the color. With hue 0 and brightness 100 the color is 255,0,0, the stored levels
	 * become "100", "0", "0", and the command is "100C255,0,0". Levels are stored as percentages,
	 * while the command carries 0..255 channels.
	 */
	public void applyColor(int progress) {
		float[] hsv = { progress, 1, 1 };		
		hsv[2] = (float)((float)brightness/100);
		int color = Color.HSVToColor(hsv);
		rgbImage.setBackgroundColor(color);

	
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
	    
		redValue = "" + Math.round(r * 100f / 255);
	    greenValue = "" + Math.round(g * 100f / 255);
	    blueValue = "" + Math.round(b * 100f / 255);

		// value format: <brightness>C<red>,<green>,<blue>
		BaseRequest request = ApiRequests.deviceValueOfflineAwareRequest(context,
				currentItem.code, brightness + "C" + r + "," + g + "," + b);				
		
        new RequestTask(request, this, 2, true).start(""); 
		
	}
	
	/**
	 * Derives preview color, hue and brightness, but only outside the 5-second hold. Bound
	 * percentage levels win; otherwise the r,g,b part of currentValue is used.
	 */
	public void syncSlidersFromColor() {
		
		if (colorValue.isEmpty() && stateValue.isEmpty() && modeValue.isEmpty()) {
			allEmpty = true;
		} else {
			allEmpty = false;
		}
		
		String[] value = currentItem.currentValue.split("C");				
				
		if ((System.currentTimeMillis() - lastCommandTime) > 5000) {
			try {

			
				int red = 255;
				int green = 255;
				int blue = 255;			
				
				if (!allEmpty) {
					// levels are percentages, scale to 0..255
					red = (int)((Float.parseFloat(redValue) * 255) / 100);
					green = (int)((Float.parseFloat(greenValue) * 255) / 100);
					blue = (int)((Float.parseFloat(blueValue) * 255) / 100);
				} else {					
					// A currentValue without a C has no value[1]. The
					// ArrayIndexOutOfBoundsException goes to the catch, which zeroes both bars.
					if (value == null || value[1] == null || (value[1] == null)) {
					
					} else {
						String[] color = value[1].split(",");
						
						red = Integer.parseInt(color[0]);
						green = Integer.parseInt(color[1]);
						blue = Integer.parseInt(color[2]);
					}
				}
				
				int color = Color.rgb(red, green, blue);
				
				rgbImage.setBackgroundColor(color);		
				
				float[] hsv = new float[3];
				Color.colorToHSV(color, hsv);
				
				// HSV value is truncated: green 127 gives 127/255, about 0.498, so brightness 49
				// rather than 50.
				brightness = (int) (hsv[2]*100);			
				rgbBar.setProgress((int) hsv[0]);
				brightnessBar.setProgress(brightness);
				
				
			} catch (Exception ex) {
				// Any parse or index failure, such as an empty level string, resets both bars to
				// 0. Their listeners then also zero brightness.
				rgbBar.setProgress(0);	
				brightnessBar.setProgress(0);						
			}
		}
	}
}
