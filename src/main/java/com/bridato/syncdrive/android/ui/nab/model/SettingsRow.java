/*
 * Holds one row of a settings list: a numeric id from the constants below, a title and an optional
 * secondary title.
 */
package com.bridato.syncdrive.android.ui.nab.model;

public class SettingsRow
{
    public static final int DATACLASSES_IDX = 0;

    public static final int NETWORK_IDX = 1;

    public static final int INTERVAL_IDX = 2;

    public static final int EMAIL_IDX = 3;

    public static final int ABOUT_IDX = 4;

    public static final int DEVICES_IDX = 6;

    public static final int NOTIFICATIONS = 7;

    public static final int NOTIFICATION_TYPE = 8;

    public static final int PAUSE_ON_ROAMING = 9;

    public static final int OFFLINE_CONTENT = 10;

    public static final int TERMS_OF_SERVICE_IDX = 101;

    public static final int PRIVACY_POLICY_IDX = 102;

    public static final int APP_VERSION_IDX = 103;

    public static final int APP_CHANGE_PASSWORD = 104;

    public int mId;

    public String mTitle;

    public String mSecondaryTitle;

    /**
     * Neither constructor sets this field, so it starts false.
     */
    public boolean mSelected;

    /**
     * Leaves the secondary title null.
     */
    public SettingsRow(int id, String title)
    {
        this(id, title, null);
    }

    public SettingsRow(int id, String title, String secondaryTitle)
    {
        mId = id;
        mTitle = title;
        mSecondaryTitle = secondaryTitle;
    }

}
