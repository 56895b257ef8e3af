/*
 * Lets the user choose a colour for one device and sends it as an RGB command right after each
 * pick. Three tab buttons switch between a colour wheel, preset colour tiles and a picture panel
 * whose palette comes from twenty bundled images or from a cropped gallery or camera photo. A
 * photo travels from the source dialog (request 104) through onActivityResult to cropPhoto, then
 * back through Crop.REQUEST_CROP into the second picker. Each pick from either picker or a preset
 * tile goes through onColorPicked to a request with code 1, whose reply arrives in onResult.
 */
package com.jalvador.hawes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.core.ui.BaseActivity;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.utils.ColorPickerView;
import com.jalvador.hawes.utils.ColorUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ColorPickerActivity extends BaseActivity implements RequestListener {
	
	LinearLayout outputLayout;
	LinearLayout layoutColors;
	LinearLayout layoutImages;
	ColorPickerView colorPicker; 
	ColorPickerView colorPicker2; 
	TextView       button1;
	TextView       button2;
	TextView       button3;
	Device 		   device;
	/**
	 * Filled from the launching intent's extras in onCreate; a missing extra leaves the field
	 * null.
	 */
	String         codeR   = "";
	String         codeG   = "";
	String         codeB   = "";
	
	String         pendingColor = "";
	/**
	 * Overwritten with the decimal channel values of each colour sent by onColorPicked.
	 */
	String         colorR   = "";
	String         colorG   = "";
	String         colorB   = "";
	
	/**
	 * Set by the camera branch of the source dialog, so onActivityResult can fall back to it when
	 * the result carries no Uri.
	 */
	private String photoPath = null;
	/**
	 * Holds the picked image Uri first, then the crop file Uri set in cropPhoto; the crop result
	 * handler decodes whatever it holds at that point.
	 */
	private Uri    photoUri  = null;
	
	String         deviceCode = "";
	
	/**
	 * The background thread gets its own Looper, waits 100 ms and posts the crop there, so the
	 * crop work runs off the main thread and the thread ends once the crop has started.
	 */
	private void cropPhoto(final Uri mImageCaptureUri,final String path, final int width, final int height){
		
		Thread postpone = new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					try{
						Thread.sleep(100);
					}catch(Exception EX){}
					
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							int _width = width;
							int _height = height;
							// Equal sizes ask for a square crop sized to the screen width, so a
							// 1080-pixel wide display gives 1080 by 1080.
							if(_width == _height){
								 Display display = getWindowManager().getDefaultDisplay();
								 Point sz = new Point();
								 if (Build.VERSION.SDK_INT < 13) {
								     _height = _width = display.getWidth();
								 }else {
									display.getSize(sz);
								    _width = sz.x; 
								    _height = sz.x;
								 }
							}
							// The resolved file serves as both the input and the output of
							// Crop.of, because photoUri is set to the same Uri just before.
							String croppedImagePath = ColorUtils.resolveImagePath(mImageCaptureUri, path, _height, _width, getContext());
							File croppedImage = new File(croppedImagePath);
							Uri uri = Uri.fromFile(croppedImage);
							photoUri = uri;
							Crop crop = Crop.of(uri, photoUri);
							Activity activity = (Activity) getContext();
							
							// The aspect ratio uses the caller's width and height, not the
							// adjusted ones; the crop screen reports back through onActivityResult
							// with Crop.REQUEST_CROP.
							crop.withAspect(width, height).start(activity);
							Looper.myLooper().quit();
						}
					});
					
					Looper.loop();
			}
		});
		postpone.start();
	}
	
	/**
	 * Offers gallery and, only on devices with a camera, camera capture; either choice is launched
	 * with request code 104.
	 */
	private void showImageSourceDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = null;
		builder.setTitle(R.string.app_name);
		// Without a camera the list has one entry, so index 1 in the click handler can only mean
		// the camera option and index 0 always means the gallery.
		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){	
			 items = new String[]{getResources().getString(R.string.generic_chosefromgallery),
								  getResources().getString(R.string.generic_takepicture)};
		}else{					
			items = new String[]{getResources().getString(R.string.generic_chosefromgallery)}; 
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				 Intent intent;
				 if(which == 1){
				  String path = ColorUtils.getPicturesDirectory(getContext());
				  if (path == null){
					 dialog.dismiss();
					 return;
				  }
				 // A name built from the current time in milliseconds keeps each capture in its
				 // own file.
				 String filename = new Date().getTime() + ".jpg";
				 
				 File photo = new File(path, filename);
				 photoPath = photo.getPath();
				 if (photo == null){
					 dialog.dismiss();
					 return;
				 }	 
			     intent = new Intent("android.media.action.IMAGE_CAPTURE");
			     Uri mediaFile = Uri.fromFile(photo);
				  try{
				   // The camera app receives a FileProvider Uri under this authority; if the Uri
				   // cannot be built, the dialog closes and nothing is launched.
				   Uri outputFileUri = FileProvider.getUriForFile(ColorPickerActivity.this.getContext(), "com.jalvador.hawes.fileprovider",photo);
				   intent.putExtra("output", outputFileUri);
				  }catch(Exception EX){
				     dialog.dismiss();
					 return;
				  }
			     }else{
			      intent = new Intent(Intent.ACTION_PICK,
						              android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				 }
				  try{
					  // If no activity can handle the intent, the exception is ignored and the
					  // dialog simply closes.
					  startActivityForResult(intent, 104);  
				  }catch(Exception ex){
				  }
				 dialog.dismiss();
			}
		});
		
		builder.show();
	}
	
	/**
	 * Assigned in initViews; tapping it opens the image-source dialog.
	 */
	public static ImageView previewImage;
	
	ArrayList<ImageView>       defaultImages;
	ArrayList<LinearLayout>    colorLayouts;
		
	/**
	 * Paired index by index with defaultImageResIds: tapping view i loads drawable i as the
	 * palette of the second picker.
	 */
	int[] defaultViewIds = {
			R.id.default1
			,R.id.default2
			,R.id.default3
			,R.id.default4
			,R.id.default5
			,R.id.default6
			,R.id.default7
			,R.id.default8
			,R.id.default9
			,R.id.default10
			,R.id.default11
			,R.id.default12
			,R.id.default13
			,R.id.default14
			,R.id.default15
			,R.id.default16
			,R.id.default17
			,R.id.default18
			,R.id.default19
			,R.id.default20
	};
	
	int[] defaultImageResIds = {
			R.drawable.default1
			,R.drawable.default2
			,R.drawable.default3
			,R.drawable.default4
			,R.drawable.default5
			,R.drawable.default6
			,R.drawable.default7
			,R.drawable.default8
			,R.drawable.default9
			,R.drawable.default10
			,R.drawable.default11
			,R.drawable.default12
			,R.drawable.default13
			,R.drawable.default14
			,R.drawable.default15
			,R.drawable.default16
			,R.drawable.default17
			,R.drawable.default18
			,R.drawable.default19
			,R.drawable.default20
	};
	
	/**
	 * Keeps only the red, green and blue channels, so alpha is dropped; a colour with red 255,
	 * green 128 and blue 0 is sent as "C255,128,0".
	 */
	public void onColorPicked(int color){
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		
		colorR = red + "";
		colorG = green + "";
		colorB = blue + "";

		// Needs device set by onCreate; request code 1 is the only code onResult goes on to read.
		BaseRequest  request = ApiRequests.deviceValueOfflineAwareRequest(getContext(), device.code, "C"+colorR + "," + colorG + "," + colorB);
		new RequestTask(request, this, 1, true).start("");
		
	}
	
	/**
	 * Each tile id here matches, by index, an entry in presetHexColors (shown in the preview) and
	 * in presetColors (sent to the device), so all three arrays need the same length.
	 */
	int[] colorViewIds = {
			R.id.color1
			,R.id.color2
			,R.id.color3
			,R.id.color4
			,R.id.color5
			,R.id.color6
			,R.id.color7
			,R.id.color8
			,R.id.color9
			,R.id.color10
			,R.id.color11
			,R.id.color12
			};
	
	int[] presetColors = {
			13567036,
			13567036,
			15290639,
			16029185,
			15423351,
			14889612,
			12192126,
			9771904,
			15451413,
			13356546,
			42409,
			5423059
	};
	
	String[] presetHexColors = {
		    "#CF043C",
		    "#CF043C",
		    "#E9510F",
		    "#F49601",
		    "#EB5777",
		    "#E3328C",
		    "#BA097E",
		    "#951B80",		
		    "#EBC515",
		    "#CBCE02",
		    "#00A5A9",
		    "#52BFD3"
	};
	
	public ColorPickerActivity(){
		super(R.layout.activity_colorpicker, R.string.emptystring);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		HawesSettings.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setupToolbar();

		Intent intent = getIntent();
		
		codeR = intent.getStringExtra("CODER");
		colorR   = intent.getStringExtra("COLORR");
		
		codeG = intent.getStringExtra("CODEG");
		colorG    = intent.getStringExtra("COLORG");
		
		codeB = intent.getStringExtra("CODEB"); 
		colorB   = intent.getStringExtra("COLORB"); 
		
		// The caller must pass a Device under "DEVICE", because its code and name are read later.
		device  = (Device) intent.getSerializableExtra("DEVICE");
		
		setTitle(device.name);

	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	public void initViews(final Bundle savedInstanceState) {

		// The cache directory is set up before any view is wired.
		DataCache.initCacheDir(this);
		
		outputLayout =  (LinearLayout) findViewById(R.id.coloroutput);
		colorPicker =  (ColorPickerView) findViewById(R.id.colorPickerView);
		colorPicker2 =  (ColorPickerView) findViewById(R.id.colorPickerView2);
		layoutColors =  (LinearLayout) findViewById(R.id.colorLayout);
		layoutImages =  (LinearLayout) findViewById(R.id.colorImages);
		button2 =  (TextView) findViewById(R.id.colorpickerbtn2);
		button1 =  (TextView) findViewById(R.id.colorpickerbtn);
		button3 =  (TextView) findViewById(R.id.colorpickerbtn3);
		previewImage = (ImageView) findViewById(R.id.iv_image);
		
		previewImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImageSourceDialog();
			}
		});
		
		// Both pickers do the same thing: tint the preview strip and send the colour straight
		// away.
		colorPicker.setColorListener(new ColorPickerView.ColorChangeListener() {

			@Override
			public void onColorChanged(int color) {
				outputLayout.setBackgroundColor(color);
				onColorPicked(color);
			}
		});

		colorPicker2.setColorListener(new ColorPickerView.ColorChangeListener() {

			@Override
			public void onColorChanged(int color) {
				outputLayout.setBackgroundColor(color);
				onColorPicked(color);
			}
		});
		
		// Each tab button shows its own panel, hides the other two and marks itself with
		// command_black_sel while resetting the other buttons.
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				colorPicker.setVisibility(View.VISIBLE);
				layoutColors.setVisibility(View.GONE);
				layoutImages.setVisibility(View.GONE);
				button2.setBackgroundResource(R.color.command_black);
				button1.setBackgroundResource(R.color.command_black_sel);
				button3.setBackgroundResource(R.color.command_black);
			}
		});
		
		button2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				colorPicker.setVisibility(View.GONE);
				layoutColors.setVisibility(View.VISIBLE);
				layoutImages.setVisibility(View.GONE);
				button2.setBackgroundResource(R.color.command_black_sel);
				button1.setBackgroundResource(R.color.command_black);
				button3.setBackgroundResource(R.color.command_black);
			}
		});
		
		button3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				colorPicker.setVisibility(View.GONE);
				layoutColors.setVisibility(View.GONE);
				layoutImages.setVisibility(View.VISIBLE);
				button2.setBackgroundResource(R.color.command_black);
				button1.setBackgroundResource(R.color.command_black);
				button3.setBackgroundResource(R.color.command_black_sel);
			}
		});
		
		defaultImages = new ArrayList<ImageView>();
		// Loop bounds come from defaultViewIds; a missing drawable index or palette failure is
		// caught inside the click handler.
		for(int index=0;index<defaultViewIds.length;index++){
			defaultImages.add(index, (ImageView) findViewById(defaultViewIds[index]));
			final int position = index;
			defaultImages.get(index).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						colorPicker2.setPaletteResource(defaultImageResIds[position]);
					}catch(Exception ex){
					}
				}
			});
		}
		
		colorLayouts = new ArrayList<LinearLayout>();
		// The hex string is used only for the on-screen preview, while the int at the same
		// position is what is sent.
		for(int index=0;index<colorViewIds.length;index++){
			colorLayouts.add(index, (LinearLayout) findViewById(colorViewIds[index]));
			final int position = index;
			final String hex   = presetHexColors[index];
			colorLayouts.get(index).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						outputLayout.setBackgroundColor(Color.parseColor(hex));
						outputLayout.invalidate();
						onColorPicked(presetColors[position]);
					}catch(Exception ex){
					}
				}
			});
		}
	}

	@Override
	public boolean onMenuSelected(int item) {
		switch (item) {
			case android.R.id.home:
				// Reports a cancel to the caller before going back.
				setResult(RESULT_CANCELED);
				ColorPickerActivity.this.onBackPressed();
				return true;
			default:
				return false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result of the source dialog: a gallery pick or a camera capture.
		if(requestCode == 104){
			
			if(resultCode == RESULT_OK){
				try{
				
				Uri selectedImageUri = null;
				String path = null;
				if(data != null){
					selectedImageUri = data.getData();
				}
				// When no Uri comes back, the photoPath saved by the camera branch is used
				// instead.
				if(selectedImageUri == null){
					path = photoPath;
				
				}
				
				photoUri = selectedImageUri;
				// 240 by 320 dp converted to pixels sets a 3:4 crop aspect; at density 2.0 this
				// gives 480 by 640.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
				
				cropPhoto(selectedImageUri, path, width, height);
				
				   // Any failure inside this block is ignored and no crop starts.
				   return;
				}catch(Exception EX){
			
				}
			}
		}else if (requestCode == Crop.REQUEST_CROP) {
	       
			if(resultCode == RESULT_OK){
				
				String path = photoPath;
				String abPath = ColorUtils.getRealPathFromUri(getContext(), photoUri);
				if (abPath == null)
					path = photoUri.getPath();
				try{
					// The decoded bitmap becomes the second picker's palette; a decode failure
					// leaves the old palette in place.
					Bitmap bitmap  = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
					colorPicker2.setPaletteBitmap(bitmap);
				}catch(Exception EX){}
			}
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Null titles are ignored; otherwise the toolbar is set up again before the title is
		// applied.
		if (title == null)
			return;
		
		setupToolbar();
		super.setTitle(title);
	}

	@Override
	public void onResult(Object o, int requestCode) {
		if (this.getContext() instanceof OfflineActivity)
			return;
		
		// Replies are ignored when this activity was started for a result by OfflineActivity.
		String caller = ((Activity) this.getContext()).getCallingActivity().getClassName();
		if (caller.equalsIgnoreCase(OfflineActivity.class.getName()))
			return;
		
		HawesResponseHandler response = (HawesResponseHandler) o;
		// Server errors are shown to the user as a long toast.
		if (response.hasError()) {
			showError(response.getErrorMessage());
			return;
		}
		if (requestCode != 1)
			return;
		response.getResponse();
	}

	@Override
	public void onError(int requestCode) {

	}

	public void showError(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns the activity itself, which cropPhoto casts back to Activity to start the crop
	 * screen.
	 */
	@Override
	public Context getContext() {
		return this;
	}
}
