package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

/**
 * A row of the local repository table: its id, name and the version last synced (null when none).
 */
class LocalRepository {

    private final long id;
    private final String name;
    private final String version;

    LocalRepository(long id, String name, String version) {
        this.id = id;
        this.name = name;
        this.version = version;
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getVersion() {
        return version;
    }
}
