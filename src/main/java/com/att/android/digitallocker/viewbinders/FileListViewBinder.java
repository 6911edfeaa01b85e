/*
 * Binds rows of a file cursor to list item views for a SimpleCursorAdapter, choosing how to fill
 * each view by the column being bound. It handles date and size text, preview icons and a
 * clickable overlay. Returning true tells the adapter the view is done, while false lets the
 * adapter apply its default binding. Several branches cast the cursor to BscaCursor and its
 * current object to File, so the adapter must be backed by such a cursor of files.
 */
package com.att.android.digitallocker.viewbinders;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.android.digitallocker.utils.MimeTypeUtil;
import com.att.eds.digitallocker.bsca.model.File;

import java.util.Date;

public class FileListViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * The overlay's click handler reads this field again when a click happens, so the listener set
     * at that moment is the one notified.
     */
    private OnFileItemClickListener onFileItemClickListener;

    public OnFileItemClickListener getOnFileItemClickListener() {
        return onFileItemClickListener;
    }

    public void setOnFileItemClickListener(OnFileItemClickListener onFileItemClickListener) {
        this.onFileItemClickListener = onFileItemClickListener;
    }

    @Override
    public boolean setViewValue(View view, Cursor c, int columnIndex) {

        // DATE_MODIFIED and SIZE are both read from the current row, and the date is taken as
        // epoch milliseconds. The text has the form "<updated string> <time> / <size>".
        if (c.getColumnName(columnIndex) == "DATE_MODIFIED") {
            final TextView field = (TextView) view;
            final Context context = view.getContext();
            final int dateModifiedIndex = c.getColumnIndex("DATE_MODIFIED");
            final int sizeIndex = c.getColumnIndex("SIZE");
            final Date modificationDate = new Date(c.getLong(dateModifiedIndex));
            final long fileSize = c.getLong(sizeIndex);
            final String result = context.getString(R.string.updated) 
                    + " "
                    + DigitalLockerFormatter.formatTime(context.getResources(),
                            modificationDate) 
                    + " / "
                    + DigitalLockerFormatter.formatFileSize(fileSize);
            field.setText(result);
            return true;
        } else if (c.getColumnName(columnIndex) == "CREATION_DATE") {
            // date part
            BscaCursor bc = (BscaCursor) c;
            // The date comes from the cursor's current object, not from the column value.
            Date displayDate = bc.getCurrentObject().getCreationDate();
            final Context context = view.getContext();
            final TextView field = (TextView) view;
            field.setText(DigitalLockerFormatter.formatTime(context.getResources(), displayDate));
            return true;
        } else if (c.getColumnName(columnIndex) == "UPLOAD_DATE_AND_SIZE") {

            BscaCursor bc = (BscaCursor) c;

            // date part
            Date displayDate = bc.getCurrentObject().getCreationDate();
            final Context context = view.getContext();
            final TextView field = (TextView) view;
            String dateStr = DigitalLockerFormatter.formatTime(context.getResources(), displayDate);

            // file size part
            long displaySize = ((File) bc.getCurrentObject()).getContentSize();
            String sizeStr = DigitalLockerFormatter.formatFileSize(displaySize);

            // The formatted date and size fill the two arguments of the upload_date_and_size
            // string resource; the size comes from the current object as a File.
            String result = context.getResources().getString(
                    R.string.upload_date_and_size, dateStr, sizeStr);
            field.setText(result);

            return true;

        } else if (c.getColumnIndex("SMALL_PREVIEW_URL") == columnIndex
                || c.getColumnIndex("MEDIUM_PREVIEW_URL") == columnIndex) {
            if (view instanceof ImageView) {
                ImageView fileImageView = (ImageView) view;
                fileImageView.setScaleType(ImageView.ScaleType.CENTER);

                // get file object
                Cursor fileCursor = c;
                File fileObj = (File) ((BscaCursor) fileCursor).getCurrentObject();

                // The column value is used as a drawable resource id through getInt. The warning
                // icon replaces only the small preview, so the medium preview of an infected file
                // still shows its column resource.
                if (FileCursor.isInfected(fileObj)
                        && c.getColumnIndex("SMALL_PREVIEW_URL") == columnIndex) {

                    // overlay a warning sign in case the file is infected
                    fileImageView.setImageResource(R.drawable.warning_icon);
                } else {
                    // otherwise, set the image anyway
                    fileImageView.setImageResource(c.getInt(columnIndex));
                }

                return true;
            }
        } else if (c.getColumnIndex("OVERLAY") == columnIndex) {
            // The overlay is made visible on every bind. The method still returns false, so the
            // adapter also applies its default binding to this view.
            view.setVisibility(View.VISIBLE);

            if (view instanceof ImageView && onFileItemClickListener != null) {

                final File fileObj = (File) ((BscaCursor) c).getCurrentObject();
                // Each bind creates a new listener that captures this row's file, so a reused view
                // sends clicks for the row it last showed.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Clicks on files the app cannot open are ignored. The check uses the file
                        // name and the MIME type looked up from its extension.
                        if (MimeTypeUtil.isAppOpenable(fileObj.getName(), 
                                MimeTypeUtil.getMimeFromExt(fileObj.getExtension()))) {
                            onFileItemClickListener.onFileItemClick(fileObj);
                        }
                    }
                });
            }
        }

        // Reached for unhandled columns, for preview columns bound to a view that is not an
        // ImageView, and after the overlay branch.
        return false;
    }


    /**
     * Receives the file whose overlay was clicked and passed the openability check.
     */
    public interface OnFileItemClickListener {
        void onFileItemClick(File photo);
    }

}
