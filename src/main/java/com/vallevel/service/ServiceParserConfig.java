package com.vallevel.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of the managers of the service.
 */
public class ServiceParserConfig {

    /** Parameters of one manager of the service. */
    public static class TServiceParameters {
        /** Name of the manager, the one commands are sent to. */
        public String name;
        /** Class name of the API instance the manager's events are meant for. */
        public String apiLauncherClass;
        /** Other parameters of the manager. */
        public final Map<String, String> params = new HashMap<String, String>();
    }
}
