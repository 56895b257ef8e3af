/*
 * Lets the user create or edit a template (a ModuleType) by typing a name and choosing its picture
 * from twenty built-in images, the gallery or the camera, then writes the result into the shared
 * MainDemoActivity.rooms list. When a template arrives in the arguments, onViewCreated fills in
 * the name and preview, and prepareMenu offers update instead of save. Picking a photo runs from
 * showImageSourceDialog to onActivityResult with code 104, then to cropImage, which opens the crop
 * screen, and back into onActivityResult for the cropped image. The fields imageUri,
 * selectedDefault and imageCleared together decide which image path saveTemplateData stores: a
 * file path, or a default number where "0" means none.
 */
package com.jalvador.hawes.fragments;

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

import com.jalvador.net.BaseRequest;
import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.hawes.utils.ColorUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class TemplateInfoFragment extends SignInFragment2 {

    /**
     * Argument key for the template being edited
     */
    public static String SELECTED_TEMPLATE_KEY = "SELECTEDTEMPLATE";

    // target item to edit and display
    public ModuleType template;

    LinearLayout contentPane;
    /**
     * Static, so it is shared by every instance and points at the preview of whichever view was
     * created last; the delete button, the default pickers and the crop result all draw into it.
     */
    public static ImageView previewImage;

    ArrayList<ImageView> defaultImages;
    private ImageView deleteButton;

    /**
     * Path of the file the camera is asked to write into; onActivityResult passes it on to
     * cropImage when the result carries no URI.
     */
    private String imagePath = null;
    /**
     * URI of the chosen or cropped photo; when non-null it wins over any default in
     * saveTemplateData, and its path is what gets stored.
     */
    private Uri imageUri = null;
    /**
     * Set when the user deletes the image, so that saving an existing template stores "0" instead
     * of keeping its old path.
     */
    boolean imageCleared = false;
    private boolean imagePicked = false;
    /**
     * 0 means no built-in image is chosen; otherwise it is the one-based position in
     * defaultDrawableIds, e.g. tapping the third thumbnail stores 3.
     */
    int selectedDefault = 0;

    /**
     * Thumbnail view ids, paired by position with defaultDrawableIds; both arrays hold 20 entries
     * and must keep the same length and order.
     */
    int[] defaultViewIds = {
            R.id.default1,
            R.id.default2,
            R.id.default3,
            R.id.default4,
            R.id.default5,
            R.id.default6,
            R.id.default7,
            R.id.default8,
            R.id.default9,
            R.id.default10,
            R.id.default11,
            R.id.default12,
            R.id.default13,
            R.id.default14,
            R.id.default15,
            R.id.default16,
            R.id.default17,
            R.id.default18,
            R.id.default19,
            R.id.default20};

    int[] defaultDrawableIds = {
            R.drawable.default1,
            R.drawable.default2,
            R.drawable.default3,
            R.drawable.default4,
            R.drawable.default5,
            R.drawable.default6,
            R.drawable.default7,
            R.drawable.default8,
            R.drawable.default9,
            R.drawable.default10,
            R.drawable.default11,
            R.drawable.default12,
            R.drawable.default13,
            R.drawable.default14,
            R.drawable.default15,
            R.drawable.default16,
            R.drawable.default17,
            R.drawable.default18,
            R.drawable.default19,
            R.drawable.default20};

    ProgressBar progressBar;
    EditText nameField;

    public TemplateInfoFragment() {

    }

    /**
     * Builds an android.resource URI that names a resource by package, type and entry name, e.g.
     * package/drawable/default3, so MediaStore can decode a drawable through the content resolver
     * like any other image URI.
     */
    public static final Uri resourceUri(Context context, int id) {
        Resources resources = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(id) + '/' +
                resources.getResourceTypeName(id) + '/' +
                resources.getResourceEntryName(id) );
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_templateinfo;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view){
        contentPane = (LinearLayout)view.findViewById(R.id.innercontentPane);
        nameField = (EditText) view.findViewById(R.id.edtTemplateName);
        progressBar = (ProgressBar) view.findViewById(R.id.loadingTemplateInfo);
        previewImage = (ImageView) view.findViewById(R.id.iv_image);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSourceDialog();
            }
        });

        // Starts with no built-in image chosen, so saving without touching the image keeps the
        // existing path of an edited template.
        selectedDefault = 0;

        deleteButton = (ImageView) view.findViewById(R.id.iv_type_del_img);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the image also resets selectedDefault and imageUri, so a later save
                // stores "0" as the image path unless another image is picked or cropped.
                imageUri = null;
                previewImage.setBackgroundResource(R.drawable.emptyphoto);
                previewImage.setImageBitmap(null);
                selectedDefault = 0;
                imageCleared = true;
            }
        });

        defaultImages = new ArrayList<ImageView>();
        // Wires each thumbnail to decode its matching drawable into the preview; index is copied
        // into a final local so each listener keeps its own position.
        for(int i=0;i<defaultDrawableIds.length;i++){
            defaultImages.add(i,(ImageView)view.findViewById(defaultViewIds[i]));
            final int index=i;
            defaultImages.get(i).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    try {
                        // imageUri is cleared first, so it stays cleared even if decoding fails;
                        // selectedDefault and imageCleared change only after a successful decode,
                        // and any exception is swallowed.
                        imageUri = null;
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resourceUri(getContext(), defaultDrawableIds[index]));
                        previewImage.setImageBitmap(bitmap);
                        selectedDefault = index+1;
                        imageCleared = false;
                    }catch(Exception ex){}
                }
            });
        }

        Bundle bundle = getArguments();
        if (bundle != null) {

            template = (ModuleType)bundle.getSerializable(SELECTED_TEMPLATE_KEY);
            if (template != null) {
                nameField.setText(template.typeName);

                // A stored image path is either a number, shown through
                // ColorUtils.setDefaultImage, or a file path, decoded from disk when parseInt
                // throws; a blank or null path leaves the preview empty, and a file that cannot be
                // read is ignored.
                if(template.imagePath !=null && !template.imagePath.trim().isEmpty()) {
                    try {
                        // check if default
                        int colorIndex = Integer.parseInt(template.imagePath);
                        ColorUtils.setDefaultImage(getContext(), colorIndex, previewImage);
                    }catch(Exception ex){
                        Uri uri = null;
                        try {
                            uri = Uri.fromFile(new File(template.imagePath));
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                            previewImage.setImageBitmap(bitmap);
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }
    }

    /**
     * Prepare the menu
     **/
    @Override
    public void prepareMenu(Menu menu){
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);

        // No template means create mode, which offers save; an existing template offers update.
        if(template==null) {
            menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
        }else{
            menu.findItem(R.id.action_update).setVisible(true).setEnabled(true);
            menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
        }
    }

    @Override
    public int getPaneId(){
        return R.string.emptystring;
    }

    @Override
    public int getContentPaneId(){
        return R.id.templateinfocontentPane;
    }

    /**
     * Call this whan save menu option is clicked
     **/
    public void save(){

        // A null from saveTemplateData means the name was blank, so nothing is stored and an error
        // message is shown; on success the activity navigates back and confirms the save.
        if(saveTemplateData()==null){
            if ((MainDemoActivity) getActivity() != null) {
                ((MainDemoActivity) getActivity()).showMessage(R.string.missingdataerror);
            }
            return;
        }

        if ((MainDemoActivity) getActivity() != null) {
            ((MainDemoActivity) getActivity()).BackBut_Clicked(null);
            ((MainDemoActivity) getActivity()).showMessage(R.string.saved);
        }
    }

    /**
     * Call this whan save menu option is clicked
     **/
    public void saveAndClose(){

        // Same sequence as save: reject a blank name, otherwise store, go back and show the saved
        // message.
        if(saveTemplateData()==null){
            if ((MainDemoActivity) getActivity() != null) {
                ((MainDemoActivity) getActivity()).showMessage(R.string.missingdataerror);
            }
            return;
        }
        if ((MainDemoActivity) getActivity() != null) {
            ((MainDemoActivity) getActivity()).BackBut_Clicked(null);
            ((MainDemoActivity) getActivity()).showMessage(R.string.saved);
        }
    }

    /**
     * Saves data as a request object
     **/
    public BaseRequest saveTemplateData(){

        // Trimmed name; an empty or whitespace-only name makes the method return null and leaves
        // rooms unchanged.
        String zoneName = nameField.getText().toString().trim();

        if(zoneName ==null || zoneName.length()<=0)
            return null;

        if(template==null){
            // A new id is one past the current list size, e.g. three rooms give id 4. The stored
            // image is the photo path when imageUri is set, else the default number as text, with
            // "0" for none.
            int newid = MainDemoActivity.rooms.size()+1;
            MainDemoActivity.rooms.add(new ModuleType(newid,zoneName,(imageUri!=null?imageUri.getPath():"" + selectedDefault), 0));
            return new BaseRequest("");
        }else{
            // Finds the list position of the entry with the same typeId and removes it. index
            // stops at that position, or reaches the list size when nothing matches, so the
            // replacement lands where the old entry was or is appended; e.g. ids 4, 7, 9 with 7
            // edited give index 1.
            int index = 0;
            Iterator<ModuleType> iterator = MainDemoActivity.rooms.iterator();
            while(iterator.hasNext()){
                if(iterator.next().typeId==template.typeId){
                    iterator.remove();
                    break;
                }
                index++;
            }
            // Image path priority: a picked photo's path; else the old path when no default was
            // picked and the image was not cleared; else the default number, which is "0" after a
            // clear. The child count is carried over.
            MainDemoActivity.rooms.add(index,new ModuleType(template.typeId,zoneName,(imageUri!=null?imageUri.getPath():(selectedDefault==0 && !imageCleared ? template.imagePath : "" + selectedDefault)), template.childCount));
            return new BaseRequest("");
        }
    }

    private void showImageSourceDialog(){

        String[] list = null;
        // The camera option is listed only when the device reports a camera, so item 1 can only
        // mean take a picture.
        final boolean cameraSupported = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if(cameraSupported)
            list = new String[] {getResources().getString(R.string.generic_chosefromgallery),getResources().getString(R.string.generic_takepicture)};
        else
            list = new String[] {getResources().getString(R.string.generic_chosefromgallery)};


        // let user choose image source
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setItems(list, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                Intent chooseIntent;
                if(item==1){
                    //take picture through the camera app
                    String imageCaptureDirPath = ColorUtils.getPicturesDirectory(getContext());
                    if(imageCaptureDirPath==null){
                        dialog.dismiss();
                        return;
                    }
                    Date nowDate = new Date();
                    // Names the capture file by the current time in milliseconds and keeps its
                    // path in imagePath, since the camera result may carry no URI.
                    File newFile = new File(imageCaptureDirPath, nowDate.getTime() + ".jpg");
                    imagePath = newFile.getPath();
                    if(newFile == null){
                        dialog.dismiss();
                        return;
                    }
                    chooseIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uriFile = Uri.fromFile(newFile);
                    // add the image uri to the intent
                    try {
                        // The camera app receives a FileProvider content URI for the file; if that
                        // URI cannot be produced, the dialog closes without opening the camera.
                        chooseIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "com.jalvador.hawes.fileprovider", newFile));
                    }catch(Exception ex){
                        dialog.dismiss();
                        return;
                    }
                }else {
                    //choose existing photo
                    chooseIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                try {
                    // Both sources reply with request code 104; a failure to start, such as no app
                    // handling the intent, is swallowed.
                    startActivityForResult(chooseIntent, 104);
                }catch(Exception ex){}
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Runs on a new thread that prepares its own Looper, waits 100 ms, then posts a task to that
     * looper which quits it and opens the crop screen; Looper.loop keeps the thread alive until
     * that task runs. The source is resolved through ColorUtils.resolveImagePath, and imageUri is
     * set to that same file URI, which Crop is given as both input and output.
     */
    private void cropImage(final Uri selectedImageUri, final String capturedFilePath, final int width, final int height){
        new Thread(new Runnable(){
            public void run(){
                Looper.prepare();
                try{
                    Thread.sleep(100);
                }
                catch(Exception ex){}
                final Handler mHandler = new Handler();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                        int _targetWidth = width;
                        int _targetHeight = height;
                        // Equal width and height switch to a square of the screen width; the 240
                        // by 320 dp call from onActivityResult never takes this branch. The aspect
                        // passed to Crop still uses the width and height given to cropImage.
                        if (_targetWidth == _targetHeight) {
                            //square crop, allow dynamic field sizing
                            // set the ratio to screen width/height
                            Display display = getActivity().getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            if (Build.VERSION.SDK_INT < 13) {
                                int w = display.getWidth();
                                _targetWidth = w;
                                _targetHeight = w;
                            } else {
                                display.getSize(size);
                                _targetWidth = size.x;
                                _targetHeight = size.x;
                            }
                        }
                        // create path to share file
                        String path = ColorUtils.resolveImagePath(selectedImageUri, capturedFilePath, _targetHeight, _targetWidth, getActivity());
                        Uri uriex = Uri.fromFile(new File(path));

                        imageUri = uriex;

                        Crop crop = Crop.of(uriex, imageUri);
                        crop.withAspect(width, height).start(getActivity(), TemplateInfoFragment.this);
                    }

                });
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 104 answers the gallery or camera intent started in showImageSourceDialog.
        if (requestCode == 104) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    imagePicked = true;
                    Uri selectedImageUri = null;
                    String path = null;
                    // The gallery returns the picked URI in data; the camera may return no data,
                    // and then the file path kept in imagePath is used instead.
                    if (data != null){
                        selectedImageUri = data.getData();
                    }

                    if(selectedImageUri==null){
                        path = imagePath;
                    }

                    imageUri = selectedImageUri;

                    // get the default template image sizes
                    int width = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 240, getActivity().getResources().getDisplayMetrics());
                    int height = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 320, getActivity().getResources().getDisplayMetrics());

                    cropImage(selectedImageUri,path, width, height);

                    // Returns right after the crop is scheduled; any exception in this block is
                    // swallowed and nothing else happens.
                    return;

                } catch (Exception e) {
                }
            }
        } else if (requestCode == 6709) {
            // This branch handles the cropped result: the image at imageUri is decoded into the
            // preview, and imageCleared is reset so that saving keeps the new photo path.
            if (resultCode == Activity.RESULT_OK) {

                //called after image cropping

                Uri selectedImageUri = imageUri;
                String path = imagePath;
                path = ColorUtils.getRealPathFromUri(getActivity(), imageUri);
                if (path == null) {
                    path = imageUri.getPath();
                }

                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri);
                    previewImage.setImageBitmap(bitmap);
                    imageCleared = false;
                } catch (Exception e) {
                }

            }
        }
    }
}
