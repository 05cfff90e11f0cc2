/*
 * Posts and removes notifications through NotificationManager. showNotification fills in a missing
 * title and builds a PendingIntent that targets the passed context's class as an activity.
 * buildNotification then picks a platform path: a reflective call on a plain Notification before
 * Honeycomb, or a RemoteViews layout built with NotificationCompat from Honeycomb on. Every call
 * shares one static cooldown flag and one Timer that clears the flag a second later.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper {

	public static int notificationId = 5555;

	/**
	 * Set true when a notification is shown and set false by the timer task about one second
	 * later.
	 */
	private static boolean cooldown = false;
	/**
	 * Created when the class loads and shared by all calls, so every reset task runs on this one
	 * timer thread.
	 */
	private static Timer timer = new Timer();

	public static void showNotification(Context context, String title, String content, int id) {
		// 如果用户没有指定title, 就将title设置成APP的名称.
		if (TextUtils.isEmpty(title)) {
			title = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(StringDecoder.decode(""));
		Notification notification = buildNotification(context, title, buildContentIntent(context), content);

		// buildNotification returns null when the pre-Honeycomb reflection fails, and in that case
		// nothing is posted.
		if (notification != null) {
			notificationManager.notify(id, notification);
		}

		// The reset is scheduled only while the flag is false, so repeated calls inside one second
		// leave at most one reset task pending.
		if (!cooldown) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					cooldown = false;
				}
			}, 1000);
			cooldown = true;
		}
	}

	/**
	 * The parameter, not the static field of the same name, chooses which notification is removed.
	 */
	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(StringDecoder.decode(""));
		notificationManager.cancel(notificationId);
	}

	private static PendingIntent buildContentIntent(Context context) {
		Intent intent = new Intent(context, context.getClass());

		intent.setAction(StringDecoder.decode(""));
		intent.addCategory(StringDecoder.decode(""));
		// With request code 0 and FLAG_UPDATE_CURRENT, every call for the same component, action
		// and category reuses one PendingIntent instead of creating another.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static Notification buildNotification(Context context, String title, PendingIntent pendingIntent,
			String content) {
		Notification notification = null;
		// The app name resource is found by name at runtime, and getIdentifier returns 0 when it
		// is absent, which makes getString throw.
		String appName = context.getResources().getString(
				context.getResources().getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""),
						context.getPackageName()));
		String text = content;
		if (TextUtils.isEmpty(text)) {
			text = context.getString(R.string.custom_notification_default_content);
		}

		// Android 2.x and below
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			try {
				Class<Notification> notificationClass = Notification.class;
				// The method is looked up by its decoded name with a (Context, CharSequence,
				// CharSequence, PendingIntent) signature. Any reflective failure is caught below
				// and gives a null notification.
				Method setLatestEventInfoMethod = notificationClass.getMethod(StringDecoder.decode(""), Context.class,
						CharSequence.class, CharSequence.class, PendingIntent.class);
				notification = new Notification(context.getApplicationInfo().icon, appName, System.currentTimeMillis());
				setLatestEventInfoMethod.invoke(notification, context, title, text, pendingIntent);
				// Assigning first and then OR-ing sets both ongoing and no-clear on this path, so
				// the user cannot swipe the notification away.
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notification.defaults = Notification.DEFAULT_LIGHTS;
			} catch (Exception e) {
				e.printStackTrace();
				notification = null;
			}
		} else {
			int iconId = context.getApplicationInfo().icon;
			// The custom layout shows the app icon, the title, the text (or its default) and the
			// current time from getCurrentTime.
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);
			contentView.setImageViewResource(R.id.custom_notification_icon_iv, iconId);
			contentView.setTextViewText(R.id.custom_notification_title_tv, title);
			contentView.setTextViewText(R.id.custom_notification_content_tv, text);
			contentView.setTextViewText(R.id.custom_notification_when_tv, getCurrentTime());
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			
			builder.setContent(contentView);
			
			builder.setSmallIcon(iconId);
			builder.setTicker(appName);
			builder.setContentIntent(pendingIntent);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setFullScreenIntent(null, true);
			}
			// From Honeycomb on, tapping the notification fires the content intent and dismisses
			// it.
			builder.setAutoCancel(true);
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
			notification = builder.build();
		}
		return notification;
	}

	private static String getCurrentTime() {
		// A new formatter is made per call with the device's default locale, so no
		// SimpleDateFormat instance is shared between threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault());
		return dateFormat.format(new Date());
	}

}
