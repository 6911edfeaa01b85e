package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Handler;
import android.os.Message;

/**
 * Handles only message 123 and returns false for the rest, so the handler's own handleMessage
 * still runs for them.
 */
class QRCodeGenerator$3 implements Handler.Callback
{
    final QRCodeGenerator generator;

    @Override
    public boolean handleMessage(Message message)
    {
        boolean flag = true;
        switch(message.what)
        {
        default:
            flag = false;
            break;

        case 123: 
            generator.qrImageView.setImageBitmap(generator.qrBitmap);
            // Dismissed only if it exists and is showing. Message 123 can arrive when
            // generateQrCode did not create the dialog.
            if(generator.progressDialog3 != null && generator.progressDialog3.isShowing())
            {
                generator.progressDialog3.dismiss();
            }
            generator.onQrDisplayed();
            break;
        }
        return flag;
    }

     QRCodeGenerator$3(QRCodeGenerator generator)
    {
    	this.generator = generator;
    }

}
