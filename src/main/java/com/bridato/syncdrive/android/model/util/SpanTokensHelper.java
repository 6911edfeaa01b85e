package com.bridato.syncdrive.android.model.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import javax.inject.Inject;

/**
 * Styles the parts of a text that stand between token markers: in "Read ##the terms## now" with
 * token "##", "the terms" gets the spans and the markers are removed. Every pair of markers is
 * handled; an unpaired last marker is left as it is.
 */
public final class SpanTokensHelper {

    /** Told when the text between the tokens is clicked, with that text. */
    public interface OnTokenClickListener {
        void onTokenClick(String token);
    }

    @Inject
    public SpanTokensHelper() {
    }

    /** Lets the links of the view's text take clicks. */
    public static void makeLinksClickable(TextView view) {
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void prepareLinkView(TextView view) {
        makeLinksClickable(view);
    }

    /** The text between the first pair of tokens, or null when there is no pair. */
    public static CharSequence findTokenText(CharSequence text, String token) {
        if (text == null) {
            return null;
        }
        String plain = text.toString();
        int start = plain.indexOf(token);
        int end = start < 0 ? -1 : plain.indexOf(token, start + token.length());
        return end < 0 ? null : plain.substring(start + token.length(), end);
    }

    public static CharSequence getTokenContent(CharSequence text, String token) {
        return findTokenText(text, token);
    }

    /** The text with the markers of every pair removed and no spans added. */
    public static CharSequence stripTokens(CharSequence text, String token) {
        return applySpans(text, token);
    }

    /** Gives the text between each pair of tokens all the spans (one copy per pair) and removes the markers. */
    public static CharSequence applySpans(CharSequence text, String token, Object... spans) {
        if (text == null || TextUtils.isEmpty(token)) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        boolean first = true;
        int start = indexOf(builder, token, 0);
        while (start >= 0) {
            int end = indexOf(builder, token, start + token.length());
            if (end < 0) {
                break;
            }
            builder.delete(end, end + token.length());
            builder.delete(start, start + token.length());
            int spanEnd = end - token.length();
            for (Object span : spans) {
                builder.setSpan(first ? span : copyOf(span), start, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            first = false;
            start = indexOf(builder, token, spanEnd);
        }
        return builder;
    }

    public static CharSequence applySpanBetweenTokens(CharSequence text, String token, Object... spans) {
        return applySpans(text, token, spans);
    }

    public static CharSequence setSpanBetweenTokens(CharSequence text, String token, Object... spans) {
        return applySpans(text, token, spans);
    }

    public static CharSequence replaceTokensWithSpans(CharSequence text, String token, Object... spans) {
        return applySpans(text, token, spans);
    }

    public static CharSequence spanTokens(CharSequence text, String token, Object... spans) {
        return applySpans(text, token, spans);
    }

    /** The two styles plus a click on the token text, which goes to the listener. */
    public static CharSequence applyTokenSpans(CharSequence text, String token, Object style1, Object style2,
            final OnTokenClickListener listener) {
        final CharSequence tokenText = findTokenText(text, token);
        return applySpans(text, token, style1, style2, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onTokenClick(tokenText == null ? null : tokenText.toString());
            }
        });
    }

    private static int indexOf(CharSequence text, String token, int from) {
        return text.toString().indexOf(token, from);
    }

    /** A span object can mark one range only; later pairs get a copy where the span allows one. */
    private static Object copyOf(Object span) {
        if (span instanceof android.text.style.CharacterStyle) {
            return android.text.style.CharacterStyle.wrap((android.text.style.CharacterStyle) span);
        }
        return span;
    }
}
