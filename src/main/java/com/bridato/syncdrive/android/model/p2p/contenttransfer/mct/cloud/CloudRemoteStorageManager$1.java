package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import java.util.ArrayList;

/**
 * Fixed list of sync file paths in insertion order. Each path starts with '/', relative to the
 * storage root.
 */
class CloudRemoteStorageManager$1 extends ArrayList<String> {
    final CloudRemoteStorageManager outer;

    CloudRemoteStorageManager$1(CloudRemoteStorageManager outer) {
        this.outer = outer;
        add("/inventory.txt");
        add("/settings.txt");
        add("/dc.txt");
        add("/contacts.sync.vcf");
        add("/calllogs.sync.json");
        add("/sms.sync.json");
        add("/mms.sync.json");
        add("/mms.sync.attachments.zip");
    }
}
