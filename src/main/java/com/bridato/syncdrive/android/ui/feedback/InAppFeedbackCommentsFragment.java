/*
 * Collects a checklist selection and a comment of up to 250 characters, then sends them as an
 * instrumentation event from a background task. onCreate reads the feedback type from the
 * arguments, and that type picks which string array fills the checklist in onCreateView. Each
 * row's checked state is kept in an Item, so reused rows redraw correctly. On the send button,
 * onClick joins the checked texts with ", " and starts an AsyncTask. The task shows a progress
 * dialog, sends the event and an action, then hides the dialog and asks the host activity to
 * replace the fragment. Because the instance is retained, onAttach shows the dialog again while a
 * submission is still pending, and onDetach dismisses it.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.instrumentation.events.CustomEvent;
import com.minonia.storage.preferences.PreferencesEndPoint;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Serves as its own text watcher and click listener, so the comment field and both buttons report
 * back to this instance.
 */
public class InAppFeedbackCommentsFragment extends AbstractBaseFragment
        implements TextWatcher, View.OnClickListener {

    /**
     * Caps the comment through a LengthFilter and is the base the counter subtracts from.
     */
    private static final int MAX_LENGTH = 250;
    public static final String KEY_FEEDBACK_TYPE = "feedback_type";
    @Inject
    protected PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    protected UncaughtExceptionHelper mUncaughtExceptionHelper;
    @Inject
    protected InstrumentationManager mInstrumentationManager;

    private SelectionAdapter selectionAdapter;
    private EditText commentField;
    private TextView counterView;
    private ProgressDialog progressDialog;
    /**
     * Only 0 and 1 fill the checklist; any other type leaves the list without an adapter, so the
     * answers sent are empty.
     */
    protected int feedbackType = 0;
    public static String fragmentName = "InAppFeedbackComments";

    /**
     * Non-null from the send click until onPostExecute, which is how onAttach tells that a
     * submission is still running.
     */
    AsyncTask<Void, Void, Void> submitTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across activity recreation keeps submitTask and the checked items
        // alive.
        setRetainInstance(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Falls back to the current value, 0, when the key is absent.
            feedbackType = arguments.getInt(KEY_FEEDBACK_TYPE, feedbackType);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onDetach dismissed the old dialog, so a task still running needs a new dialog on the new
        // activity.
        if (submitTask != null && !submitTask.isCancelled()) {
            showProgress();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hideProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // A null container skips inflation, the method returns null, and the view fields below are
        // never assigned.
        if (container != null) {
            view = inflater.inflate(R.layout.bK, null);
            // Prepare list view
            ListView listLayout = (ListView) view.findViewById(R.id.hI);
            // Get data
            String[] stringArray = null;
            if (feedbackType == 0) {
                stringArray = getResources().getStringArray(R.array.o);
            } else if (feedbackType == 1) {
                stringArray = getResources().getStringArray(R.array.n);
            }
            if (stringArray != null) {
                List<Item> items = new ArrayList<Item>();
                for (int i = 0; i < stringArray.length; i++) {
                    items.add(new Item(stringArray[i]));
                }
                selectionAdapter = new SelectionAdapter(getActivity(), items);
                listLayout.setAdapter(selectionAdapter);
            }
            counterView = (TextView) view.findViewById(R.id.gW);
            // Starts the counter at the full 250; afterwards afterTextChanged shows what remains.
            counterView.setText(getString(R.string.jv, MAX_LENGTH));
            commentField = (EditText) view.findViewById(R.id.cJ);
            commentField.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(MAX_LENGTH)
            });
            commentField.addTextChangedListener(this);
            // Set listener
            Button button = (Button) view.findViewById(R.id.bK);
            button.setOnClickListener(this);
            button = (Button) view.findViewById(R.id.bS);
            button.setOnClickListener(this);
        }

        return view;
    }

    private class Item {
        private final String text;
        private boolean checked;

        public Item(String text) {
            this.text = text;
        }

        public final String getText() {
            return text;
        }

        public final boolean isChecked() {
            return checked;
        }

        public final void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    private static class ViewHolder {
        protected TextView label;
        protected CheckBox checkBox;
    }

    /**
     * Binds Item objects to rows; the checked state lives in the Item rather than in the row view,
     * because a row view is reused for other positions.
     */
    private class SelectionAdapter extends BaseAdapter {

        private final LayoutInflater layoutInflater;
        private final List<Item> items;

        public SelectionAdapter(Context context, List<Item> items) {
            this.items = items;
            layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            // Row ids are not distinguished; every row reports 0.
            return 0L;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view without a ViewHolder tag is treated as if none were passed and is
            // inflated afresh.
            if (convertView == null || convertView.getTag() == null) {
                convertView = layoutInflater.inflate(R.layout.bL, null);
                viewHolder = new ViewHolder();
                viewHolder.label = (TextView) convertView.findViewById(R.id.hw);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cj);
                // The listener is attached once per inflated row, so its captured position is the
                // row's first one; the tag set on each bind supplies the current position.
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Rows are recycled, so the current position is read from the tag
                        Object tag = button.getTag();
                        int index = tag instanceof Integer ? (Integer) tag : position;
                        items.get(index).setChecked(button.isChecked());
                    }
                });
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The tag is set before setChecked below, so the listener fired by that call writes
            // into this position's Item and not the row's previous one.
            viewHolder.checkBox.setTag(Integer.valueOf(position));
            final Item item = items.get(position);
            viewHolder.label.setText(item.getText());
            viewHolder.checkBox.setChecked(item.isChecked());
            return convertView;
        }
    }

    @Override
    public void onClick(View view) {
        Activity activity = getActivity();
        if (activity != null) {
            // Returns to the host with no follow-up fragment and stores 0 under feedback_status.
            if (view.getId() == R.id.bK) {
                replaceCurrentFragment();
                mPreferencesEndPoint.putInt("feedback_status", 0);
            } else if (view.getId() == R.id.bS) {
                final String comment = commentField.getText().toString().trim();
                final StringBuilder answers = new StringBuilder();
                // Without an adapter the loop ends at once and answers stays empty. With items A,
                // B, C and only B and C checked, answers reads "B, C".
                for (int i = 0; selectionAdapter != null && i < selectionAdapter.getCount(); i++) {
                    Item item = (Item) selectionAdapter.getItem(i);
                    if (item.isChecked()) {
                        answers.append(answers.length() > 0 ? ", " : "").append(item.getText());
                    }
                }

                // Execute the background task
                submitTask = new AsyncTask<Void, Void, Void>(mLog) {

                    /**
                     * Sends the answers as the app's other feedback goes (CountlyReporting): a
                     * "feedback" event through the instrumentation, then the send action. Empty
                     * answers or comment are left out of the event.
                     */
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Sends the type as a decimal string along with the answers and the
                        // trimmed comment, both fixed when the click was handled.
                        mInstrumentationManager.sendEvent(new CustomEvent("feedback", mInstrumentationManager.getClientId(),
                                "feedback_type", String.valueOf(feedbackType), "answers", answers.toString(),
                                "comment", comment));
                        mInstrumentationManager.sendAction("ShareYourFeedbackSendFeedback");
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        // Runs on the main thread before doInBackground, so the dialog is up while
                        // the event is sent.
                        showProgress();
                    }

                    protected void onPostExecute(Void result) {
                        // Clearing submitTask keeps a later onAttach from showing the dialog
                        // again.
                        hideProgress();
                        submitTask = null;

                        // Replace view
                        replaceCurrentFragment();
                    }
                };
                submitTask.execute();
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing to do
    }

    public void afterTextChanged(Editable s) {
        // The counter shows what is left of the 250; for example, 40 typed characters show 210.
        counterView.setText(getString(R.string.jv, MAX_LENGTH - commentField.getText().length()));
    }

    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it while the event is being sent.
     */
    public final void showProgress() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.jz));
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is held; nulling the field turns a second call from onDetach or
     * onPostExecute into a no-op.
     */
    public final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Passes null, so the host gets no fragment name; an activity that does not implement the
     * interface is left unchanged.
     */
    protected final void replaceCurrentFragment() {
        FragmentActivity activity = getActivity();
        if(activity instanceof FragmentsReplaceableInterface){
            ((FragmentsReplaceableInterface) activity).replaceFragment(null);
        }
    }
}
