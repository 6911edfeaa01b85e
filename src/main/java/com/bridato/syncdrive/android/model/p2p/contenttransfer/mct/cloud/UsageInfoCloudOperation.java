/*
 * Subclass that fixes CloudOperation's type parameters to Void, Usage and UsageInfo, adding
 * nothing else.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.minonia.mct.sdk.transfer.UsageInfo;

public class UsageInfoCloudOperation extends CloudOperation<Void, Usage, UsageInfo> {
}
