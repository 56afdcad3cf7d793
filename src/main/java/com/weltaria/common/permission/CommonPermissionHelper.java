/*
 * Asks for Android runtime permissions one dialog at a time and reports which names the user
 * denied. requestPermissions filters the list from CommonPermissionInterface, merges storage and
 * location pairs into single queue entries and asks for the first entry. The activity must pass
 * each result to requestPermissionsResult, which asks for the next entry until the queue is used
 * up and then hands the denied names to deniedPermissionsCallback. Per-permission dialog counts
 * are kept in SharedPreferences and decide which permissions later runs skip. Chain state lives in
 * fields that each requestPermissions call resets.
 */
package com.weltaria.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.PreVersionHelper;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CommonPermissionHelper {

    /**
     * The full key is this prefix followed by the permission name, e.g. the prefix plus
     * "android.permission.CAMERA".
     */
    public static String SP_KEY_PERMISSIONS_DIALOG_NUM = "showNum_";//权限弹框的次数
    /**
     * requestPermissionsResult ignores results that carry any other request code.
     */
    private static final int REQUEST_PERMISSION_CODE = 2433;

    public static final String TAG = "DBT-CommonPermissionHelper";
    private final Activity mActivity;
    private final CommonPermissionInterface mPermissionInterface;
    /**
     * Names denied in the current chain, reported when it ends; separate from deniedPermissions,
     * which is the queue of names still to ask.
     */
    private final List<String> deniedPermissionList = new ArrayList<>();
    private String curRequestPermission;
    /**
     * These flags are set from the queue before WRITE or COARSE is merged away, so
     * doRequestItemPermission still knows which members of each pair were denied.
     */
    private boolean isContainWrite;
    private boolean isContainRead;
    private boolean isContainFine;
    private boolean isContainCoarse;

    /**
     * Index into deniedPermissions of the entry whose result is awaited.
     */
    private int curPermissionIndex = 0;
    /**
     * Queue with one entry per dialog, rebuilt by each requestPermissions call.
     */
    private final ArrayList<String> deniedPermissions = new ArrayList<>();

    public CommonPermissionHelper(@NonNull Activity activity, CommonPermissionInterface permissionsInterface) {
        mActivity = activity;
        mPermissionInterface = permissionsInterface;
    }

    /**
     * Keeps the not-granted permissions reported by PermissionUtil, minus those that already had a
     * dialog and for which Android now offers no rationale; a null from PermissionUtil is passed
     * through.
     */
    public String[] getDeniedPermissions() {
        String[] permissions = mPermissionInterface.getPermissions();
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, permissions);
        if (deniedPermissions == null) {
            return null;
        }
        List<String> deniedPermissionsList = new ArrayList<>(Arrays.asList(deniedPermissions));

        List<String> removeList = new ArrayList<>();
        for (int i = 0; i < deniedPermissionsList.size(); i++) {
            String permission = deniedPermissionsList.get(i);
            boolean canRepeatLast = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
            int dialogShowNum = getPermissionDialogNum(permission);
            log("canRepeatLast..>" + permission + "<..>" + canRepeatLast + "<>" + dialogShowNum);

            // Example: count 1 with no rationale is dropped; count 0 with no rationale, the state
            // before a first ask, is kept; count 3 with a rationale is kept.
            if (dialogShowNum != 0 && canRepeatLast == false) {
                removeList.add(permission);
            }
        }

        deniedPermissionsList.removeAll(removeList);
        String[] left = deniedPermissionsList.toArray(new String[0]);
        log("left..size...>" + left.length);

        return left;
    }

    public void requestPermissions() {
        // Resetting here lets one helper run several chains; otherwise denials from an earlier
        // chain would be reported again.
        curPermissionIndex = 0;
        curRequestPermission = "";
        deniedPermissionList.clear();

        String[] deniedPermissions = getDeniedPermissions();
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            // Nothing left to ask: report right away, with no denials.
            mPermissionInterface.deniedPermissionsCallback(getDeniedPermissionList());
            return;
        }
        this.deniedPermissions.clear();
        this.deniedPermissions.addAll(Arrays.asList(deniedPermissions));

        // When this flag is on, CAMERA is never asked here and so never shows up among the
        // reported denials.
        if (PreVersionHelper.getUseAppCommonInfoPage()) {
            this.deniedPermissions.remove(Manifest.permission.CAMERA);
        }

        isContainWrite = this.deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        isContainRead = this.deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE);
        isContainFine = this.deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION);
        isContainCoarse = this.deniedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION);

        // Example: queue [READ, WRITE, CAMERA] becomes [READ, CAMERA]; the READ entry later asks
        // for READ and WRITE in one dialog, so the queue length equals the number of dialogs.
        if(isContainWrite && isContainRead)
            this.deniedPermissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Likewise FINE stays as the single entry for a denied fine-plus-coarse pair.
        if(isContainFine && isContainCoarse)
            this.deniedPermissions.remove(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The queue can be empty here when CAMERA was its only entry.
        if (this.deniedPermissions.size() > 0) {
            doRequestItemPermission(this.deniedPermissions.get(0));
        } else {
            mPermissionInterface.deniedPermissionsCallback(getDeniedPermissionList());
        }
    }

    /**
     * Copies into a new array, so the callback gets the names as they were when the chain ended.
     */
    private String[] getDeniedPermissionList() {
        return deniedPermissionList.toArray(new String[0]);
    }

    /**
     * Asks for one queue entry; storage and location entries are expanded from the flags. Example:
     * with READ and WRITE both denied, the READ entry asks for READ then WRITE; with only WRITE
     * denied, the WRITE entry asks for WRITE alone.
     */
    private void doRequestItemPermission(final String permiName) {
        curRequestPermission = permiName;

        String[] requests = new String[]{permiName};
        if (permiName.contains("_EXTERNAL_STORAGE")) {
            if (isContainWrite && isContainRead)
                requests = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            else if (isContainWrite) {
                requests = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            } else {
                requests = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
            }
        } else if (permiName.contains("_LOCATION")) {
            if (isContainCoarse && isContainFine)
                requests = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
            else if (isContainCoarse) {
                requests = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
            } else {
                requests = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
            }
        }
        // The chain goes on only when the caller passes the resulting callback to
        // requestPermissionsResult with this same code.
        PermissionUtil.requestPermissions(mActivity, requests, REQUEST_PERMISSION_CODE);
    }

    /**
     * 是否跳过申请
     *
     * @return boolean
     */
    private boolean doRequestPermis(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // A true result means another request was just issued and the chain goes on. The next
        // dialog is started before this result is recorded. Both branches record denials and raise
        // the counts.
        log("开始 doRequestPermis：" + curPermissionIndex + "<deniedPermissions.size>" + deniedPermissions.size());
        // Raising the index first makes it a count of answered dialogs: with a queue of 3, the
        // first result gives 1 (ask entry 1), the second 2 (ask entry 2), the third 3, which
        // equals the size and ends the chain.
        curPermissionIndex++;
        if (curPermissionIndex < deniedPermissions.size()) {
            log("开始申请：" + deniedPermissions.get(curPermissionIndex));
            doRequestItemPermission(deniedPermissions.get(curPermissionIndex));

            for (int i = 0; i < grantResults.length; i++) {
                int grant = grantResults[i];
                if (grant == PackageManager.PERMISSION_DENIED) {
                    // permissions and grantResults are parallel arrays from the system, so index i
                    // pairs each name with its result.
                    deniedPermissionList.add(permissions[i]);
                }
                onEventPermissionResult(permissions[i], grant);
            }
            return true;
        } else if (curPermissionIndex == deniedPermissions.size()) { // end
            for (int i = 0; i < grantResults.length; i++) {
                int grant = grantResults[i];
                if (grant == PackageManager.PERMISSION_DENIED) {
                    deniedPermissionList.add(permissions[i]);
                }
                onEventPermissionResult(permissions[i], grant);
            }
        }
        return false;
    }

    /**
     * Returns true only when this result ended the chain and the callback fired; another request
     * code, or more dialogs still to come, gives false.
     */
    public boolean requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        log("申请权限回调回调1");
        boolean handle = false;
        if (requestCode == REQUEST_PERMISSION_CODE) {
            boolean skip = doRequestPermis(permissions, grantResults);
            if (skip) {
                log("申请权限回调回调2");
                return false;
            } else {
                log("申请权限回调回调3");
                handle = true;
                mPermissionInterface.deniedPermissionsCallback(getDeniedPermissionList());
            }
        }
        return handle;
    }

    /**
     * Returns the queue entry most recently asked, or "" before any ask; for a merged pair this is
     * the single entry (READ or FINE), not every name in that dialog.
     */
    public String getCurPermissionName() {
        if (curRequestPermission == null || TextUtils.isEmpty(curRequestPermission)) {
            return "";
        }
        return curRequestPermission;
    }

    /**
     * Every answered permission, granted or not, raises its stored count, which
     * getDeniedPermissions reads later; only a grant sends app_permission_agree with the name and
     * the new count. Example: a first answer moves the count from 0 to 1 and reports count 1.
     */
    private void onEventPermissionResult(String permiName, int grant) {
        int num = getPermissionDialogNum(permiName);
        num++;
        setPermissionDialogNum(permiName, num);

        if (grant == PackageManager.PERMISSION_GRANTED) {
            log("触发了app_permission_agree 权限：" + permiName + " dialog次数：" + num);
            HashMap<String, Object> map = new HashMap<>();
            map.put("name", permiName);
            map.put("count", num);
            StatisticUtils.onNewEvent("app_permission_agree", map);
        }
    }

    /**
     * A permission that was never asked reads as 0, which keeps it in getDeniedPermissions even
     * when Android shows no rationale.
     */
    private int getPermissionDialogNum(String permName) {
        return SharedPreferencesUtil.getInstance().getInt(SP_KEY_PERMISSIONS_DIALOG_NUM + permName, 0);
    }

    private void setPermissionDialogNum(String permName, int num) {
        log("记录权限弹框次数  权限：" + permName + " 次数：" + num);
        SharedPreferencesUtil.getInstance().setInt(SP_KEY_PERMISSIONS_DIALOG_NUM + permName, num);
    }

    private void log(String msg) {
        DBTLogger.LogD(TAG, msg);
    }
}
