/*
 * Declares DV REST endpoints as a Retrofit interface. Each method maps to one HTTP call under
 * /user/{userUid}, covering usage, user details, content upload, repositories in plain and
 * group-space variants, files, folders, and move and copy. Retrofit fills {name} path segments
 * from @Path arguments and appends @Query arguments to the URL. When @FormUrlEncoded is present,
 * it sends @Field arguments as a form body. Methods return either a model converted from the
 * response body or a raw Response, and since none takes a Callback, each call runs synchronously
 * on the calling thread.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Content;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Files;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repositories;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Usage;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.UserDetails;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

public interface DvApi {

    String APPLICATION_VND_BRIDATO_DV_XML = "application/vnd.bridato.dv-1.11+xml";
    String HEADER_ACCEPT_DV_XML = "Accept: " + APPLICATION_VND_BRIDATO_DV_XML;
    String HEADER_CONTENT_TYPE_DV_XML = "Content-Type: " + APPLICATION_VND_BRIDATO_DV_XML;

    /**
     * Newer media type, used in Accept for the group-space calls and for move and copy.
     */
    String APPLICATION_VND_BRIDATO_DV_GRP_XML = "application/vnd.bridato.dv-1.16+xml";
    String HEADER_ACCEPT_DV_GRP_XML = "Accept: " +
            APPLICATION_VND_BRIDATO_DV_GRP_XML;
    String HEADER_CONTENT_TYPE_DV_GRP_XML = "Content-Type: " +
            APPLICATION_VND_BRIDATO_DV_XML;

    String HEADER_CONTENT_TYPE_ALL = "Content-Type: */*";
    String HEADER_ACCEPT_ALL = "Accept: */*";


    /**
     * Takes only the user UID and expects the plain DV XML version back, as does user() below.
     */
    @GET("/user/{userUid}/usage")
    @Headers(HEADER_ACCEPT_DV_XML)
    Usage usageGet(@Path("userUid") String userUid);

    // user details
    @GET("/user/{userUid}")
    @Headers(HEADER_ACCEPT_DV_XML)
    UserDetails user(@Path("userUid") String userUid);

    /**
     * Sends the file body as-is, with size, checksum and chunk flag as query parameters. Because
     * size and isChunked are primitives they are always sent, while a null checksum is dropped.
     */
    @Headers({HEADER_ACCEPT_DV_XML, HEADER_CONTENT_TYPE_ALL})
    @POST("/user/{userUid}/content")
    Content contentCreate(@Path("userUid") String userUid, @Query("size") long size,
            @Query("checksum") String checksum, @Query("chunk") boolean isChunked,
            @Body TypedFile data);

    // - - - - - - - - - - - - - - -  repository & space - - - - - - - - - - - - - - - //

    /* Find detail of a specific repository */
    @GET("/user/{userUid}/repository/{repository}")
    @Headers(HEADER_ACCEPT_DV_GRP_XML)
    public Repository repositoryGet(
            @Path("userUid") String userUid,
            @Path("repository") String repositoryName
    );

    /* Find the existing repositories */
    @GET("/user/{userUid}/repository")
    @Headers(HEADER_ACCEPT_DV_XML)
    Repositories repositoryList(@Path("userUid") String userUid);


    /**
     * Same URL and HTTP method as groupspaceUpdate; the two differ only in Accept version and form
     * fields. This one sends a single name form field.
     */
    @FormUrlEncoded
    @Headers(HEADER_ACCEPT_DV_XML)
    @POST("/user/{userUid}/repository/{repository}")
    Repository repositoryUpdate(@Path("userUid") String userUid, @Path("repository") String repositoryName,
                                        @Field(value = "name") String newName);


    /* Delete an existing repository */
    @DELETE("/user/{userUid}/repository/{repository}")
    @Headers(HEADER_ACCEPT_DV_XML)
    Response repositoryDelete(@Path("userUid") String userUid, @Path("repository") String repositoryName);

    /* Create a new repository */
    @Headers({HEADER_ACCEPT_DV_XML, HEADER_CONTENT_TYPE_DV_XML})
    @POST("/user/{userUid}/repository")
    Repository repositoryCreateModel(@Path("userUid") String userUid, @Body Repository model);


    /**
     * maxSize and newName are both objects, so either may be null to omit that field. For example,
     * a null maxSize with a new name sends only the name field.
     */
    @FormUrlEncoded
    @Headers(HEADER_ACCEPT_DV_GRP_XML)
    @POST("/user/{userUid}/repository/{repository}")
    Repository groupspaceUpdate(@Path(value = "userUid") String userUid, @Path("repository") String repositoryName,
                                        @Field(value = "maxSize") Long maxSize,
                @Field(value = "name") String newName);


    /* Delete an existing repository */
    @DELETE("/user/{userUid}/repository/{repository}")
    @Headers(HEADER_ACCEPT_DV_GRP_XML)
    Response groupspaceDelete(@Path("userUid") String userUid, @Path("repository") String repositoryName);

    /**
     * Posts the Repository model as the body, converted by the adapter's converter, and asks for
     * the group media version in Accept.
     */
    @Headers({HEADER_ACCEPT_DV_GRP_XML, HEADER_CONTENT_TYPE_DV_XML})
    @POST("/user/{userUid}/repository")
    Repository groupspaceCreateModel(@Path("userUid") String userUid, @Body Repository model);


    // - - - - - - - - - - - - - - - - - - -  files - - - - - - - - - - - - - - - - - - - ///


    @GET("/user/{userUid}/repository/{repository}/file/content")
    @Headers(HEADER_ACCEPT_ALL)
    Response fileContentGet(
            @Path("userUid") String userUid, @Path("repository") String repository,
            @Query("path") String destination, @Query("alternateUid") String alternateUid,
            @Query("versionUid") String versionUid);


    /* Delete a file or list of file */
    @DELETE("/user/{userUid}/repository/{repository}/file")
    @Headers(HEADER_ACCEPT_DV_XML)
    Response fileDelete(@Path("userUid") String userUid, @Path("repository") String repository,
                        @Query("path") List<String> paths, @Query("purge") boolean purge);


    /**
     * No Content-Type header is set because the multipart body supplies its own, boundary
     * included. conflictSolve goes in the query and is dropped when null.
     */
    @POST("/user/{userUid}/repository/{repository}/file")
    @Headers(HEADER_ACCEPT_DV_XML)
    Files fileCreate(@Path("userUid") String userUid, @Path("repository") String repository,
            @Query("conflictSolve") String conflictSolve, @Body MultipartTypedOutput data);

    // Find the resource representation for the given path
    @GET("/user/{userUid}/repository/{repository}/file")
    @Headers(HEADER_ACCEPT_DV_XML)
    File fileGet(@Path("userUid") String userUid, @Path("repository") String repository,
                 @Query("path") String path, @Query("showDeleted") boolean showDeleted,
                 @Query("versionUid") String versionUid);

    // - - - - - - - - - - - - - - - - - - -  folders - - - - - - - - - - - - - - - - - - - - /


    @POST("/user/{userUid}/repository/{repository}/folder")
    @Headers({HEADER_ACCEPT_DV_XML, HEADER_CONTENT_TYPE_DV_XML})
    Folder folderCreate(@Path("userUid") String userUid, @Path("repository") String repository,
            @Body TypedOutput data);

    /* Get list of content for the folder */
    @GET("/user/{userUid}/repository/{repository}/folder")
    @Headers({HEADER_ACCEPT_DV_XML, "X-Vault-Response-Transformation: slimBrowseAllFiles"})
    Folder folderGet(@Path("userUid") String userUid, @Path("repository") String repository,
                     @Query("path") String path, @Query("versionUid") String versionUid,
                     @Query("showDeleted") boolean showDeleted, @Query("sort") String sort,
                     @Query("start") int start, @Query("count") int count,
                     @Query("filter") String filter);

    /* Delete a folder or list of folders */
    @DELETE("/user/{userUid}/repository/{repository}/folder")
    @Headers(HEADER_ACCEPT_DV_XML)
    Response folderDelete(@Path("userUid") String userUid, @Path("repository") String repository,
                          @Query("path") List<String> path, @Query("purge") boolean purge);

    /**
     * Move and copy share one shape. destination and safe are single form fields, and source is a
     * list that Retrofit sends as one field per element, e.g. two paths give source=a&source=b.
     * Because safe is a primitive, it is always sent.
     */
    @FormUrlEncoded
    @Headers(HEADER_ACCEPT_DV_GRP_XML)
    @POST("/user/{userUid}/repository/{repository}/operations/move")
    Folder operationMove(@Path("userUid") String userUid,
                         @Path("repository") String repository,
                         @Field("destination") String dest,
                         @Field("source") List<String> source,
                         @Field("safe") boolean b,
                         @Field("conflictSolve") String conflictSolve);

    /* Copy files to given destination folder */
    @FormUrlEncoded
    @Headers(HEADER_ACCEPT_DV_GRP_XML)
    @POST("/user/{userUid}/repository/{repository}/operations/copy")
    Folder operationCopy(@Path("userUid") String userUid,
                         @Path("repository") String repository,
                         @Field("destination") String dest,
                         @Field("source") List<String> source,
                         @Field("safe") boolean b,
                         @Field("conflictSolve") String conflictSolve);

}
