/*
 * Supplies the rows of the restore app list to a ListView. The constructor runs only its
 * item-building branch when settings are non-null, filling the item list and decoding the fallback
 * icon. When settings are null both stay null, and getCount reports zero. getView reuses row views
 * through a holder kept in each view's tag and chooses an icon for the row. It shows either the
 * installed label or the install button, and attaches an InstallClickListener that opens the store
 * page for that row's package.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.squareup.picasso.Picasso;
import com.minonia.p2p.containers.settings.Application;
import com.minonia.p2p.containers.settings.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RestoreAppListFragment$AppListAdapter extends BaseAdapter
{
    final Context context;
    /**
     * Fallback bitmap for rows with no usable icon, decoded from resources at the end of the
     * constructor's settings branch.
     */
    private Bitmap defaultIcon;
    private final Settings settings;
    /**
     * Built once in the constructor and stays null when settings are null; getCount guards that
     * case but getView indexes it directly.
     */
    private List<RestoreAppListFragment$ApplicationItem> items;
    final RestoreAppListFragment fragment;
    
    public RestoreAppListFragment$AppListAdapter(final RestoreAppListFragment fragment, final Context context, final Settings settings) {
        this.fragment = fragment;
        this.context = context;
        this.settings = settings;
        if (settings != null) {
            List<Application> applications = null;
            applications = new ArrayList<Application>();
            this.items = new ArrayList<RestoreAppListFragment$ApplicationItem>();
            for (Application application : applications) {
                Bitmap icon = null;
                String path = null;
                try {
                    final PackageManager packageManager = context.getPackageManager();
                    final Drawable applicationIcon = packageManager.getApplicationIcon((String)null);
                    if (applicationIcon != null) {
                        // A BitmapDrawable already holds a bitmap that can be reused directly;
                        // other drawable types have to be drawn into a new bitmap.
                        if (applicationIcon instanceof BitmapDrawable) {
                            icon = ((BitmapDrawable)applicationIcon).getBitmap();
                        }
                        else {
                            // Render a non-bitmap icon into a new bitmap
                            icon = Bitmap.createBitmap(applicationIcon.getIntrinsicWidth(), applicationIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            final Canvas canvas = new Canvas(icon);
                            // Drawables draw within their bounds, so setting them to the full
                            // canvas makes the icon fill the bitmap sized from its intrinsic width
                            // and height.
                            applicationIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            applicationIcon.draw(canvas);
                        }
                    }
                }
                catch (PackageManager.NameNotFoundException ex) {}
                if (!TextUtils.isEmpty(null) && !TextUtils.isEmpty(null)) {
                    String s = null;
                    if (!((String)null).contains(fragment.mApiConfigManager.getDownloadFolder())) {
                        final String downloadFolder = fragment.mApiConfigManager.getDownloadFolder();
                        if (!TextUtils.isEmpty(downloadFolder)) {
                            s = "/" + downloadFolder + (String)null;
                        }
                    }
                    path = Environment.getExternalStorageDirectory() + "/" + s + "/" + (String)null;
                }
                // This flag later decides whether getView shows the in-memory bitmap and the
                // installed label, or the install button.
                final boolean packageInstalled = fragment.mApiConfigManager.isPackageInstalled((String)null);
                this.items.add(new RestoreAppListFragment$ApplicationItem(fragment, (String)null, packageInstalled, path, icon, (String)null));
            }
            this.defaultIcon = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.default_app_icon);
        }
    }
    
    @Override
    public int getCount() {
        // Returns zero before any items exist, so the ListView asks for no rows.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }
    
    @Override
    public Object getItem(final int n) {
        // Returns the position itself as an Integer, not the ApplicationItem; callers that need
        // the item must read it from the adapter's list.
        return n;
    }
    
    @Override
    public long getItemId(final int n) {
        return n;
    }
    
    @Override
    public View getView(final int position, View inflate, final ViewGroup viewGroup) {
        RestoreAppListFragment$ViewHolderItem tag;
        if (inflate == null) {
            // Inflated with no parent so the row is not attached here; the ListView attaches the
            // returned view itself.
            inflate = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.restore_app_list_item, null);
            tag = new RestoreAppListFragment$ViewHolderItem();
            tag.nameView = (TextView)inflate.findViewById(R.id.app_name);
            tag.iconView = (ImageView)inflate.findViewById(R.id.app_icon);
            tag.actionView = (ImageView)inflate.findViewById(R.id.app_install);
            tag.statusView = (TextView)inflate.findViewById(R.id.app_installed);
            // Storing the holder in the tag lets recycled views skip the findViewById lookups on
            // later binds.
            inflate.setTag(tag);
        }
        else {
            tag = (RestoreAppListFragment$ViewHolderItem)inflate.getTag();
        }
        // Rewritten on every bind because a recycled view may have shown a different position
        // before.
        tag.position = position;
        final RestoreAppListFragment$ApplicationItem applicationItem = this.items.get(position);
        if (applicationItem != null) {
            // Order of choice: the in-memory bitmap for installed apps, then the icon file loaded
            // by Picasso, then the default icon if the path is empty or the file is gone.
            if (applicationItem.installed && applicationItem.getIcon() != null) {
                tag.iconView.setImageBitmap(applicationItem.getIcon());
            }
            else {
                final String iconPath = applicationItem.getIconPath();
                if (!TextUtils.isEmpty(iconPath)) {
                    final File file = new File(iconPath);
                    if (file.exists()) {
                        Picasso.with(this.fragment.getActivity()).load(Uri.fromFile(file)).into(tag.iconView);
                    }
                    else {
                        tag.iconView.setImageBitmap(this.defaultIcon);
                    }
                }
                else {
                    tag.iconView.setImageBitmap(this.defaultIcon);
                }
            }
        }
        else {
            tag.iconView.setImageBitmap(this.defaultIcon);
        }
        // Exactly one of the status label and the install button is visible: installed rows show
        // the label, others show the button.
        if (applicationItem.installed) {
            tag.statusView.setVisibility(View.VISIBLE);
            tag.actionView.setVisibility(View.GONE);
        }
        else {
            tag.actionView.setVisibility(View.VISIBLE);
            tag.statusView.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind so a recycled row's button acts on the item now
        // shown, not the one it was first built for.
        tag.actionView.setOnClickListener(new RestoreAppListFragment.InstallClickListener(this, applicationItem));
        tag.nameView.setText(applicationItem.getName());
        return inflate;
    }
}
