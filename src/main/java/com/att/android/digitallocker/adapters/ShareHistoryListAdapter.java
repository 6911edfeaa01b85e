/*
 * Fills rows describing past shares and filters them by a search term. The constructor keeps its
 * own copy of the initial list. The filter always searches that copy and then replaces the
 * adapter's contents with the matches, so the full set can be searched again after a narrower
 * search. mByMe is passed to the formatter when a row's description is written.
 */
package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.eds.digitallocker.bsca.model.ShareHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareHistoryListAdapter extends ArrayAdapter<ShareHistory> {
  /**
   * Passed to DigitalLockerFormatter.formatShareHistory to choose how each description is worded.
   */
  boolean mByMe;
  
  public ShareHistoryListAdapter(Context context, int textViewResourceId,
      List<ShareHistory> objects, boolean byMe) {
    super(context, textViewResourceId, objects);
    // This copy is the only source the filter reads, because publishResults clears the adapter's
    // own list and refills it with each result.
    unfilteredHistory = new ArrayList<ShareHistory>(objects);
    this.mByMe = byMe;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row is reused as is; every view is looked up again on each call and refilled
    // through DigitalLockerFormatter helpers.
    View currentRowView = convertView;
    
    if (currentRowView == null) {
      LayoutInflater inflater = (LayoutInflater) getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      currentRowView = inflater.inflate(R.layout.share_history_row, null);
    }
    
    Resources res = getContext().getResources();
    ShareHistory shareHistory = getItem(position);
    
    TextView tvTimestamp = (TextView) currentRowView.findViewById(R.id.timestamp);
    String timestamp = DigitalLockerFormatter.formatTime(res, shareHistory.getShareTime());
    tvTimestamp.setText(timestamp);
    
    TextView tvDescription = (TextView) currentRowView.findViewById(R.id.description);
    
    
    String descr = DigitalLockerFormatter.formatShareHistory(res, shareHistory, mByMe);
        
    tvDescription.setText(descr);
    
    ImageView ivIcon = (ImageView) currentRowView.findViewById(R.id.sharedByMethodIcon);
    ivIcon.setImageResource(DigitalLockerFormatter.getRecipientTypeIcon(
        shareHistory.getRecipientType()));

    ImageView sharedObjectIcon = (ImageView) currentRowView.findViewById(R.id.sharedObjectIcon);
    DigitalLockerFormatter.setMostRecentItemThumbnail(res, sharedObjectIcon, shareHistory,
        (DigitalLockerApplication) getContext().getApplicationContext());

    TextView sharedObjectTitle = (TextView) currentRowView.findViewById(R.id.sharedObjectTitle);
    sharedObjectTitle.setText(DigitalLockerFormatter.formatGroupTitle(res, shareHistory));

    TextView sharedObjectDescription = (TextView) currentRowView.findViewById(R.id.sharedObjectDescription);
    sharedObjectDescription.setText(DigitalLockerFormatter.formatGroupDescription(res, shareHistory));

    ImageView ivOverlay =
        (ImageView) currentRowView.findViewById(R.id.imageOverlay);
    DigitalLockerFormatter.setShareHistoryOverlay(res, ivOverlay,
        shareHistory);
    
    return currentRowView;
  }
  
  private Filter mFilter;
  /**
   * Holds the list captured in the constructor; items later added to or removed from the adapter
   * are not reflected here.
   */
  private List<ShareHistory> unfilteredHistory;
  
  @Override
  public Filter getFilter() {
    // The filter is created on first use and reused after that.
    if (mFilter == null) {
      mFilter = new Filter() {
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
          List<ShareHistory> filteredHistory = (List<ShareHistory>) results.values;
          
          // Replaces the shown items with the result list, then notifies once all are added.
          clear();
          for (ShareHistory item : filteredHistory) {
            add(item);
          }
          
          notifyDataSetChanged();
        }
        
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
          Resources res = getContext().getResources();
          FilterResults results;
          // The term is lowercased once. A blank or whitespace-only term returns the full list in
          // its original order. Other terms return matches sorted with
          // ShareHistory.getFilteringComparator.
          String searchTerm = constraint.toString().toLowerCase();
          
          if (searchTerm.trim().equals("")) {
            results = new FilterResults();
            results.values = new ArrayList<ShareHistory>(unfilteredHistory);
          } else {
            List<ShareHistory> filteredHistory = new ArrayList<ShareHistory>();

            for (ShareHistory item : unfilteredHistory) {
              // Guards the later checks so an item is added at most once, even if its email and
              // its time both match.
              boolean isAdded = false;

              // E-mails
              if (item.getRecipientEmails() != null && !isAdded) {
                for (String email : item.getRecipientEmails()) {
                  // The match is a substring test, so the term "mail" matches any recipient
                  // address that contains it.
                  if (email != null && email.toLowerCase().contains(searchTerm)) {
                    filteredHistory.add(item);
                    isAdded = true;
                    break;
                  }
                }
              }
              
              // Formatted share time
              if (item.getShareTime() != null && !isAdded) {
                // The time is compared as it is displayed, using the same formatTime output the
                // rows show, so searches match the visible text.
                String date = 
                    DigitalLockerFormatter.formatTime(res, item.getShareTime())
                        .toLowerCase();
                
                if (date.contains(searchTerm)) {
                  filteredHistory.add(item);
                  isAdded = true;
                }
              }
              
              // Check method of sharing
              if (item.getShareCode() != null && !isAdded) {
                // The check runs the other way round here: the service name must contain the
                // trimmed term. "face" and "book" both match a Facebook share, while "facebook
                // page" matches nothing. Recipient types not listed add nothing.
                switch(item.getRecipientType()) {
                case EMAIL:
                  if ("email".contains(searchTerm.trim())) {
                    filteredHistory.add(item);
                  }
                  break;
                  
                case TW:
                  if ("twitter".contains(searchTerm.trim())) {
                    filteredHistory.add(item);
                  }
                  break;
                
                case FB:
                  if ("facebook".contains(searchTerm.trim())) {
                    filteredHistory.add(item);
                  }
                  break;
                  
                case MS:
                  if ("myspace".contains(searchTerm.trim())) {
                    filteredHistory.add(item);
                  }
                  break;
                  
                case FL:
                  if ("flickr".contains(searchTerm.trim())) {
                    filteredHistory.add(item);
                  }
                  break;
                  
                case LI:
                  if ("linkedin".contains(searchTerm.trim())) {
                    filteredHistory.add(item);
                  }
                  break;
                }
              }
            }

            Collections.sort(filteredHistory, ShareHistory.getFilteringComparator());
            results = new FilterResults();
            results.values = filteredHistory;
          }
          
          return results;
        }
      };
    }
    
    return mFilter;
  }
  
}
