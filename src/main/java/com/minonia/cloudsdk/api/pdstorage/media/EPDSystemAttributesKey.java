/*
 * Keys naming media attributes such as dimensions, album, artist, dates and track.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public enum EPDSystemAttributesKey {WIDTH, HEIGHT, ALBUM, ARTIST, DURATION, CREATION_DATE, TIMELINE_DATE, FAVORITE, GENRE, TITLE, TRACK }
