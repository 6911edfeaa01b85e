/*
 * Shows a checkable row for each DataClass in the shared data array, with optional size text, icon
 * and instant-upload box. Unchecking a row's main box forwards the change to the caller's
 * listener, then unchecks the instant-upload box linked under the R.id.mg tag. getView sets that
 * link only on rows where the instant-upload box is shown. A "google.contacts.sync" row depends on
 * the "contacts.sync" row: getView enables its box from the contacts row's selection, and
 * isEnabled reports it disabled while any contacts entry is unselected.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.UnitValuePair;

public class SelectDataClassesAdapter extends ArrayAdapter<DataClass>
        implements CompoundButton.OnCheckedChangeListener {
    private final LayoutInflater inflater;

    private final BaseActivityUtils baseActivityUtils;
    private final NabUtil nabUtil;
    private final int layoutResourceId;
    private final boolean isPopup;
    private final boolean lightBackground;
    private final boolean manageCloud;
    private final CompoundButton.OnCheckedChangeListener listener;
    private final SignUpObject signUpObject;
    private final Context context;

    /**
     * Created once in the constructor and shared by every row that shows an instant-upload box.
     */
    private final SelectDataClassesAdapter$InstantPhotoUploadListener mInstantPhotoUploadListener;
    private final SelectDataClassesAdapter$InstantContactUploadListener mInstantContactUploadListener;

    final Fragment mFragment;
    /**
     * The array handed to ArrayAdapter. getView, isEnabled and resetToOldData read or write it
     * directly by position.
     */
    final DataClass[] data;
    final ActivityLauncher mActivityLauncher;
    Parcelable[] mAccounts;

    private final Resources resources;
    private final SyncDrive mSyncDrive;
    PreferenceManager mPreferenceManager;

    public SelectDataClassesAdapter(Context context, Fragment frag,
            BaseActivityUtils baseActivityUtils, NabUtil nabUtil, int layoutResourceId,
            DataClass[] data, CompoundButton.OnCheckedChangeListener listener, boolean isPopup,
            boolean manageCloud, boolean lightBackground, ActivityLauncher mActivityLauncher,
            SignUpObject signUpObj, SyncDrive mSyncDrive, PreferenceManager preferenceManager) {
        super(context, layoutResourceId, data);
        this.mFragment = frag;
        this.baseActivityUtils = baseActivityUtils;
        this.nabUtil = nabUtil;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.listener = listener;
        this.inflater = ((Activity) context).getLayoutInflater();

        this.resources = context.getResources();
        this.isPopup = isPopup;
        this.manageCloud = manageCloud;
        this.lightBackground = lightBackground;
        this.context = context;
        this.mActivityLauncher = mActivityLauncher;
        this.signUpObject = signUpObj;
        this.mSyncDrive = mSyncDrive;

        mInstantPhotoUploadListener = new SelectDataClassesAdapter$InstantPhotoUploadListener(this, (byte) 0);
        mInstantContactUploadListener = new SelectDataClassesAdapter$InstantContactUploadListener(this, (byte) 0);
        mPreferenceManager = preferenceManager;
    }

    /**
     * Copies into the existing array element by element, so ArrayAdapter keeps the same backing
     * array, then redraws. A longer oldData throws ArrayIndexOutOfBoundsException; a shorter one
     * leaves trailing entries unchanged.
     */
    public void resetToOldData(DataClass[] oldData) {
        for (int i = 0; i < oldData.length; i++) {
            this.data[i] = oldData[i];
        }
        notifyDataSetChanged();
    }

    public void setAccounts(Parcelable[] accounts) {
        this.mAccounts = accounts;
    }

    /**
     * Set on each enabled row's main box. The caller hears of the change before the linked box is
     * cleared, and clearing that box fires its own listener if one is attached.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        listener.onCheckedChanged(buttonView, isChecked);
        if (!isChecked) {
            Object tag = buttonView.getTag(R.id.mg);
            if (tag instanceof CompoundButton) {
                ((CompoundButton) tag).setChecked(false);
            }
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DataClass dataClass = data[position];

        View rowView = view;
        SelectDataClassesAdapter$DataClasseHolder holder = null;
        if (rowView == null) {
            rowView = inflater.inflate(layoutResourceId, parent, false);

            holder = new SelectDataClassesAdapter$DataClasseHolder();
            holder.txtTitle = (TextView) rowView.findViewById(R.id.oB);
            // The title colour is fixed at inflation: opaque black on a light background, opaque
            // white otherwise. A disabled row then overrides it with R.color.o.
            if (lightBackground) {
                holder.txtTitle.setTextColor(0xff000000);
            } else {
                holder.txtTitle.setTextColor(0xffffffff);
            }
            holder.txtSize = (TextView) rowView.findViewById(R.id.oA);
            // Hidden at inflation when manageCloud is false; text set on it later does not make it
            // visible.
            if (!manageCloud) {
                holder.txtSize.setVisibility(View.GONE);
            }

            holder.cbxSelected = (CheckBox) rowView.findViewById(R.id.cf);
            holder.googleImag = (ImageView) rowView.findViewById(R.id.gI);
            // Listener and enabled state are first set here from the DataClass bound at
            // inflation; each bind sets them again for its own DataClass.
            if (dataClass.enabled) {
                holder.cbxSelected.setOnCheckedChangeListener(this);
            } else {
                holder.txtTitle.setTextColor(context.getResources().getColor(R.color.o));
                holder.cbxSelected.setClickable(false);
                holder.cbxSelected.setEnabled(false);
            }
            holder.contactSyncExplanation = rowView.findViewById(R.id.oE);

            rowView.setTag(holder);
        } else {
            holder = (SelectDataClassesAdapter$DataClasseHolder) rowView.getTag();
        }
        // The contacts extras appear only once provisioned. R.bool.aZ gates the Google layout, and
        // the Google image follows dataClass.selected.
        if ("contacts.sync".equals(dataClass.type) && mSyncDrive.isStateProvisioned()) {
            // The explanation view is looked up again on each bind rather than taken from the
            // holder.
            final View googleLayout = rowView.findViewById(R.id.cO);
            holder.contactSyncExplanation = rowView.findViewById(R.id.oE);

            if (context.getResources().getBoolean(R.bool.aZ)) {
                if (googleLayout != null) {
                    googleLayout.setVisibility(View.VISIBLE);
                }
                if (dataClass.selected) {
                    holder.googleImag.setVisibility(View.VISIBLE);
                } else {
                    holder.googleImag.setVisibility(View.GONE);
                }
            }

            if (holder.contactSyncExplanation != null) {
                holder.contactSyncExplanation.setVisibility(View.VISIBLE);
            }
        } else if ("settings".equals(dataClass.type)) {

            // Settings rows use the explanation view as a TextView. API 23 and above get
            // R.string.rW, older versions R.string.rV. The Google image is hidden only when the
            // explanation view exists.
            if (holder.contactSyncExplanation != null) {
                holder.googleImag.setVisibility(View.GONE);
                holder.contactSyncExplanation.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((TextView) holder.contactSyncExplanation).setText(R.string.rW);
                } else {
                    ((TextView) holder.contactSyncExplanation).setText(R.string.rV);
                }
            }
        } else {
            // Other types hide the Google image and explanation, resetting those two views on a
            // row recycled from a contacts or settings row.
            holder.googleImag.setVisibility(View.GONE);
            if (holder.contactSyncExplanation != null) {
                holder.contactSyncExplanation.setVisibility(View.GONE);
            }
        }
        holder.googleImag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The instant-upload box is optional in the layout. Without it, the R.id.mg link on the
        // main box is left as it was.
        final CompoundButton checkInstantUpload = (CompoundButton) rowView.findViewById(R.id.hc);
        if (checkInstantUpload != null) {
            boolean showCheckBox = context.getResources().getBoolean(R.bool.B);

            // The box is shown only when R.bool.B is true and instantUpload is not -1. Photos take
            // their state from instantUpload == 1, contacts from the preference store.
            if (showCheckBox && dataClass.instantUpload != -1) {
                checkInstantUpload.setVisibility(View.VISIBLE);
                if ("photos.sync".equals(dataClass.type)) {
                    // The listener is attached before setChecked, so binding a changed state also
                    // fires the instant-upload listener.
                    checkInstantUpload.setOnCheckedChangeListener(mInstantPhotoUploadListener);
                    checkInstantUpload.setText(R.string.jG);
                    boolean isOn = isInstantUploadOn(dataClass);
                    checkInstantUpload.setChecked(isOn);
                } else if ("contacts.sync".equals(dataClass.type)) {
                    checkInstantUpload.setOnCheckedChangeListener(mInstantContactUploadListener);
                    checkInstantUpload.setText(R.string.jF);
                    checkInstantUpload.setTextColor(Color.BLACK);

                    boolean isOn = mPreferenceManager.isContactsInstantUploadEnabled();
                    checkInstantUpload.setChecked(isOn);
                }

                // The box can be toggled only while its data class is selected.
                if (dataClass.selected) {
                    checkInstantUpload.setEnabled(true);
                } else {
                    checkInstantUpload.setEnabled(false);
                }
                // This link lets onCheckedChanged clear the box when the main box is unchecked.
                holder.cbxSelected.setTag(R.id.mg, checkInstantUpload);

            } else {
                // Hiding also detaches the listener and the link, so a recycled row cannot report
                // or clear a box left from another type.
                checkInstantUpload.setVisibility(View.GONE);
                checkInstantUpload.setOnCheckedChangeListener(null);
                holder.cbxSelected.setTag(R.id.mg, null);
            }
        }

        holder.txtTitle.setText(dataClass.title);
        // The listener is set or removed before setChecked. Binding an enabled row whose box state
        // differs from dataClass.selected therefore calls onCheckedChanged, and through it the
        // caller's listener.
        holder.cbxSelected.setOnCheckedChangeListener(dataClass.enabled ? this : null);
        holder.cbxSelected.setClickable(dataClass.enabled);
        // The plain tag carries the row's DataClass; the R.id.mg keyed tag is stored separately
        // and is not replaced by this.
        holder.cbxSelected.setTag(dataClass);
        holder.cbxSelected.setChecked(dataClass.selected);

        holder.cbxSelected.setEnabled(dataClass.enabled);

        // On tablets where R.bool.e is false, contacts show unchecked until provisioned.
        // The listener is off meanwhile, so dataClass.selected and the instant-upload box are
        // unchanged.
        if ("contacts.sync".equals(dataClass.type) && baseActivityUtils.isTabletUi()
                && !context.getResources().getBoolean(R.bool.e)) {
            if (!mSyncDrive.isStateProvisioned()) {
                holder.cbxSelected.setOnCheckedChangeListener(null);
                holder.cbxSelected.setChecked(false);
                holder.cbxSelected.setOnCheckedChangeListener(dataClass.enabled ? this : null);
            }
        } else if ("google.contacts.sync".equals(dataClass.type)) {
            // With several contacts.sync entries, the last one decides. Running after setEnabled
            // above, this overrides dataClass.enabled for the google row's box.
            for (DataClass dataType : data) {
                if ("contacts.sync".equals(dataType.type)) {
                    holder.cbxSelected.setEnabled(dataType.selected);
                }
            }
        }
        if (!isPopup) {
            // getDrawable throws Resources.NotFoundException if icon is not a valid resource id.
            Drawable drawable = resources.getDrawable(dataClass.icon);
            holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            // size is treated as megabytes: 1.5 becomes 1572864 bytes after rounding, then
            // UnitValuePair formats it with decimals forced off.
            double size = (dataClass.size * 1024.0 * 1024.0);
            UnitValuePair uValue = UnitValuePair.truncateSize(Math.round(size));
            uValue.setForceNoDecimals(true);
            uValue.setForceNoBytesOrKBytesZero(true);
            holder.txtSize.setText(uValue.toString());
        }
        return rowView;
    }

    /**
     * A null DataClass counts as off; only instantUpload value 1 counts as on.
     */
    private boolean isInstantUploadOn(DataClass dataClass) {
        if (dataClass != null) {
            return dataClass.instantUpload == 1;
        }
        return false;
    }

    /**
     * The google contacts row is reported disabled as soon as any contacts.sync entry is
     * unselected. Every other row follows dataClass.enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        DataClass dataClass = data[position];
        if ("google.contacts.sync".equals(dataClass.type)) {
            for (DataClass dataType : data) {
                if ("contacts.sync".equals(dataType.type) && !dataType.selected) {
                    return false;
                }
            }
        }
        return dataClass.enabled;
    }

}
