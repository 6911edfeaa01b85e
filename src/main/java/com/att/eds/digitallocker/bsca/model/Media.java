package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to MediaType defined in an API JSON. This can be a image, music or video file.
 *
 */
public class Media extends File {

}
