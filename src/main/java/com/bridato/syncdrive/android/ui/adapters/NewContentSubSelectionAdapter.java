/*
 * Shows a list of sub-selections, each row with a title, a count-and-summary line, an icon and a
 * checkbox. The caller fills the list through updateSelections and reads the choices back through
 * getSelections. getView binds each row and, on a click, flips the selected flag of a selection
 * that has no type. bindSelection builds the description text and styles it as a link for typed
 * rows. The MctSelection objects are shared with the caller, so a toggle is also visible in the
 * caller's own list.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.mct.ui.adapters.helpers.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to customize list in display newly created content selections.
 */
public class NewContentSubSelectionAdapter extends BaseAdapter
{
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Replaced as a whole by updateSelections and never edited in place; it starts empty, so
     * getCount is zero until the first update.
     */
    private List<MctSelection> selections;

    @Override
    public Object getItem(int position) {
        return getSelection(position);
    }

    /**
     * Creates an instance of the adapter.
     *
     * @param context
     *            the context.
     */
    public NewContentSubSelectionAdapter(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selections = new ArrayList<MctSelection>();
    }

    @Override
    public int getCount()
    {
        return selections.size();
    }

    private MctSelection getSelection(int position)
    {
        return selections.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Copies the incoming list so later changes to the caller's list do not change the rows, but
     * the same MctSelection objects are kept. notifyDataSetChanged then makes the list view rebind
     * every row.
     */
    public final void updateSelections(List<MctSelection> selections)
    {
        this.selections = new ArrayList<MctSelection>(selections);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        final View itemView;
        // A recycled row is reused only when it carries a holder tag; otherwise a new row is
        // inflated, and its child views are looked up once and stored in the tag.
        if (convertView != null && convertView.getTag() != null)
        {
            itemView = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else
        {
            holder = new ViewHolder();
            itemView = this.inflater.inflate(R.layout.new_content_sub_selection_item, parent, false);
            holder.title = (TextView) itemView.findViewById(R.id.sub_selection_title);
            holder.description = (TextView) itemView.findViewById(R.id.sub_selection_description);
            holder.icon = (ImageView) itemView.findViewById(R.id.sub_selection_icon);
            holder.checkbox = (CheckBox) itemView.findViewById(R.id.sub_selection_checkbox);

            itemView.setTag(holder);
        }
        // The listener is set again on every bind because a recycled row may have shown another
        // selection; the captured selection and checkbox belong to this position.
        final MctSelection selection = getSelection(position);
        final CheckBox checkbox = holder.checkbox;
        // A row without a type toggles its category; the others are shown for information only.
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (selection.getType() != null)
                {
                    return;
                }
                selection.setSelected(!selection.isSelected());
                checkbox.setChecked(selection.isSelected());
            }
        });
        holder.title.setText(selection.getTitle());
        bindSelection(holder.description, selection);
        // The selection's own icon is set first and then replaced for the INFO and TRANSFERRED
        // types, so those two types always show their fixed drawables.
        holder.icon.setImageResource(selection.getIcon());
        if (MctSelection.SelectionType.INFO == selection.getType())
        {
            holder.icon.setImageResource(R.drawable.sub_selection_info);
        } else if (MctSelection.SelectionType.TRANSFERRED == selection.getType())
        {
            holder.icon.setImageResource(R.drawable.sub_selection_transferred);
        }
        holder.icon.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the checkbox's space, so typed and untyped rows line
        // up. The checked state is set on every bind because a recycled checkbox may still show
        // the previous row's state.
        holder.checkbox.setVisibility(selection.getType() == null ? View.VISIBLE : View.INVISIBLE);
        holder.checkbox.setChecked(selection.isSelected());

        return itemView;
    }


    private void bindSelection(TextView view, MctSelection descriptionItem)
    {
        List<CharacterStyle> spans = new ArrayList<CharacterStyle>();
        /* spans for the colour, underline and bold style */
        spans.add(new ForegroundColorSpan(context.getResources().getColor(R.color.sub_selection_link)));
        spans.add(new UnderlineSpan());
        spans.add(new StyleSpan(Typeface.BOLD));
        /* span for the onClick */
        CharacterStyle characterStyle = new ClickableSpan(){
            @Override
            public void onClick(View widget)
            {
            }
        };
        spans.add(characterStyle);

        // The count and summary; a category shown for information only gets them as a link.
        String text = context.getResources().getQuantityString(R.plurals.item_count,
                descriptionItem.getCount(), String.valueOf(descriptionItem.getCount()))
                + (descriptionItem.getSummary() != null ? ", " + descriptionItem.getSummary() : "");
        // For a count of 3 and a summary "Photos", the text is the plural form for 3 followed by
        // ", Photos"; with no summary, only the plural form is shown.
        SpannableString spannable = new SpannableString(text);
        // Untyped rows get plain text. Typed rows get all four spans from 0 to the full length,
        // marked EXCLUSIVE_EXCLUSIVE, so text inserted at either edge would not take the styling.
        if (descriptionItem.getType() != null)
        {
            for (CharacterStyle span : spans)
            {
                spannable.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(spannable);
    }

    /**
     * Returns a new list holding the current selection objects, so the caller can read each
     * isSelected flag, including toggles made by row clicks, without touching the adapter's own
     * list.
     */
    public final List<MctSelection> getSelections()
    {
        List<MctSelection> list = new ArrayList<MctSelection>();
        for (MctSelection selection : selections)
        {
            list.add(selection);
        }
        return list;
    }
}
