package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Members;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.ShareAuths;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Retrofit interface for the JSON form of the cloud share service. Paths are relative to the
 * adapter's endpoint.
 */
public interface CsApiJson {
  /**
   * Media type of the cloud share JSON representation
   */
  public static final String APPLICATION_VND_BRIDATO_CS_JSON = "application/vnd.bridato.cloud.share-1.1+json";

  /**
   * Header that specifies the required return type of an operation
   */
  public static final String HEADER_ACCEPT_CS_JSON = "Accept: " + APPLICATION_VND_BRIDATO_CS_JSON;
 
  /**
   * Sent together with Accept on the methods of this interface that carry a JSON body.
   */
  public static final String HEADER_CONTENT_TYPE_CS_JSON = "Content-Type: " + APPLICATION_VND_BRIDATO_CS_JSON;

  /**
   * Share Auth Interface
   * These are the JSON versions
   */
  @Headers({ HEADER_ACCEPT_CS_JSON })
  @FormUrlEncoded
  @POST ("/auth/multi")
  public ShareAuths shareAuthMulti(@Field("shareUid") List<String> shareUidList);

  /**
   * Member List Interface
   * These are the JSON versions
   */
  @Headers({ HEADER_ACCEPT_CS_JSON, HEADER_CONTENT_TYPE_CS_JSON })
  @POST ("/shares/{shareUid}/members")
  public Members shareMembersAdd(@Path("shareUid") String shareUid, @Body Members members);

  /**
   * Replaces the members with PUT, on the same path that shareMembersAdd posts to.
   */
  @Headers({ HEADER_ACCEPT_CS_JSON, HEADER_CONTENT_TYPE_CS_JSON })
  @PUT ("/shares/{shareUid}/members")
  public Members shareMembersUpdate(@Path("shareUid") String shareUid, @Body Members members);
}
