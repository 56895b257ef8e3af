/*
 * Static helpers used across the app. They cover color math, sensor and default icons, finding a
 * picked image's file path, shrinking and rotating images into a shared cache file, MD5 and SHA-1
 * hex digests, device list fingerprints, and building and parsing media addresses that use
 * "/vfs/". resolveImagePath finds the source file and its rotation, then hands off to
 * scaleAndRotateImage, which uses calculateInSampleSize. computeListHash is built on sha1Hex.
 * appendEncodedPath and openAudioChooser encode paths that decodeVfsPath turns back.
 */
package com.jalvador.hawes.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ColorUtils {


    /**
     * Replaces the alpha byte with the transparency setting and keeps the RGB bits. For example, a
     * setting of 128 applied to 0xFF336699 gives 0x80336699. Only the low 8 bits of the setting
     * survive the shift into the top byte.
     */
    public static int applyAlpha(int color) {
        int alpha = HawesSettings.getTransparency();
        int newColor = (alpha << 24) | (color & 0x00FFFFFF);
        return newColor;
    }

    /**
     * Mixes each channel in a straight line, so ratio 0 gives from and ratio 1 gives to. Fractions
     * are cut off, not rounded: black to white at 0.5 gives 127 per channel. The alpha of both
     * inputs is dropped and the result is opaque.
     */
    public static int blendColors(int from, int to, float ratio) {
        float inverseRatio = 1f - ratio;

        float r = Color.red(to) * ratio + Color.red(from) * inverseRatio;
        float g = Color.green(to) * ratio + Color.green(from) * inverseRatio;
        float b = Color.blue(to) * ratio + Color.blue(from) * inverseRatio;

        return Color.rgb((int) r, (int) g, (int) b);
    }


    /**
     * Returns the larger shrink factor, rounded to the nearest whole number. For example,
     * 4000x3000 into 1000x1000 gives width 4 and height 3, so 4. An image only 1.4 times too big
     * rounds to 1, which scaleAndRotateImage treats as no scaling.
     */
    private static int calculateInSampleSize(int inWidth, int inHeight, int reqWidth, int reqHeight) {
        float widthScale = 1, heightScale = 1;

        if (inHeight > reqHeight)
            heightScale = (float) inHeight / (float) reqHeight;

        if (inWidth > reqWidth)
            widthScale = (float) inWidth / (float) reqWidth;

        return Math.round((heightScale > widthScale) ? heightScale : widthScale);
    }

    /**
     * Sensor codes map to icons. Any code not listed, including 0 and negative values, gets the
     * empty icon.
     */
    public static Drawable getSensorIcon(int code, Context c) {
        Drawable icon = null;

        switch (code) {
            case 8:
                icon = c.getResources().getDrawable(R.drawable.i_s_power);
                break;
            case 16:
                icon = c.getResources().getDrawable(R.drawable.i_s_temperature);
                break;
            case 17:
                icon = c.getResources().getDrawable(R.drawable.i_s_humidity);
                break;
            case 18:
                icon = c.getResources().getDrawable(R.drawable.i_s_light);
                break;
            case 19:
                icon = c.getResources().getDrawable(R.drawable.i_s_motion);
                break;
            case 20:
                icon = c.getResources().getDrawable(R.drawable.i_s_vibration);
                break;
            case 21:
                icon = c.getResources().getDrawable(R.drawable.i_s_uv);
                break;
            case 22:
                icon = c.getResources().getDrawable(R.drawable.i_s_door);
                break;
            case 23:
                icon = c.getResources().getDrawable(R.drawable.i_s_smoke);
                break;
            case 24:
                icon = c.getResources().getDrawable(R.drawable.i_s_flood);
                break;
            default:
                icon = c.getResources().getDrawable(R.drawable.i_s_empty);
                break;
        }
        return icon;
    }


    /**
     * Only works when external storage is available. getExternalFilesDir returns null otherwise,
     * and getPath would then throw.
     */
    public static String getPicturesDirectory(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
    }

    /**
     * Reads the DATA column from the first row for the Uri. Any failure, such as a null cursor, a
     * missing column or no rows, returns null. The finally block closes the cursor on every path.
     */
    public static String getRealPathFromUri(Context c, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = c.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            e.toString();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * A non-null content Uri always wins, and its ORIENTATION column gives the rotation. If that
     * branch fails it returns null and does not fall back to tmpPath. Without a Uri, the rotation
     * is read from the EXIF data of tmpPath. The height and width stay in the same order as
     * scaleAndRotateImage's parameters.
     */
    public static String resolveImagePath(Uri selectedImage, String tmpPath, int imgHeight, int imgWidth, Context c) {
        int orientation = 0;

        if (selectedImage != null) {
            try {
                String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
                ContentResolver content = c.getContentResolver();
                Cursor cursor = content.query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                int orientationColumnIndex = cursor.getColumnIndex(filePathColumn[1]);
                String imagePath = cursor.getString(columnIndex);
                int orientation2 = cursor.getInt(orientationColumnIndex);
                String resPath = scaleAndRotateImage(imagePath, orientation2, imgHeight, imgWidth, c);
                try {
                    cursor.close();
                } catch (Exception e) {
                }
                return resPath;

            } catch (Exception e) {
                return null;
            }
        }

        try {
            File file = new File(tmpPath);
            ExifInterface ei = new ExifInterface(file.getAbsolutePath());
            int orientation2 = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations set degrees. Normal, flipped and transposed values
            // leave orientation at 0, so no rotation is applied.
            switch (orientation2) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
            String resPath = scaleAndRotateImage(tmpPath, orientation, imgHeight, imgWidth, c);
            return resPath;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * BigInteger drops leading zero bytes, so a digest starting with 0x00 would print fewer than
     * 32 digits. The loop pads it back, and the result is 32 upper-case hex characters.
     */
    public static String md5Hex(String message) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(message.getBytes("UTF-8"));
        BigInteger bigInt = new BigInteger(1, digest);
        String hashtext = bigInt.toString(16);
        //leading zeroes
        while (hashtext.length() < 32) {
            hashtext = "0" + hashtext;
        }
        System.out.println(digest);
        return hashtext.toUpperCase();
    }

    /**
     * Reads only the image size first, without decoding pixels. For 90 and 270 both the image size
     * and the requested size are swapped before comparing. For example, 4000x3000 with orientation
     * 90, reqHeight 1000 and reqWidth 800 becomes wid 3000, hig 4000, reqHeight 800, reqWidth
     * 1000, which gives a factor of 5. The original path is returned when the image already fits,
     * when the factor rounds to 1, or when compressing or writing fails.
     */
    public static String scaleAndRotateImage(String path, int orientation, int reqHeight, int reqWidth, Context c) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, opts);
        int wid = opts.outWidth;
        int hig = opts.outHeight;
        if (orientation == 90 || orientation == 270) {
            wid = opts.outHeight;
            hig = opts.outWidth;
            int tmp = reqHeight;
            reqHeight = reqWidth;
            reqWidth = tmp;
        }


        if (hig > reqHeight || wid > reqWidth) {
            int inSampleSize = calculateInSampleSize(wid, hig, reqWidth, reqHeight);
            if (inSampleSize == 1) {
                BitmapFactory.decodeFile(path);
                return path;

            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = inSampleSize;

            Bitmap bt = BitmapFactory.decodeFile(path, opts);

            if (orientation > 0) {

                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);

                Bitmap rotated = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, true);
                try {
                    bt.recycle();
                } catch (Exception e) {
                }
                bt = rotated;
            }


            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Writes the shrunk, rotated image as JPEG at quality 70 to cache/TMP/tmp.jpg. Every
            // call reuses that one file, so a caller must use the returned path before the next
            // call replaces it.
            if (bt.compress(Bitmap.CompressFormat.JPEG, 70, bytes)) {

                File cacheDir = c.getCacheDir();

                if (cacheDir != null) {

                    File tmpDir = new File(cacheDir.getPath(), "TMP");
                    if (!tmpDir.isDirectory())
                        tmpDir.mkdirs();

                    File tmpFile = new File(tmpDir.getPath(), "tmp.jpg");
                    // Locks on the Context object, so callers that pass the same Context cannot
                    // delete and rewrite tmp.jpg at the same moment.
                    synchronized (c) {
                        if (tmpFile.exists())
                            tmpFile.delete();
                        try {
                            tmpFile.createNewFile();
                            FileOutputStream fo = new FileOutputStream(tmpFile);
                            try {
                                fo.write(bytes.toByteArray());
                            } finally {
                                fo.close();
                            }
                            path = tmpDir.getPath() + File.separator + "tmp.jpg";
                        } catch (Exception ex) {

                        }
                    }

                }

            }


            try {
                bt.recycle();
            } catch (Exception e) {
            }

            return path;
        } else
            return path;
    }

    /**
     * Empty or null input gives "". A full http or https address is returned as it is. Any other
     * value is dropped, giving "", if its URL-decoded form contains a comma or cannot be decoded.
     * Otherwise the value is URL-encoded and appended to finalPath: "x/" plus "a b/c.mp3" gives
     * "x/a+b%2Fc.mp3".
     */
    public static String appendEncodedPath(String finalPath, String value) {

        if (value == null || value.isEmpty())
            return "";

        if (!value.startsWith("http://")) {

            if (value.startsWith("https://"))
                return value;

            try {
                String decodedContent = URLDecoder.decode(value, "UTF-8");
                if (decodedContent.contains(","))
                    return "";
            } catch (Exception e) {
                return "";
            }


            try {
                return finalPath + URLEncoder.encode(value, "UTF-8");
            } catch (Exception ex) {
                return "";
            }
        } else
            finalPath = value;

        return finalPath;

    }


    /**
     * Builds a fingerprint of a device list. It is two SHA-1 digests joined together: one over ids
     * and control strings, one over protocol, category and code, 80 hex characters in all. It
     * depends on order, so the same devices in another order hash differently. Protocol 7 devices
     * are skipped from version 7 on, and protocol 9 devices from version 21 on. If a digest fails,
     * the result is "".
     */
    public static String computeListHash(ArrayList<Device> groupDevices) {

        StringBuilder sb = new StringBuilder();
        StringBuilder sb1 = new StringBuilder();
        for (Device d : groupDevices) {

            if ((HawesSettings.getHawesVersion() >= 7 && d.protocolId == 7) ||
                    (HawesSettings.getHawesVersion() >= 21 && d.protocolId == 9))
                continue;

            sb.append(d.deviceId);
            sb.append(d.controlString);
            sb1.append(d.protocolId);
            sb1.append(d.categoryId);
            sb1.append(d.code);
        }

        // An empty or fully skipped list still hashes a fixed "HAWES" seed, so the result is never
        // a digest of an empty string.
        if (sb.length() == 0)
            sb.append("HAWES");

        if (sb1.length() == 0)
            sb1.append("HAWES");

        String hashed = "";
        try {
            hashed = sha1Hex(sb.toString()) + sha1Hex(sb1.toString());
        } catch (Exception e) {
        }

        return hashed.toUpperCase();
    }

    /**
     * Joins with " , " and then cuts off the trailing three characters, so ["a", "b"] gives "a ,
     * b" and ["a"] gives "a". A null item appears as "null".
     */
    public static String joinWithSeparator(List<String> targetList) {


        if (targetList == null || targetList.size() == 0 || targetList.isEmpty())
            return "";


        String tmp = "";

        for (String item : targetList) {
            tmp += item + " , ";
        }

        tmp = tmp.substring(0, tmp.length() - 3);

        return tmp;
    }

    /**
     * Seconds as a clock text: 245 gives "4:05", 3725 gives "1:02:05"; 0 or less gives "0:00".
     */
    public static String formatDuration(int seconds) {
        if (seconds < 0)
            seconds = 0;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0)
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        return String.format("%d:%02d", minutes, secs);
    }

    /**
     * imageType counts from 1 to 20. Type 3 selects default3. Type 0 or anything above 20 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setDefaultImage(Context c, int imageType, ImageView targetView) {

        int typeResources[] = new int[20];

        typeResources[0] = R.drawable.default1;
        typeResources[1] = R.drawable.default2;
        typeResources[2] = R.drawable.default3;
        typeResources[3] = R.drawable.default4;
        typeResources[4] = R.drawable.default5;
        typeResources[5] = R.drawable.default6;
        typeResources[6] = R.drawable.default7;
        typeResources[7] = R.drawable.default8;
        typeResources[8] = R.drawable.default9;
        typeResources[9] = R.drawable.default10;
        typeResources[10] = R.drawable.default11;
        typeResources[11] = R.drawable.default12;
        typeResources[12] = R.drawable.default13;
        typeResources[13] = R.drawable.default14;
        typeResources[14] = R.drawable.default15;
        typeResources[15] = R.drawable.default16;
        typeResources[16] = R.drawable.default17;
        typeResources[17] = R.drawable.default18;
        typeResources[18] = R.drawable.default19;
        typeResources[19] = R.drawable.default20;


        Drawable d = c.getResources().getDrawable(typeResources[imageType - 1]);
        targetView.setImageDrawable(d);

    }

    /**
     * Uses the window token of v, so v must be attached to a window for the keyboard to close.
     */
    public static void hideKeyboard(Context c, View v) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * A whole http or https address is opened as it is; a file path is served from the media
     * engine's address (the music ip) after "/vfs/". Uri.encode also escapes slashes, so "a/b.mp3"
     * becomes "a%2Fb.mp3". Failures, including having no app to handle the intent, are ignored.
     */
    public static void openAudioChooser(Context c, String path) {
        try {
            String encodedPath = path.startsWith("http://") || path.startsWith("https://") ? path
                    : HawesSettings.getMusicIp() + "/vfs/" + Uri.encode(path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);


            intent.setDataAndType(Uri.parse(encodedPath), "audio/*");

            c.startActivity(Intent.createChooser(intent, "Play music using"));
        } catch (Exception ex) {

        }
    }

    /**
     * Works the same way as md5Hex but with SHA-1, padded to 40 upper-case hex characters.
     */
    public static String sha1Hex(String message) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] digest = md.digest(message.getBytes("UTF-8"));
        BigInteger bigInt = new BigInteger(1, digest);
        String hashtext = bigInt.toString(16);
        //leading zeroes
        while (hashtext.length() < 40) {
            hashtext = "0" + hashtext;
        }
        System.out.println(digest);
        return hashtext.toUpperCase();
    }

    /**
     * Inserts the text before the last dot, so "song.mp3" with "low" gives "song.low.mp3". Text
     * with no dot comes back unchanged.
     */
    public static String insertBeforeExtension(String source, String textToInsert) {
        int index = source.lastIndexOf(".");

        if (index == -1) // no extension
            return source;

        return source.substring(0, index) + "." + textToInsert + source.substring(index);
    }

    /**
     * Reverses the "/vfs/" addresses built in openAudioChooser. For an http or https address, the
     * part after "vfs/" is URL-decoded and returned, so an address ending in "vfs/a%2Fb.mp3" gives
     * "a/b.mp3". An address without "vfs/", a plain path, or a decode failure returns the input
     * unchanged.
     */
    public static String decodeVfsPath(String value) {

        if (value == null || value.isEmpty())
            return "";

        if (value.startsWith("http://") || value.startsWith("https://")) {
            int vfsIndex = value.indexOf("vfs/");
            if (vfsIndex == -1)
                return value;
            String relPath = value.substring(vfsIndex + 4);
            try {
                relPath = URLDecoder.decode(relPath, "UTF-8");
            } catch (Exception ex) {
                return value;
            }

            return relPath;
        } else
            return value;

    }

}
