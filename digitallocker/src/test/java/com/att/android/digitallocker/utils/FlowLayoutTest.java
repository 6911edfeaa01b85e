package com.att.android.digitallocker.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

	/** A child that always measures to a fixed size. */
	private static class Box extends View {
		private final int w, h;

		Box(Context context, int w, int h) {
			super(context);
			this.w = w;
			this.h = h;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(w, h);
		}
	}

	@Test
	public void breaksLinesWhenTheNextChildDoesNotFit() {
		Context context = RuntimeEnvironment.getApplication();
		FlowLayout layout = new FlowLayout(context);
		View a = new Box(context, 40, 10), b = new Box(context, 40, 20), c = new Box(context, 40, 10);
		for (View v : new View[] { a, b, c }) {
			layout.addView(v, new FlowLayout.LayoutParams(5, 5));
		}

		layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, 100, layout.getMeasuredHeight());

		// a and b share the first line (b ends at 85); c would end at 90 + 40 > 100, so it starts the second,
		// below b, the taller one, and its spacing.
		assertEquals(0, a.getLeft());
		assertEquals(45, b.getLeft());
		assertEquals(0, b.getTop());
		assertEquals(0, c.getLeft());
		assertEquals(25, c.getTop());
		assertEquals(40, layout.getMeasuredHeight());
	}
}
