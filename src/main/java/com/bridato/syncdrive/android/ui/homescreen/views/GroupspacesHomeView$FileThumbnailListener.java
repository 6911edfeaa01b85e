/*
 * Turns the result of a groupspace file search into card thumbnails and a "more" label. The
 * constructor stores the views and groupspace and passes the thumbnail plumbing to the
 * FileThumbnailLoader base class. onListLoaded does all the work, while the page and range
 * callbacks are left empty. It writes the groupspace's pending flag back from the thumbnail
 * result, and it closes page items for every list it receives.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.homescreen.containers.Groupspace;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistThumbnailHelper;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper.SDKListenerList;
import com.bridato.syncdrive.android.ui.adapters.groupspace.thumbnails.FileThumbnailLoader;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.thumbnails.ThumbnailCacheManager.OnLoadResponseListener;
import com.minonia.util.Log;

class GroupspacesHomeView$FileThumbnailListener extends FileThumbnailLoader implements CloudSdkHelper.SDKListenerList {
  private final Groupspace groupspace;
  private final ImageButton[] buttons;
  private final OnLoadResponseListener listener;
  private final TextView countText;
  private final Context context;

  /**
   * thumbnailShadowsUtils is neither stored nor passed on; the base class receives null in the
   * fifth position.
   */
  public GroupspacesHomeView$FileThumbnailListener(Context context, Log log, Groupspace groupspace, ImageButton[] buttons, ShareIconsHelper iconsHelper, TextView countText, ApiConfigManager configManager, ThumbnailShadowsUtils thumbnailShadowsUtils, ThumbnailCacheManagerProvider cacheManagerProvider, OnLoadResponseListener listener, PlaylistThumbnailHelper playlistThumbnailHelper)
  {
    super(log, configManager, cacheManagerProvider, iconsHelper, null, playlistThumbnailHelper);
    this.groupspace = groupspace;
    this.buttons = buttons;
    this.listener = listener;
    this.countText = countText;
    this.context = context;
  }

  /**
   * Left empty: only the completed list is acted on.
   */
  @Override
  public final void onPageLoaded(int pageSize, int pageLength, int currentPageIndex, IPage page)
  {
  }

  @Override
  public final void onListLoaded(int currentPageIndex, IPaginatedList list)
  {
    // Only the first page drives the thumbnails and label; lists for any other page index go
    // straight to the cleanup call at the end.
    if (currentPageIndex == 0)
    {
      IPage page = list.getCurrentPage();
      if (page != null)
      {
        new StringBuilder().append("GroupspaceThumbnailTask download thumbnail page.getIndex() - ").append(page.getIndex());

        if ((page.getItems() != null) && (page.getItems().getCount() > 0))
        {
          int count = page.getItems().getCount();
          // populateThumbnails fills the buttons from the page items. A positive return marks the
          // groupspace pending, and zero or less clears the flag.
          int position = populateThumbnails(page, count, buttons,	listener);
          groupspace.setPending(position>0);
          // More than three items shows the label formatted with count minus two, so 5 items give
          // 3. Three or fewer items hide the label and remove its background.
          if (count>3) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(context.getString(R.string.pn, new Object[] { Integer.valueOf(count - 2) }));
            countText.setScaleY(0.94F);
          } else {
            countText.setVisibility(View.GONE);
            countText.setBackgroundResource(0);
          }
        }
        // The page's items are closed whether or not they were empty. closePageItems then runs for
        // every page index, including the ones skipped above.
        if (page.getItems() != null)
          page.getItems().close();
      }
    }
    CloudSdkHelper.closePageItems(list);
  }

  @Override
  public final void onRangeChanged(int firstVisibleItem, int visibleItemCount)
  {
  }
}
