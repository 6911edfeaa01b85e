/*
 * Turns incoming push-message bundles into system notifications. handleNotification parses the
 * bundle's "notification" JSON into a fresh GcmNotification held in notificationData, then takes
 * one of two paths. Smart-album messages (code 6) and share messages go through
 * showShareNotification, which blocks while thumbnails load and builds a wearable notification
 * with picture pages. Group-space codes get a single text notification built by
 * buildGroupSpaceNotification. The static counters smartAlbumCount and shareCount, and the static
 * handledMessages list, outlive each message and decide between single-item and counted wording.
 * After each handled message, an AsyncTask checks for connected Wearable API nodes and sends an
 * instrumentation event.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareThumbnailLinkBuilder;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl.MediaType;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistThumbnailHelper;
import com.bridato.syncdrive.android.model.mappers.QueryMapperImpl;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.configuration.EConfigInfoKey;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.ShareStateManager;
import com.minonia.cloudshare.api.db.dao.CsDaoOperation;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManager.LoadRequest;
import com.minonia.thumbnails.ThumbnailCacheManager.OnLoadResponseListener;
import com.minonia.thumbnails.ThumbnailCacheManager.SharePlaylistRequestTag;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.CloudLoadRequest;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton, so every caller shares notificationData, hasVideo and the lazily built
 * googleApiClient. Two messages handled at once would therefore overwrite each other's parsed
 * data.
 */
@Singleton
public class GcmNotificationCreator
{
    @Inject
    PlaylistThumbnailHelper playlistThumbnailHelper;
    
    /**
     * Holds every raw message string this class has parsed. parseMessage checks it for an exact
     * match, so a repeated delivery of the same payload shows nothing. Being static, it grows by
     * one entry for each distinct message for the life of the process.
     */
    private static List<String> handledMessages = new ArrayList<String>();

    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    ShareStateManager mShareStateManager;

    @Inject
    ShareManager mShareManager;

    @Inject
    Log mLog;

    @Inject
    QueryMapperImpl mQueryMapper;

    @Inject
    PlaylistManager mPlaylistManager;
    
    @Inject
    ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;

    /**
     * Built on the first background wearable check and reused on later messages.
     */
    GoogleApiClient googleApiClient;
    
    /**
     * Replaced with a new object at the start of each handleNotification. parseMessage fills it,
     * and both builders read it afterwards.
     */
    private GcmNotification notificationData;

    @Inject
    AuthenticationStorage mAuthenticationStorage;
    
    @Inject
    InstrumentationManager mInstrumentationManager;

    /**
     * Incremented once for each parsed code 6 message before its notification is built. A value of
     * 1 selects the single-album wording, and higher values put the count in the title.
     */
    private static int smartAlbumCount = 0;

    /**
     * Incremented once for each parsed share message. It selects between single-share text (value
     * 1) and a counted title with an optional inbox style.
     */
    private static int shareCount = 0;

    
    /**
     * Overwrites the smart-album counter. The next code 6 message increments from this value, so
     * setting 0 makes it show the single-album text again.
     */
    public static void setSmartAlbumCount(int smartAlbumCount2) {
        smartAlbumCount  = smartAlbumCount2;
        
    }
    
    /**
     * Overwrites the share counter in the same way. After setting 0, the next share is shown with
     * its own title and content text.
     */
    public static void setShareCount(int shareCount2) {
        shareCount  = shareCount2;
    }

    final Context context;

    private final NotificationManager notificationManager;

    /**
     * This is cleared at the start of loadSmartAlbumThumbnails and set true there when a video
     * thumbnail loads.
     */
    private boolean hasVideo = false;

    /**
     * Creates an initial notificationData so the field is never null before the first message
     * arrives.
     */
    @Inject
    public GcmNotificationCreator(Context context, NotificationManager notificationManager)
    {
        this.context = context;
        this.notificationManager = notificationManager;
        notificationData = new GcmNotification();
    }

    /**
     * Handles one push bundle end to end: parse, pick the notification kind, update counters, post
     * the notification, then report the event. Nothing is shown when the bundle is null, lacks
     * "notification", or parsing fails.
     */
    public final void handleNotification(final Bundle data)
    {
        (new Object[1])[0] = data;
        try
        {
            boolean isParsed = false;
            // A new object for each message keeps the silent, sticky and priority flags of an
            // earlier message from carrying over.
            notificationData = new GcmNotification();
            // The user id keys the per-user preferences read below and in the builders.
            String currentUserId = mAuthenticationStorage.loadUserId();
            if (data != null && !TextUtils.isEmpty(data.getString("notification")))
            {
                final String message = data.getString("notification");
                if (!TextUtils.isEmpty(message))
                {
                    // Parsing returns false for a duplicate payload or a JSON error, and the whole
                    // branch below is then skipped.
                    isParsed = parseMessage(message);
                }
                if (isParsed)
                {
                    // The per-user switch defaults to true when unset. When it is false, counters
                    // still increment and the share service still starts, but no notification is
                    // posted.
                    boolean isNotificationEnabled = context.getSharedPreferences("PushNotificationPrefs",
                            Context.MODE_PRIVATE).getBoolean("notification" + currentUserId,
                            true);
                    
                    final String fromClass;
                    // Silent is set only for code 6, a smart-album message.
                    if (notificationData.isSilent())
                    {
                        // Incremented before building, so the builder sees the count including
                        // this message: the first album gives 1 and the single-album text.
                        smartAlbumCount++;
                        if (isNotificationEnabled) {
                            showShareNotification(currentUserId);
                        }
                        fromClass = "SmartAlbumNotification";
                    }
                    else        /* share and group space */
                    {
                        Notification notification;
                        // Sticky is set only for codes 7, 8, 11, 12, 13 and 15, and the priority
                        // then holds that code.
                        if (notificationData.isSticky())
                        {
                            if (notificationData.getPriority() == 7)
                            {
                                notification = buildGroupSpaceNotification(7);      // add groupspace
                                fromClass = "groupspace_member_added";
                                
                                // Only for a new group-space member, the group space named in
                                // extra1 (field "sn") is also broadcast as changed.
                                CloudSdkHelper.broadcastGroupspaceChanged(context, notificationData.getExtra1());
                            }
                            else if (notificationData.getPriority() == 8)
                            {
                                notification = buildGroupSpaceNotification(8);
                                fromClass = "groupspace_almost_full";
                            }
                            else if(notificationData.getPriority() == 11){
				notification = buildGroupSpaceNotification(11);
				fromClass = "groupspace_renamed";
                            }
                            else if(notificationData.getPriority() == 12){
				notification = buildGroupSpaceNotification(12);
				fromClass = "groupspace_change_of_repo_max_size";
                            }
                            else if(notificationData.getPriority() == 13){
				notification = buildGroupSpaceNotification(13);
				fromClass = "groupspace_new_content_added";
                            }
                            else
                            {
                                // Because sticky comes only with the six codes above, this branch
                                // is reached only for code 15.
                                notification = buildGroupSpaceNotification(15);   // quota full
                                fromClass = "groupspace_size_full";
                            }

                            // Posting also needs the boolean resource R.bool.F. Using the code as
                            // the notification id means each group-space kind replaces its own
                            // earlier notification, while different kinds stay side by side.
                            if (isNotificationEnabled && context.getResources().getBoolean(R.bool.F)) 
                            {
                                notificationManager.notify(notificationData.getPriority(), notification);
                            }
                        }

                        else
                        {
                            // Counted before building, as with smart albums, so the first share
                            // reads as a single share.
                            shareCount++;
                            if (isNotificationEnabled) {
                                showShareNotification(currentUserId);
                            }
                            // The share service is started whether or not the notification is
                            // shown.
                            mShareStateManager.startShareService();
                            fromClass = "NewShareNotification";
                        }
                    }
                    // Reports the handled message. The background step looks for connected
                    // wearable nodes, and onPostExecute sends an event whose action is fromClass
                    // and whose value tells whether a wearable was present.
                    new AsyncTask(mLog) {

                        @Override
                        protected Object doInBackground(Object[] params) {
                            // The client is created once and kept in the field for later messages.
                            if (googleApiClient == null) {
                                googleApiClient = new GoogleApiClient.Builder(context)
                                        .addApi(Wearable.API)
                                        .build();
                            }
                            GoogleApiClient client = googleApiClient;
                            // Waits at most 1000 ms for the connection. On failure the task
                            // returns null, which the next step reports as no wearable.
                            if (!client.blockingConnect(1000L,
                                    TimeUnit.MILLISECONDS).isSuccess()) {
                                return null;
                            }
                            NodeApi.GetConnectedNodesResult result = Wearable.NodeApi
                                    .getConnectedNodes(client).await();
                            return result.getNodes();
                        }

                        @Override
                        @SuppressLint("SimpleDateFormat")
                        protected void onPostExecute(Object result) {
                            List<?> nodes = (List<?>) result;
                            super.onPostExecute(nodes);

                            String value = "";
                            if (nodes != null && !nodes.isEmpty()) {
                                // "dw" is sent when at least one node is connected, and "d" when
                                // the list is empty or the connection failed.
                                value = "dw";
                            } else {
                                value = "d";
                            }
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("action", fromClass);
                            map.put("value", value);
                            map.put("type", "r");
                            map.put("lcid", mInstrumentationManager.getClientId());
                            mInstrumentationManager.sendEventWithParams("event", map);

                        }

                    }.execute();
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while parsing or building ends handling without a notification. Work
            // inside the AsyncTask runs later and is not covered by this catch.
            return;
        }
    }

    /**
     * Builds the group-space notification text from the code and the parsed fields. A code outside
     * 7, 8, 11, 12, 13 and 15 leaves the message empty but still builds the notification.
     */
    private Notification buildGroupSpaceNotification(int notificationType){
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        String notification_title = context.getString(R.string.hV);

	notificationBuilder.setContentTitle(notification_title);

        String notification_message = "";
        if (notificationType == 7) {
            String adminName = "";
            // The admin name falls back from the "fn" field to "ln", then "ph", then "em". Only
            // null is checked, so an empty "fn" still wins over the later fields.
            if (notificationData.getFirstPart() != null)
                adminName = notificationData.getFirstPart();
            else if (notificationData.getSecondPart() != null)
                adminName = notificationData.getSecondPart();
            else if (notificationData.getFallbackTitle() != null)
                adminName = notificationData.getFallbackTitle();
            else
                adminName = notificationData.getExtra2();

            // extra1 is the "sn" field, used here as the group-space name argument.
            notification_message = context.getString(R.string.hH, adminName, notificationData.getExtra1());
        } else if (notificationType == 8){
            // extra3 is the "t" field with "%" appended, so t = "90" is shown as "90%".
            notification_message = context.getString(R.string.hK, notificationData.getExtra1(),notificationData.getExtra3());
        }
	else if(notificationType == 11){
            notification_message = context.getString(R.string.hJ, notificationData.getExtra1());
	}
	else if (notificationType == 12){
            notification_message = context.getString(R.string.hI, notificationData.getExtra1(), notificationData.getExtra3());
	}
	else if (notificationType == 13){
            // Uses the first-name field and the group-space name.
            notification_message = context.getString(R.string.hG, notificationData.getFirstPart(), notificationData.getExtra1());
	}
        else if (notificationType == 15)
        {
            // Code 15 uses the same string resource and arguments as code 8.
            notification_message = context.getString(R.string.hK, notificationData.getExtra1(), notificationData.getExtra3());
        }
	
	notificationBuilder.setContentText(notification_message);
	
        notificationBuilder.setSmallIcon(NotificationFactory.getSmallIconRes());
	Notification notification;

        // A shared group key lets the system bundle group-space notifications together.
        notificationBuilder.setGroup("group_key_group_space");

        android.content.Intent gotoIntent = new android.content.Intent(context, MainMenuActivity.class);
        gotoIntent.putExtra("push_notification_click_event", true);
        gotoIntent.putExtra("group_space", notificationData.isSticky());
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for the same
        // activity and code. This includes the one from showShareNotification, so the newest
        // extras are the ones delivered.
        PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, 0, gotoIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(onClickPendingIntent);
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        textStyle.bigText(notification_message);
        notificationBuilder.setStyle(textStyle);
        // From Lollipop on, the custom layout replaces the standard content with the same title
        // and message. Older versions keep the standard layout and big-text style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RemoteViews view = new RemoteViews(context.getPackageName(),R.layout.bh);
            view.setTextViewText(R.id.fz,notification_title);
            view.setTextViewText(R.id.fB,notification_message);

            notificationBuilder.setContent(view);
        }
	notification = notificationBuilder.build();
        // The notification is dismissed on tap, uses lights, and plays the default notification
        // sound.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;

        return notification;
    }


    /**
     * Collects the stored lines for a multi-item summary. Share messages use the message list and
     * smart albums use the id list.
     */
    private NotificationCompat.InboxStyle buildInboxStyle()
    {
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        ArrayList<String> messages;
        if (!notificationData.isSilent())
        {
            messages = GcmNotification.getMessages();
        }
        else
        {
            messages = GcmNotification.getIds();
        }
        // After reversal, at most the first five entries are added. With seven entries m1..m7, the
        // lines are m7, m6, m5, m4 and m3.
        Collections.reverse(messages);
        for (int i = 0; i < messages.size()&& i<5; i++)
        {
            style.addLine(messages.get(i));
        }
        return style;
    }

    /**
     * Fills notificationData from the JSON payload and returns whether it was handled. A payload
     * is recorded before parsing, so a malformed one is never retried. After a JSONException the
     * method returns false, and some fields may already be set.
     */
    private boolean parseMessage(final String message)
    {
        boolean isParsed = false;
        if(!handledMessages.contains(message)){
            handledMessages.add(message);
            try{
                final JSONObject messageData = new JSONObject(message);
                if (messageData.has("uid"))
                {
                    // The URL comes from "uid" here, but "u" and then "aid" under fields overwrite
                    // it, so the last present key wins: aid, then u, then uid.
                    notificationData.setUrl(messageData.getString("uid"));
                }
                if (messageData.has("creationTime"))
                {
                    notificationData.setChannel(messageData.getString("creationTime"));
                }
                // Code comparison is by exact string, so "06" or " 6" does not count as a smart
                // album.
                if (messageData.has("code") && messageData.getString("code").equals("6"))
                {
                    notificationData.setSilent(true);
                }
                // Same exact matching. The chain below stores the numeric code as the priority,
                // which handleNotification and buildGroupSpaceNotification switch on.
                if (messageData.has("code") && (messageData.getString("code").equals("7") || messageData.getString("code").equals("8") || messageData.getString("code").equals("11") || messageData.getString("code").equals("12") || messageData.getString("code").equals("13") || messageData.getString("code").equals("15")))
                {
                    if(messageData.getString("code").equals("7"))
                        notificationData.setPriority(7);  // add groupspace
                    else if(messageData.getString("code").equals("8"))
                        notificationData.setPriority(8);  //almost full
                    else if(messageData.getString("code").equals("11"))
                        notificationData.setPriority(11);  //Renamed
		    else if(messageData.getString("code").equals("12"))
			 notificationData.setPriority(12); //Change of repository max size
		    else if(messageData.getString("code").equals("13"))
			 notificationData.setPriority(13); //Uploaded New Content
                    else
                        notificationData.setPriority(15);  // quota full

                    notificationData.setSticky(true);
                }

                // getJSONObject throws when "fields" is absent. The method then returns false,
                // even though the flags above are already set.
                JSONObject fields = messageData.getJSONObject("fields");
                if (fields.has("u"))
                {
                    notificationData.setUrl(fields.getString("u"));
                }
                if (fields.has("fn"))
                {
                    notificationData.setFirstPart((fields.getString("fn")));
                }
                if (fields.has("ln"))
                {
                    notificationData.setSecondPart((fields.getString("ln")));
                }
                if (fields.has("ph"))
                {
                    notificationData.setFallbackTitle(fields.getString("ph"));
                }
		// for groupspace
                if (fields.has("aid"))
                {
                    notificationData.setUrl(fields.getString("aid"));
                }
		if (fields.has("t"))
                {
                    // Stored with a percent sign, for the percentage arguments in the group-space
                    // texts.
                    notificationData.setExtra3(fields.getString("t")+"%");
                }
                if (fields.has("em"))
                {
                    notificationData.setExtra2(fields.getString("em"));
                }
		
                // "sn" becomes extra1, the group-space name used in every group-space text.
                if (fields.has("sn"))
                {
                    notificationData.setExtra1(fields.getString("sn"));
                }
                if (notificationData.isSilent())
                {
                    if (fields.has("fc"))
                    {
                        // A non-numeric "fc" falls back to 0, and the plural for zero is used.
                        int count = 0;
                        try{
                            count = Integer.parseInt(fields.getString("fc"));
                        }catch(Exception e){
                            count = 0;
                        }

                        // Lower-cased plural text with the count, stored as the smart-album
                        // message.
                        notificationData.setMessage(context.getResources().getQuantityString(
                                R.plurals.l, count, count).toLowerCase());
                    }
                    // A silent message with "an" stores the album name and its id, then returns at
                    // once, skipping the "r" relation handling. Without "an", a silent message
                    // continues below.
                    if (fields.has("an"))
                    {
                        notificationData.setTag(fields.getString("an"));
                        notificationData.addId();
                        isParsed = true;
                        return isParsed;
                    }
                }
                // The relation holds ";"-separated entries of the form type:subtype:count. For
                // example, "file:image:3;file:video:1" gives the image plural for 3 and the video
                // plural for 1, joined with ", " and prefixed by string th.
                if (fields.has("r"))
                {
                    String relation = fields.getString("r");
                    String[] split = relation.split(";");
                    String fullMessage = null;
                    // an unparsable count falls back to the previous entry's count
                    int previousCount = 0;
                    for (int i = 0; i < split.length; i++)
                    {
                        new StringBuilder("handled share message - ").append(split[i]);
                        // Entries missing a part they need, such as "folder" with no count, throw
                        // ArrayIndexOutOfBoundsException. That is not a JSONException, so it
                        // reaches the catch in handleNotification.
                        String[] individualMessages = split[i].split(":");
                        StringBuilder resourceMessage = new StringBuilder();
                        int count = 0;
                        try{
                            count = Integer.parseInt(individualMessages[2]);
                        }catch(Exception e){
                            count = previousCount;
                        }
                        // Images use plural l for files and n for playlists.
                        if (("file".equals(individualMessages[0]) || "playlist".equals(individualMessages[0]))
                                && "image".equals(individualMessages[1]))
                        {
                            resourceMessage.append(context.getResources().getQuantityString(
                                    ("file".equals(individualMessages[0])?R.plurals.l:R.plurals.n), count, count)
                                    .toLowerCase());
                        }
                        else if (("file".equals(individualMessages[0]) || "playlist".equals(individualMessages[0]))
                                && "video".equals(individualMessages[1]))
                        {
                            // Videos in files and playlists share plural s.
                            resourceMessage.append(context.getResources().getQuantityString(
                                    R.plurals.s, count, count).toLowerCase());
                        }
                        else if ("file".equals(individualMessages[0])){
                            // Other files use plural j when the subtype is empty and o otherwise.
                            resourceMessage.append(context.getResources().getQuantityString(
                                    ("".equals(individualMessages[1])?R.plurals.j:R.plurals.o), count, count)
                                    .toLowerCase());
                        }
                        else
                        {
                            // Any other type is written raw as "count subtype type". For example,
                            // "folder:shared:2" gives "2 shared folder", and "folder::2" gives "2
                            // folder".
                            resourceMessage.append(individualMessages[2]);
                            if (!"".equals(individualMessages[1]))
                            {
                                resourceMessage.append(" "+ individualMessages[1]);
                            }
                            resourceMessage.append(" "+ individualMessages[0]);
                        }
                        // The first piece is trimmed, and later pieces are appended after ", ".
                        if (fullMessage == null)
                        {
                            fullMessage = resourceMessage.toString().trim();
                        }
                        else
                        {
                            fullMessage = fullMessage.concat(", " + resourceMessage);
                        }
                        // The message is rewritten on each pass with the text so far, so after the
                        // loop it holds every entry.
                        notificationData.setMessage(context.getString(R.string.th) + " " + fullMessage);
                        previousCount = count;
                    }
                    // Stores the finished message once, after all entries.
                    notificationData.addMessage();
                }
                // Any payload that has "fields" counts as parsed, even with neither "r" nor "an".
                isParsed = true;
            }
            catch (JSONException e)
            {
            }
        }
        return isParsed;
    }

    /**
     * Builds and posts the share or smart-album notification for notificationData. Nothing happens
     * when the URL is null. Smart albums are handed entirely to loadPlaylistThumbnails, which
     * posts its own notification. Shares are refreshed, looked up, given text and thumbnails, and
     * posted under id 1.
     */
    private void showShareNotification(String currentUserId)
    {
        final NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
        final String shareUrl = notificationData.getUrl();
        extender.setHintShowBackgroundOnly(true);
        final CloudSDK cloudSdk = CloudSDK.getInstance();
        if(shareUrl != null)
        {
            if (notificationData.isSilent())
            {
                loadPlaylistThumbnails(extender, currentUserId, null);
            }
            else
            {
                int limit = 0;
                List<Notification> notifications = new ArrayList<Notification>();
                List<Drawable> mediumThumbs = new ArrayList<Drawable>();
                Drawable background = null;
                String contentText = null;
                try
                {
                    // The token request and a refresh of up to 100 inbound shares come before the
                    // local database query, so the query below can find this share.
                    mShareManager.getShareToken(shareUrl,true);
                    mShareManager.refreshShares("inbound", null, null, 100);
               		/*Fetch Share Details from DB*/
               		final CsDaoOperation csDao = new CsDaoOperation(context,mLog);
                   	// Looks up this share by its URL, asking for one row.
                   	List<ShareDescriptionItem> shares = csDao.queryShares("inbound", null, null, 1, true, null,shareUrl);
                    List<ResourceSummaryGroup> resourceGroups = null;
                    try{
                    	  // The thumbnail limit comes from SDK configuration. If retrieval fails
                    	  // it stays 0, and the counter >= limit checks then end the loop after
                    	  // the first item processed.
                    	  limit = cloudSdk.getConfigurationManager().retrieveDefaultConfig().getIntValue(
                            EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_SHARE_NOTIFICATION_ITEM_LIMIT);
                    }catch(Exception e){
                    	e.getMessage();
                    }
                    
                 
               	if(shares != null && !shares.isEmpty()) {
                        resourceGroups = shares.get(0).getResourceSummaryGroups();
                        // Single-resource share: the text names the resource. Note that
                        // resourceType holds the group's subtype and resourceSubType holds its
                        // type.
                        if(shares.get(0).getTotalResourceCount() == 1 && resourceGroups != null && !resourceGroups.isEmpty()) {
                            
                            ResourceSummaryGroup resourceSummaryGroup = resourceGroups.get(0);
                            String resourceName =  resourceSummaryGroup.getSample().getName(); 
                            String resourceType = resourceSummaryGroup.getSubType();
                            String resourceSubType= resourceSummaryGroup .getType();
                            
                            // Image and video playlists share text nO.
                            if((resourceSubType.equalsIgnoreCase("playlist"))
                                    && (resourceType.equalsIgnoreCase("video")|| resourceType.equalsIgnoreCase("image"))){
                                contentText = context.getString(R.string.nO, resourceName);
                            }
                            else {
                            if(!TextUtils.isEmpty(resourceType) && resourceType .equalsIgnoreCase("image")) {
                                contentText = context.getString(R.string.nS, resourceName);
                            }
                            else if(!TextUtils.isEmpty(resourceType) && resourceType .equalsIgnoreCase("video")){
                                contentText = context.getString(R.string.nT, resourceName);
                            }
                            else if(resourceSubType.equalsIgnoreCase("file")  && TextUtils.isEmpty(resourceType)){
                                contentText = context.getString(R.string.nQ, resourceName);
                            }
                            else if(resourceSubType.equalsIgnoreCase("folder"))
                            {
                                contentText = context.getString(R.string.nR, resourceName);
                            }
                            }
                        }else if(resourceGroups != null && shares.get(0).getTotalResourceCount() > 1){
                        	   String buildmsg = notificationData.buildMessage().trim();
                              // This keeps the built message from the first "Shared" onward. If
                              // "Shared" is absent, the whole built message is kept.
                              String content_msg = buildmsg.substring(Math.max(0, buildmsg.indexOf("Shared")));
                             
                         // A list with a comma that mentions documents or folders gets the summary
                         // text nP, which also turns off thumbnail loading below.
                         if  (buildmsg.contains(",") && (buildmsg.contains("document") || buildmsg.contains("folder") ))
                         {
                                 contentText = context.getString(R.string.nP);
                         }
                         else
            		  { 
            		    contentText= "has " + content_msg;
            		  }
                        }
                    }
                    
                   // Thumbnails are loaded only when the share was found and the text is not the
                   // mixed-content summary. contentText is null when none of the cases above
                   // matched, and thumbnails are then still loaded.
                   if (shares != null && !shares.isEmpty()
                           && !context.getString(R.string.nP).equalsIgnoreCase(contentText))
                    	{
                	 List<ShareResourceDescriptionItem> resList = new ArrayList<ShareResourceDescriptionItem>();
                	 // Fetches up to 10 resources of the share into resList.
                	 mShareManager.listResources(shareUrl, null, null, null, 10, resList, false);
                    
             		
             		// Throws when the share has no summary groups. The catch below then skips
             		// thumbnails, and the notification still posts.
             		ResourceSummaryGroup resourceSummaryGroup = shares.get(0).getResourceSummaryGroups().get(0);
             		ShareResourceDescriptionItem sample = resourceSummaryGroup.getSample();
                        String url = (sample.getContentToken() != null ? sample.getContentToken() : null);
                        int counter = 0;
             	 for (ShareResourceDescriptionItem shareItem : resList) {
                            if(shareItem == null){
                                continue;                        
			    }
                            // The content token, when present, replaces the share URL as the
                            // thumbnail tag.
                            String tag = shareUrl;
                            final Drawable[] resp = new Drawable[1];
                            CountDownLatch latch = new CountDownLatch(1);
                            if (shareItem.getContentToken() != null)
                            {
                                 tag = shareItem.getContentToken();
                            }
                            // Image or video playlists get their thumbnails from
                            // loadPlaylistThumbnails, which also sets hasVideo.
                            if(shareItem.getType().equalsIgnoreCase("playlist"))
                            {
                                if (shareItem.getSubType().contains("image")
                                		|| shareItem.getSubType().contains("video"))
                                {
                                    // Returns the video thumbnails only when no image thumbnails
                                    // loaded, and otherwise the image ones. It returns null on a
                                    // model failure.
                                    List<Drawable> otherMediumThumbs = loadPlaylistThumbnails(extender,
			                                                currentUserId, shareItem);
			                        if (otherMediumThumbs != null) {
			                            for (int i = 0; i < otherMediumThumbs.size(); i++) {
			                            	// with a video, the first thumb becomes the background
			                            	if(hasVideo && i == 0) {
			                            		background = otherMediumThumbs.get(i);
			                            		mediumThumbs.add(otherMediumThumbs.get(i));
			                            		continue;
			                            	}
			                            	mediumThumbs.add(otherMediumThumbs.get(i));
			                            	// Only thumbnails that are not the background count
			                            	// toward the limit.
			                            	counter++;
			                            	if(counter >= limit) {
			                            		break;
			                            	}
			                            }
			                            // Also stops the outer resource loop once the limit is
			                            // reached inside the playlist.
			                            if (counter >= limit)
			                            {
			                                break;
			                            }
			                        }
                                }
                            }
                            else {
                             // a video file in a multi-item share gets no thumbnail
                            if (isVideoFile(shareItem) && notificationData.buildMessage().contains(",")) {
                            	continue;	
                            }
                            // The resource uid becomes part of the cache key in the loaders below.
                            final String id = shareItem.getUid();
                            // Only processDrawable releases the latch. A failed load leaves the
                            // wait below running until its 10-second timeout.
                            ThumbnailCacheManager.OnLoadResponseListener onLoadResponseLnr = new ThumbnailCacheManager.OnLoadResponseListener()
                            {
                                @Override
                                public void onDrawableLoaded(LoadRequest request, Drawable response)                           
                                {
                                }

                                @Override
                                public void onValueLoaded(LoadRequest request, String response) {
                                }

                                @Override
                                public void onLoadFailed(LoadRequest request, Throwable e) {
                                }

                                @Override
                                public Drawable processDrawable(Drawable loaded, LoadRequest request) {
                                        resp[0] = loaded;
                                        latch.countDown();
                                        return resp[0];
                                }
                            };

                            // The path is chosen from the first summary group, not from shareItem,
                            // so every item in the loop takes the same path.
                            boolean isPlaylist = "playlist".equalsIgnoreCase(resourceSummaryGroup.getType());
                            boolean isImage = "image".equalsIgnoreCase(resourceSummaryGroup.getSubType());
                            boolean imagePlaylist = isPlaylist && isImage;
                            boolean videoPlaylist = isPlaylist && "video".equalsIgnoreCase(resourceSummaryGroup.getSubType());
                            if(!imagePlaylist && !videoPlaylist) {
                        	String thumbUrl = null;
                        	// The thumbnail href comes from the sample's links and may remain
                        	// null.
                        	if(resourceSummaryGroup != null && resourceSummaryGroup.getSample() != null && resourceSummaryGroup .getSample().getLinks() != null) {
                                    thumbUrl = getThumbnailHref(resourceSummaryGroup.getSample().getLinks());
        	                }
                        	// Requests a 200 by 200 thumbnail through the share link builder,
                        	// using the tag chosen above.
                        	ShareThumbnailLinkBuilder mShareThumbnailLinkBuilder = new ShareThumbnailLinkBuilder(mApiConfigManager.getMediaUrl(), mApiConfigManager.getTwParam(), mApiConfigManager.getThParam(), mApiConfigManager.getChunkRetryCount(), mApiConfigManager.getVideoTranscodeRecipe(), mApiConfigManager.getVideoTranscodeRecipeString(), mApiConfigManager.getThumbnailRecipe(), thumbUrl, tag, 200, 200, null);
                        	loadShareThumbnail(id, mShareThumbnailLinkBuilder, extender, onLoadResponseLnr);
                            }
                            else
                        	{
                            	// The playlist tag carries the item's dvx link and location.
                            	ThumbnailCacheManager.SharePlaylistRequestTag id_tag = buildSharePlaylistTag(tag, shareItem);
                            	loadSharePlaylistThumbnail(id, id_tag, extender, onLoadResponseLnr);
                            }
                            try {
				// Blocks for up to 10 seconds. A timeout or interrupt leaves resp[0] null, and the
				// item adds nothing.
				latch.await(10, TimeUnit.SECONDS);
                            } catch (InterruptedException ex) {
			    }
                            if (resp[0] != null) {
                                // A video file's thumbnail becomes the background instead of a
                                // page and does not count toward the limit.
                                if(isVideoFile(shareItem)) {
                                           background = resp[0];
			        } else {
                                    mediumThumbs.add(resp[0]);
                                    counter++;
                            }
                            }
                            // Checked after every item, even one that added nothing.
                            if (counter >= limit) {
                                break;
                            }
                            }
             	 }

             	 for(Drawable drawbl: mediumThumbs) {
             	 // when a background is set, the first thumbnail is it and gets no page of its own
             		 if(background != null && mediumThumbs.indexOf(drawbl) == 0) { 
          					continue; 
          				} 
        	 		// Each remaining thumbnail becomes a big-picture page. A drawable that is not
        	 		// a BitmapDrawable throws here and ends the try, leaving the pages built so
        	 		// far.
        	 		notifications.add(buildBigPictureNotification(extender, ((BitmapDrawable)drawbl).getBitmap()));
             	}
             }
                	else
            	{
      		      // Without a found share, or with the summary text, no thumbnails are loaded and
      		      // no background is set.
      		      background = null;
          	    }
            }
            catch(Exception ex) {
            }
        
            NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.bF);
            RemoteViews view = new RemoteViews(context.getPackageName(),R.layout.bh);
            // The title joins first and last name when both exist, else uses either one, else the
            // fallback title. It can stay null.
            String notification_title =  null;
            if (!TextUtils.isEmpty(notificationData.getFirstPart()))
            {
                if (!TextUtils.isEmpty(notificationData.getSecondPart()))
                {
                    notification_title = notificationData.getFirstPart() + " "
                            + notificationData.getSecondPart();
                }
                else
                {
                    notification_title = notificationData.getFirstPart();
                }
            }
            else if (!TextUtils.isEmpty(notificationData.getSecondPart()))
            {
                notification_title = notificationData.getSecondPart();
            }
            else if (!TextUtils.isEmpty(notificationData.getFallbackTitle()))
            {
                notification_title = notificationData.getFallbackTitle();
            }
            // The custom layout always shows title nt and the built message. It is attached only
            // for a single share.
            view.setTextViewText(R.id.fz,context.getString(R.string.nt));
            view.setTextViewText(R.id.fB,notificationData.buildMessage().trim());
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
		// Before Lollipop the layout's image view also gets the small icon.
		view.setImageViewResource(R.id.fA, NotificationFactory.getSmallIconRes());
            }
            // A single share uses contentText with the sender title when text is available, and
            // otherwise title nt with the built message.
            if (shareCount == 1) {
                if(TextUtils.isEmpty(contentText)) {
		    builder.setContentTitle(context.getString(R.string.nt));
                    builder.setContentText(notificationData.buildMessage().trim());
                }else{
                    builder.setContentTitle(notification_title);
                    builder.setContentText(contentText);
                }
            } else {
                // Several shares show the count in the title. The inbox summary is used only when
                // the per-user "notification_type_normal" preference is false, and it defaults to
                // true.
                builder.setContentTitle(context.getString(R.string.ns, shareCount));
                if (!context.getSharedPreferences("NotificationTypePrefs",
                        Context.MODE_PRIVATE).getBoolean("notification_type_normal"+ currentUserId,
                        true))
                {
                    builder.setStyle(buildInboxStyle());
                    builder.setGroupSummary(true);
                }
            }
            // The background is the first image thumbnail, or failing that the video background.
            // With hasVideo, both are the same drawable.
            if (!mediumThumbs.isEmpty()) {
                extender.setBackground(((BitmapDrawable)mediumThumbs.get(0)).getBitmap());
            } else if (background != null) {
                extender.setBackground(((BitmapDrawable)background).getBitmap());
            }
            NotificationFactory.applySmallIcon(builder);
            android.content.Intent gotoIntent = new android.content.Intent(context, MainMenuActivity.class);
            gotoIntent.putExtra("push_notification_click_event", true);
            gotoIntent.putExtra("smart_album", notificationData.isSilent());
            PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, 0, gotoIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(onClickPendingIntent);
            Notification notification = null;

            // Pages go on the notification when any exist. Otherwise the extender is applied only
            // when a background is present.
            if(!notifications.isEmpty())
            {
            	notification = builder.extend(extender.addPages(notifications)).build();
            }
            else if (background != null)
            {
            	notification = builder.extend(extender).build();
            }
            else
            {
            	notification = builder.build();
            }
            // Only a single share replaces the content view with the custom layout.
            if (shareCount == 1)
            	notification.contentView = view;
            extender.setHintShowBackgroundOnly(true);
            if(notification != null)
            {
            	notification.flags |= Notification.FLAG_AUTO_CANCEL;
            	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // Always id 1, so each share notification replaces the previous one. Smart albums
                // use 1001 and can appear alongside it.
                notificationManager.notify(1, notification);
            }
        }
    }
    }

    /**
     * Returns the href of the first link whose rel is "dvx", or null when there is none.
     */
    private String getDvxLink(ShareResourceDescriptionItem item, boolean noHeader)
    {
        String dvxLink = null;
        Iterator<Link> iterator = item.getLinks().iterator();
        while (iterator.hasNext()) {
            Link link = iterator.next();
            if("dvx".equals(link.getRel())) {
                dvxLink = link.getHref();
                break;
            }
        }
    	Object[] Object = new Object[] { item.getName(), noHeader, dvxLink };
        return dvxLink;
    }

    /** Loads the thumbnails of a smart album or of a shared playlist item. */
    private List<Drawable> loadPlaylistThumbnails( final NotificationCompat.WearableExtender extender, String currentUserId, ShareResourceDescriptionItem item)
    {
        // Filled from the playlist query and handed to loadSmartAlbumThumbnails.
        List<PlaylistElement> playlist = new ArrayList<PlaylistElement>();
        try
        {
            // Queries gallery albums from item 1 with a page size of 100.
            ListQueryDto dto  = new ListQueryDto();
            dto.setTypeOfItem("GALLERY_ALBUMS");
            dto.setStartItem(1);
            dto.setPageSize(100);
            PlaylistDefinitionParameters playlistDefinitionParameters = mQueryMapper.toPlaylistDefinitionParameters(dto);
            playlistDefinitionParameters.setHideExpired(true);
            // The silent check comes first, so the null item passed from the smart-album path is
            // never dereferenced. A share item without a location also falls back to the URL from
            // the message.
            if (notificationData.isSilent() || TextUtils.isEmpty(item.getLocation())) {
                playlistDefinitionParameters.setSpecificPlaylistUID(notificationData.getUrl());
            } else   /* Content Share (inbound) */ {
                // The share uid is the text between the last "/" and the last ":", so "a/b/xyz:1"
                // gives "xyz". A location where ":" is missing or comes before "/" throws, and the
                // exception propagates to the caller.
                String shareUid = item.getLocation().substring(item.getLocation().lastIndexOf("/") + 1, item.getLocation().lastIndexOf(":"));
                playlistDefinitionParameters.setShareUid(shareUid);
                String dvxLink = getDvxLink(item, true);
                playlistDefinitionParameters.setServer(dvxLink);
                playlistDefinitionParameters.setShareLocation(item.getLocation());
            }
            // Copies the elements returned by the playlist manager into the local list.
            for (PlaylistElement playlistElement : mPlaylistManager.getPlaylist(playlistDefinitionParameters, false).getElements()) {
                Object[] elementInfo = { playlistElement.getName(), playlistElement.getUri() };
                playlist.add(playlistElement);
            }
        }
        catch(ModelException | AuthModelException e)
        {
            // On a model or auth failure, no thumbnails load and no smart-album notification is
            // posted.
            return null;
        }

        return loadSmartAlbumThumbnails(playlist, extender, currentUserId);
    }
    
    /**
     * Loads thumbnails for the playlist elements, one at a time with a blocking wait for each. In
     * silent mode it posts the smart-album notification under id 1001 and returns null. Otherwise
     * it returns thumbnails for the share notification.
     */
    private List<Drawable> loadSmartAlbumThumbnails(List<PlaylistElement> playlist, final NotificationCompat.WearableExtender extender, String currentUserId)
    {
    	int limit = 0;
    	CloudSDK mCloudSDk = CloudSDK.getInstance();
    	// Reset for each call, so a video from an earlier playlist does not mark this one.
    	hasVideo = false;
    	try {
	    // If the limit lookup fails it stays 0. The loop then stops after the first element with a
	    // URI.
	    limit = mCloudSDk.getConfigurationManager().retrieveDefaultConfig().getIntValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_SMART_ALBUM_NOTIFICATION_ITEM_LIMIT);
	    } catch(Exception e) {
            e.getMessage();
	    }
	int size = playlist.size();
        List<Drawable> mediumThumbs = new ArrayList<Drawable>();
        List<Drawable> bigThumbs = new ArrayList<Drawable>();
        List<Drawable> allThumbs = new ArrayList<Drawable>();
        int counter = 0;
        for (int i = 0; i < size;i++)
        {
            new StringBuilder("getalbumelements loop at :").append(i);
            PlaylistElement playlistElement = playlist.get(i);
            String uri = null;
            MediaType mediaType = PlaylistThumbnailHelper.getMediaType(playlistElement.getMimeType());
            uri = playlistElement.getUri();
            // Elements without a URI are skipped and never count toward the limit.
            if(!TextUtils.isEmpty(uri))
            {
                // only a leading video is loaded
                if(mediaType == MediaType.VIDEO) {
            		// Only a video at index 0 is loaded. Videos further down the list are skipped.
            		if (i > 0) {
            			continue;
            		}
            	}
                final Drawable[] resp = new Drawable[1];
	            CountDownLatch latch = new CountDownLatch(1);
	            ThumbnailCacheManager.OnLoadResponseListener onLoadResponseLnr = new ThumbnailCacheManager.OnLoadResponseListener()
	            {
	                @Override
	                public void onDrawableLoaded(LoadRequest request, Drawable response)    {
                     		new StringBuilder("onLoadResponse f :").append(request).append("string is").append(response);
	                }
	                @Override
	                public void onValueLoaded(LoadRequest request, String response) {
                     		new StringBuilder("onLoadResponse :").append(request).append("string is").append(response);
	                }
	                @Override
	                public void onLoadFailed(LoadRequest request, Throwable e) {
                     		new StringBuilder("onloaderror :").append(request);
	                }
	                @Override
	                public Drawable processDrawable(Drawable loaded, LoadRequest request) {
	                       resp[0] = loaded;
	                       latch.countDown();
	                       return resp[0];
	                }
	            };
                // The return value is not used. The drawable arrives through processDrawable,
                // which releases the latch.
                loadThumbnail(uri, mediaType, onLoadResponseLnr);
	            try {
	                    // Waits up to 10 seconds for each element. On timeout the element adds
	                    // nothing.
	                    latch.await(10, TimeUnit.SECONDS);
	            } catch (InterruptedException e) {
	            }
	            if (resp[0] != null)
	            {
		            // A video goes to bigThumbs and sets hasVideo. It does not count toward the
		            // limit.
		            if(mediaType == MediaType.VIDEO) {
		            	bigThumbs.add(resp[0]);
		            	hasVideo = true;
		            }
		            else {
		            	mediumThumbs.add(resp[0]);
		            	counter++;
		            }
	            }
	            else {
	            	(new Object[1])[0] = i;
	            }
        
	            // With a limit of 3 and elements [video, image, image, image, image], the video
	            // and three images load, and the loop stops at index 3.
	            if (counter >= limit) {
	            	break;
	            }
            }
        }
        // Pages are built only from image thumbnails.
        List<Notification> notifications = new ArrayList<Notification>();
        for (Drawable drawbl : mediumThumbs) {
		    Notification notif =  buildBigPictureNotification(extender, ((BitmapDrawable)drawbl).getBitmap());
            notifications.add(notif);
        }
        (new StringBuilder("getalbumelements notification list size :")).append(notifications.size());
        if(notificationData.isSilent()) {
        	
        	if (!bigThumbs.isEmpty()) {
                // Videos go first, so a loaded video becomes the background.
                allThumbs.addAll(bigThumbs);
            }
        	
        	if (!mediumThumbs.isEmpty()) {
        		allThumbs.addAll(mediumThumbs);
        	}
            NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.bF);
            RemoteViews view = new RemoteViews(context.getPackageName(),R.layout.bh);
            // The first album gets title ty and the text tA, then the album name, then tz.
            if (smartAlbumCount == 1) {
                String notification_title = context.getString(R.string.ty);
                String notification_message = context.getString(R.string.tA)+ " " + notificationData.getTag() + " " + context.getString(R.string.tz);
        	    builder.setContentTitle(notification_title); 	
        	    builder.setContentText(notification_message);
        	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setTextViewText(R.id.fz,notification_title);
                    view.setTextViewText(R.id.fB,notification_message);
        	        builder.setContent(view);
        	    }
        	} else {
        		// Later albums show the count. The inbox summary appears only when the per-user
        		// normal-type preference is false.
        		builder.setContentTitle(context.getString(R.string.tx, smartAlbumCount));
        		if (!context.getSharedPreferences("NotificationTypePrefs",
                        Context.MODE_PRIVATE).getBoolean("notification_type_normal"+ currentUserId,
                        true)) {
                    builder.setStyle(buildInboxStyle());
                    builder.setGroupSummary(true);
        		}
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setTextViewText(R.id.fz,context.getString(R.string.tx, smartAlbumCount));
                    // The custom layout shows the count title with an empty message line.
                    view.setTextViewText(R.id.fB,"");
        	        builder.setContent(view);
                }
        	}
        	
        	NotificationFactory.applySmallIcon(builder);
        	android.content.Intent gotoIntent = new android.content.Intent(context, MainMenuActivity.class);
            gotoIntent.putExtra("push_notification_click_event", true);
            gotoIntent.putExtra("smart_album", notificationData.isSilent());
            // Request code 1 differs from the share path's 0, so the two pending intents do not
            // cancel each other.
            PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, 1, gotoIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(onClickPendingIntent);
            if(!allThumbs.isEmpty()) {
            	extender.setBackground(((BitmapDrawable)allThumbs.get(0)).getBitmap());
            }
            extender.setHintShowBackgroundOnly(true);
            Notification notification = null;
            if(!notifications.isEmpty()) {
            	notification = builder.extend(extender.addPages(notifications)).build();
            } else {
            	notification =  builder.build();
            }
            if(notification != null){
            	notification.flags |= Notification.FLAG_AUTO_CANCEL;
            	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                 notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
                 NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                 // A fixed id 1001, so each smart-album notification replaces the previous one.
                 notificationManager.notify(1001, notification);
            }
           	// The caller on this path ignores the result.
           	return null;
        } else { 
        	// Videos are returned only when no image thumbnail loaded.
        	if(bigThumbs != null && !bigThumbs.isEmpty() && (mediumThumbs == null || mediumThumbs.isEmpty())) {
        		return bigThumbs; 
        	} else {
        		return mediumThumbs;
        	}
        }
    }
    
    /**
     * Starts an asynchronous thumbnail load for one playlist URI. The link is built for 200 by
     * 200, but the request is sized 128 by 128 and flagged as video when the media type is video.
     * A missing worker or any exception from the cache gives null.
     */
    private Drawable loadThumbnail(String uid,MediaType mediaType, ThumbnailCacheManager.OnLoadResponseListener onLoadResponseLnr) {
        ThumbnailCacheManagerImpl.CloudLoadRequest worker = CloudLoadRequest.obtain(mLog);
        if(worker != null)
        {
    		int h = 200;
    		int w = 200;
            ThumbnailLinkBuilderImpl mThumbnailLinkBuilder = new ThumbnailLinkBuilderImpl(mApiConfigManager.getMediaUrl(), mApiConfigManager.getTwParam(), mApiConfigManager.getThParam(), mApiConfigManager.getChunkRetryCount(), mApiConfigManager.getVideoTranscodeRecipe(), mApiConfigManager.getVideoTranscodeRecipeString(), mApiConfigManager.getThumbnailRecipe(), uid, h, w, mediaType);
        	// The URI itself serves as the request key.
        	worker.setup(uid, mThumbnailLinkBuilder.getThumbnailLink(true), null, 128, 128, onLoadResponseLnr);
            worker.setSize(128, 128);
            worker.setCacheable(true);
            worker.setPersistent(false);
            worker.putExtra("video", Boolean.valueOf(mediaType == MediaType.VIDEO));
                try {
                        return mThumbnailCacheManagerProvider.getThumbnailCacheManager().load(worker);
                } catch (Exception e) {
                }
        }
        return null;
   }
    
    /**
     * Starts a share thumbnail load under the key "share_medium_" plus the id. The link builder is
     * passed in place of a URL, and the extras ask for no placeholder, a shadow and no stretching.
     * It returns null when the id or builder is null, or when the load throws.
     */
    private Drawable loadShareThumbnail(String id, ThumbnailLinkBuilderImpl shareThumbnailLinkBuilder, NotificationCompat.WearableExtender extender, OnLoadResponseListener onLoadResponseLnr)
    {
        if(id != null && shareThumbnailLinkBuilder != null)
        {
            ThumbnailCacheManagerImpl.CloudLoadRequest worker = CloudLoadRequest.obtain(mLog);
            if(worker != null)
            {
		        int h = 200;
		        int w = 200;
                worker.setup("share_medium_" + id, null, shareThumbnailLinkBuilder, w, h, onLoadResponseLnr);
            worker.putExtra("show_placeholder", Boolean.valueOf(false));
                    worker.putExtra("create_shadow", Boolean.valueOf(true));
	                worker.putExtra("no_stretch", true);
                    worker.setCacheable(true);
                    // The wearable extender travels with the request as an extra.
                    worker.putExtra("extender", extender);
                    worker.setPersistent(false);
            worker.setSize(w, h);
            try
                {
		                return mThumbnailCacheManagerProvider.getThumbnailCacheManager().load(worker);
                }
                catch(Exception e) { }
             }
         }
         return null;
     }
    
    /**
     * Starts a shared-playlist thumbnail load keyed like share thumbnails, so the same id reaches
     * the same cache entry. The playlist tag is passed under "share_playlist_key". Empty ids, a
     * missing provider or worker, and exceptions give null.
     */
    private Drawable loadSharePlaylistThumbnail(String id, SharePlaylistRequestTag tag, NotificationCompat.WearableExtender extender, OnLoadResponseListener onLoadResponseLnr)
        {
            Drawable drawable = null;
            if(!TextUtils.isEmpty(id) && mThumbnailCacheManagerProvider != null)
            {
                CloudLoadRequest loadRequest = CloudLoadRequest.obtain(mLog);
                if(loadRequest != null)
                {
		    int h = 200;
		    int w = 200;
                    loadRequest.init("share_medium_" + id, "fake", null, w, h, onLoadResponseLnr);
                    loadRequest.setSize(w, h);
                    loadRequest.setCacheable(true);
                    loadRequest.setPersistent(false);
                    loadRequest.putExtra("extender", extender);
                    loadRequest.putExtra("share_playlist_key", tag);
                    loadRequest.setCacheable(true);
                    try
                    {
                    	drawable = mThumbnailCacheManagerProvider.getThumbnailCacheManager().load(loadRequest);
                    }
                    catch(Exception e) { }
                }
            }
            return drawable;
        }
    
    /**
     * Builds the playlist request tag from the envelope tag, the first "dvx" link href (null when
     * absent) and the item location.
     */
    private static SharePlaylistRequestTag buildSharePlaylistTag(String envelopePlaylistShareTag, ShareResourceDescriptionItem shareItem) {
	        String dvxLink = null;
	        Iterator<Link> iterator = shareItem.getLinks().iterator();
	        do {
	            if(!iterator.hasNext())
	                break;
	            Link link = iterator.next();
	            if("dvx".equals(link.getRel())) {
	                dvxLink = link.getHref();
	                break;
	            }
	        } while(true);
	        
	        return new SharePlaylistRequestTag(envelopePlaylistShareTag, dvxLink, shareItem.getLocation());
    }
    
    /**
     * Returns the first "thumbnail" href, or null for a null list or when there is no such link.
     */
    private static String getThumbnailHref(List<Link> links)
        {
            if(links != null)
            {
                for(Iterator<Link> iterator = links.iterator(); iterator.hasNext();)
                {
                    Link link = iterator.next();
                    if("thumbnail".equals(link.getRel()))
                        return link.getHref();
                }
            }
            return null;
        }

    /**
     * Makes one wearable page showing the bitmap as both the big picture and the big large icon.
     * The shared extender is applied to each page.
     */
    private Notification buildBigPictureNotification(final NotificationCompat.WearableExtender extender, Bitmap bitmap) {
        NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
        pictureStyle.bigPicture(bitmap);
        pictureStyle.bigLargeIcon(bitmap);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setStyle(pictureStyle).extend(extender);
        return builder.build();
    }
    
    /**
     * True only for type "file" with subtype "video", compared case-insensitively.
     */
    private static boolean isVideoFile(ResourceGroup item)
        {
            return "file".equalsIgnoreCase(item.getType()) && "video".equalsIgnoreCase(item.getSubType());
        }

}
