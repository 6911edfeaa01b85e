package com.minonia.p2p.containers;

public enum Message$Type {
        /**
         * A text message or a multimedia message.
         */
        SMS, MMS
    }
