/*
 * Drives the picker the way AppActivity's callbacks would. Each test launches the activity, makes
 * a camera app resolvable, triggers a picker action, and then answers with permission results or
 * activity results through Robolectric shadows. Outcomes are read from the files dir, where saved
 * photos land as ablum_upload_<digits>.jpg, and from the bridge log, where each Lua call appears
 * as name(argument).
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** The game asks AppActivity's picker for a photo; the test answers as Android would. */
@RunWith(RobolectricTestRunner.class)
public class CameraPhotoPickerTest {
    /**
     * The exact order in which the picker must request permissions; the same array is also passed
     * as the permissions of each simulated result.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private AppActivity activity;
    private ShadowActivity shadowActivity;

    @Before
    public void launch() {
        // setup runs onCreate, which inits the picker singleton with this activity, so each test's
        // picker calls act on this instance.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
        // The package manager gets an activity answering ACTION_IMAGE_CAPTURE with the default
        // category, so the capture intent resolves as it would on a device with a camera app.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /**
     * Compresses a blank ARGB bitmap at quality 90; jpeg(4, 2) is 4 wide and 2 high, so a
     * 90-degree turn shows as a height of 4.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A 4x2 JPEG carrying the given EXIF orientation, left in the cache dir as exif.jpg. */
    private byte[] exifJpeg(int orientation) throws IOException {
        File photo = new File(activity.getCacheDir(), "exif.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(4, 2));
        }
        // The orientation is written into the file on disk, and the bytes are read back afterwards
        // so the returned array carries the tag.
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Files.readAllBytes(photo.toPath());
    }

    private static List<String> luaCalls() {
        return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    /** The only photo in the files dir, which must be a non-empty JPEG that Lua was told about. */
    private File savedPhotoSentToLua() {
        // Only names of the form ablum_upload_, digits, .jpg count, so exactly one match means the
        // flow saved one photo.
        File[] photos = activity.getFilesDir().listFiles((dir, name) -> name.matches("ablum_upload_\\d+\\.jpg"));
        assertEquals(1, photos.length);
        assertTrue(photos[0].length() > 0);
        // Lua is passed the file name, not the full path.
        assertTrue(luaCalls().contains("onPhotoSelect(" + photos[0].getName() + ")"));
        return photos[0];
    }

    @Test
    public void takePhotoAfterPermissionIsGranted() throws IOException {
        // With nothing granted yet, the picker must ask for permissions under code 1904 rather
        // than open the camera.
        CameraPhotoPicker.getInstance().requestCameraPermission();
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        assertEquals(1904, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // Granting in the shadow first makes any later permission check in the picker agree with
        // the results delivered next.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // Delivered through AppActivity, which forwards it to the picker, as Android would.
        activity.onRequestPermissionsResult(1904, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant, the camera is started for a result under code 1901 with an EXTRA_OUTPUT
        // uri for the shot.
        ShadowActivity.IntentForResult cameraStart = shadowActivity.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cameraStart.intent.getAction());
        assertEquals(1901, cameraStart.requestCode);
        Uri output = cameraStart.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);

        // A portrait shot: the camera wrote it sideways and says so in EXIF.
        byte[] portrait = exifJpeg(ExifInterface.ORIENTATION_ROTATE_90);
        // A supplier, unlike the single stream in pickFromGallery, yields a fresh stream each time
        // the output uri is opened.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(portrait));
        // With no result data, the picker must read the photo from the output uri it chose.
        shadowActivity.receiveResult(cameraStart.intent, Activity.RESULT_OK, null);
        // The 4x2 picture tagged ROTATE_90 must be saved turned upright, 2 wide and 4 high.
        assertEquals(4, BitmapFactory.decodeFile(savedPhotoSentToLua().getPath()).getHeight());
    }

    @Test
    public void cameraBelowApi24WithoutDataExtraReadsOutputFile() throws IOException {
        int sdk = Build.VERSION.SDK_INT;
        // Forces the pre-24 branch; the finally block restores the real value so later tests are
        // not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            ShadowEnvironment.setExternalStorageState(activity.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
            // Only CAMERA is granted, which, as cameraOpensAtOnceWhenAlreadyGranted also shows, is
            // enough for the camera to start without a request.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            CameraPhotoPicker.getInstance().requestCameraPermission();
            ShadowActivity.IntentForResult cameraStart = shadowActivity.getNextStartedActivityForResult();
            Uri output = cameraStart.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // On this branch the output uri carries a plain file path, so the test plays the
            // camera by writing the JPEG there.
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                out.write(jpeg(4, 2));
            }
            // Called as AppActivity forwards it: receiveResult itself can't run on a lowered SDK_INT.
            CameraPhotoPicker.getInstance().onActivityResult(1901, Activity.RESULT_OK, new Intent());
            // An empty result Intent still leads the picker to the output file.
            savedPhotoSentToLua();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void cameraOpensAtOnceWhenAlreadyGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraPhotoPicker.getInstance().requestCameraPermission();
        assertNull(shadowActivity.getLastRequestedPermission());
        assertEquals(1901, shadowActivity.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void deniedCameraOpensAppSettings() {
        CameraPhotoPicker.getInstance().requestCameraPermission();
        // CAMERA alone denied, with the storage permissions granted, is already enough to send the
        // user to settings.
        activity.onRequestPermissionsResult(1904, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent settings = shadowActivity.getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings screen opens on this app's own package details.
        assertEquals(Uri.parse("package:org.cocos2dx.lua"), settings.getData());
    }

    @Test
    public void pickFromGallery() {
        CameraPhotoPicker.getInstance().openGallery();
        ShadowActivity.IntentForResult pick = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(1902, pick.requestCode);

        // A MediaStore-style content uri with no file path; the picker can reach its bytes only
        // through the content resolver.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(4, 2)));
        shadowActivity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        savedPhotoSentToLua();
    }

    @Test
    public void galleryWithoutDataOrPictureSendsEmptyPathAndCancelSendsNothing() {
        CameraPhotoPicker.getInstance().openGallery();
        Intent pick = shadowActivity.getNextStartedActivityForResult().intent;
        // A cancelled pick must not call Lua at all.
        shadowActivity.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(luaCalls().isEmpty());

        CameraPhotoPicker.getInstance().openGallery();
        pick = shadowActivity.getNextStartedActivityForResult().intent;
        // OK with no data still answers Lua, with an empty argument.
        shadowActivity.receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals("onPhotoSelect()", luaCalls().get(0));

        CameraPhotoPicker.getInstance().openGallery();
        pick = shadowActivity.getNextStartedActivityForResult().intent;
        // This file is never created, so opening the uri fails.
        Uri deleted = Uri.fromFile(new File(activity.getCacheDir(), "deleted.jpg"));
        shadowActivity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(deleted));
        // Index 2, because one other bridge entry is logged after the first onPhotoSelect().
        assertEquals("onPhotoSelect()", luaCalls().get(2));
    }

    @Test
    public void photoRulesReadExifRotateAndSaveRotated() throws IOException {
        File photo = new File(activity.getCacheDir(), "exif.jpg");
        // Each pair is an EXIF orientation value and the degrees expected for it; 1 is the normal
        // orientation, giving 0 degrees.
        int[][] orientationDegrees = {{6, 90}, {3, 180}, {8, 270}, {1, 0}};
        for (int[] pair : orientationDegrees) {
            exifJpeg(pair[0]);
            assertEquals(pair[1], PhotoUtils.readPictureDegree(photo.getAbsolutePath()));
        }
        // A file that does not exist can't be read, which gives 0.
        assertEquals(0, PhotoUtils.readPictureDegree(new File(activity.getCacheDir(), "none.jpg").getPath()));

        Bitmap rotated = PhotoUtils.rotateBitmap(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888), 90);
        assertEquals(2, rotated.getWidth());
        assertEquals(4, rotated.getHeight());

        // The returned name is relative to the files dir, where the rotated picture is saved.
        String name = CameraPhotoPicker.getInstance()
                .saveRotatedBitmap(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888), 90);
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getFilesDir(), name).getPath());
        assertEquals(2, saved.getWidth());
        assertEquals(4, saved.getHeight());
    }
}
