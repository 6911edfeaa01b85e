package com.att.android.digitallocker.activities.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.account.SaveSNSAccount;
import com.att.eds.digitallocker.bsca.model.Recipient;
import com.att.eds.digitallocker.bsca.model.SNSAccount;

/**
 * Screen that collects information about a login for a social networking
 * account (such as Facebook).
 */
public class SocialNetworkLoginActivity extends Activity {

	/** Keys for the extra data put in the intent when returning successful. */
	public static final String SNS_APP_ID	= "SNS_APP_ID";
	/**
	 * USERNAME and SNS_APP_ID are returned to the caller on success.
	 */
	public static final String USERNAME		= "USERNAME";

	/**
	 * Twitter usernames are capped at 15 characters through a LengthFilter, so extra typed
	 * characters are dropped.
	 */
	private static final int MAX_TWITTER_USERNAME_LENGTH = 15;

	/** UI references */
	private EditText mUsernameEditText;
	private EditText mPasswordEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_network_login);
		mUsernameEditText = (EditText)findViewById(R.id.username);
		mPasswordEditText = (EditText)findViewById(R.id.password);

		// A value of 0 means "no resource". setImage and setText hide the view for it.
		// Instructions and the username label keep their generic defaults unless a network
		// overrides them, as MySpace and Facebook respectively leave one unchanged.
		int iconId = 0;
		int nameId = 0;
		int instructionsId = R.string.sns_login_instructions;
		int usernameLabelId = R.string.sns_login_username;

		String snsAppIdString = getIntent().getStringExtra(SNS_APP_ID);
		Recipient.Type recipientType = Recipient.Type.fromString(snsAppIdString);
		int noticeId = 0;
		int maxUsernameLength = 0;
		// Types with no case here keep icon and name at 0.
		switch(recipientType) {
		case FB:
			iconId = R.drawable.icon_facebook;
			nameId = R.string.sns_facebook;
			instructionsId = R.string.sns_login_facebook_instructions;
			noticeId = R.string.sns_login_facebook_notice;
			break;
		case LI:
			iconId = R.drawable.icon_linkedin;
			nameId = R.string.sns_linkedin;
			instructionsId = R.string.sns_login_linkedin_instructions;
			noticeId = R.string.sns_login_linkedin_notice;
			break;
		case MS:
			iconId = R.drawable.icon_myspace;
			nameId = R.string.sns_myspace;
			noticeId = R.string.sns_login_myspace_notice;
			break;
		case TW:
			iconId = R.drawable.icon_twitter;
			nameId = R.string.sns_twitter;
			usernameLabelId = R.string.sns_login_twitter_username;
			noticeId = R.string.sns_login_twitter_notice;
			maxUsernameLength = MAX_TWITTER_USERNAME_LENGTH;
			break;
		case FL:
			iconId = R.drawable.icon_flickr;
			nameId = R.string.sns_flickr;
			usernameLabelId = R.string.sns_login_flickr_username;
			noticeId = R.string.sns_login_flickr_notice;
			break;
		}

		String appName = getString(R.string.app_name_long);
		String name = (nameId != 0) ? getString(nameId) : null;

		setImage(R.id.logo, iconId);
		// String-based text goes through Html.fromHtml, so markup in the formatted resources is
		// rendered.
		setText(R.id.title, (name != null) ? getString(R.string.sns_login_title, name) : null, false);
		setText(R.id.instructions, getString(instructionsId, appName, name), false);
		setText(R.id.usernameLabel, usernameLabelId, false);
		// Only the notice gets active links.
		setText(R.id.notice, noticeId, true);

		// 0 means no length limit on the username.
		if(maxUsernameLength != 0) {
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(maxUsernameLength);
			mUsernameEditText.setFilters(filters);
		}

		/**
		 * When the "Go" button on the keyboard is pressed, complete the
		 * registration.
		 */
		mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// "Go" on the password field submits exactly like Continue. Other editor actions
				// are left to default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					connectToSocialNetwork(recipientType);
					handled = true;
				}
				return handled;
			}
		});

		// Continue button.
		findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				connectToSocialNetwork(recipientType);
			}
		});

		// Cancel button.
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Kicks off the BSCA action to perform the SNS login.
	 * @param recipientType
	 */
	private void connectToSocialNetwork(Recipient.Type recipientType) {

		final TextView error = (TextView)findViewById(R.id.error);
		// Any earlier error is hidden before each new attempt.
		error.setVisibility(View.GONE);

		// These values are captured by the listener for the result intent.
		final String username = mUsernameEditText.getText().toString();
		final String password = mPasswordEditText.getText().toString();
		final String snsAppId = recipientType.getTagName();

		SNSAccount account = new SNSAccount();
		account.setAppId("3S");
		account.setSnsAppId(snsAppId);
		account.setSnsUserId(username);
		account.setSnsPassword(password);
		account.setPasswordAlwaysRequired(false);

		SaveSNSAccount.Request request = new SaveSNSAccount.Request();
		request.setSnsAccount(account);

		BSCAAdapter bsca = new BSCAAdapter(this);
		bsca.setOnActionListener(new BSCAAdapter.OnActionListener() {
			@Override
			public void onActionComplete(Action action) {
				if(action instanceof SaveSNSAccount) {
					if(action.isSuccessful()) {
						// RESULT_OK with these extras is what makes the calling list refetch its
						// accounts.
						Intent data = new Intent();
						data.putExtra(USERNAME, username);
						data.putExtra(SNS_APP_ID, snsAppId);
						setResult(RESULT_OK, data);
						finish();
					} else {
						SaveSNSAccount snsAction = (SaveSNSAccount)action;
						if(snsAction.getError() != null) {
							error.setText(snsAction.getError().getErrorMsg());
						} else {
							// This is fallback text when the failed action carries no error
							// object.
							error.setText("unknown error");
						}
						error.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		bsca.saveSnsAccount(request);
	}

	/**
	 * Sets the image for the given resource ID. If the ID is 0, the view is
	 * hidden.
	 * 
	 * @param resourceId
	 * @param imageId
	 */
	private void setImage(int resourceId, int imageId) {
		ImageView imageView = (ImageView)findViewById(resourceId);
		// A layout without this view is tolerated, and nothing is set.
		if(imageView != null) {
			if(imageId != 0) {
				imageView.setImageResource(imageId);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the text for the given resource ID. If the text is does not exist,
	 * the view is hidden.
	 * 
	 * @param resourceId
	 * @param textId
	 * @param hasLinks whether or not the text contains html links that we want to be active
	 */
	private void setText(int resourceId, int textId, boolean hasLinks) {
		TextView textView = (TextView)findViewById(resourceId);
		if(textView != null) {
			if(textId != 0) {
				// The resource-id overload sets the text directly, keeping any styling in the
				// resource.
				textView.setText(textId);
				if(hasLinks)
				{
					textView.setMovementMethod(LinkMovementMethod.getInstance());
				}
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the text for the given resource ID. If the text is does not exist,
	 * the view is hidden.
	 * 
	 * @param resourceId
	 * @param text
	 * @param hasLinks whether or not the text contains html links that we want to be active
	 */
	private void setText(int resourceId, String text, boolean hasLinks) {
		TextView textView = (TextView)findViewById(resourceId);
		if(textView != null) {
			if(text != null) {
				textView.setText(Html.fromHtml(text));
				if(hasLinks)
				{
					textView.setMovementMethod(LinkMovementMethod.getInstance());
				}
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}
}
