/*
 * Lets Lua take a photo with the camera or pick one from the gallery, re-encodes it as a JPEG in
 * the app's files directory and sends that file name to Lua. A single instance is shared through
 * getInstance, and init must run first because it stores the activity and the directories the
 * other methods use. The camera path is requestCameraPermission, then onRequestPermissionsResult
 * when a request was needed, then openCamera, which records the output Uri in tempUri. The
 * activity has to forward onActivityResult, where the photo is decoded, rotated, written by
 * saveRotatedBitmap and sent by sendPhotoPath. openGallery leads into the same result handling.
 */
package org.cocos2dx.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v4.os.EnvironmentCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class CameraPhotoPicker {
    /**
     * Fields persist between calls, so onActivityResult reads the tempUri and cameraDir left by
     * the latest openCamera.
     */
    private static CameraPhotoPicker instance = null;

    private Uri outputUri = null;
    /**
     * Ends with a slash so that saveRotatedBitmap can append a bare file name.
     */
    private String photoDir = null;
    /**
     * Starts as the DCIM Camera directory. Below API 29, openCamera replaces it with the full path
     * of the capture file, which the API 24 to 28 result branch decodes.
     */
    private String cameraDir = null;
    private Uri tempUri = null;

    private AppActivity activity = null;
    /**
     * Forms the FileProvider authority "<package>.provider" in openCamera.
     */
    private String appPackageName = null;

    /**
     * Returns one fixed file in the external Pictures directory, so each capture overwrites the
     * previous one. Returns null when that directory is unavailable or its storage isn't mounted.
     */
    @SuppressLint("NewApi")
    private File getPhotoFile() {
        File photoDirectory = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (photoDirectory == null) {
            return null;
        }
        if (!photoDirectory.exists()) {
            photoDirectory.mkdir();
        }
        File photoFile = new File(photoDirectory, "ablum_upload.jpg");
        if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(photoFile))) {
            return null;
        }
        return photoFile;
    }

    /**
     * Inserts an empty image row into MediaStore, on external storage when it is mounted, and
     * returns its content Uri for the camera to write into.
     */
    private Uri insertImageUri() {
        ContentResolver contentResolver = activity.getContentResolver();
        Uri uri;
        ContentValues values = new ContentValues();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        return contentResolver.insert(uri, values);
    }

    public static CameraPhotoPicker getInstance() {
        if (instance == null) {
            instance = new CameraPhotoPicker();
        }
        return instance;
    }

    public Bitmap decodeBitmapFromUri(Uri uri) {
        return PhotoUtils.getBitmapFromUri(activity, uri);
    }

    /**
     * Writes the bitmap as JPEG at quality 50 into photoDir as "ablum_upload_<millis>.jpg" and
     * returns only the file name, or an empty one when there is no bitmap or the file can't be
     * opened. A rotate of zero or less keeps the bitmap as is.
     */
    public String saveRotatedBitmap(Bitmap bitmapToSave, int rotate) {
        if (bitmapToSave == null) {
            return "";
        }
        Bitmap bitmap;
        Log.d("cocos2d-x debug info", "rotate:" + rotate);
        // Only positive angles rotate; the gallery path always passes 0.
        if (rotate > 0) {
            bitmap = PhotoUtils.rotateBitmap(bitmapToSave, rotate);
        } else {
            bitmap = bitmapToSave;
        }
        String fileName = "ablum_upload_" + System.currentTimeMillis() + ".jpg";
        String pathString = photoDir + fileName;
        Log.d("cocos2d-x debug info", "filePath  = " + pathString);
        File file = new File(pathString);
        try {
            // A creation failure is ignored here; opening the stream below is the real check and
            // returns "" when it fails.
            file.createNewFile();
        } catch (IOException e1) {
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
        try {
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Recycles the bitmap that was written. When rotate is 0 or less that is the caller's own
        // bitmap, so the caller must not use bitmapToSave afterwards.
        if (bitmap != null) {
            bitmap.recycle();
        }
        return fileName;
    }

    /**
     * On API 23 and up only the CAMERA grant is checked, although three permissions are requested.
     * When CAMERA is missing this returns, and onRequestPermissionsResult opens the camera under
     * request code 1904.
     */
    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            int hasPermission = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA);
            if (hasPermission != PermissionChecker.PERMISSION_GRANTED) {
                // The rationale toast appears only after the user has denied the camera before.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.CAMERA)) {
                    Toast.makeText(activity, "请允许app访问您设备的相机", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(activity, permissions, 1904);
                return;
            }
        }
        openCamera();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w("cocos2d-x debug info", "Camera onActivityResult  requestCode = " + requestCode);
        // A cancelled pick sends nothing to Lua.
        if (resultCode == Activity.RESULT_CANCELED) {
            // The empty MediaStore entry that openCamera inserted on API 29 and up gets no photo.
            if (requestCode == 1901 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && tempUri != null) {
                activity.getContentResolver().delete(tempUri, null, null);
            }
            return;
        }

        // rotate stays 0 unless a branch reads an orientation, as in the thumbnail branch below.
        Bitmap bm = null;
        int rotate = 0;

        switch (requestCode) {
            case 1901://相机拍照
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Log.d("cocos2d-x debug info", "android 版本 >= 10.0");
                    // On API 29 and up the camera wrote into the MediaStore row that openCamera
                    // inserted.
                    bm = decodeBitmapFromUri(tempUri);
                    rotate = PhotoUtils.readPictureDegree(activity, tempUri);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Log.d("cocos2d-x debug info", "android 版本 < 7.0");
                    // Without a "data" thumbnail the photo is in the file that EXTRA_OUTPUT named.
                    if (null != data && data.hasExtra("data")) {
                        Log.d("cocos2d-x debug info", "data is not null");
                        bm = data.getParcelableExtra("data");
                    } else {
                        Log.w("cocos2d-x debug info", "data is  null");
                        rotate = PhotoUtils.readPictureDegree(tempUri.getPath());
                        bm = BitmapFactory.decodeFile(tempUri.getPath());
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.d("cocos2d-x debug info", "android 版本 >= 7.0");
                    // From API 24 to 28 the capture went through a FileProvider Uri, so the file
                    // is read back from cameraDir, which holds its absolute path.
                    bm = BitmapFactory.decodeFile(cameraDir);
                    rotate = PhotoUtils.readPictureDegree(cameraDir);
                }
                // When decoding fails, bm is null, so Lua receives an empty name.
                String fileName = saveRotatedBitmap(bm, rotate);
                sendPhotoPath(1901, fileName);
                break;
            case 1902://相册获取图片
                // A gallery result without data reports an empty path.
                if (null == data) {
                    sendPhotoPath(-1, "");
                    return;
                }
                Uri uri = data.getData();
                bm = decodeBitmapFromUri(uri);
                String filePath = saveRotatedBitmap(bm, 0);
                sendPhotoPath(1902, filePath);
                break;
        }
    }

    /**
     * Only photoPath reaches the Lua global onPhotoSelect; requestCode is not passed on.
     */
    public void sendPhotoPath(final int requestCode, final String photoPath) {
        // The Lua call is posted to the engine's GL thread, and the returned handler is released
        // straight after the call.
        activity.runOnGLThread(new Runnable() {
            public void run() {
                Log.d("cocos2d-x debug info", "sendCloseGamera  path = " + photoPath);
                final int handler = Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onPhotoSelect", photoPath);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1904) {
            // Only the first result is checked, and it belongs to CAMERA, the first permission
            // requested. A denial opens the app's system settings page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                openCamera();
            } else {
                // Permission Denied
                Toast.makeText(activity, "请允许app访问您设备的相机", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //判断当前Android版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                }
                activity.startActivity(intent);
            }
        }
    }

    /**
     * photoDir is the app-private files directory. If the package lookup fails, appPackageName
     * stays null and the authority in openCamera becomes "null.provider".
     */
    public void init(AppActivity activity) {
        this.activity = activity;
        this.photoDir = this.activity.getFilesDir().getAbsolutePath() + "/";
        this.cameraDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";

        Log.d("cocos2d-x debug info", "picPath = " + this.photoDir);

        try {
            PackageManager pm = this.activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.activity.getPackageName(), 0);
            this.appPackageName = pi.packageName;
            Log.d("cocos2d-x debug info", "AppPackageName:" + this.appPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);

        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The result comes back to onActivityResult under code 1902.
        activity.startActivityForResult(photoPickerIntent, 1902);
    }

    public void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no app handles ACTION_IMAGE_CAPTURE, and Lua then gets no callback.
        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;

            Uri photoUri = null;
            // API 29 and up write into a new MediaStore row. Older versions use the getPhotoFile
            // file, shared through a FileProvider from API 24 because file Uris can't be handed to
            // other apps there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 适配android 10
                photoUri = insertImageUri();
                this.outputUri = photoUri;
            } else {
                photoFile = getPhotoFile();
                if (photoFile != null) {
                    this.cameraDir = photoFile.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(activity, this.appPackageName + ".provider", photoFile);
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }

                    this.outputUri = photoUri;

                }
            }
            // tempUri is the Uri that onActivityResult decodes, or deletes on cancel, and the
            // camera starts only when there is a Uri to write to.
            this.tempUri = this.outputUri;
            if (this.outputUri != null) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.outputUri);
                // Lets the camera app write to the content Uri it is given.
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(cameraIntent, 1901);
            }
        }
    }
}
