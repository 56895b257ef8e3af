/*
 * Form for creating a zone from a name and an optional cropped image. The image flow matches the
 * user form: showImageSourceDialog starts a picker or camera with request 104, onActivityResult
 * passes the result to cropImage, and the crop result loads the bitmap and leaves the crop file in
 * imageUri. buildZoneRequest turns the name and image into a save request, or returns null when
 * the name is empty. showProgress and onSignInDone swap the form panel and the progress bar, and
 * the loading flag lets a recreated view restore that state.
 */
package com.jalvador.hawes.fragments2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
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

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.Date;

public class NewZoneFragment extends SignInFragment2{
	EditText nameInput;
	private String photoPath = null;	
	/**
	 * Holds the picked URI, then the crop output file URI; it is sent with the save request unless
	 * imageRemoved is set.
	 */
	private Uri imageUri = null;
	ProgressBar loadingBar;
	public boolean loading;
	private boolean imageChanged = false;
	/**
	 * Static and shared by all instances; onDestroyView clears it only while it still points at
	 * this view's ImageView.
	 */
	public static ImageView image;
	private ImageView deleteImage;
	LinearLayout  extraLayout;
	boolean imageRemoved = false;
	/**
	 * Starts the crop flow on a worker thread that gets its own Looper, so the posted Runnable
	 * runs on that thread, not the UI thread. The posted Runnable quits the Looper when done, so the
	 * thread then ends.
	 */
	private void cropImage(final Uri sourceUri, final String possibleFilePath, final int outX, final int outY) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					Thread.sleep(100);
				} catch (Exception e) {

				}
				Handler h=new Handler();
				h.post(new Runnable() {
					@Override
					public void run() {
						int x=outX;
						int y=outY;
						// Square output: scale the source to the screen width
						if (x==y){
							// On a 1080-pixel-wide screen both sides become 1080; unequal sizes
							// are kept.
							Display display = getActivity().getWindowManager().getDefaultDisplay();
							if (android.os.Build.VERSION.SDK_INT < 13) {
								x=display.getWidth();
								y=x;
							} else {
								Point size = new Point();
								display.getSize(size);
								x=size.x;
								y=size.x;
							}
						}
						// Height is passed before width; the returned path becomes both the source
						// and the target of the crop.
						String temp= ColorUtils.resolveImagePath(sourceUri, possibleFilePath, y, x, getActivity());
						Uri cropUri=Uri.fromFile(new File(temp));
						imageUri=cropUri;
						// The aspect uses the original sizes, so a square request crops at 1:1;
						// the result comes back to this fragment's onActivityResult.
						Crop croppedImage = Crop.of(imageUri, imageUri).withAspect(outX, outY);
						croppedImage.start(getActivity(), NewZoneFragment.this);
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		}).start();

	}
	private void showImageSourceDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder( getActivity() );	
		alertDialog.setTitle( R.string.app_name );


		String[] items;
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			items=new String[] { getResources().getString( R.string.generic_chosefromgallery), getResources().getString( R.string.generic_takepicture ) };
		}else{
			items=new String[] { getResources().getString( R.string.generic_chosefromgallery) };
		}

		alertDialog.setItems(items, new android.content.DialogInterface.OnClickListener()
		{
			public void onClick( android.content.DialogInterface dialog, int item )
			{
				Intent intent = null;
				boolean sure=false;

				// Index 1 exists only when the camera item was added.
				if ( item == 1 ) {

					String mediaDir = ColorUtils.getPicturesDirectory( getContext() );
					if ( mediaDir == null ) {
						dialog.dismiss();
						return;
					}

					long date = new Date().getTime();

					// Named from the current millisecond count; photoPath keeps the path for when
					// the camera result carries no URI.
					File photo = new File( mediaDir, String.valueOf( date ) + ".jpg" );
					photoPath=photo.getPath();
					if ( photo == null ) {
						dialog.dismiss();
						return;
					}


					intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
					Uri fileUri = Uri.fromFile( photo );
					try {
						// If FileProvider throws, sure stays false and nothing starts; failures to
						// start the activity are also ignored.
						intent.putExtra( MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile( getContext(), "com.jalvador.hawes.fileprovider", photo ) );
						sure = true;
					} catch ( Exception e ) {

					}
				} else {
					intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
					sure = true;
				}

				if ( sure ) {
					try {
						startActivityForResult( intent, 104 );
					} catch ( Exception e ) {

					}
				}
				dialog.dismiss();
			}
		} );

		alertDialog.show();
	}
	@Override
	public int getLayoutId() {
		return R.layout.fragment_newzone;
	}
	@Override
	public void onViewCreated(Bundle savedInstanceState, View view){
		extraLayout = (LinearLayout)  view.findViewById( R.id.contentPaneExtra );
		nameInput=(EditText) view.findViewById(R.id.edtZoneName);
		image=(ImageView) view.findViewById(R.id.iv_image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showImageSourceDialog();

			}
		});

		deleteImage=(ImageView) view.findViewById(R.id.iv_type_del_img);
		deleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the user form, imageUri is kept here; buildZoneRequest drops it because
				// imageRemoved is set.
				image.setBackgroundResource(R.drawable.emptyphoto);
				image.setImageBitmap(null);
				imageRemoved = true;

			}
		});
		loadingBar = (ProgressBar)view.findViewById( R.id.loadingNewZone );
		// loading outlives the view, so a view recreated during a save shows the progress bar
		// again.
		if (loading){
			showProgress();
		}

	}
	@Override
	public void onDestroyView() {
		// Another instance may already have replaced the static field; clearing only this view's
		// own ImageView leaves that newer reference alone.
		if (getView() != null && image == getView().findViewById(R.id.iv_image)) {
			image = null;
		}
		super.onDestroyView();
	}
	@Override
	public void prepareMenu(Menu menu){		
		// This form only saves, so update is hidden.
		menu.findItem( R.id.action_settings ).setVisible( false ).setEnabled( false );
		menu.findItem( R.id.action_add ).setVisible( false ).setEnabled( false );
		menu.findItem( R.id.action_update ).setVisible( false ).setEnabled( false );
		menu.findItem( R.id.action_save ).setVisible( true ).setEnabled( true );
	}
	@Override
	public int getPaneId(){
		return R.string.newzone;
	}
	@Override
	public int getContentPaneId(){
		return R.id.newZoneLayout;
	}
	public void showProgress(){
		loading=true;
		// The null check covers calls made before onViewCreated; onSignInDone reverses this.
		if (extraLayout!=null){
			extraLayout.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);	
		}

	}

	public BaseRequest buildZoneRequest(){
		String zoneName=nameInput.getText().toString().trim();
		// Whitespace-only names trim to empty and give null. Example: "  Lobby " is saved as
		// "Lobby" with imageUri, or with a null image if it was deleted.
		if (		
				zoneName!=null && zoneName.length()>0				
				){
			return ApiRequests.saveZoneRequest(zoneName, imageRemoved ? null : imageUri);

		}else{
			return null;
		}
	}
	@Override
	public void onSignInDone() {
		loading=false;
		if (extraLayout!=null){
			extraLayout.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);	
		}
	}
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		if ( requestCode == 104 )
		{			
			if ( resultCode == Activity.RESULT_OK )
			{

				try
				{
					imageChanged = true;
					Uri imageUri = null;
					if ( data != null ) {
						imageUri = data.getData();
					}

					String possibleFilePath = null;
					if ( imageUri == null ) {
						possibleFilePath = photoPath;

					}
					// 60 dp in pixels, e.g. 120 at density 2.0; equal sides give a screen-width
					// square source and a 1:1 crop.
					int dimension = ( int ) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());
					this.imageUri=imageUri;					
					cropImage(imageUri, possibleFilePath, dimension, dimension);
				}catch (Exception e){

				}


			}
		}else if (requestCode==6709){
			// The 6709 branch reads the crop file from imageUri and clears imageRemoved once it
			// loads; if loading fails, the old image stays.
			if ( resultCode == Activity.RESULT_OK )
			{
				String possibleFilePath = null;
				possibleFilePath = photoPath;	
				Uri outUri=this.imageUri;
				String realUri = ColorUtils.getRealPathFromUri( getActivity(), outUri );
				if ( realUri == null )
				{
					outUri.getPath();
				}

				try
				{
					Bitmap croppedBitmap = MediaStore.Images.Media.getBitmap( getActivity().getContentResolver(), outUri );
					image.setImageBitmap( croppedBitmap  );
					imageRemoved = false;

				}
				catch ( Exception e )
				{

				}

			}
		}
	}
}
