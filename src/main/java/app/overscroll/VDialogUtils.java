/*
 * Static helpers shared by the dialog widgets: ROM-version gates, dialog padding selection,
 * display and window-mode checks made by reflection into hidden platform classes, and small view
 * utilities. State lives in static fields. Reflective Field and Method handles are looked up once
 * and reused. The text-color answer and the product-version match are cached after their first
 * successful read. The text-color cache stays fixed until resetDialogTextColorCache() is called.
 * Reflection failures are caught inside the public methods and turned into a default result,
 * usually false or -1.
 */
package app.overscroll;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.torviria.core.utils.SystemProps;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.DeviceType;
import com.torviria.core.utils.ThemeResources;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.ResourceValues;
import com.torviria.core.utils.DeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class VDialogUtils {
   private static boolean defaultEnabled = true;
   private static boolean overrideFlag = false;
   private static boolean dialogTextColorEnabled = false;
   private static boolean cacheValid = false;
   private static boolean overrideEnabled = false;
   private static boolean flagEnabled = true;
   private static int dockSide = -1;
   private static int windowState = -1;
   /**
    * Converted from 150 dp once, when the class is initialized, and never recomputed.
    */
   private static int defaultWidth = ResourceValues.dpToPx(150);
   // Caches Activity.canBeBreak() below SDK 33 and WindowConfiguration.isEmbedding() from SDK 33 on
   private static Method canBeBreakMethod = null;
   /**
    * Hidden-API handles are cached across calls. A failed lookup leaves the field null, so it is
    * retried the next time.
    */
   private static Method windowingModeMethod = null;
   private static Method splitScreenModeMethod = null;
   private static Field windowConfigurationField = null;
   /**
    * productVersionChecked is set only after a successful read, so a failing property read is
    * retried on the next call.
    */
   private static boolean productVersionMatched = false;
   private static boolean productVersionChecked = false;
   private static boolean unusedFlag = false;

   /**
    * Needs isFeatureDisabled() to be true. When DeviceType.isMakerPhone() is false the version is not checked and
    * the result is true. Otherwise it needs version >= 7.0 and an OS name of "vos", ignoring case.
    */
   public static boolean isVosVersion7OrLater(Context context) {
      if (!isFeatureDisabled()) {
         return false;
      } else if (!DeviceType.isMakerPhone()) {
         return true;
      } else {
         float version = DeviceInfo.getRomVersion(context);
         String osName = DeviceInfo.a();
         // Example: ROM 7.5 with the expected OS name, in any letter case, passes; 7.5 with
         // another name fails, and so does 6.9.
         return version >= 7.0F && "vos".equalsIgnoreCase(osName);
      }
   }

   public static boolean isVosVersion6(Context context) {
      if (!isFeatureDisabled()) {
         return false;
      } else if (!DeviceType.isMakerPhone()) {
         return true;
      } else {
         float version = DeviceInfo.getRomVersion(context);
         String osName = DeviceInfo.a();
         // This is exact float equality, so 6.1 fails here although isVosVersion6OrLater accepts
         // it.
         return version == 6.0F && "vos".equalsIgnoreCase(osName);
      }
   }

   public static void resetDialogTextColorCache() {
      // The next isDialogTextColorEnabled call reads the theme again; call this after the theme
      // may have changed.
      cacheValid = false;
   }

   public static void setEdgeEffect(View view, boolean enabled) {
      try {
         // getMethod sees only public methods, inherited ones included. A view without
         // setEdgeEffect(boolean) only logs at debug level and is left unchanged.
         Method method = view.getClass().getMethod("setEdgeEffect", new Class[]{boolean.class});
         method.invoke(view, enabled);
      } catch (Exception e) {
         DebugLog.debug("VDialogUtils reflect error: " + e.getMessage());
      }

   }

   public static void setSpringEffect(View view, boolean enabled) {
      try {
         // Same lookup as setEdgeEffect; views that lack the method are skipped.
         Method method = view.getClass().getMethod("setSpringEffect", new Class[]{boolean.class});
         method.invoke(view, enabled);
      } catch (Exception e) {
         DebugLog.debug("VDialogUtils reflect error: " + e.getMessage());
      }

   }

   /**
    * The method is invoked on the context itself, so the context must be an Activity. Otherwise
    * invoke throws IllegalArgumentException, which isSplitLayout catches and turns into false.
    */
   private static boolean canBeBreak(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
      if (canBeBreakMethod == null) {
         Class<?> clazz = Class.forName("android.app.Activity");
         canBeBreakMethod = clazz.getDeclaredMethod("canBeBreak");
         canBeBreakMethod.setAccessible(true);
      }

      return (Boolean)canBeBreakMethod.invoke(context);
   }

   public static int getDefaultWidth() {
      return defaultWidth;
   }

   /**
    * type only caps the padding level passed to getDimensionForLevel and has no effect on the
    * other branches.
    */
   public static int getDialogPadding(Context context, int type) {
      // The base dimension is read first and kept whenever no branch below replaces it. That
      // happens, for example, on ROMs below 13, or when the o() check is false.
      int defaultPadding = context.getResources().getDimensionPixelSize(CountryAdapter.t);
      if (isFeatureDisabled()) {
         if (isVosVersion7OrLater(context)) {
            defaultPadding = VThemeIconUtils.getThemeIconLevel(context, 103, VThemeIconUtils.o());
         } else if (isVosVersion6(context)) {
            defaultPadding = context.getResources().getDimensionPixelSize(CountryAdapter.o);
         } else {
            defaultPadding = context.getResources().getDimensionPixelSize(CountryAdapter.n);
         }
      } else if (isOsVersion15OrLater(context)) {
         // Every non-maker phone takes this branch, since isOsVersion15OrLater returns true there
         // without reading the version.
         defaultPadding = VThemeIconUtils.getThemeIconLevel(context, 103, VThemeIconUtils.o());
      } else if (VThemeIconUtils.o()) {
         if (DeviceInfo.getRomVersion(context) >= 14.0F) {
            int paddingLevel = VThemeIconUtils.t();
            if (paddingLevel != -1) {
               // Example: ROM 14.0 with level 3 and type 1 steps down through levels 2 and 1 in
               // getDimensionForLevel, returning the CountryAdapter.q dimension.
               defaultPadding = getDimensionForLevel(context, paddingLevel, type);
            } else {
               defaultPadding = context.getResources().getDimensionPixelSize(CountryAdapter.q);
            }
         } else if (DeviceInfo.getRomVersion(context) >= 13.0F) {
            // On ROM 13.x the value from s() replaces the base only when t() is 0 and s() is not
            // -1; a nonzero t() re-reads the base dimension.
            if (VThemeIconUtils.t() == 0) {
               int paddingValue = VThemeIconUtils.s();
               if (paddingValue != -1) {
                  defaultPadding = paddingValue;
               }
            } else {
               defaultPadding = context.getResources().getDimensionPixelSize(CountryAdapter.t);
            }
         }
      }

      return defaultPadding;
   }

   // Levels above the given type fall back to the next lower level
   private static int getDimensionForLevel(Context context, int level, int type) {
      Resources resources = context.getResources();
      // This is the default for levels outside 0 to 3, which match no case.
      int levelDimension = resources.getDimensionPixelSize(CountryAdapter.q);
      switch(level) {
         case 0:
            levelDimension = context.getResources().getDimensionPixelSize(CountryAdapter.p);
            break;
         case 1:
            levelDimension = context.getResources().getDimensionPixelSize(CountryAdapter.q);
            // With a negative type, level 1 still steps down to level 0 and returns the
            // CountryAdapter.p dimension.
            if (level > type) {
               levelDimension = getDimensionForLevel(context, level - 1, type);
            }
            break;
         case 2:
            levelDimension = context.getResources().getDimensionPixelSize(CountryAdapter.r);
            if (level > type) {
               levelDimension = getDimensionForLevel(context, level - 1, type);
            }
            break;
         case 3:
            levelDimension = context.getResources().getDimensionPixelSize(CountryAdapter.s);
            if (level > type) {
               levelDimension = getDimensionForLevel(context, level - 1, type);
            }
      }

      return levelDimension;
   }

   public static int getDockSide() {
      return dockSide;
   }

   public static int readMultiWindowDockSide(Context context) {
      try {
         // Returns -1 when the setting is absent or when the read throws.
         return Settings.Global.getInt(context.getContentResolver(), "multiwindow_dock_side", -1);
      } catch (Exception e) {
         return -1;
      }
   }

   public static boolean isFlagEnabled() {
      return flagEnabled;
   }

   public static int getWindowState() {
      return windowState;
   }

   public static boolean hasTextEditor(View view) {
      if (view != null) {
         // Depth-first search that checks the view itself, then its children from the last index
         // to the first, and stops at the first text editor found.
         if (view.onCheckIsTextEditor()) {
            return true;
         }
         if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            int count = group.getChildCount();
            while(count > 0) {
               --count;
               boolean b = hasTextEditor(group.getChildAt(count));
               if (b) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   public static boolean isDialogTextColorEnabled(Context context) {
      // Only the first call after a reset reads the theme. Later calls return the cached answer
      // even if the mode has changed since.
      if (!cacheValid) {
         dialogTextColorEnabled = ThemeResources.isNightMode(context);
         cacheValid = true;
      }
      return dialogTextColorEnabled;
   }

   public static boolean isOverrideFlag() {
      return overrideFlag;
   }

   public static boolean isFeatureEnabled() {
      return !isFeatureDisabled();
   }

   public static boolean isFeatureEnabledOrVos7(Context context) {
      // Short-circuits, so the ROM version is read only when isFeatureEnabled() is false.
      return isFeatureEnabled() || isVosVersion7OrLater(context);
   }

   /**
    * Checked only on SDK 30+ and when DeviceType.hasOuterScreen() is true. Only the first returned display counts, and
    * the result is true only when its id is 1. Failures are ignored and give false.
    */
   public static boolean isOnSecondaryDisplay(Context context) {
      int displayId = -1;
      if (Build.VERSION.SDK_INT >= 30) {
         try {
            DisplayManager manager = (DisplayManager)context.getSystemService("display");
            if (DeviceType.hasOuterScreen()) {
               // getDisplays(null) returns every display. An empty array throws here, and the
               // catch leaves the id at -1.
               displayId = manager.getDisplays(null)[0].getDisplayId();
            }
         } catch (Exception e) {
         }
      }

      return displayId == 1;
   }

   /**
    * Reads the hidden DisplayInfo.uniqueId of display 0 by reflection. The result is false when
    * DeviceType.isFoldable() is false or when any reflection step fails.
    */
   public static boolean isMainScreenDisplay(Context context) {
      boolean isSecondary = false;

      try {
         if (!DeviceType.isFoldable()) {
            return false;
         }
         DisplayManager displayManager = (DisplayManager)context.getSystemService("display");
         // Only display 0 is examined, whichever display the context belongs to.
         Display display = displayManager.getDisplay(0);
         Field mDisplayInfoField = display.getClass().getDeclaredField("mDisplayInfo");
         mDisplayInfoField.setAccessible(true);
         Object displayInfo = mDisplayInfoField.get(display);
         Field uniqueIdField = Class.forName("android.view.DisplayInfo").getDeclaredField("uniqueId");
         uniqueIdField.setAccessible(true);
         // A null uniqueId does not equal the string, so any foldable whose display 0 is not
         // tagged secondary counts as the main screen.
         isSecondary = "local:secondary".equals((String)uniqueIdField.get(displayInfo));
      } catch (Exception e) {
         return false;
      }

      return !isSecondary;
   }

   public static boolean isOverrideEnabled() {
      return overrideEnabled;
   }

   /**
    * Reads the hidden windowConfiguration of the resources Configuration and compares its
    * windowing mode; any reflection failure is logged and gives false.
    */
   public static boolean isWindowInFreeFormByTaskInfo(Context context) {
      try {
         Field field = Configuration.class.getField("windowConfiguration");
         field.setAccessible(true);
         // The field is looked up on every call, unlike isSplitLayout, which caches it.
         Object windowConfig = field.get(context.getResources().getConfiguration());
         Method method = windowConfig.getClass().getMethod("getWindowingMode");
         int windowingMode = (Integer)method.invoke(windowConfig);
         DebugLog.h("VDialogUtils", "isWindowInFreeFormByTaskInfo, windowingMode: " + windowingMode);
         // The expected mode depends on the SDK: 5 up to SDK 34 and 106 above it. The mode is
         // logged on every call.
         return Build.VERSION.SDK_INT <= 34 ? windowingMode == 5 : windowingMode == 106;
      } catch (Exception e) {
         DebugLog.error("VDialogUtils", "Reflect failed, " + e);
         return false;
      }
   }

   public static boolean isDefaultEnabled() {
      return defaultEnabled;
   }

   public static boolean isFeatureDisabled() {
      // Constant false, so isVosVersion6, isVosVersion6OrLater and isVosVersion7OrLater always
      // return false, and the isOsVersion checks always continue past their first branch.
      return false;
   }

   public static boolean isProductVersionMatched() {
      if (!productVersionChecked) {
         try {
            String version = SystemProps.get("ro.vivo.product.version", "");
            // Only the text before the first underscore is searched: "X2236_B" matches, but
            // "A1_2236" does not.
            productVersionMatched = version.split("_")[0].contains("2236");
            productVersionChecked = true;
         } catch (Exception e) {
            return false;
         }
      }
      return productVersionMatched;
   }

   /**
    * On DeviceType.isFoldable() devices a freeform window never counts as split, and this check runs before any
    * SDK branch.
    */
   public static boolean isSplitLayout(Context context) {
      // Because && short-circuits, the freeform check runs only on foldables.
      if (DeviceType.isFoldable() && isWindowInFreeFormByTaskInfo(context)) {
         return false;
      } else {
         try {
            // Below SDK 33 the answer comes from the hidden Activity method; from 33 on it comes
            // from the window configuration.
            if (Build.VERSION.SDK_INT < 33) {
               return canBeBreak(context);
            } else {
               Class<?> clazz = Class.forName("android.content.res.Configuration");
               if (windowConfigurationField == null) {
                  windowConfigurationField = clazz.getField("windowConfiguration");
               }

               Object windowConfig = windowConfigurationField.get(context.getResources().getConfiguration());
               Class<?> windowConfigClass = windowConfig.getClass();
               // This reuses the canBeBreak cache for isEmbedding. The SDK level never changes at
               // runtime, so on this path the field never holds the Activity method.
               if (canBeBreakMethod == null) {
                  canBeBreakMethod = windowConfigClass.getDeclaredMethod("isEmbedding");
                  canBeBreakMethod.setAccessible(true);
               }

               if (windowingModeMethod == null) {
                  windowingModeMethod = windowConfigClass.getDeclaredMethod("getWindowingMode");
                  windowingModeMethod.setAccessible(true);
               }

               if (Build.VERSION.SDK_INT < 34) {
                  // SDK 33 rule: embedding is required, and windowing modes 1 and 6 are excluded.
                  // Example: embedding with mode 6 gives false, and embedding with mode 2 gives
                  // true.
                  return ((boolean)canBeBreakMethod.invoke(windowConfig) && (int)windowingModeMethod.invoke(windowConfig) != 1 && (int)windowingModeMethod.invoke(windowConfig) != 6);
               } else {
                  try {
                     if (splitScreenModeMethod == null) {
                        splitScreenModeMethod = windowConfigClass.getDeclaredMethod("inSplitScreenMode");
                        splitScreenModeMethod.setAccessible(true);
                     }
                  } catch (Exception e) {
                     if (DebugLog.enabled) {
                        DebugLog.error("VDialogUtils", "inSplitScreenMode error: ", e);
                     }
                     return ((boolean)canBeBreakMethod.invoke(windowConfig) && (int)windowingModeMethod.invoke(windowConfig) != 1 && (int)windowingModeMethod.invoke(windowConfig) != 6);
                  }
                  // Windowing mode 6 only excludes the split layout while in split screen mode
                  return ((boolean)canBeBreakMethod.invoke(windowConfig) && (int)windowingModeMethod.invoke(windowConfig) != 1 && (!(boolean)splitScreenModeMethod.invoke(windowConfig) || (int)windowingModeMethod.invoke(windowConfig) != 6));
               }
            }
         } catch (Exception e) {
            if (DebugLog.enabled) {
               DebugLog.error("VDialogUtils", "isSplitLayout error: ", e);
            }

            // Any reflective failure gives false, including a non-Activity context below SDK 33.
            return false;
         }
      }
   }

   public static boolean isTouchExplorationEnabled(Context context) {
      AccessibilityManager manager = (AccessibilityManager)context.getSystemService("accessibility");
      // Needs the service to be present and enabled, as well as touch exploration to be on.
      return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
   }

   /**
    * These version checks return false only when isFeatureDisabled() is true. When DeviceType.isMakerPhone() is
    * false they return true without reading the version.
    */
   public static boolean isOsVersion14OrLater(Context context) {
      if (isFeatureDisabled()) {
         return false;
      } else if (!DeviceType.isMakerPhone()) {
         return true;
      } else {
         // Example on a maker phone: ROM 14.0 gives true and 13.9 gives false.
         return DeviceInfo.getRomVersion(context) >= 14.0F;
      }
   }

   public static boolean isOsVersion15OrLater(Context context) {
      if (isFeatureDisabled()) {
         return false;
      } else if (!DeviceType.isMakerPhone()) {
         return true;
      } else {
         return DeviceInfo.getRomVersion(context) >= 15.0F;
      }
   }

   public static boolean isOsVersion16OrLater(Context context) {
      if (isFeatureDisabled()) {
         return false;
      } else if (!DeviceType.isMakerPhone()) {
         return true;
      } else {
         return DeviceInfo.getRomVersion(context) >= 16.0F;
      }
   }

   public static boolean isVosVersion6OrLater(Context context) {
      // Same gate as isVosVersion7OrLater with a threshold of 6.0; version 6.5 with the matching
      // name passes here but fails isVosVersion6.
      if (!isFeatureDisabled()) {
         return false;
      } else if (!DeviceType.isMakerPhone()) {
         return true;
      } else {
         float version = DeviceInfo.getRomVersion(context);
         String osName = DeviceInfo.a();
         return version >= 6.0F && "vos".equalsIgnoreCase(osName);
      }
   }
}
