/*
 * Turns recipient entries into a GetSharingRecipients.Response. TYPE and ADDRESS are buffered in
 * fields, and the Recipient is built only when its closing tag arrives, so the two may come in
 * either order. Entries whose type stays UNKNOWN are skipped.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.sharing.GetSharingRecipients;
import com.att.eds.digitallocker.bsca.model.Recipient;

public class GetSharingRecipientsParser extends BaseActionParser {

    /**
     * Address of the recipient being read; it stays null when the entry has no ADDRESS tag.
     */
    private String mEmailAddress;
    // Save the recipient type and only set recipient when type is known
    private Recipient.Type mRecipientType;

    @Override
    public void onStartTag(Tag t, String cb) {
        switch (t) {
            case TYPE:
                mRecipientType = Recipient.Type.fromString(cb);
                break;
            case ADDRESS:
                mEmailAddress = cb;
                break;
            case RECIPIENT:
                // Reset state variables for next recipient
                mCurrentObject = null;
                mRecipientType = Recipient.Type.UNKNOWN;
                mEmailAddress = null;
                break;
            case RECIPIENTLIST:
                mResponse = new GetSharingRecipients.Response();
                mCurrentObject = mResponse;
                break;
            default:
                super.onStartTag(t, cb);
                break;
        }
    }

    @Override
    public void onEndTag(Tag t) {
        switch (t) {
            case RECIPIENT:
                // Example: a RECIPIENT with only an ADDRESS keeps the UNKNOWN type set at its
                // start tag and is not added. Entries seen before RECIPIENTLIST are also dropped,
                // since mResponse is not yet this type.
                if (mRecipientType != Recipient.Type.UNKNOWN &&
                        mResponse instanceof GetSharingRecipients.Response) {
                    // We have a valid Recipient
                    ((GetSharingRecipients.Response) mResponse).addRecipient(new Recipient(
                            mRecipientType,
                            mEmailAddress));;
                }

                mCurrentObject = mResponse;
                break;

            default:
                super.onEndTag(t);
                break;

        }
    }
}
