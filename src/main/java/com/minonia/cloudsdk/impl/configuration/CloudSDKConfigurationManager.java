/*
 * Coordinates loading the cloud configuration for the SDK. The constructor builds a Config, an
 * ApiConfigUpdater, an ApiConfigManager and a ConfigInfoImpl from the shared SDK object, then
 * seeds the manager with device, carrier and display values. retrieveConfig checks the token and
 * environment, queues the caller's callback and starts a worker thread only when none is running;
 * the atomic retrieving flag guards this. The worker sets the token, refreshes carrier settings,
 * downloads carrier or global config when needed and applies the OpCo. It then drains the queue so
 * that each waiting callback gets exactly one success or error result.
 */
package com.minonia.cloudsdk.impl.configuration;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.utils.DeviceDetails;
import com.minonia.cloudsdk.utils.Utilities;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestDataFactoryImpl;
import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.storage.factory.impl.FileFactoryImpl;
import com.minonia.storage.factory.impl.FileInputStreamFactoryImpl;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CloudSDKConfigurationManager implements
        IConfigurationManager {

    private ICloudSDKShareObject shareObject = null;

    /**
     * cacheSize and ttlHours are passed to the Config built in the constructor; 168 hours is seven
     * days.
     */
    protected final long cacheSize = 20480;
    protected final long ttlHours = 168;
    /**
     * Filled with the device's Android id and handed to the config manager as a stored value.
     */
    protected final String urlFormat = "syncdrive.%s";
    protected final String defaultSize = "480";
    private Log log;
    private List<Config> configs;

    /**
     * These package-private fields are read directly by RetrieveConfigRunnable on its worker
     * thread.
     */
    ApiConfigManager configManager = null;

    ApiConfigUpdater configUpdater = null;

    ConfigInfoImpl configInfo = null;

    /**
     * Null or empty means applyOpCo picks the carrier from the configuration instead.
     */
    String opCo = null;

    private Context context = null;

    private Config config;
    private DeviceDetails deviceDetails;

    /** If there is a configuration request message in process, it is TRUE. */
    final AtomicBoolean retrieving = new AtomicBoolean(false);

    /**
     * Callbacks to call at the end of the configuration request process.
     */
    private ArrayList<IConfigurationManager.IConfigurationCallback> callbacks = new ArrayList<IConfigurationManager.IConfigurationCallback>();

    private Client client;

    /**
     * Clear a callbacks queue.
     */
    public final void clearCallbacks() {
        // Every access to the callback queue locks the list itself, so adds from caller threads
        // and drains from the worker do not interleave.
        synchronized (callbacks) {
            callbacks.clear();
        }
    }
    
    /**
     * @return callbacks queue's size.
     */
    final int getCallbackCount() {
        int cnt = 0;
        synchronized (callbacks) {
            cnt = callbacks.size();
        }
        return cnt;
    }

    /**
     * @return a copy of the callback list; the queue is cleared.
     */
    final List<IConfigurationManager.IConfigurationCallback> drainCallbacks() {
        final List<IConfigurationManager.IConfigurationCallback> copy;
        synchronized (callbacks) {
            // Callbacks are copied and the queue cleared under the lock, so they are invoked
            // outside it and other threads can keep queueing while they run.
            copy = new ArrayList<IConfigurationManager.IConfigurationCallback>(callbacks);
            callbacks.clear();
        }
        return copy;
    }

    /**
     * Reports the error to every queued callback, including callbacks queued meanwhile.
     */
    void callOnErrorConfigurationCallback(ConfigurationException exception) {
        // Each pass notifies only the callbacks it drained, so no callback is told twice. The loop
        // repeats for callbacks queued while the previous batch was being notified.
        do {
            for (IConfigurationManager.IConfigurationCallback callback : drainCallbacks()) {
                callback.onError(exception);
            }
        } while (getCallbackCount() > 0);
    }

    /**
     * Reports the success to every queued callback, including callbacks queued meanwhile.
     */
    void callOnSuccessConfigurationCallback(IConfigInfo info) {
        do {
            for (IConfigurationManager.IConfigurationCallback callback : drainCallbacks()) {
                callback.onSuccess(info);
            }
        } while (getCallbackCount() > 0);
    }

    /**
     * Resolves the carrier from the OpCo (or the configured defaults) and applies it.
     */
    void applyOpCo() throws CloudSDKException {
        // Does nothing unless refreshCarrierSettings reports true.
        if (configManager.refreshCarrierSettings()) {
            String carrierString = opCo;
            // The carrier name comes from the explicit OpCo if set, otherwise from the target URL.
            // When the first listed carrier is not NATIVE self-registration, that carrier's OpCo
            // is used instead. Example: opCo null, first carrier non-NATIVE with OpCo "A", so "A"
            // is looked up.
            if ((carrierString == null)
                    || (carrierString.isEmpty())) {
                carrierString = configManager.getTargetUrl();
                List<CarrierDetails> path = configManager
                        .getCarriers();
                if ((path != null) && (!(path.isEmpty()))) {
                    CarrierDetails carrier = path.get(0);
                    if (carrier.getSelfReg() != CarrierDetails.SelfReg.NATIVE) {
                        carrierString = carrier.getOpCo();
                    }
                }
            }

            CarrierDetails foundCarrier = configManager
                    .findCarrierByName(carrierString);
            // An unknown name is rejected with INVALID_PARAMETER before any carrier value is
            // changed.
            if (foundCarrier == null) {
                throw new ConfigurationException(
                        CloudSDKException.ErrorCode.INVALID_PARAMETER);
            }
            // Name and id are both applied from the matched carrier's own OpCo, then the
            // configuration is reloaded so the change takes effect.
            carrierString = foundCarrier.getOpCo();
            configManager.applyCarrierName(carrierString);
            configManager.applyCarrierId(carrierString);

            configManager.reloadConfiguration();
        }
    }

    /**
     * Needs the shared SDK object to be initialised first, because log, client, converter, storage
     * and preferences are all read from it.
     */
    public CloudSDKConfigurationManager(Context context) {
        this.shareObject = CloudSDKShareObjectImpl.getInstance();
        this.log = shareObject.getLog();
        this.context = context;
        this.opCo = null;
        this.client = shareObject.getClient();

        this.deviceDetails = new DeviceDetails(this.context, log);

        this.config = new Config(log, "client_credentials",
                ttlHours, cacheSize);
        this.configs = new ArrayList<Config>();
        this.configs.add(config);

        // The updater is built before the manager because the manager takes it as a constructor
        // argument; both must exist before ConfigInfoImpl wraps them.
        this.configUpdater = new ApiConfigUpdater(log, this.context,
                configs, shareObject.getConverter(),
                shareObject.getHttpRequest(), new HttpRequestDataFactoryImpl(
                        shareObject.getConverter()),
                shareObject.getDataStorage(), new FileFactoryImpl(),
                new FileInputStreamFactoryImpl(), shareObject.getPreferenceManager(),
                shareObject.getPreferencesEndPoint());

        this.configManager = new ApiConfigManager(this.context,
                this.context.getResources(), shareObject.getDataStorage(),
                shareObject.getStorage(),
                shareObject.getPreferencesEndPoint(), log,
                this.configUpdater, shareObject.getConverter(),
                (TelephonyManager) this.context
                        .getSystemService(Context.TELEPHONY_SERVICE),
                configs);

        this.configInfo = new ConfigInfoImpl(configManager,
                configUpdater);
        // The global ("default") config is downloaded from the SNC config address.
        this.configUpdater.setLocationUri(this.configManager.getConfigSecret());

        // Called twice: first with urlFormat filled with the Android id, then with the carrier
        // name from the device properties.
        this.configManager.setStoredValue(String.format(urlFormat,
                deviceDetails.getAndroidId()));
        this.configManager.setStoredValue(shareObject
                .getDeviceProperties().getCarrierName());

        this.configManager.findCarrierByName(shareObject
                .getDeviceProperties().getCarrierName());

        Display display = ((WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // The default display's width and height, in pixels, are passed to the config manager as
        // the thumbnail width and height.
        this.configManager.setThumbnailWidth(display.getWidth());
        this.configManager.setThumbnailHeight(display.getHeight());

        // Starts from the "default" carrier name until applyOpCo applies a matched carrier.
        this.configManager.applyCarrierName("default");

        // Copies the user agent into the shared Client, whose applyHeaders adds it to requests.
        this.client.setUserAgent(shareObject.getPDPreferences().getUserAgent());

    }

    @Override
    public void retrieveConfig(String m2mToken,
            IConfigurationManager.IConfigurationCallback callback) throws ConfigurationException {
        // All checks throw before the callback is queued, so a rejected call never receives a
        // callback.
        if (TextUtils.isEmpty(m2mToken)) {
            throw new ConfigurationException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        if (!Utilities.isValidToken(m2mToken)) {
            throw new ConfigurationException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        if (this.shareObject != null) {
            final CloudSDKException error = this.shareObject
                    .checkEnvironment();
            if (error != null) {
                throw new ConfigurationException(error);
            }
        }

        // The callback is queued before the flag is tested, so a worker that is already running
        // will drain it.
        synchronized (callbacks) {
            this.callbacks.add(callback);
        }
        // Only the caller that flips the flag from false to true starts a thread. Callers that
        // arrive during a run just wait on its result, which was produced with the first caller's
        // token.
        if (retrieving.compareAndSet(false, true)) {
            final Thread retrieveThread = new Thread(
                    new RetrieveConfigRunnable(this, m2mToken));
            retrieveThread.start();

        }
    }

    @Override
    public IConfigInfo retrieveDefaultConfig() {
        // Returns the same ConfigInfoImpl instance whether or not a retrieval has completed.
        return configInfo;
    }

    @Override
    public void setOpCo(String opCo) {
        // Read only by applyOpCo, so it takes effect on the next retrieval run.
        this.opCo = opCo;
    }

    /**
     * @return the configManager
     */
    public final ApiConfigManager getConfigManager() {
        return this.configManager;
    }

    /**
     * @return the configUpdater
     */
    public final ApiConfigUpdater getConfigUpdater() {
        return this.configUpdater;
    }

    public final void reset() {
        // Clears carrier config and deletes stored config files; the callback queue and retrieving
        // flag are left as they are.
        configManager.resetCarrierConfig();
        configUpdater.deleteConfigFiles();
    }

    /**
     * Worker for one retrieval. It keeps the manager it reports to and the token it was started
     * with, which is stored in the field named identifier.
     */
    static class RetrieveConfigRunnable implements java.lang.Runnable {

    	final CloudSDKConfigurationManager owner;
	
    	final String identifier;
	
    	RetrieveConfigRunnable(CloudSDKConfigurationManager mgr, String s){
    		super();
		
    		this.owner = mgr;
		
    		this.identifier = s;
		
    	}

    	@Override
    	public void run() {
    		try {
                // Token and carrier key are set before refreshing so that the refresh and
                // downloads use them.
                this.owner.configManager.setConfigToken(this.identifier);
                this.owner.configManager.applyCarrierKey(this.identifier);

                boolean refreshed = this.owner.configManager.refreshCarrierSettings();
                if (refreshed) {

                    // Without a stored carrier config the carrier details are fetched; otherwise
                    // the global config is downloaded. A null result from either reports
                    // ERR_ILLEGAL and stops, and the finally block still runs.
                    if (!(this.owner.configUpdater.carrierConfigExists())) {
                        if (this.owner.configUpdater.refreshCarrierDetails() == null) {
                            this.owner.callOnErrorConfigurationCallback(new ConfigurationException(
                                    CloudSDKException.ErrorCode.ERR_ILLEGAL));
                            return;
                        }
                    } else if (this.owner.configUpdater
                            .downloadGlobalConfig(false) == null) {
                        this.owner.callOnErrorConfigurationCallback(new ConfigurationException(
                                CloudSDKException.ErrorCode.ERR_ILLEGAL));
                        return;
                    }
                }

                // May throw ConfigurationException, such as INVALID_PARAMETER for an unknown
                // carrier, which the catch forwards unchanged.
                this.owner.applyOpCo();

                this.owner.callOnSuccessConfigurationCallback(this.owner.configInfo);
            } catch (Exception e) {
                if (e instanceof ConfigurationException) {
                    this.owner.callOnErrorConfigurationCallback((ConfigurationException) e);
                    return;
                }
                // Any other exception is reported to callbacks as OPERATION_FAILED.
                this.owner.callOnErrorConfigurationCallback(new ConfigurationException(
                        CloudSDKException.ErrorCode.OPERATION_FAILED));
                return;
            } finally {
                // Cleared only after callbacks were notified, so the next retrieveConfig starts a new
                // thread. A callback queued after the last drain found the flag still set and
                // started none, so a new run is started for it here.
                this.owner.retrieving.set(false);
                // A restarted run reuses this run's token, not a token a late caller passed to
                // retrieveConfig.
                if (this.owner.getCallbackCount() > 0 && this.owner.retrieving.compareAndSet(false, true)) {
                    new Thread(new RetrieveConfigRunnable(this.owner, this.identifier)).start();
                }
            }
    	}
    }

}
