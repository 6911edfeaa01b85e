package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to FolderType object defined in an API JSON. May be used for creating, finding or modifying
 * folders.
 *
 */
public class Folder extends BscaGroup {

}
