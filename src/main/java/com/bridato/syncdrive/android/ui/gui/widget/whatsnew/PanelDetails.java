package com.bridato.syncdrive.android.ui.gui.widget.whatsnew;

/**
 * One "what's new" panel as read from the panel attributes of the whats-new XML.
 */
public class PanelDetails {
    private final String id;
    private final String title;
    private final String description;
    private final String media;
    private final String type;
    private final String forInstallType;
    private final String version;
    private final String buttonText;
    private final int sdkVersion;

    public PanelDetails(String id, String title, String description, String media, String type,
            String forInstallType, String version, String buttonText, int sdkVersion) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.media = media;
        this.type = type;
        this.forInstallType = forInstallType;
        this.version = version;
        this.buttonText = buttonText;
        this.sdkVersion = sdkVersion;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMedia() {
        return media;
    }

    public String getType() {
        return type;
    }

    public String getForInstallType() {
        return forInstallType;
    }

    public String getVersion() {
        return version;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }
}
