/*
 * Fills a list of restore-history rows. Each row shows a day label and a contact count, taken from
 * two parallel lists at the same position. When undoOption is set and UndoUtil allows it, the row
 * whose dayPosition entry equals the parsed undoOption gets a visible undo button. Tapping the
 * button opens a non-cancelable confirmation dialog built through DialogFactory. Confirming passes
 * that row's dayPosition entry, as a string, to NabManager.restoreArchive. The context must be an
 * Activity, since the dialog code casts it.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.util.UndoUtil;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The row count comes from numberOfDays, the list handed to ArrayAdapter. numberOfContacts must
 * have at least as many entries, and so must dayPosition whenever the undo check runs, or getView
 * throws IndexOutOfBoundsException.
 */
public class ContactHistoryAdapter extends ArrayAdapter {
	private final Context context;
	private final ArrayList numberOfDays;
	private final ArrayList numberOfContacts;
	private final String undoOption;
	AlertDialog.Builder confirmRestore;
	List dayPosition;
	/**
	 * Holds the button of the most recently built row; each getView call overwrites it.
	 */
	Button undo;    
	NabManager mNabManager;
	
    DialogFactory mDialogFactory;
    CustomAlertDialog alertDialog;
	
	public ContactHistoryAdapter(Context context,  ArrayList numberOfDays,
			ArrayList numberOfContacts, String undoOption, List dayPosition,NabManager mNabManager,
			DialogFactory mDialogFactory) {
		super(context, R.layout.am, numberOfDays);
		this.context = context;
		this.numberOfDays = numberOfDays;
		this.numberOfContacts = numberOfContacts;
		this.undoOption = undoOption;
		this.confirmRestore = new AlertDialog.Builder(this.context);
		this.dayPosition = dayPosition;
		this.mNabManager=mNabManager;
		this.mDialogFactory = mDialogFactory;
		
	}
	

	@Override
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call and convertView is ignored, which is why the
		// ViewHolder lint warning is suppressed. Undo and icon visibility therefore start from the
		// layout defaults on each row.
		View rowView = inflater.inflate(R.layout.am, parent, false);
		
		undo = (Button) rowView.findViewById(R.id.oQ);
		TextView timestamp = (TextView) rowView.findViewById(R.id.ji);
		TextView contactrestored = (TextView) rowView.findViewById(R.id.jh);
		ImageView img = (ImageView) rowView.findViewById(R.id.gx);

		timestamp.setText(numberOfDays.get(position).toString());
		contactrestored.setText(numberOfContacts.get(position).toString());
		img.setImageResource(R.drawable.c);
		
		// An empty dayPosition hides the icon on every row.
		if (dayPosition.isEmpty()) {
			img.setVisibility(View.GONE);
		}
		 
		if (this.undoOption != null && UndoUtil.isShowUndoButton() == true) {
			
			// undoOption must parse as an int or NumberFormatException is thrown. Integer.equals
			// matches only an Integer entry of the same value, e.g. entry 3 with undoOption "3"; a
			// Long 3 would not match.
			if (dayPosition.get(position).equals(Integer.parseInt(this.undoOption))) {
				undo.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
			}
		}  
		
		// The listener is attached even when the button stays hidden. The captured final position
		// ties the dialog to this row.
		undo.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View paramView) {

				displayAlertDialogue(position);
            }
	     });
			
	     
		return rowView;
	}
	
	/**
	 * The positive button restores the archive named by dayPosition at the given index. The cancel
	 * button's listener performs no action of its own.
	 */
	final void displayAlertDialogue(final int restoreFilenameAdapterPosition) {

        final String title = context.getString(R.string.uR);
		final String msg = context.getString(R.string.uQ);
		
		final String restoreButton = context.getString(R.string.yv);
        final String cancelButton = context.getString(R.string.nu);
        // Casting context to Activity throws ClassCastException if the adapter was built with a
        // non-Activity context.
        final DialogDetails details = new DialogDetails((Activity) context,
                DialogDetails.MessageType.INFORMATION, title, msg,
                restoreButton,new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	mNabManager.restoreArchive(dayPosition.get(restoreFilenameAdapterPosition).toString());
            }
        }, cancelButton, null);
        details.setCancelListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });

        // The dialog is kept in alertDialog, replacing any earlier one. It is made non-cancelable
        // so the back key does not cancel it and a button must be chosen.
        alertDialog = DialogFactory.buildAlertDialog(details);
        alertDialog.setCancelable(false);
        alertDialog.setOwnerActivity((Activity) context);
        alertDialog.show();
	}

}
