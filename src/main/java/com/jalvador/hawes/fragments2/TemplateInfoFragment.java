/*
 * Creates or edits a design template, made of a name and an image. The image is either one of
 * twenty bundled defaults, a gallery or camera picture cropped with the Crop library, or, when
 * editing, the template's existing image. A ModuleType under SELECTED_TEMPLATE_ARG puts the screen
 * in edit mode, which changes both the menu and the request built by buildTemplateRequest. The
 * image choice is held in imageUri, selectedDefault and imageCleared, which the click listeners
 * and onActivityResult keep in step so the request carries whichever choice was made last.
 * saveTemplate and updateTemplate send that request with codes 1 and 2, and onResult or onError
 * then restore the form.
 */
package com.jalvador.hawes.fragments2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.utils.ColorUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class TemplateInfoFragment extends SignInFragment2 implements RequestListener {
    // selected template argument string
    public static String SELECTED_TEMPLATE_ARG = "SELECTEDTEMPLATE";

    /**
     * Static, so the reference is shared by all instances of the class; each onViewCreated assigns
     * it again.
     */
    public static ImageView templateImage;
    public ModuleType template;
    public boolean loading;

    EditText nameEdit;
    ProgressBar loadingBar;
    LinearLayout contentPane;
    /**
     * Thumbnails in the same order as defaultViewIds and defaultDrawableIds: index i in one list
     * matches index i in the other two.
     */
    ArrayList<ImageView> defaultImageViews;

    /**
     * Path of the file the camera app was asked to write, set when the camera option is chosen and
     * read back when the result carries no Uri.
     */
    private String cameraImagePath = null;
    private Uri imageUri = null;
    private ImageView deleteImageView;
    /**
     * Tells the update request that the user removed the existing image; the delete button sets
     * it, and choosing a default or a cropped image resets it.
     */
    boolean imageCleared = false;
    private boolean cropInProgress = false;

    /**
     * 0 means no default is chosen; otherwise it holds the 1-based index of the tapped thumbnail,
     * so tapping default3 (index 2) stores 3.
     */
    int selectedDefault = 0;
    /**
     * Must have the same length as defaultDrawableIds, because the loop in onViewCreated indexes
     * both arrays with the same position.
     */
    int[] defaultViewIds = {R.id.default1, R.id.default2, R.id.default3, R.id.default4, R.id.default5,
            R.id.default6, R.id.default7, R.id.default8, R.id.default9, R.id.default10, R.id.default11,
            R.id.default12, R.id.default13, R.id.default14, R.id.default15, R.id.default16, R.id.default17,
            R.id.default18, R.id.default19, R.id.default20 };
    int[] defaultDrawableIds = {R.drawable.default1, R.drawable.default2, R.drawable.default3, R.drawable.default4, R.drawable.default5,
            R.drawable.default6, R.drawable.default7, R.drawable.default8, R.drawable.default9, R.drawable.default10, R.drawable.default11,
            R.drawable.default12, R.drawable.default13, R.drawable.default14, R.drawable.default15, R.drawable.default16, R.drawable.default17,
            R.drawable.default18, R.drawable.default19, R.drawable.default20 };


    @Override
    public int getLayoutId() {
        return R.layout.fragment_templateinfo;
    }

    public static final Uri getResourceUri(Context context, int resId) {
        Resources res = context.getResources();
        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + res.getResourcePackageName(resId)
                        + '/' + res.getResourceTypeName(resId)
                        + '/' + res.getResourceEntryName(resId)
        );
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        // setup views
        contentPane = (LinearLayout) view.findViewById(R.id.innercontentPane);
        nameEdit = (EditText) view.findViewById(R.id.edtTemplateName);
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingTemplateInfo);

        templateImage = (ImageView) view.findViewById(R.id.iv_image);
        templateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSourceDialog();
            }
        });
        // Each new view starts with no default selected.
        selectedDefault = 0;

        deleteImageView = (ImageView) view.findViewById(R.id.iv_type_del_img);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing puts back the empty placeholder and drops both the default and the
                // picked image, so the next request carries no new image and sets imageCleared.
                templateImage.setBackgroundResource(R.drawable.emptyphoto);
                templateImage.setImageBitmap(null);
                selectedDefault = 0;
                imageUri = null;
                imageCleared = true;
            }
        });

        defaultImageViews = new ArrayList<ImageView>();
        for (int i=0; i<defaultViewIds.length; i++) {
            defaultImageViews.add(i, (ImageView) view.findViewById(defaultViewIds[i]));
            // Copied into a final local so that each listener keeps its own index.
            final int position = i;
            defaultImageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    try {
                        // A default replaces any picked photo, so the picked Uri is dropped before
                        // the default is loaded.
                        imageUri = null;

                        // Loads the bundled drawable through its resource URI; selectedDefault is
                        // set only after the bitmap is shown, and the empty catch means a failed
                        // load leaves the earlier selection in place.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), getResourceUri(getContext(), defaultDrawableIds[position]));
                        templateImage.setImageBitmap(bitmap);
                        selectedDefault = position + 1;
                        imageCleared = false;
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });
        }

        // check if editing or adding
        if (getArguments() != null) {
            template = (ModuleType) getArguments().getSerializable(SELECTED_TEMPLATE_ARG);
            if (template != null)
            {
                nameEdit.setText(template.typeName);

                if (template.imagePath != null && !template.imagePath.trim().isEmpty()) {
                    try {
                        // A numeric imagePath is treated as a resource id for a default image; any
                        // other path fails to parse and falls into the catch, which loads it
                        // through ImageLoader with 220x160 inserted before the extension.
                        int resId = Integer.parseInt(template.imagePath);
                        ColorUtils.setDefaultImage(getContext(), resId,  templateImage);
                    }
                    catch (Exception ex) {
                        ImageLoader imageLoader = ImageLoader.initInstance(getActivity());
                        imageLoader.display(templateImage, null,
                                ColorUtils.insertBeforeExtension(template.imagePath, "220x160"));
                    }
                }
            }
        }
    }

    // Update the menu for adding
    @Override
    public void prepareMenu (Menu menu)
    {
        // hide settings and add
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);

        // show appropriate update/save menu
        if (template == null)
        {
            // Adding shows Save and editing shows Update; the template field set in onViewCreated
            // decides which one.
            menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
        }
        else
        {
            menu.findItem(R.id.action_update).setVisible(true).setEnabled(true);
            menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
        }
    }

    @Override
    public void onResult(Object objResponse, int code) {
        if (objResponse != null) {
            // A null response is ignored and leaves the loading state as it is.
            HawesResponseHandler response = (HawesResponseHandler) objResponse;

            if (response.hasError()) {
                onSignInDone();
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null)
                    mainActivity.showMessage(response.getErrorMessage());
            } else {
                // Codes 1 and 2 are the save and update requests started below; on success both
                // close the screen through the back action and show the saved toast.
                switch (code) {
                    case 1:
                    case 2:
                        onSignInDone();
                        // go back to the previous screen
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            mainActivity.BackBut_Clicked(null);

                            // display toast
                            mainActivity.showToast(R.string.saved);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public int getContentPaneId() {
        return R.id.templateinfocontentPane;
    }

    @Override
    public void onError(int code) {
        // Restores the form before reporting the error, so the user can edit and send again.
        onSignInDone();
        loading = false;
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity != null)
        {
            mainActivity.showToast(R.string.connectionerror);
        }
    }

    public void saveTemplate() {
        // A null request means the name was blank; nothing is sent and the form stays editable.
        BaseRequest req = buildTemplateRequest();
        if (req == null)
        {
            MainActivity mainActivity = (MainActivity)getActivity();
            if (mainActivity != null)
                mainActivity.showToast(R.string.missingdataerror);

            return;
        }

        showLoading();

        // Code 1 is the save case that onResult handles together with code 2.
        RequestTask task = new RequestTask(req, this, 1, true);
        loading = true;
        task.start("");
    }

    public void updateTemplate () {
        BaseRequest req = buildTemplateRequest();
        if (req == null)
        {
            MainActivity mainActivity = (MainActivity)getActivity();
            if (mainActivity != null)
                mainActivity.showToast(R.string.missingdataerror);

            return;
        }

        showLoading();

        RequestTask task = new RequestTask(req, this, 2, true);
        loading = true;
        task.start("");
    }

    // called when sign in is complete
    @Override
    public void onSignInDone()
    {
        loading = false;
        if (contentPane != null)
        {
            contentPane.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        // The context comes from the hosting activity, so it is null while the fragment is not
        // attached.
        return getActivity();
    }

    public void showLoading()
    {
        loading = true;
        if (contentPane != null)
        {
            contentPane.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    public BaseRequest buildTemplateRequest()
    {
        String name = nameEdit.getText().toString().trim();
        // A name made only of spaces trims to empty, so the method returns null and the caller
        // shows the missing-data toast.
        if (name == null || name.length() <= 0)
            return null;

        // Add mode sends the name, the picked Uri and the default index; edit mode also sends the
        // template id and whether the old image was cleared.
        if (template == null)
            return ApiRequests.saveDesignTemplateRequest(name, imageUri, selectedDefault);
        else
            return ApiRequests.updateDesignTemplateRequest(template.typeId, name, imageCleared, imageUri, selectedDefault);
    }

    private void cropImage(final Uri sourceUri, final String imagePath, final int width, final int height) {
        // Runs on a new thread that gets its own Looper. The Handler created after the 100 ms
        // pause is bound to that Looper, so the posted runnable runs on this same thread, and its
        // quit() lets Looper.loop() return and the thread end.
        new Thread(new Runnable() {
            @Override public void run() {
                // The worker thread needs its own Looper so the Handler created below has a queue,
                // and Looper.loop() keeps it running until the crop has started.
                Looper.prepare();

                try { Thread.sleep(100); } catch (Exception ex) { }
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The sizes arrive in pixels from onActivityResult: 240dp and 320dp, for
                        // example 480 and 640 at a density of 2. Because they differ, the square
                        // branch below does not apply to that call.
                        int resizeWidth = width;
                        int resizeHeight = height;
                        // square sizes are replaced by the screen width
                        if (resizeWidth == resizeHeight) {
                            Display display = getActivity().getWindowManager().getDefaultDisplay();
                            Point displayDimensions = new Point();
                            // Display.getSize is not available below API 13, so the older getWidth
                            // is used there.
                            if (Build.VERSION.SDK_INT < 13) {
                                resizeHeight = display.getWidth();
                            } else {
                                display.getSize(displayDimensions);
                                resizeHeight = displayDimensions.x;
                            }
                            resizeWidth = resizeHeight;
                        }

                        // The returned path is wrapped in a file Uri, which replaces the picker's
                        // Uri in imageUri.
                        String path = ColorUtils.resolveImagePath(sourceUri, imagePath, resizeHeight, resizeWidth, getActivity());
                        File file = new File(path);
                        Uri selectedImageUri = Uri.fromFile(file);
                        imageUri = selectedImageUri;

                        // imageUri was just set to selectedImageUri, so source and destination are
                        // the same Uri and the crop result is written over that file; the aspect
                        // ratio uses the width and height passed in, 240:320.
                        Crop crop = Crop.of(selectedImageUri, imageUri)
                                .withAspect(width, height);
                        crop.start(getActivity(), TemplateInfoFragment.this);
                        Looper.myLooper().quit();
                    }
                });
                Looper.loop();
            } }).start();
    }

    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);

        boolean hasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        String sources[] = {
                getResources().getString(R.string.generic_chosefromgallery),
                getResources().getString(R.string.generic_takepicture) };

        if (!hasCamera)
            sources = new String[] { getResources().getString(R.string.generic_chosefromgallery) };

        builder.setItems(sources, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Intent photoPickerIntent = null;
                // Index 1 is the take-picture entry, which the list only contains when the device
                // has a camera.
                if (item == 1 ) {
                    String dirPath = ColorUtils.getPicturesDirectory(getContext());
                    if (dirPath == null)
                    {
                        dialog.dismiss();
                        return;
                    }
                    // The file is named after the current time in milliseconds plus .jpg, so each
                    // capture gets a new name.
                    File cameraFile = new File(dirPath, new Date().getTime() + ".jpg");
                    // Stored before the camera starts, because onActivityResult falls back to this
                    // path when the result carries no Uri.
                    cameraImagePath = cameraFile.getPath();
                    if (cameraFile == null)
                    {
                        dialog.dismiss();
                        return;
                    }
                    photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri fileUri = Uri.fromFile(cameraFile);
                    try {
                        // The camera app receives a FileProvider content Uri for the file; if the
                        // provider cannot map the file, the dialog closes without starting
                        // anything.
                        photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(getContext(), "com.jalvador.hawes.fileprovider", cameraFile));
                    }
                    catch (Exception ex)
                    {
                        dialog.dismiss();
                        return;
                    }

                } else {
                    photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }

                try {
                    // 104 is the request code that onActivityResult checks for a picked or
                    // captured image; a failure to launch is ignored.
                    startActivityForResult(photoPickerIntent, 104);
                }
                catch (Exception ex)
                {
                }

                dialog.dismiss();
            }
        });

        builder.show();
    }

    // defines what to do when to images have been chosen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (requestCode == 104) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    cropInProgress = true;

                    // get photo, choose from library or take one with the camera
                    Uri selectedImage = imageReturnedIntent != null ? imageReturnedIntent.getData() : null;
                    // use the camera file path when no uri was returned
                    String imagePath = selectedImage == null ? cameraImagePath : null;

                    // The picked Uri is kept only until cropImage replaces it with the Uri of the
                    // resized file.
                    imageUri = selectedImage;
                    // Converts 240dp and 320dp to pixels using the screen density, giving a 3:4
                    // portrait crop.
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getActivity().getResources().getDisplayMetrics());
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getActivity().getResources().getDisplayMetrics());
                    cropImage(selectedImage, imagePath, width, height);
                } catch (Exception e) { }
            }
        } else if (requestCode == 6709) {
            if (resultCode == Activity.RESULT_OK) {

                String path = cameraImagePath;

                if(ColorUtils.getRealPathFromUri(getActivity(), imageUri) == null)
                    path = imageUri.getPath();

                try {
                    // show the cropped image
                    Bitmap originBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                    templateImage.setImageBitmap(originBitmap);
                    imageCleared = false;
                }
                catch (Exception ex)
                {

                }
            }
        }
    }
}
