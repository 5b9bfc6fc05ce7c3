/*
 * Checks and requests the runtime permissions for storage, camera, contacts and location. The
 * isPermission methods report granted outright below Android M and otherwise query each
 * permission. The openPermission methods request whichever permissions are missing, and the
 * activity later receives the answer under the request code passed. Location counts as granted
 * when either fine or coarse access is held, yet only fine access is ever requested. Every method
 * except checkPermission and areExplicitPermissionsRequired casts its context to Activity, so
 * callers must pass an activity.
 */
package com.norritec.app.eqioz.online;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * Request codes are passed to requestPermissions and handed back with the user's answer, so an
     * activity can match on them to tell which request it is handling.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 101;
    private static final int PERMISSION_REQUEST_CAMERA = 102;
    private static final int PERMISSION_REQUEST_CONTACTS = 103;
    private static final int PERMISSION_REQUEST_LOCATION = 104;

    /**
     * Checks that a given permission is granted.
     *
     * @param context    Context used for the check.
     * @param permission A permission to check.
     * @return 'True' if the permission has been granted.
     */
    public static boolean checkPermission(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission)
                == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Returns whether the Android Marshmallow style permission model is active.
     */
    public static boolean areExplicitPermissionsRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. Android shows
     * one request at a time and turns down the others, so all missing permissions go in one
     * request.
     */
    public static void openPermission(Context context) {

        Activity mActivity = (Activity) context;
        List<String> missing = new ArrayList<>();

        if (!checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!checkPermission(mActivity, Manifest.permission.CAMERA))
            missing.add(Manifest.permission.CAMERA);
        if (!checkPermission(mActivity, Manifest.permission.READ_CONTACTS))
            missing.add(Manifest.permission.READ_CONTACTS);
        // Either location grant is enough, so fine location is added only when neither fine nor
        // coarse is held.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Nothing is requested when every permission is already held. The combined request reuses
        // the storage code, so the activity sees all answers under 101.
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), PERMISSION_REQUEST_STORAGE);

    }

    /**
     * These single-permission requests skip the SDK check that the isPermission methods make, and
     * ask only when checkPermission reports the permission missing. Here the storage answer
     * returns under code 101.
     */
    public static void openPermissionWriteExternal(Context context) {

        Activity mActivity = (Activity) context;

        if (!checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);

    }

    /**
     * The contacts answer returns under code 103.
     */
    public static void openPermissionContact(Context context) {

        Activity mActivity = (Activity) context;

        if (!checkPermission(mActivity, Manifest.permission.READ_CONTACTS))
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACTS);

    }

    /**
     * Requests fine location under code 104 only when neither location permission is held, which
     * matches what isPermissionLocation counts as missing.
     */
    public static void openPermissionLocation(Context context) {

        Activity mActivity = (Activity) context;

        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_LOCATION);

    }

    /**
     * The camera answer returns under code 102.
     */
    public static void openPermissionCamera(Context context) {

        Activity mActivity = (Activity) context;

        if (!checkPermission(mActivity, Manifest.permission.CAMERA))
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);

    }

    /**
     * Starts from true and clears the flag on any missing permission, so a single denial makes the
     * whole answer false.
     */
    public static boolean isPermissionGranted(Context context) {
        // Verify that all required permissions have been granted.

        boolean permission_granted = true;

        Activity mActivity = (Activity) context;

        // Before Android M, permissions are granted at install time, so the checks are skipped and
        // the result stays true.
        if (areExplicitPermissionsRequired()) {
            if (!checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permission_granted = false;
            if (!checkPermission(mActivity, Manifest.permission.CAMERA))
                permission_granted = false;
            if (!checkPermission(mActivity, Manifest.permission.READ_CONTACTS))
                permission_granted = false;
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
                permission_granted = false;
        }

        return permission_granted;
    }

    /**
     * Follows the same pattern as isPermissionGranted for storage alone: true before M, otherwise
     * the result of the single check.
     */
    public static boolean isPermissionWriteExternal(Context context) {

        boolean permission_granted = true;

        Activity mActivity = (Activity) context;

        if (areExplicitPermissionsRequired()) {
            if (!checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permission_granted = false;
        }

        return permission_granted;
    }

    /**
     * Follows the same pattern for contacts alone.
     */
    public static boolean isPermissionContact(Context context) {

        boolean permission_granted = true;

        Activity mActivity = (Activity) context;

        if (areExplicitPermissionsRequired()) {
            if (!checkPermission(mActivity, Manifest.permission.READ_CONTACTS))
                permission_granted = false;
        }

        return permission_granted;
    }

    /**
     * Reports false only when both fine and coarse location are missing; holding coarse alone
     * counts as granted.
     */
    public static boolean isPermissionLocation(Context context) {

        boolean permission_granted = true;

        Activity mActivity = (Activity) context;

        if (areExplicitPermissionsRequired()) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)

                permission_granted = false;
        }

        return permission_granted;
    }

    /**
     * Follows the same pattern for the camera alone.
     */
    public static boolean isPermissionCamera(Context context) {

        boolean permission_granted = true;

        Activity mActivity = (Activity) context;

        if (areExplicitPermissionsRequired()) {
            if (!checkPermission(mActivity, Manifest.permission.CAMERA))
                permission_granted = false;
        }

        return permission_granted;
    }
}
