/*
 * Lists the results of a contact cleanup. Each entry of dedupedContactList is a list of map-based
 * contacts tagged by a "type" key. Each row shows the names of its "original-contact" entries, one
 * per line, next to the underlined name of its "merged-contact" entry. Tapping the merged name
 * fires an ACTION_VIEW intent for the device contact whose "_id" was stored as that view's tag.
 * Row text is assembled in the shared mergedContacts and originalContacts builders, which every
 * getView call rebuilds.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.adapters.AbstractBaseAdapter;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.List;

public class ContactsCleanupAdapter extends AbstractBaseAdapter {

	private final LayoutInflater mInflater;
	private final List dedupedContactList;
 
	/**
	 * The platform line separator goes between original names.
	 */
	private static String newline = System.getProperty("line.separator");
   private static String singleSpace = " ";
   /**
    * Set while scanning a row and then stored as the tag of the merged-name view. A row with no
    * merged-contact entry keeps whatever value the previous getView call left here.
    */
   private Object contactID;
	
	private StringBuilder mergedContacts;
	private StringBuilder originalContacts;


public ContactsCleanupAdapter(Activity activity, Log mLogObj,
		ApiConfigManager mApiConfigManager, List dedupedContactList) {
		super(activity, mLogObj, mApiConfigManager);
		
		this.dedupedContactList = dedupedContactList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return dedupedContactList.size();
	}

	/**
	 * Returns the position itself, not the contact list at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled view is reused as is. Both text views, the tag and the click listener are
		// rewritten below, so no earlier row's text or id remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.aT, null);
		}
		
		List contacts = (List)dedupedContactList.get(position);
		originalContacts = new StringBuilder();
		mergedContacts = new StringBuilder();
		// Each contact map adds "first-name last-name", with a missing part written as empty: no
		// first name and last name "X" yields " X". Maps with no "type", or with any other type,
		// are skipped.
		for(int i = 0; i < contacts.size(); i++){
		  HashMap contact = (HashMap) contacts.get(i);
		  
		  if (contact.get("type") != null && contact.get("type").equals("merged-contact")){
			  // Merged names are appended with no separator. contactID takes the "_id" of the last
			  // merged entry, or "" if that entry has none.
			  mergedContacts.append((contact.get("first-name") != null) ? contact.get("first-name") : "");
          	  mergedContacts.append(singleSpace);
          	  mergedContacts.append((contact.get("last-name") != null) ? contact.get("last-name") : "");
          	  
          	  contactID = (contact.get("_id") != null) ? contact.get("_id") : "";
		  }else if (contact.get("type") != null && contact.get("type").equals("original-contact")){
			  // The first original name goes in with no leading line break, and later ones are
			  // preceded by newline, so two originals give "A B", newline, "C D".
			  if(originalContacts.toString().equals(""))
			  {
				  originalContacts.append((contact.get("first-name") != null) ? contact.get("first-name") : "");
	          	  originalContacts.append(singleSpace);
	          	  originalContacts.append((contact.get("last-name") != null) ? contact.get("last-name") : "");
			  }else {
				  originalContacts.append(newline);
				  originalContacts.append((contact.get("first-name") != null) ? contact.get("first-name") : "");
	          	  originalContacts.append(singleSpace);
	          	  originalContacts.append((contact.get("last-name") != null) ? contact.get("last-name") : "");
			  }
		}
		  
		}
		
	  // The view held in merged receives the original names, and the one in originals receives the
	  // underlined merged name. Keep this pairing when editing.
	  TextView merged = (TextView)convertView.findViewById(R.id.jD);
	
	  
	  TextView originals = (TextView)convertView.findViewById(R.id.dd);
	  
	  
	  SpannableString content = new SpannableString(mergedContacts);
	  content.setSpan(new UnderlineSpan(), 0,content.length(), 0);
	  originals.setText(content);
	  // Mask 15 is Linkify.ALL, combining the web, email, phone and map bits 1, 2, 4 and 8.
	  Linkify.addLinks(originals, 15);

	  merged.setText(originalContacts.toString());
	  // openContact later reads this tag and appends it to the contacts URI.
	  originals.setTag(contactID);
	  originals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			     openContact(v);
				}
		});
	  
		return convertView;
	}

	/** Shows the native contact whose _id the view's tag holds. */
	private void openContact(View v) {
		// String.valueOf turns a null tag into the text "null" in the URI path.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(v.getTag())));
		mContext.startActivity(intent);
	}

}
