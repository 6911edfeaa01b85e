/*
 * Holds the app's feature switches, read once from boolean and integer resources into a map when
 * the singleton is built, and answers queries by key. Every named getter goes through
 * isEnabled(String), which treats an absent key as off. The wizard scroll interval is the one
 * Integer entry and is read through getValue. getNotifications returns a view over the three
 * notification switches that reads the map on each call instead of copying values.
 */
package com.bridato.syncdrive.android.ui.features;

import android.content.Context;
import android.content.res.Resources;

import com.bridato.syncdrive.android.model.featureset.FeatureSet;
import com.bridato.syncdrive.android.model.featureset.Notifications;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FeatureSetImpl implements FeatureSet {

    static final String TAG = FeatureSetImpl.class.getSimpleName();

    /**
     * Keys are the KEY_ constants below; values are Boolean except the wizard interval, which is
     * an Integer.
     */
    Map<String, Object> features = new HashMap<String, Object>();

    private static final String KEY_NEW_CONTACT_WHEEL = "new_contact_wheel";
    private static final String KEY_WHATS_NEW = "whats_new";
    private static final String KEY_STRAIGHT_TO_WIZARD = "straight_to_wizard";
    private static final String KEY_LAND_ON_PHOTOS = "land_on_photos";
    private static final String KEY_NOTIFICATION_CALL_LOGS = "notification_call_logs";
    private static final String KEY_NOTIFICATION_MESSAGES = "notification_messages";
    private static final String KEY_NOTIFICATION_CONTACTS = "notification_contacts";
    private static final String KEY_WIZARD_AUTO_SCROLL_INTERVAL = "wizard_auto_scroll_interval";
    private static final String KEY_SSO_AUTH = "sso_auth";
    private static final String KEY_RE_AUTH_NOTIFICATION = "re_auth_notification";
    private static final String KEY_HOME_AT_BOTTOM = "home_at_bottom";
    private static final String KEY_CONTACTS_MANAGE = "contacts_manage";
    private static final String KEY_FINISH_ON_NAVIGATE = "finish_on_navigate";
    private static final String KEY_CONTACTS_DASHBOARD = "contacts_dashboard";

    @Inject
    public FeatureSetImpl(Context context, Log log) {
        // Each value comes from the resource matching the current device configuration, so
        // qualified resource folders can supply different switches.
        Resources resources = context.getResources();
        features.put(KEY_NEW_CONTACT_WHEEL, resources.getBoolean(R.bool.feature_new_contact_wheel));
        features.put(KEY_WHATS_NEW, resources.getBoolean(R.bool.feature_whats_new));
        features.put(KEY_STRAIGHT_TO_WIZARD, resources.getBoolean(R.bool.feature_straight_to_wizard));
        features.put(KEY_LAND_ON_PHOTOS, resources.getBoolean(R.bool.feature_land_on_photos));
        features.put(KEY_NOTIFICATION_CALL_LOGS, resources.getBoolean(R.bool.feature_notification_call_logs));
        features.put(KEY_NOTIFICATION_MESSAGES, resources.getBoolean(R.bool.feature_notification_messages));
        features.put(KEY_NOTIFICATION_CONTACTS, resources.getBoolean(R.bool.feature_notification_contacts));
        features.put(KEY_WIZARD_AUTO_SCROLL_INTERVAL, resources.getInteger(R.integer.wizard_auto_scroll_interval));
        features.put(KEY_SSO_AUTH, resources.getBoolean(R.bool.feature_sso_auth));
        features.put(KEY_RE_AUTH_NOTIFICATION, resources.getBoolean(R.bool.feature_re_auth_notification));
        features.put(KEY_HOME_AT_BOTTOM, resources.getBoolean(R.bool.feature_home_at_bottom));
        features.put(KEY_CONTACTS_MANAGE, resources.getBoolean(R.bool.feature_contacts_manage));
        features.put(KEY_FINISH_ON_NAVIGATE, resources.getBoolean(R.bool.feature_finish_on_navigate));
        features.put(KEY_CONTACTS_DASHBOARD, resources.getBoolean(R.bool.feature_contacts_dashboard));

        logFeatures(log);
    }

    /** True once the switches are read from the resources. */
    @Override
    public final boolean isAvailable() {
        // After the constructor the map holds fourteen entries, so any built instance returns true
        // here.
        return !features.isEmpty();
    }

    /** True when any feature is switched on. */
    @Override
    public final boolean isEnabled() {
        // The Integer interval never equals Boolean.TRUE, so only the boolean switches count; if
        // all of them are false this returns false.
        return features.containsValue(Boolean.TRUE);
    }

    private void logFeatures(Log log) {
        for(Map.Entry<String, Object> entry : features.entrySet()) {
            Object[] logParams = { entry.getKey(), entry.getValue() };
        }
    }

    public final boolean isEnabled(String feature) {
        // The cast requires a Boolean entry, so passing the interval key would throw
        // ClassCastException; an unknown key gives null and returns false.
        Boolean ret = (Boolean) getValue(feature);
        return ret != null ? ret.booleanValue() : false;
    }

    private Object getValue(String feature) {
        // containsKey guards the lookup, so a missing key yields null.
        return features.containsKey(feature) ? features.get(feature) : null;
    }

    public final boolean isNewContactWheel() {
        return isEnabled(KEY_NEW_CONTACT_WHEEL);
    }

    public final boolean isWhatsNew() {
        return isEnabled(KEY_WHATS_NEW);
    }

    public final boolean isStraightToWizard() {
        return isEnabled(KEY_STRAIGHT_TO_WIZARD);
    }

    public final boolean isLandOnPhotos() {
        return isEnabled(KEY_LAND_ON_PHOTOS);
    }

    public final Notifications getNotifications() {
        // Each call creates a new anonymous instance that keeps a reference to this FeatureSetImpl
        // and reads the switches every time it is asked.
        return new Notifications() {
            // Notifications show, with sound, when any of their kinds is switched on.
            @Override
            public final boolean isEnabled() {
                return isMessagesEnabled() || isContactsEnabled() || isCallLogsEnabled();
            }

            @Override
            public final boolean isVisible() {
                // Visible and silent both derive from isEnabled: with only messages on, enabled
                // and visible are true and silent is false; with all three off, the reverse holds.
                return isEnabled();
            }

            @Override
            public final boolean isSilent() {
                return !isEnabled();
            }

            public final boolean isMessagesEnabled() {
                return FeatureSetImpl.this.isEnabled(KEY_NOTIFICATION_MESSAGES);
            }

            public final boolean isContactsEnabled() {
                return FeatureSetImpl.this.isEnabled(KEY_NOTIFICATION_CONTACTS);
            }

            public final boolean isCallLogsEnabled() {
                return FeatureSetImpl.this.isEnabled(KEY_NOTIFICATION_CALL_LOGS);
            }
        };
    }

    public final int getWizardAutoScrollInterval() {
        // Unboxes the Integer stored from the integer resource; the constructor always stores this
        // key, so the value is present.
        return (Integer) getValue(KEY_WIZARD_AUTO_SCROLL_INTERVAL);
    }

    public final boolean isReAuthNotification() {
        return isEnabled(KEY_RE_AUTH_NOTIFICATION);
    }

    /** The menu lists the home entry last instead of first. */
    public final boolean isHomeAtBottom() {
        return isEnabled(KEY_HOME_AT_BOTTOM);
    }

    /** The menu offers the contacts manage entry on tablets. */
    public final boolean isContactsManageEnabled() {
        return isEnabled(KEY_CONTACTS_MANAGE);
    }

    /** The backup screen shows contacts as a dashboard. */
    public final boolean isContactsDashboardEnabled() {
        return isEnabled(KEY_CONTACTS_DASHBOARD);
    }

    /** A main menu that opens its replacement finishes itself. */
    public final boolean isFinishOnNavigateEnabled() {
        return isEnabled(KEY_FINISH_ON_NAVIGATE);
    }
}
