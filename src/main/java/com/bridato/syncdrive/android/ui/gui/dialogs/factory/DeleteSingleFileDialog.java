/*
 * Confirmation dialog for deleting one item. Setters store the title, message, button label,
 * thumbnail source and listener, and onCreate builds the views from them, so all must be called
 * before the dialog is first shown. The thumbnail comes from a resource id if one was set, else
 * from ThumbnailHelper loading by content id, else it is hidden. Both buttons route to onClick,
 * which always dismisses and calls the stored listener only for the negative button.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.ThumbnailHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailHelperFactory;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;
import com.minonia.util.Log;

import javax.inject.Inject;

public class DeleteSingleFileDialog extends AlertDialog implements View.OnClickListener {
    private DialogInterface.OnClickListener positiveListener;
    private String title;
    private String message;
    private String buttonText;
    private String itemId;
    private String mimeType;
    private String itemType;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * -1 means no icon; contentId starts empty so that, without setContentId, no thumbnail load is
     * attempted.
     */
    private int iconResId = -1;
    private String contentId = "";

    @Inject
    BaseActivityUtils mBaseActivityUtils;
    @Inject
    Log mLog;
    @Inject
    ThumbnailHelperFactory mThumbnalHelperFactory;
    private ThumbnailHelper thumbnailHelper;
    private Context context;


    public DeleteSingleFileDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        ((InjectedApplication) (this.context.getApplicationContext())).inject(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_single_file_dialog);

        DialogTitle title = (DialogTitle) findViewById(R.id.dialog_title);
        title.setTitleText(this.title);

        TextView message = (TextView) findViewById(R.id.dialog_message);
        message.setText(this.message);

        DialogButtons buttons = (DialogButtons) findViewById(R.id.dialog_buttons);

        buttons.setPositiveListener(this);

        // With no custom label the negative button keeps the layout's own text and only gets the
        // listener.
        if (TextUtils.isEmpty(buttonText)) {
            buttons.setNegativeListener(this);
        } else {
            buttons.setNegativeButton(buttonText, this);
        }

        ImageView imageView = (ImageView)findViewById(R.id.dialog_thumbnail);

        // Precedence is icon resource, then content id, then hidden. Example: setIconResId(r)
        // together with setContentId("c") shows r and loads nothing.
        if(iconResId != -1){
            imageView.setImageResource(iconResId);
        }
        else if (!TextUtils.isEmpty(contentId)) {
            thumbnailHelper = mThumbnalHelperFactory.create(getOwnerActivity(), imageView);
            // load takes height before width, the reverse of setThumbnailSize's (width, height)
            // order.
            thumbnailHelper.load(itemId, contentId, mimeType, itemType, thumbHeight, thumbWidth);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // On tablet layouts a touch outside the dialog does not cancel it.
        if (mBaseActivityUtils.isTabletUi()) {
            setCanceledOnTouchOutside(false);
        }

    }

    public final void setTitle(String newTitle) {
        this.title = newTitle;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public final void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public final void setMimeInfo(String itemType, String mimeType) {
        this.itemType = itemType;
        this.mimeType = mimeType;
    }

    public final void setThumbnailSize(int width, int height) {
        this.thumbWidth = width;
        this.thumbHeight = height;
    }

    public final void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public final void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public final void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * Only the negative-button view triggers the listener, with the view id as which; the positive
     * button, also wired to this, only dismisses.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_negative_button) {
            if (positiveListener != null) {
                positiveListener.onClick(this, v.getId());
            }
        }

        this.dismiss();
    }


}
