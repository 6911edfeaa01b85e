/*
 * Builds and binds one home-screen card for a groupspace. create inflates the layout, and the
 * private constructor looks up the text views, the three thumbnail buttons and the "more" label.
 * bind fills the text according to the groupspace type: ownership and member count for creations
 * and invites, and the updater's name and a per-type file summary for updates. It then resets the
 * button visibility and starts an asynchronous file search. The search's listener fills the
 * thumbnails and updates the groupspace's pending flag, which the next bind reads.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.homescreen.containers.Groupspace;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistThumbnailHelper;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.adapters.groupspace.thumbnails.ThumbnailResponseHandler;
import com.bridato.syncdrive.android.ui.homescreen.GenericViewHolder;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAuthor;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.util.Log;

public class GroupspacesHomeView extends GenericViewHolder {

    private final Log log;
    private final TextView nameView;
    private final TextView ownerView;
    private final TextView countView;
    private final View countRow;
    private final ImageButton firstButton;
    private final ImageButton secondButton;
    private final ImageButton thirdButton;
    /**
     * The order first, second, third matters: the listener fills thumbnails by array position, and
     * the pending branch in bind touches only index 0.
     */
    private final ImageButton[] buttons;
    private final ThumbnailResponseHandler thumbnailHandler;
    private final TextView moreText;

    /**
     * Set on every bind and returned by getGroupspace; it stays null until the first bind.
     */
    Groupspace groupspace;

    /**
     * The parent supplies layout parameters, but the view is not attached to it, which leaves
     * attaching to the caller.
     */
    public static final GroupspacesHomeView create(Log log, Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bF, parent, false);
        return new GroupspacesHomeView(view, log);
    }

    private GroupspacesHomeView(View view, Log log) {
        super(view);
        this.log = log;
        // Created once per holder and reused as the load-response listener by every search that
        // bind starts.
        thumbnailHandler = new ThumbnailResponseHandler(log, null);
        nameView = (TextView) view.findViewById(R.id.oh);
        ownerView = (TextView) view.findViewById(R.id.ec);
        countView = (TextView) view.findViewById(R.id.ee);
        countRow = view.findViewById(R.id.nC);
        firstButton = (ImageButton) view.findViewById(R.id.nX);
        secondButton = (ImageButton) view.findViewById(R.id.nY);
        thirdButton = (ImageButton) view.findViewById(R.id.nZ);
        buttons = new ImageButton[] {
                firstButton, secondButton, thirdButton
        };
        moreText = (TextView) view.findViewById(R.id.od);
    }

    public final IPDGroupspaceItem getGroupspace() {
        return groupspace;
    }

    public final void bind(Groupspace groupspace, ShareIconsHelper iconsHelper, ApiConfigManager configManager, ThumbnailCacheManagerProvider helper, PlaylistThumbnailHelper playlistThumbnailHelper) {
        this.groupspace = groupspace;

        Context context = itemView.getContext();
        nameView.setText(groupspace.getName());

        // Any other type matches no case, so the owner and count views keep whatever an earlier
        // bind on this reused holder set.
        switch (groupspace.getType()) {
            case CREATION:
            case INVITE:
                ownerView.setText(groupspace.isOwner() ? R.string.is : R.string.ir);

                // A negative member count is clamped to 0 before the plural lookup, so the plural
                // text never shows a negative number.
                int count = Math.max(0, (int) groupspace.getMemberCount());
                countView.setText(context.getResources().getQuantityString(R.plurals.v, count, count));
                countRow.setVisibility(View.GONE);
                break;

            case UPDATE:
                String userName;

                // The owner sees a fixed string. Otherwise the name is built from the author:
                // first and last name when both are set, else whichever one is set, else the
                // email, else the phone number.
                if (groupspace.isOwner()) {
                    userName = context.getString(R.string.yx);
                }
                else {
                    IPDAuthor author = groupspace.getAuthor();
                    // A null author leaves userName null, and the empty check below replaces it
                    // with the platform's unknownName string.
                    if (author == null) {
                        getClass().getName();
                        userName = null;
                    }
                    else {
                        if (TextUtils.isEmpty(author.getFirstName()) && TextUtils.isEmpty(author.getLastName())) {
                            if (TextUtils.isEmpty(author.getEmail())) {
                                userName = author.getPhoneNumber();
                            }
                            else {
                                userName = author.getEmail();
                            }
                        }
                        else if (TextUtils.isEmpty(author.getFirstName())) {
                            userName = author.getLastName();
                        }
                        else if (TextUtils.isEmpty(author.getLastName())) {
                            userName = author.getFirstName();
                        }
                        else {
                            userName = author.getFirstName() + " " + author.getLastName();
                        }
                    }
                    if (TextUtils.isEmpty(userName)) {
                        userName = context.getString(android.R.string.unknownName);
                    }
                }

                ownerView.setText(context.getString(R.string.it, userName));
                GroupspacesHomeView$FileCounters counters = new GroupspacesHomeView$FileCounters();
                String extension, type;
                // The extension comes from the key path first, then the local path, then the
                // remote path, each lowercased. A later source is tried only while the result is
                // still empty.
                for (IPDFileItem item : groupspace.getFiles()) {
                    extension = MimeTypeMap.getFileExtensionFromUrl(item.getKey().getPath().toLowerCase());
                    if (TextUtils.isEmpty(extension) && item.getLocalPath() != null) {
                        extension = MimeTypeMap.getFileExtensionFromUrl(item.getLocalPath().toLowerCase());
                    }
                    if (TextUtils.isEmpty(extension) && item.getRemotePath() != null) {
                        extension = MimeTypeMap.getFileExtensionFromUrl(item.getRemotePath().toLowerCase());
                    }

                    // The MIME type is looked up and cut at the slash, so "jpg" gives "image/jpeg"
                    // and then "image". An unknown extension returns null, String.valueOf turns it
                    // into "null", and the file is counted under the default branch as "other".
                    type = String.valueOf(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase())).split("\\/")[0];
                    switch (type) {
                        case "audio":
                            counters.audioCount++;
                            break;
                        case "video":
                            counters.videoCount++;
                            break;
                        case "image":
                            counters.imageCount++;
                            break;
                        case "application":
                            counters.applicationCount++;
                            break;
                        default:
                            counters.otherCount++;
                            break;
                    }
                }

                TextView countView = this.countView;
                StringBuilder sb = new StringBuilder();
                Resources resources = context.getResources();
                final String separator = resources.getString(R.string.iu);
                // lists every non-empty file category, joined by the separator
                if (counters.imageCount > 0) {
                    sb.append(resources.getQuantityString(R.plurals.e, counters.imageCount, counters.imageCount)).append(separator);
                }
                if (counters.videoCount > 0) {
                    sb.append(resources.getQuantityString(R.plurals.f, counters.videoCount, counters.videoCount)).append(separator);
                }
                if (counters.audioCount > 0) {
                    sb.append(resources.getQuantityString(R.plurals.b, counters.audioCount, counters.audioCount)).append(separator);
                }
                if (counters.applicationCount > 0) {
                    sb.append(resources.getQuantityString(R.plurals.c, counters.applicationCount, counters.applicationCount)).append(separator);
                }
                if (counters.otherCount > 0) {
                    sb.append(resources.getQuantityString(R.plurals.d, counters.otherCount, counters.otherCount)).append(separator);
                }
                // Drops the trailing separator. With 2 images and 1 video, "2 images, 1 video, "
                // becomes "2 images, 1 video". When no category counted anything, the builder
                // stays empty and is left as is.
                if (sb.length() > separator.length()) {
                    sb.setLength(sb.length() - separator.length());
                }
                countView.setText(sb.toString());
                countRow.setVisibility(View.VISIBLE);
                break;
        }

        // While pending, only the first button becomes invisible and keeps its space. Otherwise
        // all three buttons are removed from the layout until the search listener populates them.
        if (groupspace.isPending()) {
            buttons[0].setVisibility(View.INVISIBLE);
        }
        else {
            for (ImageButton button : buttons) {
                button.setVisibility(View.GONE);
            }
        }

        // A new listener is built on each bind with moreText as its count label and null for the
        // thumbnail shadows. Results from an earlier search can still reach this holder's views.
        GroupspacesHomeView$FileThumbnailListener listener = new GroupspacesHomeView$FileThumbnailListener(
                context,
                log,
                groupspace,
                buttons,
                iconsHelper,
                moreText,
                configManager,
                null,
                helper,
                thumbnailHandler,
                playlistThumbnailHelper);

        // Searches the groupspace for file items sorted by newest version first. The results
        // arrive later in the listener's onListLoaded rather than during bind.
        new CloudSdkHelper().searchFilesInGroupspace("file:true AND dataType:File", " versionCreated DESC", groupspace, listener);
    }

}
