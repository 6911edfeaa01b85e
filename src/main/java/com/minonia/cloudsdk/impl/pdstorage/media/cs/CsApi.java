package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Groupspace;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Share;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Retrofit interface for the XML form of the cloud share service. Each method returns the parsed
 * body, and paths are relative to the adapter's endpoint.
 */
public interface CsApi {
  /**
   * Media type of the cloud share XML representation
   */
  public static final String APPLICATION_VND_BRIDATO_CS_XML = "application/vnd.bridato.cloud.share-1.1+xml";

  /**
   * Header that specifies the required return type of an operation
   */
  public static final String HEADER_ACCEPT_CS_XML = "Accept: " + APPLICATION_VND_BRIDATO_CS_XML;
 
  /**
   * Only calls whose body is a Share also send this header. The calls that take a String body send
   * only Accept.
   */
  public static final String HEADER_CONTENT_TYPE_CS_XML = "Content-Type: " + APPLICATION_VND_BRIDATO_CS_XML;

  /**
   * Link Share Interface
   * These are the pure-XML versions
   */
  @Headers(HEADER_ACCEPT_CS_XML)
  @GET("/")
  public Groupspace link();  
  
  /**
   * Link Share Interface
   * These are the pure-XML versions
   */
  @Headers(HEADER_ACCEPT_CS_XML)
  @PUT("/invite/{key}/share/members/bind")
  public Groupspace link(@Path("key") String key, @Body String groupSpaceUID);

  /**
   * Leave Share Interface. Returns the raw Response, as the service answers with no body.
   */
  @Headers(HEADER_ACCEPT_CS_XML)
  @POST ("/shares/{shareUid}/leave")
  public Response leave(@Path("shareUid") String shareUid, @Body String groupSpaceUID);
  
  /**
   * Share Interface
   */
  @Headers(HEADER_ACCEPT_CS_XML)
  @GET("/shares/{shareUid}")
  public Share groupspaceGet(@Path("shareUid") String shareUid);

  /**
   * The Share body is sent as XML, so Content-Type is declared along with Accept.
   */
  @Headers({ HEADER_ACCEPT_CS_XML, HEADER_CONTENT_TYPE_CS_XML })
  @PUT ("/user/{userUid}/shares/{shareUid}")
  public Share groupspaceUpdate(@Path("userUid") String userUid, @Path("shareUid") String shareUid, @Body Share share);

  /**
   * Returns the raw Response, so no body conversion is attempted and the caller reads the status
   * itself.
   */
  @Headers(HEADER_ACCEPT_CS_XML)
  @DELETE ("/user/{userUid}/shares/{shareUid}")
  public Response shareDelete(@Path("userUid") String userUid, @Path("shareUid") String shareUid);
  
  
  
}
