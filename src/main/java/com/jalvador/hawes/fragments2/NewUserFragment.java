/*
 * Form for creating, editing or duplicating a user, with name, password, user type and an optional
 * cropped photo. onViewCreated reads the UserData and the duplicate flag from the arguments and
 * decides which fields and panels show; prepareMenu then offers save for new or duplicate users
 * and update for edits. createUser and updateUser both go through buildUserRequest, show progress
 * and start a RequestTask whose answer comes back to onResult with request code 1 or 2. The photo
 * goes from a picker or camera (request 104) through cropImage into the crop flow, whose result
 * loads the bitmap and leaves imageUri for the next request.
 */
package com.jalvador.hawes.fragments2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class NewUserFragment extends SignInFragment2 implements RequestListener {
	/**
	 * Path of the file the camera was asked to write; used as the image source when the camera
	 * result carries no URI.
	 */
	private String photoPath = null;
	/**
	 * Holds the picked image URI, then the crop output file URI set in cropImage; this is the
	 * image buildUserRequest sends, and the delete button sets it to null.
	 */
	private Uri imageUri = null;
	private boolean imageChanged = false;
	/**
	 * These are static, so every instance shares them and each onViewCreated replaces them with
	 * the newest inflated views.
	 */
	public static EditText nameInput, passwordInput, userTypeInput;
	RelativeLayout contentPane;
	/**
	 * User being edited or duplicated, read from the arguments under userObjectKey; null when
	 * creating a new user.
	 */
	public UserData user;
	public static String userObjectKey = "USEROBJECT";
	/**
	 * Any non-null String stored under this argument key turns on duplicate mode; the value itself
	 * is never read.
	 */
	public static String duplicateModeKey = "DUPLICATEMODE";
	public boolean loading;
	public static LinearLayout passwordLayout, sepiuLayout;
	public LinearLayout extraLayout = null;
	/**
	 * Type picker dialog, kept so typeClickListener can close it after a choice.
	 */
	private AlertDialog dialog = null;

	/**
	 * Type sent with save and update requests; set from the dialog or, when editing, from the
	 * user's own type.
	 */
	UserType selectedType;
	ArrayList<UserType> userTypes;
	/**
	 * Static, so it holds the mode of the most recently created view across instances.
	 */
	public static boolean duplicateMode;
	ProgressBar loadingBar;
	public static TextView labelView;

	public static ImageView userImage;
	private ImageView deleteImage;
	public static TextView newImageLabel;
	/**
	 * Set by the delete button and cleared after a successful crop; both update requests receive
	 * it.
	 */
	boolean imageRemoved = false;
	/**
	 * Starts the crop flow on a worker thread that gets its own Looper, so the posted Runnable
	 * runs on that thread, not the UI thread. The posted Runnable quits that Looper when it is
	 * done, so the thread then ends.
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
							// On a 1080-pixel-wide screen x and y both become 1080; a non-square
							// request keeps its own sizes.
							Display display = getActivity().getWindowManager().getDefaultDisplay();
							// getSize exists only from API 13, so older devices use getWidth.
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
						// Height is passed before width; the returned path becomes a file URI that
						// serves as both crop source and crop target.
						String temp=ColorUtils.resolveImagePath(sourceUri, possibleFilePath, y, x, getActivity());
						Uri cropUri=Uri.fromFile(new File(temp));
						imageUri=cropUri;
						// The aspect uses the original outX and outY, not the screen size, so a
						// 120 by 120 request crops at 1:1 while the source is sized to the screen.
						Crop croppedImage = Crop.of(imageUri, imageUri).withAspect(outX, outY);
						// The crop activity's result returns to this fragment's onActivityResult.
						croppedImage.start(getActivity(), NewUserFragment.this);
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		}).start();

	}
	/**
	 * Each list row carries its UserType as the view tag, set in UserTypeAdapter.getView. A click
	 * stores that type, shows its name and closes the dialog.
	 */
	private View.OnClickListener typeClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UserType type= (UserType) v.getTag();
			selectedType=type;
			userTypeInput.setText(type.typeName);
			if ( dialog != null ) {
				dialog.cancel();
			}
		}
	};
	/**
	 * Lists userTypes in a cancelable dialog whose rows report back through typeClickListener.
	 */
	private void showUserTypeDialog() {

		// Users of type 1 editing their own account cannot change their type; onViewCreated also
		// makes the field unclickable in that case.
		if (user != null && !duplicateMode && user.userId == HawesSettings.getUserId() && user.userTypeId == 1)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		builder.setTitle(R.string.emptystring);
		LayoutInflater inflater = ( LayoutInflater ) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View layout = inflater.inflate(R.layout.dialog_list,null);
		AlertDialog.Builder blder=builder.setView(layout).setCancelable(true);
		UserTypeAdapter adapter = new UserTypeAdapter(getActivity(),0, userTypes);
		ListView lv = ( ListView ) layout.findViewById( R.id.lstItems );
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		dialog = blder.show();
		dialog.setCanceledOnTouchOutside(true);

	}
	/**
	 * Offers the gallery and, only on devices with a camera, capture; either choice starts an
	 * activity with request code 104, handled in onActivityResult.
	 */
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

				// Index 1 exists only when the camera item was added, so it means capture.
				if ( item == 1 ) {

					// Without a pictures directory the dialog just closes and nothing starts.
					String mediaDir = ColorUtils.getPicturesDirectory( getContext() );
					if ( mediaDir == null ) {
						dialog.dismiss();
						return;
					}

					long date = new Date().getTime();

					// Named from the current millisecond count plus .jpg, so each capture gets a
					// new file; its path is kept in photoPath for onActivityResult.
					File photo = new File( mediaDir, String.valueOf( date ) + ".jpg" );
					photoPath=photo.getPath();
					if ( photo == null ) {
						dialog.dismiss();
						return;
					}


					intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
					Uri fileUri = Uri.fromFile( photo );
					try {
						// The output URI comes from FileProvider; if that throws, sure stays false
						// and no activity is started.
						intent.putExtra( MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile( getContext(), "com.jalvador.hawes.fileprovider", photo ) );
						sure = true;
					} catch ( Exception e ) {

					}
				} else {
					// A gallery pick returns the chosen image URI in the result data.
					intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
					sure = true;
				}

				if ( sure ) {
					try {
						// A failure to start the activity is ignored, and the dialog still closes.
						startActivityForResult( intent, 104 );
					} catch ( Exception e ) {

					}
				}
				dialog.dismiss();
			}
		} );

		alertDialog.show();
	}
	public NewUserFragment() {

	}
	@Override
	public int getLayoutId() {
		return R.layout.fragment_newuser;
	}


	/**
	 * Binds the views, builds the type list and reads the arguments, then sets visibility and
	 * fills the form for edit mode. It must run before buildUserRequest, which reads the bound
	 * fields.
	 */
	@Override
	public void onViewCreated(Bundle savedInstanceState, View v){
		userImage=(ImageView) v.findViewById(R.id.iv_image);
		nameInput = ( EditText ) v.findViewById(R.id.edtName);
		passwordInput = ( EditText ) v.findViewById(R.id.edtPassword);
		userTypeInput = ( EditText ) v.findViewById(R.id.edtUserType);		
		contentPane=(RelativeLayout) v.findViewById(R.id.contentPane);
		passwordLayout=(LinearLayout) v.findViewById(R.id.passwordlayout);
		sepiuLayout=(LinearLayout) v.findViewById(R.id.ll_sepiu);
		loadingBar = (ProgressBar) v.findViewById(R.id.loadingUserImage);
		extraLayout = (LinearLayout) v.findViewById(R.id.contentPaneExtra);
		userTypes = new ArrayList<UserType>();
		// SUPERADMIN (id 1) is offered only when the signed-in user is of type 1; ADMIN and USER
		// are always listed.
		if (HawesSettings.getUserType()==1){
			userTypes.add(new UserType(1, "SUPERADMIN"));
		}
		userTypes.add(new UserType(2,"ADMIN"));
		userTypes.add(new UserType(3,"USER"));
		// TYPE_NULL plus the click and focus listeners make the type field open the dialog instead
		// of a keyboard; before API 14 focus is also turned off.
		if (android.os.Build.VERSION.SDK_INT<14){
			userTypeInput.setFocusableInTouchMode(false);
			userTypeInput.setFocusable(false);
		}
		userTypeInput.setInputType(InputType.TYPE_NULL);
		userTypeInput.setClickable(true);
		
		userTypeInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUserTypeDialog();
				
			}
		});
		// Focus also opens the dialog, so the picker still shows when the field is reached without
		// a tap.
		userTypeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					showUserTypeDialog();
				}
				
			}
		});
		userImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImageSourceDialog();
				
			}
		});

		deleteImage=(ImageView) v.findViewById(R.id.iv_type_del_img);
		deleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the shown image and the URI; imageRemoved passes the removal on to the
				// update requests.
				userImage.setBackgroundResource(R.drawable.emptyphoto);
				userImage.setImageBitmap(null);
				imageRemoved = true;
				imageUri = null;
			}
		});
		 newImageLabel = ((TextView) v.findViewById(R.id.edt_new_img));
		labelView=((TextView) v.findViewById(R.id.label1));
		// A missing key, a null value or a non-String value (the cast failure is caught) leaves
		// duplicate mode off.
		if (getArguments()!=null){
			user=(UserData) getArguments().getSerializable(userObjectKey);
			try{
				String duplicateValue=(String) getArguments().getSerializable(duplicateModeKey);
				if (duplicateValue!=null){
					duplicateMode=true;
				}else{
					duplicateMode=false;
				}
			}catch (Exception ex){
				duplicateMode=false;
			}
		}else{
			duplicateMode=false;
		}
		// Editing a user whose type name is empty hides the extra panel. Otherwise a signed-in
		// user of type 1 always sees it, other signed-in users lose it whenever a user object is
		// given, and a type 2 user creating from scratch sees it; any other case keeps the
		// layout's own visibility.
		if (user!=null&&user.userTypeName.isEmpty()&&!duplicateMode){
			extraLayout.setVisibility(View.GONE);
		}else{
			if (HawesSettings.getUserType()!=1){
				if (user!=null){
					extraLayout.setVisibility(View.GONE);
				}else if (HawesSettings.getUserType()==2){
					extraLayout.setVisibility(View.VISIBLE);
				}
			}else{
				extraLayout.setVisibility(View.VISIBLE);
			}

		}
		// New and duplicate forms show the password and sepiu layouts; edit mode hides them below.
		passwordLayout.setVisibility(View.VISIBLE);
		userTypeInput.setBackgroundResource(R.drawable.boxedt);
		sepiuLayout.setVisibility(View.VISIBLE);
		if (user!=null&&!duplicateMode){
			nameInput.setText(user.userName);
			passwordLayout.setVisibility(View.GONE);
			sepiuLayout.setVisibility(View.GONE);
				// Editing starts with the user's current type selected, so buildUserRequest has a
				// type even if the dialog is never used.
				selectedType=new UserType(user.userTypeId, user.userTypeName);
				userTypeInput.setText(user.userTypeName);
			// This is the same own-account type 1 case that showUserTypeDialog refuses; the field
			// also loses its box background.
			if (user!=null&&user.userId==HawesSettings.getUserId()&&user.userTypeId==1){
				userTypeInput.setClickable(false);
				userTypeInput.setBackgroundResource(R.color.transparent);
			}
			if (user.userImagePath!=null&&!user.userImagePath.trim().isEmpty()){
				// Loads a variant of the stored image path with "200x200" inserted before its
				// extension.
				ImageLoader.initInstance(getActivity()).display(userImage, null, ColorUtils.insertBeforeExtension(user.userImagePath, "200x200"));
			}
		}
	}	
	@Override
	public void prepareMenu(Menu menu){		
		// Save is shown for new users and duplicates and update for edits; settings and add are
		// always hidden.
		menu.findItem( R.id.action_settings ).setVisible( false ).setEnabled( false );
		menu.findItem( R.id.action_add ).setVisible( false ).setEnabled( false );
		if (user==null||(duplicateMode&&user!=null)){
			menu.findItem( R.id.action_update ).setVisible( false ).setEnabled( false );
			menu.findItem( R.id.action_save ).setVisible( true ).setEnabled( true );
		}else{
			menu.findItem( R.id.action_update ).setVisible( true ).setEnabled( true );
			menu.findItem( R.id.action_save ).setVisible( false ).setEnabled( false );
		}
	}
	@Override
	public void onResult(Object result, int requestCode) {
		// Request code 1 comes from createUser and 2 from updateUser; on success both restore the
		// form, go back and show the saved message. An error response restores the form and shows
		// the response's error message.
		if (result!=null){
			HawesResponseHandler response=(HawesResponseHandler) result;
			if (response.hasError()){				
				onSignInDone();
				if ( ( MainActivity ) getActivity() != null )
				{
					( ( MainActivity ) getActivity() ).showErrorMessage( response.getErrorMessage() );
				}
			}else{
				switch (requestCode){
				case 1:
					onSignInDone();
					if ( ( MainActivity ) getActivity() != null )
					{
						( ( MainActivity ) getActivity() ).onBackPressed();
						( ( MainActivity ) getActivity() ).showMessage(R.string.saved);
					}
					break;
				case 2:
					onSignInDone();
					if ( ( MainActivity ) getActivity() != null )
					{
						( ( MainActivity ) getActivity() ).onBackPressed();
						( ( MainActivity ) getActivity() ).showMessage(R.string.saved);
					}
					break;
				}

			}
		}

	}
	@Override
	public int getPaneId(){
		return R.string.users;
	}
	@Override
	public int getContentPaneId(){
		return R.id.contentPane;
	}
	@Override
	public void onError(int requestCode) {
		// On a connection failure, either request restores the form and shows a connection error.
		onSignInDone();
		loading=false;
		if ( ( MainActivity ) getActivity() != null )
			( ( MainActivity ) getActivity() ).showMessage(R.string.connectionerror);

	}
	/**
	 * Hides the form behind the progress bar; the null check covers calls made before the view
	 * exists. onSignInDone reverses this.
	 */
	public void showProgress(){
		loading=true;
		if (contentPane!=null){
			contentPane.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);	
		}

	}
	/**
	 * A null request means required data is missing, so no task starts and a message is shown
	 * instead.
	 */
	public void createUser(){
		BaseRequest request=buildUserRequest();
		if (request!=null){
			if ((MainActivity) getActivity()!=null){
				((MainActivity) getActivity()).hideKeyboard();
			}
			showProgress();
			// This fragment is the listener, and 1 is the code onResult receives.
			RequestTask task=new RequestTask(request,this, 1, true);
			loading=true;
			task.start("");
		}else{
			if ( ( MainActivity ) getActivity() != null )
				( ( MainActivity ) getActivity() ).showMessage(R.string.missingdataerror);
		}

	}	
	@Override
	public void onSignInDone() {
		loading=false;
		if (contentPane!=null){
			contentPane.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);	
		}
	}
	/**
	 * Returns the host activity, which showImageSourceDialog uses for the pictures directory and
	 * FileProvider.
	 */
	@Override
	public Context getContext() {	
		return getActivity();
	}

	/**
	 * Returns null when the checks fail, otherwise the request that fits the current mode.
	 */
	public BaseRequest buildUserRequest(){
		String userName=nameInput.getText().toString().trim();
		String password=passwordInput.getText().toString().trim();

		// && binds tighter than ||, so this passes either with a type and a non-empty name, or
		// with a non-empty password while editing. Example: a new user "Ann" with type USER gives
		// a save request with id -1; an empty name gives null.
		if (	selectedType!=null && 
				userName!=null && userName.length()>0 || 
				(password!=null && password.length()>0 && user!=null && !duplicateMode )
				){
			// A new user is saved with -1 as the last argument; a duplicate is saved with the
			// source user's id.
			if (user==null){
				return ApiRequests.saveUserRequest(userName, password, selectedType.typeId, imageUri, duplicateMode, -1);
			}else if (!duplicateMode){
				// In edit mode a signed-in user not of type 1 only sends the image change; the
				// name and type go only in the type 1 update, with an empty password.
				if (HawesSettings.getUserType()!=1){
					return ApiRequests.updateUserImageRequest(user.userId, imageRemoved, imageUri);
				}else{
					return ApiRequests.updateUserRequest(user.userId, userName, "", selectedType.typeId, imageRemoved, imageUri);
				}
			}else{
				return ApiRequests.saveUserRequest(userName, password, selectedType.typeId, imageUri, duplicateMode, user.userId);
			}

		}else{
			return null;
		}
	}
	/**
	 * Same as createUser but for edits, reporting back with request code 2.
	 */
	public void updateUser(){
		BaseRequest request=buildUserRequest();
		if (request!=null){
			if ((MainActivity) getActivity()!=null){
				((MainActivity) getActivity()).hideKeyboard();
			}
			showProgress();
			RequestTask task=new RequestTask(request,this, 2, true);
			loading=true;
			task.start("");
		}else{
			if ( ( MainActivity ) getActivity() != null )
				( ( MainActivity ) getActivity() ).showMessage(R.string.missingdataerror);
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
						// Gallery picks carry the URI in data; when none is there, the camera file
						// path from photoPath is used.
						imageUri = data.getData();
					}

					String possibleFilePath = null;
					if ( imageUri == null ) {
						possibleFilePath = photoPath;

					}

					// 60 dp in pixels, e.g. 120 on a screen with density 2.0; equal sides make
					// cropImage size the source to the screen width and crop at 1:1.
					int dimension = ( int ) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());
					this.imageUri=imageUri;					
					cropImage(imageUri, possibleFilePath, dimension, dimension);

				}catch (Exception e){

				}


			}
		}else if (requestCode==6709){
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
					// Loads the cropped file into the avatar and clears imageRemoved, so a new
					// image picked after a delete counts as present; if loading throws, the
					// previous image stays.
					Bitmap croppedBitmap = MediaStore.Images.Media.getBitmap( getActivity().getContentResolver(), outUri );
					userImage.setImageBitmap( croppedBitmap  );
					imageRemoved = false;
				}
				catch ( Exception e )
				{

				}
			}
		}
	}
	/**
	 * Serves the userTypes list to the dialog's ListView; the base ArrayAdapter gets no data, so
	 * the count and the items come from the types list passed in.
	 */
	public class UserTypeAdapter extends ArrayAdapter {

		private LayoutInflater inflater= null;
		private ArrayList<UserType> types=null;
		public UserTypeAdapter ( Context context, int textViewResourceId, ArrayList<UserType> data ) {
			super( context, textViewResourceId );

			types=data;
			inflater = ( LayoutInflater ) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}		
		public UserType getUserType(int position) {
			return this.types.get(position);
		}

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {

			return getUserType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserType u=getUserType(position);

			// Reused rows keep their view but get a fresh tag, so a click always reports the row's
			// current type.
			if (convertView == null){
				convertView = inflater.inflate(R.layout.view_simple, null, true);
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(typeClickListener);
			convertView.setTag(u);
			TextView tv=(TextView) convertView.findViewById(R.id.txtName);			
			tv.setText(u.typeName);
			return convertView;
		}



	}
	/**
	 * Id and display name; onViewCreated builds ids 1 to 3, and the id is sent in requests.
	 */
	public class UserType{
		int typeId;
		String typeName;
		public UserType(int typeId, String typeName){
			this.typeId=typeId;
			this.typeName=typeName;
		}
	}
}
