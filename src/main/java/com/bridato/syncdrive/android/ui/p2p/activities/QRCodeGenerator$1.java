package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * Link in the Wi-Fi options text; a tap opens the Wi-Fi options screen.
 */
class QRCodeGenerator$1 extends SingleLinkClickMovementMethod {

    final QRCodeGenerator generator;

    @Override
    protected final void onLinkClick()
    {
        generator.launchActivity(MctWiFiOptionsActivity.class);
    }
    
    QRCodeGenerator$1(QRCodeGenerator generator)
    {
    	this.generator = generator;
    }
}
