package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bridato.syncdrive.android.model.application.InjectedApplication;

/**
 * Base of the settings editors. Shown with show(Activity) it is a dialog titled by the tag given
 * to the constructor; added to a pane (tablets) it is an embedded view. OK buttons
 * (android.R.id.button1/button3) call onOk, Cancel (button2) dismisses.
 */
public abstract class AbsSettingsDialogFragment<T extends FragmentActivity> extends DialogFragment implements View.OnClickListener {

    static final String ARG_TITLE = "title";

    protected T mActivity;

    public AbsSettingsDialogFragment() {
    }

    public AbsSettingsDialogFragment(String aTag) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, aTag);
        setArguments(args);
    }

    /** Saves the choices of the editor. */
    public abstract void onOk();

    /** Called each time the editor becomes visible. */
    protected void onShown() {
    }

    /** Back key on the dialog; true consumes it. */
    protected boolean onBackKeyPressed() {
        return false;
    }

    protected String getTitle() {
        return getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
    }

    public void show(FragmentActivity activity) {
        setShowsDialog(true);
        show(activity.getSupportFragmentManager(), getClass().getName());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (T) activity;
        ((InjectedApplication) activity.getApplication()).inject(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getTitle());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onBackKeyPressed();
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        onShown();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == android.R.id.button1 || id == android.R.id.button3) {
            onOk();
        } else if (id == android.R.id.button2) {
            dismiss();
        }
    }

    /** Adds an OK and a Cancel button under the given content. */
    protected View withButtons(View content) {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);
        LinearLayout buttons = new LinearLayout(mActivity);
        buttons.addView(newButton(android.R.id.button2, android.R.string.cancel));
        buttons.addView(newButton(android.R.id.button1, android.R.string.ok));
        root.addView(buttons);
        return root;
    }

    /** One radio button per label, the one at checked (if any) selected; ids are the indexes. */
    protected RadioGroup newChoices(String[] labels, int checked) {
        RadioGroup group = new RadioGroup(mActivity);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(mActivity);
            button.setId(i);
            button.setText(labels[i]);
            group.addView(button);
        }
        if (checked >= 0) {
            group.check(checked);
        }
        return group;
    }

    /** Closes a dialog; an editor in a pane stays, showing the saved choice. */
    protected void closeAfterSave() {
        if (getShowsDialog()) {
            dismiss();
        }
    }

    private Button newButton(int id, int text) {
        Button button = new Button(mActivity);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }
}
