/*
 * Drives Android runtime permission requests for an array of permission strings, taken from
 * PermissionsModel entries or set directly. A caller builds a manager and registers a
 * PermissionsCallback, plus an ActivityResultCallback for the settings path. It then calls
 * requestPermissions or checkAndRequestPermissions and forwards the host's
 * onRequestPermissionsResult and onActivityResult here. Results are sorted into outcomes and
 * reported back through the callback. Once a never-ask-again flag is stored in SharedPreferences,
 * any request goes to the app settings screen instead. The context is a static field, so each new
 * manager replaces the context that every other instance uses.
 */
package com.garlevan.videomaker.permissions;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.ads.consent.util.LogDebug;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs the runtime permission flow for one array of permission strings. Request code 101 is used
 * for the system dialog and 20 for the settings screen, both named in PermissionsConstants.
 */
public class PermissionsManager<T> {
    public static String TAG = PermissionsManager.class.getCanonicalName();
    /**
     * Static and overwritten by every constructor, so all instances, including the getInstance
     * singleton, read the context of the most recently created manager.
     */
    public static Context context;
    /**
     * Created lazily by getInstance and never reset; later calls return it whatever context they
     * pass.
     */
    public static PermissionsManager permissionsManager;
    public ActivityResultCallback mActivityResultCallback;
    public PermissionsCallback mPermissionsCallback;
    /**
     * Set by addArrayListItem and returned by getPermissions; it stays null when the permissions
     * come from addPermissions or the varargs constructor.
     */
    public ArrayList<PermissionsModel> permissionsModelArrayList;
    /**
     * The preference file and boolean key together persist the never-ask-again flag across
     * launches.
     */
    public String pref_key = "never_ask_again_key";
    public String pref_name = "never_ask_again_name";
    /**
     * After addArrayListItem runs, this holds the last model read from the list.
     */
    public PermissionsModel permissionsModel = new PermissionsModel();
    /**
     * Read by every request, check and size call; checkAndRequestPermissions, checkSelfGranted and
     * size need it to be non-null.
     */
    public String[] permissions;
    /**
     * Opened once in the constructor from the static context, so that context must be non-null
     * when a manager is built.
     */
    public SharedPreferences preferences;

    /**
     * The varargs array is stored as passed, so a caller-supplied array is shared, not copied.
     */
    public PermissionsManager(Context context, String... permissions) {
        PermissionsManager.context = context;
        this.permissions = permissions;
        preferences = initSharedPreferences();
    }

    /**
     * Leaves permissions null until addArrayListItem or addPermissions sets it.
     */
    public PermissionsManager(Context context) {
        PermissionsManager.context = context;
        preferences = initSharedPreferences();
    }

    /**
     * Schedules the package's launch intent through AlarmManager about 100 ms ahead, then ends the
     * process with System.exit(0), so the return after it is not reached. A missing context,
     * package manager or launch intent is logged and yields null. Any exception is logged and also
     * yields null.
     */
    public static Intent doRestart(Context context) {
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(context.getPackageName());
                    if (launchIntentForPackage != null) {
                        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 100, PendingIntent.getActivity(context, 223344, launchIntentForPackage, PendingIntent.FLAG_CANCEL_CURRENT));
                        System.exit(0);
                        return launchIntentForPackage;
                    }
                    LogDebug.e(TAG, "Was not able to restart application, mStartActivity null");
                    return null;
                }
                LogDebug.e(TAG, "Was not able to restart application, PM null");
                return null;
            }
            LogDebug.e(TAG, "Was not able to restart application, Context null");
            return null;
        } catch (Exception e) {
            LogDebug.e(TAG, "Was not able to restart application");
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context argument
     * matters only on that first call.
     */
    public static synchronized PermissionsManager getInstance(Context context) {
        if (permissionsManager == null) {
            permissionsManager = new PermissionsManager(context);
        }
        return permissionsManager;
    }

    /**
     * Runtime permissions start at API 23 (M); below that level hasPermissions reports true
     * without checking.
     */
    private boolean needRequestRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Unlike getInstance, this returns a fresh manager on each call, and it still overwrites the
     * shared static context.
     */
    public static PermissionsManager with(Context context) {
        return new PermissionsManager(context);
    }

    public void addActivityResultCallback(ActivityResultCallback activityResultCallback) {
        mActivityResultCallback = activityResultCallback;
    }

    /**
     * Rebuilds the permissions array with one entry per model, in list order; a two-model list
     * gives an array of length 2. The list must be non-null because its size is read first. An
     * empty list leaves an empty array, which hasPermissions treats as all granted.
     */
    public PermissionsManager addArrayListItem(ArrayList<PermissionsModel> modelArrayList) {
        permissionsModelArrayList = modelArrayList;
        permissions = new String[modelArrayList.size()];
        for (int i = 0; i < permissionsModelArrayList.size(); i++) {
            permissionsModel = this.permissionsModelArrayList.get(i);
            permissions[i] = permissionsModel.getPermissions();
        }
        return this;
    }

    /**
     * Sets the array directly without touching permissionsModelArrayList, so getPermissions keeps
     * returning the earlier list.
     */
    public PermissionsManager addPermissions(String[] permissionArray) {
        permissions = permissionArray;
        return this;
    }

    /**
     * Persists the flag with apply, which writes asynchronously. Once the flag is true, both
     * request methods open app settings instead of asking.
     */
    public void addSharedPrefNeverAskAgain(boolean neverAskAgain) {
        preferences.edit().putBoolean(pref_key, neverAskAgain).apply();
    }

    /**
     * Splits the array into missing and held permissions by running checkSelfPermission twice per
     * entry, and asks only for the missing ones. For [A, B] where only A is held,
     * onRemoveItemFromList receives [A] and the dialog asks for [B] alone. The activity argument
     * is used only when the host is not a Fragment.
     */
    public void checkAndRequestPermissions(Activity activity, T host) {
        if (isSharedPrefNeverAskAgain()) {
            openAppSettings();
            return;
        }
        // Permissions with a non-zero checkSelfPermission result are still to be requested; those
        // with a zero result are reported below as already held.
        ArrayList arrayList = new ArrayList();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                arrayList.add(permission);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                arrayList2.add(permission);
            }
        }
        // Fires before any dialog, even with an empty array when no permission is held.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.onRemoveItemFromList(PermissionsConstants.REQUEST_PERMISSION_ALL, (String[]) arrayList2.toArray(new String[arrayList2.size()]));
        }
        LogDebug.d("listPermissionsUnNeeded", "" + arrayList2.size());
        if (arrayList.isEmpty()) {
            if (mPermissionsCallback != null) {
                // The granted array passed here is the empty missing list, not the held
                // permissions.
                mPermissionsCallback.onPermissionGranted(PermissionsConstants.REQUEST_PERMISSION_ALL, (String[]) arrayList.toArray(new String[arrayList.size()]));
            }
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions((String[]) arrayList.toArray(new String[arrayList.size()]), PermissionsConstants.REQUEST_PERMISSION_ALL);
        } else {
            // Fragment hosts request through Fragment.requestPermissions so the result reaches the
            // fragment; other hosts go through ActivityCompat with the activity.
            ActivityCompat.requestPermissions(activity, (String[]) arrayList.toArray(new String[arrayList.size()]), PermissionsConstants.REQUEST_PERMISSION_ALL);
        }
    }

    /**
     * Checks against the static context, which may belong to a newer manager.
     */
    public boolean checkPermissions() {
        return hasPermissions(context);
    }

    /**
     * Reports the held permissions to onRemoveItemFromList without requesting anything.
     */
    public void checkSelfGranted() {
        ArrayList arrayList = new ArrayList();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                arrayList.add(permission);
            }
        }
        if (mPermissionsCallback != null) {
            mPermissionsCallback.onRemoveItemFromList(PermissionsConstants.REQUEST_PERMISSION_ALL, (String[]) arrayList.toArray(new String[arrayList.size()]));
        }
    }

    public ArrayList<PermissionsModel> getPermissions() {
        return permissionsModelArrayList;
    }

    /**
     * Returns true without checking below API 23, for a null context, for a null array, and for an
     * empty array. A single non-zero checkSelfPermission result makes it false.
     */
    public boolean hasPermissions(Context context) {
        if (!needRequestRuntimePermissions() || context == null || permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs during construction, after the static context is assigned; MODE_PRIVATE keeps the file
     * private to this app.
     */
    public SharedPreferences initSharedPreferences() {
        return context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to false when the flag has never been written.
     */
    public boolean isSharedPrefNeverAskAgain() {
        return preferences.getBoolean(pref_key, false);
    }

    /**
     * Stores the callback and returns this for chaining; a null callback is allowed and silences
     * every report, since each call site checks for null.
     */
    public PermissionsManager listerner(PermissionsCallback permissionsCallback) {
        mPermissionsCallback = permissionsCallback;
        return this;
    }

    /**
     * Acts only on a cancelled result for request code 20; any other result code for 20 is dropped
     * silently.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != PermissionsConstants.ACTIVITY_RESULT_REQUEST) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            LogDebug.d("resultType", "" + resultCode);
            if (mActivityResultCallback != null) {
                mActivityResultCallback.onAppSettingsCanceled();
            }
        }
    }

    /**
     * Entry point for the host's permission result; results for other request codes are ignored.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] requestedPermissions, int[] grantResults) {
        if (requestCode == PermissionsConstants.REQUEST_PERMISSION_ALL) {
            requestPermissionsResult(activity, requestCode, requestedPermissions, grantResults);
        }
    }

    /**
     * Builds an APPLICATION_DETAILS_SETTINGS intent for this package and hands it to the
     * ActivityResultCallback with request code 20. Without that callback nothing is launched.
     * Exceptions, for example from a null static context, are printed and swallowed.
     */
    public void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            if (mActivityResultCallback != null) {
                mActivityResultCallback.startSettingsForResult(intent, PermissionsConstants.ACTIVITY_RESULT_REQUEST);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When any permission is missing, the whole array is requested, including the ones already
     * held. When every permission is held, onPermissionGranted receives null instead of an array.
     */
    public void requestPermissions(Activity activity, T host) {
        if (isSharedPrefNeverAskAgain()) {
            openAppSettings();
        } else if (!hasPermissions(context)) {
            if (host instanceof Fragment) {
                ((Fragment) host).requestPermissions(permissions, PermissionsConstants.REQUEST_PERMISSION_ALL);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, PermissionsConstants.REQUEST_PERMISSION_ALL);
            }
        } else {
            if (mPermissionsCallback != null) {
                mPermissionsCallback.onPermissionGranted(PermissionsConstants.REQUEST_PERMISSION_ALL, null);
            }
        }
    }

    /**
     * Results are matched to permissions by index, so grantResults must be at least as long as
     * requestedPermissions. An empty array sets no flag and fires nothing. A mixed result fires
     * several callbacks in a fixed order: denied, then granted, then never-ask-again. Each
     * callback gets the full requested array: if one of two permissions ends denied and the other
     * granted, onPermissionDenied and then onPermissionGranted both receive both names.
     */
    public void requestPermissionsResult(Activity activity, int requestCode, String[] requestedPermissions, int[] grantResults) {
        boolean denied = false;
        boolean granted = false;
        boolean neverAskAgain = false;
        for (int index = 0; index < requestedPermissions.length; index++) {
            String permission = requestedPermissions[index];
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so this test also admits
            // granted results, which must pass the checks below.
            if (grantResults[index] <= 0) {
                // For a non-positive result: if shouldShowRequestPermissionRationale is true the
                // permission counts as denied, else a non-zero checkSelfPermission counts as
                // never-ask-again. Anything else falls through to granted.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    denied = true;
                    continue;
                }
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    neverAskAgain = true;
                    continue;
                }
            }
            // Reached for any positive result, and for a non-positive one whose permission checks
            // as held.
            granted = true;
        }
        if (denied) {
            if (mPermissionsCallback != null) {
                mPermissionsCallback.onPermissionDenied(requestCode, requestedPermissions);
            }
        }
        if (granted) {
            if (mPermissionsCallback != null) {
                mPermissionsCallback.onPermissionGranted(requestCode, requestedPermissions);
            }
        }
        if (neverAskAgain) {
            if (mPermissionsCallback != null) {
                mPermissionsCallback.onNeverAskAgain(requestCode, true);
            }
        }
    }

    /**
     * Builds a content URI under the authority packageName + ".provider";
     * FileProvider.getUriForFile throws if no provider with that authority is declared.
     */
    public Uri setFileProvider(File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Requires a non-null permissions array.
     */
    public int size() {
        return permissions.length;
    }

    /**
     * Finishes the activity with result code 1, the same value as
     * PermissionsConstants.INTENT_CODE, and an empty intent.
     */
    public void startNextActivity(Activity activity) {
        activity.setResult(1, new Intent());
        activity.finish();
    }

    /**
     * Collects a context, a model list and a callback; nothing is checked until build runs.
     */
    public static class Builder {
        public Context mActivity;
        public PermissionsCallback mCallback;
        public PermissionsManager mPermissionsManager;
        public ArrayList<PermissionsModel> modelArrayList;

        public Builder addArrayListItem(ArrayList<PermissionsModel> arrayList) {
            modelArrayList = arrayList;
            return this;
        }

        public Builder addContext(Context context) {
            mActivity = context;
            return this;
        }

        public Builder addListener(PermissionsCallback permissionsCallback) {
            mCallback = permissionsCallback;
            return this;
        }

        /**
         * Each call constructs a new manager, overwriting the shared static context. The model
         * list must be set, because addArrayListItem reads its size. A missing callback only
         * leaves the manager silent.
         */
        public PermissionsManager build() {
            mPermissionsManager = new PermissionsManager(mActivity);
            mPermissionsManager.addArrayListItem(modelArrayList);
            mPermissionsManager.listerner(mCallback);
            return mPermissionsManager;
        }
    }
}
