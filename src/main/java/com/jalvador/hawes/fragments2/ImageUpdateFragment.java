/*
 * Edits the name, the unit for devices, and the picture of a Device, ZoneData or SceneData passed
 * in the arguments under imageUpdateObjectKey. Tapping the image opens a chooser for the gallery
 * or, when the device has a camera, the camera. The picked result goes through onActivityResult to
 * cropImage, which starts the Crop screen, and the crop result is loaded into the image view.
 * imageUri and imageDeleted carry the chosen or removed picture into buildUpdateRequest, which
 * builds the matching ApiRequests update for the target's type. nameLabel, imageLabel, nameField
 * and imageView are static, so they hold the views of whichever instance last ran onViewCreated.
 */
package com.jalvador.hawes.fragments2;

import com.jalvador.core.fragments.AbstractFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.ZoneData;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.Date;

public class ImageUpdateFragment extends AbstractFragment
{
	public static String imageUpdateObjectKey = "IMAGEUPDATEOBJECT";
	/**
	 * Read from the arguments; only Device, ZoneData and SceneData get fields filled and an update
	 * request built.
	 */
	public Object target;
	public static TextView nameLabel;
    public static TextView imageLabel;
    public static EditText nameField;
	EditText unitField;
	LinearLayout unitLayout;
	/**
	 * Set when the camera option is picked, before the camera starts, and read when the camera
	 * returns without a data Uri.
	 */
	private String cameraImagePath = null;
	/**
	 * Picture to upload: null before a pick and after delete; set to the gallery Uri on return,
	 * then replaced by the file Uri that cropImage hands to the crop screen.
	 */
	private Uri imageUri = null;
	LinearLayout contentLayout;
    ProgressBar progressBar;
    public boolean loading;
	LinearLayout unitSeparatorLayout;
	public static ImageView imageView;
	private ImageView deleteImageButton;
	private boolean imageChanged = false;
	/**
	 * Set by the delete button and cleared once a cropped picture is shown; passed to the update
	 * request along with imageUri.
	 */
	boolean imageDeleted = false;
	  
	/**
	 * The crop runs on a new thread with its own Looper, after a 100 ms pause. The Looper quits
	 * once the crop has started, so the thread then ends.
	 */
	private void cropImage(final Uri srcUri, final String path, final int width, final int height)
	{
		new Thread(new Runnable() 
        {
            @Override
            public void run() 
            {
                Looper.prepare(); 
                try 
                {
                    Thread.sleep(100);
                } catch (Exception e) {
                    //ignore
                }
                // The Handler binds to the Looper prepared on this thread, so the posted task runs
                // only once Looper.loop below starts.
                Handler handler = new Handler();
                handler.post(new Runnable() 
                {
                    @Override
                    public void run()
                    {
                    	// The only caller passes equal sizes, so the square branch always runs
                    	// there; on a screen 1080 px wide, w and h both become 1080.
                    	int w = width;
                    	int h = height;
                    	// a square crop is scaled to the screen width
                    	if(width == height)
                    	{
        		    		Display display = getActivity().getWindowManager().getDefaultDisplay();
        		    		Point size = new Point();
        		    		// Before API 13 Display.getWidth gives the width; later versions fill
        		    		// a Point through getSize.
        		    		if(Build.VERSION.SDK_INT < 13) w = display.getWidth();
        		    		else
        		    		{
        			    		display.getSize(size);
        			    		w = size.x;
        		    		}
        		    		h = w;
                    	}
	            		// ColorUtils receives h before w, and gets the gallery Uri or the camera
	            		// path, whichever is set.
	            		String imagePath = ColorUtils.resolveImagePath(srcUri, path, h, w, getActivity());
	            		
                		File f = new File(imagePath);
                		Uri imageUri1 = Uri.fromFile(f);
                		// Stored in the field so the crop result handler and buildUpdateRequest
                		// see the file that was cropped.
                		imageUri = imageUri1;
	                	// The crop reads and writes the same Uri, so the cropped picture replaces
	                	// the file it came from.
	                	Crop cropper = Crop.of(imageUri, imageUri);
	                    // The aspect uses the requested width and height, not the screen-scaled
	                    // ones; equal values give a 1:1 crop.
	                    cropper = cropper.withAspect(width, height);
	                    // The crop screen reports back to this fragment's onActivityResult with
	                    // request 6709.
	                    cropper.start(getActivity(), ImageUpdateFragment.this);
	                    Looper.myLooper().quit();
                       
                    }
                });
                Looper.loop();
                
            }
        }).start(); 
	}
	
	private void showImageSourceDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        
        String[] array = null;
        
        PackageManager pManager = getActivity().getPackageManager();
    	boolean camera = pManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    	// Index 0 is always the gallery and index 1 the camera; onClick treats 1 as camera and any
    	// other index as gallery, and index 1 only exists when the camera feature is present.
    	if(camera)
    	{
    		array = new String[]{getResources().getString(R.string.generic_chosefromgallery), getResources().getString(R.string.generic_takepicture)};
    	}
    	else
    	{
    		array = new String[]{getResources().getString(R.string.generic_chosefromgallery)};
    	}
        builder.setItems(array, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int item) 
            {
                Intent intent = null;

                if (item == 1) 
                {
                    String photoDir = ColorUtils.getPicturesDirectory(getContext());
                    // No pictures directory means no place for the camera to write, so the dialog
                    // just closes.
                    if(photoDir == null)
                    {
                        dialog.dismiss();
                        return;
                    }

                    // The name is the current time in milliseconds plus ".jpg", so each capture
                    // gets a new file.
                    File save = new File (photoDir, new Date().getTime() + ".jpg");
                    cameraImagePath = save.getPath();
                    if (save == null) 
                    {
                        dialog.dismiss();
                        return;
                    }
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try 
                    {
                    	Uri uri = Uri.fromFile(save);
                        // The authority string must match the app's declared FileProvider; if
                        // getUriForFile throws, the dialog closes without starting the camera.
                        uri = FileProvider.getUriForFile(getContext(), "com.jalvador.hawes.fileprovider", save);
                    	
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        
                    } 
                    catch (Exception e) 
                    {
                        dialog.dismiss();
                        return;
                    }
                } 
                else 
                {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                
                try 
                {
                	// Request code 104 is matched in onActivityResult; if no app can handle the
                	// intent the exception is swallowed and only the dialog closes.
                	startActivityForResult(intent, 104);
                } 
                catch (Exception e) 
                {
                }
                dialog.dismiss();
            }
        });
        
        builder.show();
	}
	
	@Override
    public int getLayoutId ()
    {
        return R.layout.fragment_imageupdate;
    }

    @Override
    public void onViewCreated(Bundle args, View view)
    {
        progressBar = (ProgressBar)view.findViewById(R.id.loadingUpdateImage);
        contentLayout = (LinearLayout)view.findViewById(R.id.innercontentPane);
        nameField = (EditText) view.findViewById(R.id.edtName);
        imageView = (ImageView) view.findViewById(R.id.iv_image);
        imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				showImageSourceDialog();
			}
		});
        deleteImageButton = (ImageView) view.findViewById(R.id.iv_type_del_img);
        deleteImageButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Shows the empty placeholder and drops the picked Uri, so the update sends the
				// delete flag and no new picture.
				imageView.setBackgroundResource(R.drawable.emptyphoto);
				imageView.setImageBitmap(null);
				imageDeleted = true;
				imageUri = null;
			}
		});
        imageLabel = (TextView) view.findViewById(R.id.edt_new_img);
        nameLabel = (TextView) view.findViewById(R.id.label1);
        unitField = (EditText) view.findViewById(R.id.edtUnit);
        unitLayout = (LinearLayout) view.findViewById(R.id.unitlayout);
        unitSeparatorLayout = (LinearLayout) view.findViewById(R.id.ll_sepunit);
        
        // Arguments must be present; a missing bundle throws here.
        target = getArguments().getSerializable(imageUpdateObjectKey);
        
        // The three checks are separate ifs; unit rows are shown only for a Device and hidden for
        // zones and scenes.
        if(target instanceof Device)
        {
        	Device deviceTarget = (Device) target;
        	nameField.setText(deviceTarget.name);
        	unitField.setText(deviceTarget.unit);
        	imageLabel.setText(R.string.deviceimage);
    		nameLabel.setText(R.string.devicename);
    		unitLayout.setVisibility(View.VISIBLE);
    		unitSeparatorLayout.setVisibility(View.VISIBLE);
            // A blank or missing stored path leaves the placeholder; otherwise the path goes
            // through insertBeforeExtension with "200x200" before the image loader displays it.
            if(deviceTarget.imagePath != null && !deviceTarget.imagePath.trim().isEmpty())
            {
                ImageLoader.initInstance(getActivity()).display(imageView, null, ColorUtils.insertBeforeExtension(deviceTarget.imagePath, "200x200"));
            }
        }
        if(target instanceof ZoneData)
        {
        	unitLayout.setVisibility(View.GONE);
        	unitSeparatorLayout.setVisibility(View.GONE);
        	ZoneData zoneTarget = (ZoneData) target;
        	nameField.setText(zoneTarget.zoneName);
        	imageLabel.setText(R.string.zoneimage);
    		nameLabel.setText(R.string.zonename);
            if(zoneTarget.zoneImagePath != null && !zoneTarget.zoneImagePath.trim().isEmpty())
            {
                ImageLoader.initInstance(getActivity()).display(imageView, null, ColorUtils.insertBeforeExtension(zoneTarget.zoneImagePath, "200x200"));
            }
        }
        if(target instanceof SceneData)
        {
        	unitLayout.setVisibility(View.GONE);
        	unitSeparatorLayout.setVisibility(View.GONE);
        	SceneData sceneTarget = (SceneData) target;
        	nameField.setText(sceneTarget.sceneName);
        	imageLabel.setText(R.string.sceneimage);
    		nameLabel.setText(R.string.scenename);
            if(sceneTarget.sceneImagePath != null && !sceneTarget.sceneImagePath.trim().isEmpty())
            {
                ImageLoader.initInstance(getActivity()).display(imageView, null, ColorUtils.insertBeforeExtension(sceneTarget.sceneImagePath, "200x200"));
            }
        }
    }

    @Override
    public void prepareMenu(Menu menu)
    {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_update).setVisible(true).setEnabled(true);
    }

    @Override
    public int getPaneId()
    {
        return R.string.updateimage;
    }

    @Override
    public int getContentPaneId()
    {
        return R.id.contentPane;
    }

    public BaseRequest buildUpdateRequest()
    {
        // The unit is read for every target but only the Device request uses it.
        String newName = nameField.getText().toString().trim();
        String unit = unitField.getText().toString().trim();
        BaseRequest request = null;
        // Returns null when the trimmed name is empty, e.g. "   ", or when the target is none of
        // the three types.
        if(newName != null && newName.length() > 0)
        {
        	if(target instanceof Device) request = ApiRequests.updateDevice(((Device)target).deviceId, newName, unit, imageDeleted, imageUri);
        	if(target instanceof ZoneData) request = ApiRequests.updateZone(((ZoneData)target).zoneId, newName, imageDeleted, imageUri);
        	if(target instanceof SceneData) request = ApiRequests.updateScene(((SceneData)target).sceneId, newName, imageDeleted, imageUri);
        }

        return request;
    }
    
    public void showLoading()
    {
        loading = true;
        if(contentLayout != null)
        {
            contentLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onSignInDone()
    {
        loading = false;
        if(contentLayout != null)
        {
            contentLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
    
    
    @Override
    public void onActivityResult(int request, int result, Intent data) 
    {
    	super.onActivityResult(request, result, data);
    	// Request 104 is the gallery or camera; -1 is Activity.RESULT_OK, so cancelled picks are
    	// ignored.
    	if(request == 104)
		{
			if (result == -1) 
			{
				try 
				{
					imageChanged = true;
					Uri srcUri = null;
					if (data != null) {
						srcUri = data.getData();
					}
					
					String imagePath = null;

					// no uri means the picture came from the camera
					if (srcUri == null) {
						imagePath = cameraImagePath;
					}
					imageUri = srcUri;
					// 60 dp in pixels; at a density of 3.0 that is 180 px for each side.
					int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());
					int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());
					cropImage(srcUri, imagePath, width, height);
				} 
				catch (Exception e) 
				{
					
				}
			}
		}
    	// result of the crop screen
    	else if(request == 6709)
		{
			if(result == -1)
			{
				String imagePath = cameraImagePath;
				String path = ColorUtils.getRealPathFromUri(getActivity(), imageUri);
				if(path == null) imagePath = imageUri.getPath();
				else imagePath = path;
				
				try
				{
					// Reads the cropped file back through the content resolver and clears the
					// delete flag, so the next update uploads this picture.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
					imageView.setImageBitmap(bitmap);
					imageDeleted = false;
				}
				catch (Exception e)
				{
				}
			}
		}
    }
    
}
