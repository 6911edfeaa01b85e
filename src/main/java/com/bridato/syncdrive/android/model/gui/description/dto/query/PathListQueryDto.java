/*
 * A folder-path list query whose equality and hash extend the inherited ones with the path, so
 * queries for different folders are told apart.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

import android.text.TextUtils;

/** A list query of one folder, given by its path. */
public class PathListQueryDto extends ListQueryDto {

    private static final long serialVersionUID = 1L;

    private final String mPath;

    public PathListQueryDto(String path) {
        mPath = path;
    }

    public PathListQueryDto(PathListQueryDto dto) {
        super(dto);
        mPath = dto.mPath;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public boolean equals(Object other) {
        // TextUtils.equals is null-safe, so two null paths count as equal.
        return super.equals(other) && other instanceof PathListQueryDto
                && TextUtils.equals(mPath, ((PathListQueryDto) other).mPath);
    }

    @Override
    public int hashCode() {
        // A null path adds 0, in line with equals, which treats two null paths as equal.
        return super.hashCode() * 31 + (mPath == null ? 0 : mPath.hashCode());
    }
}
