/*
 * Message-less progress dialog that DialogFactory returns for an empty message, with a custom
 * style, a colour-resource window background and a fixed layout.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Dialog;
import android.content.Context;

import com.bridato.syncdrive.android.ui.R;

public class DialogFactory$TransparentProgressDialog extends Dialog {
    public DialogFactory$TransparentProgressDialog(Context ctx) {
        super(ctx, R.style.b);
        getWindow().setBackgroundDrawableResource(R.color.G);
        setContentView(R.layout.dS);
    }
}
