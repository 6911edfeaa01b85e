/*
 * Kinds of home screen entry; each Base holds one, and Album uses albums.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

public enum ContainerType {
    interval, contacts, calls, messages, albums, playlist, images, videos, music, documents, shares, groupspaces, none
}
