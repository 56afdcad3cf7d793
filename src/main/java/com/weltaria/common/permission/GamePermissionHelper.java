/*
 * Runs a one-dialog-at-a-time permission chain that ends in a plain pass or fail.
 * requestPermissions filters the PermissionInterface list and asks for the first entry; the
 * activity passes each result to requestPermissionsResult, which asks for the next entry until the
 * queue is used up. It then calls requestPermissionsSuccess if no answer in the chain was a
 * denial, and requestPermissionsFail otherwise. When nothing is left to ask, success is reported
 * without a dialog. Dialog counts stored in SharedPreferences decide which permissions later runs
 * skip.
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

public class GamePermissionHelper {

    public static final String TAG = "DBT-GamePermissionHelper";
    /**
     * Counts are stored under this prefix followed by the permission name; CommonPermissionHelper
     * uses the same prefix, so both helpers read and raise the same keys.
     */
    public static String SP_KEY_PERMISSIONS_DIALOG_NUM = "showNum_";//权限弹框的次数
    private final Activity mActivity;
    /**
     * Queue entry most recently asked; it is not cleared when a new chain starts.
     */
    private String curRequestPermission;

    /**
     * Queue with one entry per dialog, rebuilt by each requestPermissions call.
     */
    private final ArrayList<String> deniedPermissions = new ArrayList<>();

    /**
     * Index into the queue of the entry whose result is awaited.
     */
    private int curPermissionIndex = 0;
    private final PermissionInterface mPermissionInterface;
    /**
     * Reset to true at the start of each chain; any denial in that chain sets it to false.
     */
    boolean isAllGranted = true;

    public GamePermissionHelper(@NonNull Activity activity, PermissionInterface permissionsInterface) {
        mActivity = activity;
        mPermissionInterface = permissionsInterface;
        log("初始化完成");
    }

    /**
     * Keeps the not-granted permissions reported by PermissionUtil, minus those already asked for
     * which Android now offers no rationale; a null from PermissionUtil is passed through.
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

            // Example: a count of 2 with no rationale drops the permission; a count of 0 keeps it
            // whatever the rationale says.
            if (dialogShowNum != 0 && canRepeatLast == false) {
                removeList.add(permission);
            }
        }

        deniedPermissionsList.removeAll(removeList);
        String[] left = deniedPermissionsList.toArray(new String[0]);
        DBTLogger.LogD(TAG, "left..size...>" + left.length);

        return left;
    }

    public void requestPermissions() {
        curPermissionIndex = 0;
        isAllGranted = true;

        String[] deniedPermissions = getDeniedPermissions();
        // Success here only means no dialog is needed; permissions dropped by getDeniedPermissions
        // are still not granted.
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            mPermissionInterface.requestPermissionsSuccess();
            return;
        }
        this.deniedPermissions.clear();
        this.deniedPermissions.addAll(Arrays.asList(deniedPermissions));

        if (PreVersionHelper.getUseAppCommonInfoPage()) {
            this.deniedPermissions.remove(Manifest.permission.CAMERA);
        }

        // WRITE is dropped whenever READ is queued, because every storage entry asks for both;
        // example: [WRITE, READ, CAMERA] becomes [READ, CAMERA].
        if (this.deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
            this.deniedPermissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Likewise COARSE is dropped when FINE is queued, because every location entry asks for
        // both.
        if (this.deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
            this.deniedPermissions.remove(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The queue can be empty here when CAMERA was its only entry.
        if (this.deniedPermissions.size() > 0) {
            doRequestItemPermission(this.deniedPermissions.get(0));
        } else {
            mPermissionInterface.requestPermissionsSuccess();
        }
    }

    /**
     * Any entry whose name contains EXTERNAL_STORAGE asks for READ and WRITE together, and any
     * _LOCATION entry asks for FINE and COARSE, whether or not both were denied.
     */
    private void doRequestItemPermission(final String permiName) {
        curRequestPermission = permiName;

        String[] requests = new String[]{permiName};
        if (permiName.contains("EXTERNAL_STORAGE")) {
            requests = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else if (permiName.contains("_LOCATION")) {
            requests = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }
        // The code comes from the interface, and requestPermissionsResult compares results against
        // the same getter.
        PermissionUtil.requestPermissions(mActivity, requests, mPermissionInterface.getPermissionsRequestCode());
    }

    /**
     * 是否跳过申请
     *
     * @return boolean
     */
    private boolean doRequestPermis(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // A true result means the next request was already issued. Results of the current dialog
        // are recorded after it, and any denial clears isAllGranted.
        log("开始 doRequestPermis：" + curPermissionIndex + "<deniedPermissions.size()>" + deniedPermissions.size());
        // Raising the index first makes it a count of answered dialogs: with a queue of 2, the
        // first result gives 1 (ask entry 1) and the second gives 2, which equals the size and
        // ends the chain.
        curPermissionIndex++;
        if (curPermissionIndex < deniedPermissions.size()) {//不是最后一个
            log("开始申请：" + deniedPermissions.get(curPermissionIndex));
            doRequestItemPermission(deniedPermissions.get(curPermissionIndex));

            for (int i = 0; i < grantResults.length; i++) {
                int grant = grantResults[i];
                // Only a denial touches the flag, so one denial anywhere in the chain decides the
                // final outcome.
                if(grant == PackageManager.PERMISSION_DENIED) isAllGranted = false;
                onEventPermissionResult(permissions[i], grant);
            }
            return true;
        } else if (curPermissionIndex == deniedPermissions.size()) { // end
            for (int i = 0; i < grantResults.length; i++) {
                int grant = grantResults[i];
                if(grant == PackageManager.PERMISSION_DENIED) isAllGranted = false;
                onEventPermissionResult(permissions[i], grant);
            }
        }
        return false;
    }

    /**
     * Returns true only when this result ended the chain and success or fail was reported; another
     * request code, or more dialogs still to come, gives false.
     */
    public boolean requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        log("申请权限回调回调1");

        boolean handle = false;
        if (requestCode == mPermissionInterface.getPermissionsRequestCode()) {
            boolean skip = doRequestPermis(permissions, grantResults);
            if (skip) {
                log("申请权限回调回调2");
                return false;
            } else {
                log("申请权限回调回调3");
                handle = true;

                // The flag covers every dialog in the chain; e.g. a granted storage pair followed
                // by a denied CAMERA ends in requestPermissionsFail.
                if(isAllGranted) {
                    log("已全部授权");
                    mPermissionInterface.requestPermissionsSuccess();
                } else {
                    log("权限有缺失");
                    mPermissionInterface.requestPermissionsFail();
                }
            }
        }

        return handle;
    }

    /**
     * Returns the queue entry most recently asked, or "" if none was; for a merged pair this is
     * READ or FINE alone.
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
     * the new count, e.g. count 1 after a first answer.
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
     * A permission that was never asked reads as 0, which keeps it in getDeniedPermissions.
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
