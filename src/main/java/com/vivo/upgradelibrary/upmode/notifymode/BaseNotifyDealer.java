/*
 * Supplies shared behaviour for notification dealers. Building a notification is handed to the
 * subclass's createUpdateNotification, and the progress gap is read once from the builder's
 * setting when the dealer is constructed. A helper formats the downloaded and total size text for
 * a progress percentage. On systems with channel support it recreates the upgrade notification
 * channel inside its group. It also offers static helpers for reflective method lookup and for the
 * app label.
 */
package com.vivo.upgradelibrary.upmode.notifymode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.UpgradeLog;
import com.vivo.upgradelibrary.common.utils.FeatureUtils;
import com.vivo.upgradelibrary.common.utils.SizeUtils;
import com.vivo.upgradelibrary.common.utils.SystemUtils;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public abstract class BaseNotifyDealer implements NotifyDealer {
   private static final String TAG = "BaseNotifyDealer";
   private static final String ROM_SUBFIX = "rom_";
   /**
    * Read when each dealer is constructed, so later changes to the builder's gap setting do not
    * reach dealers that already exist.
    */
   protected int mNotifyProgressGap = UpgradeModleBuilder.getsNotifyProgressGap();

   public BaseNotifyDealer() {
   }

   @Override
   public Notification createNotification(int progress, long totalSize) {
      // Template step: the concrete subclass decides the notification's content and style.
      return this.createUpdateNotification(progress, totalSize);
   }

   @Override
   public int getNotifyProgressGap() {
      return this.mNotifyProgressGap;
   }

   protected String getCreateUpdateNotificationProgress(int progress, long totalSize) {
      // Progress is a percentage of totalSize: progress 25 of 4000 bytes gives 4000*25/100 = 1000,
      // so 1000 and 4000 are each formatted and joined by a slash. Multiplying before dividing, in
      // long arithmetic, keeps small percentages from rounding to zero. When the size feature is
      // off the result is an empty string.
      return FeatureUtils.isProgressSizeShown() ? SizeUtils.formatSize(totalSize * (long)progress / 100L) + "/" + SizeUtils.formatSize(totalSize) : "";
   }

   public static Method getObjectMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
      // getDeclaredMethod finds only methods declared on clazz itself, not inherited ones, and
      // throws NoSuchMethodException when none matches.
      Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
      // Lifts access checks so that private or protected methods can be invoked through the
      // returned Method.
      method.setAccessible(true);
      return method;
   }

   public static String getApplicationName(Context context) {
      PackageManager packageManager = null;

      ApplicationInfo applicationInfo;
      try {
         packageManager = context.getPackageManager();
         // Flags value 0 asks for no extra metadata; a missing package is caught and leaves
         // applicationInfo null.
         applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
         applicationInfo = null;
      }

      return (String)packageManager.getApplicationLabel(applicationInfo);
   }

   @Override
   public void createNotificationChannel(Context context) {
      UpgradeLog.debug("BaseNotifyDealer", "create createNotificationChannel.");

      try {
         // Channels exist only on newer platform levels; on other levels the method logs and
         // returns without doing anything.
         if (SystemUtils.supportsNotificationChannels()) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
            // The manager returns only the channels that this app has created.
            List channels = notificationManager.getNotificationChannels();
            if (channels != null && !channels.isEmpty()) {
               UpgradeLog.debug("BaseNotifyDealer", "createNotificationChannel notificationChannelList.size()=" + channels.size());
               Iterator iterator = channels.iterator();

               // Recreates the upgrade channel inside its group only when it already exists.
               while(iterator.hasNext()) {
                  NotificationChannel existingChannel = (NotificationChannel)iterator.next();
                  if (existingChannel != null && "vivo_upgrade_channel_id".equals(existingChannel.getId())) {
                     String groupName = context.getString(R.string.vivo_upgrade_notification_channel_category);
                     NotificationChannelGroup group = new NotificationChannelGroup("vivo_upgrade_channel_group_id", groupName);
                     String channelName = context.getString(R.string.vivo_upgrade_notification_channel_name);
                     // Importance 2 is NotificationManager.IMPORTANCE_LOW, so the notification
                     // shows without making a sound.
                     NotificationChannel channel = new NotificationChannel("vivo_upgrade_channel_id", channelName, 2);
                     channel.setGroup("vivo_upgrade_channel_group_id");
                     // The group is registered first so that the group id set on the channel names
                     // a group that exists.
                     notificationManager.createNotificationChannelGroup(group);
                     notificationManager.createNotificationChannel(channel);
                     UpgradeLog.debug("BaseNotifyDealer", "createNotificationChannel notificationManager.createNotificationChannel(channel);");
                     // Stops after the first channel with the matching id.
                     return;
                  }
               }
            } else {
               UpgradeLog.debug("BaseNotifyDealer", "createNotificationChannel notificationChannelList.isEmpty()");
            }
         }
      } catch (Exception e) {
         // Any failure, including a missing system service, is logged and swallowed so that the
         // caller goes on.
         Exception error = e;
         UpgradeLog.debug("BaseNotifyDealer", "createNotificationChannel notificationChannelList error", error);
      }

   }
}
