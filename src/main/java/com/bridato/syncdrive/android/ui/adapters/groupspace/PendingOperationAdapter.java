/*
 * Shows pending cloud operations, one text row each: file operations show the last segment of
 * their path and others keep a waiting text. A row click sends the operation at that row's
 * position to the listener. The operations list and listener are package-level fields with no
 * setters, so code in the same package assigns them directly.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;

import java.util.List;

public class PendingOperationAdapter extends RecyclerView.Adapter {


    /**
     * A null list counts as empty in getItemCount.
     */
    List<IPDOperation> operations;

    PendingOperationAdapter.OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PendingOperationAdapter.ViewHolder vh = (ViewHolder) holder;
        Log.d("PendingAdapter", "Element " + position + " set.");

        IPDOperation op = operations.get(position);
        // The waiting text is set first so a recycled row bound to a non-file operation does not
        // keep an old name.
        vh.getTextView().setText("please wait....");
        if (op.getPDKey().getType() == EPDItemType.FILE) {
            String name = ((IPDFileKey) op.getPDKey()).getPath();
            // Trims only when the slash is after the first character, and the slash stays:
            // "docs/a.txt" becomes "/a.txt", while "/a.txt" is left as is.
            if (!TextUtils.isEmpty(name) && name.lastIndexOf("/") > 0) {
                name = name.substring(name.lastIndexOf("/"));
            }
            vh.getTextView().setText(name);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dM, parent, false);
        return new PendingOperationAdapter.ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return operations == null ? 0 : operations.size();
    }

    public interface OnItemClickListener {
        void onOperationClicked(IPDOperation op);
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;
        private final ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("PendingAdapter", "Element " + getPosition() + " clicked.");
                    // The operation is looked up by the row's position at click time, so it
                    // follows list changes since binding.
                    itemClickListener.onOperationClicked(operations.get(getPosition()));
                }
            });

            textView = (TextView) v.findViewById(R.id.nO);
            // Looked up but not read anywhere in this adapter.
            imageView = (ImageView) v.findViewById(R.id.gy);
        }

        public final TextView getTextView() {
            return textView;
        }
    }
}
