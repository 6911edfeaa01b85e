package com.bridato.syncdrive.android.ui.p2p.activities;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * For a text with one link: a tap released on the link calls onLinkClick instead of following the
 * link; other touches behave as with LinkMovementMethod.
 */
public abstract class SingleLinkClickMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (event.getAction() == MotionEvent.ACTION_UP && layout != null) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            if (buffer.getSpans(offset, offset, ClickableSpan.class).length != 0) {
                onLinkClick();
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    protected abstract void onLinkClick();
}
