/*
 * A RecyclerView holder that looks up a title TextView in its item view; HomeAdapter casts every
 * holder it binds to this type.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

public class GenericViewHolder extends RecyclerView.ViewHolder 
{
	public final TextView titleView;
	
	public GenericViewHolder(View itemView)
	{
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.lU);
	}
}
