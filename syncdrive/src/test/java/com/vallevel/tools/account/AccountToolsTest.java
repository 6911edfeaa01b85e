/*
 * Checks that an account from the XML list with forcetotarget set is added to the system account
 * list when no system account has its type.
 */
package com.vallevel.tools.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountToolsTest {

    @Test
    public void forcedDefaultAccountIsAddedWhenNoSystemAccountHasItsType() {
        Context context = RuntimeEnvironment.getApplication();
        List<ContactAccount> system = new ArrayList<ContactAccount>();
        system.add(new ContactAccount(context, "ann@example.com", "com.example.mail"));
        ContactAccount local = new ContactAccount(context, "*", "com.example.local");
        local.forcetotarget = 1;
        List<ContactAccount> xml = new ArrayList<ContactAccount>();
        xml.add(local);

        AccountTools.addAccountFromXml(context, system, xml, false, ContactAccountParserConfig.AccountMode.RW_ACCOUNT,
                "accountstoolstest");

        // The forced account is inserted ahead of the existing one: the list grows from 1 to 2,
        // with com.example.local at index 0 and the mail account moved to index 1.
        assertEquals(2, system.size());
        assertEquals("com.example.local", system.get(0).type);
        assertEquals("com.example.mail", system.get(1).type);
    }
}
