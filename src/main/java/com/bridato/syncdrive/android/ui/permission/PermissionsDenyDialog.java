/*
 * Builds and shows a non-cancelable permission dialog from an inflated layout, and chooses which
 * variant to show from the permissions that are still missing. Each public show method fills in
 * titles, button texts and click callbacks, then hands off to showPermissionDialog.
 * showPermissionDialog lists one description line for each distinct missing permission.
 * notifyPermissionState only reports the state to a listener, while checkPermissions picks a
 * dialog. Some button handlers call checkPermissions again with mandatory set, or open the
 * settings variant, so dialogs can chain. Permission lists come from the IPermissionConstants
 * given to the constructor; grant checks come from PermissionManager and ActivityCompat.
 */
package com.bridato.syncdrive.android.ui.permission;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.ActivityCompat;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.permission.listeners.AppExitListener;
import com.bridato.syncdrive.android.ui.permission.listeners.PermissionsDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsDenyDialog {

	SpanTokensHelper spanTokensHelper;
	PermissionManager permissionManager;
	Resources resources;
	IPermissionConstants permissionConstants;
	
	public PermissionsDenyDialog(SpanTokensHelper spanTokensHelper,
			PermissionManager permissionManager, Resources resources, IPermissionConstants permissionConstants) {
		this.spanTokensHelper = spanTokensHelper;
		this.permissionManager = permissionManager;
		this.resources = resources;
		this.permissionConstants = permissionConstants;
	}

	/**
	 * Shared builder for every variant. The dialog's two buttons are wired crosswise by name:
	 * btnOk shows dismisseMessage and runs onDismissListener, and btnCancel shows confirmMessage
	 * and runs onConfirmListener. Passing null for a text hides that view, and passing null for a
	 * listener makes the button only close the dialog.
	 */
	private void showPermissionDialog(
			final Activity activity, final String title, final String message,
			final String dismisseMessage, final String confirmMessage,
			final OnClickListener onDismissListener,
			final OnClickListener onConfirmListener, boolean showSettings, String... permissions) {
		final Builder builder = new Builder(activity, R.style.PermissionDialog);
		View permissionView = LayoutInflater.from(activity).inflate(
				R.layout.permission_deny_dialog, null);
		builder.setView(permissionView);
		final TextView packageName = (TextView) permissionView
				.findViewById(R.id.permission_package_name);
		final Button btnOk = (Button) permissionView.findViewById(R.id.btn_ok);
		final Button btnCancel = (Button) permissionView
				.findViewById(R.id.btn_cancel);
		final TextView wanted = (TextView) permissionView
				.findViewById(R.id.permission_title);
		final TextView permissionPopup_message = (TextView) permissionView
				.findViewById(R.id.permission_message);
		final TextView permissionRequested = (TextView) permissionView
				.findViewById(R.id.permission_requested);
		final ImageView appIcon = (ImageView) permissionView
				.findViewById(R.id.app_icon);
		// The settings variant swaps the app icon for the package name and drops the list of
		// requested permissions. Other variants show the icon and the list.
		if (showSettings) {
			appIcon.setVisibility(View.GONE);
			packageName.setVisibility(View.VISIBLE);
			permissionRequested.setVisibility(View.GONE);
		} else {
			appIcon.setVisibility(View.VISIBLE);
			packageName.setVisibility(View.GONE);
		}
		wanted.setText(title);
		// Maps each permission to the description shown for it; related permissions share one description
		Map<String, String> permissionMap = new HashMap<String, String>();
		permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				resources.getString(R.string.permission_storage));
		permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE,
				resources.getString(R.string.permission_storage));
		permissionMap.put(Manifest.permission.READ_PHONE_STATE,
				resources.getString(R.string.permission_phone));
		permissionMap.put(Manifest.permission.READ_CONTACTS,
				resources.getString(R.string.permission_contacts));
		permissionMap.put(Manifest.permission.WRITE_CONTACTS,
				resources.getString(R.string.permission_contacts));
		permissionMap.put(Manifest.permission.READ_SMS,
				resources.getString(R.string.permission_sms));
		permissionMap.put(Manifest.permission.RECEIVE_MMS,
				resources.getString(R.string.permission_sms));
		permissionMap.put(Manifest.permission.RECEIVE_SMS,
				resources.getString(R.string.permission_sms));
		permissionMap.put(Manifest.permission.CAMERA,
				activity.getString(R.string.permission_camera));

		// Keeps only permissions that have a description and are not yet granted, and adds each
		// description once. For example, if both storage permissions are missing, one storage line
		// appears. Permissions with no entry in the map are skipped.
		List<String> liststring = new ArrayList<String>();
		for (String permission : permissions) {
			if(permissionMap.get(permission) != null 
					&& !liststring.contains(permissionMap.get(permission)) 
					&& !permissionManager.hasPermission(activity, permission)) {
				liststring.add(permissionMap.get(permission));
			}
		}

        // If nothing qualified, the joined string is empty and the list view is hidden.
        setTextOrHide(permissionRequested, TextUtils.join("\n", liststring));
        setTextOrHide(permissionPopup_message, message);
        setTextOrHide(btnOk, dismisseMessage);
        setTextOrHide(btnCancel, confirmMessage);
		
		 // Re-reads the title just set and applies a bold StyleSpan through the helper, using "##"
		 // as the token.
		 CharSequence sequence = SpanTokensHelper.applySpanBetweenTokens(wanted.getText(), "##",
	                new StyleSpan(Typeface.BOLD));
        wanted.setText(sequence);
        // Lets any clickable spans in the title react to taps.
        wanted.setMovementMethod(LinkMovementMethod.getInstance());
        final AlertDialog dialog = builder.create();
		// With cancel and outside-touch disabled, the dialog can only be closed by one of its
		// buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Converts 300dp to pixels for the current density; at density 2.0 this gives 600 px. The
		// window width is fixed to that value after show().
		int width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 300,
				resources.getDisplayMetrics());
		dialog.getWindow().setLayout(width,
				LayoutParams.WRAP_CONTENT);
		// Each handler dismisses first and then calls its listener. A listener that opens another
		// dialog therefore replaces this one rather than stacking on it.
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(onDismissListener != null) {
					onDismissListener.onClick(v);
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(onConfirmListener != null) {
					onConfirmListener.onClick(v);
				}
			}
		});
	}

    private static void setTextOrHide(TextView tv, String text){
        if(TextUtils.isEmpty(text)){
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
        }
    }
	
	/**
	 * Shows only a continue button, since the null text hides btnOk. It lists every missing
	 * permission from getAllPermissions and reports onContinueInDenyMode if a listener is given.
	 */
	public final void showOptionalDenyDialog(Activity activity, final PermissionsDialogListener listener) {
		String message = String.format(resources.getString(R.string.permission_deny_message_format),resources.getString(R.string.permission_deny_message_param));
		showPermissionDialog(activity, resources.getString(R.string.permission_denied_title),
				message, null, resources.getString(R.string.permission_continue_button),
				null, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null) listener.onContinueInDenyMode();
					}
				}, false, permissionConstants.getAllPermissions());
	}

	/**
	 * Lists only the missing mandatory permissions and offers a single exit button backed by
	 * AppExitListener, so the user cannot continue past it.
	 */
	public final void showMandatoryDenyDialog(Activity activity) {
		String message = String.format(resources.getString(R.string.permission_deny_message_format),resources.getString(R.string.permission_deny_message_param));
		showPermissionDialog(activity, resources.getString(R.string.permission_denied_title),
				message, null, resources.getString(R.string.permission_exit_button),
				null, new AppExitListener(activity), false, permissionConstants.getMandatoryPermissions());
	}

	/**
	 * Passes showSettings=true and a null message, so the icon, message and permission list are
	 * all hidden. One button asks the listener to open settings; the other exits through
	 * AppExitListener.
	 */
	public final void showSettingsDenyDialog(Activity activity, final PermissionsDialogListener listener) {
		showPermissionDialog(activity, resources.getString(R.string.settings_dialog_title), null,
				resources.getString(R.string.permission_settings_button), resources.getString(R.string.permission_exit_button),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null) listener.onOpenSettings();
					}
				}, new AppExitListener(activity), true, permissionConstants.getAllPermissions());
	}

	/**
	 * Checks run in order and the first match wins. A permanently denied permission is therefore
	 * reported even when mandatory ones are also missing. If mandatory and optional are granted
	 * but some other entry of getAllPermissions is not, no callback fires. Unlike the show
	 * methods, listener is used without a null check.
	 */
	public final void notifyPermissionState(Activity activity, PermissionsDialogListener listener) {
		if (permissionManager.hasAllPermissions(activity, permissionConstants.getAllPermissions())) {
			listener.onPermissionsGranted();
		} else if(ActivityCompat.hasPermanentlyDeniedPermission(activity, permissionConstants.getAllPermissions())) {
			listener.onPermissionsPermanentlyDenied();
		} else if(!permissionManager.hasAllPermissions(activity, permissionConstants.getMandatoryPermissions())) {
			listener.onMandatoryPermissionsDenied();
		} else if (!permissionManager.hasAllPermissions(activity, permissionConstants.getOptionalPermissions())) {
			listener.onOptionalPermissionsDenied();
		}		
	}
	
	public final IPermissionConstants getPermissionConstants() {
		return permissionConstants;
	}
	
	/**
	 * With mandatory=true, this shows the mandatory dialog if any mandatory permission is missing,
	 * and otherwise the optional deny dialog, even when optional permissions are all granted. With
	 * mandatory=false, it tries, in order, the permanently denied case, then missing optional
	 * permissions, then missing mandatory ones. When everything is granted it shows nothing.
	 */
	public final void checkPermissions(final Activity activity, final PermissionsDialogListener listener, boolean mandatory) {
		if(mandatory) {
        	if (!permissionManager.hasAllPermissions(activity, permissionConstants.getMandatoryPermissions())) {
    			showMandatoryDenyDialog(activity);
    		} else {
    			showOptionalDenyDialog(activity, listener);
    		}
			return;
		}
    	if (ActivityCompat.hasPermanentlyDeniedPermission(activity, permissionConstants.getAllPermissions())) {
    		showPermissionDialog(activity, resources
                    .getString(R.string.permission_blocked_title), resources.getString(R.string.permission_denied_message),
                    resources.getString(R.string.permission_positive_button), resources
                            .getString(R.string.permission_negative_button),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	// From the blocked dialog, the positive button leads to the
                        	// settings-only variant.
                        	showSettingsDenyDialog(activity, listener);
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	// Re-enters with mandatory=true, which returns after showing one
                        	// dialog, so the two branches do not loop back into each other.
                        	checkPermissions(activity, listener, true);
                        }
                    },
                    false, permissionConstants.getAllPermissions());
    	} else if (!permissionManager.hasAllPermissions(activity, permissionConstants.getOptionalPermissions())) {
				showPermissionDialog(activity, resources
						.getString(R.string.permission_denied_title), resources
						.getString(R.string.permission_denied_message), resources
						.getString(R.string.permission_positive_button), resources
						.getString(R.string.permission_negative_button),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
                                if(listener != null) listener.onOpenSettings();
							}
						},
						new OnClickListener() {
							@Override
							public void onClick(View v) {
                                checkPermissions(activity, listener, true);
							}
						},
                        false, permissionConstants.getAllPermissions());
            } else if(!permissionManager.hasAllPermissions(activity, permissionConstants.getMandatoryPermissions())) {
            	showMandatoryDenyDialog(activity);
            }
	}
	/**
	 * Offers retry, which asks the listener to open settings, or close, which finishes the
	 * activity directly rather than going through AppExitListener.
	 */
	public final void showExitOrRetryDialog(final Activity activity, final PermissionsDialogListener listener) {
		String messageTest = resources.getString(R.string.permission_retry_message);
		showPermissionDialog(activity, resources.getString(R.string.permission_retry_title), messageTest,
				resources.getString(R.string.permission_retry_button), resources.getString(R.string.permission_close_button),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null) listener.onOpenSettings();
					}
				},
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				}, false, permissionConstants.getAllPermissions());
	}
}
