/*
 * Provides the base for a server call: it keeps the target URL, an HTTP method code, a success
 * flag, and one request and one response object. getRequest and getResponse create those objects
 * the first time they are asked for, using the subclass's nested Request or Response class when it
 * declares one. Subclasses fill the request and serialize it through getXMLFromRequest. They parse
 * the reply through createResponseFromXML, which chains the createResponseXmlParser and
 * createInitialResponse hooks. isSuccessful combines the success flag with any error or session
 * error that ended up on the response.
 */
package com.att.eds.digitallocker.bsca.actions;

import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.bsca.model.DeviceInfo;
import com.att.eds.digitallocker.bsca.model.SessionError;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public abstract class Action {
    /**
     * Integer method codes that subclass constructors store through setMethod; each subclass shown
     * here picks GET or POST.
     */
    public static final int DELETE = 0;
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int PUT = 3;
    public static final int DELETE_WITH_BODY = 4;
    protected static final String METHOD_OVERRIDE_KEY = "X-Http-Method-Override";
    protected static final String METHOD_OVERRIDE_DELETE = "DELETE";
    public static final String USER_AGENT = "Digital Locker Android";
    public static final String EMPTY_STRING = "";
    public static final String PARAMETER_LIMIT = "limit";
    public static final String PARAMETER_MARKER = "marker";
    public static final String PARAMETER_SORT = "sort";
    public static final String PARAMETER_QUERY = "query";
    public static final String PARAMETER_FILTER = "filter";
    public static final String PARAMETER_ORDER = "order";
    protected String url;
    protected int method;
    /**
     * Only part of the outcome: isSuccessful also returns false whenever the response carries an
     * error or session error.
     */
    protected boolean successful;
    /**
     * request and response start null and are filled lazily by getRequest and getResponse, so code
     * reading these fields directly may see null.
     */
    protected Request request;
    protected Response response;

    public Action() {
        super();
    }

    protected void setMethod(int method) {
        this.method = method;
    }

    public int getMethod() {
        return this.method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Builds query-string parameters from the request's paging, sorting, filter and search fields,
     * adding only values that are set. Because FilterableQueryRequest and SearchRequest both
     * extend QueryRequest, the first block also runs for them. Example: limit 20, marker 0, sort
     * "name" gives {limit=20, marker=0, sort=name}.
     */
    public HashMap<String,String> getRequestParameters() {
        HashMap<String,String> requestParameters=null;
        if(request instanceof QueryRequest){

            QueryRequest request=(QueryRequest)this.request;
            if(requestParameters==null){
                requestParameters=new HashMap<>();
            }
            // A limit of 0 or less is left out, while a marker of 0 is kept, since the marker
            // check accepts zero.
            if(request.getLimit() != null && request.getLimit() > 0){
                requestParameters.put(PARAMETER_LIMIT, request.getLimit() + "");
            }
            if(request.getMarker()!=null && request.getMarker()>=0){
                requestParameters.put(PARAMETER_MARKER, request.getMarker() + "");
            }
            if(request.getSort() != null){
                requestParameters.put(PARAMETER_SORT, request.getSort());
            }
            if(request.getOrder()!=null){
                requestParameters.put(PARAMETER_ORDER,request.getOrder());
            }
        }
        if(request instanceof FilterableQueryRequest){

            FilterableQueryRequest request=(FilterableQueryRequest)this.request;
            if(requestParameters==null){
                requestParameters=new HashMap<>();
            }
            if(request.getFilter()!=null){
                requestParameters.put(PARAMETER_FILTER, request.getFilter());
            }
        }
        if(request instanceof SearchRequest){

            SearchRequest request=(SearchRequest)this.request;
            if(requestParameters==null){
                requestParameters=new HashMap<>();
            }
            // The query is URL-encoded as UTF-8 before it goes into the map, so "a b" is stored as
            // "a+b". If the encoding throws, a trace is printed and the query parameter is
            // omitted.
            if(request.getQuery()!=null){
                try {
                    requestParameters.put(PARAMETER_QUERY, URLEncoder.encode(request.getQuery(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns null rather than an empty map when the request is not a QueryRequest, including
        // when no request has been set yet.
        return requestParameters;
    }

    public HashMap<String,String> getRequestHeaders() {

        
        return null;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        // The action counts as successful only if the flag is true and there is no error of either
        // kind. For example, after setSuccessful(true) followed by setErrorCode(500), this returns
        // false.
        boolean hasError = (response!=null && (response.getError()!=null || response.getSessionError()!=null));
        return successful && !hasError;
    }
 
    public BscaError getError() {
        // Reads the response field directly instead of calling getResponse, so it does not create
        // a response and returns null before one exists.
        return (response != null)?response.getError():null;

    }

    public void setErrorCode(int errorCode) {
        BscaError error = new BscaError();
        error.setErrorCode(errorCode);
        // getResponse creates the subclass's Response if none exists yet, so an error code can be
        // recorded before any reply has been parsed.
        if (response == null) {
            response = getResponse();
        }
        response.setError(error);
    }

    public String getJSONFromRequest() {
        return null;
    }

    public String getXMLFromRequest() {
        return null;
    }
    
    public void createResponseFromJSON(String jsonString) {

    }

    public void createResponseFromXML(String xmlString) {
        // The parser chosen by the subclass fills the object from createInitialResponse, and its
        // result replaces the stored response. Any error set earlier survives only if that initial
        // object is the existing response.
        response = createResponseXmlParser().getResponseFromXML(xmlString, createInitialResponse());
    }

    protected BaseActionParser createResponseXmlParser() {
        return new BaseActionParser();
    }

    protected Response createInitialResponse() {
        // The base version reuses the current response, or creates one through getResponse. The
        // subclasses in this package return a fresh Response instead.
        return getResponse();
    }

    /**
     * Override if http 200 doesn't mean success for this action
     */
    public boolean doesHttp200MeanSuccess() {
        return true;
    }

    public String getFormDataFromRequest() {
        return null;
    }

    public Request getRequest() {
        if (request == null) {
            // Instantiate the subclass's nested Request class, if it declares one
            for (Class clazz : getClass().getDeclaredClasses()) {
                if(clazz.getName().endsWith("$Request")){
                    try {
                        // newInstance needs an accessible no-argument constructor. If it fails,
                        // the exception is ignored and the code falls back to the base Request.
                        request = (Request) clazz.newInstance();
                    } catch (IllegalAccessException | InstantiationException e) {
                    }
                }
            }
            if (request == null) {
                request = new Request();
            }
        }
        return request;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        if (response == null) {
            // Instantiate the subclass's nested Response class, if it declares one
            for (Class clazz : getClass().getDeclaredClasses()) {
                if(clazz.getName().endsWith("$Response")){
                    try {
                        response = (Response) clazz.newInstance();
                    } catch (IllegalAccessException | InstantiationException e) {
                    }
                }
            }
            if (response == null) {
                response = new Response();
            }

        }
        return response;
    }

    public void copyErrorFrom(Action otherAction) {

        // Each getResponse call creates a response on either action if it lacks one. The success
        // flag copied here is the other action's combined isSuccessful value, not its raw flag.
        getResponse().setUserStatus(otherAction.getResponse().getUserStatus());
        setSuccessful(otherAction.isSuccessful());
        getResponse().setError(otherAction.getResponse().getError());
        getResponse().setSessionError(otherAction.getResponse().getSessionError());
    }


    /**
     * Base request carrying the credentials, session token, remember-id choice and device info
     * that every action request inherits.
     */
    public static class Request implements Serializable{

        private static final long serialVersionUID = -4522520428886486831L;

        private String user;

        private String password;

        String sessionToken;
        
        private Boolean rememberId;

        DeviceInfo deviceInfo;

        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }

        public void setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }


        public void setUser(String user) {
            this.user = user;
        }

        public String getUser() {
            return user;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPassword() {
            return password;
        }

        public void setRememberId(Boolean rememberId) {
            this.rememberId = rememberId;
        }

        /**
         * Returns a Boolean, so the result is null when setRememberId was never called.
         */
        public Boolean isRememberId() {
            return rememberId;
        }
    }

    /**
     * Base response holding the session token, the two error kinds that isSuccessful checks, and
     * the user status that copyErrorFrom transfers.
     */
    public static class Response  implements Serializable{

        private static final long serialVersionUID = 252791138141016638L;

        private String sessionToken;
        
        private BscaError error;

        private SessionError sessionError;

        private String userStatus;

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public BscaError getError() {
            return error;
        }

        public void setError(BscaError error) {
            this.error = error;
        }

        public void setSessionError(SessionError sessionError) {
            this.sessionError = sessionError;
        }

        public SessionError getSessionError() {
            return sessionError;
        }

        public void setUserStatus(String userStatus) {
            this.userStatus = userStatus;
        }

        public String getUserStatus() {
            return userStatus;
        }
    }

    /**
     * Paging and sorting inputs read by getRequestParameters; null fields are not sent.
     */
    public static class QueryRequest extends Request{
        private Integer limit;
        private Integer marker;
        private String sort;
        private String order;

        public Integer getLimit() {
            return limit;
        }

        public void setLimit(Integer limit) {
            this.limit = limit;
        }

        public Integer getMarker() {
            return marker;
        }

        public void setMarker(Integer marker) {
            this.marker = marker;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getOrder(){
            return order;
        }

        public void setOrder(String order){
            this.order=order;
        }
    }

    public static class FilterableQueryRequest extends QueryRequest{
        private String filter;

        public void setFilter(String filter){
            this.filter=filter;
        }

        public String getFilter(){
            return filter;
        }
    }

    public static class SearchRequest extends QueryRequest{

        private String queryString;

        public String getQuery() {
            return queryString;
        }

        public void setQuery(String query) {
            this.queryString = query;
        }
    }

}
