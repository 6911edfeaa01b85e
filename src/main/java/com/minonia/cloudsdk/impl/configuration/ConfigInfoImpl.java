/*
 * Answers SDK configuration queries keyed by EConfigInfoKey by routing each key to one getter on
 * the shared ApiConfigManager or on the CarrierDetails object it returns, and gives null when a
 * key has no mapping or no carrier details are loaded. Each typed getter switches over the keys it
 * handles and falls back to null for every other key. The generic getValue handles three keys
 * itself and otherwise calls the typed getters in a fixed order, returning the first non-null
 * result. Nothing is cached here, so every answer reflects what the manager holds at the moment of
 * the call.
 */
package com.minonia.cloudsdk.impl.configuration;

import android.net.Uri;

import com.minonia.cloudsdk.api.configuration.EConfigInfoKey;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.configs.carrier.CarrierDetails;

import java.util.List;

public class ConfigInfoImpl implements IConfigInfo {
    /**
     * Source of every value returned below. It is read on each call and never stored or copied, so
     * changes in the manager show up on the next lookup.
     */
    private final ApiConfigManager configManager;
    private final ApiConfigUpdater configUpdater;

    /**
     * Stores both references without checking them. A null manager makes any lookup that reaches
     * it throw a NullPointerException.
     */
    public ConfigInfoImpl(ApiConfigManager configMgr, ApiConfigUpdater configUpd) {
        configManager = configMgr;
        configUpdater = configUpd;
    }

    @Override
    public Object getValue(EConfigInfoKey configKey) {
        // These three keys are answered before the typed-getter search. That way they can return
        // objects, such as the whole CarrierDetails or the image recipe, which none of the typed
        // getters produce.
        switch (configKey) {
            // Reads the self-registration field of the current carrier details. When the manager
            // has no carrier details yet, this returns null instead of dereferencing them.
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_SELF_REGISTRATION_IOS: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getSelfReg();
                } else {
                    return null;
                }
            }
            // Returns the whole CarrierDetails object rather than one of its fields. The manager
            // is asked twice, and the second answer is the one returned.
            case SNCR_CLOUD_SDK_GLOBAL_CONFIG:
                if (configManager.getCarrierDetails() != null) {
                    return configManager.getCarrierDetails();
                } else {
                    return null;
                }
            // Not null-guarded here: whatever the manager's image recipe getter yields, including
            // null, is returned as is.
            case SNCR_CLOUD_SDK_CONFIG_THUMBNAIL_RECIPE:
            return configManager.getImageRecipe();
            default:
                // Try each typed getter in turn until one yields a value.
                int rank = 0;
                Object configInfoValue = null;
                // Ranks 0 to 6 call the string, int, long, boolean, float, list and URI getters in
                // that order, and the loop stops at the first non-null answer. For example,
                // SNCR_CLOUD_SDK_CONFIG_BATTERY_LEVEL gets null from ranks 0 to 3, and then rank 4
                // returns the manager's scale factor as a Float. A key whose own getter yields
                // null is still offered to every later getter.
                while (rank < 8 && configInfoValue == null) {
                    switch (rank) {
                        case 0:
                            configInfoValue = getStringValue(configKey);
                            break;
                        case 1:
                            configInfoValue = getIntValue(configKey);
                            break;
                        case 2:
                            configInfoValue = getLongValue(configKey);
                            break;
                        case 3:
                            configInfoValue = getBooleanValue(configKey);
                            break;
                        case 4:
                            configInfoValue = getFloatValue(configKey);
                            break;
                        case 5:
                            configInfoValue = getListOfValues(configKey);
                            break;
                        case 6:
                            configInfoValue = getUriValue(configKey);
                            break;
                    }
                    // The increment runs after every attempt, so the loop ends with null once rank
                    // reaches 8 without any getter answering.
                    rank = rank + 1;
                }
                // The result's runtime type depends on which getter answered: String, Integer,
                // Long, Boolean, Float or List. Callers must check or know the type before
                // casting.
                return configInfoValue;
        }
    }

    /**
     * The text of the downloaded client configuration's element of that name (a feature switch,
     * a page address); null when it has none.
     */
    @Override
    public Object getValue(String s) {
        return configManager.getSetting(s);
    }

    @Override
    public List<?> getListOfValues(EConfigInfoKey configKey) {
        // Both carrier keys share one answer, the manager's carrier list.
        switch (configKey) {
            case SNCR_CLOUD_SDK_CONFIG_CARRIERS:
            case SNCR_CLOUD_SDK_CONFIG_CARRIERS_ARRAY:
                return configManager.getCarriers();
            default: break;
        }
        // Every other key gets null, which lets getValue move on to the URI getter.
        return null;
    }

    @Override
    public Integer getIntValue(EConfigInfoKey configKey) {
        // Which manager getter backs each key is set only by this table, not by the key names.
        // Follow the table when tracing or changing where a value comes from.
        switch (configKey) {
            case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE_MY_MUSIC:
                return configManager.getConnectTimeout();
            case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE_BROWSE_ALL_FILES:
                return configManager.getMaxConcurrency();
            case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE_MY_DOCUMENTS:
                return configManager.getReadTimeout();
            case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE_MY_PICTURES:
                return configManager.getMaxImageWidth();
            case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE_MY_VIDEOS:
                return configManager.getMaxImageHeight();
            case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE_RECENTLY_UPLOADED:
                return configManager.getWriteTimeout();
            case SNCR_CLOUD_SDK_CONFIG_CONCURRENT_CHUNKS:
                return configManager.getQuota();
            case SNCR_CLOUD_SDK_CONFIG_MAX_CHUNK_SIZE:
                return configManager.getBatchSize();
            case SNCR_CLOUD_SDK_CONFIG_MIN_CHUNK_SIZE:
                return configManager.getRetryLimit();
            // Reads the same getQuota as SNCR_CLOUD_SDK_CONFIG_CONCURRENT_CHUNKS, so the two keys
            // always return equal values.
            case SNCR_CLOUD_SDK_CONFIG_BACKGROUND_UPLOAD_MAX_QUEUE_SIZE:
                return configManager.getQuota();
            case SNCR_CLOUD_SDK_CONFIG_MESSAGE_LIST_PAGE_SIZE:
                return configManager.getSncMaxSize();
            case SNCR_CLOUD_SDK_CONFIG_MMS_DELETE_PAGE_SIZE:
                return configManager.getSncFlag();
            case SNCR_CLOUD_SDK_CONFIG_SMS_DELETE_PAGE_SIZE:
                return configManager.getSncLevel();
            case SNCR_CLOUD_SDK_CONFIG_CALL_DELETE_PAGE_SIZE:
                return configManager.getSncCount();
            case SNCR_CLOUD_SDK_CONFIG_MMS_IMPORT_PAGE_SIZE:
                return configManager.getSncOffset();
            case SNCR_CLOUD_SDK_CONFIG_SMS_IMPORT_PAGE_SIZE:
                return configManager.getSncLimit();
            case SNCR_CLOUD_SDK_CONFIG_CALL_IMPORT_PAGE_SIZE:
                return configManager.getSncWindow();
            case SNCR_CLOUD_SDK_CONFIG_MESSAGE_DB_PAGE_SIZE:
                // A fixed 100 set here, not read from the manager, so configuration changes never
                // alter it.
                return 100;
            case SNCR_CLOUD_SDK_CONFIG_MMS_BACKUP_PAGE_SIZE:
                return configManager.getSncBatch();
            case SNCR_CLOUD_SDK_CONFIG_SMS_BACKUP_DAYS_SINCE:
                return configManager.getSncBuffer();
            case SNCR_CLOUD_SDK_CONFIG_UPGRADE_STORAGE_PERCENTAGE:
                return configManager.getSncTimeout();
            case SNCR_CLOUD_SDK_CONFIG_UPGRADE_STORAGE_PERCENTAGE_PERSISTENT:
                return configManager.getSncRetry();
            case SNCR_CLOUD_SDK_CONFIG_MAX_EMAIL_SIZE_KB:
                return configManager.getSncLogLevel();
            case SNCR_CLOUD_SDK_CONFIG_MAX_UPLOAD_SIZE_KB:
                return configManager.getPageSize();
            case SNCR_CLOUD_SDK_CONFIG_MAX_DOWNLOAD_SIZE_KB:
                return configManager.getFileLimit();
            case SNCR_CLOUD_SDK_CONFIG_MAX_TRANSCODE_SIZE_KB:
                return configManager.getRetryCount();
            case SNCR_CLOUD_SDK_CONFIG_TW:
                return configManager.getThumbnailWidth();
            case SNCR_CLOUD_SDK_CONFIG_TH:
                return configManager.getThumbnailHeight();
            case SNCR_CLOUD_SDK_CONFIG_ANALYTICS_PERIODICSENDINTERVAL:
                return configManager.getCarrierRank();
            case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE:
                return configManager.getMaxRetries();
            // Shares getPageSize with SNCR_CLOUD_SDK_CONFIG_MAX_UPLOAD_SIZE_KB, so both keys
            // report the same number.
            case SNCR_CLOUD_SDK_CONFIG_BACKGROUND_UPLOAD_MAX_FILE_SIZE:
                return configManager.getPageSize();
            case SNCR_CLOUD_SDK_CONFIG_HTTP_MAX_ATTEMPT:
                return configManager.getSncPriority();
            case SNCR_CLOUD_SDK_CONFIG_HTTP_INITIAL_RETRY_INTERVAL:
                return configManager.getSncQuota();
            case SNCR_CLOUD_SDK_CONFIG_NIGHTLY_BACKUP_WINDOW_START_SECS:
                return configManager.getSncDelay();
            case SNCR_CLOUD_SDK_CONFIG_NIGHTLY_BACKUP_WINDOW_END_SECS:
                return configManager.getSncInterval();
            case SNCR_CLOUD_SDK_CONFIG_BACKUP_DONT_START_SECS:
                return configManager.getSncRate();
            case SNCR_CLOUD_SDK_CONFIG_FILE_CREATE_SOCKET_TIMEOUT_SECS:
                return configManager.getSncTimeFlag();
            case SNCR_CLOUD_SDK_CONFIG_SHARE_NOTIFICATION_ITEM_LIMIT:
                return configManager.getSncMaxCount();
            case SNCR_CLOUD_SDK_CONFIG_SMART_ALBUM_NOTIFICATION_ITEM_LIMIT:
                return configManager.getSncMinCount();
            // The MCC comes from the carrier details. If those are null, no return runs and
            // control falls through into the default branch, which gives null.
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_MCC: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getMcc();
                }
            }
            // Reached by every unmapped key and by the MCC case above when no carrier details
            // exist.
            default:
                return null;
        }
    }

    @Override
    public Long getLongValue(EConfigInfoKey configKey) {
        // Ten keys map to long-valued manager getters. Every other key returns null, so getValue
        // moves on to the boolean getter.
        switch (configKey) {
            case SNCR_CLOUD_SDK_CONFIG_TIMELINE_DATE_UNKNOWN:
                return configManager.getLastUpdateTime();
            case SNCR_CLOUD_SDK_CONFIG_REMINDME_LATER_INTERVAL_MS:
                return configManager.getCacheDuration();
            case SNCR_CLOUD_SDK_CONFIG_CONFIRM_AFTER_MOBILE_UPLOAD_SIZE_KB:
                return configManager.getSyncInterval();
            case SNCR_CLOUD_SDK_CONFIG_ESTIMATE_MM_DOWNLOAD_RATE:
                return configManager.getSncExpiry();
            case SNCR_CLOUD_SDK_CONFIG_ESTIMATED_DV_DOWNLOAD_RATE:
                return configManager.getSncStartTime();
            case SNCR_CLOUD_SDK_CONFIG_AVERAGE_CALL_SIZE:
                return configManager.getSncEndTime();
            case SNCR_CLOUD_SDK_CONFIG_AVERAGE_SMS_SIZE:
                return configManager.getSncCreatedTime();
            case SNCR_CLOUD_SDK_CONFIG_AVERAGE_MMS_SIZE:
                return configManager.getSncModifiedTime();
            case SNCR_CLOUD_SDK_CONFIG_INITIAL_STORAGE_SIZE:
                return configManager.getSncLastUpdate();
            case SNCR_CLOUD_SDK_CONFIG_MESSAGE_DELTA:
                return configManager.getSncAccessTime();
            default:
                return null;
        }
    }

    @Override
    public Float getFloatValue(EConfigInfoKey configKey) {
        // Only the battery-level key is answered here. It is the one value getValue finds at rank
        // 4.
        switch (configKey) {
            case SNCR_CLOUD_SDK_CONFIG_BATTERY_LEVEL:
                return configManager.getScaleFactor();
            default:
                return null;
        }
    }

    @Override
    public Boolean getBooleanValue(EConfigInfoKey configKey) {
        switch (configKey) {
            // When carrier details are missing, the break leaves the switch and reaches the final
            // return null. A missing carrier therefore reads as null, not false.
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_DISABLE_REGISTRATION_PASSWORD: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getDisablePasswordVerification();
                }
                break;
            }
            // Same pattern as the case above: the MSISDN enrichment flag from the carrier details,
            // or null through the break when there are none.
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_ALLOW_MSISDN_ENRICHED_AUTH: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getEnableMsisdnEnrichment();
                }
                break;
            }
            case SNCR_CLOUD_SDK_CONFIG_FEATURES_CLOUD_SHARE:
                return configManager.isOfflineMode();
            case SNCR_CLOUD_SDK_CONFIG_FEATURES_MUSIC_SHARE:
                return configManager.isSyncPaused();
            case SNCR_CLOUD_SDK_CONFIG_ANALYTICS_ENABLED:
                return configManager.isDefaultCarrier();
            case SNCR_CLOUD_SDK_CONFIG_IS_CAMERA:
                return configManager.isModelSupported();
            case SNCR_CLOUD_SDK_CONFIG_IS_CLIENT_CONFIG_RETRIEVED:
                return configManager.isSyncEnabled();
            case SNCR_CLOUD_SDK_CONFIG_ALTERNATE:
                // Always true, whatever the manager holds.
                return true;
            case SNCR_CLOUD_SDK_CONFIG_FORCE_MEDIA_STREAM_OVER_HTTP:
                return configManager.isSncEnabled();
            default:
                return null;
        }
        // Reached only by the breaks in the two carrier cases above; every other case returns
        // inside the switch.
        return null;
    }

    @Override
    public String getStringValue(EConfigInfoKey configKey) {
        // Manager-backed keys return the getter's value directly. The carrier keys further down
        // read one field of CarrierDetails and, if the details are absent, break out to the final
        // return null.
        switch (configKey) {
            case SNCR_CLOUD_SDK_CONFIG_FILE_EXTENSIONS_DOCUMENT_EXTENSIONS:
                return configManager.getDownloadUrl();
            case SNCR_CLOUD_SDK_CONFIG_FILE_EXTENSIONS_AUDIO_EXTENSIONS:
                return configManager.getBaseUrl();
            case SNCR_CLOUD_SDK_CONFIG_VIDEO_TRANSCODE_RECIPE_WDITH:
                return configManager.getDeviceName();
            case SNCR_CLOUD_SDK_CONFIG_AUDIO_RECIPE:
                return configManager.getAudioRecipe();
            case SNCR_CLOUD_SDK_CONFIG_VIDEO_TRANSCODE_RECIPE:
                return configManager.getVideoRecipe();
            case SNCR_CLOUD_SDK_CONFIG_APP_OPTIONAL_VERSION:
                return configManager.getSncHost();
            case SNCR_CLOUD_SDK_CONFIG_APP_MANDATORY_VERSION:
                return configManager.getSncPort();
            case SNCR_CLOUD_SDK_CONFIG_APP_UPGRADE_URL:
                return configManager.getSncScheme();
            case SNCR_CLOUD_SDK_CONFIG_UPGRADE_URL:
                return configManager.getSncToken();
            // The grant-type key is answered with the carrier display name from the manager, not
            // from CarrierDetails.
            case SNCR_CLOUD_SDK_CONFIG_GRANTTYPE:
                return configManager.getCarrierDisplayName();
            case SNCR_CLOUD_SDK_CONFIG_SNC_CONFIG_URL:
                return configManager.getConfigSecret();
            case SNCR_CLOUD_SDK_CONFIG_SNC_LOCATION_URI:
                return configManager.getConfigToken();
            case SNCR_CLOUD_SDK_CONFIG_DEFAULT_REPOSITORY_NAME:
            // The phone and tablet repository keys share one getter, so they cannot differ.
            case SNCR_CLOUD_SDK_CONFIG_DEFAULT_TABLET_REPOSITORY_NAME:
                return configManager.getDefaultRepositoryName();
            case SNCR_CLOUD_SDK_CONFIG_NAB_ACCOUNT_URL:
                return configManager.getSncSetting();
            case SNCR_CLOUD_SDK_CONFIG_NAB_ACCOUNT_FILE_PATH:
                return configManager.getConfigKey();
            case SNCR_CLOUD_SDK_CONFIG_SERVICE_ID:
                return configManager.getSelectedCarrierId();
            case SNCR_CLOUD_SDK_CONFIG_DEVICE_FOLDER_PATH:
                return configManager.getFolderPath();
            case SNCR_CLOUD_SDK_CONFIG_LOCAL_INCLUDE_PATHS_DOCUMENTS:
                return configManager.getSncKey();
            case SNCR_CLOUD_SDK_CONFIG_LOCAL_INCLUDE_PATHS_MUSIC:
                return configManager.getSncVersion();
            case SNCR_CLOUD_SDK_CONFIG_LOCAL_INCLUDE_PATHS_PICTURES:
                return configManager.getSncPath();
            case SNCR_CLOUD_SDK_CONFIG_LOCAL_INCLUDE_PATHS_VIDEOS:
                return configManager.getSncEndpoint();
            case SNCR_CLOUD_SDK_CONFIG_LOCAL_EXCLUDE_PATHS_DOCUMENTS:
                return configManager.getSncRealm();
            case SNCR_CLOUD_SDK_CONFIG_LOCAL_EXCLUDE_PATHS_MUSIC:
                return configManager.getSncUser();
            case SNCR_CLOUD_SDK_CONFIG_LOCAL_EXCLUDE_PATHS_PICTURES:
                return configManager.getSncCertificate();
            case SNCR_CLOUD_SDK_CONFIG_LOCAL_EXCLUDE_PATHS_VIDEOS:
                return configManager.getSncPassword();
            case SNCR_CLOUD_SDK_CONFIG_DOWNLOAD_FOLDER:
                return configManager.getSncLabel();
            case SNCR_CLOUD_SDK_CONFIG_ANALYTICS_PROVIDER:
                return configManager.getCarrierCode();
            case SNCR_CLOUD_SDK_CONFIG_ANALYTICS_APPID:
                return configManager.getCarrierMcc();
            case SNCR_CLOUD_SDK_CONFIG_ANALYTICS_APPKEY:
                return configManager.getCarrierMnc();
            case SNCR_CLOUD_SDK_CONFIG_ANALYTICS_URL:
                return configManager.getCarrierRegion();
            case SNCR_CLOUD_SDK_CONFIG_URLS_OSG_URL:
                return configManager.getAuthToken();
            case SNCR_CLOUD_SDK_CONFIG_URLS_DV_URL:
                return configManager.getClientId();
            case SNCR_CLOUD_SDK_CONFIG_URLS_DVEXT_URL:
                return configManager.getUploadUrl();
            case SNCR_CLOUD_SDK_CONFIG_URLS_ATP_URL:
                // The only call here that passes an argument; getBasePath is given true.
                return configManager.getBasePath(true);
            case SNCR_CLOUD_SDK_CONFIG_URLS_MEDIA_URL:
                return configManager.getSessionKey();
            case SNCR_CLOUD_SDK_CONFIG_URLS_PVA_URL:
                return configManager.getDeviceId();
            case SNCR_CLOUD_SDK_CONFIG_URLS_TV_URL:
                return configManager.getUserName();
            case SNCR_CLOUD_SDK_CONFIG_URLS_CS_URL:
                return configManager.getPassword();
            case SNCR_CLOUD_SDK_CONFIG_URLS_MM_URL:
                return configManager.getClientSecret();
            case SNCR_CLOUD_SDK_CONFIG_URLS_NOTIFIER_URL:
                return configManager.getClientKey();
            case SNCR_CLOUD_SDK_CONFIG_URLS_MSG_URL:
                return configManager.getSessionId();
            case SNCR_CLOUD_SDK_CONFIG_URLS_TANDC_URL:
                return configManager.getCarrierLabel();
            case SNCR_CLOUD_SDK_CONFIG_URLS_HELP_URL:
                return configManager.getCarrierHost();
            case SNCR_CLOUD_SDK_CONFIG_URLS_PRIVACY_POLICY_URL:
                return configManager.getCarrierToken();
            // From here on, each case reads one field of the current carrier details. The break
            // sends a missing-details lookup to the return null after the switch.
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_ATPPROXY_URL: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getAtpUrl();
                }
                break;
            }
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_COUNTRY: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getCountry();
                }
                break;
            }
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_FORGOT_PASSWORD_URL: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getForgetPasswordUrl();
                }
                break;
            }
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_HELP_URL: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getHelpUrl();
                }
                break;
            }
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_ICC: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getIcc();
                }
                break;
            }
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_NAB_URL: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getNabUrl();
                }
                break;
            }
            // The carrier name comes from the CarrierDetails display name. That can differ from
            // the grant-type key's answer, which asks the manager directly.
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_NAME: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getDisplayName();
                }
                break;
            }
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_OPCO: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getOpCo();
                }
                 break;
            }
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_PRIVACY_POLICY_URL: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getPrivacyPolicyUrl();
                }
                 break;
            }
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_REGISTRATION_URL: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getRegUrl();
                }
                break;
            }
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_SERVICE: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getService();
                }
                 break;
            }
            case SNCR_CLOUD_SDK_CONFIG_CARRIER_TANDC_URL: {
                CarrierDetails details = configManager.getCarrierDetails();
                if (details != null) {
                    return details.getTandcUrl();
                }
                break;
            }
            // Unmapped keys return null at once, so getValue goes on to try the int getter next.
            default:
                return null;
        }
        // Reached only through the breaks of the carrier cases, so null here means no carrier
        // details were loaded.
        return null;
    }

    @Override
    public Uri getUriValue(EConfigInfoKey configKey) {
        // Returns null for every key, so rank 6 in getValue never supplies a value.
        return null;
    }
}
