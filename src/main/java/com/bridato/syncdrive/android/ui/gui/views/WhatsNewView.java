/*
 * Builds one panel that shows a title, a description and either a looping video or a still image,
 * all taken from a PanelDetails. The public constructor chains to the private one so that the
 * context field is set before getResourceId reads it, then inflates the layout into this view and
 * looks up its children. The media name from PanelDetails is resolved to a resource id at run
 * time, in the "raw" type for video and the "drawable" type for images.
 */
package com.bridato.syncdrive.android.ui.gui.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.widget.whatsnew.PanelDetails;

public class WhatsNewView extends LinearLayout implements Constants {

    /**
     * Held only so getResourceId can ask for the package name that resource lookups are made
     * against.
     */
    private Context context;
	
	private WhatsNewView(Context context) {
		super(context);
        this.context = context;
	}
	
	public WhatsNewView(Context context, PanelDetails pc) {
		this(context);
		
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        li.inflate(R.layout.ef, this, true);
        
		TextView titleView = (TextView) findViewById(R.id.pL);
		TextView descriptionView = (TextView) findViewById(R.id.pN);
		
		ImageView imageView = (ImageView) findViewById(R.id.pM);
		VideoView videoView = (VideoView) findViewById(R.id.pq);
		
		titleView.setText(pc.getTitle());
		descriptionView.setText(pc.getDescription());
		// Comparing from the literal side means a null type does not throw and falls through to
		// the image branch, as does any type other than "video" in any letter case.
		if ("video".equalsIgnoreCase(pc.getType())) {
			imageView.setVisibility(View.GONE);
			
			// The URI ends with the numeric id resolved by getIdentifier rather than the media
			// name; getIdentifier returns 0 when no raw resource of that name exists.
			Uri vUri = Uri.parse("android.resource://com.vcast.mediamanager/" + getResourceId(pc.getMedia(), "raw"));
			
			videoView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			
			// Both z-order calls go to the video's surface before playback so it is drawn above
			// the window content instead of behind it.
			videoView.setZOrderMediaOverlay(true);
			videoView.setZOrderOnTop(true);
			
			// Loop the video by restarting it when it finishes
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					videoView.start();
				}
			});
			
			// The URI has to be set before start(), because start() plays whatever source the
			// VideoView currently holds.
			videoView.setVideoURI(vUri);
			videoView.requestFocus();
			videoView.start();
			
		} else {
			imageView.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			
			// imageResource
			imageView.setImageResource(getResourceId(pc.getMedia(), "drawable"));
			imageView.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Looks a resource up by name and type, for example ("intro", "drawable"), in this app's
     * package; 0 comes back when nothing matches.
     */
    private int getResourceId(String pVariableName, String pResourcename) {
        return getResources().getIdentifier(pVariableName, pResourcename, context.getPackageName());
    }
	
}
