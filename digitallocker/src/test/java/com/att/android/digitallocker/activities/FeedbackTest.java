/*
 * Opens the Account tab through AccountInfoTest.accountTab, clicks a row and builds the started
 * activity from its Intent. The feedback test fires the first ClickableSpan in the feedback label,
 * then checks the Intent the feedback screen started: a SENDTO with a mailto URI, the feedback
 * address and the subject string resource. The about test checks the laid-out about screen with
 * idNamedTexts.
 */
package com.att.android.digitallocker.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.SignedInLocker;
import com.att.android.digitallocker.activities.tabs.AccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Account tab's feedback row opens a mail to the feedback address; its about row shows the about screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private SignedInLocker locker;

    @Before
    public void start() throws Exception {
        locker = new SignedInLocker();
    }

    @After
    public void stop() {
        locker.stop();
    }

    @Test
    public void theFeedbackLinkMailsTheFeedbackAddress() {
        AccountActivity account = AccountInfoTest.accountTab(locker);
        // Row 7, counted from 0, is the feedback row; row 5 below is the about row.
        shadowOf(account.getListView()).performItemClick(7);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        TextView link = feedback.findViewById(R.id.email_feedback_label);
        Spanned text = (Spanned) link.getText();
        // The label's text must be a Spanned with at least one ClickableSpan, or the cast or the
        // [0] fails; calling onClick stands for a tap on the link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // For a mailto URI the scheme-specific part is the address after "mailto:".
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals(feedback.getString(R.string.email_feedback_subject_text), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theAboutRowShowsTheAboutScreenInWords() {
        AccountActivity account = AccountInfoTest.accountTab(locker);
        shadowOf(account.getListView()).performItemClick(5);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        assertEquals("", SignedInLocker.idNamedTexts(SignedInLocker.laidOut(about)));
    }
}
