/*
 * Finds the text color the platform uses in notifications: it builds a throwaway notification,
 * inflates its content layout and reads the default color of the title TextView, or of the first
 * TextView found depth-first. The color is cached after the first successful read; until then the
 * default value is returned and every call tries again. It also posts notifications after setting
 * Notification's visibility field by reflection on Lollipop and later.
 */
package com.bridato.syncdrive.android.model.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.reflect.Field;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationUtils {
    /**
     * Looked up once in the static block; it stays null below Lollipop or when the field does not
     * exist.
     */
    private static Field visibilityField = null;
    private final Context context;
    private boolean textColorResolved = false;
    /**
     * Returned until a color has been read from the inflated layout.
     */
    private int textColor = -16777216;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                visibilityField = Notification.class.getDeclaredField("visibility");
            } catch (NoSuchFieldException e) {
            }
        }
    }

    @Inject
    public NotificationUtils(Context context) {
        this.context = context;
    }

    // Reads the text color of the system notification layout once and caches it.
    public final int resolveTextColor() {
        // Any step that fails leaves textColorResolved false, so the next call inflates the layout
        // again.
        if (!this.textColorResolved) {
            ViewGroup view = createInflatedNotificationView(this.context);
            if (view != null) {
                TextView titleView = findTitleView(view);
                if (titleView != null) {
                    ColorStateList textColors = titleView.getTextColors();
                    if (textColors != null) {
                        this.textColor = textColors.getDefaultColor();
                        this.textColorResolved = true;
                    }
                }
            }
        }
        return this.textColor;
    }

    /**
     * Uses android.R.id.title first; when that lookup fails or finds nothing, it falls back to the
     * first TextView in the tree.
     */
    private static TextView findTitleView(ViewGroup inflatedView) {
        TextView textView = null;
        try {
            textView = (TextView) inflatedView.findViewById(android.R.id.title);
        } catch (Exception e) {
        }
        if (textView == null) {
            return findAnyTextView(inflatedView);
        }
        return textView;
    }

    /**
     * Searches depth-first in child order: a child group is searched fully before its later
     * siblings, and the first TextView met is returned, or null when there is none.
     */
    private static TextView findAnyTextView(ViewGroup inflatedView) {
        TextView textView = null;
        int len = inflatedView.getChildCount();
        int i = 0;
        while (true) {
            if (i >= len) {
                break;
            }
            View child = inflatedView.getChildAt(i);
            if (child instanceof TextView) {
                textView = (TextView) child;
                break;
            }
            if (child instanceof ViewGroup) {
                textView = findAnyTextView((ViewGroup) child);
                if (textView != null) {
                    break;
                }
            }
            i++;
        }
        return textView;
    }

    /**
     * Returns null at each step that cannot go on: a missing service, resources or application
     * context, a failed build, no content view, or an inflation error.
     */
    private static ViewGroup createInflatedNotificationView(Context context) {
        Notification notification;
        NotificationManager systemService = (NotificationManager) context.getSystemService("notification");
        Resources resources = context.getResources();
        Context applicationContext = context.getApplicationContext();
        if (systemService == null || resources == null || applicationContext == null) {
            return null;
        }
        Notification.Builder builder = new Notification.Builder(applicationContext);
        builder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        builder.setTicker("");
        builder.setWhen(System.currentTimeMillis());
        // Notification.Builder.build() exists only from Jelly Bean on, so older levels use
        // getNotification().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        } else {
            try {
                notification = builder.build();
            } catch (Exception e) {
                notification = null;
            }
        }
        if (notification == null) {
            return null;
        }
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
        // Only the layout id of the standard content view is used, to inflate a copy of that
        // layout.
        RemoteViews notificationView = notification.contentView;
        if (notificationView == null) {
            return null;
        }
        LayoutInflater systemService2 = (LayoutInflater) context.getSystemService("layout_inflater");
        if (systemService2 == null) {
            return null;
        }
        try {
            // Inflated without a parent only to read its styles; the view is never shown.
            return (ViewGroup) systemService2.inflate(notificationView.getLayoutId(), null);
        } catch (Exception e2) {
            return null;
        }
    }

    public final void updateTextColor() {
        // Same as resolveTextColor with the result dropped; a color already cached is not read
        // again.
        resolveTextColor();
    }

    /**
     * On Lollipop and later it sets the visibility field to 1 before notify; an
     * IllegalAccessException is rethrown unchecked.
     */
    public static void notifyWithVisibility(NotificationManager manager, int notificationId, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                visibilityField.set(notification, 1);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        manager.notify(notificationId, notification);
    }
}
