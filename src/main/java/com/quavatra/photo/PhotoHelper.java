/*
 * Starts camera, gallery and crop activities for results and leaves the handling to the caller's
 * onActivityResult, which tells the steps apart by request code. handleUri starts a crop for a
 * picture uri. cameraUri and cropUri are static and are overwritten by each new capture or crop,
 * so a result must be used before the next request of its kind. saveBitmap writes timestamped
 * JPEGs into photoDir and createImageSpan reads one back. getPath, with getDataColumn, maps file,
 * content and document uris to file paths.
 */
package com.quavatra.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.style.ImageSpan;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Gets a picture from the camera or the gallery, crops it and saves it under photoDir.
 * Request codes the callers' onActivityResult handle: 0 gallery (before 4.4), 3 gallery
 * document (4.4 and later), 1 camera (written to cameraUri), 2 crop (written to cropUri).
 */
public class PhotoHelper {

    /**
     * Computed once when the class loads, from the external storage root; it ends with a slash so
     * that file names can be appended directly.
     */
    public static String photoDir = Environment.getExternalStorageDirectory() + "/Photo/";

    /** Where the camera writes the photo it takes. */
    public static Uri cameraUri;

    /** Where the crop writes its result. */
    public static Uri cropUri;

    /**
     * Lets the user take a photo or pick one from the gallery.
     */
    public static void choosePhoto(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped entry: 0 is the first entry and starts
                        // the camera, and any other index opens the gallery.
                        if (which == 0) {
                            takePhoto(activity);
                        } else {
                            pickPhoto(activity);
                        }
                    }
                })
                .show();
    }

    private static void takePhoto(Activity activity) {
        File dir = new File(photoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A millisecond timestamp names the file, so each capture gets a new one; the file is not
        // created here, because the camera app writes it.
        File file = new File(photoDir + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            cameraUri = Uri.fromFile(file);
        }
        // With EXTRA_OUTPUT set, the camera writes the picture to cameraUri, so on request 1 the
        // caller reads it from there rather than from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, 1);
    }

    private static void pickPhoto(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // OPEN_DOCUMENT returns a document uri, which getPath resolves through
            // DocumentsContract; the GET_CONTENT branch returns a content or file uri.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 3);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Crops the picture at uri (free aspect) into cropUri; the result comes back as request 2.
     */
    public static void handleUri(Activity activity, Uri uri) {
        File dir = new File(photoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Every crop writes to the same cropTemp.jpg, so each new crop replaces the previous
        // result.
        cropUri = Uri.fromFile(new File(photoDir + "cropTemp.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The read grant lets the crop activity open content uris, such as the FileProvider uri
        // from the camera.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // return-data false asks for the result in the output file instead of a bitmap in the
        // intent extras.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Saves bitmap as a JPEG under photoDir and returns its path, or null when it cannot be
     * written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File dir = new File(photoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(photoDir + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality is 90 on the 0 to 100 scale; the path is returned only if writing, flushing
            // and closing all finish without an exception.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure here, such as an unwritable folder, makes the method return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The picture saved at path, as a span to show inside text.
     */
    public static ImageSpan createImageSpan(Context context, String path) {
        // The whole file is decoded without sampling options.
        return new ImageSpan(context, BitmapFactory.decodeFile(path));
    }

    /**
     * The file path behind a file, media or document uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form "type:rest", for example "primary:Photo/a.jpg" or
            // "image:42", and split[1] is the part after the colon.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // For example, "primary:Photo/a.jpg" resolves to the external storage root plus
                // "/Photo/a.jpg".
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // For a media document the part after the colon is the row _ID in the external
                // images table, so the path is looked up by that id.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Content uris that are not documents are queried directly for their DATA column.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document uris from other authorities, and all other schemes, end here.
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row's value is returned, and it can itself be null when the
                // provider stores no file path.
                return cursor.getString(0);
            }
        } finally {
            // The finally block closes the cursor on every path, including the early return and a
            // query that throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
