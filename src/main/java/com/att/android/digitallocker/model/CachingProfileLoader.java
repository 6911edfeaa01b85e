package com.att.android.digitallocker.model;

import android.content.Context;
import android.util.Log;

import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.billing.GetPaymentInfo;
import com.att.eds.digitallocker.bsca.model.BillingInstrument;
import com.att.eds.digitallocker.bsca.model.Offer;
import com.att.eds.digitallocker.bsca.model.Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for loading CustomerProfile model objects and
 * keeping them cached in memory. This implements the 'cache aside' pattern
 * for faster UI response times: payment info is only requested from BSCA
 * when one of the requested profile types is stale.
 */
public class CachingProfileLoader
{
    private static final String TAG = "DigitalLocker.CachingProfileLoader";
    /**
     * The cached CustomerProfile object. Use getFilteredProfile to get a
     * filtered copy of the profile.
     */
    private static CustomerProfile cachedProfile = null;

    public CachingProfileLoader()
    {
        // The cache is static and shared by all loaders, and only the first constructor call
        // creates it. CustomerProfile is an inner class, so the cached instance keeps a reference
        // to the loader that created it.
        synchronized (getClass())
        {
            if (cachedProfile == null)
            {
                cachedProfile = new CustomerProfile();
            }
        }
    }

    /**
     * loads offers.
     * 
     * @param context
     * @param loadSuccessfulListener
     * @param loadFailedListener
     * @return true if the offers are loaded from the server, false if they came from the cache.
     */
    public boolean loadOffers(Context context,
            LoadSuccessfulListener loadSuccessfulListener, LoadFailedListener loadFailedListener,
            boolean showProgressDialog)
    {
        // Staleness is tracked per type, so whether offers go to the server depends only on the
        // OFFERS flag.
        List<ProfileType> filters = new ArrayList<ProfileType>();
        filters.add(ProfileType.OFFERS);

        return loadPaymentInfo(context, null, filters,
                loadSuccessfulListener, loadFailedListener, showProgressDialog);
    }

    /**
     * loads billing instruments.
     * 
     * @param context
     * @param loadSuccessfulListener
     * @param loadFailedListener
     * @return true if the billing instruments are loaded from the server, false if they came from the cache.
     */
    public boolean loadBillingInstruments(Context context,
            String mobileNumber, LoadSuccessfulListener loadSuccessfulListener,
            LoadFailedListener loadFailedListener, boolean showProgressDialog)
    {
        List<ProfileType> filters = new ArrayList<ProfileType>();
        filters.add(ProfileType.BILLING_INSTRUMENTS);

        return loadPaymentInfo(context, mobileNumber, filters,
                loadSuccessfulListener, loadFailedListener, showProgressDialog);
    }

    /**
     * loads subscription.
     * 
     * @param context
     * @param loadSuccessfulListener
     * @param loadFailedListener
     * @return true if the subscription is loaded from the server, false if it came from the cache.
     */
    public boolean loadSubscription(Context context,
            LoadSuccessfulListener loadSuccessfulListener,
            LoadFailedListener loadFailedListener, boolean showProgressDialog)
    {
        List<ProfileType> filters = new ArrayList<ProfileType>();
        filters.add(ProfileType.SUBSCRIPTION);

        return loadPaymentInfo(context, null, filters, loadSuccessfulListener,
                loadFailedListener, showProgressDialog);
    }

	/**
	 * loads a CustomerProfile with all profile types.
	 * 
	 * @param context
	 * @param mobileNumber
	 * @param loadSuccessfulListener
	 * @param loadFailedListener
	 * @param showProgressDialog
	 * @return true if the profile is loaded from the server, false if it came from the cache.
	 */
	public boolean loadAllPaymentInfo(Context context, String mobileNumber, LoadSuccessfulListener loadSuccessfulListener,
			LoadFailedListener loadFailedListener, boolean showProgressDialog)
	{
		List<ProfileType> filters = new ArrayList<ProfileType>();
		// All types are requested in declaration order, so the filter string is
		// offer|billingctns|subscription.
		for (ProfileType type : ProfileType.values())
		{
			filters.add(type);
		}

		return loadPaymentInfo(context, mobileNumber, filters, loadSuccessfulListener, loadFailedListener, showProgressDialog);
	}

    /**
     * loads a CustomerProfile with the requested types. since the loadSuccessfulListener
     * is called after all requested types are fetched, only one listener needs 
     * be passed in to listen when the CustomerProfile has new values. The non-requested types will not be reset on the cached customer profile.
     * The LoadFailedListener is optional so null can be used to ignore load
     * failures.
     * 
     * @param context
     * @param mobileNumber optional mobile number to set on the request
     * @param filters the profile types to load
     * @return true if the model needs to be loaded. false if the model is
     *         already loaded.
     */
    public boolean loadPaymentInfo(Context context, String mobileNumber,
            final List<ProfileType> filters,
            final LoadSuccessfulListener loadSuccessfulListener,
            final LoadFailedListener loadFailedListener, boolean showProgressDialog)
    {
		boolean loadPaymentInfo = false;
		
		// determine which parts of the models need to load, and set the flag if anything is stale
		for ( ProfileType profileType : filters )
		{
			if ( loadPaymentInfo || profileType.isProfileTypeStale() )
				// set the flag if any types that we care about are stale and 
				// keep it on even if one of the types that follow in the for loop are not stale
			{
				loadPaymentInfo = true;
			}
		}

		// One request covers every requested type, so types that are still fresh are fetched again
		// along with the stale ones.
		if (loadPaymentInfo)
		{
		    Log.d(TAG, "loadPaymentInfo(): loading paymentInfo from UCM");

		    // Example: [OFFERS, SUBSCRIPTION] gives "offer|subscription".
		    String filter = getFilterString(filters);
		    BSCAAdapter ucmAdapter = new BSCAAdapter(context, showProgressDialog);

		    GetPaymentInfo.Request getPaymentInfoRequest = new GetPaymentInfo.Request();

		    // add the listener
		    ucmAdapter.setOnActionListener(new BSCAAdapter.OnActionListener()
		    {
		        @Override
		        public void onActionComplete(Action score)
		        {
		            // we do not do anything when the action is complete other than
		            // update the cached model and notify the listeners
		            if (score instanceof GetPaymentInfo)
		            {
		                // Stale flags are cleared only on success. After a failure they stay set,
		                // so the next call goes to the network again.
		                if (score.isSuccessful())
		                {
		                    for ( ProfileType profileType : filters )
		                    {
								// Only the requested types are marked fresh; other types keep
								// their flag.
								profileType.setProfileTypeStale(false);
		                    }
		                    GetPaymentInfo.Response paymentInfoResponse = (GetPaymentInfo.Response) score
		                            .getResponse();

		                    // set the profile and return to the listener
		                    updatePaymentInfoInCustomerProfile(paymentInfoResponse, filters);
		                    loadSuccessfulListener
		                            .onLoadComplete(getFilteredProfile(filters));
		                }
		                else
		                {
		                    // The failure listener may be null. The success listener is called
		                    // without a check and must not be null.
		                    if (loadFailedListener != null)
		                    {
		                        loadFailedListener.onLoadFailed(score);
		                    }
		                }

		            }
		        }
		    });
		    
		    // A null mobile number leaves the request field unset.
		    if (mobileNumber != null)
		    {
		        getPaymentInfoRequest.setMobileNumber(mobileNumber); 
		    }
		    
		    // set the filters on the request
		    getPaymentInfoRequest.setFilter(filter);

		    ucmAdapter.getPaymentInfo(getPaymentInfoRequest);
		}
		else
		{
		    // if we determined that we did not needed to load from BSCA then
		    // call the listener
		    Log.d(TAG, "loading paymentInfo from cache");
		    // On a cache hit the success listener runs synchronously, before this method returns
		    // false.
		    loadSuccessfulListener.onLoadComplete(getFilteredProfile(filters));
		}
		
		return loadPaymentInfo;
    }

    /**
     * Sets the internal cachedProfile to the given paymentInfo response values.
     */
    private void updatePaymentInfoInCustomerProfile(GetPaymentInfo.Response paymentInfoResponse, List<ProfileType> filters)
    {
        // set the values
        List<Offer> newOffers;
        // A null field in the response keeps the cached value, so a type missing from the response
        // is not cleared. An empty list does replace the cached one.
        if ((newOffers = paymentInfoResponse.getOffers()) != null)
        {
            cachedProfile.mOffers = newOffers;
        }
        
        List<BillingInstrument> newBillingInstruments;
        if ((newBillingInstruments = paymentInfoResponse.getBillingInstruments()) != null)
        {
            cachedProfile.mBillingInstruments = newBillingInstruments;
        }
        
        Subscription newSubscription;
        if ((newSubscription = paymentInfoResponse.getSubscription()) != null)
        {
            cachedProfile.mSubscription = newSubscription;
        }
    }

    /**
     * Gets a copy of the internal cachedProfile with only the given
     * filters set. This is the version that should be handed to the client when
     * the loadedResponse has loaded complete (or was loaded from cache).
     * 
     * @param filters
     *            The filters to set on the returned CustomerProfile.
     * @return The filtered CustomerProfile.
     */
    private CustomerProfile getFilteredProfile(List<ProfileType> filters)
    {
        // set all items from the cached profile to make a new profile for the
        // user
        CustomerProfile returnProfile = new CustomerProfile();

        // Types not in filters stay null on the returned profile, even when they are cached.
        for (ProfileType profileType : filters)
        {
			if (profileType == ProfileType.OFFERS)
			{
				returnProfile.mOffers = cachedProfile.getOffers();
			}
			else if (profileType == ProfileType.BILLING_INSTRUMENTS)
			{
				returnProfile.mBillingInstruments = cachedProfile.getBillingInstruments();
			}
			else if (profileType == ProfileType.SUBSCRIPTION)
			{
				returnProfile.mSubscription = cachedProfile.getSubscription();
			}
		}

        // The copy constructor builds new lists and copies each element, so changing the returned
        // lists leaves the cache untouched.
        return new CustomerProfile(returnProfile);
    }

    /**
     * Gets a filter String to set on a listener call to the BSCA getPaymentInfo operation.
     * 
     * @param filters
     *            The list of ProfileTypes set on the request.
     * @return A filter string for the API.
     */
    private String getFilterString(List<ProfileType> filters)
    {
        // With null filters every type is requested, in the order offer|subscription|billingctns.
        if (filters == null)
        {
        	return ProfileType.OFFERS+"|"+
        	ProfileType.SUBSCRIPTION+"|" +
        	ProfileType.BILLING_INSTRUMENTS;
        	
        } else
        {
        	StringBuilder filterBuilder = new StringBuilder();
        	for ( ProfileType filter : filters )
        	{
        		filterBuilder.append("|" + filter.toString());
        	}
        	// Each name gets a leading |, and the first one is removed: [OFFERS,
        	// BILLING_INSTRUMENTS] gives offer|billingctns. An empty list would throw here, but
        	// loadPaymentInfo only calls this when some filter was stale, so the list is never
        	// empty.
        	return filterBuilder.deleteCharAt(0).toString();
        }
    }

    /**
     * Listener to listen for when a load operation has completed successfully.
     * Since the loadPaymentInfo operation takes place asynchronously, the
     * client needs to be notified when the CustomerProfile model has been
     * filled with values.
     */
    public interface LoadSuccessfulListener
    {

        /**
         * Gets called when the load operation has completed successfully.
         */
        public void onLoadComplete(CustomerProfile discoverProfile);
    }

    /**
     * Listener to notify the client when the load operation has failed.
     * 
     */
    public interface LoadFailedListener
    {

        /**
         * Gets called when the load operation has failed.
         * 
         * @param score
         *            The Action with the error values.
         */
        public void onLoadFailed(Action score);
    }

    /**
     * Contains the values that we get from the BSCA getPaymentInfo method.
     * We don't want the client to see any errors, so we cannot use the
     * Response objects themselves.
     * <p/>
     * Profiles handed to the client are copies of the cached values. Updating
     * the values will not automatically update the cached profile.
     */
    public class CustomerProfile
    {
        private static final String TAG = "DigitalLocker.CustomerProfile";

        /**
         * Private constructor so users cannot create an instance of this
         * directly.
         */
        private CustomerProfile()
        {

        }
        
        /**
         * Null fields stay null, so a type that was not requested is still absent in the copy.
         */
        private CustomerProfile(CustomerProfile originalProfile)
        {
            if (originalProfile.mOffers != null)
            {
                mOffers = new ArrayList<Offer>();
                for (Offer offer : originalProfile.mOffers)
                {
                    mOffers.add(new Offer(offer));
                }
            }
            if (originalProfile.mBillingInstruments != null)
            {
                mBillingInstruments = new ArrayList<BillingInstrument>();
                for (BillingInstrument billingInstrument : originalProfile.mBillingInstruments)
                {
                    mBillingInstruments.add(new BillingInstrument(billingInstrument));
                }
            }
            if (originalProfile.mSubscription != null)
            {
                mSubscription = new Subscription(originalProfile.getSubscription());
            }
        }

        /**
         * the BillingInstruments for the customer profile. Only populated if
         * ProfileType#BILLING_INSTRUMENTS was requested.
         */
        private List<BillingInstrument> mBillingInstruments = null;

        /**
         * @return the BillingInstruments.
         */
        public List<BillingInstrument> getBillingInstruments()
        {
            return mBillingInstruments;
        }

        /**
         * the Offers for the customer profile. Only populated if
         * ProfileType#OFFERS was requested.
         */
        private List<Offer> mOffers = null;

        /**
         * @return the Offers.
         */
        public List<Offer> getOffers()
        {
            return mOffers;
        }
        
        /**
         * the Subscription for the customer profile. Only populated if
         * ProfileType#SUBSCRIPTION was requested.
         */
        private Subscription mSubscription = null;

        /**
         * @return the Subscription.
         */
        public Subscription getSubscription()
        {
            return mSubscription;
        }
    }

	/**
	 * The ProfileType flags are responsible for tracking individual types
	 * of CustomerProfile data that have been loaded. Each type carries the
	 * filter name used on the getPaymentInfo request and a stale flag that
	 * tells whether it needs to be loaded again.
	 */
	public enum ProfileType
	{
		/**
		 * The constructor argument is the filter name sent to the server. The stale flag lives on
		 * the constant, so it is shared by every loader in the process.
		 */
		OFFERS("offer"),
		
		BILLING_INSTRUMENTS("billingctns"),

		SUBSCRIPTION("subscription");

		/**
		 * @see #isProfileTypeStale()
		 */
		private boolean isStale = true;

		/**
		 * The filter name sent to the server.
		 */
		private String name;
		
		private ProfileType( String name )
		{
			this.name = name;
		}

		/**
		 * Defaults to true. When returned value is true, the data should be
		 * loaded from the server. When the return value is false, the cache
		 * can be used and no network call needs to be made.
		 * 
		 * @return true if the data needs to be refreshed, false if the data is already in memory.
		 */
		public boolean isProfileTypeStale()
		{
			return isStale;
		}
		
		/**
		 * @see #isProfileTypeStale()
		 */
		public void setProfileTypeStale( boolean isStale )
		{
			this.isStale = isStale;
		}

		/**
		 * This returns the server filter name, not the constant name; getFilterString builds the
		 * request filter from it.
		 */
		@Override
		public String toString()
		{
			return name;
		}

		/**
		 * Marks every type stale so the next load of any type goes to the server. Cached values
		 * stay in place until that load succeeds.
		 */
		public static void setPaymentInfoStale()
		{
			for (ProfileType type : values())
			{
				type.setProfileTypeStale(true);
			}
		}
	}
	
}
