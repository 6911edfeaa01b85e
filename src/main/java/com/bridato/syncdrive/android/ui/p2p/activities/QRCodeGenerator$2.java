package com.bridato.syncdrive.android.ui.p2p.activities;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span in the alternate-method text; a tap starts auto connection if enabled.
 */
class QRCodeGenerator$2 extends ClickableSpan
{
    final QRCodeGenerator generator;

    @Override
    public void onClick(View view)
    {
        generator.autoConnectIfEnabled();
    }

    QRCodeGenerator$2(QRCodeGenerator generator)
    {
    	this.generator = generator;
    }


}
