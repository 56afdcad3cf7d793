/*
 * Runs a runtime-permission request flow for an Activity, then runs certification and payment
 * setup after it. For game apps, checkRequestPermission passes through a chain of gates: an
 * earlier request, launch-day limits, online config, SDK level, region, a two-day frequency window
 * and whether anything is denied. If all pass, it blocks touches with a full-screen view and
 * requests permissions two seconds later. Other apps go straight to setup and request later
 * through requestPermission. A shared CommonPermissionHelper asks for the permissions, while a
 * banner over the activity names the permission in progress; when the helper reports back, the
 * time is saved, the banner is hidden and setup runs.
 */
package com.weltaria.third.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.managers.CertificationManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PermissionRequestManager;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.managers.PrivacyV2Manager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.permission.CommonPermissionHelper;
import com.weltaria.common.permission.CommonPermissionInterface;
import com.weltaria.common.permission.Permissions;
import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.LocationUtils;
import com.weltaria.common.utils.PreVersionHelper;
import com.weltaria.common.utils.SharedPreferencesUtil;

/**
 * Every entry point reads mActivity, which only checkRequestPermission sets. requestPermission
 * called before it returns at the Activity guard in requestAppPermission.
 */
@Keep
public class PermissionRequestManagerImp implements PermissionRequestManager {

    /**
     * Full-screen view that swallows every touch while a game's permission request is pending; it
     * is cleared to null only after its delayed removal runs.
     */
    private View interruptView;

    /**
     * Set once the day-limit config has produced a non-negative value, so later checks skip
     * reading the config and launch days again.
     */
    private boolean haveCheckConfig = false;
    /**
     * Cached result of the launch-day comparison; once true, every later gated request stops at
     * the second check.
     */
    private boolean isInLimit = false;
    /**
     * Set when the configured day limit is negative, which turns off gated requests for this
     * instance.
     */
    private boolean notNeedShow = false;
    /**
     * Guards initGameCert so certification starts at most once.
     */
    private boolean haveInitCertification = false;
    /**
     * Guards initPayManager so payment setup runs at most once.
     */
    private boolean haveInitPayManager = false;
    /**
     * Set by startRequestPermission, so any gated request after the first stops at the first check
     * in checkInitIsInLimit.
     */
    private boolean haveDoRequest = false;
    /**
     * Created lazily by initPermissionHelper and bound to whichever Activity mActivity held at
     * that moment; later calls reuse it.
     */
    private CommonPermissionHelper mPermissionHelper;
    private Activity mActivity;
    private View topDesc;
    private TextView permissionNameTv;
    private TextView permissionContentTv;
    /**
     * Used both as the fallback launch-day limit and as the length, in days, of the
     * frequency-control window in isAtPermissionFrequencyControl.
     */
    public static final int DEFAULT_LIMIT_DAYS = 2;
    /**
     * Read by checkCurPermission: true shows the banner for the current permission, false hides
     * it.
     */
    public boolean needShowTips = false;
    /**
     * Default banner titles, indexed 0 phone, 1 storage, 2 location, matching the remapped
     * textIndex in checkCurPermission.
     */
    private final String[] permissionNames = new String[]{"电话权限", "存储权限", "位置权限"};
    private final String[] permissionContents = new String[]{
            "请求获取您的设备唯一标识信息，读取电话状态\n目的是监测App用户异常、关联用户行为，保障网络和运营的安全",
            "请求申请读写外部存储器权限\n目的是在游戏中保存您的游戏数据并存储",
            "请求获取您的位置权限\n目的是为了给您提供更优质有用的服务"
    };
    /**
     * Same order as permissionContents; checkCurPermission picks this table when the app is not a
     * game.
     */
    private final String[] appPermissionContents = new String[]{
            "请求获取您的设备唯一标识信息，读取电话状态\n目的是监测App用户异常、关联用户行为，保障网络和运营的安全",
            "请求申请读写外部存储器权限\n目的是在应用中保存您的应用数据并存储",
            "请求获取您的位置权限\n目的是为了给您提供更优质有用的服务"
    };
    /**
     * Caller-supplied interface from requestPermission; when set, it replaces the default
     * permission list and gets the denied-permissions result.
     */
    private CommonPermissionInterface mPermissionInterface = null;
    /**
     * Caller-supplied banner texts, one per entry of mPermissionInterface.getPermissions() at the
     * same index, each holding a title and a description separated by a space.
     */
    private String[] curPermissionTitleDesc = null;

    /**
     * Preferences key for the time of the last finished request, stored in seconds since the
     * epoch.
     */
    public static final String PERMISSION_LAST_REQUEST_TIME = "game_permission_last_request_time";//上次请求权限时间

    @Override
    public void checkRequestPermission(Activity activity) {
        // Stored before branching because both paths, and every later call, use this Activity.
        this.mActivity = activity;
        // 游戏单独处理，部分特殊游戏，使用该处理
        if (UserAppHelper.getInstance().isGameApp()) {
            requestGamePermission();
        } else {
            initAfterPermission();
        }
    }

    @Override
    public void requestPermission(CommonPermissionInterface cpi) {
        // Ungated request: skips checkInitIsInLimit entirely and asks at once.
        requestAppPermission(cpi, false);
    }

    @Override
    public void requestPermissionWithFrequencyLimit(CommonPermissionInterface cpi) {
        // Gated request: goes through the same checks as the game flow before asking.
        requestAppPermission(cpi, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionHelper != null) {
            // Results that arrive before the helper exists are dropped.
            mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns true when the request must not go ahead now; false means every gate passed and
     * denied permissions exist. Some true branches also run initAfterPermission, so setup is not
     * held back, while the first three and the region branch return without it.
     */
    private boolean checkInitIsInLimit() {
        if (haveDoRequest) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "haveDoRequest");
            return true;
        }
        if (isInLimit) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "启动天数小于限制天数，不申请权限");
            return true;
        }
        if (notNeedShow) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "在线配置天数小于1，不在游戏页申请权限");
            return true;
        }
        // Before Android 6.0 permissions are granted at install, so setup runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "不需要申请权限");
            initAfterPermission();
            return true;
        }
        if (!LocationUtils.isLocalConfigInChina()) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "google 不需要申请权限");
            return true;
        }
        // The frequency check comes before the helper is created, so a recent request avoids
        // building it.
        if (isAtPermissionFrequencyControl()) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "权限申请控制频率范围内");
            initAfterPermission();
            return true;
        }

        // Must run before getDeniedPermissions, since the helper may not exist yet.
        initPermissionHelper();

        // 是否有缺失的权限
        String[] deniedPermissions = mPermissionHelper.getDeniedPermissions();
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "没有需要申请的权限");
            initAfterPermission();
            return true;
        }

        if (!haveCheckConfig) {
            // Local constant first, with a negative value reset to the default of 2; a non-empty
            // online value below then replaces it.
            int limitDays = ConstantReader.getAdsContantValueInt("ConstPermissionLimitDays", DEFAULT_LIMIT_DAYS);
            if (limitDays < 0) {
                limitDays = DEFAULT_LIMIT_DAYS;
            }
            String delayTime = DBTOnlineConfigAgent.getConfigParams("OnlinePermissionLimitDays");
            if (!TextUtils.isEmpty(delayTime)) {
                try {
                    // Example: online "3" gives 3; a non-number such as "x" gives -1, which the
                    // check below turns into notNeedShow.
                    limitDays = Integer.parseInt(delayTime);
                    DBTLogger.LogD("DBT-PermissionRequestManager", "获取到在线参数配置的延时时长delayTime：" + limitDays);
                } catch (Exception e) {
                    DBTLogger.LogE("DBT-PermissionRequestManager", "在线参数配置异常：" + delayTime);
                    limitDays = -1;
                    e.printStackTrace();
                }
            }
            //如果在线时间为小于0天时，不进行权限申请
            if (limitDays < 0) {
                notNeedShow = true;
                DBTLogger.LogD("DBT-PermissionRequestManager", "在线配置天数小于0，不在游戏页申请权限");
                initAfterPermission();
                return true;
            }
            // Set only after the limit is known to be non-negative, so a negative limit is handled
            // by notNeedShow instead.
            haveCheckConfig = true;
            int launchDay = AppLuncherDayUtil.getInstance().getLauncherDays(UserAppHelper.curApp());
            // Example: limitDays 3 and launchDay 1 gives 1 < 3, so no request; with launchDay 3
            // the check fails and the method returns false.
            if (launchDay < limitDays) {
                isInLimit = true;
                DBTLogger.LogE("DBT-PermissionRequestManager", "启动天数小于限制天数，不申请权限..launchDay>" + launchDay + "<.limitDays..>" + limitDays);
                // 启动天数小于限制天数时，没有申请权限，清空频率控制记录时间
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DBTLogger.LogD("DBT-PermissionRequestManager", "清空记录时间");
                        if (!PreVersionHelper.getUseAppCommonInfoPage()) {
                            DBTClient.getManager(PrivacyManager.class).emptyPermissionFrequencyControl();
                        } else {
                            DBTClient.getManager(PrivacyV2Manager.class).emptyPermissionFrequencyControl();
                        }
                    }
                }, 1000);
                initAfterPermission();
                return true;
            }
        }
        return false;
    }

    // 游戏请求权限处理
    private void requestGamePermission() {
        DBTLogger.LogD("DBT-PermissionRequestManager", "游戏开始检查权限申请");

        if (checkInitIsInLimit()) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "checkInitIsInLimit");
            return;
        }
        // 添加点击拦截
        addInterruptView();
        // 初始化头部提示
        initTopDescView();
        // 设置监听
        setLifecycleListener();

        // 第一场景请求权限
        delayToRequestPermission();
    }

    // 应用申请权限处理
    private void requestAppPermission(CommonPermissionInterface cpi, boolean needFrequencyLimit) {
        if (mActivity == null || mActivity.isFinishing()) {
            DBTLogger.LogE("DBT-PermissionRequestManager", "activity  为空 或 正在结束");
            return;
        }
        DBTLogger.LogD("DBT-PermissionRequestManager", "应用开始检查权限申请");

        if (needFrequencyLimit && checkInitIsInLimit()) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "checkInitIsInLimit");
            return;
        }

        initPermissionHelper();
        this.mPermissionInterface = cpi;
        // Read once per request; checkCurPermission pairs these texts with the interface's
        // permission list by index.
        this.curPermissionTitleDesc = mPermissionInterface.getPermissionsTitleAndDesc();
        //初始化头部提示
        initTopDescView();
        // 设置监听
        setLifecycleListener();
        // 直接请求权限
        startRequestPermission();
    }

    /**
     * 添加监听，用于显示当前权限请求的提示
     */
    private void setLifecycleListener() {
        // Outside the local config region, neither the banner nor this listener is set up.
        if (LocationUtils.isLocalConfigInForeign()) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "in Foreign not set listener");
            return;
        }
        // Each call registers one more callback on the Application, and each callback fires for
        // every activity, not only mActivity.
        UserAppHelper.curApp().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                DBTLogger.LogD("DBT-PermissionRequestManager", "onActivityResumed");
                // 查看当前权限
                checkCurPermission();
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                DBTLogger.LogD("DBT-PermissionRequestManager", "onActivityPaused");
                // 查看当前权限
                checkCurPermission();
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    // 第一场景请求权限
    private void delayToRequestPermission() {
        // 延时2秒后请求权限
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                // 申请所有权限
                startRequestPermission();
            }
        }, 2000);

    }

    /**
     * 申请权限
     */
    private void startRequestPermission() {
        DBTLogger.LogD("DBT-PermissionRequestManager", "开始申请权限");
        // Set first, so any gated call made while the dialog is showing stops at the first check.
        haveDoRequest = true;
        // 显示头部提示
        needShowTips = true;
        mPermissionHelper.requestPermissions();
        // 查看当前权限
        checkCurPermission();
    }

    // 初始化头部提示
    private void initTopDescView() {
        if (LocationUtils.isLocalConfigInForeign()) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "in Foreign not init top view");
            return;
        }
        DBTLogger.LogD("DBT-PermissionRequestManager", "initTopDescView");

        // Layout and view ids are looked up by resource name at runtime instead of through R
        // constants.
        int topPermissionView = CtUrlHelper.getIdByName("layout", "top_permission_desc");
        topDesc = View.inflate(mActivity, topPermissionView, null);
        int permissionNameId = CtUrlHelper.getIdByName("id", "permission_name_tv");
        int permissionContentId = CtUrlHelper.getIdByName("id", "permission_content_tv");
        permissionNameTv = topDesc.findViewById(permissionNameId);
        permissionContentTv = topDesc.findViewById(permissionContentId);
        // Added hidden; only checkCurPermission makes it visible, and only when both texts are
        // found.
        topDesc.setVisibility(View.GONE);
        // addContentView stacks the banner over the existing content at the top, full width and
        // only as tall as it needs.
        mActivity.addContentView(topDesc, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        DBTLogger.LogD("DBT-PermissionRequestManager", "addContentView.....");
    }

    // 此次授权时是否至于频率控制范围
    private boolean isAtPermissionFrequencyControl() {
        long second = SharedPreferencesUtil.getInstance().getLong(PERMISSION_LAST_REQUEST_TIME, 0);
        DBTLogger.LogD("DBT-PermissionRequestManager", "isAtPermissionFrequencyControl second == " + second);
        boolean inControl = false;
        if (second > 0) {
            // Both times are in seconds; hours are floored before days. Example: 100000 s ago
            // gives 27 h and then 1 day, in control; 200000 s ago gives 55 h and then 2 days, not
            // in control.
            long dayDiff = (System.currentTimeMillis() / 1000 - second) / 3600L / 24L;
            DBTLogger.LogD("DBT-PermissionRequestManager", "isAtPermissionFrequencyControl diff day == " + dayDiff);
            // dayDiff >= 0 keeps a stored time in the future, such as after a clock change, from
            // counting as in control.
            inControl = dayDiff >= 0 && dayDiff < DEFAULT_LIMIT_DAYS;
        }
        return inControl;
    }

    private void initPermissionHelper() {
        if (mPermissionHelper != null) {
            return;
        }
        // The adapter reads mPermissionInterface on every call, so a client interface set after
        // creation still changes the permission list and receives results.
        mPermissionHelper = new CommonPermissionHelper(mActivity, new CommonPermissionInterface() {
            @Override
            public String[] getPermissions() {
                String[] permissions = Permissions.getPermissions();
                if (mPermissionInterface != null) {
                    permissions = mPermissionInterface.getPermissions();
                }
                if (permissions.length > 0) {
                    for (int index = 0; index < permissions.length; index++) {
                        String permission = permissions[index];
                        DBTLogger.LogD("DBT-PermissionRequestManager", "需要申请的权限:" + permission);
                    }
                }
                return permissions;
            }

            @Override
            public void deniedPermissionsCallback(String[] deniedPermissions) {
                if (deniedPermissions == null || deniedPermissions.length == 0) {
                    DBTLogger.LogD("DBT-PermissionRequestManager", "全部授权成功");
                } else {
                    DBTLogger.LogD("DBT-PermissionRequestManager", "权限有缺失");
                }
                // 隐藏头部提示
                hideTips();
                // 请求完毕，记录时间
                SharedPreferencesUtil.getInstance().setLong(PERMISSION_LAST_REQUEST_TIME, System.currentTimeMillis() / 1000);
                // 权限回调
                UserAppHelper.getInstance().doPermissionCallback();
                // 游戏先除权限初始化外的初始化
                initAfterPermission();
                // 回调客户端是否权限不足处理
                if(mPermissionInterface != null){
                    mPermissionInterface.deniedPermissionsCallback(deniedPermissions);
                }
            }

            @Override
            public String[] getPermissionsTitleAndDesc() {
                // Returns null because this adapter's banner texts come from
                // curPermissionTitleDesc and the default tables instead.
                return null;
            }
        });
    }

    // 先除权限初始化外的初始化
    private void initAfterPermission() {
        // 初始化实名信息
        initGameCert();
        // 初始化支付
        initPayManager();
        // 在权限处理完后，移除点击拦截
        removeInterruptView();
    }

    // 初始化实名信息
    private void initGameCert() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (haveInitCertification) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "已经初始化实名，不再初始化");
            return;
        }
        DBTLogger.LogD("DBT-PermissionRequestManager", "初始化实名认证");
        haveInitCertification = true;
        DBTClient.getManager(CertificationManager.class).startCheck(this.mActivity);
    }

    // 初始化支付
    private void initPayManager() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (haveInitPayManager) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "已经初始化 PayManager，不再初始化");
            return;
        }
        DBTLogger.LogD("DBT-PermissionRequestManager", "初始化 PayManager");
        haveInitPayManager = true;
        // Runs after initGameCert within initAfterPermission, on the same Activity.
        PayManagerTemplate.getInstance().initInGameFirstSceneLoadEnd(this.mActivity);
    }

    // 查看当前权限
    private void checkCurPermission() {
        DBTLogger.LogD("DBT-PermissionRequestManager", "....checkCurPermission");
        // Null when the banner was never built, as in the foreign region or before
        // initTopDescView.
        if (topDesc == null) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "onResume....topDesc  null..");
            return;
        }
        //判断是否已经显示权限描述视图了
        if (needShowTips) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "onResume....show.>");
            if (mPermissionHelper != null) {
                String curPermissionName = mPermissionHelper.getCurPermissionName();
                DBTLogger.LogD("DBT-PermissionRequestManager", "onResume....show:" + curPermissionName);
                String permissionName = null;
                String permissionDesc = null;

                // 使用客户端配置的权限标题与描述
                if (mPermissionInterface != null && curPermissionTitleDesc != null && curPermissionTitleDesc.length > 0) {
                    int permissionIndex = -1;
                    // 通过具体的权限，查具体需要申请的权限

                    String[] permissions = mPermissionInterface.getPermissions();
                    // Finds the index of the current permission in the client's list; that index
                    // then picks the matching entry in curPermissionTitleDesc.
                    for (int index = 0; index < permissions.length; index++) {
                        String permission = permissions[index];
                        if (permission.equals(curPermissionName)) {
                            permissionIndex = index;
                            break;
                        }
                    }

                    // 按内容分割权限标题与内文
                    if (permissionIndex != -1 && permissionIndex < curPermissionTitleDesc.length) {
                        // Needs exactly one space. Example: "Storage SaveData" gives title
                        // "Storage" and description "SaveData", but "Storage Saves data" splits
                        // into three parts and the banner is hidden.
                        String[] titleDesc = curPermissionTitleDesc[permissionIndex].split(" ");
                        if (titleDesc.length == 2) {
                            permissionName = titleDesc[0];
                            permissionDesc = titleDesc[1];
                        }
                    }
                } else {
                    int textIndex = -1;
                    // Temporary codes: phone 0, read storage 1, write storage 2, fine location 3;
                    // any other permission stays -1.
                    switch (curPermissionName) {
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            textIndex = 1;
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            textIndex = 2;
                            break;

                        case Manifest.permission.READ_PHONE_STATE:
                            textIndex = 0;
                            break;
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            textIndex = 3;
                            break;
                    }

                    // 存储与电话权限 默认配置
                    switch (textIndex) {
                        case 0:

                            break;
                        case 1:
                        case 2:
                            textIndex = 1;
                            break;
                        case 3:
                            textIndex = 2;
                            break;
                        default:
                            textIndex = -1;
                    }

                    if (textIndex != -1) {
                        permissionName = permissionNames[textIndex];
                        if (UserAppHelper.getInstance().isGameApp()) {
                            permissionDesc = permissionContents[textIndex];
                        } else {
                            permissionDesc = appPermissionContents[textIndex];
                        }
                    }
                }

                // Missing texts hide the banner instead of showing a blank one.
                if (TextUtils.isEmpty(permissionName) || TextUtils.isEmpty(permissionDesc)) {
                    DBTLogger.LogD("DBT-PermissionRequestManager", "当前权限未配置描述，隐藏权限描述..>" + curPermissionName);
                    topDesc.setVisibility(View.GONE);
                } else {
                    DBTLogger.LogD("DBT-PermissionRequestManager", "onResume....show:" + permissionName + "<.permissionDesc.>" + permissionDesc);
                    topDesc.setVisibility(View.VISIBLE);
                    permissionNameTv.setText(permissionName);
                    permissionContentTv.setText(permissionDesc);
                }
            }
        } else {
            DBTLogger.LogD("DBT-PermissionRequestManager", "onResume....hide");
            topDesc.setVisibility(View.GONE);
        }
    }

    // 隐藏头部提示
    public void hideTips() {
        // Cleared first so a lifecycle refresh during this call hides the banner instead of
        // showing it again.
        needShowTips = false;
        if (topDesc != null) {
            DBTLogger.LogD("DBT-PermissionRequestManager", "....hideTips");
            topDesc.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化时添加点击事件拦截View
     */
    public void addInterruptView() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Added at most once; the view is cleared only after its delayed removal runs.
        if (interruptView != null) {
            return;
        }
        DBTLogger.LogD("DBT-PermissionRequestManager", "addInterruptView");
        interruptView = new View(mActivity);
        interruptView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DBTLogger.LogD("DBT-PermissionRequestManager", "onTouch");
                return true;
            }
        });
        // Added last, so it sits above the content and the banner and covers the whole window.
        mActivity.addContentView(interruptView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 延时移除点击事件拦截View
     */
    private void removeInterruptView() {
        DBTLogger.LogD("DBT-PermissionRequestManager", "removeInterruptView");
        if (interruptView != null) {
            // Removal waits 500 ms after permission handling ends. The field is cleared only then,
            // so calls during the delay schedule further removals, which find it cleared.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interruptView == null) {
                        return;
                    }
                    ViewGroup parentView = (ViewGroup) interruptView.getParent();
                    // The view may already be detached.
                    if (parentView != null) {
                        DBTLogger.LogD("DBT-PermissionRequestManager", "remove success");
                        parentView.removeView(interruptView);
                    }
                    interruptView = null;
                }
            }, 500);
        }
    }

}
