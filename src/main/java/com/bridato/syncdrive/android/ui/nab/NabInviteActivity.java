package com.bridato.syncdrive.android.ui.nab;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.wsgmodel.contactscommonobjects.EmailTypeEnum;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.InstrumentationConstants;
import com.bridato.syncdrive.android.model.cloudshare.ShareRequestTask;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.UrlUtil;
import com.bridato.syncdrive.android.model.util.Validator;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractLauncherActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.nab.util.ContactUtil;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.nab.util.WSGHttpImageDownloader;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.squareup.picasso.Picasso;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.ShareRequest;
import com.minonia.cloudshare.ShareRequestParams;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.cloudshare.ShareResultHandler;
import com.minonia.cloudshare.contacts.ContactsWrapper;
import com.minonia.cloudshare.contacts.NativeContactsHelper;
import com.minonia.cloudshare.containers.ReferralDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.contacts.ContactData;
import com.minonia.containers.contacts.EmailData;
import com.minonia.containers.contacts.GroupData;
import com.minonia.containers.contacts.NativeContactData;
import com.minonia.containers.contacts.PhoneData;
import com.minonia.containers.contacts.SendDataType;
import com.minonia.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.inject.Inject;

/**
 * Serves as the click listener for the add, public-link and send buttons, as the row listener of
 * the recipient list, and as the ShareResultHandler passed into each share request, so
 * onPreExecute, onSuccess and onFail below are that request's callbacks.
 */
public class NabInviteActivity extends AbstractLauncherActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, Constants, InstrumentationConstants, ShareResultHandler {

	/**
	 * Request codes for startActivityForResult. onActivityResult builds recipients only from
	 * PICK_RECIPIENT (cloud address-book picker) and PICK_NATIVE_CONTACT (native picker) results;
	 * PICK_CONTACT and PICK_GROUP only switch off the refresh flag.
	 */
	public static final int PICK_RECIPIENT = 2;
	/**
	 * Sent as the share_uid extra when onItemClick opens the share screen to edit recipients.
	 */
	protected String mShareUid;

	/**
	 * mFreeTypeContacts is the autocomplete box for typed addresses and suggestions;
	 * mRecipientList shows the chosen recipients with the button footer below them.
	 */
	AutoCompleteTextView mFreeTypeContacts;
	ListView mRecipientList;
	public static final int PICK_CONTACT = 1;
	public static final int PICK_NATIVE_CONTACT = 4;
	public static final int PICK_GROUP = 3;
	/**
	 * Same value as the literal 3 that RecipientDetailsAdapter uses for its collapsed window.
	 */
	public static final int MAX_VISIBLE_RECIPIENTS = 3;

	public static final String LOG_TAG = "ShareMetaDataFragment";
	/**
	 * Columns read from cloud suggestion rows: the display name and photo for the row, the guid of
	 * the picked contact, and the wsgid used to build its picture URL.
	 */
	static final String[] PEOPLE_PROJECTION = new String[]{"display_name",
			"_id", "photo_uri", "guid", "wsgid"};
	/**
	 * Passed to the cloud picker as contacts_refresh; it is true until the first picker result
	 * comes back, then false for later openings.
	 */
	private boolean isRefreshContacts = true;
	/**
	 * buttonActionView is the send button inside the list footer; it starts disabled, is enabled
	 * when a recipient row is bound, and is disabled again when the last recipient is removed.
	 */
	View buttonActionView, footer;

    /**
     * Prefix for contact photo URLs; a photo is fetched from this prefix plus the contact's wsgid,
     * "/picture/" and its photo_uri value.
     */
    String baseContactPictureUrl;
    Picasso picasso;

    /**
     * Guids of the suggestions that ContactListAdapter converted to text; emptied at each new
     * query, and replaced by a new list whenever either suggestion adapter is constructed.
     */
    List<String> suggestionContactIds;

    /**
     * Shared with RecipientDetailsAdapter as its visible window, so it holds at most the displayed
     * rows plus a null toggle row; onClick only sends when it is non-empty.
     */
    private final List<Object> mContactsList = new ArrayList<>();

    /**
     * The send request currently running; getShareRequestTask cancels it before creating the next
     * one.
     */
    protected ShareRequestTask mShareRequestTask = null;

    @Inject
    NabUiUtils mNabUiUtils;

    @Inject
    DialogFactory mDialogFactory;

    /**
     * Created once in onCreate, shown in onPreExecute and dismissed in onSuccess or onFail.
     */
    Dialog mProgressBar;

    /**
     * One key per added recipient: the email for an email recipient, the number for a phone
     * recipient, otherwise the contact id; groups add their guid and the contact ids of their
     * members. addContactItem checks it to reject duplicates and removeContact deletes the same
     * key.
     */
    List<String> allRecipientContactIdList = new ArrayList<>();
    @Inject
    ShareOptionsHelper mShareOptionsHelper;

    @Inject
    ToastFactory mToastFactory;

    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    Validator mValidator;

    @Inject
    ShareManager mShareManager;

    /**
     * Matches digits only, and also the empty string; the length rules live separately in
     * isValidMdn.
     */
    private final String MDN_REGEX_STRING = "^[0-9]*$";

    /**
     * Options of the contact being picked, with phones first and emails after, so an option index
     * below the phone count names a phone and the rest name emails. The builders append to these
     * lists and set them on the contact, so they must be recreated by createPhoneEmailList before
     * each contact.
     */
    private List<PhoneData> mPhoneList;
    private List<EmailData> mEmailList;

    /**
     * Read from a boolean resource in onCreate; it chooses native phone contacts or the cloud
     * address book for suggestions, pickers, address validation and remembered choices.
     */
    boolean mUseNativeContacts;

    @Inject
	ContactsWrapper mContactsWrapper;
    @Inject
	NativeContactsHelper mNativeContactsHelper;

    /**
     * Dialog labels in "type: value" form, in the same order as mPhoneList followed by mEmailList,
     * so a label's index is also the option index setContactData takes.
     */
    List<String> mPhoneEmailList;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nab_invite);

		// The helper's items are cleared before setUpView reads them to fill the recipient list.
		mShareOptionsHelper.clearItems();

		// Must be read before setUpView, which picks the suggestion adapter from it.
		mUseNativeContacts = getResources().getBoolean(R.bool.use_native_contacts);

		setUpView();

        // The phone number saved in preferences becomes one segment of the contact picture path
        // built below.
        final String phoneNumber = getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).getString("phoneNumber", null);

        final Picasso.Builder builder = new Picasso.Builder(this);
        // Picture requests go through WSGHttpImageDownloader instead of Picasso's default
        // downloader.
        builder.downloader(new WSGHttpImageDownloader(this));

        final String url = Settings.SettingsTable.getStringSetting(this.getContentResolver(), "wsg.url") + "/";

        // Only the origin of the configured service URL is kept; the fixed address-book path and
        // the phone number are appended to it.
        baseContactPictureUrl = UrlUtil.getOrigin(url) + "/wsg/public/nab/v1/"+ phoneNumber+ "/ab/contacts/";

        picasso = builder.build();

        // The progress dialog is built once, before any send can start.
        createProgressBar();
        setActionBarTitle(R.string.nab_invite_title);
	}

	@Override
	protected void setUpViews(final Constants.AuthResponseStage stage, final boolean allowShowingStatusDialog) {
	}

	@Override
	protected void refreshViews(final boolean progressing) {
	}

	/**
	 * Wires the add button, the autocomplete box and the recipient list, and builds new adapters
	 * over the saved recipients. onSuccess calls it again to reset the screen after removing the
	 * old footer, because this method adds the footer each time.
	 */
	public void setUpView() {
		findViewById(R.id.add_recipients).setOnClickListener(this);
        mFreeTypeContacts = (AutoCompleteTextView) findViewById(R.id.free_type_contacts);
        mRecipientList = (ListView) findViewById(R.id.recipient_list);

        // The footer holds the send and public-link buttons and scrolls with the recipient rows.
        footer = getLayoutInflater().inflate(R.layout.nab_invite_footer, null);
        mRecipientList.addFooterView(footer);

        buttonActionView = footer.findViewById(R.id.send_invite);
        buttonActionView.setOnClickListener(this);
        // Send stays disabled until a recipient row is bound.
        buttonActionView.setEnabled(false);

        buttonActionView = footer.findViewById(R.id.send_invite);
        buttonActionView.setOnClickListener(this);
        buttonActionView.setEnabled(false);

        View shareWithPublicLink = footer.findViewById(R.id.share_public_link);
        shareWithPublicLink.setOnClickListener(this);

		// getContactListAdapter declares UnsupportedEncodingException from encoding its filter
		// text, which is why the wiring sits in this try.
		try {
			if (mUseNativeContacts) {
                mFreeTypeContacts.setAdapter(getNativeContactListAdapter());
			} else {
                mFreeTypeContacts.setAdapter(getContactListAdapter());
			}
            mFreeTypeContacts.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(final TextView v, final int actionId,
						final KeyEvent event) {
					boolean actionEvent = false;
					// The action id is masked with IME_MASK_ACTION so extra IME flags do not hide
					// a Done action; any non-null key event in its down phase also counts as
					// submitting the text.
					if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE
							|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
						actionEvent = true;
						final String address = mFreeTypeContacts.getText().toString();
						// addUnknownToRecipientsList validates the text and adds it, or leaves it
						// and shows a toast.
						addUnknownToRecipientsList(address);
					}
					return actionEvent;
				}
			});

            /*
			 * Watches the typed text and adds it as a recipient once it ends
			 * with a space, ';' or ','.
			 */
            mFreeTypeContacts.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before,
						final int count) {
					//Not used
				}

				@Override
				public void beforeTextChanged(final CharSequence s, final int start,
						final int count, final int after) {
					//Not used
				}

				@Override
				public void afterTextChanged(final Editable s) {
					final String mConvert = mFreeTypeContacts.getText().toString();
                    if (!TextUtils.isEmpty(mConvert)) {
						boolean isSpace = false;
						if (mConvert.endsWith(" ")) {
							isSpace = true;
						}
						final String address;
						if (mConvert.endsWith(";") || mConvert.endsWith(",")) {
							// Only the last separator is dropped; the trim below removes
							// surrounding spaces.
							address = mConvert.substring(0, mConvert.length() - 1);
							isSpace = true;
						} else {
							address = mConvert;
						}
						if (isSpace) {
							// A successful add clears the box, which fires this watcher again with
							// empty text, and that pass does nothing.
							addUnknownToRecipientsList(address.trim());
						}
					}
				}
			});

            mFreeTypeContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent, final View view,
						final int position, final long id) {
					try {

                        // Clears the suggestion text the autocomplete wrote into the box.
                        mFreeTypeContacts.setText("");

						// The option lists must be fresh before createNativeContact appends this
						// contact's phones and emails.
						createPhoneEmailList();
						if(mUseNativeContacts){
							try {
								// The row comes from the MatrixCursor built by
								// NativeContactListAdapter, whose data column holds the single
								// number or email the user tapped.
								final Cursor cursor = (Cursor) parent.getItemAtPosition(position);

								final String contactId = cursor.getString(cursor.getColumnIndexOrThrow(mContactsWrapper.getIdColumn()));
								final String name = cursor.getString(cursor.getColumnIndexOrThrow(mContactsWrapper.getDisplayNameColumn()));
								final String data = cursor.getString(cursor.getColumnIndex("data"));
								// The helper's readLabel result is used as the photo URI, the same
								// way NativeContactListAdapter.bindView uses it.
								final String photoUrl = mNativeContactsHelper.readLabel(cursor);

								final NativeContactData nativeContact = createNativeContact(name, contactId, photoUrl, mNativeContactsHelper.getPhoneNumbers(getBaseContext(), contactId), mNativeContactsHelper.getEmails(getBaseContext(), contactId));

								// find the option that matches the chosen row
								int selectedOption = -1;
								// Labels end with their value, so the label ending with the tapped
								// value gives the option index and the dialog is skipped; for
								// example, data "5551234" matches "Mobile: 5551234".
								for (int i = 0; i < mPhoneEmailList.size(); i++) {
									final String s = mPhoneEmailList.get(i);
									if (s.endsWith(data)) {
										selectedOption = i;
										break;
									}
								}
								if (selectedOption != -1) {
									setContactData(selectedOption, nativeContact);
								}else{
									// No label matched, so the user picks from the dialog.
									selectRecipientDetails(nativeContact, null);
								}

							} catch (final Exception e) {
								// Ignored
							}

						}else {
                            // Reads the guid from the tapped suggestion row.
                            final Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                            // A cloud suggestion carries the contact guid; the task uses a
                            // remembered phone or email if there is one and otherwise falls back
                            // to the dialog.
                            new AddMultipleRecipientsTask(mLog, new String[]{cursor.getString(cursor.getColumnIndex("guid"))}, true).execute();

						}
					} catch (final Exception e) {
						// Ignored
					}
				}
			});
		} catch (final UnsupportedEncodingException e) {
			// Ignored
		}

        // Seeds the list from the helper, which onPause fills with every recipient.
        mContactsList.clear();
        mContactsList.addAll(mShareOptionsHelper.getItems());

        mSeparatedListAdapter = new SeparatedListAdapter(this);
        // The adapter shares mContactsList and trims it to the collapsed window in its
        // constructor.
        mRecipientAdapter = new RecipientDetailsAdapter(this, R.layout.recipient_item, mContactsList);

		// Registers the recipient adapter as the single section, named "".
		updateMembersAdapter();

        mRecipientList.setAdapter(mSeparatedListAdapter);
        mRecipientList.setOnItemClickListener(this);

	}

	/**
	 * Turns free text into an email or phone recipient. Native mode uses Validator's checks; cloud
	 * mode uses NabUiUtils for emails and isValidMdn for numbers. Email is tried first, so text
	 * valid as both becomes an email recipient.
	 */
	final void addUnknownToRecipientsList(final String name) {
		boolean isValidEmail = false;
		boolean isValidPhone = false;
		final ContactData contact = new ContactData();

		if(mUseNativeContacts){
			isValidEmail = Validator.isValidEmail(name);
			isValidPhone = Validator.isValidPhoneNumber(name);
		}else{
			isValidEmail = NabUiUtils.isValidEmailValid(name);
			isValidPhone = isValidMdn(name);
		}

		if (isValidEmail) {
			contact.setEmail((name));
			contact.setSendDataType(SendDataType.EMAIL);
            setDataToAdapter(contact);
            mFreeTypeContacts.setText("");
		} else if (isValidPhone) {
			// Stored after NabUiUtils.removeSpecialChars, the same form setContactData stores, so
			// duplicate keys for a number line up.
			contact.setPhoneNumber((NabUiUtils.removeSpecialChars(name)));
			contact.setSendDataType(SendDataType.NUMBER);
            setDataToAdapter(contact);
            mFreeTypeContacts.setText("");

		}else{
            // Text that is neither stays in the box so it can be corrected.
            mToastFactory.makeText(R.string.invalid_recipient, Toast.LENGTH_LONG).show();
		}
	}



	/**
	 * Accepts 10 digits, or 11 digits starting with 1: "5551234567" and "15551234567" pass, while
	 * "25551234567" and "555-1234567" fail.
	 */
	private boolean isValidMdn(final String mdn) {
		boolean valid = false;

        if (mdn.matches(MDN_REGEX_STRING) && (mdn.length() == 11 && mdn.startsWith("1") || mdn.length() == 10)) {
			valid = true;
		} 

		return valid;
	}

	/**
	 * Called after every change; putting the same "" key into the LinkedHashMap replaces its entry
	 * rather than adding a second section.
	 */
	final void updateMembersAdapter() {
        mSeparatedListAdapter.addSection("", mRecipientAdapter);
        mSeparatedListAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps every recipient in allRecipientList and exposes only a window of it in recipient, the
	 * list passed in. Collapsed, the window is the first three entries; expanded, it is all of
	 * them; with more than three, a null entry is appended as the toggle row. For five recipients,
	 * collapsed gives [r0, r1, r2, null] with count 4 and expanded gives [r0..r4, null] with count
	 * 6.
	 */
	public class RecipientDetailsAdapter extends ArrayAdapter<Object> {

		private final Context context;
		private final List<Object> recipient;
		private final List<Object> allRecipientList;
		/**
		 * getView's underline arithmetic depends on this string's length.
		 */
		private final String viewAll = "(view all)";
		private final String viewLess = "view less";
		/**
		 * False shows the collapsed window; the toggle row's click flips it and resetList reads
		 * it.
		 */
		boolean showAll = false;

		private final LayoutInflater mInflater;

		public RecipientDetailsAdapter(final Context context, final int viewId , final List recipienst1) {
			super(context, viewId);
            showAll = false;
			this.context = context;
			recipient = recipienst1;
			mInflater = LayoutInflater.from(context);
			allRecipientList = new ArrayList<>();
			// Copies the incoming items before the shared list is trimmed to the window.
			allRecipientList.addAll(recipient);
			if (allRecipientList.size() > 3) {
				recipient.clear();
				for (int i = 0; i < 3; i++) {
					recipient.add(allRecipientList.get(i));
				}
				// Null marks the toggle row; getView picks that row by its position, not by this
				// value.
				recipient.add(null);
			}
		}

		@Override
		public View getView(final int position, final View oldView, final ViewGroup parent) {
			View view = oldView;
			final ImageView mUserImageList;

			// In the collapsed window, position 3 is the null toggle row, drawn as "view all" with
			// the hidden count.
			if (position ==3 && !showAll) {
				// A recycled recipient row cannot serve as the toggle row, so a recycled view is
				// kept only when it is a TextView.
				if (view == null || !(view instanceof TextView)) {
					view = mInflater.inflate(R.layout.view_all_item, parent, false);
				} else {
					view = oldView;
				}

				final TextView selectView = (TextView) view.findViewById(R.id.view_all_text);
				// Hidden count: five recipients give 2.
				final String names = String.format(getString(R.string.view_all_count), allRecipientList.size() - 3);
				final SpannableString content = new SpannableString(names);
				// The span runs from viewAll.length()-1 characters before the end up to the last
				// character. When the formatted text ends with "(view all)", that covers just the
				// words inside the brackets.
				content.setSpan(new UnderlineSpan(), names.length()-viewAll.length()+1, names.length()-1, 0);
				selectView.setText(content);
				selectView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						showAll = !showAll;
						resetList();
					}
				});

			} else if (position ==allRecipientList.size() && showAll) {
				// Expanded, the toggle row sits right after the last recipient, at index
				// allRecipientList.size(); with five recipients, "view less" is at position 5.
				if (view == null || !(view instanceof TextView)) {
					view = mInflater.inflate(R.layout.view_all_item, parent, false);
				} else {
					view = oldView;
				}

				final TextView selectView = (TextView) view.findViewById(R.id.view_all_text);
				SpannableString content;
				content = new SpannableString(viewLess);
				content.setSpan(new UnderlineSpan(), 0, viewLess.length(), 0);
				selectView.setText(content);
				selectView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						showAll = !showAll;
						resetList();
					}
				});
			} else {

                // A recycled toggle TextView is not reused for a recipient row.
                if (view == null || view instanceof TextView) {

                    view = mInflater.inflate(R.layout.recipient_item, parent, false);
                } else {
                    view = oldView;
                }
                final TextView mNumberView = (TextView) view.findViewById(R.id.recipient_text);
                if (mNumberView != null) {
                    mNumberView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                }
                mUserImageList = (ImageView) view.findViewById(R.id.recipient_image);
                if (mUserImageList != null) {
                    final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUserImageList.getLayoutParams();
                    lp.setMargins((int) getResources().getDimension(R.dimen.recipient_image_margin), lp.topMargin, lp.rightMargin, lp.bottomMargin);
                    mUserImageList.setLayoutParams(lp);
                }

                final ImageButton removeButton = (ImageButton) view.findViewById(R.id.remove_recipient);

				if(recipient.get(position) instanceof ContactData) {
					final ContactData tempData = (ContactData) recipient.get(position);
					String mobileAndPhoneTypeStg = null;
					// A native contact's photo is a local URI set directly; a cloud contact's
					// photo is fetched by Picasso from the service path built in onCreate, with a
					// placeholder while it loads.
					if (tempData.getPhotoUri() != null && tempData.getPhotoUri().length() > 0) {

						if (tempData instanceof NativeContactData) {
							if (mUserImageList != null) {
								mUserImageList.setImageURI(Uri.parse(tempData.getPhotoUri()));
							}

						}else{
                            picasso.load(baseContactPictureUrl+
                                    tempData.getWsgId()+"/picture/"+
                                    tempData.getPhotoUri()).placeholder(R.drawable.default_contact_picture).fit().into(mUserImageList);
						}

					} else {
						if (mUserImageList != null) {
							mUserImageList.setImageResource(R.drawable.default_contact_picture);
						}
					}

					// The label shows the chosen number or email, prefixed by the display name
					// when there is one, for example "Ann (5551234567)". A contact with neither
					// send type gets no text.
					if (tempData.getSendDataType() != null && tempData.getSendDataType().equals(SendDataType.NUMBER) && tempData.getPhoneNumber() != null) {
						if (!TextUtils.isEmpty(tempData.getDisplayName())) {
							mobileAndPhoneTypeStg = tempData.getDisplayName() + " (" + tempData.getPhoneNumber() + ")";
						} else {
							mobileAndPhoneTypeStg = tempData.getPhoneNumber();
						}
					} else if (tempData.getSendDataType() != null && tempData.getSendDataType().equals(SendDataType.EMAIL) && tempData.getEmail() != null) {
						if (!TextUtils.isEmpty(tempData.getDisplayName())) {
							mobileAndPhoneTypeStg = tempData.getDisplayName() + " (" + tempData.getEmail() + ")";
						} else {
							mobileAndPhoneTypeStg = tempData.getEmail();
						}
					}

					// The invalid marker shows only for a previously shared recipient flagged with
					// an invalid email.
					final View invalidEmailImage = view.findViewById(R.id.invalid_email_image);
					if (invalidEmailImage != null) {
						if (tempData.isPreviouslyShared()) {
							if(tempData.isInvalidEmail()){
								invalidEmailImage.setVisibility(View.VISIBLE);
							}else{
								invalidEmailImage.setVisibility(View.GONE);
							}
						}else{
							invalidEmailImage.setVisibility(View.GONE);
						}
					}

					if (mNumberView != null && mobileAndPhoneTypeStg != null) {
						final SpannableString content = new SpannableString(mobileAndPhoneTypeStg);
						content.setSpan(new UnderlineSpan(), 0, mobileAndPhoneTypeStg.length(), 0);
						mNumberView.setText(content);
                        // Binding any labelled recipient row enables send.
                        buttonActionView.setEnabled(true);
					}
					// Previously shared recipients have no remove button here.
					if (tempData.isPreviouslyShared() == true) {
						removeButton.setVisibility(View.GONE);
					} else {
						removeButton.setVisibility(View.VISIBLE);
					}
					removeButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							removeContact(tempData);
						}
					});
				}else if(recipient.get(position) instanceof GroupData){
					final GroupData tempData = (GroupData) recipient.get(position);
					final String groupName = tempData.getGroupName();
					final SpannableString content = new SpannableString(groupName);
					content.setSpan(new UnderlineSpan(), 0, groupName.length(), 0);
					mNumberView.setText(content);
                    mUserImageList.setImageDrawable(getResources().getDrawable(R.drawable.group_picture));

					if (!tempData.isPreviouslyShared()) {
						removeButton.setVisibility(View.VISIBLE);
					} else {
						removeButton.setVisibility(View.GONE);
					}

					removeButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							removeContact(tempData);
						}
					});
				}
			}
			return view;
		}

		/**
		 * Deletes the recipient's key from allRecipientContactIdList by the same rule
		 * addContactItem used to add it. For a group, it also deletes the member contact ids that
		 * createGroupDataObject recorded, then removes the object and rebuilds the window.
		 */
		final void removeContact(final Object contactObject) {
			if (contactObject != null) {
				if (allRecipientContactIdList != null) {
					if(contactObject instanceof ContactData){
						if (((ContactData) contactObject).getSendDataType().equals(SendDataType.EMAIL)){
							allRecipientContactIdList.remove(((ContactData) contactObject).getEmail());
						}else if (((ContactData) contactObject).getSendDataType().equals(SendDataType.NUMBER)){
							allRecipientContactIdList.remove(((ContactData) contactObject).getPhoneNumber());
						}else{
							allRecipientContactIdList.remove(((ContactData) contactObject).getContactId());
						}
					}else if(contactObject instanceof GroupData){
						final List<ContactData> contactDataList = ((GroupData) contactObject).getContactDataList();
						for (final ContactData contactData : contactDataList) {
							allRecipientContactIdList.remove(contactData.getContactId());
						}

						allRecipientContactIdList.remove(((GroupData) contactObject).getGroupGuid());
					}

				}
				allRecipientList.remove(contactObject);
                // With no recipients left, send is disabled again.
                if (allRecipientList.isEmpty()) {
                    buttonActionView.setEnabled(false);
                }
				resetList();
			}
		}

		@Override
		public int getCount() {
			// Counts the window, including the toggle row.
			return recipient != null ? recipient.size() : 0;

		}

		/**
		 * Adds a recipient if its key is new. A contact's key is its email, number or contact id,
		 * chosen by send type. A previously shared contact is accepted even when its key exists,
		 * and if an equal object is already listed it is replaced at the same index instead of
		 * appended. A group is added only when its guid is new.
		 */
		public void addContactItem(final Object contact) {
			if (contact instanceof ContactData) {
				ContactData newData = (ContactData) contact;
				boolean isValidAdd = false;
				if (newData.isPreviouslyShared()){
					isValidAdd = true;
				}

				if (allRecipientContactIdList != null) {

					if(newData.getSendDataType() != null && newData.getSendDataType().equals(SendDataType.EMAIL)){
						if (!allRecipientContactIdList.contains(newData.getEmail())) {
							allRecipientContactIdList.add(newData.getEmail());
							isValidAdd = true;
						}
					}else if(newData.getSendDataType() != null && newData.getSendDataType().equals(SendDataType.NUMBER)){
						if (!allRecipientContactIdList.contains(newData.getPhoneNumber())) {
							allRecipientContactIdList.add(newData.getPhoneNumber());
							isValidAdd = true;
						}
					}else{
						if (!allRecipientContactIdList.contains(newData.getContactId())) {
							allRecipientContactIdList.add(newData.getContactId());
							isValidAdd = true;
						}
					}

					if (isValidAdd) {
						// Keeps the original position: replacing the second of three recipients
						// leaves it second.
						if(allRecipientList.contains(contact)){
							final int index = allRecipientList.indexOf(contact);
							allRecipientList.remove(contact);
							allRecipientList.add(index, contact);
						}else{
							allRecipientList.add(contact);
						}
					}
				}
			}else if(contact instanceof GroupData) {

				if (allRecipientContactIdList != null) {
					if (!allRecipientContactIdList.contains(((GroupData) contact).getGroupGuid())) {
						allRecipientContactIdList.add(((GroupData) contact).getGroupGuid());
						allRecipientList.add(contact);
					}
				}
			}
			resetList();
		}

		@Override
		public Object getItem(final int position) {
			return recipient.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}
		
		/**
		 * Recomputes the window from allRecipientList: the first three entries when collapsed, all
		 * when expanded, plus the null toggle row when there are more than three. It must run
		 * after each change to allRecipientList, because getView and getCount read only the
		 * window.
		 */
		final void resetList(){
			recipient.clear();
			if (!showAll) {
				for (final Object nabContact : allRecipientList) {
					recipient.add(nabContact);
					if(recipient.size() == 3){
						break;
					}
				}
			}else{
				recipient.addAll(allRecipientList);
			}

			// Exactly three recipients get no toggle row, since nothing is hidden.
			if (allRecipientList.size() > 3) {
				recipient.add(null);
			}
	
			this.notifyDataSetChanged();
			updateMembersAdapter();
		}
		
		/**
		 * Returns the live list; onPause saves it and the send request carries it.
		 */
		public List<Object> getAllContacts() {
			return allRecipientList;
		}

		@Override
		public void clear() {
			// getCount and getItem read the window, so both lists are emptied along with
			// ArrayAdapter's own storage.
			allRecipientList.clear();
			recipient.clear();
			super.clear();
		}
	}

    private RecipientDetailsAdapter mRecipientAdapter;
    private SeparatedListAdapter mSeparatedListAdapter;

	/**
	 * Lays out sections in sorted name order, each as one header row followed by its adapter's
	 * rows. A list position is mapped to a section by subtracting each section's size (its count
	 * plus one) in turn. With the single "" section holding four rows, position 0 is the header
	 * and positions 1 to 4 are adapter rows 0 to 3.
	 */
	public class SeparatedListAdapter extends BaseAdapter {

		/**
		 * View types from getItemViewType; isEnabled turns off clicks on headers.
		 */
		public static final int TYPE_SECTION_HEADER = 0;
		public static final int TYPE_SECTION_CONTACT_DATA = 1;

		public final Map<String, Adapter> sections =
				new LinkedHashMap<>();
		public final ArrayAdapter<String> headers;

		public SeparatedListAdapter(final Context context) {
			headers = new ArrayAdapter<>(context,
					R.layout.section_header, R.id.section_header_title);
		}

		public void addSection(final String section, final Adapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		@Override
		public Object getItem(final int position) {
			int mPosition = position;
			// Walks sections in sorted order, the same order getView and getItemViewType use, so
			// positions agree.
			for(final Object section : new TreeSet<String>(sections.keySet())) {
				final Adapter adapter = sections.get(section);
				final int size = adapter.getCount() + 1;

				// check if position inside this section
				if(mPosition == 0)
					return section;
				if(mPosition < size)
					return adapter.getItem(mPosition - 1);

				// otherwise jump into next section
                mPosition -= size;
			}
			return null;
		}

		@Override
		public int getCount() {
			// total together all sections, plus one for each section header
			int total = 0;
			// For example, one section of four rows gives a total of five.
			for(final Adapter adapter : sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		@Override
		public int getViewTypeCount() {
			// section headers and contact rows
			return 2;
		}

		@Override
		public int getItemViewType(final int position) {
			int mPosition = position;
			// Rows of the first section get type 1 from this starting value; later sections get it
			// from the assignment at the end of the loop.
			int type = 1;
			for(final Object section : new TreeSet<String>(sections.keySet())) {
				final Adapter adapter = sections.get(section);
				final int size = adapter.getCount() + 1;

				// check if position inside this section
				if(mPosition == 0){
					type = TYPE_SECTION_HEADER;
					return type;
				}
                if (mPosition < size) {
					return type;
				}

                // otherwise jump into next section
				mPosition -= size;
				type = TYPE_SECTION_CONTACT_DATA;
			}
			// A position past the last row matches no section.
			return -1;
		}

		@Override
		public boolean isEnabled(final int position) {
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(final int position, final View oldView, final ViewGroup parent) {
			View view = oldView;
			int mPosition = position;
			int sectionnum = 0;
			for(final Object section : new TreeSet<String>(sections.keySet())) {
				final Adapter adapter = sections.get(section);
				final int size = adapter.getCount() + 1;

				// check if position inside this section
				if(mPosition == 0) {
					// headers only inflates or recycles the header view; its title is then set
					// from the section name.
					view = headers.getView(sectionnum, view, parent);
					final TextView mTextView = (TextView) view.findViewById(R.id.section_header_title);
					mTextView.setText((String) section);
				break;
				}
                if (mPosition < size) {
					// Shifted by one to skip the header: list position 2 is the section's row 1.
					view = adapter.getView(mPosition - 1, view, parent);
				break;
				}

                // otherwise jump into next section
				mPosition -= size;
				sectionnum++;
			}
			return view;
		}

		@Override
		public long getItemId(final int position) {
			// Item ids are list positions.
			return position;
		}


	}
	@Override
	public void onPause() {
		super.onPause();
        // Saves every recipient, not just the visible window, so setUpView can rebuild the list
        // from the helper.
        mShareOptionsHelper.setItems(mRecipientAdapter.getAllContacts());
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Starts the one-by-one selection at the list's first entry; entries must be ContactData.
	 */
	final void selectRecipientDetails(final List<Object> multipleContacts) {
		if(multipleContacts != null && !multipleContacts.isEmpty()){
			selectRecipientDetails(((ContactData)multipleContacts.get(0)),multipleContacts);
		}
	}

	/**
	 * Fills the contact's options from the address book when it has a contact id, then shows them
	 * in a SelectionDialog, or shows a toast when there are none. When multipleContacts is given,
	 * its first entry is this contact; cancelling, or having no options, drops that entry and
	 * moves on to the next.
	 */
	final void selectRecipientDetails(final ContactData contactData, final List<Object> multipleContacts){
		if(contactData != null){
			getRecipientDetails(contactData);
		}

		final String[] data1 = contactData.getPhoneEmailOptions();

		if (data1 != null && data1.length > 0) {

			final SelectionDialog dialog = new SelectionDialog(this, mLog);
			dialog.setTitleText(contactData.getDisplayName());
			dialog.setItems(data1);
			dialog.setOwnerActivity(NabInviteActivity.this);
			dialog.setOnItemSelectionListener(new SelectionDialog.OnItemSelectionListener() {

				@Override
				public void onItemSelected(final int selectedOption) {
					setContactData(selectedOption, contactData);
				}

				@Override
				public void onSelectionCancelled() {
					if(multipleContacts != null && !multipleContacts.isEmpty()){
						multipleContacts.remove(0);
						if(!multipleContacts.isEmpty()){
							selectRecipientDetails((ContactData)multipleContacts.get(0),multipleContacts);
						}
					}
				}
			});

			dialog.enablePersistentSelection(true);
			// A contact picked as part of a group cannot cancel out of the dialog.
			if(contactData.getGroupGuid() != null){
				dialog.setCancelable(false);
			}

			dialog.show();
		}else{
			// The toast names the contact by the first non-empty value among display name, number
			// and email.
			String firstName = contactData.getDisplayName();
			if(TextUtils.isEmpty(firstName)){
				firstName = contactData.getPhoneNumber();
			}

            if (TextUtils.isEmpty(firstName)) {
				firstName = contactData.getEmail();
			}

            if (TextUtils.isEmpty(firstName)) {
				firstName = "";
			}

			mToastFactory.makeText(getString(R.string.no_phone_or_email, firstName), Toast.LENGTH_SHORT).show();

			if(multipleContacts != null && !multipleContacts.isEmpty()){
				multipleContacts.remove(0);
				if(!multipleContacts.isEmpty()){
					selectRecipientDetails((ContactData)multipleContacts.get(0),multipleContacts);
				}
			}
		}
	}

	/**
	 * Applies option selectedOption to the contact. Indexes below the phone count pick a phone,
	 * stored after removeSpecialChars; higher ones pick the email at selectedOption minus the
	 * phone count. With two phones and one email, option 1 is the second phone and option 2 the
	 * email. The choice is saved, and the contact is then added.
	 */
	final void setContactData(final int selectedOption, final ContactData contactData) {

			ContactData tempData;
		final String contactId = contactData.getContactId();

		if(contactData != null){
			tempData = contactData;
			if(tempData.getPhoneList() != null && tempData.getPhoneList().size() > selectedOption){
				final PhoneData unSavedPhone = tempData.getPhoneList().get(selectedOption);
				tempData.setSendDataType(SendDataType.NUMBER);
				final String fixedPhone = NabUiUtils.removeSpecialChars(unSavedPhone.getPhoneNumber());
				tempData.setPhoneNumber(fixedPhone);
				// Saved so a later pick of this contact can skip the dialog.
				insertSelectionToDB(SendDataType.NUMBER.toString(), contactId, fixedPhone);
			} else {
				int size = 0;
				if(tempData.getPhoneList() != null){
					size = tempData.getPhoneList().size();
				}
				if (tempData.getEmailList() != null && !tempData.getEmailList().isEmpty()) {
					final EmailData emailData = tempData.getEmailList().get(selectedOption-size);
					tempData.setSendDataType(SendDataType.EMAIL);
					tempData.setEmail((emailData.getEmailAddress()));
					insertSelectionToDB(SendDataType.EMAIL.toString(), contactId, emailData.getEmailAddress());
				}
			}

            setDataToAdapter(tempData);
		}
	}

	/**
	 * Remembers the chosen phone number or email of the contact in the contacts database.
	 */
	private void insertSelectionToDB(final String selectionType, final String contactId, final String selectionFieldValue) {

		// Only the cloud address book row is updated; native picks keep no remembered choice.
		if(!mUseNativeContacts){
            final ContentValues values = new ContentValues();

			values.put("share_selection_type", selectionType);
			values.put("share_selection_value", selectionFieldValue);
            getContentResolver().update(ContactsCloud.Contacts.CONTENT_URI, values, "guid = ? ",
					new String[]{contactId});
		}
	}

	/**
	 * Empties the current option lists; null-safe, and used before rebuilding options and when
	 * resetting after a send.
	 */
	final void clearPhoneEmailLists(){
		if ((mPhoneEmailList != null && !mPhoneEmailList.isEmpty())) {
            mPhoneEmailList.clear();
		}

		if ((mPhoneList != null && !mPhoneList.isEmpty())) {
            mPhoneList.clear();
		}

		if ((mEmailList != null && !mEmailList.isEmpty())) {
            mEmailList.clear();
		}
	}
	/**
	 * This method sets the contact data into the share recipient list
	 */
	final void setDataToAdapter(final Object tempData){


			// The argument must be a ContactData. A contact that arrived as a group member is
			// folded into its group's GroupData, which is created the first time the group is
			// seen; any other contact is added directly.
			if(((ContactData)tempData).getGroupGuid() != null){
				final GroupData tempGroupData = addToExistingGroupData((ContactData) tempData,mRecipientAdapter.getAllContacts());

                // Null means the contact joined a group already listed, which needs no new row.
                if (tempGroupData != null) {
					mRecipientAdapter.addContactItem(tempGroupData);
				}

			}else{

				mRecipientAdapter.addContactItem(tempData);

			}

            updateMembersAdapter();

	}

	/**
	 * The group counts as present once its guid is in allRecipientContactIdList. The existing
	 * GroupData is looked for only in the passed list, which holds every recipient.
	 */
	private GroupData addToExistingGroupData(final ContactData addToContact, final List<Object> nabModelslist){

		// Returns null when the group is already present, after adding the contact to the matching
		// GroupData; otherwise returns a new GroupData holding this contact.
		GroupData groupData = null;
		boolean isExisting = false;

		if(allRecipientContactIdList != null && !allRecipientContactIdList.isEmpty()){

			if(allRecipientContactIdList.contains(addToContact.getGroupGuid())){
				isExisting = true;
			}
		}

		if(isExisting){
			// For existing data

			for (final Object nabModel : nabModelslist) {

				if(nabModel instanceof GroupData){
					if(((GroupData) nabModel).getGroupGuid().equals(addToContact.getGroupGuid())){
						((GroupData) nabModel).addContact(addToContact);
					}
				}
			}
		}else{
			groupData = createGroupDataObject(addToContact);
		}
		
		
		return groupData;
	}
	
	/**
	 * Builds a group entry from its first member. The name and service id are copied only when
	 * that member was not previously shared, and the member's contact id is recorded unless
	 * already present. addContactItem records the group guid later.
	 */
	private GroupData createGroupDataObject(final ContactData addToContact ) {
		final GroupData groupData = new GroupData();
		groupData.setGroupGuid(addToContact.getGroupGuid());
		if(!addToContact.isPreviouslyShared()){
			groupData.setGroupName(addToContact.getGroupName());
			groupData.setGroupWSGUID(addToContact.getGroupWsgId());
		}
		
		// Adding first contact
		if(!allRecipientContactIdList.contains(addToContact.getContactId())){
			allRecipientContactIdList.add(addToContact.getContactId());
			groupData.addContact(addToContact);
		}
		return groupData;
	}
	/**
	 * createPhoneEmailList must have run, because buildData appends to the option lists.
	 */
	private void getRecipientDetails(final ContactData contactData) {

		if (contactData != null && contactData.getContactId() != null) {

			final Cursor mContactCursor = getContentResolver().query(ContactsCloud.Data.CONTENT_URI,
					null, "guid=?", new String[]{contactData.getContactId()}, null);
			try {
				buildData(mContactCursor, contactData);
			} finally {
				if (mContactCursor != null) {
					mContactCursor.close();
				}
			}
		}
	}

	/**
	 * Clears the option lists, then sorts each data row by mimetype into phone, email or name
	 * fields.
	 */
	private void buildData(final Cursor mDataCursor, final ContactData contact) {

		clearPhoneEmailLists();

		while (mDataCursor.moveToNext()) {
			final String mimeType = mDataCursor.getString(mDataCursor.getColumnIndex("mimetype"));

			if (mimeType.equals("vnd.vcast.cursor.item/phone_v2")) {
				buildPhoneData(mDataCursor, contact);
			} else if (mimeType.equals("vnd.vcast.cursor.item/email_v2")) {
				buildEmailData(mDataCursor, contact);
			} else if (mimeType.equals("vnd.vcast.cursor.item/name")) {
				buildFirstNameData(mDataCursor, contact);
				buildLastName(mDataCursor, contact);
			}
			// Runs once per data row, so the photo and wsgid lookup repeats for each row.
			buildPhotoData(contact);
		}
	}

	private void buildFirstNameData(final Cursor mDataCursor, final ContactData contact) {
		if(contact!=null){
			contact.setFirstName((mDataCursor.getString(mDataCursor.getColumnIndex("data2"))));
		}

	}

	private void buildLastName(final Cursor mDataCursor, final ContactData contact) {
		if(contact!=null){
			contact.setLastName((mDataCursor.getString(mDataCursor.getColumnIndex("data3"))));
		}
	}

	/**
	 * The type label comes from ContactUtil.phoneMapping for the numeric type, or from the custom
	 * label column when the map has none. The phone and its label are appended to the option
	 * lists, which are set on the contact.
	 */
	private void buildPhoneData(final Cursor mDataCursor, final ContactData contact) {
		final PhoneData phoneData = new PhoneData();
		final int phoneType = mDataCursor.getInt(mDataCursor.getColumnIndex("data2"));
		String phoneTypeText = ContactUtil.phoneMapping.get(phoneType);

		if (TextUtils.isEmpty(phoneTypeText)) {
			phoneTypeText = mDataCursor.getString(mDataCursor.getColumnIndex("data3"));
		}

		phoneData.setPhoneType((phoneTypeText));
		phoneData.setPhoneNumber((mDataCursor.getString(mDataCursor.getColumnIndex("data1"))));
		mPhoneList.add(phoneData);
		contact.setPhoneList(mPhoneList);
		mPhoneEmailList.add(phoneData.getPhoneType()+ ": "+phoneData.getPhoneNumber());
		contact.setPhoneEmailList(mPhoneEmailList);
	}

	/**
	 * Works like buildPhoneData, except that a custom label equal to the PERSONAL type name,
	 * ignoring case, is replaced by the mapped label for type 1.
	 */
	private void buildEmailData(final Cursor mDataCursor, final ContactData contact) {
		final EmailData emailData = new EmailData();
		int emailType = mDataCursor.getInt(mDataCursor.getColumnIndex("data2"));
		String emailTypeText = ContactUtil.emailMapping.get(emailType);

		if (TextUtils.isEmpty(emailTypeText)) {
			emailTypeText = mDataCursor.getString(mDataCursor.getColumnIndex("data3"));

			if(emailTypeText.equalsIgnoreCase(EmailTypeEnum.PERSONAL.toString())){
				emailType = 1;
				emailTypeText = ContactUtil.emailMapping.get(emailType);
			}

		}

		emailData.setEmailType(emailTypeText);
		emailData.setEmailAddress((mDataCursor.getString(mDataCursor.getColumnIndex("data1"))));
		mEmailList.add(emailData);
		contact.setEmailList(mEmailList);
		mPhoneEmailList.add(emailData.getEmailType()+ ": "+emailData.getEmailAddress());
		contact.setPhoneEmailList(mPhoneEmailList);
	}

	/**
	 * Copies wsgid and, when present, photo_uri from the contact's address-book row; both go into
	 * the Picasso picture URL.
	 */
	private void buildPhotoData(final ContactData contact) {
		final Cursor mPhotoInfoCursor = getContentResolver().query(
				ContactsCloud.Contacts.CONTENT_URI,
				new String[]{"wsgid",
						"photo_uri"}, "guid=?", new String[]{contact.getContactId()},
				null);
		if (mPhotoInfoCursor.getCount() > 0) {
			mPhotoInfoCursor.moveToFirst();
			contact.setWsgId(mPhotoInfoCursor.getString(mPhotoInfoCursor.getColumnIndex("wsgid")));
			if (mPhotoInfoCursor.getString(mPhotoInfoCursor.getColumnIndex("photo_uri")) != null) {
				contact.setPhotoUri(mPhotoInfoCursor.getString(mPhotoInfoCursor.getColumnIndex("photo_uri")));
			}
		}
		mPhotoInfoCursor.close();
	}


	private void createProgressBar() {
		// Touching outside does not cancel the dialog, and the cancel listener does nothing.
		mProgressBar = mDialogFactory.createProgressDialog(this, false, null, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(final DialogInterface dialog) {
				//Not used
			}
		});
        mProgressBar.setCanceledOnTouchOutside(false);
	}

	/**
	 * Cancels any running send before building the next one. The returned task passes its result
	 * to handleResult, which drops it once the activity is finishing.
	 */
	protected ShareRequestTask getShareRequestTask() {
		if (mShareRequestTask != null) {
			mShareRequestTask.cancel(true);
			mShareRequestTask = null;
		}
        return new ShareRequestTask(mLog, new ShareRequest(mShareManager, this)) {

            @Override
            protected void onPostExecute(final ShareRequestResult result) {
                handleResult(result);
            }

            @Override
            protected final void handleResult(final ShareRequestResult result) {
                if (!NabInviteActivity.this.isFinishing())
                    super.handleResult(result);
            }
        };
	}



    /**
     * Adding recipients first requests contact permissions when they are missing. The other two
     * buttons build a referral description whose uri is the stored referral URL, then either
     * create a public share of it or send it to every recipient.
     */
    @Override
	public void onClick(final View v) {
		final int vId= v.getId();
		if (vId == R.id.add_recipients) {
            if (!mPermissionManager.hasContactsPermission()) {
                // request code 2 is checked again in onRequestPermissionsResult
                PermissionRequest request = new PermissionRequest.Builder(2)
                        .permissions(PermissionConstant.CONTACT_PERMISSIONS)
                        .build();
                mPermissionManager.handlePermissionRequest(this, request);
            } else {
                handlePermissionsAndOpenContacts();
            }
		}else if(vId == R.id.share_public_link){
			final ReferralDescriptionItem descriptionItem = new ReferralDescriptionItem();
			((DescriptionItem) descriptionItem).setType("referral");
			((DescriptionItem) descriptionItem).setUri(mAuthenticationStorage.getReferralUrl());
			((DescriptionItem) descriptionItem).setTitle("referral");
			final List<DescriptionItem> descriptionItems = new ArrayList<>();
			descriptionItems.add(descriptionItem);
            mShareOptionsHelper.createPublicShare(this, descriptionItems);
		}else if (vId == R.id.send_invite) {
			final ReferralDescriptionItem descriptionItem = new ReferralDescriptionItem();
			((DescriptionItem) descriptionItem).setType("referral");
			((DescriptionItem) descriptionItem).setUri(mAuthenticationStorage.getReferralUrl());
			((DescriptionItem) descriptionItem).setTitle("referral");
			final List<DescriptionItem> descriptionItems = new ArrayList<>();
			descriptionItems.add(descriptionItem);

			// The window list is non-empty whenever at least one recipient exists; the request
			// carries every recipient, not only the visible ones.
			if (!mContactsList.isEmpty()) {
                mShareRequestTask = getShareRequestTask();
                mShareRequestTask.execute(ShareRequestParams.create("", mRecipientAdapter.getAllContacts(),
						descriptionItems));
			}

		}
	}

    /**
     * The first switch only switches off the refresh flag for cloud picker codes; the second turns
     * results that were not cancelled into recipients.
     */
    @Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_CONTACT:
        case PICK_RECIPIENT:
		case PICK_GROUP:
			isRefreshContacts = false;
			break;
		case PICK_NATIVE_CONTACT:
			break;
		default:
			break;
		}
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {

			case PICK_NATIVE_CONTACT:

				createPhoneEmailList();
				final Bundle mDataBundle = data.getExtras();
				final String mContactName = mDataBundle.getString("contact_name");
				final String mContactId = mDataBundle.getString("contact_id");
				final String mContactUri = mDataBundle.getString("contact_photo_uri");
				final NativeContactData nativeContact = createNativeContact(mContactName,mContactId,mContactUri,mNativeContactsHelper.getPhoneNumbers(getBaseContext(),mContactId),mNativeContactsHelper.getEmails(getBaseContext(),mContactId));

				// A contact with exactly one phone or email uses it directly, without the dialog.
				if(mPhoneEmailList.size() == 1){
					setContactData(0,nativeContact);
				}else{
					selectRecipientDetails(nativeContact,null);
				}

				break;
            case PICK_RECIPIENT:

				createPhoneEmailList();

				final Bundle bundle = data.getExtras();
				final String[] wsgRecipientIds = bundle.getStringArray("share_recipient_ids");
                final String[] wsgGroupIds = bundle.getStringArray("share_group_recipient_ids");


				// Contact ids win over group ids; the flag tells the task whether the ids are
				// contact guids (true) or group ids (false).
				if (wsgRecipientIds != null && wsgRecipientIds.length > 0) {
                    new AddMultipleRecipientsTask(mLog, wsgRecipientIds, true).execute();
				} else if (wsgGroupIds != null && wsgGroupIds.length > 0) {
                    new AddMultipleRecipientsTask(mLog, wsgGroupIds, false).execute();
				}

				break;
			default:
				break;
			}
		}

	}

	/**
	 * Appends the contact's phones and then its emails to the current option lists, labelled
	 * "type: value" or with the bare value when the type is empty, and attaches those lists to a
	 * new NativeContactData. createPhoneEmailList must run first.
	 */
	protected NativeContactData createNativeContact(final String mContactName, final String mContactId, final String mContactUri, final ArrayList<PhoneData> phoneNumbers, final ArrayList<EmailData> emailList) {
		final NativeContactData tempData = new NativeContactData();

		if(mContactName != null){
			tempData.setDisplayName(mContactName);
		}
		tempData.setNativeContactId(mContactId);
		tempData.setPhotoUri(mContactUri);


		if (phoneNumbers != null) {
			for (final PhoneData phnNum : phoneNumbers) {
				mPhoneList.add(phnNum);

				mPhoneEmailList.add(getPhoneTypeLabel(phnNum.getPhoneNumber(),phnNum.getPhoneType()));
			}
		}

		if (emailList !=null) {
			for (final EmailData email : emailList) {
				mEmailList.add(email);
				mPhoneEmailList.add(getEmailTypeLabel(email.getEmailAddress(),email.getEmailType()));
			}
		}

		tempData.setPhoneList(mPhoneList);
		tempData.setEmailList(mEmailList);
		tempData.setPhoneEmailList(mPhoneEmailList);

		return tempData;
	}

	/**
	 * Looks up remembered choices off the UI thread through checkForRememberedContact. Contacts
	 * with a remembered choice are added from there via runOnUiThread; the rest come back to
	 * onPostExecute for the dialog.
	 */
	private class AddMultipleRecipientsTask extends AsyncTask<Object, Object, Object> {
		private final String[] recipientIds;
		private final boolean byContactId;

		public AddMultipleRecipientsTask(final Log log, final String[] recipientIds, final boolean byContactId) {
			super(log);
            this.recipientIds = recipientIds;
			this.byContactId = byContactId;
        }

		@Override
		protected Object doInBackground(final Object[] params) {
			return checkForRememberedContact(recipientIds, byContactId	);
		}

		/*
		 * Contacts without a remembered phone number or email come back here
		 * and are offered one by one in the selection dialog.
		 */
		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(final Object result) {
            // Results that arrive once the activity is finishing or destroyed are dropped, so no
            // dialog opens on a closing screen.
            if ((NabInviteActivity.this != null) && !isFinishing() && !isDestroyed()) {
                super.onPostExecute(result);
                if(result !=null){
					final List<Object> tempRecipient = new ArrayList<>();
                    final List<Object> resultsList = (ArrayList<Object>) result;

                    // Single-contact results are guid strings, which become bare ContactData.
                    // Group results are already ContactData, so the loop stops at the first one
                    // and the list is passed on as it is.
                    for (final Object objResult : resultsList) {
						if( !(objResult instanceof String)) {
							break;
						}

						final ContactData contactData = new ContactData();
						contactData.setContactId((String)objResult);
						tempRecipient.add(contactData);
					}

					if (!tempRecipient.isEmpty()) {
                       selectRecipientDetails(tempRecipient);
					}else{
                        if (resultsList != null && !resultsList.isEmpty()) {
                            selectRecipientDetails(resultsList);
						}
					}
				}
			}
		}
	}

	/**
	 * For each group service id, reads the group's guid and title, then each non-deleted member
	 * contact. It returns one ContactData per member, tagged with the group guid, name and id, so
	 * setDataToAdapter folds them into one group row. A group with no row leaves guid and title
	 * null.
	 */
	private ArrayList<Object> getGroupContactIds( String[] wsgGroupRecipientIds) {


		final ArrayList<Object> groupContactIds = new ArrayList<Object>();
		for (final String wsgId : wsgGroupRecipientIds) {
			String guId = null;
			String groupDisplayName = null;

			Cursor groupCur = null;
			try {
				groupCur = getContentResolver().query(ContactsCloud.Groups.CONTENT_URI,
						new String[]{"guid",
								"title"}, "wsgid=?",
						new String[]{wsgId},	null);
				if (groupCur != null && groupCur.getCount() > 0) {
					if (groupCur.moveToFirst()) {
						guId = groupCur.getString(groupCur
										.getColumnIndex("guid"));
						groupDisplayName = groupCur.getString(groupCur
								.getColumnIndex("title"));
					}
				}
			} finally {
				if (groupCur != null) {
					groupCur.close();
				}
			}


				// fetching all contacts of the group
				final Cursor groupMembersCur = getContentResolver()
						.query(ContactsCloud.Contacts.CONTENT_URI,
								new String[]{"guid"},
								"deleted=0 AND wsgid in (SELECT person FROM group_membership WHERE group_id = ?)",
								new String[]{wsgId},
								null);
				if (groupMembersCur != null && groupMembersCur.getCount() > 0) {
					try {
						while (groupMembersCur.moveToNext()) {
                            final String contactId = groupMembersCur.getString(0);
							final ContactData contactData = new ContactData();
							contactData.setContactId(contactId);
							contactData.setGroupGuid(guId);
							contactData.setGroupName(groupDisplayName);
                            contactData.setGroupWsgId(wsgId);
							groupContactIds.add(contactData);
						}
					} finally {
						groupMembersCur.close();
					}
				} else if (groupMembersCur != null) {
					groupMembersCur.close();
				}


		}
		return groupContactIds;
	}

	/*
	 * Every time a contact is picked, the phone and email lists
	 * need to be created again.
	 */
	final void createPhoneEmailList() {
		// Called before each contact is built, because the builders append to these lists.
		mPhoneList = new ArrayList<PhoneData>();
		mEmailList = new ArrayList<EmailData>();
		mPhoneEmailList = new ArrayList<String>();
	}


	/**
	 * The edit-recipients id opens the share screen in edit mode. Otherwise a tapped contact
	 * reopens its phone or email choice, and a tapped group opens the share screen with that
	 * group. A header row yields its section name and the toggle row yields null, so neither
	 * matches.
	 */
	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        if (id == R.string.edit_recipients) {
			final Bundle bundle = new Bundle();
			bundle.putString("share_uid", mShareUid);
			bundle.putBoolean("share_contact_edit", true);
			replaceFragment(bundle);
		} else {
			if (adapterView.getAdapter().getItem(position) != null) {
				final Object item =  adapterView.getAdapter().getItem(position);
				// Edit recipient name or email
				if(item instanceof ContactData){
					selectRecipientDetails(((ContactData)item),null);
				}else if(item instanceof GroupData){
					final Bundle bundle = new Bundle();
					bundle.putBoolean("share_contact_edit", true);
					bundle.putString("name", ((GroupData) item).getGroupName());
					bundle.putSerializable("group_contacts", ((GroupData) item));
					replaceFragment(bundle);
				}
			}
		}
	}



	/**
	 * Recipient and group edits open in the share screen, which builds its page from these extras.
	 */
	public void replaceFragment(final Bundle bundle) {
		startActivity(new Intent(this, ShareActivity.class).putExtras(bundle));
	}

	/**
	 * The picker gets these four extras as empty strings.
	 */
	private void addIntents(final Intent intent) {
		intent.putExtra("group_name", "");
		intent.putExtra("title", "");
		intent.putExtra("contact_key", "");
		intent.putExtra("monitor_group_screen", "");
	}


    /**
     * Opens the cloud picker for multiple recipients; its result arrives as PICK_RECIPIENT with
     * contact or group ids.
     */
    private void addFromNABContacts() {
		final Intent intent = new Intent(NabInviteActivity.this.getBaseContext(),
				GroupsContactsListActivity.class);
		intent.putExtra("contacts_refresh", isRefreshContacts);
		intent.putExtra("select_recipients", true);
		addIntents(intent);
		startActivityForResult(intent, PICK_RECIPIENT);
	}

	/**
	 * Opens the native picker; its result arrives as PICK_NATIVE_CONTACT with name, id and photo
	 * extras.
	 */
	private void addFromNativeContacts() {
		final Intent intent = new Intent(NabInviteActivity.this.getBaseContext(),
                ContactsListActivity.class);
        startActivityForResult(intent, PICK_NATIVE_CONTACT);
    }

    /**
     * Shows the progress dialog while the share request runs.
     */
    @Override
    public void onPreExecute() {
        mDialogFactory.showDialogOnUiThread(this, mProgressBar);
    }

    /**
     * Hides the progress dialog and, once the share is created, confirms it and resets the screen.
     */
    @Override
    public void onSuccess(final ShareRequestResult result) {

        mDialogFactory.dismissDialogOnUiThread(this, mProgressBar);

        if (result != null) {
            // Only a created share shows the confirmation. Its button clears the saved recipients,
            // the duplicate keys and the option lists, then rebuilds the screen.
            if (result.getRequestType() == ShareRequestParams.RequestType.CREATE_SHARE) {
                final AlertDialog dialog = DialogFactory.buildAlertDialogWithIcon(this, R.drawable.invite_sent_icon,
                        getString(R.string.invite_sent_title), getString(R.string.invite_sent_message), getString(R.string.invite_sent_button),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                mShareOptionsHelper.clearItems();
                                allRecipientContactIdList.clear();
                                clearPhoneEmailLists();

                                if (footer != null) {
                                    // setUpView adds the footer again, so the old one is removed
                                    // first.
                                    mRecipientList.removeFooterView(footer);
                                }
                                setUpView();
                            }
                        });
                dialog.setCancelable(false);
                dialog.show();

            }
        }
    }

    /**
     * Hides the progress dialog and shows the share error.
     */
    @Override
    public void onFail(final ShareModelException e) {
        if (e != null && NabInviteActivity.this != null) {
            // The dialog dismissal and the error display run on the UI thread.
            NabInviteActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mDialogFactory.dismissDialogOnUiThread(NabInviteActivity.this, mProgressBar);

                    mShareOptionsHelper.showError(NabInviteActivity.this, e.getCode());
                }
            });

        }
    }


    /**
     * Builds the cloud suggestion adapter over an initial filter query for a URL-encoded single
     * space; if the query throws, the adapter starts with no cursor.
     */
    protected ContactListAdapter getContactListAdapter() throws UnsupportedEncodingException {
		Cursor c = null;
		final Uri filterUri = Uri.withAppendedPath(ContactsCloud.Contacts.CONTENT_FILTER_URI,
				URLEncoder.encode(" ", "UTF-8"));
		try {
			c = getContentResolver().query(filterUri, PEOPLE_PROJECTION, null, null, null);
		} catch (final Exception e) {
			c = null;
		}

		final ContactListAdapter adapter = new ContactListAdapter(this, c);

		if (c != null) {
			c.close();
		}
		if (c != null) {
			c.close();
		}
		return adapter;
	}

	protected NativeContactListAdapter getNativeContactListAdapter() {
		return new NativeContactListAdapter(this, null);
	}

	/**
	 * 
	 * @param selectedContactsWsgIds either contact ids or group ids of the selection
	 */
	final ArrayList<Object> checkForRememberedContact(final String[] selectedContactsWsgIds, final boolean isSingleSelection){
		// Group ids (isSingleSelection false) are first expanded into member contacts. Each
		// contact with a remembered choice is added on the UI thread; the rest are returned for
		// the dialog.
		final ArrayList<Object> selectedContactsWithNoRemember = new ArrayList<>();
		if (!isSingleSelection) {
			// contacts without a saved selection are returned to onPostExecute to get processed differently
			final ArrayList<Object> arrayList = getGroupContactIds(selectedContactsWsgIds);
			if(arrayList != null && !arrayList.isEmpty()){
				for (final Object object : arrayList) {
					checkDBIfSelectionFieldsExists(selectedContactsWithNoRemember, object);
				}
			}
		}else{
			for (final String singleSelectionId : selectedContactsWsgIds) {
				checkDBIfSelectionFieldsExists(selectedContactsWithNoRemember, singleSelectionId);
			}
		}

		return selectedContactsWithNoRemember;
	}

	/**
	 * Reads the remembered share type and value for one contact, given as a guid string or as
	 * ContactData. If either is null, the contact is queued for the dialog; otherwise
	 * getRememberedFields applies them. A contact with no address-book row is neither queued nor
	 * added, and any exception ends the check for that contact.
	 */
	private void checkDBIfSelectionFieldsExists(final ArrayList<Object> selectedContactsWithNoRemember,final Object object) {
		Cursor nabcursor = null;
		final String[] projection ={"display_name", "share_selection_type",
				"share_selection_value", "photo_uri", "wsgid"};

		String savedType = null;
		String savedValue  = null;

		try {

			if(object instanceof String){
				nabcursor = getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, projection, "guid = ? ",
						new String[]{(String) object}, null);
			}else if(object instanceof ContactData){
				nabcursor = getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, projection, "guid = ? ",
						new String[]{((ContactData)object).getContactId()}, null);

			}
			if (nabcursor != null && nabcursor.getCount()>0) {
				nabcursor.moveToFirst();

				savedValue  = nabcursor.getString(nabcursor.getColumnIndex("share_selection_value"));
				savedType  = nabcursor.getString(nabcursor.getColumnIndex("share_selection_type"));

				// if none of the fields are present then the id is added to the list so, that the selection dialog can be shown
				if (savedValue == null || savedType == null) {
					selectedContactsWithNoRemember.add(object);
				}else{
					getRememberedFields(object, nabcursor, savedValue, savedType);

				}
			}
		} catch (final Exception e) {
			return;
		} finally {
			if(nabcursor != null && !nabcursor.isClosed()){
				nabcursor.close();
			}
		}

	}

	/**
	 * For a guid string, a new ContactData is built with name, photo and wsgid; a ContactData from
	 * a group is filled in place. The remembered type picks the email or number field.
	 * setDataToAdapter is posted to the UI thread because this runs on the task's background
	 * thread.
	 */
	private void getRememberedFields(final Object object, final Cursor cursor, final String savedValue, final String savedType) {
		final ContactData tempData = new ContactData();
		if(object instanceof String){
			tempData.setContactId((String) object);
			getNameFromDB(tempData);
			if (cursor.getString(cursor.getColumnIndex("photo_uri")) != null) {
				tempData.setPhotoUri(cursor.getString(cursor.getColumnIndex("photo_uri")));
			}
			tempData.setWsgId(cursor.getString(cursor.getColumnIndex("wsgid")));
			if(savedType.equals(SendDataType.EMAIL.toString())){
				tempData.setSendDataType(SendDataType.EMAIL);
				tempData.setEmail(savedValue);
			}else if(savedType.equals(SendDataType.NUMBER.toString())){
				tempData.setSendDataType(SendDataType.NUMBER);
				tempData.setPhoneNumber(savedValue);
			}
		}else if(object instanceof ContactData){
			if (cursor.getString(cursor.getColumnIndex("photo_uri")) != null) {
				((ContactData)object).setPhotoUri(cursor.getString(cursor.getColumnIndex("photo_uri")));
			}
			((ContactData)object).setWsgId(cursor.getString(cursor.getColumnIndex("wsgid")));
			if(savedType.equals(SendDataType.EMAIL.toString())){
				((ContactData)object).setSendDataType(SendDataType.EMAIL);
				((ContactData)object).setEmail(savedValue);
			}else if(savedType.equals(SendDataType.NUMBER.toString())){
				((ContactData)object).setSendDataType(SendDataType.NUMBER);
				((ContactData)object).setPhoneNumber(savedValue);
			}
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(object instanceof String){
					setDataToAdapter(tempData);
				}else if(object instanceof ContactData){
					setDataToAdapter(object);
				}
			}
		});
	}

	/**
	 * Fills first and last names from the contact's name rows; an exception stops the scan without
	 * a result.
	 */
	private void getNameFromDB(final ContactData contact) {
		final Cursor mDataCursor =getContentResolver().query(ContactsCloud.Data.CONTENT_URI,
				null, "guid = ? ", new String[]{contact.getContactId()}, null);

		
		if(mDataCursor!= null && mDataCursor.getCount()>0){
			try{
				while (mDataCursor.moveToNext()) {
					final String mimeType = mDataCursor.getString(mDataCursor.getColumnIndex("mimetype"));
				   if (mimeType.equals("vnd.vcast.cursor.item/name")) {
					buildFirstNameData(mDataCursor, contact);
					buildLastName(mDataCursor, contact);
				}
			}
			}catch(final Exception e){
				return;
			}finally{
			if(!mDataCursor.isClosed()){
				mDataCursor.close();
			}
			}
		} else if (mDataCursor != null) {
			mDataCursor.close();
		}
	}
	private String getEmailTypeLabel(final String emailAddress, final String emailtype) {
		if (!TextUtils.isEmpty(emailtype))
			return String.format("%s: %s", emailtype, emailAddress);

		return emailAddress;
	}

	private String getPhoneTypeLabel(final String phnNumber, final String phoneType) {
		if (!TextUtils.isEmpty(phoneType))
			return String.format("%s: %s", phoneType, phnNumber);

		return phnNumber;
	}



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is the contact permission request made in onClick; contacts open only
        // when all of those permissions are granted.
        mPermissionManager.onPermissionsResult(requestCode, grantResults);
        if (requestCode == 2 && mPermissionManager.hasAllPermissions(this, PermissionConstant.CONTACT_PERMISSIONS)) {
            handlePermissionsAndOpenContacts();
        }
    }

    /**
     * Opens the native or the cloud picker, chosen by the resource flag.
     */
    public void handlePermissionsAndOpenContacts() {
        if (mUseNativeContacts) {
            addFromNativeContacts();
        } else {
            addFromNABContacts();
        }
    }

	/**
	 *  This method is used to display auto suggestions based on query
	 */
    public class ContactListAdapter extends CursorAdapter implements Filterable {

        private final ContentResolver mContent;
        LayoutInflater inflater;


		/**
		 * Replaces the shared suggestionContactIds list with a new one.
		 */
		public ContactListAdapter(final Context context, final Cursor c) {
			super(context, c, false);
			suggestionContactIds = new ArrayList<String>();
			mContent = context.getContentResolver();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			return inflater.inflate(R.layout.contact_suggestion_item, parent, false);
		}


		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			if (view != null) {
				final int displayNameColumnIndex = cursor.getColumnIndex("display_name");
				final int photoUriColumnIndex = cursor.getColumnIndex("photo_uri");

                final TextView mName = (TextView) view.findViewById(R.id.suggestion_name);
                final ImageView mImage = (ImageView) view.findViewById(R.id.suggestion_image);

                mName.setText(cursor.getString(displayNameColumnIndex));
                if (cursor.getString(photoUriColumnIndex) != null) {
                    picasso.load(baseContactPictureUrl +
                            cursor.getString(cursor.getColumnIndex("wsgid"))+"/picture/"+
                            cursor.getString(cursor.getColumnIndex("photo_uri"))).placeholder(R.drawable.default_contact_picture).fit().into(mImage);
				}else{
                    mImage.setImageDrawable(getResources().getDrawable(R.drawable.default_contact_picture));
				}
			}
		}

        /* Records the guid of each suggestion and shows its display name */
		@Override
		public String convertToString(final Cursor cursor) {
            // Records each converted suggestion's guid once.
            if (!suggestionContactIds.contains(cursor.getString(cursor.getColumnIndex("guid")))) {
                suggestionContactIds.add(cursor.getString(cursor.getColumnIndex("guid")));
			}
			return cursor.getString(cursor.getColumnIndex("display_name"));
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// A null constraint is treated as empty text. The text is URL-encoded into the filter
			// path, and the search is tagged with the share query parameter.
			if (constraint == null) {
				constraint = "";
			}

            suggestionContactIds.clear();
			Cursor newCursor;
			// A FilterQueryProvider, when one is set, replaces the default query.
			if (getFilterQueryProvider() != null) {
				newCursor = getFilterQueryProvider().runQuery(constraint);
			} else {
                Uri contentFilterUri = null;
                try {
                    contentFilterUri = Uri.withAppendedPath(
                            ContactsCloud.Contacts.CONTENT_FILTER_URI,
                            URLEncoder.encode(constraint.toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    contentFilterUri = null;
                }

				/*
				 * Marks the query as a search made from the share screen.
    			 */
				final Uri searchUri = contentFilterUri.buildUpon()
						.appendQueryParameter("SEARCH_REQ_FROM_SHARE", "true").build();
				newCursor = mContent.query(searchUri, PEOPLE_PROJECTION, null, null, null);
			}

			return newCursor;
		}
	}

    /**
     * Supplies native suggestions from a MatrixCursor with one row per phone or email. Only a
     * contact's first row is flagged to show its name and picture.
     */
    public class NativeContactListAdapter extends CursorAdapter implements Filterable {

        protected static final String COLUMN_DATA = "data";
        protected static final String COLUMN_VISIBLE_TITLE = "visible_title";
        private final ContentResolver mContent;
        LayoutInflater inflater;

        /**
         * Replaces the shared suggestionContactIds list with a new one.
         */
        public NativeContactListAdapter(final Context context, final Cursor c) {
            super(context, c, 0);
            suggestionContactIds = new ArrayList<String>();
            mContent = context.getContentResolver();
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            return this.inflater.inflate(R.layout.contact_suggestion_item, parent, false);
        }

        @Override
        public String convertToString(final Cursor cursor) {
            final int columnId = cursor.getColumnIndex(mContactsWrapper.getDisplayNameColumn());
            return cursor.getString(columnId);
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            if (view != null) {
                final int displayNameColumnIndex = cursor.getColumnIndexOrThrow(mContactsWrapper.getDisplayNameColumn());
                int dataColumnIndex = cursor.getColumnIndex(COLUMN_DATA);
                int visibleTitle = cursor.getColumnIndex(COLUMN_VISIBLE_TITLE);

                final TextView mName = (TextView) view.findViewById(R.id.suggestion_name);
                final TextView mNumber = (TextView) view.findViewById(R.id.suggestion_number);
                final TextView mEmail = (TextView) view.findViewById(R.id.suggestion_email);
                final ImageView mImage = (ImageView) view.findViewById(R.id.suggestion_image);
                mName.setText(cursor.getString(displayNameColumnIndex));
                // A row flagged 0 is an extra phone or email of the contact above it, so name,
                // number and picture are hidden and only the value shows in the email field. A row
                // flagged 1 shows the name, picture and value in the number field.
                if (cursor.getInt(visibleTitle) != 1) {
                    mName.setVisibility(View.GONE);
                    mNumber.setVisibility(View.GONE);
                    mEmail.setVisibility(View.VISIBLE);
                    mImage.setVisibility(View.INVISIBLE);
                } else {
                    mName.setVisibility(View.VISIBLE);
                    mNumber.setVisibility(View.VISIBLE);
                    mEmail.setVisibility(View.GONE);
                    mImage.setVisibility(View.VISIBLE);
                }
                mEmail.setText(cursor.getString(dataColumnIndex));
                mNumber.setText(cursor.getString(dataColumnIndex));

                final String photoUri = mNativeContactsHelper.readLabel(cursor);
                if (TextUtils.isEmpty(photoUri)) {
                    mImage.setImageResource(R.drawable.default_contact_picture);
                } else {

                    mImage.setImageURI(Uri.parse(photoUri));

                }
            }
        }

        @Override
        public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
            // Fewer than three characters give no suggestions.
            if (constraint == null) {
                return null;
            } else if (constraint.length() < 3) {
                return null;
            }

            Cursor newCursor;
            if (getFilterQueryProvider() != null) {
                newCursor = getFilterQueryProvider().runQuery(constraint);
            } else {
                final List<String> ids = new ArrayList<String>();

                // Columns are the id, photo, display name, the single phone or email in data, and
                // visible_title, which is 1 on a contact's first row.
                final MatrixCursor matrixCursor =
                        new MatrixCursor(new String[] { mContactsWrapper.getIdColumn(),
                                mContactsWrapper.getPhotoUriColumn(),
                                mContactsWrapper.getDisplayNameColumn(), COLUMN_DATA, COLUMN_VISIBLE_TITLE });

                // contacts whose name matches: one row per phone number and email
                Cursor tmp = null;
                try {
                    tmp = mNativeContactsHelper.searchContacts(mContent, constraint.toString());
                    while(tmp.moveToNext()) {

                    	// A matched contact with two phones and one email adds three rows flagged
                    	// 1, 0 and 0.
                    	int total = 1;

                        final String id = tmp.getString(tmp.getColumnIndex(mContactsWrapper.getIdColumn()));
                        final String name = tmp.getString(tmp.getColumnIndex(mContactsWrapper.getDisplayNameColumn()));
                        final String photo = mNativeContactsHelper.readLabel(tmp);

                        Cursor c = null;
                        try {

                            c = mNativeContactsHelper.queryPhones(mContent, id);
                            while (c.moveToNext()) {

                            		final String p = c.getString(c.getColumnIndex(mContactsWrapper.getPhoneNumberColumn()));

                                    matrixCursor.addRow(new Object[] { id, photo, name, p, total});
                                    total = 0;
                            }
    						} catch (final Exception e) {
    							// Ignored
    						} finally {
    							mNativeContactsHelper.closeCursor(c);
                    		}

                    		Cursor d = null;
                        try {
                        		d = mNativeContactsHelper.queryEmails(mContent, id);
                        		while (d.moveToNext()) {
                        			final String e = d.getString(d.getColumnIndex(mContactsWrapper.getEmailDataColumn()));

                        				matrixCursor.addRow(new Object[] { id, photo, name, e, total });
                        				total = 0;
                        	}
                        } catch (final Exception e) {
                            // Ignored
                        } finally {
                            mNativeContactsHelper.closeCursor(d);
                        }
                        // Recorded so the later searches skip this contact.
                        ids.add(id);
                    }
                } catch (final Exception e) {
                    // Ignored
                } finally {
                    mNativeContactsHelper.closeCursor(tmp);
                }

                // phone numbers that match, for contacts not listed yet
                Cursor p = null;
                try {
                    p = mNativeContactsHelper.searchPhones(mContent, constraint.toString());
                    while (p.moveToNext()) {
                        final String id = p.getString(p.getColumnIndex(
                                mContactsWrapper.getPhoneContactIdColumn()));

                        // Contacts already listed are skipped; each new one gets a single row with
                        // its matching number, flagged 1.
                        if (!ids.contains(id)) {
                            final String name = p.getString(p.getColumnIndex(mContactsWrapper.getDisplayNameColumn()));
                            final String photo = mNativeContactsHelper.readLabel(p);
                            final String num = p.getString(p.getColumnIndex(mContactsWrapper.getPhoneNumberColumn()));

                            matrixCursor.addRow(new Object[] { id, photo, name, num, 1 });
                            ids.add(id);
                        }
                    }
                } catch (final Exception e) {
                    // Ignored
                } finally {
                    mNativeContactsHelper.closeCursor(p);
                }

                if (constraint.toString().matches(MDN_REGEX_STRING)) {
                    Cursor e = null;
                    try {
                        e = mNativeContactsHelper.searchEmails(mContent, constraint.toString());
                        while (e.moveToNext()) {
                            final String id = e.getString(e.getColumnIndex(mContactsWrapper.getEmailContactIdColumn()));

                            // As with the phone search, each contact not yet listed gets one row
                            // flagged 1.
                            if (!ids.contains(id)) {
                                final String name = e.getString(e.getColumnIndex(mContactsWrapper.getDisplayNameColumn()));
                                final String photo = mNativeContactsHelper.readLabel(e);
                                final String email = e.getString(e.getColumnIndex(mContactsWrapper.getEmailDataColumn()));

                                matrixCursor.addRow(new Object[] { id, photo, name, email, 1});
                                ids.add(id);
                            }
                        }
                    } catch (final Exception ex) {
                        // Ignored
                    } finally {
                        mNativeContactsHelper.closeCursor(e);
                    }
                }
                ids.clear();
                newCursor = matrixCursor;

            }

            return newCursor;
        }
    }


}
