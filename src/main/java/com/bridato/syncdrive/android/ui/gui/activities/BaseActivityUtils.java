package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * A single shared instance, so the active flag set here is seen by every caller that injects this
 * class.
 */
@Singleton
public class BaseActivityUtils {

    private final Resources resources;
    private final Log log;
    private final Context context;
    private boolean active;
    private final Provider<WarningFactory> warningFactory;
    private final boolean tabletUi;

    @Inject
    public BaseActivityUtils(final Context context, final Resources resources, final Log log,
            final Provider<WarningFactory> warningFactory, @Named("tablet_ui") final boolean tabletUi) {
        this.context = context;
        this.resources = resources;
        this.log = log;
        this.warningFactory = warningFactory;
        this.tabletUi = tabletUi;
    }

    public final Context getContext() {
        return context;
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * @param v View to get parent (in view hierarchy) from
     * @param id Parent view's id
     * @return direct (not necessarily) parent view of <code>v</code> view, with the id <code>id</code>
     */
    public static ViewParent findParentById(View v, int id) {
        ViewParent parent = null;
        // The walk starts at v's parent, so v itself never matches even when its own id equals id.
        // The nearest matching ancestor wins. Parents that are not ViewGroups are skipped, but the
        // walk goes on past them. Returns null when no ancestor matches.
        for (ViewParent parentTmp = v.getParent(); parentTmp != null; parentTmp = parentTmp.getParent()) {
            if (parentTmp instanceof ViewGroup) {
                if (((ViewGroup) parentTmp).getId() == id) {
                    parent = parentTmp;
                    break;
                }
            }
        }
        return parent;
    }

    /**
     * This method creates a copy of passed MarginLayoutParams with real layoutParams type like {@link LinearLayout}.
     * LayoutParams
     *
     * @param layoutParams layoutParams that should be proceeded
     * @param marginLayoutParams margin layoutParams information
     * @return LayoutParams object with real type - {@link LinearLayout.LayoutParams}, {@link FrameLayout.LayoutParams}
     */
    public static LayoutParams convertLayoutParams(LayoutParams layoutParams, int gravity,
            MarginLayoutParams marginLayoutParams) {
        LayoutParams resultLayoutParams;
        // layoutParams only picks the subclass to build. Width, height and margins always come
        // from marginLayoutParams, so that must be non-null on every path.
        if (layoutParams != null) {
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                // Frame and Linear results are always centred both ways. CENTER_HORIZONTAL (0x01)
                // + CENTER_VERTICAL (0x10) gives 0x11, the same as Gravity.CENTER.
                resultLayoutParams = new FrameLayout.LayoutParams(marginLayoutParams.width, marginLayoutParams.height);
                ((FrameLayout.LayoutParams) resultLayoutParams).gravity = Gravity.CENTER_HORIZONTAL
                        + Gravity.CENTER_VERTICAL;
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                resultLayoutParams = new LinearLayout.LayoutParams(marginLayoutParams.width, marginLayoutParams.height);
                ((LinearLayout.LayoutParams) resultLayoutParams).gravity = Gravity.CENTER_HORIZONTAL
                        + Gravity.CENTER_VERTICAL;
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                resultLayoutParams = new RelativeLayout.LayoutParams(marginLayoutParams.width, marginLayoutParams.height);
                ((RelativeLayout.LayoutParams) resultLayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                // Any other type, or a null layoutParams, gives plain LayoutParams, which has no
                // margins, so the margins are dropped.
                resultLayoutParams = new LayoutParams(marginLayoutParams.width, marginLayoutParams.height);
            }
        } else {
            resultLayoutParams = new LayoutParams(marginLayoutParams.width, marginLayoutParams.height);
        }
        // Frame, Linear and Relative params all extend MarginLayoutParams, so only the plain
        // fallback skips this copy.
        if (resultLayoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) resultLayoutParams).setMargins(marginLayoutParams.leftMargin,
                    marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
        }
        return resultLayoutParams;
    }

    /**
     * The methods returns {@link LayoutParams} creates basing on layout parameters of parent and specified parameters.
     *
     * @param layoutParams {@link LayoutParams} which is used to obtain {@link ViewGroup} is using.
     * @param width required width
     * @param height required height
     * @param gravity required gravity
     * @return {@link LayoutParams} object.
     * @see Gravity
     */
    public static LayoutParams createLayoutParams(LayoutParams layoutParams, int width, int height, int gravity) {
        // The result carries no margins. A null layoutParams or an unknown subclass gives plain
        // LayoutParams, which ignores gravity.
        LayoutParams resultLayoutParams;
        if (layoutParams != null) {
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                resultLayoutParams = new FrameLayout.LayoutParams(width, height);
                ((FrameLayout.LayoutParams) resultLayoutParams).gravity = gravity;
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                resultLayoutParams = new LinearLayout.LayoutParams(width, height);
                ((LinearLayout.LayoutParams) resultLayoutParams).gravity = gravity;
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                resultLayoutParams = new RelativeLayout.LayoutParams(width, height);
                // Only the exact values CENTER_VERTICAL, CENTER_HORIZONTAL and CENTER add a rule.
                // A combined value such as CENTER | TOP adds none.
                switch (gravity) {
                    case Gravity.CENTER_VERTICAL:
                        ((RelativeLayout.LayoutParams) resultLayoutParams).addRule(RelativeLayout.CENTER_VERTICAL);
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                        ((RelativeLayout.LayoutParams) resultLayoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case Gravity.CENTER:
                        ((RelativeLayout.LayoutParams) resultLayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
                        break;
                }
            } else {
                resultLayoutParams = new LayoutParams(width, height);
            }
        } else {
            resultLayoutParams = new LayoutParams(width, height);
        }
        return resultLayoutParams;
    }

    public final void startCopyRightActivity(final Activity activity, Constants.CopyRightActionType actionType) {
        activity.startActivity(createCopyRightIntent(actionType));
    }

    /**
     * The extras hold string resource ids, not text. Only SEND and SHARE are handled. Any other
     * action type throws, and a null one fails at the switch.
     */
    public final Intent createCopyRightIntent(final Constants.CopyRightActionType actionType) {
        Bundle bundle = new Bundle();
        bundle.putInt("TITLE", R.string.vr);

        int head;
        switch (actionType) {
            case SEND:
                head = R.string.vD;
                break;
            case SHARE:
                head = R.string.vE;
                break;
            default:
                throw new RuntimeException("Shouldn't reach here! fileCopyRightDialog(), actionType: "
                        + actionType.toString());
        }
        bundle.putInt("HEAD", head);
        bundle.putInt("BODY", R.string.vC);
        Intent intent = new Intent(context, WarningActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public final void startWarningActivity(final Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("TITLE", R.string.vr);
        bundle.putInt("BODY", R.string.oN);
        Intent intent = new Intent(context, WarningActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public final void showTranscodeError(final DescriptionItem dItem) {
        String ciComplete = dItem.getCiComplete();
        String errorKey;
        // Only the exact string "true" counts as complete. A null value or any other text, such as
        // "TRUE", picks the processing message.
        if ("true".equals(ciComplete)) {
            errorKey = "err_file_not_found_transcoded_failed";
        } else {
            errorKey = "err_file_not_found_transcoded_processing";
        }
        Intent warningIntent = warningFactory.get().getWarningIntent(context.getApplicationContext(), errorKey);
        // The factory may return no intent for a key. In that case nothing is shown.
        if (warningIntent != null) {
            // The intent is started from the application context, not an activity, and Android
            // requires NEW_TASK for that.
            warningIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(warningIntent);
        }
    }

    public final void showSongTooLargeError(final DescriptionItem dItem) {
        // Unlike showTranscodeError, this has no null check on the returned intent.
        Intent songTooLargeWarning = warningFactory.get().getSongTooLargeIntent(context.getApplicationContext(),
                "err_song_too_large", dItem.getFileName());
        songTooLargeWarning.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(songTooLargeWarning);
    }

    public final boolean isTabletUi() {
        return tabletUi;
    }

    /**
     * Whether a search is open on the current screen. Only stored here. This class never reads
     * the flag itself.
     */
    public final void setSearchActive(final boolean active) {
        this.active = active;
    }

    /** Whether a status screen closes itself once its transfer is done (a resource setting). */
    public final boolean shouldFinishActivity() {
        return resources.getBoolean(R.bool.finish_status_screen_when_done);
    }

    /** Whether a screen hides its form behind an open dialog (a resource setting). */
    public final boolean shouldHideContentOnDialog() {
        return resources.getBoolean(R.bool.hide_content_on_dialog);
    }

    /** A restricted profile or policy that forbids changing accounts leaves no room for the contacts account. */
    public final boolean isContactsSyncRestricted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null && userManager.getUserRestrictions().getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
    }

    /** The contacts backup alert is of no use where the contacts account can't be added. */
    public final boolean shouldShowNabAlert() {
        return !isContactsSyncRestricted();
    }

    /** Tools and similar screens put their fragment straight into android.R.id.content. */
    public final boolean useContentFrame() {
        return resources.getBoolean(R.bool.use_content_frame);
    }
}
