package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.BaseGridSelectActivity;
import com.att.android.digitallocker.activities.BaseMultiListActivity;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.viewmodifiers.ViewModifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Inserts a header row before the first item of each section that has rows. List positions count
 * these headers; cursor positions do not. With a null alphabet no headers are added and the
 * adapter behaves like a plain SimpleCursorAdapter.
 */
public class SectionedSimpleCursorAdapter extends SimpleCursorAdapter  implements SectionIndexer {
    private static final String ENGLISH_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    
    /**
     * The alphabet used by the Alphabet Indexer
     */
    private CharSequence mAlphabet;
    
    /**
     * The AlphabetIndexer used to group items into sections based on the first letter of the item
     */
    private AlphabetIndexer mIndexer;
    
    /**
     * The column which to sort items on
     */
    private int mSortColumn;
    
    /**
     * List positions of the section headers in ascending order, which binarySearch relies on. This
     * is null until index() runs.
     */
    private int[] mSectionPositions;
    
    /**
     * Section titles, parallel to mSectionPositions.
     */
    private String[] mSections;
    
    private static final int VIEW_TYPE_SECTION_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    
    private LayoutInflater mInflater;
    
    private Cursor mOriginalCursor;
    
    private Filter mFilter;
    
    private ViewModifier mViewModifier;
    
    /**
     * a tag used to look for logcat messages from this adapter.
     */
    private static final String TAG = "DigitalLocker.SectionedSimpleCursorAdapter";
    
    // how many items past the bound position to request when loading more
    private static final int PREFETCH_LOOKAHEAD = 199;
    
    /**
     * Constructor.
     * 
     * @param context The current context.
     * @param layout The layout of the views.
     * @param c The Cursor which provides the data items.
     * @param from The columns for which data is being displayed.
     * @param to The views displaying the data.
     * @param sortColumn The column use to sort the items.
     * @param sectionHeaders The string representing valid section headers.
     */
    public SectionedSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int sortColumn, CharSequence sectionHeaders) {
        super(context, layout, c, from, to);
        
        mOriginalCursor = c;
        mSortColumn = sortColumn;
        mAlphabet = sectionHeaders;
        // A null alphabet skips indexing, leaving mSectionPositions and mSections null.
        if (mAlphabet != null) {
            index();
        }
        
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Constructor.
     * 
     * @param context The current context.
     * @param layout The layout of the views.
     * @param c The Cursor which provides the data items.
     * @param from The columns for which data is being displayed.
     * @param to The views displaying the data.
     * @param sortColumn The column use to sort the items.
     */
    public SectionedSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int sortColumn) {
        this(context, layout, c, from, to, sortColumn, ENGLISH_ALPHABET);
    }
    
    @Override
    public Object getItem(int position) {
        Object item = null;
        if (mSectionPositions != null) {
            int sectionIndex = Arrays.binarySearch(mSectionPositions, position);
            
            if (this.getItemViewType(position) == VIEW_TYPE_ITEM) {
                // For an item row, binarySearch returns -(k + 1), where k is the number of headers
                // before the row, so this subtracts k. With headers at 0, 3 and 5, position 4
                // gives -3 and cursor row 2.
                int offsetPosition = position + 1 + sectionIndex;
                item = super.getItem(offsetPosition);
            } else {
                // Header rows return their section title.
                item = mSections[sectionIndex];
            }
        } else {
            item = super.getItem(position);
        }
        
        return item;
    }
    
    @Override
    public long getItemId(int position) {
        if (mSectionPositions != null) {
            int sectionIndex = Arrays.binarySearch(mSectionPositions, position);
            if (sectionIndex < 0) {
                // Item rows map to their cursor row, as in getItem.
                return super.getItemId(position + 1 + sectionIndex);
            }
        }
        return super.getItemId(position);
    }
    
    @Override
    public int getCount() {
        // One extra row for each header.
        return (mSections == null) ? super.getCount() : super.getCount() + mSections.length;
    }
    
    /**
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    @Override
    public int getPositionForSection(int section) {
        int position = 0;

        // Sections past the end map to position 0.
        if (mSectionPositions != null && mSectionPositions.length > section) {
            position = mSectionPositions[section];
        }
        
        return position;
    }
    
    /**
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    @Override
    public int getSectionForPosition(int position) {
        int sectionPosition = 0;

        return sectionPosition;
    }

    /**
     * @see android.widget.SectionIndexer#getSections()
     */
    @Override
    public Object[] getSections() {
       return mSections;
    }
    
    /**
     * Builds the index used by the AlphabetIndexer
     */
    private void index() {
        // AlphabetIndexer expects the cursor sorted on mSortColumn. If it is not, a letter's rows
        // are not contiguous and a section can appear more than once.
        mIndexer = new AlphabetIndexer(this.getCursor(), mSortColumn, mAlphabet);
        List<Integer> usedSections = new ArrayList<Integer>();
        List<Integer> sectionOffsets = new ArrayList<Integer>();
        int previousSection = -1;
        // Records the first cursor row of each section that occurs.
        for (int i = 0; i < super.getCount(); i++) {
            int currentSection = mIndexer.getSectionForPosition(i);
            if (currentSection != previousSection) {
                usedSections.add(Integer.valueOf(currentSection));
                sectionOffsets.add(Integer.valueOf(i));
                previousSection = currentSection;
            }            
        }
        
        int numberOfSections = usedSections.size();
        mSectionPositions = new int[numberOfSections];
        mSections = new String[numberOfSections];
        for (int i = 0; i < numberOfSections; i++) {
            // Each earlier header shifts this one down by one row. Rows A, A, B, C give offsets 0,
            // 2, 3 and header positions 0, 3, 5.
            mSectionPositions[i] = sectionOffsets.get(i).intValue() + i; 
            mSections[i] = (String)mIndexer.getSections()[usedSections.get(i).intValue()];
        }
    }
    
    /**
     * Rebuilds the index used by the AlphabetIndexer
     */
    public void reindex() {
        if (mAlphabet != null) {
        	index();
        }
    }
    
    @Override
    public int getViewTypeCount() {
        // Two types keep recycled header views from being handed to item rows, and the reverse.
        return 2;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        if (mSectionPositions == null) {
            rowView = super.getView(position, convertView, parent);
        } else {
            int sectionIndex = Arrays.binarySearch(mSectionPositions, position);
            
            if (this.getItemViewType(position) == VIEW_TYPE_ITEM) {
                int offsetPosition = position + 1 + sectionIndex;
                rowView = super.getView(offsetPosition, convertView, parent);
            } else {
            
                rowView = convertView;
                if (rowView == null) {
                    rowView = mInflater.inflate(R.layout.section_header, null);
                }
                TextView headerTitleTextView = (TextView)rowView.findViewById(R.id.headerTitleTextView);
                headerTitleTextView.setText(mSections[sectionIndex]);
            }
        }
        
        return rowView;
    }
    
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_ITEM;
        if (mSectionPositions != null && Arrays.binarySearch(mSectionPositions, position) >= 0) {
            viewType = VIEW_TYPE_SECTION_HEADER;
        }
        
        return viewType;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled, so headers cannot be clicked or selected.
        return false;
    }
    
    @Override
    public boolean isEnabled(int position) {
        return this.getItemViewType(position) != VIEW_TYPE_SECTION_HEADER;
    }
    
    /**
     * Override to load more items if necessary
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	// The cursor sits on the row being bound, so the lookahead and the ViewModifier both get
    	// cursor positions, which exclude headers.
    	super.bindView(view, context, cursor);
    	loadMoreItems(cursor, context);
    	if (mViewModifier != null) {
        	mViewModifier.modify(view , cursor.getPosition());
        }
    }
    
    private void loadMoreItems(Cursor cursor, Context context) {
    	// Looks up to 199 rows past the bound one, capped at the last row. Row 10 of 1000 gives
    	// 209; row 50 of 120 gives 119.
    	int positionPlusLookahead = Math.min(cursor.getCount() - 1, cursor.getPosition() + PREFETCH_LOOKAHEAD);
    	// Only these two activity types are asked to load more; any other context is ignored.
    	if(context != null && context instanceof BaseMultiListActivity) {
    		((BaseMultiListActivity) context).loadMoreItems(positionPlusLookahead, cursor.getCount());
    	}
    	if (context != null && context instanceof BaseGridSelectActivity) {
    		((BaseGridSelectActivity) context).loadMoreItems(positionPlusLookahead, cursor.getCount());
    	}
    }

    /**
     * @param viewModifier the viewModifier to set
     */
    public void setViewModifier(ViewModifier viewModifier) {
        mViewModifier = viewModifier;
    }

    /**
     * @return the viewModifier
     */
    public ViewModifier getViewModifier() {
        return mViewModifier;
    }

    /**
     * {@inheritDoc}
     * Returns a custom Filter that filters the underlying cursor and rebuilds the sections.
     */
    @Override
    public Filter getFilter() {
        // The filter is created once and reused.
        if(mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence s) {
                	// No work is done off the UI thread; filtering happens in publishResults,
                	// which Filter runs on the UI thread.
                	return new FilterResults();
                }
                
                @Override
                protected void publishResults(CharSequence s, FilterResults results) {
                	// Only a BscaCursor is filtered; with any other cursor the constraint has no
                	// effect. The cursor is filtered first, then the sections are rebuilt, then
                	// the list refreshes.
                	if (mOriginalCursor instanceof BscaCursor) {
                		BscaCursor bc = (BscaCursor)mOriginalCursor;
                    	bc.filter(s);
                    	reindex();
                    	notifyDataSetChanged();
                    }
                }
            };
        }
        return mFilter;
    }
}
