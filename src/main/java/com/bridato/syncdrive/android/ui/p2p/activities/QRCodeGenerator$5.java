package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;


/**
 * Link on the header's info icon; a tap opens a warning screen.
 */
class QRCodeGenerator$5 extends SingleLinkClickMovementMethod
{
    final QRCodeGenerator generator;

    @Override
    protected final void onLinkClick()
    {
        String saveAppName = generator.getString(R.string.lD);
        // The body string is formatted with the app name twice.
        generator.startWarningActivity(generator.getString(R.string.lV), generator.getString(R.string.lT, saveAppName, saveAppName));
    }
    
    QRCodeGenerator$5(QRCodeGenerator generator)
    {
    	this.generator = generator;
    }
}
