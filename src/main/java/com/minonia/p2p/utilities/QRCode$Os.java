package com.minonia.p2p.utilities;

public enum QRCode$Os {
        /**
         * Operating system of the device that shows the code.
         */
        android, ios
    }
