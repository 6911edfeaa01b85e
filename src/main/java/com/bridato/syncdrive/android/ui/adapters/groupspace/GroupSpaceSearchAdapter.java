/*
 * Adapter that shows IPDFileItem search results through GroupSpaceSearchViewHolder. Its
 * dependencies are injected at construction and handed to each new holder, along with one shared
 * map of search parameters. setSearchParams refills that same map, so holders already created see
 * the new values on their next bind.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class GroupSpaceSearchAdapter extends CloudSdkListAdapter {
   @Inject
   public ApiConfigManager mApiConfigManager;
   @Inject
   public Converter mConverter;
   @Inject
   public Log mLog;
   @Inject
   public ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;
   protected GroupSpaceSearchAdapter$OnItemClickListener itemClickListener;
   private final Map<String, String> searchParams;

   public GroupSpaceSearchAdapter(Context context, PackageNameHelper packageNameHelper) {
      super(context, packageNameHelper);
      // Injection must finish here, before any onCreateViewHolder call reads the injected fields.
      SyncDriveApplication.getInstance().inject(this);
      this.context = context;
      this.searchParams = new HashMap<>();
   }

   @Override
   public final void bindItem(RecyclerView.ViewHolder holder, int position, IPDItem item) {
      // Every item is cast to IPDFileItem and every holder to GroupSpaceSearchViewHolder, so any
      // other item type fails with ClassCastException. The holder is passed as both receiver and
      // argument.
      GroupSpaceSearchViewHolder searchHolder = (GroupSpaceSearchViewHolder)holder;
      searchHolder.bindFileItem(searchHolder, (IPDFileItem)item);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return GroupSpaceSearchViewHolder.create(this.context, this.mLog, this.mConverter, parent).setApiConfigManager(this.mApiConfigManager).setThumbnailCacheManagerProvider(this.mThumbnailCacheManagerProvider).setSearchParams(this.searchParams).setItemClickListener(this.itemClickListener);
   }

   public final void setSearchParams(Map<String, String> params) {
      // The map is cleared and refilled in place rather than replaced, because holders keep a
      // reference to it. A null argument leaves it empty.
      this.searchParams.clear();
      if(params != null) {
         this.searchParams.putAll(params);
      }

   }
}
