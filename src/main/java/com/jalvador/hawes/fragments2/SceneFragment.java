/*
 * A form for creating a scene from a name and an optional picture. Tapping the image opens a
 * chooser for the gallery or the camera. Its result arrives in onActivityResult with request code
 * 104 and is passed to cropImage, and the cropper's result under Crop.REQUEST_CROP is loaded into
 * sceneImage. imageUri carries the picture through these steps, and buildRequest sends it with the
 * name unless the delete button has set imageRemoved. Only the Save menu item is shown.
 */
package com.jalvador.hawes.fragments2;

import android.app.Activity;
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

import com.jalvador.net.BaseRequest;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.utils.ColorUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.Date;

public class SceneFragment extends SignInFragment2 {

    /**
     * Static, so it holds the ImageView from the most recent onViewCreated of any instance.
     */
    public static ImageView sceneImage;
    ProgressBar progressBar;
    EditText nameInput;
    LinearLayout contentPane;
    public boolean loading;
    private ImageView deleteButton;

    /**
     * The file path the camera was told to write to; onActivityResult falls back to it when the
     * camera reply carries no URI.
     */
    private String imagePath = null;
    /**
     * First the picked picture, then the file that cropImage resolves, which is both the source
     * and the destination of the crop; the crop result reloads the bitmap from it.
     */
    private Uri imageUri = null;

    private boolean imageChanged = false;

    /**
     * Set by the delete button and cleared after a successful crop; while true, buildRequest
     * leaves the picture out.
     */
    boolean imageRemoved = false;

    /**
     * Runs on a new thread that has its own Looper, so the Handler is tied to that thread and not
     * the main thread. The 100 ms sleep delays the scaling and cropping. The posted Runnable quits
     * the Looper once the crop has started, so the thread then ends.
     */
    private void cropImage(final Uri uri, final String imagePath, final int width, final int height){
        // The posted Runnable calls getActivity, so the fragment must still be attached when it
        // runs after the delay.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    Thread.sleep(100);
                }catch (Exception e){

                }
                Handler h = new Handler();
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        int widthToUse = width;
                        int heightToUse = height;

                        // square crops are scaled to the full display width
                        if (widthToUse == heightToUse) {
                            Display display = getActivity().getWindowManager().getDefaultDisplay();
                            int displayWidth = 0;
                            if (Build.VERSION.SDK_INT < 13) {
                                displayWidth = display.getWidth();
                            } else {
                                Point size = new Point();
                                display.getSize(size);
                                displayWidth = size.x;
                            }
                            widthToUse = displayWidth;
                            heightToUse = displayWidth;
                        }
                        // The resolved file becomes imageUri, and the crop below uses it as both
                        // input and output, so the cropped picture replaces that file.
                        String imgPath = ColorUtils.resolveImagePath(uri, imagePath, heightToUse, widthToUse, getActivity());
                        imageUri = Uri.fromFile(new File(imgPath));
                        Crop crop = Crop.of(imageUri, SceneFragment.this.imageUri);
                        // The aspect uses the original width and height, not the scaled ones. For
                        // example, at density 2.0 the 60 dp sides become 120 px, the file is
                        // resolved at 1080 x 1080 on a 1080 px wide display, and the aspect stays
                        // 120:120.
                        crop = crop.withAspect(width, height);
                        crop.start(SceneFragment.this.getActivity(), SceneFragment.this);
                        // Quitting the Looper ends Looper.loop below, which lets the thread
                        // finish.
                        Looper.myLooper().quit();
                    }
                });
                Looper.loop();
            }
        }).start();
    }

    private void showImageSourceDialog() {
        AlertDialog.Builder chooserDialog = new AlertDialog.Builder(getActivity());
        chooserDialog.setTitle(R.string.app_name);
        // Index 0 is always the gallery, and index 1 the camera only when the device has one;
        // onClick tests which == 1 for the camera.
        boolean hasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        String[] items = null;
        if (hasCamera) {
            items = new String[]{getResources().getString(R.string.generic_chosefromgallery), getResources().getString(R.string.generic_takepicture)};
        } else {
            items = new String[]{getResources().getString(R.string.generic_chosefromgallery)};
        }
        chooserDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = null;
                if(which == 1){
                    // Without a pictures directory the dialog closes and nothing is launched.
                    String sdCardDirectory = ColorUtils.getPicturesDirectory(getContext());
                    if(sdCardDirectory == null){
                        dialog.dismiss();
                        return;
                    }
                    // Create a file with the sdCardDirectory and our desired filename
                    File image = new File(sdCardDirectory, (new Date()).getTime()+".jpg");
                    // Stored before launching so onActivityResult can use it when the camera
                    // returns no data URI.
                    imagePath = image.getPath();
                    if(image == null){
                        dialog.dismiss();
                        return;
                    }

                    i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    Uri destination = Uri.fromFile(image);
                    try {
                        // The camera gets a content URI from FileProvider under this authority; if
                        // that throws, the dialog closes and nothing is launched.
                        destination = FileProvider.getUriForFile(getContext(),
                                "com.jalvador.hawes.fileprovider", image);
                        i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, destination);
                    } catch (Exception e) {
                        dialog.dismiss();
                        return;
                    }
                } else {
                    i = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                try {
                    // Both sources use request code 104; a failed launch is swallowed and the
                    // dialog still closes.
                    startActivityForResult(i, 104);
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });
        chooserDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_newscene;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        contentPane = (LinearLayout) view.findViewById(R.id.contentPaneExtra);
        nameInput = (EditText) view.findViewById(R.id.edtSceneName);
        sceneImage = (ImageView) view.findViewById(R.id.iv_image);

        sceneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });

        deleteButton = (ImageView) view.findViewById(R.id.iv_type_del_img);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sceneImage.setBackgroundResource(R.drawable.emptyphoto);
                sceneImage.setImageBitmap(null);
                imageRemoved = true;
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.loadingNewScene);

        // Shows the spinner again if a save was running when the view was rebuilt.
        if(loading)
            showLoading();
    }

    @Override
    public void prepareMenu(Menu menu){
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
    }

    @Override
    public int getPaneId() {
        return R.string.newscene;
    }

    @Override
    public int getContentPaneId() {
        return R.id.newSceneLayout;
    }

    public void showLoading(){
        loading = true;
        if(contentPane != null){
            contentPane.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null for a blank or whitespace-only name.
     */
    public BaseRequest buildRequest(){
        String name = nameInput.getText().toString().trim();
        if(name == null || name.length() <= 0)
            return null;

        // The image is optional. imageUri may be null, and a picture removed with the delete
        // button is not sent.
        return ApiRequests.saveSceneRequest(name, imageRemoved ? null : imageUri);
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if(contentPane != null){
            contentPane.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 104){
            if(resultCode == Activity.RESULT_OK){
                try {
                    imageChanged = true;
                    Uri uri = null;
                    // A gallery pick returns its URI in data and the camera returns none, so path
                    // falls back to imagePath only in the camera case.
                    if (data != null)
                        uri = data.getData();

                    String path = null;
                    if (uri == null)
                        path = imagePath;
                    imageUri = uri;
                    // Both sides are 60 dp converted to pixels and therefore equal, so the square
                    // branch in cropImage always applies for pictures from here.
                    cropImage(uri, path, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, getActivity().getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, getActivity().getResources().getDisplayMetrics()));
                } catch (Exception e) {

                }
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                String path = imagePath;
                String realPath = ColorUtils.getRealPathFromUri(getActivity(), imageUri);
                if (realPath == null) {
                    realPath = imageUri.getPath();
                }
                try {
                    // Loads the cropped bitmap from imageUri; success clears imageRemoved so that
                    // a picture chosen after a delete is sent again.
                    Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                    sceneImage.setImageBitmap(imageBitmap);
                    imageRemoved = false;
                } catch (Exception e) {
                }
            }
        }
    }
}
