package com.bridato.syncdrive.android.ui.application;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.bridato.lcc.atp.ATPOperationFactory;
import com.bridato.lcc.dv.DVOperationFactory;
import com.bridato.lcc.mm.MMOperationFactory;
import com.bridato.lcc.osg.OSGOperationFactory;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.bridato.syncdrive.android.model.analytics.adobe.AdobeAnalytics;
import com.bridato.syncdrive.android.model.android.os.Build;
import com.bridato.syncdrive.android.model.android.os.TextUtils;
import com.bridato.syncdrive.android.model.appfeedback.AppFeedback;
import com.bridato.syncdrive.android.model.application.DefaultRepositoryManager;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.LcidChangeListener;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.application.SettingsRestoreListener;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.application.TimeChangeReceiver;
import com.bridato.syncdrive.android.model.auth.AuthenticationUIControllerImpl;
import com.bridato.syncdrive.android.model.cloudshare.ShareDtoBuilder;
import com.bridato.syncdrive.android.model.cloudshare.ShareStateUpdateService;
import com.bridato.syncdrive.android.model.cloudshare.ShareUnViewRepoCount;
import com.bridato.syncdrive.android.model.configuration.ApiConfigHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.configuration.PathsConfigHelper;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.ContentManagerFactory;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.ContentManagerFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManagerFactory;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManagerFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.RemoteFolderManagerImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.RepositoryManagerImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.SearchManagerImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.ServiceUnavailableHandler;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.UsageManagerImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.RemoteFolderManagerEx;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.impl.PlaylistDefinitionManagerImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.impl.PlaylistManagerImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.impl.RemoteFolderManagerExImpl;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlContentParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlContentParserFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlDvErrorsParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlDvErrorsParserFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFileParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFileParserFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFolderListParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFolderListParserFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFolderParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFolderParserFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlPlaylistParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlPlaylistParserFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlSummaryParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlSummaryParserFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlUserUsageParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlUserUsageParserFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.UserEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalDataEndPointImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalFileBrowserFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalFileBrowserFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.RemoteDataEndPointImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.ShareDataEndPointImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.UserEndPointImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.AllMediaScanTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.AllMediaScanTaskFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.DeletePlaylistTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.DeletePlaylistTaskFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.FavoriteAsyncTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.FavoriteAsyncTaskFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.LocalDocumentsTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.LocalDocumentsTaskFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MessageCountTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MessageCountTaskFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.NewPlayListTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.NewPlayListTaskFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PlayNowTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PlayNowTaskFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreNotificationTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreNotificationTaskFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactoryImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.UpdatePlaylistsAlbumsTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.UpdatePlaylistsAlbumsTaskFactoryImpl;
import com.bridato.syncdrive.android.model.featureset.FeatureSet;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.BackgroundLocalTaskHandlerFactory;
import com.bridato.syncdrive.android.model.gui.description.local.BackgroundLocalTaskHandlerFactoryImpl;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionFactoryImpl;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDocumentsBrowser;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDocumentsHandler;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScannerDummyImpl;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScannerImpl;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.homescreen.engine.DefaultDataSet;
import com.bridato.syncdrive.android.model.homescreen.engine.Engine;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.ContactsCog;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.CountCog;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistThumbnailHelper;
import com.bridato.syncdrive.android.model.manager.FileCacheManager;
import com.bridato.syncdrive.android.model.manager.FileCacheManagerImpl;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.bridato.syncdrive.android.model.manager.ListCacheManagerImpl;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.mappers.QueryMapperImpl;
import com.bridato.syncdrive.android.model.mm.MmConfiguration;
import com.bridato.syncdrive.android.model.nab.model.NabBatteryGlue;
import com.bridato.syncdrive.android.model.nab.util.ComparableVersion;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.osg.OsgConfiguration;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.NetworkValidator;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.NetworkValidatorImpl;
import com.bridato.syncdrive.android.model.permission.ActivityCompat;
import com.bridato.syncdrive.android.model.permission.CommonPermissionConstants;
import com.bridato.syncdrive.android.model.permission.ContextCompat;
import com.bridato.syncdrive.android.model.permission.HandlerFactory;
import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.permission.PermissionRequestFactory;
import com.bridato.syncdrive.android.model.permission.SourcePermissions;
import com.bridato.syncdrive.android.model.permission.TargetPermissions;
import com.bridato.syncdrive.android.model.thumbnails.DownloaderImpl;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.PauseableTransport;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.AlarmReceiver;
import com.bridato.syncdrive.android.model.util.BootReceiver;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.DetailFormatterImpl;
import com.bridato.syncdrive.android.model.util.FilePathHashtableHandler;
import com.bridato.syncdrive.android.model.util.FilePathHashtableHandlerDummyImpl;
import com.bridato.syncdrive.android.model.util.FilePathHashtableHandlerImpl;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.bridato.syncdrive.android.model.util.HashtableWrapperDummyImpl;
import com.bridato.syncdrive.android.model.util.HashtableWrapperImpl;
import com.bridato.syncdrive.android.model.util.MessageLooperThread;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.SdCardMountedReadOnlyReceiver;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.ToastFactoryImpl;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.marshmallow.IdleStateMonitor;
import com.bridato.syncdrive.android.model.util.marshmallow.LightIdleStateMonitor;
import com.bridato.syncdrive.android.model.util.sync.BackupService;
import com.bridato.syncdrive.android.model.util.sync.ParcelableBackupSession;
import com.bridato.syncdrive.android.model.util.sync.RemoteBackupSession;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncService;
import com.bridato.syncdrive.android.model.util.sync.SyncServiceChecker;
import com.bridato.syncdrive.android.model.util.sync.SyncUtilsTaskFactory;
import com.bridato.syncdrive.android.model.util.sync.SyncUtilsTaskFactoryImpl;
import com.bridato.syncdrive.android.model.util.sync.WaitForWifiService;
import com.bridato.syncdrive.android.model.util.sync.ZeroClickUploadService;
import com.bridato.syncdrive.android.model.util.sync.dv.DvConfiguration;
import com.bridato.syncdrive.android.model.util.sync.dv.RemoteFileManagerSyncImpl;
import com.bridato.syncdrive.android.model.util.sync.dv.RemoteFolderManagerExSyncImpl;
import com.bridato.syncdrive.android.model.util.sync.dv.RemoteFolderManagerSyncImpl;
import com.bridato.syncdrive.android.model.util.sync.dv.RepositoryManagerSyncImpl;
import com.bridato.syncdrive.android.model.util.sync.dv.SearchManagerSyncImpl;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.GlobalAtpConfiguration;
import com.minonia.cloudsdk.impl.authentication.atp.LocalAtpConfiguration;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultProvider;
import com.bridato.syncdrive.android.model.util.sync.mm.CallogsSmsManager;
import com.bridato.syncdrive.android.model.util.sync.mm.MMCountHandler;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManagerImpl;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageTypeParameters;
import com.bridato.syncdrive.android.model.util.sync.mm.MmSyncValueMigrationListener;
import com.bridato.syncdrive.android.model.util.sync.mm.Network;
import com.bridato.syncdrive.android.model.util.sync.mm.NetworkImpl;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStoreImpl;
import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager;
import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestManager;
import com.bridato.syncdrive.android.model.util.timer.BackupTimingPreferences;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidatorFactory;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidatorFactoryImpl;
import com.bridato.syncdrive.android.model.workers.FileController;
import com.bridato.syncdrive.android.model.workers.FileControllerImpl;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.bridato.syncdrive.android.model.workers.FileDownloadControllerImpl;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.AlbumsListAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.AlbumsListAdapterFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.DescriptionItemAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.DescriptionItemAdapterFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.DynamicListsPagingMechanismFactory;
import com.bridato.syncdrive.android.ui.adapters.DynamicListsPagingMechanismFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.FileDetailsListAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.FileDetailsListAdapterFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.GSMemberDetailsListAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.GSMemberDetailsListAdapterFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.IconControlAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.IconControlAdapterFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.PlayNowAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.PlayNowAdapterFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.ShareDescriptionItemAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.ShareDescriptionItemAdapterFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.ShareListPagingMechanismFactory;
import com.bridato.syncdrive.android.ui.adapters.ShareListPagingMechanismFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.ShareResourceDescriptionItemAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.ShareResourceDescriptionItemAdapterFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.ShareResourceListPagingMechanismFactory;
import com.bridato.syncdrive.android.ui.adapters.ShareResourceListPagingMechanismFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.ShareSlidesViewAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.ShareSlidesViewAdapterFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.adapters.groupspace.GroupSpaceSearchAdapter;
import com.bridato.syncdrive.android.ui.adapters.groupspace.GroupspaceContentAdapter;
import com.bridato.syncdrive.android.ui.adapters.groupspace.GroupspacesAdapter;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.atp.AtpAuthRetryActivity;
import com.bridato.syncdrive.android.ui.atp.AuthNotificationReceiver;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToPlayNowTaskFactory;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToPlayNowTaskFactoryImpl;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.DownloadTask$SdcardBroadcastReceiver;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.RestoreTask;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.RestoreTaskFactory;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.RestoreTaskFactoryImpl;
import com.bridato.syncdrive.android.ui.debug.DebugLabConfigActivity;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitorFactory;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitorFactoryImpl;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionVisitorImpl;
import com.bridato.syncdrive.android.ui.description.visitor.ShareVisitorImpl;
import com.bridato.syncdrive.android.ui.features.FeatureSetImpl;
import com.bridato.syncdrive.android.ui.feedback.FeedbackManager;
import com.bridato.syncdrive.android.ui.feedback.InAppFeedbackActivity;
import com.bridato.syncdrive.android.ui.feedback.InAppFeedbackCommentsFragment;
import com.bridato.syncdrive.android.ui.feedback.InAppFeedbackQuestionFragment;
import com.bridato.syncdrive.android.ui.gcm.GcmIntentService;
import com.bridato.syncdrive.android.ui.gcm.GcmNotificationCreator;
import com.bridato.syncdrive.android.ui.gcm.MyGcmListenerService;
import com.bridato.syncdrive.android.ui.gcm.RegistrationIntentService;
import com.bridato.syncdrive.android.ui.gui.activities.AboutActivity;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectContentActivity;
import com.bridato.syncdrive.android.ui.gui.activities.AccessCodeActivity;
import com.bridato.syncdrive.android.ui.gui.activities.AddToGroupActivity;
import com.bridato.syncdrive.android.ui.gui.activities.AllFilesActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ApplicationUpgradeActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ArtistViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.BackupActionActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ContactUploadDownloadStatusActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.DownloadStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.DummyTransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.EnterTelephoneNumber;
import com.bridato.syncdrive.android.ui.gui.activities.GetContentActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GroupSpaceInviteActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceCreateActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceManageActivity;
import com.bridato.syncdrive.android.ui.gui.activities.HelpActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ItemsBackupScreenActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MainActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MigrationStatusActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.NewAlbumActivity;
import com.bridato.syncdrive.android.ui.gui.activities.OneTouchUploadActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerDocumentsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerGridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerSongsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PictureViewActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PlayNowActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PrivacyActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileDetailInformation;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileSettings;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileViewActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ReportAbusiveContentScreenActivity;
import com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity;
import com.bridato.syncdrive.android.ui.gui.activities.RoamingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SearchActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SetDefaultMessagingAppQuestionActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SongsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashLogoActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashMCTLogoActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.UpgradeActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadDownloadStatusActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadMediaActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.VideoViewActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WebViewActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WelcomeActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WhatsNewActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.AlertActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CardRemovalWarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DeleteSingleFileDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NoContentWarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningButtonsActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileActionFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeletePlaylistActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeletePlaylistActionFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileActionFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FavoriteFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FavoriteFileActionFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.NewAlbumPlaylistActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.NewAlbumPlaylistActionFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveDetailsActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveDetailsActionFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveSharedPlaylistInfoActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveSharedPlaylistInfoActionFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoActionFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsActionFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileAction$UploadBroadcastReceiver;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileActionFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.MmNotificationHandlerFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.MmNotificationHandlerFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.NotificationHandlerFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.NotificationHandlerFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.RestoreTaskListenerImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.filedetails.DetailsActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.groupSpace.MembersDetailsActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.AboutFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.AlbumArtDataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.AlbumArtHeaderFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.AppVersionFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.ContactsFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.CursorDataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragShareHelper;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceBrowsingFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceListFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.HomeScreenFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.IncompatibleAppFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.MessageBoardFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreActionFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreAppListFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreFolderFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreScannerFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.ShareDetailFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.ShareMetaDataFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.SlidingMenuFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.StorageMeterFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.ToolsFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.UpgradeFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.UploadMediaFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.WaitingForWifiFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.bridato.syncdrive.android.ui.gui.views.FilesFactory;
import com.bridato.syncdrive.android.ui.gui.views.FilesFactoryImpl;
import com.bridato.syncdrive.android.ui.homescreen.HomeAdapterFactory;
import com.bridato.syncdrive.android.ui.homescreen.HomeAdapterFactoryImpl;
import com.bridato.syncdrive.android.ui.homescreen.views.AlbumView;
import com.bridato.syncdrive.android.ui.music.MusicManager;
import com.bridato.syncdrive.android.ui.music.MusicManagerImpl;
import com.bridato.syncdrive.android.ui.musicplayer.MiniMusicPlayerFragment;
import com.bridato.syncdrive.android.ui.musicplayer.MusicIntentReceiver;
import com.bridato.syncdrive.android.ui.musicplayer.MusicPlayerFragment;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;
import com.bridato.syncdrive.android.ui.musicplayer.RecentlyPlayedSongsFragment;
import com.bridato.syncdrive.android.ui.nab.AppUpdateActivity;
import com.bridato.syncdrive.android.ui.nab.ContactCardActivity;
import com.bridato.syncdrive.android.ui.nab.ContactSearchResultsActivity;
import com.bridato.syncdrive.android.ui.nab.ContactSnapshotFoundActivity;
import com.bridato.syncdrive.android.ui.nab.EditContactCardActivity;
import com.bridato.syncdrive.android.ui.nab.NabInviteActivity;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsContactAccountActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;
import com.bridato.syncdrive.android.ui.nab.TermsOfService;
import com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsViewPager;
import com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.fragments.CreateGroupDialog;
import com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsEmailDialog;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsIntervalDialog;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsNetworkDialog;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsNotificationTypeDialog;
import com.bridato.syncdrive.android.ui.nab.fragments.ShareEditContactsFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.ShareEditGroupsFragment;
import com.bridato.syncdrive.android.ui.nab.util.DataClassesLoader;
import com.bridato.syncdrive.android.ui.nab.util.DevicemangementActivity;
import com.bridato.syncdrive.android.ui.nab.util.DownloadGlobalConfigTaskFactory;
import com.bridato.syncdrive.android.ui.nab.util.DownloadGlobalConfigTaskFactoryImpl;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactoryImpl;
import com.bridato.syncdrive.android.ui.nab.util.LocalContentsTaskFactory;
import com.bridato.syncdrive.android.ui.nab.util.LocalContentsTaskFactoryImpl;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.nativeintegration.IntentActivityManagerImpl;
import com.bridato.syncdrive.android.ui.notifications.NotificationHelper;
import com.bridato.syncdrive.android.ui.offline.VaultChangesBroadcastReceiver;
import com.bridato.syncdrive.android.ui.p2p.MCTNetworkService;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.bridato.syncdrive.android.ui.p2p.activities.ATTOverviewTransferActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.CancelRestoreActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientContentTransferActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientExitActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientInProgressActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientIpAndPortEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientPinEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferStoppedSummaryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferSummaryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerEnd;
import com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerPinActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerTransferActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTFactoryResetActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanning;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanningWifiDirect;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTSDCardPromptActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctAboutActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctLegalNotice;
import com.bridato.syncdrive.android.ui.p2p.activities.MctMdnEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctNfcSourceActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctNfcTargetActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctPrivacy;
import com.bridato.syncdrive.android.ui.p2p.activities.MctSourceIntroActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctTargetIntroActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctTermsOfService;
import com.bridato.syncdrive.android.ui.p2p.activities.MctWiFiOptionsActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ModeSelectionActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.PredatorGetStartedActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.PredatorStartActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.QRCodeGenerator;
import com.bridato.syncdrive.android.ui.p2p.activities.QRCodeGeneratorWifiDirect;
import com.bridato.syncdrive.android.ui.p2p.activities.ServerIpAndPortDisplayActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ServerTransferStoppedActivity;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherActivityEnd;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherActivityHelp;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity;
import com.bridato.syncdrive.android.ui.permission.MarshmallowPermissionHelper;
import com.bridato.syncdrive.android.ui.permission.PermissionDenyDialogFactory;
import com.bridato.syncdrive.android.ui.permission.PermissionNotificationsImpl;
import com.bridato.syncdrive.android.ui.permission.PermissionsDenyDialog;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionActivity;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;
import com.bridato.syncdrive.android.ui.receiver.AppInstalledReceiver;
import com.bridato.syncdrive.android.ui.receiver.LogoutReceiver;
import com.bridato.syncdrive.android.ui.report.abuse.ReportAbuseManager;
import com.bridato.syncdrive.android.ui.tvbeaming.chromecast.manager.CastManager;
import com.bridato.syncdrive.android.ui.tvbeaming.chromecast.manager.CastManagerImpl;
import com.bridato.syncdrive.android.ui.tvbeaming.chromecast.manager.NullCastManagerImpl;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactoryImpl;
import com.bridato.syncdrive.android.ui.util.NewAlbumHelperFactory;
import com.bridato.syncdrive.android.ui.util.NewAlbumHelperFactoryImpl;
import com.bridato.syncdrive.android.ui.util.SimStateReceiver;
import com.bridato.syncdrive.android.ui.util.ThumbnailHelperFactory;
import com.bridato.syncdrive.android.ui.util.ThumbnailHelperFactoryImpl;
import com.bridato.syncdrive.android.ui.util.WifiAnalyser;
import com.bridato.syncdrive.android.ui.util.WipeService;
import com.bridato.syncdrive.android.ui.util.groupspacehelper.GroupspaceNotificationHelper;
import com.bridato.syncdrive.android.ui.util.groupspacehelper.GroupspaceNotificationHelperImpl;
import com.minonia.android.appfeedback.io.providers.LocalStorageProvider;
import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.instrumentation.countly.CountlyImplementation;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.android.transport.http.ClientConfiguration;
import com.minonia.android.transport.http.ConnectionClient;
import com.minonia.android.transport.http.ConnectionClientFactory;
import com.minonia.android.transport.http.ConnectionClientFactoryImpl;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestHelper;
import com.minonia.android.transport.queueprogress.QueueProgressStorage;
import com.minonia.android.transport.queueprogress.QueueProgressStorageDummyImpl;
import com.minonia.android.transport.queueprogress.QueueProgressStorageImpl;
import com.minonia.auth.AuthenticationConfigurationProvider;
import com.minonia.auth.AuthenticationListener;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.auth.ConfigHelper;
import com.minonia.auth.atp.AtpPlatform;
import com.minonia.auth.cloudsdk.AtpAuthenticationManagerImpl;
import com.minonia.cloudshare.CloudShareOptionsProvider;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.api.CsConfigurationProvider;
import com.minonia.auth.WifiConnectionProvider;
import com.minonia.cloudshare.ShareStateManager;
import com.minonia.cloudshare.api.db.dao.CsDaoOperation;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudshare.contacts.ContactsWrapper;
import com.minonia.cloudshare.contacts.NativeContactsHelper;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.configs.Config;
import com.minonia.containers.DetailFormatter;
import com.minonia.containers.visitors.DescriptionVisitor;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateDatabaseHelper;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStoreImpl;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.mct.sdk.content.extraction.messages.call.CallClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.mms.MmsClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.sms.SmsClientMessageStore;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetFileBrowser;
import com.minonia.storage.HandsetStorageHandler;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.storage.configuration.DevicePropertiesImpl;
import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileInputStreamFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.ObjectInputStreamFactory;
import com.minonia.storage.factory.ObjectOutputStreamFactory;
import com.minonia.storage.factory.RandomAccessFileFactory;
import com.minonia.storage.factory.StatFsFactory;
import com.minonia.storage.factory.impl.CustomFileInputStreamFactoryImpl;
import com.minonia.storage.factory.impl.FileFactoryImpl;
import com.minonia.storage.factory.impl.FileInputStreamFactoryImpl;
import com.minonia.storage.factory.impl.FileOutputStreamFactoryImpl;
import com.minonia.storage.factory.impl.ObjectInputStreamFactoryImpl;
import com.minonia.storage.factory.impl.ObjectOutputStreamFactoryImpl;
import com.minonia.storage.factory.impl.RandomAccessFileFactoryImpl;
import com.minonia.storage.factory.impl.StatFsFactoryImpl;
import com.minonia.storage.file.manager.LocalFileManager;
import com.minonia.storage.file.manager.LocalFileManagerImpl;
import com.minonia.storage.io.StreamInputCollection;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.storage.io.StreamRandomAccessCollection;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.storage.preferences.PreferencesEndPointImpl;
import com.minonia.storage.util.Environment;
import com.minonia.syncdrive.android.nab.INabParameter;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.NabExternalAuth;
import com.minonia.syncdrive.android.nab.NabServiceFactory;
import com.minonia.syncdrive.android.nab.vox.NabServiceFactoryImpl;
import com.minonia.thumbnails.FileContentMapper;
import com.minonia.thumbnails.ImagePreviewLoader;
import com.minonia.thumbnails.LocalThumbnailsFactory;
import com.minonia.thumbnails.PictureHelper;
import com.minonia.thumbnails.ThumbnailCacheManager.Downloader;
import com.minonia.thumbnails.ThumbnailCachingConfig;
import com.minonia.thumbnails.ThumbnailConfigHelper;
import com.minonia.thumbnails.ThumbnailRetryHash;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import dagger.Module;
import dagger.Provides;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Dagger 1 module for the whole application graph. The classes in injects are the ones allowed to
 * receive member injection from this graph. A class missing from that list fails when injected, so
 * any new activity, fragment, receiver or service that injects fields must be added here.
 * Some providers serve no class of this app (ATP factories, TV platform, ...): library = true lets
 * them stay unused.
 */
@Module(injects = {SyncDriveApplication.class, SyncDrive.class, AllFilesActivity.class,
        ArtistViewPager.class, AtpAuthActivity.class, AtpAuthRetryActivity.class, BackupActionActivity.class,
        CardRemovalWarningActivity.class, ContactCardActivity.class,
        ContactsActivity.class, ContactsViewPager.class, GridActivity.class, GridListViewPager.class, HelpActivity.class,
        PrivacyActivity.class, ItemsBackupScreenActivity.class, ListActivity.class, MainActivity.class,
        MainMenuActivity.class, MusicViewPager.class, NabSettingsActivity.class, NabInviteActivity.class,
        NewAlbumActivity.class, NoContentWarningActivity.class, OneTouchUploadActivity.class,
        GetContentActivity.class, PickerGridActivity.class, PickerSongsActivity.class,
        PickerDocumentsActivity.class, PictureViewActivity.class, PlayNowActivity.class,
        RoamingActivity.class, ReportAbusiveContentScreenActivity.class, SongsActivity.class,
        SplashConnectingActivity.class, SplashLogoActivity.class, UpgradeActivity.class,
        UploadDownloadStatusActivity.class, UploadMediaActivity.class, VideoViewActivity.class, WebViewActivity.class,
        WarningActivity.class, WarningResultActivity.class, WarningButtonsActivity.class, WelcomeActivity.class,
        ApplicationUpgradeActivity.class,
        UploadMediaFragment.class, ContactsListActivity.class, ToolsActivity.class, RestoreActivity.class,
        SetDefaultMessagingAppQuestionActivity.class, ShareActivity.class, GroupsContactsListActivity.class,
        AppUpdateActivity.class,
        TermsOfService.class, ContactSearchResultsActivity.class, ContactSnapshotFoundActivity.class,
        SettingsContactAccountActivity.class, SettingsDataclassesActivity.class, MobileContentTransferIntro.class,
        ContentTransferServerPinActivity.class, QRCodeGenerator.class, QRCodeGeneratorWifiDirect.class,
        ContentTransferServerTransferActivity.class, ContentTransferServerEnd.class, ModeSelectionActivity.class,
        MctSourceIntroActivity.class, MctTargetIntroActivity.class, ClientPinEntryActivity.class,
        ClientContentTransferActivity.class, AbstractSelectContentActivity.class,
        ClientInProgressActivity.class,
        ClientTransferSummaryActivity.class, ClientTransferStoppedSummaryActivity.class,
        ClientExitActivity.class, MCTQRCodeScanning.class, MCTQRCodeScanningWifiDirect.class,
        MctNfcSourceActivity.class,
        MctNfcTargetActivity.class, ServerIpAndPortDisplayActivity.class, ClientIpAndPortEntryActivity.class,
        MctAboutActivity.class, MctTermsOfService.class, MctPrivacy.class, MctLegalNotice.class,
        MctWiFiOptionsActivity.class, ATTOverviewTransferActivity.class, PredatorStartActivity.class,
        MctMdnEntryActivity.class, PredatorGetStartedActivity.class, CancelRestoreActivity.class,
        ServerTransferStoppedActivity.class, ContactUploadDownloadStatusActivity.class, 
        MctVoucherEntryActivity.class, MctVoucherActivityHelp.class, MctVoucherActivityEnd.class, AlertActivity.class,
        DetailsActivity.class, SearchActivity.class,
        AlbumArtDataViewFragment.class, AlbumArtHeaderFragment.class, AbsContactsViewPager.class,
        ContactListFragmentCursor.class, ContactsFragment.class, DataViewFragment.class,
        WebViewFragment.class, MessageBoardFragment.class, MiniMusicPlayerFragment.class,
        MusicPlayerFragment.class, RecentlyPlayedSongsFragment.class, SettingsFragment.class,
        StorageMeterFragment.class, UpgradeFragment.class,
        WaitingForWifiFragment.class, ToolsFragment.class, RestoreFolderFragment.class,
        RestoreScannerFragment.class, RestoreActionFragment.class, RestoreAppListFragment.class,
        HomeScreenFragment.class, ShareMetaDataFragment.class, ShareDetailFragment.class,
        CursorDataViewFragment.class, GroupListFragmentCursor.class, ShareEditContactsFragment.class,
        ShareEditGroupsFragment.class, IncompatibleAppFragment.class, AboutActivity.class, AboutFragment.class,
        AppVersionFragment.class, PermissionActivity.class, MarshmallowPermissionHelper.class,
        PermissionsDenyDialog.class, PermissionDialogActivity.class, PermissionDenyDialogFactory.class,
        PermissionNotificationsImpl.class, PlaylistThumbnailHelper.class, AlbumView.class,
        SettingsDataclassesDialog.class, SettingsEmailDialog.class, SettingsIntervalDialog.class,
        SettingsNetworkDialog.class, SettingsNotificationTypeDialog.class, CreateGroupDialog.class,

        AlarmReceiver.class,
        BootReceiver.class,
        DownloadTask$SdcardBroadcastReceiver.class,
        MusicIntentReceiver.class,
        SdCardMountedReadOnlyReceiver.class,
        ServiceUnavailableHandler.AlarmReceiver.class,
        SimStateReceiver.class,
        TimeChangeReceiver.class,
        UploadFileAction$UploadBroadcastReceiver.class,
        LogoutReceiver.class,
        VaultChangesBroadcastReceiver.class,
        AppInstalledReceiver.class,
        AuthNotificationReceiver.class,

        MusicService.class,
        MCTNetworkService.class,
        SyncService.class,
        UploadQueue.UploadQueueService.class,
        DownloadQueue.DownloadQueueService.class,
        WaitForWifiService.class,
        WipeService.class,
        ZeroClickUploadService.class,
        ShareStateUpdateService.class,

        VaultProvider.class,
        CustomAlertDialog.class,


        DebugLabConfigActivity.class,
        DeleteSingleFileDialog.class,
        SelectionDialog.class,
        SlidingMenuFragment.class,

        DataClassesLoader.class,
        DevicemangementActivity.class,

        ProfileSettings.class, ProfileDetailInformation.class, AddToGroupActivity.class,
        ProfileActivity.class, ProfileViewActivity.class, EnterTelephoneNumber.class, AccessCodeActivity.class,
        EditContactCardActivity.class,

        InAppFeedbackActivity.class, InAppFeedbackQuestionFragment.class, InAppFeedbackCommentsFragment.class,
        GcmIntentService.class, GcmNotificationCreator.class, MyGcmListenerService.class,
        RegistrationIntentService.class, WifiAnalyser.class, MCTSDCardPromptActivity.class, MCTFactoryResetActivity.class, SplashMCTLogoActivity.class,

        DeleteFileAction.class,
        UploadFileAction.class,

        SettingsRequestManager.class,

        CloudSdkHelper.class, GroupspaceListFragment.class, GroupspaceCreateActivity.class, GroupspaceManageActivity.class,
        GroupspaceBrowsingActivity.class, GroupspaceBrowsingFragment.class, GroupspacesAdapter.class, GroupSpaceInviteActivity.class,
        GroupspaceContentAdapter.class, MembersDetailsActivity.class, GroupSpaceSearchAdapter.class,

        MessageManagerImpl.class,
        IdleStateMonitor.class,
        LightIdleStateMonitor.class,
        PauseableTransport.class,

        MigrationStatusActivity.class,
        WhatsNewActivity.class,
        FragShareHelper.class,
        ContactsCog.class,
        CountCog.class,
        ParcelableBackupSession.class,
        RemoteBackupSession.class,
        BackupService.class,
        BackupTimingPreferences.class,
        NotificationHelper.class

    }, library = true)
public class SyncDriveModule {

    // Source of the Context binding and of the assets, resources, package manager, system
    // services, shared preferences and string resources read below. It is also the context passed
    // to AndroidPlatformFactory.createPlatform for every Android platform built in this module.
    private final Application application;
    // Returned by provideSyncDrive and by nine interface bindings (settings restore, sync, error,
    // default repository, migration, notification creator, LCID change, authentication and
    // thumbnail cache provider), so all ten keys resolve to this one object.
    private final SyncDrive syncDrive;

    // Neither argument is checked. A null application would first fail inside a provider that
    // calls a method on it, such as provideAssetManager, and only when that binding is first
    // requested.
    public SyncDriveModule(Application application, SyncDrive syncDrive) {
        this.application = application;
        this.syncDrive = syncDrive;
    }

    // Context is bound to the Application itself, so every object built here with a Context holds
    // the application-level one and can outlive any single activity.
    @Provides
    @Singleton
    Context provideContext() {
        return application;
    }

    // Read once from the Application and cached for the graph's life; provideRoutersList is the
    // only provider in this module that asks for it.
    @Provides @Singleton
    AssetManager provideAssetManager() {
        return application.getAssets();
    }

    // The @Singleton scope adds nothing beyond the field itself: the same constructor argument is
    // returned on every call.
    @Provides
    @Singleton
    SyncDrive provideSyncDrive(){
        return syncDrive;
    }


    // Each interface is a separate Dagger key, so every type needs its own method even though the
    // object is the same. A consumer asking for any of these listener types gets the SyncDrive
    // instance passed to the constructor, and that instance must implement each interface for the
    // cast-free return to compile.
    @Provides
    @Singleton
    SettingsRestoreListener provideSettingsRestoreListener(){
        return syncDrive;
    }

    @Provides
    @Singleton
    SyncListener provideSyncListener(){
        return syncDrive;
    }

    @Provides
    @Singleton
    ErrorListener provideErrorListener(){
        return syncDrive;
    }

    @Provides
    @Singleton
    DefaultRepositoryManager provideDefaultRepositoryManager(){
        return syncDrive;
    }

    // This binding reaches MMCountHandler through provideMMCountHandler, so migration callbacks
    // from that handler land on the SyncDrive object.
    @Provides
    @Singleton
    MmSyncValueMigrationListener provideMmSyncValueMigrationListener(){
        return syncDrive;
    }

    @Provides
    @Singleton
    NotificationCreator provideNotificationCreator() {
        return syncDrive;
    }

    @Provides
    @Singleton
    LcidChangeListener provideLcidChangeListener() {
        return syncDrive;
    }

    // AtpAuthenticationManagerImpl receives this listener in provideAuthenticationManager, so
    // authentication events raised by the manager are delivered to the SyncDrive object.
    @Provides
    @Singleton
    AuthenticationListener provideAuthenticationListener() {
        return syncDrive;
    }

    // Engine receives this provider among its constructor arguments, so the home screen engine
    // gets its thumbnail cache through the SyncDrive object.
    @Provides
    @Singleton
    ThumbnailCacheManagerProvider provideThumbnailCacheManagerProvider() {
        return syncDrive;
    }

    // The many flag providers below take Resources as a parameter instead of calling
    // application.getResources() themselves; all of them resolve to this one cached instance.
    @Provides @Singleton
    Resources provideResources() {
        return application.getResources();
    }

    @Provides @Singleton
    PackageManager providePackageManager() {
        return application.getPackageManager();
    }

    // One Environment is shared by DeviceProperties and HandsetStorageHandler, the two providers
    // in this module that take it.
    @Provides @Singleton
    Environment provideEnvironment() {
        return new Environment();
    }

    // This TextUtils is the class from the model's own android.os package, not
    // android.text.TextUtils, so it is an injectable object rather than a set of static platform
    // helpers.
    @Provides @Singleton
    TextUtils provideTextUtils() {
        return new TextUtils();
    }

    // Resolves through the Resources binding and caches the Configuration object returned at first
    // use; provideDeviceProperties reads its screenLayout when that singleton is built.
    @Provides
    @Singleton
    Configuration provideConfiguration(Resources resources) {
        return resources.getConfiguration();
    }

    // Each system service is fetched from the Application context and cast to its manager type.
    // Context.getSystemService returns null for a service the device does not support, and that
    // null would be cached by the singleton and handed to every consumer.
    @Provides @Singleton
    ConnectivityManager provideConnectivityManager() {
        return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Provides @Singleton
    TelephonyManager provideTelephonyManager() {
        return (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Provides @Singleton
    AudioManager provideAudioManager() {
        return (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
    }

    @Provides @Singleton
    PowerManager providePowerManager() {
        return (PowerManager) application.getSystemService(Context.POWER_SERVICE);
    }

    // The Wi-Fi manager comes from the Application context; AutoConnectionHandler's provider takes
    // it as a parameter.
    @Provides @Singleton
    WifiManager provideWifiManager() {
        return (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
    }

    @Provides @Singleton
    AlarmManager provideAlarmManager() {
        return (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
    }

    // PermissionManager is the consumer of this binding in this module, receiving it along with
    // the permission notification implementation.
    @Provides @Singleton
    NotificationManager provideNotificationManager() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // Shared by the SMS, MMS and call client message stores, each of which reads device messages
    // through it.
    @Provides @Singleton
    ContentResolver provideContentResolver() {
        return application.getContentResolver();
    }

    // The handler receives the preferences end point both as an object and through its
    // getSharedPreferences() result, so both views come from the same PreferencesEndPoint
    // singleton. The listener argument resolves to the SyncDrive object.
    @Provides @Singleton
    MMCountHandler provideMMCountHandler(MmSyncValueMigrationListener listener, Log log, ServerMessageStore serverMessageStore, PreferencesEndPoint endPoint) {
        return new MMCountHandler(listener, log, serverMessageStore, endPoint.getSharedPreferences(), endPoint);
    }

    // The handler gets a Provider rather than the wrapper, so the wrapper is created only when the
    // handler first calls get(). Because the HashtableWrapper binding is a singleton, every get()
    // returns the same instance.
    @Provides
    @Singleton
    LocalDocumentsHandler provideLocalDocumentsHandler(Log log, LocalDocumentsBrowser localDocumentsBrowser, Provider<HashtableWrapper> hashTableWrapperProvider) {
        return new LocalDocumentsHandler(log, localDocumentsBrowser, hashTableWrapperProvider);
    }

    // Worked case: with isMctStandAlone true the dummy wrapper is returned; with false,
    // HashtableWrapperImpl. Only the chosen branch calls get(), so the other implementation is
    // never constructed, and the choice is cached for the graph's life.
    @Provides
    @Singleton
    HashtableWrapper provideHashtableWrapper(Provider<HashtableWrapperImpl> hashtableWrapperProvider, Provider<HashtableWrapperDummyImpl> systemCalendarDummyProvider, @Named("isMctStandAlone") boolean isMctStandAlone) {
        if (isMctStandAlone) {
            return systemCalendarDummyProvider.get();
        } else {
            return hashtableWrapperProvider.get();
        }
    }

    // Same selection as the hashtable wrapper: a standalone MCT build gets
    // FilePathHashtableHandlerDummyImpl, any other build FilePathHashtableHandlerImpl, and only
    // the chosen one is built.
    @Provides
    @Singleton
    FilePathHashtableHandler provideFilePathHashtableHandler(Provider<FilePathHashtableHandlerImpl> filePathHashtableHandlerProvider, Provider<FilePathHashtableHandlerDummyImpl> filePathHashtableHandlerDummyProvider, @Named("isMctStandAlone") boolean isMctStandAlone) {
        if (isMctStandAlone) {
            return filePathHashtableHandlerDummyProvider.get();
        } else {
            return filePathHashtableHandlerProvider.get();
        }
    }

    // The INabParameter argument resolves to the Client binding through the overload of
    // provideSyncManagerFactory that takes a Client, and the NabServiceFactory comes from the
    // other overload; both are singletons shared with other consumers.
    @Provides
    @Singleton
    NabManager provideNabManager(Context context, Log log, NabServiceFactory nabServiceFactory, final AuthenticationManager authenticationManager, BatteryState batteryState, INabParameter param) {
        // User id and token are asked from AuthenticationManager on every call, so NabManager sees
        // logouts and logins without being notified. Battery state reaches NabManager through a
        // NabBatteryGlue wrapper.
        NabExternalAuth listener = new SyncDriveModule$NabExternalAuthAdapter(this, authenticationManager);
        return new NabManager(context, log, nabServiceFactory, listener, new NabBatteryGlue(batteryState), param);
    }

    // Because this is a singleton, initialization, start and enabling run once, at the moment the
    // first consumer asks for AppFeedback. The steps go in order: initialize with the raw resource
    // stream and a LocalStorageProvider, then start, then enable.
    @Provides
    @Singleton
    AppFeedback provideAppFeedback(Context context, Log log) {
        AppFeedback appFeedback = new AppFeedback(log, context);
        appFeedback.initialize(context.getResources().openRawResource(R.raw.a), null, 5, new LocalStorageProvider(context, log));
        appFeedback.start();
        appFeedback.setEnabled(true);
        return appFeedback;
    }

    // Engine is built once and keeps every argument for the graph's life. ShareDataEndPoint has no
    // scope in this module, so the endpoint Engine holds is whichever instance the graph produces
    // during this call.
    @Provides
    @Singleton
    Engine provideEngine(Context context, Log log, PlaylistDefinitionManager playlistDefinitionManager, QueryMapper queryMapper,
                         VaultContract dbVaultContract, ApiConfigManager apiConfigManager, ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
                         ShareDataEndPoint shareDataEndPoint, VaultSyncManager vaultSyncManager, NabManager nabManager, SyncConfigurationPrefHelper syncConfigurationPrefHelper,
                         ServerMessageStore serverMessageStore, RemoteDescriptionFactory remoteDescriptionFactory,
                         OfflineModeManager offlineModeManager, LocalMediaScanner localMediaScanner, PlaylistManager playlistManager,
                         PackageNameHelper packageNameHelper, PermissionManager permissionManager){

        // Visibility of images, videos and music is set from three boolean resources before the
        // Engine is constructed, so the Engine receives a data set that is already configured.
        DefaultDataSet dataSet = new DefaultDataSet();
        dataSet.setImagesVisible(context.getResources().getBoolean(R.bool.H));
        dataSet.setVideosVisible(context.getResources().getBoolean(R.bool.J));
        dataSet.setMusicVisible(context.getResources().getBoolean(R.bool.I));

        Engine engine = new Engine(dataSet, context, log, playlistDefinitionManager, queryMapper, dbVaultContract, apiConfigManager, thumbnailCacheManagerProvider, shareDataEndPoint,
                vaultSyncManager, nabManager, syncConfigurationPrefHelper, serverMessageStore, remoteDescriptionFactory, offlineModeManager, localMediaScanner, playlistManager, packageNameHelper,
                permissionManager);
        return engine;
    }

    // The binding exists only under the "featureSet" qualifier; an injection point asking for a
    // plain FeatureSet finds no binding in this module.
    @Provides
    @Singleton
    @Named("featureSet")
    FeatureSet provideFeatureset(Context context, Log log) {
        return new FeatureSetImpl(context, log);
    }

    // One logger is shared by nearly every provider here, since most of them take Log as a
    // parameter.
    @Provides
    @Singleton
    Log provideLog() {
        return new LogImpl();
    }

    // Built with the string returned by provideApplicationLabel, so that string resource decides
    // which end point is created; it is read once and the singleton keeps the result.
    @Provides
    @Singleton
    PreferencesEndPoint providePreferencesEndPoint(Context context, @Named("applicationLabel") String applicationLabel) {
        return new PreferencesEndPointImpl(context, applicationLabel);
    }

    // Interface-to-implementation binding: the graph builds ListCacheManagerImpl through its
    // injectable constructor and this method exposes it under the interface. The @Singleton here
    // caches the first instance under the interface key even if the implementation class has no
    // scope of its own. The many one-line providers below follow the same pattern.
    @Provides
    @Singleton
    ListCacheManager provideListCacheManager(ListCacheManagerImpl listCacheManagerImpl) {
        return listCacheManagerImpl;
    }

    @Provides
    @Singleton
    FileCacheManager provideFileCacheManager(FileCacheManagerImpl fileCacheManager) {
        return fileCacheManager;
    }

    //region authentication related providers

    @Provides
    @Singleton
    AuthenticationStorage provideAuthenticationStorage(Context context, Log log, @Named("refreshAuthEnabled") boolean isRefreshAuthEnabled) {
        // The same refreshAuthEnabled flag, read once from a boolean resource, also goes to
        // AtpAuthenticationManagerImpl, so storage and manager always agree on it.
        return new AuthenticationStorage(context, log, isRefreshAuthEnabled);
    }

    // ConfigHelper and ThumbnailConfigHelper are both served by the graph's ApiConfigHelper, which
    // must implement both interfaces.
    @Provides @Singleton
    ConfigHelper provideConfigHelperProvider(ApiConfigHelper apiConfigHelper) {
        return apiConfigHelper;
    }

    @Provides
    @Singleton
    ThumbnailConfigHelper provideThumbnailConfigHelperProvider(ApiConfigHelper apiConfigHelper) {
        return apiConfigHelper;
    }

    // Every AtpPlatform in this module (global, local, mm, osg, dv and tv) and ShareManager take
    // this provider, so they all draw authentication settings from this one adapter.
    @Provides  @Singleton
    AuthenticationConfigurationProvider provideAtpConfigurationProvider(final Client client, final ApiConfigManager apiConfigManager) {

        // Each getter reads from Client at call time, so the values come from current
        // configuration rather than being copied when this provider is built.
        AuthenticationConfigurationProvider authenticationConfigurationProvider = new SyncDriveModule$ClientAuthenticationConfigurationProvider(this, client, apiConfigManager);

        return authenticationConfigurationProvider;
    }

    // screenLayout is read from the cached Configuration when this singleton is built and is not
    // refreshed afterwards. The boolean resource passed last is the same one behind the
    // "tablet_ui" flag.
    @Provides
    @Singleton
    DeviceProperties provideDeviceProperties(Context context, Log log, Environment environment, StatFsFactory statFsFactory, Configuration configuration, Resources resources) {
        return new DevicePropertiesImpl(context, log, environment, statFsFactory, configuration.screenLayout, resources.getBoolean(R.bool.bb));
    }

    // First link of the global chain: the Android platform is built from the "globalAtp"
    // configuration; provideGlobalAtpPlatform wraps it, and provideGlobalAtpOperationFactory pairs
    // the wrapper with the same configuration.
    @Provides @Named("globalAtpAndroid") @Singleton
    Platform provideGlobalAtpAndroidPlatform(@Named("globalAtp") com.bridato.lcc.platform.Configuration configuration) {
        return AndroidPlatformFactory.createPlatform(application, configuration);
    }

    // "globalAtp" names both a Platform and a Configuration; Dagger keys bindings by type plus
    // qualifier, so the two do not clash, and an injection point must use the right pair.
    @Provides @Named("globalAtp") @Singleton
    Platform provideGlobalAtpPlatform(@Named("globalAtpAndroid") final Platform tr, Log log, AuthenticationConfigurationProvider atpConfigurationProvider) {
        return new AtpPlatform(log, tr, atpConfigurationProvider);
    }

    // The local chain does in one method what the global chain does in two: its Android platform
    // is created inline and is not exposed as a binding of its own.
    @Provides @Named("localAtp") @Singleton
    Platform provideLocalAtpPlatform(@Named("localAtp") com.bridato.lcc.platform.Configuration configuration, Log log, AuthenticationConfigurationProvider atpConfigurationProvider) {
        return new AtpPlatform(log, AndroidPlatformFactory.createPlatform(application, configuration), atpConfigurationProvider);
    }

    // The ATP settings are the cloud SDK's own (global and local server), read from its shared
    // object, which must have been created first.
    @Provides @Named("globalAtp") @Singleton
    com.bridato.lcc.platform.Configuration provideGlobalAtpConfiguration(Log log) {
        // getInstance runs when a consumer first needs this configuration, not when the module is
        // created, so the shared object only has to exist by that first request.
        ICloudSDKShareObject sdk = CloudSDKShareObjectImpl.getInstance();
        return new GlobalAtpConfiguration(sdk.getConfigurationManager().getConfigManager(), log, sdk.getClient());
    }

    // Same source and arguments as the global configuration; only the configuration class differs.
    @Provides @Named("localAtp") @Singleton
    com.bridato.lcc.platform.Configuration provideLocalAtpConfiguration(Log log) {
        ICloudSDKShareObject sdk = CloudSDKShareObjectImpl.getInstance();
        return new LocalAtpConfiguration(sdk.getConfigurationManager().getConfigManager(), log, sdk.getClient());
    }

    @Provides
    @Singleton
    LocalDataEndPoint provideLocalDataEndPoint(LocalDataEndPointImpl localDataEndPoint) {
        return localDataEndPoint;
    }

    // Two String bindings exist, told apart only by their qualifiers; a plain String request has
    // no binding here.
    @Provides
    @Named("applicationDebugFile")
    @Singleton
    String provideApplicationDebugFile() {
        return application.getString(R.string.aw);
    }

    @Provides
    @Named("applicationLabel")
    @Singleton
    String provideApplicationLabel() {
        return application.getString(R.string.ax);
    }

    // Each boolean flag is read from resources once and cached by its singleton, so a resource
    // value that varies by device configuration is fixed at whatever it was on first request.
    @Provides
    @Named("quietOfflineMode")
    @Singleton
    boolean provideQuietOfflineMode(Resources resources) {
        return resources.getBoolean(R.bool.aJ);
    }

    @Provides
    @Named("refreshAuthEnabled")
    @Singleton
    boolean provideRefreshAuthEnabled(Resources resources) {
        return resources.getBoolean(R.bool.aM);
    }

    @Provides
    @Named("wizardFlowEnabled")
    @Singleton
    boolean provideWizardFlowEnabled(Resources resources) {
        return resources.getBoolean(R.bool.bl);
    }

    @Provides
    @Named("reAuthenticateEndpoint")
    @Singleton
    boolean provideReAuthenticateEndpoint(Resources resources) {
        return resources.getBoolean(R.bool.aL);
    }

    // Unscoped: each injection receives whatever UserEndPointImpl the graph produces, and this
    // method adds no caching of its own.
    @Provides
    UserEndPoint provideUserEndPoint(final UserEndPointImpl userEndPoint) {
        return userEndPoint;
    }

    // The manager receives the SyncDrive object as AuthenticationListener, the ApiConfigHelper as
    // ConfigHelper, and the same refresh flag as AuthenticationStorage. As a singleton it is
    // shared by NabManager, the settings and share managers, AuthenticationHelper and
    // ReportAbuseManager.
    @Provides @Singleton
    AuthenticationManager provideAuthenticationManager(Log log,
                                                       ConfigHelper configHelper, AuthenticationListener authenticationListener, final WifiStatusProvider wifiStatusProvider, AuthenticationStorage authenticationStorage, AuthenticationUIControllerImpl authenticationUIControllerImpl, @Named("refreshAuthEnabled") boolean isRefreshAuthEnabled) {
        WifiConnectionProvider wifiConnectionProvider = new SyncDriveModule$WifiConnectionAdapter(this, wifiStatusProvider);

        return new AtpAuthenticationManagerImpl(log, configHelper, authenticationListener, authenticationStorage, authenticationUIControllerImpl, isRefreshAuthEnabled);
    }

    // Unscoped: each injection calls Calendar.getInstance() again, so every consumer gets a fresh
    // Calendar set to the time of its own injection, in the default time zone and locale.
    @Provides
    Calendar provideCalendar() {
        return Calendar.getInstance();
    }

    @Provides
    @Singleton
    FileController provideFileController(FileControllerImpl fileController) {
        return fileController;
    }

    @Provides
    @Singleton
    MessageManager provideMessageManager(MessageManagerImpl messageManager) {
        return messageManager;
    }

    // The folder manager comes from the "non-sync" binding, which resolves to
    // RemoteFolderManagerImpl; this singleton keeps that one instance for the graph's life.
    @Provides
    @Singleton
    SettingsRequestManager provideSettingsRequestManager(Context context, Log log, PreferencesEndPoint preferences,
                                                         AuthenticationManager authenticationManager, ApiConfigManager configManager,
                                                         Client client, MobileContentTransfer mobileContentTransfer,
                                                         @Named("non-sync") RemoteFolderManager remoteFolderManager, PermissionManager permissionManager ) {
        SettingsRequestManager temp = new SettingsRequestManager(context, log, preferences, authenticationManager, configManager, client, mobileContentTransfer,
                remoteFolderManager, permissionManager);
        return temp;
    }

    // Takes the SettingsRequestManager singleton, so settings requests and settings management
    // share one request manager and one MobileContentTransfer.
    @Provides @Singleton
    SettingsManager provideSettingsManager(SettingsRequestManager settingsRequestManager, Log log, Context context,
                                           MobileContentTransfer tr, ApiConfigManager configManager, AuthenticationManager authenticationManager, Converter converter) {
        return new SettingsManager(settingsRequestManager, log, context, tr, configManager, authenticationManager, converter );
    }


    @Provides
    @Singleton
    QueryMapper provideQueryMapper(QueryMapperImpl queryMapperImpl) {
        return queryMapperImpl;
    }

    // ServerMessageStoreImpl is shared through this key by MMCountHandler, Engine and each
    // CallogsSmsManager.
    @Provides
    @Singleton
    ServerMessageStore provideServerMessageStore(ServerMessageStoreImpl serverMessageStore) {
        return serverMessageStore;
    }

    @Provides @Singleton
    Network provideNetwork(NetworkImpl network) {
        return network;
    }


    //region data storage related providers

    @Provides
    @Singleton
    UsageManager provideUsageManager(UsageManagerImpl usageManagerImpl) {
        return usageManagerImpl;
    }

    // Storage, DataStorage and the two stream factories are singletons, so every
    // LocalFileManagerImpl built here shares them even though the manager itself is new each time.
    @Provides
    LocalFileManager provideLocalFileManager(final Log log, final Storage storage, final DataStorage dataStorage, final FileOutputStreamFactory fileOutputStreamFactory, final RandomAccessFileFactory randomAccessFileFactory, Build build) {
        // The last flag compares the release name with "2.2.1" part by part, numbers by value:
        // "2.1" gives true; "4.4" and "10" give false. The manager is unscoped,
        // so each injection builds a new one.
        return new LocalFileManagerImpl(log, storage, dataStorage, fileOutputStreamFactory, randomAccessFileFactory, new ComparableVersion(Build.getVersion().getRelease()).compareTo(new ComparableVersion("2.2.1")) < 0);
    }

    //endregion


    // region MM related providers

    @Provides
    @Named("mm")
    @Singleton
    Platform provideMmPlatform(@Named("mmAndroid") final Platform tr, Log log, AuthenticationConfigurationProvider atpConfigurationProvider) {
        return new AtpPlatform(log, tr, atpConfigurationProvider);
    }

    // The MM Android platform is built from MmConfiguration and cached; only provideMmPlatform
    // consumes it in this module.
    @Provides
    @Named("mmAndroid") @Singleton
    Platform provideMmAndroidPlatform(final MmConfiguration configuration) {
        return AndroidPlatformFactory.createPlatform(application, configuration);
    }

    // Opens the private preferences file "messageManager". The "mm" qualifier is shared with the
    // MM Platform, but the two differ by type, so their keys stay distinct.
    @Provides
    @Named("mm") @Singleton
    SharedPreferences provideMessageManagerSharedPreferences() {
        return application.getSharedPreferences("messageManager", Context.MODE_PRIVATE);
    }

    //endregion

    //region cloud share related providers

    @Provides
    @Singleton
    ShareStateManager provideShareStateManager(Log log, Context context, DataStorage dataStorage, PreferencesEndPoint preferencesEndPoint, FileFactory fileFactory, final ApiConfigManager apiConfigManager) {
        // The flag is read from ApiConfigManager on each call, so a changed config applies
        // without rebuilding the manager. The Intent passed in targets ShareStateUpdateService.
        CloudShareOptionsProvider listener = new SyncDriveModule$CloudShareOptions(this, apiConfigManager);

        ShareStateManager shareStateManager = new ShareStateManager(log, context, dataStorage, preferencesEndPoint,
                fileFactory, listener, new Intent(context, ShareStateUpdateService.class));

        return shareStateManager;
    }

    @Provides
    @Singleton
    ShareManager provideShareManager(Log log, Context context,
                                     AuthenticationManager authenticationManager,
                                     ShareStateManager shareStateManager,
                                     AuthenticationConfigurationProvider authenticationConfigurationProvider,
                                     final ApiConfigManager apiConfigManager,
                                     HttpRequestHelper httpRequestHelper,
                                     ShareDtoBuilder shareDtoBuilder,
                                     DetailFormatter detailFormatter,
                                     final Client client) {
        // The options adapter is built over ApiConfigManager and Client and is created here rather
        // than bound, so ShareManager is its only holder.
        CsConfigurationProvider listener = new SyncDriveModule$CsConfiguration(this, apiConfigManager, client);

        // A new CsDaoOperation is made for this manager only; since ShareManager is a singleton,
        // one DAO exists per graph through this path.
        ShareManager shareManager = new ShareManager(log, context, authenticationManager, shareStateManager,
                authenticationConfigurationProvider, listener, httpRequestHelper, shareDtoBuilder,
                new CsDaoOperation(context, log), detailFormatter);

        return shareManager;
    }


    // Resolves to the graph's ShareDtoBuilder, the same type ShareManager receives directly.
    @Provides
    @Singleton
    CsDtoBuilder provideCsDtoBuilder(ShareDtoBuilder shareDtoBuilder) {
        return shareDtoBuilder;
    }

    // The double-brace form builds an anonymous HashMap subclass with exactly three entries, CALL,
    // SMS and MMS, each holding its named parameters object; a lookup for any other MessageType
    // returns null.
    @Provides @Singleton
    Map<MessageType, MessageTypeParameters> provideMessageTypeParametersMap(@Named("call") final MessageTypeParameters call,
                                                                            @Named("sms") final MessageTypeParameters sms,
                                                                            @Named("mms") final MessageTypeParameters mms) {
        return new HashMap<MessageType, MessageTypeParameters>() {{
            put(MessageType.CALL, call);
            put(MessageType.SMS, sms);
            put(MessageType.MMS, mms);
        }};
    }

    // The page sizes are passed as Providers, not values, so MessageTypeParameters can obtain a
    // current size on each get() instead of one fixed at construction.
    @Provides
    @Named("mms") @Singleton
    MessageTypeParameters provideMmsMessageTypeParameters(final MmsClientMessageStore clientMms,
                                                          @Named("mms") final MessageStateStore mmsStateStore,
                                                          @Named("mmsDelete") Provider<Integer> mmsDeletePageSize,
                                                          @Named("mmsImport") Provider<Integer> mmsImportPageSize) {
        return new MessageTypeParameters(clientMms, mmsStateStore, mmsDeletePageSize, mmsImportPageSize);
    }

    // Unscoped: every Provider.get() calls ApiConfigManager again. If the configured MMS delete
    // page size changes after the MMS parameters are built, the next get() returns the new value.
    @Provides
    @Named("mmsDelete")
    Integer provideMmsDeletePageSize(final ApiConfigManager apiConfigManager) {
        return apiConfigManager.getMmsDeletePageSize();
    }

    @Provides
    @Named("mmsImport")
    Integer provideMmsImportPageSize(final ApiConfigManager apiConfigManager) {
        return apiConfigManager.getMmsImportPageSize();
    }

    // The SMS delete and import sizes feed the "sms" parameters and follow the same re-read-on-get
    // rule as the MMS ones.
    @Provides
    @Named("smsDelete")
    Integer provideSmsDeletePageSize(final ApiConfigManager apiConfigManager) {
        return apiConfigManager.getSmsDeletePageSize();
    }

    @Provides
    @Named("smsImport")
    Integer provideSmsImportPageSize(final ApiConfigManager apiConfigManager) {
        return apiConfigManager.getSmsImportPageSize();
    }

    // The call delete and import sizes feed the "call" parameters in the same way.
    @Provides
    @Named("callDelete")
    Integer provideCallDeletePageSize(final ApiConfigManager apiConfigManager) {
        return apiConfigManager.getCallDeletePageSize();
    }

    @Provides
    @Named("callImport")
    Integer provideCallImportPageSize(final ApiConfigManager apiConfigManager) {
        return apiConfigManager.getCallImportPageSize();
    }

    // Built from the SMS client store, the "sms" state store and the two SMS page-size providers;
    // the call and MMS variants have the same shape.
    @Provides
    @Named("sms") @Singleton
    MessageTypeParameters provideSmsMessageTypeParameters(final SmsClientMessageStore clientSms,
                                                          @Named("sms") MessageStateStore smsStateStore,
                                                          @Named("smsDelete") Provider<Integer> smsDeletePageSize,
                                                          @Named("smsImport") Provider<Integer> smsImportPageSize) {
        return new MessageTypeParameters(clientSms, smsStateStore, smsDeletePageSize, smsImportPageSize);
    }

    @Provides
    @Named("call") @Singleton
    MessageTypeParameters provideCallMessageTypeParameters(final CallClientMessageStore clientCall,
                                                           @Named("call") MessageStateStore callStateStore,
                                                           @Named("callDelete") Provider<Integer> callDeletePageSize,
                                                           @Named("callImport") Provider<Integer> callImportPageSize) {
        return new MessageTypeParameters(clientCall, callStateStore, callDeletePageSize, callImportPageSize);
    }

    // Each message type has its own helper and state store, so call, SMS and MMS state never share
    // a store; the three methods differ only in their qualifier and helper.
    @Provides
    @Named("call") @Singleton
    MessageStateStore provideCallMessageStateStore(Log log,
                                                   @Named("call") MessageStateDatabaseHelper callMessageStateDatabaseHelper,
                                                   ApiConfigManager apiConfigManager) {
        apiConfigManager.getDatabaseBatchSize();
        return new MessageStateStoreImpl(log, callMessageStateDatabaseHelper);
    }

    @Provides
    @Named("sms") @Singleton
    MessageStateStore provideSmsMessageStateStore(Log log,
                                                  @Named("sms") MessageStateDatabaseHelper smsMessageStateDatabaseHelper,
                                                  ApiConfigManager apiConfigManager) {
        apiConfigManager.getDatabaseBatchSize();
        return new MessageStateStoreImpl(log, smsMessageStateDatabaseHelper);
    }

    @Provides
    @Named("mms") @Singleton
    MessageStateStore provideMmsMessageStateStore(Log log,
                                                  @Named("mms") MessageStateDatabaseHelper mmsMessageStateDatabaseHelper,
                                                  ApiConfigManager apiConfigManager) {
        apiConfigManager.getDatabaseBatchSize();
        return new MessageStateStoreImpl(log, mmsMessageStateDatabaseHelper);
    }

    // The helpers are unscoped and are built with the Application directly, tagged "call", "sms"
    // or "mms". In this module each is consumed only by its singleton state store, so one helper
    // per type is created through that path.
    @Provides
    @Named("call")
    MessageStateDatabaseHelper provideCallMessageStateDatabaseHelper(Log log) {
        return new MessageStateDatabaseHelper(application, "call");
    }

    @Provides
    @Named("sms")
    MessageStateDatabaseHelper provideSmsMessageStateDatabaseHelper(Log log) {
        return new MessageStateDatabaseHelper(application, "sms");
    }

    @Provides
    @Named("mms")
    MessageStateDatabaseHelper provideMmsMessageStateDatabaseHelper(Log log) {
        return new MessageStateDatabaseHelper(application, "mms");
    }

    //region http related providers


    @Provides
    @Singleton
    HttpRequest provideHttpRequest(Log log, ConnectionClientFactory connectionClientFactory,
                                   ClientConfiguration clientConfiguration, NetworkStatusProvider networkStatusProvider,
                                   AuthenticationHelper authenticationHelper, DebugProperties debugProperties,
                                   OfflineModeManager offlineModeManager, @Named("isMctStandAlone") boolean isMctStandAlone) {
        // The request object calls createConnectionClient() itself instead of taking the
        // ConnectionClient binding, and passes isMctStandAlone through along with the other fixed
        // arguments.
        return new HttpRequest(log, connectionClientFactory.createConnectionClient(), networkStatusProvider, clientConfiguration,
                authenticationHelper, isMctStandAlone, DebugProperties.isDebugEnabled(false), 443, 30000, 1000, 7, "X-Vault-Response-Transformation");
    }

    // An adapter over Client and Log, built once; HttpRequest receives it as its client
    // configuration.
    @Provides
    @Singleton
    ClientConfiguration provideClientConfiguration(final Log log, final Client client) {
        return new SyncDriveModule$ClientHeadersConfiguration(this, client, log);
    }

    @Provides
    @Singleton
    AuthenticationHelper provideAuthenticationHelper(final AuthenticationManager authenticationManager) {
        // Adapter that lets the transport layer reach the authentication state without depending
        // on AuthenticationManager. Each call passes through to the manager.
        return new SyncDriveModule$ManagerAuthenticationHelper(this, authenticationManager);
    }

    // Consumed by ConnectionClientFactory and ShareManager, both of which therefore reach
    // authentication through the AuthenticationHelper adapter.
    @Provides
    @Singleton
    HttpRequestHelper provideHttpRequestHelper(Log log, AuthenticationHelper authenticationHelper) {
        return new HttpRequestHelper(log, authenticationHelper);
    }

    @Provides
    @Singleton
    NetworkStatusProvider provideNetworkStatusProvider(final OfflineModeManager offlineModeManager,
                                                       final WifiStatusProvider wifiStatusProvider) {
        // Online means that the manager does not report offline mode; connectivity comes from
        // WifiStatusProvider on each call.
        return new SyncDriveModule$OfflineModeNetworkStatusProvider(this, offlineModeManager, wifiStatusProvider);
    }

    // Both network status providers use the same method name; Dagger keys bindings by return type
    // and qualifier, not by method name, so the transport and thumbnails interfaces get separate
    // bindings.
    @Provides
    @Singleton
    com.minonia.thumbnails.NetworkStatusProvider provideNetworkStatusProvider(final OfflineModeManager offlineModeManager) {
        // The thumbnails library's own interface: online only while the manager reports an
        // active account in the ALL_PASS stage.
        return new SyncDriveModule$ThumbnailsNetworkStatusProvider(this, offlineModeManager);
    }

    // Takes the transport NetworkStatusProvider, not the thumbnails one, so the connection layer
    // sees offline mode and Wi-Fi status through the adapter built in the first
    // provideNetworkStatusProvider.
    @Provides
    @Singleton
    ConnectionClientFactory provideConnectionClientFactory(Log log,
                                                           NetworkStatusProvider networkStatusProvider, HttpRequestHelper httpRequestHelper, DebugProperties debugProperties) {
        return new ConnectionClientFactoryImpl(log, networkStatusProvider, httpRequestHelper, DebugProperties.isDebugEnabled(false), 30000);
    }

    // A singleton ConnectionClient from the factory; HttpRequest builds its client through its own
    // factory call, so it does not draw on this binding.
    @Provides
    @Singleton
    ConnectionClient provideConnectionClient(ConnectionClientFactory connectionClientFactory) {
        return connectionClientFactory.createConnectionClient();
    }


    // Unscoped: each injection calls createRemoteFileManager again and gets a manager built from
    // the factory with the given flags. The two overloads of this method are told apart by their
    // "non-sync" and "sync" qualifiers.
    @Provides
    @Named("non-sync")
    RemoteFileManager provideRemoteFileManager(Resources resources, RemoteFileManagerFactory fileManagerFactory, @Named("isMctStandAlone") boolean isMctStandAlone) {
        return fileManagerFactory.createRemoteFileManager(null, true, resources.getBoolean(R.bool.z), isMctStandAlone);
    }

    @Provides
    @Named("sync")
    RemoteFileManager provideRemoteFileManager(RemoteFileManagerSyncImpl remoteFileManagerSync) {
        return remoteFileManagerSync;
    }

    // OSG chain: the wrapper is built over the "osgAndroid" platform, and OSGOperationFactory
    // pairs it with the same OsgConfiguration.
    @Provides @Named("osg") @Singleton
    Platform provideOsgPlatform(@Named("osgAndroid") final Platform tr, Log log, AuthenticationConfigurationProvider atpConfigurationProvider) {
        return new AtpPlatform(log, tr, atpConfigurationProvider);
    }

    @Provides @Named("osgAndroid") @Singleton
    Platform provideOsgAndroidPlatform(OsgConfiguration configuration) {

        return AndroidPlatformFactory.createPlatform(application, configuration);
    }

    @Provides
    @Singleton
    PlaylistManager providePlaylistManager(PlaylistManagerImpl playlistManager) {
        return playlistManager;
    }

    @Provides
    @Singleton
    Downloader provideDownloader(DownloaderImpl downloader) {
        return downloader;
    }


    // Unscoped, like the remote data endpoint below, so each injection receives whatever
    // ShareDataEndPointImpl the graph produces at that moment.
    @Provides
    ShareDataEndPoint provideShareDataEndPoint(ShareDataEndPointImpl shareDataEndPoint) {
        return shareDataEndPoint;
    }

    @Provides
    RemoteDataEndPoint provideRemoteDataEndPoint(RemoteDataEndPointImpl remoteDataEndPoint) {
        return remoteDataEndPoint;
    }


    // Resolves to the LocalMediaScanner singleton; in a standalone MCT build that is the dummy
    // scanner, which then receives the upload callbacks.
    @Provides
    @Singleton
    UploadQueue.OnMediaUploadListener provideMediaUploadListener(LocalMediaScanner localMediaScanner) {
        return localMediaScanner;
    }

    // Worked case: isMctStandAlone true returns LocalMediaScannerDummyImpl, false returns
    // LocalMediaScannerImpl, and only the chosen one is built.
    @Provides
    @Singleton
    LocalMediaScanner provideLocalMediaScanner(Provider<LocalMediaScannerImpl> localMediaScannerImpl,
                                               Provider<LocalMediaScannerDummyImpl> localMediaScannerDummyImpl,
                                               @Named("isMctStandAlone") boolean isMctStandAlone) {
        if (isMctStandAlone) {
            return localMediaScannerDummyImpl.get();
        } else {
            return localMediaScannerImpl.get();
        }
    }

    // In a standalone MCT build a no-argument dummy storage is used; otherwise
    // QueueProgressStorageImpl with the Application context and log.
    @Provides
    @Singleton
    QueueProgressStorage provideQueueProgressStorage(Log log, Context context, @Named("isMctStandAlone") boolean isMctStandAlone) {
        return isMctStandAlone ? new QueueProgressStorageDummyImpl() : new QueueProgressStorageImpl(context, log);
    }

    @Provides
    @Singleton
    PlaylistDefinitionManager providePlaylistDefinitionManager(PlaylistDefinitionManagerImpl playlistDefinitionManager) {
        return playlistDefinitionManager;
    }

    @Provides
    @Named("non-sync")
    RemoteFolderManager provideRemoteFolderManager(RemoteFolderManagerImpl remoteFolderManagerImpl) {
        return remoteFolderManagerImpl;
    }

    @Provides
    @Named("sync")
    RemoteFolderManager provideRemoteFolderManager(RemoteFolderManagerSyncImpl remoteFolderManagerSyncImpl) {
        return remoteFolderManagerSyncImpl;
    }

    // Worked case: standalone builds return DummyTransferStatusActivityUtils for both "download"
    // and "upload", but each qualified key caches its own result, so the two keys may hold
    // separate instances.
    @Provides
    @Named("download") @Singleton
    TransferStatusActivityUtils provideTransferStatusActivityUtilsForDownload(Provider<DownloadStatusActivityUtils> downloadStatusActivityUtilsProvider, Provider<DummyTransferStatusActivityUtils> dummyTransferStatusActivityUtilsProvider, @Named("isMctStandAlone") boolean isMctStandAlone) {
        if (isMctStandAlone) {
            return dummyTransferStatusActivityUtilsProvider.get();
        } else {
            return downloadStatusActivityUtilsProvider.get();
        }
    }

    @Provides
    @Named("upload") @Singleton
    TransferStatusActivityUtils provideTransferStatusActivityUtilsForUpload(Provider<UploadStatusActivityUtils> uploadStatusActivityUtilsProvider, Provider<DummyTransferStatusActivityUtils> dummyTransferStatusActivityUtilsProvider, @Named("isMctStandAlone") boolean isMctStandAlone) {
        if (isMctStandAlone) {
            return dummyTransferStatusActivityUtilsProvider.get();
        } else {
            return uploadStatusActivityUtilsProvider.get();
        }
    }

    @Provides
    @Singleton
    IntentActivityManager provideIntentActivityManager(IntentActivityManagerImpl intentActivityManagerImpl) {
        return intentActivityManagerImpl;
    }

    // Neither "dv" nor "dvAndroid" is scoped, so each injection of the "dv" Platform builds a new
    // AtpPlatform over a new Android platform. DVOperationFactory is a singleton, so it triggers
    // that pair once.
    @Provides @Named("dv")
    Platform provideDvPlatform(@Named("dvAndroid") final Platform tr, Log log, AuthenticationConfigurationProvider atpConfigurationProvider) {
        return new AtpPlatform(log, tr, atpConfigurationProvider);
    }

    @Provides @Named("dvAndroid")
    Platform provideDvAndroidPlatform(final DvConfiguration configuration) {
        return AndroidPlatformFactory.createPlatform(application, configuration);
    }

    // The "tv" wrapper is unscoped and built anew on each injection, while the underlying
    // "tvAndroid" platform is a singleton shared by every wrapper.
    @Provides @Named("tv")
    Platform provideTvPlatform(@Named("tvAndroid") final Platform tr, Log log, AuthenticationConfigurationProvider atpConfigurationProvider) {
        return new AtpPlatform(log, tr, atpConfigurationProvider);
    }

    @Provides @Named("tvAndroid") @Singleton
    Platform provideTvAndroidPlatform(final DvConfiguration configuration) {
        // TV has no configuration of its own: it reaches the DV server with the DV settings.
        return AndroidPlatformFactory.createPlatform(application, configuration);
    }

    // The "non-sync" and "sync" pairs recur for SearchManager, RemoteFolderManagerEx,
    // RepositoryManager, RemoteFolderManager and RemoteFileManager. Injection points choose by
    // qualifier; an unqualified request for any of these types finds no binding here.
    @Provides
    @Named("non-sync")
    SearchManager provideSearchManager(SearchManagerImpl SearchManagerImpl) {
        return SearchManagerImpl;
    }

    @Provides
    @Named("sync")
    SearchManager provideSearchManager(SearchManagerSyncImpl SearchManagerSyncImpl) {
        return SearchManagerSyncImpl;
    }

    @Provides
    @Named("non-sync")
    RemoteFolderManagerEx provideRemoteFolderManagerEx(RemoteFolderManagerExImpl remoteFolderManagerExImpl) {
        return remoteFolderManagerExImpl;
    }

    @Provides
    @Named("sync")
    RemoteFolderManagerEx provideRemoteFolderManagerEx(RemoteFolderManagerExSyncImpl remoteFolderManagerExSyncImpl) {
        return remoteFolderManagerExSyncImpl;
    }



    @Provides
    @Named("non-sync")
    RepositoryManager provideRepositoryManager(RepositoryManagerImpl repositoryManagerImpl) {
        return repositoryManagerImpl;
    }

    @Provides
    @Named("sync")
    RepositoryManager provideRepositoryManager(RepositoryManagerSyncImpl repositoryManagerSyncImpl) {
        return repositoryManagerSyncImpl;
    }


    // Unscoped, like the description and share visitors, so each injection receives whatever
    // implementation instance the graph produces.
    @Provides
    FileDownloadController provideFileDownloadController(FileDownloadControllerImpl fileDownloadController) {
        return fileDownloadController;
    }


    @Provides
    DescriptionVisitor provideDescriptionVisitor(DescriptionVisitorImpl descriptionVisitor) {
        return descriptionVisitor;
    }

    // The XML parser factories below are plain interface-to-implementation bindings, each cached
    // under its interface key.
    @Provides
    @Singleton
    XmlFileParserFactory provideXmlFileParserFactory(XmlFileParserFactoryImpl xmlFileParserFactory) {
        return xmlFileParserFactory;
    }

    @Provides
    @Singleton
    XmlFolderListParserFactory provideXmlFolderListParserFactory(XmlFolderListParserFactoryImpl xmlFolderListParserFactory) {
        return xmlFolderListParserFactory;
    }

    @Provides
    @Singleton
    XmlDvErrorsParserFactory provideXmlDvErrorsParserFactory(XmlDvErrorsParserFactoryImpl xmlFolderDvErrorsParserFactory) {
        return xmlFolderDvErrorsParserFactory;
    }


    @Provides
    @Singleton
    XmlFolderParserFactory provideXmlFolderParserFactory(XmlFolderParserFactoryImpl xmlFolderParserFactory) {
        return xmlFolderParserFactory;
    }

    @Provides
    @Singleton
    XmlContentParserFactory provideXmlContentParserFactory(XmlContentParserFactoryImpl xmlContentParserFactoryImpl) {
        return xmlContentParserFactoryImpl;
    }

    @Provides
    @Singleton
    XmlSummaryParserFactory provideXmlSummaryParserFactory(XmlSummaryParserFactoryImpl xmlSummaryParserFactoryImpl) {
        return xmlSummaryParserFactoryImpl;
    }

    @Provides
    @Singleton
    XmlUserUsageParserFactory provideXmlUserUsageParserFactory(XmlUserUsageParserFactoryImpl xmlUserUsageParserFactoryImpl) {
        return xmlUserUsageParserFactoryImpl;
    }

    @Provides
    @Singleton
    XmlPlaylistParserFactory provideXmlPlaylistParserFactory(XmlPlaylistParserFactoryImpl xmlPlaylistParserFactoryImpl) {
        return xmlPlaylistParserFactoryImpl;
    }
    
    // From here on, the task, action, adapter and helper factories are plain
    // interface-to-implementation bindings, each cached per graph under its interface.
    @Provides
    @Singleton
    StorageMeterTaskFactory provideStorageMeterTaskFactory(StorageMeterTaskFactoryImpl storageMeterTaskFactoryImpl) {
        return storageMeterTaskFactoryImpl;
    }

    @Provides
    @Singleton
    ToastFactory provideToastFactory(ToastFactoryImpl toastFactoryImpl) {
        return toastFactoryImpl;
    }

    @Provides
    @Singleton
    ErrorDisplayFactory provideErrorDisplayFactory(ErrorDisplayFactoryImpl errorDisplayFactoryImpl) {
        return errorDisplayFactoryImpl;
    }

    @Provides
    @Singleton
    LogOutTaskFactory provideLogOutTaskFactory(LogOutTaskFactoryImpl logOutTaskFactoryImpl) {
        return logOutTaskFactoryImpl;
    }

    @Provides
    @Singleton
    FavoriteAsyncTaskFactory provideFavoriteAsyncTaskFactory(FavoriteAsyncTaskFactoryImpl favoriteAsyncTaskFactoryImpl) {
        return favoriteAsyncTaskFactoryImpl;
    }

    @Provides
    @Singleton
    FavoriteFileActionFactory provideFavoriteFileActionFactory(FavoriteFileActionFactoryImpl favoriteFileActionFactoryImpl) {
        return favoriteFileActionFactoryImpl;
    }

    // UploadFileAction and its broadcast receiver are in the injects list, so they take members
    // from the same graph that serves this factory.
    @Provides
    @Singleton
    UploadFileActionFactory provideUploadFileActionFactory(UploadFileActionFactoryImpl uploadFileActionFactoryImpl) {
        return uploadFileActionFactoryImpl;
    }

    @Provides
    @Singleton
    DynamicListsPagingMechanismFactory provideDynamicListsPagingMechanismFactory(DynamicListsPagingMechanismFactoryImpl dynamicListsPagingMechanismFactoryImpl) {
        return dynamicListsPagingMechanismFactoryImpl;
    }
    
    @Provides
    @Singleton
    ShareListPagingMechanismFactory provideShareListPagingMechanismFactory(ShareListPagingMechanismFactoryImpl shareListPagingMechanismFactoryImpl) {
        return shareListPagingMechanismFactoryImpl;
    }

    @Provides
    @Singleton
    ShareDescriptionItemAdapterFactory provideShareDescriptionItemAdapterFactory(ShareDescriptionItemAdapterFactoryImpl shareDescriptionItemAdapterFactoryImpl) {
        return shareDescriptionItemAdapterFactoryImpl;
    }

    @Provides
    @Singleton
    ShareResourceListPagingMechanismFactory provideShareResourceListPagingMechanismFactory(ShareResourceListPagingMechanismFactoryImpl shareResourceListPagingMechanismFactoryImpl) {
        return shareResourceListPagingMechanismFactoryImpl;
    }


    @Provides
    @Singleton
     ShareResourceDescriptionItemAdapterFactory provideShareResourceDescriptionItemAdapterFactory(ShareResourceDescriptionItemAdapterFactoryImpl shareListDescriptionItemAdapterFactoryImpl) {
        return shareListDescriptionItemAdapterFactoryImpl;
    }

    @Provides
    @Singleton
    NewAlbumHelperFactory provideNewAlbumHelperFactory(NewAlbumHelperFactoryImpl newAlbumHelperFactoryImpl) {
        return newAlbumHelperFactoryImpl;
    }

    @Provides
    @Singleton
    DownloadFileActionFactory provideDownloadFileActionFactory(DownloadFileActionFactoryImpl downloadFileActionFactoryImpl) {
        return downloadFileActionFactoryImpl;
    }

    @Provides
    @Singleton
    NewAlbumPlaylistActionFactory provideNewAlbumPlaylistActionFactory(NewAlbumPlaylistActionFactoryImpl newAlbumPlaylistActionFactoryImpl) {
        return newAlbumPlaylistActionFactoryImpl;
    }

    @Provides
    @Singleton
    UpdatePlaylistsAlbumsActionFactory provideUpdatePlaylistsAlbumsActionFactory(UpdatePlaylistsAlbumsActionFactoryImpl updatePlaylistsAlbumsActionFactoryImpl) {
        return updatePlaylistsAlbumsActionFactoryImpl;
    }

    @Provides
    @Singleton
    NotificationHandlerFactory provideNotificationHandlerFactory(NotificationHandlerFactoryImpl notificationHandlerFactoryImpl) {
        return notificationHandlerFactoryImpl;
    }

    @Provides
    @Singleton
    MmNotificationHandlerFactory provideMmNotificationHandlerFactory(MmNotificationHandlerFactoryImpl mmNotificationHandlerFactoryImpl) {
        return mmNotificationHandlerFactoryImpl;
    }


    // The restore task listener interface is nested in RestoreTask; its binding resolves to
    // RestoreTaskListenerImpl.
    @Singleton
    @Provides
    RestoreTask.RestoreTaskListener provideRestoreTaskListener(RestoreTaskListenerImpl restoreTaskListenerImpl) {
        return restoreTaskListenerImpl;
    }

    @Provides
    @Singleton
    NewPlayListTaskFactory provideNewPlayListTaskFactory(NewPlayListTaskFactoryImpl newPlayListTaskFactoryImpl) {
        return newPlayListTaskFactoryImpl;
    }

    @Provides
    @Singleton
    UpdatePlaylistsAlbumsTaskFactory provideUpdatePlaylistsAlbumsTaskFactory(UpdatePlaylistsAlbumsTaskFactoryImpl updatePlaylistsAlbumsTaskFactoryImpl) {
        return updatePlaylistsAlbumsTaskFactoryImpl;
    }

    @Provides
    @Singleton
    UpdateItemInfoActionFactory provideUpdateItemInfoActionFactory(UpdateItemInfoActionFactoryImpl updateItemInfoActionFactoryImpl) {
        return updateItemInfoActionFactoryImpl;
    }

    @Provides
    @Singleton
    RetrieveDetailsActionFactory provideRetrieveDetailsActionFactory(RetrieveDetailsActionFactoryImpl retrieveDetailsActionFactoryImpl) {
        return retrieveDetailsActionFactoryImpl;
    }

    @Provides
    @Singleton
    DeleteFileActionFactory provideDeleteFileActionFactory(DeleteFileActionFactoryImpl deleteFileActionFactoryImpl) {
        return deleteFileActionFactoryImpl;
    }

    @Provides
    @Singleton
    AddCollectionToPlayNowTaskFactory provideAddCollectionToPlayNowTaskFactory(AddCollectionToPlayNowTaskFactoryImpl addCollectionToPlayNowTaskFactoryImpl) {
        return addCollectionToPlayNowTaskFactoryImpl;
    }



    @Provides
    @Singleton
    BackgroundLocalTaskHandlerFactory provideBackgroundLocalTaskHandlerFactory(BackgroundLocalTaskHandlerFactoryImpl backgroundLocalTaskHandlerFactoryImpl) {
        return backgroundLocalTaskHandlerFactoryImpl;
    }

    @Provides
    @Singleton
    LocalContentsTaskFactory provideLocalContentsTaskFactory(LocalContentsTaskFactoryImpl localContentsTaskFactoryImpl) {
        return localContentsTaskFactoryImpl;
    }

    @Provides
    @Singleton
    DownloadGlobalConfigTaskFactory provideDownloadGlobalConfigTaskFactory(DownloadGlobalConfigTaskFactoryImpl downloadGlobalConfigTaskFactoryImpl) {
        return downloadGlobalConfigTaskFactoryImpl;
    }

    @Provides
    @Singleton
    DescriptionItemAdapterFactory provideDescriptionItemAdapterFactory(DescriptionItemAdapterFactoryImpl descriptionItemAdapterFactoryImpl) {
        return descriptionItemAdapterFactoryImpl;
    }

    @Provides
    ShareVisitor provideShareVisitor(ShareVisitorImpl shareVisitorImpl) {
        return shareVisitorImpl;
    }

    @Provides
    @Singleton
    DescriptionFilesVisitorFactory provideDescriptionFilesVisitorFactory(DescriptionFilesVisitorFactoryImpl descriptionFilesVisitorFactoryImpl) {
        return descriptionFilesVisitorFactoryImpl;
    }


    @Provides
    @Singleton
    ShareSlidesViewAdapterFactory provideShareSlidesViewAdapterFactory(ShareSlidesViewAdapterFactoryImpl shareSlidesViewAdapterFactoryImpl){
    	return shareSlidesViewAdapterFactoryImpl;
    }

    @Provides
    @Singleton
    DeletePlaylistActionFactory provideDeletePlaylistActionFactory(DeletePlaylistActionFactoryImpl deletePlaylistActionFactoryImpl) {
        return deletePlaylistActionFactoryImpl;
    }

    @Provides
    @Singleton
    PlayNowTaskFactory providePlayNowTaskFactory(PlayNowTaskFactoryImpl playNowTaskFactory) {
        return playNowTaskFactory;
    }

    @Provides
    @Singleton
    LocalDocumentsTaskFactory provideLocalDocumentsTaskFactory(LocalDocumentsTaskFactoryImpl localDocumentsTaskFactory) {
        return localDocumentsTaskFactory;
    }

    @Provides
    @Singleton
    AlbumsListAdapterFactory provideAlbumsListAdapterFactory(AlbumsListAdapterFactoryImpl albumsListAdapterFactory) {
        return albumsListAdapterFactory;
    }

    @Provides
    @Singleton
    PlayNowAdapterFactory providePlayNowAdapterFactory(PlayNowAdapterFactoryImpl playNowAdapterFactory) {
        return playNowAdapterFactory;
    }

    @Provides
    @Singleton
    FilesFactory provideFilesFactory(FilesFactoryImpl filesFactory) {
        return filesFactory;
    }

    @Provides
    @Singleton
    FileDetailsListAdapterFactory provideFileDetailsListAdapterFactory(FileDetailsListAdapterFactoryImpl fileDetailsListAdapterFactory) {
        return fileDetailsListAdapterFactory;
    }

    @Provides
    @Singleton
    IconControlAdapterFactory provideIconControlAdapterFactory(IconControlAdapterFactoryImpl iconControlAdapterFactory) {
        return iconControlAdapterFactory;
    }

    @Provides
    @Singleton
    ThumbnailHelperFactory provideThumbnailHelperFactory(ThumbnailHelperFactoryImpl thumbnailHelperFactory) {
        return thumbnailHelperFactory;
    }

    // One FileFactory is shared by DataStorage, HandsetStorageHandler, ShareStateManager and every
    // HandsetFileBrowser.
    @Provides
    @Singleton
    FileFactory provideFileFactory() {
        return new FileFactoryImpl();
    }

    @Provides
    @Singleton
    StatFsFactory provideStatFsFactory() {
        return new StatFsFactoryImpl();
    }

    // Unlike the custom input stream factory, this one takes no stream collection.
    @Provides
    @Singleton
    FileInputStreamFactory provideFileInputStreamFactory() {
        return new FileInputStreamFactoryImpl();
    }

    // Shares the StreamOutputCollection singleton with ObjectOutputStreamFactory, so both
    // factories work with the same collection.
    @Provides
    @Singleton
    FileOutputStreamFactory provideFileOutputStreamFactory(StreamOutputCollection streamOutputCollection) { return new FileOutputStreamFactoryImpl(streamOutputCollection); }

    @Provides
    @Singleton
    DeletePlaylistTaskFactory provideDeletePlaylistTaskFactory(DeletePlaylistTaskFactoryImpl deletePlaylistTaskFactory) {
        return deletePlaylistTaskFactory;
    }

    // StreamRandomAccessCollection's only consumer in this module is this factory.
    @Provides
    @Singleton
    RandomAccessFileFactory provideRandomAccessFileFactory(StreamRandomAccessCollection streamRandomAccessCollection) {
        return new RandomAccessFileFactoryImpl(streamRandomAccessCollection);
    }

    @Provides
    @Singleton
    SyncUtilsTaskFactory provideSyncUtilsTaskFactory(SyncUtilsTaskFactoryImpl syncUtilsTaskFactoryImpl) {
        return syncUtilsTaskFactoryImpl;
    }

    @Provides
    @Singleton
    LocalCacheValidatorFactory provideLocalCacheValidatorFactory(LocalCacheValidatorFactoryImpl localCacheValidatorFactory) {
        return localCacheValidatorFactory;
    }

    @Provides
    @Singleton
    RemoteFileManagerFactory provideRemoteFileManagerFactory(RemoteFileManagerFactoryImpl remoteFileManagerFactory) {
        return remoteFileManagerFactory;
    }

    // Shares the StreamInputCollection singleton with ObjectInputStreamFactory.
    @Provides
    @Singleton
    CustomFileInputStreamFactory provideCustomFileInputStreamFactory(StreamInputCollection streamInputCollection) { return new CustomFileInputStreamFactoryImpl(streamInputCollection); }

    // Built from the "dv" Platform, which is unscoped, so this call creates the platform pair the
    // factory keeps for the graph's life.
    @Provides
    @Singleton
    DVOperationFactory provideDvOperationFactory(@Named("dv") final Platform atpPlatform, final DvConfiguration configuration) {
        return new DVOperationFactory(atpPlatform, configuration, null, null);
    }

    @Provides
    @Singleton
    OSGOperationFactory provideOsgOperationFactory(@Named("osg") final Platform atpPlatform, final OsgConfiguration configuration) {
        return new OSGOperationFactory(atpPlatform, configuration, null, null);
    }

    @Provides
    @Singleton
    ContentManagerFactory provideContentManagerFactory(ContentManagerFactoryImpl contentManagerFactory) { return contentManagerFactory; }

    // "global" and "local" keep the two ATP operation factories apart; each pairs a wrapped
    // platform with the configuration of the same qualifier.
    @Provides
    @Named("global") @Singleton
    ATPOperationFactory provideGlobalAtpOperationFactory(@Named("globalAtp") final Platform atpPlatform, final @Named("globalAtp") com.bridato.lcc.platform.Configuration configuration) {
        return new ATPOperationFactory(atpPlatform, configuration);
    }

    @Provides
    @Singleton
    MMOperationFactory provideMMmOperationFactory(@Named("mm") final Platform atpPlatform, final MmConfiguration configuration) {
        return new MMOperationFactory(atpPlatform, configuration, null, null);
    }

    @Provides
    @Singleton
    LocalFileBrowserFactory provideLocalFileBrowserFactory(LocalFileBrowserFactoryImpl localFileBrowserFactoryImpl) {
        return localFileBrowserFactoryImpl;
    }

    // Executors.defaultThreadFactory() creates non-daemon threads at normal priority in the
    // calling thread's group; one factory instance is shared.
    @Provides
    @Singleton
    ThreadFactory provideThreadFactory() {
        return Executors.defaultThreadFactory();
    }

    @Provides
    @Named("local") @Singleton
    ATPOperationFactory provideLocalAtpOperationFactory(@Named("localAtp") final Platform atpPlatform, final @Named("localAtp") com.bridato.lcc.platform.Configuration configuration) {
        return new ATPOperationFactory(atpPlatform, configuration);
    }

    @Provides
    @Singleton
    ObjectOutputStreamFactory provideObjectOutputStreamFactory(StreamOutputCollection streamOutputCollection) {
        return new ObjectOutputStreamFactoryImpl(streamOutputCollection);
    }

    @Provides
    @Singleton
    ObjectInputStreamFactory provideObjectInputStreamFactory(StreamInputCollection streamInputCollection) {
        return new ObjectInputStreamFactoryImpl(streamInputCollection);
    }

    @Provides
    @Singleton
    LocalDescriptionFactory provideLocalDescriptionFactory(LocalDescriptionFactoryImpl localDescriptionFactory) {
        return localDescriptionFactory;
    }

    // Unscoped: each injection resolves SyncServiceChecker from the graph and exposes it as a
    // LocalDescriptionChecker.
    @Provides
    LocalDescriptionChecker provideLocalDescriptionChecker(SyncServiceChecker syncServiceChecker) {
        return syncServiceChecker;
    }


    @Provides
    @Singleton
    AllMediaScanTaskFactory provideAllMediaScanTaskFactory(AllMediaScanTaskFactoryImpl allMediaScanTaskFactory) {
        return allMediaScanTaskFactory;
    }

    @Provides
    @Singleton
    MessageCountTaskFactory provideMessageCountTaskFactory(MessageCountTaskFactoryImpl messageCountTaskFactory) {
        return messageCountTaskFactory;
    }

    @Provides
    @Singleton
    RestoreTaskFactory provideRestoreTaskFactory(RestoreTaskFactoryImpl restoreTaskFactory) {
        return restoreTaskFactory;
    }

    // Because the binding is a singleton, get() runs once, on first request; the result is the
    // same as taking the implementation directly.
    @Provides
    @Singleton
    NabServiceFactory provideSyncManagerFactory(Provider<NabServiceFactoryImpl> syncManagerFactoryProvider) {
        return syncManagerFactoryProvider.get();
    }

    // Same method name as the factory provider above; Dagger tells them apart by return type. The
    // Client object thus serves as NabManager's parameter source.
    @Provides
    @Singleton
    INabParameter provideSyncManagerFactory(Client config) {
        return config;
    }

    @Provides
    @Singleton
    GSMemberDetailsListAdapterFactory provideGSMemberDetailsListAdapterFactory(GSMemberDetailsListAdapterFactoryImpl gSMemberDetailsListAdapterFactory) {
        return gSMemberDetailsListAdapterFactory;
    }

    // Unscoped: each injection gets a new UriMatcher whose root matches nothing, so one consumer's
    // registered URIs never leak into another's.
    @Provides UriMatcher provideUriMatcher(){
        return new UriMatcher(UriMatcher.NO_MATCH);
    }

    // One looper thread object exists per graph; this method only constructs it.
    @Provides
    @Singleton
    MessageLooperThread provideMessageLooperThread(Log log){
        return new MessageLooperThread(log);
    }

    @Provides
    @Singleton
    RestoreNotificationTaskFactory provideRestoreNotificationTaskFactory(RestoreNotificationTaskFactoryImpl restoreNotificationTaskFactory) {
        return restoreNotificationTaskFactory;
    }

    @Provides
    @Singleton
    NetworkValidator provideNetworkValidator(NetworkValidatorImpl networkValidatorImpl) {
        return networkValidatorImpl;
    }

    // Only MusicManagerImpl is returned, built on first request and then cached.
    @Provides
    @Singleton
    MusicManager provideMusicManager(Resources resources, Provider<MusicManagerImpl> musicManagerImpl) {
        return musicManagerImpl.get();
    }

    @Provides
    @Named("useAttributesForRepoCreation")
    @Singleton
    boolean provideUseAttributesForRepoCreation(Resources resources){
        return resources.getBoolean(R.bool.bd);
    }


    @Provides
    @Singleton
    RoutersList provideRoutersList(AssetManager assets) {
        return new RoutersList();
    }

    @Provides
    @Singleton
    AutoConnectionHandler provideAutoConnectionHandler(Context context, Log log, RoutersList routersList, WifiManager wifiManager, ConnectivityManager connectivityManager) {
        return new AutoConnectionHandler(context, log);
    }

    // Unscoped: each injection builds a new Config with the same literal arguments.
    @Provides
    Config provideConfig(Log log, DebugProperties debugProperties) {
        return new Config(log, "client_credentials", 168L, 20480L);
    }

    // The three stream collections are singletons shared by the stream factories, so input, output
    // and random-access streams each go through a single collection object.
    @Provides
    @Singleton
    StreamInputCollection provideStreamInputCollection() {
        return new StreamInputCollection();
    }

    @Provides
    @Singleton
    StreamOutputCollection provideStreamOutputCollection() {
        return new StreamOutputCollection();
    }

    @Provides
    @Singleton
    StreamRandomAccessCollection provideStreamRandomAccessCollection() {
        return new StreamRandomAccessCollection();
    }

    // Storage wraps the HandsetStorageHandler singleton and is in turn shared by DataStorage,
    // ExcludePathsHelper, LocalFileManager, HandsetFileBrowser and LocalThumbnailsFactory.
    @Provides
    @Singleton
    Storage provideStorage(Log log, HandsetStorageHandler handsetStorageHandler) {
        return new Storage(log, handsetStorageHandler);
    }

    // The handler's boolean option comes from a resource read when this singleton is built.
    @Provides
    @Singleton
    HandsetStorageHandler provideHandsetStorageHandler(Log log, Context context, Resources resources, FileFactory fileFactory, Environment environment) {
        return new HandsetStorageHandler(log, context, resources.getBoolean(R.bool.v), fileFactory, environment);
    }

    // The three string arguments are passed as given; DataStorage shares the storage and file
    // factory singletons with the other storage classes.
    @Provides
    @Singleton
    DataStorage provideDataStorage(Log log, Storage storage, StatFsFactory statFsFactory, FileFactory fileFactory, FileOutputStreamFactory fileOutputStreamFactory, CustomFileInputStreamFactory customFileInputStreamFactory, Context context) {
        return new DataStorage(log, context, storage, statFsFactory, fileFactory, fileOutputStreamFactory, customFileInputStreamFactory, "clientconfig", "carrier", "sncconfig");
    }

    @Provides
    @Singleton
    ExcludePathsHelper provideExcludePathsHelper(Log log, Storage storage, DataStorage dataStorage) {
        return new ExcludePathsHelper(log, storage, dataStorage);
    }

    // PathsConfig is served by a PathsConfigHelper over ApiConfigManager, built once.
    @Provides
    @Singleton
    PathsConfig providePathConfig(ApiConfigManager apiConfigManager) {
        return new PathsConfigHelper(apiConfigManager);
    }

    // Unscoped: each injection gets a new browser over the shared storage, paths config and
    // exclude helper.
    @Provides
    HandsetFileBrowser provideHandsetFileBrowser(Log log, Storage storage, DataStorage dataStorage, PathsConfig pathsConfig, ExcludePathsHelper excludePathsHelper, FileFactory fileFactory) {
        return new HandsetFileBrowser(log, storage, dataStorage, pathsConfig, excludePathsHelper, fileFactory);
    }

    // Page size, batch size and store limit are read once, when this singleton is built, and
    // passed as values, so later configuration changes do not reach this store, unlike the
    // Provider-based delete and import page sizes.
    @Provides
    @Singleton
    SmsClientMessageStore provideSmsClientMessageStore(Log log, ContentResolver contentResolver, ApiConfigManager configs) {
        return new SmsClientMessageStore(log, contentResolver, configs.getMessagePageSize(), configs.getDatabaseBatchSize(), configs.getSmsStoreLimit());
    }

    @Provides
    @Singleton
    MmsClientMessageStore provideMmsClientMessageStore(Context context, Log log, ContentResolver contentResolver, FileOutputStreamFactory fileOutputStreamFactory, ApiConfigManager configs, NabUtil nabUtil) {
        // The MMS store reads its three sizes the same way, once into locals before construction.
        int messagePageSize = configs.getMessagePageSize();
        int databaseBatchSize = configs.getDatabaseBatchSize();
        int mmsStoreLimit = configs.getMmsStoreLimit();
        nabUtil.getDeviceMdn();
        return new MmsClientMessageStore(log, contentResolver, messagePageSize, databaseBatchSize, mmsStoreLimit);
    }

    @Provides
    @Singleton
    CallClientMessageStore provideCallClientMessageStore(Log log, ContentResolver contentResolver, ApiConfigManager configs) {
        return new CallClientMessageStore(log, contentResolver, configs.getMessagePageSize(), configs.getDatabaseBatchSize());
    }

    // Read once from a boolean resource; the hashtable wrapper, file path handler, HTTP request,
    // non-sync file manager, media scanner, queue progress storage and both transfer status
    // utilities switch on it.
    @Provides
    @Named("isMctStandAlone")
    @Singleton
    boolean provideIsMctStandAlone(Resources resources) {
        return resources.getBoolean(R.bool.at);
    }

    @Provides
    @Named("isDisabledCloudSharePrivateSharing")
    @Singleton
    boolean provideIsDisabledCloudSharePrivateSharing(Resources resources) {
        return resources.getBoolean(R.bool.j);
    }

    // Returns the SDK's shared instance, so SettingsRequestManager and SettingsManager work with
    // the same transfer object.
    @Provides
    @Singleton
    MobileContentTransfer provideMobileContentTransfer() {
        return Mct.getInstance();
    }

    @Provides
    @Singleton
    DefaultMessagingAppUtils provideDefaultMessagingAppUtils(Context context, Log log, PackageManager packageManager) {
        return new DefaultMessagingAppUtils();
    }

    // The implementation is set before the manager is returned, so no consumer sees a manager
    // without one.
    @Provides
    @Singleton
    InstrumentationManager provideInstrumentationManager() {
        InstrumentationManager instrumentationManager = new InstrumentationManager();
        instrumentationManager.setImplementation(new CountlyImplementation());
        return instrumentationManager;
    }

    @Provides
    @Singleton
    FeedbackManager provideFeedbackManager(Context context, Log log, PreferencesEndPoint preferenceEndPoint) {
        return new FeedbackManager(context, log, preferenceEndPoint);
    }

    @Provides
    @Singleton
    ReportAbuseManager provideReportAbuseManager(Context context, AuthenticationManager authenticationManager,
            Log log, PreferencesEndPoint preferenceEndPoint, ApiConfigManager apiConfigManager, Client client) {
        return new ReportAbuseManager(context, log, preferenceEndPoint, authenticationManager, apiConfigManager, client);
    }

    // ShareManager receives this formatter, so share details are formatted by DetailFormatterImpl.
    @Provides
    @Singleton
    DetailFormatter provideDetailFormatter(DetailFormatterImpl detailFormatterImpl){
        return detailFormatterImpl;
    }

    @Provides
    @Singleton
    ContactsWrapper provideContactsWrapper(Log log){
        return new ContactsWrapper(log);
    }

    // The helper receives the ContactsWrapper singleton, the same wrapper any other consumer gets.
    @Provides
    @Singleton
    NativeContactsHelper  provideNativeContactsHelper(Log log,  ContactsWrapper cw){
        return new NativeContactsHelper(log, cw);
    }


    @Provides
    @Singleton
    ThumbnailRetryHash  provideThumbnailRetryHash(Context context,  Log log){
        return new ThumbnailRetryHash(context, log);
    }
    // Combines the ApiConfigHelper, bound as ThumbnailConfigHelper, with the DeviceProperties
    // singleton.
    @Provides
    @Singleton
    ThumbnailCachingConfig provideThumbnailCachingConfig(ThumbnailConfigHelper configHelper, DeviceProperties deviceProperties) {
        return new ThumbnailCachingConfig(configHelper, deviceProperties);
    }

    @Provides
    @Singleton
    PictureHelper providePictureHelper(Log log) {
        return new PictureHelper(log);
    }

    // Shares the PictureHelper singleton with every ImagePreviewLoader.
    @Provides
    @Singleton
    LocalThumbnailsFactory provideLocalThumbnailsFactory(Context context, Log log, ThumbnailConfigHelper thumbnailConfigHelper, Storage storage, PictureHelper pictureHelper) {
        return new LocalThumbnailsFactory(context, log, thumbnailConfigHelper, storage, pictureHelper);
    }

   @Provides
    @Singleton
    FileContentMapper provideFileContentMapper() {
        return new FileContentMapper();
    }

    // Unscoped: each injection builds a new loader over the shared PictureHelper.
    @Provides
    ImagePreviewLoader provideImagePreviewLoader(PictureHelper pictureHelper, Log log) {
        return new ImagePreviewLoader(pictureHelper, log);
    }

    // Fetched through the injected Context, which is the Application, and cached for the graph's
    // life.
    @Provides @Singleton
    WifiP2pManager provideWifiP2pManger(Context context) {
        return (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
    }

    @Provides
    @Singleton
    RetrieveSharedPlaylistInfoActionFactory provideRetrieveSharedPlaylistInfoActionFactory(RetrieveSharedPlaylistInfoActionFactoryImpl retrieveSharedPlaylistInfoActionFactoryImpl) {
        return retrieveSharedPlaylistInfoActionFactoryImpl;
    }

    @Provides
    @Named("chrome_cast_support_feature")
    @Singleton
    boolean provideChromeCastSupportFeature(Resources resources){
        return resources.getBoolean(R.bool.c);
    }

    // As a singleton, the cast manager is built at most once per graph, so
    // VideoCastManager.initialize runs at most once, on first injection.
    @Provides
    @Singleton
    CastManager provideCastManager(Log log, Context context, @Named("chrome_cast_support_feature") boolean isChromeCastSupported) {
        CastManager castManager;

        // When the feature flag is off, a NullCastManagerImpl is returned, so consumers always get
        // a non-null CastManager and need no null check. The namespace is "urn:x-cast:" followed
        // by the package name; for a package "com.example.app" it is "urn:x-cast:com.example.app".
        // The static call on VideoCastManager runs before the instance is fetched with getInstance(), and
        // that order is kept here.
        if (isChromeCastSupported) {
            String receiverAppId = "CC1AD845";
            VideoCastManager.initialize(context, receiverAppId, null,
                    String.format("urn:x-cast:%s", context.getPackageName()))
            .setVolumeStep(0.05).enableFeatures(31);
            VideoCastManager videoCastManager = VideoCastManager
                    .getInstance();
            castManager = new CastManagerImpl(log, videoCastManager);
        } else {
            castManager = new NullCastManagerImpl();
        }
        return castManager;
    }

    @Provides
    @Named("offline_access_content_feature")
    @Singleton
    boolean provideOfflineAccessContentFeature(Resources resources) {
        return resources.getBoolean(R.bool.aF);
    }

    // Unscoped: each injection creates a new WifiAnalyser with new.
    @Provides
    WifiAnalyser provideWifiAnalyser() {
        return new WifiAnalyser();
    }

    // Unscoped: each manager is new but shares the ServerMessageStore singleton.
    @Provides
    CallogsSmsManager provideCallogsSmsManager(ServerMessageStore serverMessageStore, Log log) {
        return new CallogsSmsManager(serverMessageStore, log);
    }

    @Provides
    @Named("webview_auth_feature")
    @Singleton
    boolean provideWebViewAuthFeatureFeature(Resources resources){
        return resources.getBoolean(R.bool.bg);
    }

    // The permission notifications argument resolves to PermissionNotificationsImpl, and the
    // request factory, compat helpers and handler factory come from the bindings below and the
    // graph.
    @Provides @Singleton
    PermissionManager providesPermissionManager(SyncConfigurationPrefHelper syncConfigurationPrefHelper, PermissionRequestFactory permissionRequestFactory, ContextCompat contextCompat,
                                                ActivityCompat activityCompat, HandlerFactory handlerFactory, Log log, Context context, NotificationManager notificationManager, IPermissionNotification permissions){
        return new PermissionManager(syncConfigurationPrefHelper, permissionRequestFactory, contextCompat, activityCompat, handlerFactory, log, context, notificationManager, permissions);
    }

    // This ContextCompat is the class from the model's permission package, not the support
    // library's, so it is built with new.
    @Provides @Singleton
    ContextCompat providesContextCompat(){
        return new ContextCompat();
    }

    // Worked case: target SDK 22 gives ActivityCompat(false), 23 or higher gives
    // ActivityCompat(true), and the -1 fallback from a failed lookup gives false. The target value
    // is read once, since this binding is a singleton.
    @Provides @Singleton
    ActivityCompat providesActivityCompat(@Named("targetSdkVersion") int targetSdkVersion){
        if (targetSdkVersion >= 23) {
            return new ActivityCompat(true);
        } else {
            return new ActivityCompat(false);
        }
    }

    @Provides @Singleton
    PermissionRequestFactory providesPermissionRequestFactory(Resources resources){
        return new PermissionRequestFactory(resources);
    }

    // Unscoped, so each injection repeats the lookup; it returns -1 only if the package manager
    // cannot find the app's own package.
    @Provides @Named("targetSdkVersion")
    int providesTargetSdkVersion(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    // Opens the private preferences file "marshmallowPermissions", kept separate from the
    // "messageManager" file.
    @Provides @Named("marshmallow_permissions") @Singleton
    SharedPreferences provideMarshmallowPermissionSharedPreferences() {
        return application.getSharedPreferences("marshmallowPermissions", Context.MODE_PRIVATE);
    }

    // Three IPermissionConstants bindings differ only by qualifier, so injection points must name
    // "source_permissions", "target_permissions" or "common_permissions".
    @Provides @Named("source_permissions") @Singleton
    IPermissionConstants provideSourcePermissionConstants(){return new SourcePermissions();}

    @Provides  @Named("target_permissions") @Singleton
    IPermissionConstants provideTargetPermissionConstants(){return new TargetPermissions();}

    @Provides  @Named("common_permissions") @Singleton
    IPermissionConstants providePermissionConstants(){return new CommonPermissionConstants();}


    @Provides @Singleton
    IPermissionNotification providePermissionNotifications(PermissionNotificationsImpl permissionNotifications ) {
        return permissionNotifications;
    }

    // Reads the platform android.os.Build, written fully qualified because the imported Build is
    // the model's own class.
    @Provides
    @Named("api-level")
    int providesApiLevel(){
        return android.os.Build.VERSION.SDK_INT;
    }


    @Provides
    @Singleton
    HomeAdapterFactory provideHomeAdapterFactory(HomeAdapterFactoryImpl homeAdapterFactory) {
        return homeAdapterFactory;
    }

    // Built over the ShareDataEndPoint, which is unscoped, and the AuthenticationStorage and
    // ShareManager singletons.
    @Provides
    @Singleton
    ShareUnViewRepoCount provideShareUnViewRepoCount(Log log,
                                                     ShareDataEndPoint shareDataEndPoint, AuthenticationStorage authenticationStorage, ShareManager shareManager) {
        return new ShareUnViewRepoCount(log, shareDataEndPoint, authenticationStorage, shareManager);
    }

    // The method name resembles providesNotificationHelper, but the return types differ, so
    // GroupspaceNotificationHelper and NotificationHelper are separate bindings.
    @Provides
    @Singleton
    GroupspaceNotificationHelper provideNotificationHelper(GroupspaceNotificationHelperImpl groupspaceNotificationHelper) {
        return groupspaceNotificationHelper;
    }

    @Provides
    @Singleton
    ActivityManager provideActivityManager() {
        return (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
    }

    // Unscoped: each injection asks NabUiUtils for the account again, so it returns whatever
    // account that helper reports at that moment.
    @Provides @Named("backup-account") Account providesBackupAccount(NabUiUtils util) {
        return util.getAccount();
    }


    @Provides
    @Named("suppress_connection_alerts")
    @Singleton
    boolean provideSuppressConnectionAlerts(Resources resources) {
        return resources.getBoolean(R.bool.ba);
    }

    // The enabled flag is set from a boolean resource before configureIfReady() is called, so
    // configuration runs with the flag already applied; both happen once, on first injection.
    @Provides
    @Singleton
    AdobeAnalytics provideAdobeAnalytics(Log log, Context context) {

        AdobeAnalytics adobeAnalytics = new AdobeAnalytics(log, context);
        adobeAnalytics.setEnabled(context.getResources().getBoolean(R.bool.a));
        adobeAnalytics.configureIfReady();
        return adobeAnalytics;
    }

    // The same boolean resource is passed to DevicePropertiesImpl, so the tablet flag and device
    // properties agree.
    @Provides
    @Named("tablet_ui")
    @Singleton
    boolean provideTabletUi(Resources resources) {
        return resources.getBoolean(R.bool.bb);
    }

    // Unscoped: each injection gets a new BackupTimingPreferences over the shared preferences end
    // point.
    @Provides
    BackupTimingPreferences providesBackupTimingPreferences(PreferencesEndPoint preferencesEndPoint) {
        return new BackupTimingPreferences(preferencesEndPoint);
    }

    // One NotificationHelper per graph, built from the Application context and the graph's
    // NotificationUtils.
    @Provides
    @Singleton
    NotificationHelper providesNotificationHelper(Context context, NotificationUtils notificationUtils, Log log) {
        return new NotificationHelper(context, notificationUtils, log);
    }
}
