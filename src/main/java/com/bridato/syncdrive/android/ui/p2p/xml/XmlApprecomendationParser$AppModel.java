package com.bridato.syncdrive.android.ui.p2p.xml;

import android.graphics.Bitmap;

/**
 * One recommended app: its label, package name, and either a drawable name or a bitmap as icon.
 */
public class XmlApprecomendationParser$AppModel {
    public String appName;
    public String appBundle;
    public String appIcon;
    public Bitmap iconBitmap;
}
