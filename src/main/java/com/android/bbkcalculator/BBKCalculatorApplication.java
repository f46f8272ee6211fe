/*
 * Application subclass that holds process-wide state: a static instance set in onCreate, static
 * flags with paired accessors, theme colours, cached typefaces, a network request queue and a key
 * cipher. onCreate sets the instance first, loads typefaces, starts the SDKs and background tasks,
 * records the previous app version and resolves theme colours last. onConfigurationChanged
 * re-reads the fold state, orientation, freeform level and theme colours. It compares the fold
 * state with the one stored in shared preferences, so a registered listener hears about fold
 * changes. Typefaces, the request queue and the cipher are created on first use and reused after
 * that.
 */
package com.android.bbkcalculator;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.FtBuild;

import app.ui.DnsHurlStack;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import com.bbk.cloud.backupsdk.open.BBKCloudBackupSDK;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.httpdns.HttpDnsService;
import com.vivo.seckeysdk.SecurityKeyCipher;

import callback.ToggleListener;

import calculator.backup.BackupHandlerImpl;

import app.util.ThreadPoolManager;
import app.util.CalculatorUtils;
import app.util.MaterialUtils;
import app.util.ReflectUtils;
import app.util.SpUtils;
import app.util.DeviceUtils;
import app.util.LogUtils;
import app.util.ApkInstallCompat;

import sdk.SdkManager;

import analytics.VcdUtils;

import java.net.URL;

import vivo.util.VLog;

public class BBKCalculatorApplication extends Application {
    /**
     * Null until onCreate assigns it; getInstance returns it as it is.
     */
    private static volatile BBKCalculatorApplication instance;
    private static boolean tabletSupported = true;
    private static boolean embeddedSupported = true;
    private static boolean splitMode = false;
    /**
     * Stays -1 until applyThemeColors runs, and is recomputed on every configuration change.
     */
    public static int themeColor = -1;
    // 次级主题色
    public static int themeColorSecondary = -1;
    /**
     * Cleared only by the default-colour fallback, and set back to true before each recompute in
     * onConfigurationChanged.
     */
    public static boolean useSystemColor = true;
    // Largest font level of the exchange tab's blank (empty/error) view; -1 leaves it unlimited.
    public static int blankViewStyle = -1;

    private RequestQueue dataManager = null;
    private SecurityKeyCipher keyCipher = null;
    private Typeface calculatorTypeface50;
    private Typeface calculatorTypeface60;
    private Typeface calculatorTypeface70;
    private Typeface calculatorTypeface55;
    private Typeface hyqiHei50Typeface;
    private Typeface hyqiHei60Typeface;
    private Typeface hyqiHei65Typeface;
    private Typeface vivoSansTypeface;
    private Typeface robotoTypeface;
    /**
     * True when a version code saved by an earlier launch was found; set by checkLastVersion.
     */
    private boolean hasLastVersion = false;
    private ToggleListener listener;
    /**
     * Recomputed on each configuration change: true only when the new orientation differs from the
     * one seen last.
     */
    public boolean orientationChanged = false;
    //屏幕方向变化之后指向前一个方向 默认竖屏
    private int lastOrientation = Configuration.ORIENTATION_PORTRAIT;
    //当前的显示方式
    public int displayId = CalculatorUtils.getVivoFreeformLevel();
    /**
     * Every request URL goes through this rewriter. It resolves the host with a synchronous HTTP
     * DNS lookup and swaps in the first IP string returned. When there are no IPs, the URL is
     * rebuilt unchanged.
     */
    private DnsHurlStack urlRewriter = new DnsHurlStack(new HurlStack.UrlRewriter() {
        @Override
        public String rewriteUrl(String url) {
            try {
                URL urlTemp = new URL(url);
                String domain = urlTemp.getHost();
                String[] lookupIps = HttpDnsService.getIpsByHostSync(domain);
                if (lookupIps != null && lookupIps.length > 0) {
                    // Only the first occurrence of the host text is replaced, so the host text in
                    // the path or query is kept.
                    urlTemp = new URL(url.replaceFirst(domain, lookupIps[0]));
                    VLog.d("BBKCalculatorApplication", "rewrite: " + urlTemp.toString());
                }
                return urlTemp.toString();
            } catch (Exception e) {
                VLog.e("BBKCalculatorApplication", "Exception: " + e);
                // After logging, null is returned for a malformed URL or a failed lookup.
                return null;
            }
        }

    }, null, null);

    public static BBKCalculatorApplication getInstance() {
        return instance;
    }

    /**
     * The boolean passed is true only when dynamic colour exists and Material You is enabled. The
     * callbacks below write themeColor. Only two of them touch themeColorSecondary: the dynamic
     * day callback sets it from the secondary palette, and the default callback resets it to -1.
     */
    private void applyThemeColors() {
        VThemeIconUtils.deliverSystemColor(this, VThemeIconUtils.hasDynamicColor()
                        && MaterialUtils.isMaterialYouEnabled(this),
                new VThemeIconUtils.ISystemColorRom14() {
                    @Override
                    public void setMyDynamicColor() {
                        themeColor = VThemeIconUtils.getPaletteColor(BBKCalculatorApplication.this,
                                VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.PRIMARY_LEVEL);
                        themeColorSecondary = VThemeIconUtils.getPaletteColor(BBKCalculatorApplication.this,
                                VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.SECONDARY_LEVEL);
                    }

                    @Override
                    public void setMyDynamicColorNightMode() {
                        themeColor = VThemeIconUtils.getPaletteColor(BBKCalculatorApplication.this,
                                VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.PRIMARY_LEVEL);
                    }

                    @Override
                    public void setSystemColorByDayModeRom14(int[] colors) {
                        themeColor = colors[2];
                    }

                    @Override
                    public void setSystemColorNightModeRom14(int[] colors) {
                        // Night mode uses index 3 when the palette has a night colour, otherwise
                        // the day colour at index 2.
                        themeColor = VThemeIconUtils.hasNightColor(colors)
                                ? colors[3] : colors[2];
                    }

                    @Override
                    public void setSystemColorRom13AndLess(float v) {
                        themeColor = VThemeIconUtils.getSystemThemeColor();
                    }

                    @Override
                    public void setViewDefaultColor() {
                        // The fallback colour comes from resources, and useSystemColor false marks
                        // that no system colour applies.
                        themeColor = BBKCalculatorApplication.this.getResources().getColor(R.color.color_default,
                                null);
                        themeColorSecondary = -1;
                        useSystemColor = false;
                    }
                });
    }

    /**
     * Loads each typeface only while its field is null. The bundled and system fonts share one
     * try, so if one load throws, the fonts after it stay null and getTypeface returns null for
     * them.
     */
    private void initTypeface() {
        try {
            if (calculatorTypeface60 == null) {
                // getInstance() must already return this object; onCreate assigns instance before
                // calling this method.
                calculatorTypeface60 = Typeface.createFromAsset(
                        getInstance().getAssets(), "fonts/calculatorstyle_60.ttf");
                VLog.d("BBKCalculatorApplication", "initTypeFace mUniqueTypeface60 : " + calculatorTypeface60);
            }
            if (calculatorTypeface55 == null) {
                calculatorTypeface55 = Typeface.createFromAsset(
                        getInstance().getAssets(), "fonts/calculatorstyle_55.ttf");
                VLog.d("BBKCalculatorApplication", "initTypeFace mUniqueTypeface55 : " + calculatorTypeface55);
            }
            if (calculatorTypeface50 == null) {
                calculatorTypeface50 = Typeface.createFromAsset(
                        getInstance().getAssets(), "fonts/calculatorstyle_50.ttf");
                VLog.d("BBKCalculatorApplication", "initTypeFace mUniqueTypeface50 : " + calculatorTypeface50);
            }
            if (calculatorTypeface70 == null) {
                calculatorTypeface70 = Typeface.createFromAsset(
                        getInstance().getAssets(), "fonts/calculatorstyle_70.ttf");
                VLog.d("BBKCalculatorApplication", "initTypeFace mUniqueTypeface70 : " + calculatorTypeface70);
            }
            if (vivoSansTypeface == null) {
                vivoSansTypeface = Typeface.createFromFile("/system/fonts/vivoSansENVF.ttf");
                VLog.d("BBKCalculatorApplication", "initTypeFace mSystemTypefaceOS40 : " + vivoSansTypeface);
            }
            if (robotoTypeface == null) {
                robotoTypeface = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
                VLog.d("BBKCalculatorApplication", "initTypeFace mSystemTypefaceRoboto : " + robotoTypeface);
            }
        } catch (Exception e) {
            VLog.e("BBKCalculatorApplication", "initTypeFace mSystemTypefaceOS40 exception : " + e.getMessage());
        }

        // hyqiHei50Typeface also marks the second group as done; once it is set, the group is
        // skipped.
        if (hyqiHei50Typeface != null) {
            // 已设置过无需再次设置
            return;
        }

        try {
            // && binds tighter than ||. The three font files load when the SDK is below S and the
            // feature flag is off, or whenever pad mode is on. Otherwise only the 50 weight is
            // set, to sans-serif-black, and the 60 and 65 fields stay null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    && !ReflectUtils.getBooleanFeature("android.util.FtFeature",
                    "isFeatureSupport", "vivo.software.monster.font")
                    || DeviceUtils.isPadMode()) {
                hyqiHei50Typeface = Typeface.createFromFile("/system/fonts/HYQiHei-50.ttf");
                hyqiHei60Typeface = Typeface.createFromFile("/system/fonts/HYQiHei-60.ttf");
                hyqiHei65Typeface = Typeface.createFromFile("/system/fonts/HYQiHei-65.ttf");
            } else {
                VLog.e("BBKCalculatorApplication", "support variable style.");
                hyqiHei50Typeface = Typeface.create("sans-serif-black", Typeface.NORMAL);
            }
        } catch (Exception e) {
            VLog.e("BBKCalculatorApplication", "initTypeFace mSystemTypeface50 exception : " + e.getMessage());
        }
    }

    public static boolean isSupportTablet() {
        return tabletSupported;
    }

    public static boolean isSupportEmbedded() {
        return embeddedSupported;
    }

    public static boolean isSplitMode() {
        return splitMode;
    }

    /**
     * Runs on a pool thread started from onCreate and reads the static instance, which is set
     * before the task is queued.
     */
    private static void logSupportStatus() {
        LogUtils.logDebug("BBKCalculatorApplication", "onCreate isSupportCurrentPlatform = "
                + ApkInstallCompat.isInstallCompatible(instance));
    }

    /**
     * Stores this package's versionCode under last_version_code. Failures are only logged.
     */
    private void saveLastVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            LogUtils.logDebug("BBKCalculatorApplication",
                    "setLastUseVersion version " + info.versionCode);
            SpUtils.putInt("last_version_code", info.versionCode);
        } catch (Exception e) {
            LogUtils.logError("BBKCalculatorApplication",
                    "setLastUseVersion error : " + e.getMessage());
        }
    }

    public static void setSupportTablet(boolean supportTablet ) {
        tabletSupported = supportTablet;
    }

    /**
     * 折叠屏折叠状态发生变化的时候，需要再去判断一次当前布局
     */
    private void notifyFoldScreen(boolean isFoldLayout) {
        if (listener != null) {
            listener.onToggle(isFoldLayout);
        }
    }

    public static void setSupportEmbedded(boolean supportEmbedded) {
        embeddedSupported = supportEmbedded;
    }

    public static void setSplitMode(boolean bSplitMode) {
        splitMode = bSplitMode;
    }


    /**
     * Created once. The key string is chosen by pad mode at the first call, and the cached cipher
     * is kept even if pad mode changes later.
     */
    public SecurityKeyCipher getKeyCipher() {
        if (keyCipher == null) {
            String key = DeviceUtils.isPadMode()
                    ? "AAAAfwAAAAB0nHMzAAEAAAAEDmZvckNvbnN0cnVjdG9yE2NvbS52aXZvLmNhbGN1bGF0b3IQYTA5dklleGRZNFlIWjhqNQlFbmZvcmNpbmcteyJwcm90ZWN0aW9uVGhyZWFkTW9kZSI6MSwic2VjdXJpdHlNb2RlIjoxOTV9AA"
                    : "AAAAVAAAAABZ7FPCAAEAAAAEDmZvckNvbnN0cnVjdG9yGWNvbS5hbmRyb2lkLmJia2NhbGN1bGF0b3IQOGprcU1teHdNSXJLNDFnUgVDbG9zZQAA";
            keyCipher = SecurityKeyCipher.getInstance(this, key);
        }
        return keyCipher;
    }

    /**
     * Maps a style index to a cached typeface. Indexes 0, 3 and 5 give the bundled 60, 55 and 70
     * styles; 1, 4 and 6 give the system 50, 65 and 60 weights; 7 and 8 give system font files.
     * Index 2 or any other value falls back to the bundled 50 style. Any of these can be null if
     * loading failed or was skipped.
     */
    public Typeface getTypeface(int position) {
        if (position == 0) {
            // 独特字体60
            return calculatorTypeface60;
        } else if (position == 1) {
            // 50粗字重
            return hyqiHei50Typeface;
        } else if (position == 3) {
            // 独特字体55
            return calculatorTypeface55;
        } else if (position == 4) {
            // 字体65
            return hyqiHei65Typeface;
        } else if (position == 5) {
            // 独特字体70
            return calculatorTypeface70;
        } else if (position == 6) {
            // 字体60
            return hyqiHei60Typeface;
        } else if (position == 7) {
            // vivo Sans 字体
            return vivoSansTypeface;
        } else if (position == 8) {
            // Roboto字体
            return robotoTypeface;
        }
        // 50普通字重, 默认字体
        return calculatorTypeface50;
    }

    /**
     * Built on the first call from the application context with the DNS-rewriting stack, then
     * reused.
     */
    public RequestQueue getDataManager() {
        if (dataManager == null) {
            dataManager = Volley.newRequestQueue(this.getApplicationContext(), urlRewriter);
        }
        return dataManager;
    }

    /**
     * Called from onTerminate. It stores the current fold state so the next configuration change
     * has a baseline to compare against.
     */
    public void saveDisplayState() {
        //关闭历史记录弹窗
        SpUtils.putBoolean("HistoryListOpen", false);
        //记录当前的是折叠屏的内屏还是外屏
        SpUtils.putBoolean("IS_FOLD_DEVICE_INNER_SCREEN",
                CalculatorUtils.isFoldableExpanded(this.getApplicationContext()));
        //重置记录的显示方式
        SpUtils.putInt("DispalyID", 0);
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VLog.d("BBKCalculatorApplication", "onConfigurationChanged: ");
        // A fold change is reported only when a stored state exists and differs from the current
        // one. For example, a stored true (expanded) with the device now folded gives true.
        // Without a stored value the listener receives false.
        boolean isFoldScreen = SpUtils.contains("IS_FOLD_DEVICE_INNER_SCREEN")
                && SpUtils.getBooleanWithDefault("IS_FOLD_DEVICE_INNER_SCREEN", false)
                != CalculatorUtils.isFoldableExpanded(this.getApplicationContext());
        notifyFoldScreen(isFoldScreen);
        // Stored after notifying, so the next change is compared against this state.
        SpUtils.putBoolean("IS_FOLD_DEVICE_INNER_SCREEN",
                CalculatorUtils.isFoldableExpanded(this.getApplicationContext()));
        orientationChanged = newConfig.orientation != lastOrientation;
        lastOrientation = newConfig.orientation;
        // Reset first so that an earlier default-colour fallback does not stick when system
        // colours are available now.
        useSystemColor = true;
        applyThemeColors();
        displayId = CalculatorUtils.getVivoFreeformLevel();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VLog.d("BBKCalculatorApplication", "onCreate: ");
        // Set before anything else because initTypeface and the background logSupportStatus read
        // it through getInstance.
        instance = this;
        // Runs before DeviceUtils.setPadMode below, so its pad-mode check sees the value held
        // before that call.
        initTypeface();
        SdkManager.getInstance().init(this.getApplicationContext());
        VcdUtils.writeButtonData(71);
        // Install-compatibility logging runs on a pool thread, off the startup path.
        ThreadPoolManager.getInstance().execute(() -> {
            logSupportStatus();
        });
        // Every process start resets the saved tab index to 0.
        CalculatorUtils.saveIntPref(this, "tabIndex", 0);
        BackupHandlerImpl mDataHandler = new BackupHandlerImpl(this);
        BBKCloudBackupSDK.getInstance().registerDataHandler(mDataHandler);
        // 开启云备份SDK调试日志
        BBKCloudBackupSDK.getInstance().debug();
        HttpDnsService.init(this);
        // Reads the stored version before the background save can overwrite it.
        checkLastVersion();
        // 初始化方向
        lastOrientation = getResources().getConfiguration().orientation;
        // Pad mode comes from the overseas build flag. It decides the cipher key chosen later and
        // the Material setup below.
        DeviceUtils.setPadMode(FtBuild.isOverSeas());
        if (DeviceUtils.isPadMode()) {
            // Only in pad mode: the Material utilities are initialised and the is_first flag is
            // cleared.
            MaterialUtils.init(this);
            SpUtils.putBoolean("is_first", false);
        }
        // Runs after MaterialUtils.init, so in pad mode the isMaterialYouEnabled check is made
        // after that setup.
        applyThemeColors();
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        VLog.d("BBKCalculatorApplication", "onTerminate: ");
        this.saveDisplayState();
    }

    /**
     * 读取上一次使用的版本号，并异步保存当前版本号
     */
    public void checkLastVersion() {
        // 0 is the default when no version was ever saved, so a first launch gives hasLastVersion
        // false. The save is queued only after this read, so the read always sees the previous
        // run's value.
        int lastVersion = SpUtils.getInt("last_version_code", 0);
        LogUtils.logDebug("BBKCalculatorApplication", "lastVersion:" + lastVersion);
        hasLastVersion = lastVersion != 0;
        ThreadPoolManager.getInstance().execute(() -> {
            saveLastVersion();
        });
    }
}
