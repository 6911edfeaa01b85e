package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.containers.MovieDescriptionItem;

/**
 * The viewer for videos opened outside the gallery lists (DescriptionFilesVisitor): the picture
 * viewer's pager over movie items. Inside it a tapped movie plays instead of opening a viewer.
 */
public class VideoViewActivity extends PictureViewActivity<MovieDescriptionItem> {
}
