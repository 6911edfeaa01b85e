package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.RemoteException;

import com.minonia.p2p.utilities.QRCode;
import com.minonia.p2p.utilities.QRCode$Os;
import com.minonia.p2p.utilities.Version;
import com.minonia.wifidirect.AutomaticWifiDirect$TransferMethods;

import java.security.SecureRandom;

/**
 * Worker for generateQrCode that builds the QR bitmap off the main thread, using the IP and port
 * captured on the main thread.
 */
class QRCodeGenerator$4
    implements Runnable
{

    final QRCodeGenerator generator;
    final String ip;
    final int rand;

    @Override
    @SuppressLint("TrulyRandom")
    @TargetApi(14)
    public void run()
    {
        try
        {
            try
            {
                SecureRandom secureRandom = new SecureRandom();
                StringBuilder builder = new StringBuilder(16);
                for (int i = 0; i < 16; i++)
                {
                    String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%<>?;:^&*()+=";
                    builder.append(chars.charAt(secureRandom.nextInt(chars.length())));
                }
                generator.getCompatibilityVersion();
                new Version((byte) 0).toString();
                generator.getWifiSsid();

                if (generator.useWifiDirect)
                {
                    // When reconnectIfNeeded returns true, no new code is built and the current
                    // bitmap is shown again.
                    if (!generator.wifiDirect.reconnectIfNeeded())
                    {
                        // transferMethod switches to WIFI_DIRECT only when a group exists;
                        // otherwise it keeps its previous value.
                        if (generator.wifiDirect.getGroup() != null)
                        {
                            generator.wifiDirect.getPassphrase();
                            generator.wifiDirect.getNetworkName();
                            generator.transferMethod = AutomaticWifiDirect$TransferMethods.WIFI_DIRECT;
                        }

                        final QRCode$Os os = QRCode$Os.android;
                        final QRCode qrCode = new QRCode();
                        generator.transferService.deleteEntry(null);
                        QRCodeGenerator.generateQrBitmap(generator, qrCode.toString(), 350, 350, generator.transferMethod);
                    }
                    else
                    {
                        generator.handler.sendEmptyMessage(123);
                    }
                }
                else
                {
                    final QRCode$Os os = QRCode$Os.android;
                    final QRCode qrCode = new QRCode();
                    generator.transferService.deleteEntry(null);
                    QRCodeGenerator.generateQrBitmap(generator, qrCode.toString(), 350, 350, generator.transferMethod);
                    // Posted unconditionally, so the progress dialog is dismissed even when no
                    // bitmap was produced.
                    generator.handler.sendEmptyMessage(123);
                }
            }
            catch(RemoteException e)
            {
                generator.handler.sendEmptyMessage(123);
            }
        }
        catch(Exception e)
        {
            generator.handler.sendEmptyMessage(123);
        }
        // Reached on every path, letting the next generateQrCode call proceed.
        QRCodeGenerator.clearGenerating(generator, false);
    }

    QRCodeGenerator$4(QRCodeGenerator generator, String ip, int rand)
    {
    	this.generator = generator;
        this.ip = ip;
        this.rand = rand;
    }
}
