/*
 * A deprecated dialog that inflates its own layout and fills in a title, an optional custom body
 * view and up to two buttons. The constructor looks up every child view once and keeps it in a
 * final field, so the setters only change text, visibility and listeners. Both buttons use this
 * object as their click listener: onClick picks the caller's listener by view id, then dismisses
 * the dialog unless setDialogCancelable(false) was called. The separator between the buttons is
 * switched on when a button setter runs while the other button is already visible.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

@Deprecated
public class NabCustomAlertDialogBuilder extends Dialog implements
		View.OnClickListener {
	private final Context mContext;
	private final TextView mTitle;
	private final Button mPositive;
	private final Button mNegative;
	private final View mSeparator;
	private final FrameLayout mCustom;
	/**
	 * Decides only whether a button click also dismisses the dialog; it does not change Dialog's
	 * own back-key cancel setting.
	 */
	private boolean isDialogCancelable = true;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context
	 */
	@Deprecated
	public NabCustomAlertDialogBuilder(final Context context) {
		super(context, R.style.custom_dialog);
		this.mContext = context;

		final View decor = View.inflate(this.mContext,
				R.layout.nab_custom_alert_dialog, null);

		this.mTitle = (TextView) decor.findViewById(R.id.dialog_title);

		final FrameLayout body = (FrameLayout) decor.findViewById(R.id.dialog_body);
		// The custom container is looked up inside the body frame, so setView places content there
		// and not beside the title or buttons.
		this.mCustom = (FrameLayout) body.findViewById(R.id.dialog_custom);

		this.mPositive = (Button) decor.findViewById(R.id.dialog_positive_button);
		this.mNegative = (Button) decor.findViewById(R.id.dialog_negative_button);
		this.mSeparator = decor.findViewById(R.id.dialog_button_separator);

		this.setContentView(decor);
	}

	@Override
	public void setTitle(int title) {
		this.mTitle.setText(title);
	}

	@Override
	public void setTitle(CharSequence title) {
		this.mTitle.setText(title);
	}

	/**
	 * Sets the view
	 * 
	 * @param view
	 *            the view
	 */
	public void setView(View view) {
		// Each call adds another child that fills the frame and keeps the earlier ones, so calling
		// twice stacks both views.
		this.mCustom.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	protected DialogInterface.OnClickListener mButtonPositiveListener = null;
	protected DialogInterface.OnClickListener mButtonNegativeListener = null;

	/**
	 * Sets the positive button
	 * 
	 * @param buttonText
	 *            the text
	 * @param listener
	 *            the listener for positive click
	 */
	public void setPositiveButton(int buttonText, DialogInterface.OnClickListener listener) {
		this.mPositive.setText(buttonText);
		// Clicks go to onClick below rather than straight to the listener, so dismissal is handled
		// in one place for both buttons.
		this.mPositive.setOnClickListener(this);
		this.mPositive.setVisibility(View.VISIBLE);
		this.mButtonPositiveListener = listener;

		// The separator is shown only once both buttons are visible; nothing in this class hides
		// it again.
		if (this.mNegative.getVisibility() == View.VISIBLE) {
			this.mSeparator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the positive button
	 * 
	 * @param buttonText
	 *            the text
	 * @param listener
	 *            the listener for positive click
	 */
	public void setPositiveButton(CharSequence buttonText, DialogInterface.OnClickListener listener) {
		this.mPositive.setText(buttonText);
		this.mPositive.setOnClickListener(this);
		this.mPositive.setVisibility(View.VISIBLE);
		this.mButtonPositiveListener = listener;
		if (this.mNegative.getVisibility() == View.VISIBLE) {
			this.mSeparator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the negative button
	 * 
	 * @param buttonText
	 *            the text
	 * @param listener
	 *            the listener for negative click
	 */
	public void setNegativeButton(int buttonText, DialogInterface.OnClickListener listener) {
		this.mNegative.setText(buttonText);
		this.mNegative.setOnClickListener(this);
		this.mNegative.setVisibility(View.VISIBLE);
		this.mButtonNegativeListener = listener;

		if (this.mPositive.getVisibility() == View.VISIBLE) {
			this.mSeparator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the negative button
	 * 
	 * @param buttonText
	 *            the text
	 * @param listener
	 *            the listener for negative click
	 */
	public void setNegativeButton(CharSequence buttonText, DialogInterface.OnClickListener listener) {
		this.mNegative.setText(buttonText);
		this.mNegative.setOnClickListener(this);
		this.mNegative.setVisibility(View.VISIBLE);
		this.mButtonNegativeListener = listener;
		if (this.mPositive.getVisibility() == View.VISIBLE) {
			this.mSeparator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The listener receives the clicked view id as its which argument, not the DialogInterface
		// button constants, so callers must compare it against R.id.dialog_positive_button or
		// R.id.dialog_negative_button.
		if (v.getId() == R.id.dialog_positive_button) {
			if (mButtonPositiveListener != null)
				mButtonPositiveListener.onClick(this, v.getId());
		} else if (v.getId() == R.id.dialog_negative_button) {
			if (mButtonNegativeListener != null)
				mButtonNegativeListener.onClick(this, v.getId());
		}
		// Dismissal runs after the listener, so the listener can still read the dialog's views;
		// after setDialogCancelable(false) the caller must dismiss the dialog itself.
		if (isDialogCancelable)// make dialog dimiss by deafult
		{
			this.dismiss();
		}
	}

	public void setDialogCancelable(boolean value) {
		isDialogCancelable = value;
	}

	/**
	 * Affects the positive button only; a disabled button sends no clicks, so onClick neither
	 * calls the listener nor dismisses.
	 */
	public void setPositiveButtonStatus(boolean enable) {
		mPositive.setEnabled(enable);
	}
}
