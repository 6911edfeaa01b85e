/*
 * Loads a list of feature-introduction panels from an XML resource and keeps only those that pass
 * a chain of filters: required fields, media type, install type, minimum SDK level, duplicate id
 * and version. loadPanelList walks the parser once and turns each paneldetails tag into a
 * PanelDetails through styled attributes. It appends each panel that survives to the panels list,
 * which getPanelCount and getPanel then read by index. The fresh-install and version checks both
 * read the stored upgraded-from name from preferences. isFreshInstall also reads the upgraded flag
 * during the walk, so setUpgraded has to be called before loadPanelList for the flag to count.
 */
package com.bridato.syncdrive.android.ui.gui.widget.whatsnew;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Xml;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WhatsNewResource implements Constants
{

    private Resources resources;

    /**
     * Set through setUpgraded; when true, isFreshInstall reports false even if no upgraded-from
     * name is stored.
     */
    private boolean upgraded = false;

    private ApiConfigManager apiConfigManager;

    /**
     * Panels that passed every filter, in document order; only loadPanelList fills it and nothing
     * clears it, so a second load appends again.
     */
    private ArrayList<PanelDetails> panels = new ArrayList<PanelDetails>();

    private PreferencesEndPoint preferencesEndPoint;

    private Log log;

    public WhatsNewResource(Resources resources, ApiConfigManager apiConfigManager, PreferencesEndPoint preferencesEndPoint,
            Log log)
    {
        this.resources = resources;
        this.apiConfigManager = apiConfigManager;
        this.preferencesEndPoint = preferencesEndPoint;
        this.log = log;
    }

    /**
     * Parses the panel XML resource and appends each accepted panel. Parse and I/O errors are
     * rethrown as RuntimeException, and the parser is closed in every case through the finally
     * block.
     */
    public final void loadPanelList()
    {
        XmlResourceParser xml = resources.getXml(R.xml.c);
        try
        {
            int next = 0;

            // The loop reads the event type again after each next() instead of using its return
            // value; both give the current event, and the walk stops at END_DOCUMENT.
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    if ("paneldetails".equalsIgnoreCase(xml.getName()))
                    {
                        AttributeSet asAttributeSet = Xml.asAttributeSet(xml);
                        int[] af = R.styleable.af;
                        // Resolves the tag's attributes against the styleable array; string
                        // attributes that are absent come back null, and an absent SDK version
                        // defaults to 0 through getInt.
                        TypedArray attr = resources.obtainAttributes(asAttributeSet, af);

                        PanelDetails panel = new PanelDetails(attr.getString(R.styleable.af_panelId),
                                attr.getString(R.styleable.af_panelTitle), attr.getString(R.styleable.af_panelDescription),
                                attr.getString(R.styleable.af_panelMedia), attr.getString(R.styleable.af_panelType),
                                attr.getString(R.styleable.af_panelInstallType), attr.getString(R.styleable.af_panelVersion),
                                attr.getString(R.styleable.af_panelButtonText), attr.getInt(R.styleable.af_panelSdkVersion, 0));

                        // The filters below only ever clear add. The install-type step resets it
                        // and sets it again only on a match, and it runs only while add is still
                        // true.
                        boolean add = true;

                        // check for required fields
                        if (panel.getTitle() == null || panel.getDescription() == null || panel.getMedia() == null)
                        {
                            add = false;
                        }

                        // check the type
                        String type = panel.getType();
                        // Type must be present and equal to video or image, ignoring case; any
                        // other value, or none, drops the panel.
                        if (type != null)
                        {
                            if (!"video".equalsIgnoreCase(type) && !"image".equalsIgnoreCase(type))
                            {
                                add = false;
                            }
                        }
                        else
                        {
                            add = false;
                        }

                        // check the install type
                        if (add)
                        {
                            // Worked cases: "all" passes both inner checks, "new" passes only on a
                            // fresh install, and "upgrade" passes only when not fresh. An
                            // unrecognised value such as "beta" leaves add false.
                            String forInstallType = panel.getForInstallType();
                            add = false;
                            if (forInstallType == null)
                            {
                                // show if no flag for install type is set
                                add = true;
                            }
                            else if ("all".equalsIgnoreCase(forInstallType) || "new".equalsIgnoreCase(forInstallType)
                                    || "upgrade".equalsIgnoreCase(forInstallType))
                            {
                                // only show this when the relevant install type is specified
                                if (!"new".equalsIgnoreCase(forInstallType) || isFreshInstall())
                                {
                                    // show for fresh installs
                                    if (!"upgrade".equalsIgnoreCase(forInstallType) || !isFreshInstall())
                                    {
                                        // show for upgrades
                                        add = true;
                                    }
                                }
                            }
                        }

                        // check the sdk version
                        if (add)
                        {
                            int sdkversion = panel.getSdkVersion();
                            // 0 means the attribute was absent, so no SDK limit applies; a value
                            // of 21 on a device reporting 19 drops the panel.
                            if (sdkversion > 0)
                            {
                                // only compare if supplied
                                if (Build.VERSION.SDK_INT < sdkversion)
                                {
                                    // skip if the sdk version too low
                                    Object[] args = new Object[] { sdkversion, Build.VERSION.SDK_INT };
                                    add = false;
                                }

                            }
                        }

                        // Panels without an id skip this check. A later panel whose id matches an
                        // accepted one, ignoring case, is dropped, so the first occurrence wins.
                        if (add && panel.getId() != null)
                        {
                            String id = panel.getId();
                            boolean found = false;
                            for (PanelDetails existing : panels)
                            {
                                String existingId = existing.getId();
                                if (id.equalsIgnoreCase(existingId))
                                {
                                    found = true;
                                    break;
                                }
                            }

                            if (found)
                            {
                                add = false;
                            }
                        }

                        // check the version.
                        if (add)
                        {
                            String whatsNewVersion = panel.getVersion();
                            // A panel without a version skips the version filter and is kept.
                            if (whatsNewVersion != null)
                            {
                                if (!isVersionNewer(whatsNewVersion))
                                {
                                    add = false;
                                    Object[] args = new Object[] { whatsNewVersion };
                                }
                            }
                        }

                        if (add)
                        {
                            panels.add(panel);
                        }

                        // Returns the TypedArray to the system pool; attr must not be read after
                        // this.
                        attr.recycle();
                    }
                }

                next = xml.next();

                eventType = xml.getEventType();
            }

        }
        catch (IOException e)
        {
            throw new RuntimeException("failed to load whats new panel list", e);
        }
        catch (XmlPullParserException e)
        {
            throw new RuntimeException("failed to load whats new panel list", e);
        }
        finally
        {
            xml.close();
        }

    }

    /**
     * Treated as fresh when the stored upgraded-from name equals the empty string, ignoring case,
     * and setUpgraded(true) has not been called.
     */
    private boolean isFreshInstall()
    {
        return "".equalsIgnoreCase(preferencesEndPoint.getString2("app_upgraded_from_name")) && !upgraded;
    }

    /**
     *
     * @return the number of available panels after all filters have been applied
     */
    public final int getPanelCount()
    {
        return panels.size();
    }

    public final PanelDetails getPanel(int index)
    {
        return panels.get(index);
    }

    /**
     * Compares only the first two dot-separated numbers of the panel version with the stored
     * upgraded-from name. Against stored "3.4": "3.5" and "4.0" give true, "3.4.9" gives false
     * because the minors are equal, and "3" gives false because it has one part. Non-numeric parts
     * also give false. A stored "unknown" or empty name makes every version count as newer.
     */
    private boolean isVersionNewer(String versionToCheck)
    {
        boolean isNew = false;

        if (versionToCheck == null)
        {
            isNew = false;
        }
        else
        {
            String curVersion = preferencesEndPoint.getString2("app_upgraded_from_name");
            Object[] args = new Object[] { curVersion };
            if ("".equalsIgnoreCase(curVersion))
            {
                isNew = true;
            }
            else if ("unknown".equalsIgnoreCase(curVersion))
            {
                isNew = true;
            }
            else
            {
                // split takes a regex, so the dot is escaped; unescaped, it would match every
                // character.
                String[] curVersionBits = curVersion.split("\\.");
                String[] newVersionBits = versionToCheck.split("\\.");

                // If either side has fewer than two parts, isNew stays false.
                if (curVersionBits.length >= 2 && newVersionBits.length >= 2)
                {
                    try
                    {
                        int curVersionMajor = Integer.parseInt(curVersionBits[0]);
                        int curVersionMinor = Integer.parseInt(curVersionBits[1]);
                        int newVersionMajor = Integer.parseInt(newVersionBits[0]);
                        int newVersionMinor = Integer.parseInt(newVersionBits[1]);
                        args = new Object[] { curVersionMajor, curVersionMinor };
                        args = new Object[] { newVersionMajor, newVersionMinor };

                        // Major decides first and minor is compared only when the majors are
                        // equal, so "2.9" is not newer than "3.1".
                        if (newVersionMajor > curVersionMajor)
                        {
                            isNew = true;
                        }
                        else if (curVersionMajor == newVersionMajor && newVersionMinor > curVersionMinor)
                        {
                            isNew = true;
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        isNew = false;
                    }
                }
            }
        }

        return isNew;
    }

    /**
     * @param upgraded
     *            the upgraded to set
     */
    public final void setUpgraded(boolean upgraded)
    {
        this.upgraded = upgraded;
    }
}
