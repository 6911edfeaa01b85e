/*
 * Collects SNSAccount entries into a GetSNSAccounts.Response, skipping accounts whose app id is on
 * an exclusion list. SNSACCOUNTLIST creates the response, and each SNSACCOUNT start tag opens a
 * fresh account that the field tags then fill. The SNSACCOUNT end tag adds that account and points
 * mCurrentObject back at the response.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.account.GetSNSAccounts;
import com.att.eds.digitallocker.bsca.model.SNSAccount;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class GetSNSAccountsParser extends BaseActionParser {

    private static final Logger logger = Logger.getLogger(GetSNSAccountsParser.class);

    /**
     * Matched with equals, so only an exact, case-sensitive "IDM" is excluded; "idm" or a null app
     * id passes.
     */
    private static final List<String> APP_IDS_NON_GRATA = Arrays.asList("IDM");

    private SNSAccount mCurrentSNSAccount;

    @Override
    public void onStartTag(Tag t, String cb) {
        // The root tag in either spelling and EXPIRES carry nothing to keep, so they are consumed
        // here instead of reaching the base parser.
        switch (t) {
            case GETSNSACCOUNSTRESPONSE:  // misspelled variant of the response tag
            case GETSNSACCOUNTSRESPONSE:
            case EXPIRES:
                break;
            case SNSACCOUNTLIST:
                logger.debug("snsAccountList tag exists, create the response.");
                this.mResponse = new GetSNSAccounts.Response();
                mCurrentObject = this.mResponse;
                break;
            case SNSACCOUNT:
                // APPID and the other field tags write to this account, so SNSACCOUNT must open
                // before them.
                this.mCurrentSNSAccount = new SNSAccount();
                this.mCurrentObject = this.mCurrentSNSAccount;
                break;
            case APPID:
                mCurrentSNSAccount.setAppId(cb);
                break;
            case SNSAPPID:
                mCurrentSNSAccount.setSnsAppId(cb);
                break;
            case SNSUSERID:
                mCurrentSNSAccount.setSnsUserId(cb);
                break;
            case SNSACCOUNTNAME:
                mCurrentSNSAccount.setSnsAccountName(cb);
                break;
            case PASSWORDALWAYSREQUIRED:
                // Boolean.valueOf gives true only for "true" in any letter case; anything else,
                // including null, gives false.
                mCurrentSNSAccount.setPasswordAlwaysRequired(Boolean.valueOf(cb));
                break;
            default:
                super.onStartTag(t, cb);
                break;
        }
    }

    @Override
    public void onEndTag(Tag t) {
        switch (t) {
            case SNSACCOUNT:
                logger.debug("Adding an album to the response");
                // If no SNSACCOUNTLIST tag was seen, there is no response to add to and the
                // account is dropped.
                if (this.mResponse instanceof GetSNSAccounts.Response) {
                    String appId = mCurrentSNSAccount.getAppId();
                    if (!APP_IDS_NON_GRATA.contains(appId)) {
                        ((GetSNSAccounts.Response) this.mResponse).addSnsAccount(mCurrentSNSAccount);
                    }
                }
                // Restores the response as the current object for whatever follows the account.
                this.mCurrentObject = this.mResponse;
                break;
            case EXPIRES:
                break;
            default:
                super.onEndTag(t);
                break;
        }
    }
}
