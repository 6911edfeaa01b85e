/*
 * Checks that the terms link on the sign-in screen opens TermsOfService, and that its web view
 * loads the server's /web/terms.html, which the server really serves. The sign-in screen comes
 * from a SignedInApp that is started in startServer and stopped in stopServer. The clickable spans
 * in the links text are clicked in turn until one of them starts TermsOfService.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.nab.TermsOfService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terms link of the sign-in screen: the terms page that the carrier's configuration names. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void theTermsLinkLoadsTheCarriersTerms() throws Exception {
        AtpAuthActivity auth = cloud.signInScreen();
        TextView links = (TextView) auth.findViewById(R.id.links_text);
        // Collects every ClickableSpan over the whole text, because the terms link is found by
        // trying the spans rather than by position.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.getText().length(), ClickableSpan.class);
        Intent terms = null;
        for (int i = 0; i < spans.length && terms == null; i++) {
            spans[i].onClick(links);
            terms = shadowOf(auth).getNextStartedActivity();
            // A start of any other screen, or an intent with no component, is discarded by
            // resetting terms to null, so the loop goes on to the next span.
            if (terms != null && (terms.getComponent() == null
                    || !TermsOfService.class.getName().equals(terms.getComponent().getClassName()))) {
                terms = null;
            }
        }
        final WebView page = (WebView) Robolectric.buildActivity(TermsOfService.class, terms).setup().get().findViewById(R.id.pC);
        // The URL can be loaded after setup returns, so this polls until the web view records one.
        SignedInApp.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(cloud.server.getAddress() + "/web/terms.html", url);
        // Cutting the server address off the URL leaves the path, so for a URL of address plus
        // "/web/terms.html" the server is asked for "/web/terms.html" and must answer with the
        // page's heading.
        assertTrue(cloud.call("GET", url.substring(cloud.server.getAddress().length()), null, null).contains("<h1>Terms of service</h1>"));
    }
}
