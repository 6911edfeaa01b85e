package com.vallevel.api.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.service.DeviceServiceApi;

/**
 * Base of the API instances: their context, readiness and the events of the service.
 */
public abstract class BAbstractApiInstance {

    /** Whether the instance is ready: its service is started and it has its first state. */
    public static class ApiState {
        public volatile boolean ready;

        public final synchronized void notifyReady() {
            ready = true;
            notifyAll();
        }
    }

    /** Receives the events the service broadcasts for an API instance and hands them to it. */
    public static class EventReceiver extends BroadcastReceiver {
        public volatile boolean enabled = true;
        private final BAbstractApiInstance instance;
        private boolean registered;

        EventReceiver(BAbstractApiInstance instance) {
            this.instance = instance;
        }

        /** Starts listening once the service is started. */
        public final synchronized void onServiceStarted() {
            enabled = true;
            if (!registered) {
                IntentFilter filter = new IntentFilter(DeviceServiceApi.getAction(instance.context, "send_api_event"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    instance.context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    instance.context.registerReceiver(this, filter);
                }
                registered = true;
            }
        }

        final synchronized void unregister() {
            if (registered) {
                instance.context.unregisterReceiver(this);
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String target = intent.getStringExtra("ApiLauncherClass");
            if (enabled && instance instanceof IReceiverEvent
                    && (target == null || target.equals(instance.getClass().getName()))) {
                ((IReceiverEvent) instance).onReceiveEvent(intent);
            }
        }
    }

    protected Context context;
    protected final ApiState apiState = new ApiState();
    protected EventReceiver receiver;

    protected BAbstractApiInstance() {
        if (this instanceof IReceiverEvent) {
            receiver = new EventReceiver(this);
        }
    }

    /** Sets the instance up; options are the product options given by the application. */
    public abstract void init(Context context, int options);

    /** The key of the instance. */
    public ApiInstanceKey getInstanceKey() {
        return getApiInstanceKey();
    }

    public ApiInstanceKey getApiInstanceKey() {
        return null;
    }

    /** The service was started: instances that receive events start listening to them. */
    public void onServiceStarted() {
        if (receiver != null) {
            receiver.onServiceStarted();
        }
    }

    /** Releases the instance. */
    protected abstract void close();

    final void release() {
        close();
        if (receiver != null) {
            receiver.unregister();
        }
    }
}
