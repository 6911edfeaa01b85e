package com.att.android.digitallocker.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.adapters.HelpAdapter;

//View class to display list of help topics
public class HelpActivity extends ListActivity
{
	private static final String TAG = "DigitalLocker.HelpActivity";

	private HelpAdapter mhelpListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		//Instantiate Adapter to generate help listing
		mhelpListAdapter = new HelpAdapter(this);

		//Activate listview with help listing
		ListView helpListView = getListView();
		helpListView.setAdapter(mhelpListAdapter);
		helpListView.setTextFilterEnabled(false);
	}

	//Navigate to detail help topic when list item touched, pass index of item touched in an Intent extra
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Intent helpDetailIntent = new Intent(this, HelpDetailActivity.class);
		// HelpDetailActivity reads the list position back as an index into FAQReferencesArray, so
		// the list order must match that array.
		helpDetailIntent.putExtra("position", position);
		startActivity(helpDetailIntent);
	}

}
