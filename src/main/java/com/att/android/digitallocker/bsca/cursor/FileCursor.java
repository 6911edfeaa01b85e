/*
 * Exposes a list of File objects as cursor rows with ten named columns, working out each cell on
 * demand in get from the row's object. get receives a column index and the current row object. The
 * _ID column returns the inherited mPos, and the two preview columns return drawable resource ids
 * picked by the static file-type helpers. The three helpers share one decision order (Excel, PDF,
 * Word, PowerPoint, zip, then generic) and differ only in the drawable set they return, so other
 * classes can call them directly for thumbnails, list icons or landscape icons.
 */
package com.att.android.digitallocker.bsca.cursor;

import com.att.android.digitallocker.R;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;

public class FileCursor extends BscaCursor {

    /**
     * The order of these names must match the case numbers in get: index 0 is _ID and index 9 is
     * INFECTED. Adding a column means adding both a name here and a case there.
     */
    public static final String[] COLUMN_NAMES = { "_ID", "ID", "FILE_NAME", "CREATION_DATE",
                                                          "SMALL_PREVIEW_URL", "MEDIUM_PREVIEW_URL", "CONTENT_SIZE",
                                                          "UPLOAD_DATE_AND_SIZE", "OVERLAY", "INFECTED" };

    public FileCursor() {
        super(COLUMN_NAMES);
    }

    @Override
    public Object get(int column, BscaObject object) {
        // The cast assumes every row holds a File; any other BscaObject throws ClassCastException
        // here.
        File file = (File) object;
        switch (column) {
        case 0:
            // The row id is the cursor's current position rather than a stored value, so the same
            // file reports a different _ID after the list is re-sorted.
            return mPos;
        case 1:
            return file.getId();
        case 2:
            return file.getName();
        case 3:
            return file.getCreationDate();
        case 4:
            // Columns 4 and 5 hold drawable resource ids as Integers, not URL strings: a type
            // thumbnail here and a list icon in the next case.
            return getFiletypeThumbnail(file);
        case 5:
            return getFiletypeIcon(file);
        case 6:
            return file.getContentSize();
        case 7:
            // UPLOAD_DATE_AND_SIZE returns the same content size as column 6.
            return file.getContentSize();
        case 8:
            // Infected files get the warning drawable; 0 means no overlay resource.
            return isInfected(file) ? R.drawable.warning_icon : 0;
        case 9:
            return isInfected(file) ? 1 : 0;
        default:
            // Any index outside 0 to 9 yields null.
            return null;
        }
    }

    /**
     * The format is lowercased before the set lookup, while the extension is compared ignoring
     * case, so format "PDF" with extension "Pdf" still picks the PDF thumbnail. Excel, PDF, Word
     * and PowerPoint need both a matching format and a matching extension: format "pdf" with
     * extension "txt" falls through to the generic thumbnail. Zip needs only the format, and a
     * null format skips every test.
     */
    public static int getFiletypeThumbnail(File file) {
        if (file.getFormat() != null) {
            String format = file.getFormat().toLowerCase();
            if (EXCEL_FILE_FORMATS.contains(format) &&
                    ("xls".equalsIgnoreCase(file.getExtension()) || "xlsx".equalsIgnoreCase(file.getExtension()))) {
                return R.drawable.msexcel_file_android_tnail;
            } else if (PDF_FILE_FORMATS.contains(format) && "pdf".equalsIgnoreCase(file.getExtension())) {
                return R.drawable.pdf_file_android_tnail;
            } else if (MSWORD_FILE_FORMATS.contains(format) &&
                    ("doc".equalsIgnoreCase(file.getExtension()) || "docx".equalsIgnoreCase(file.getExtension()))) {
                return R.drawable.msword_file_android_tnail;
            } else if (POWERPOINT_FILE_FORMATS.contains(format) &&
                    ("ppt".equalsIgnoreCase(file.getExtension()) || "pptx".equalsIgnoreCase(file.getExtension()))) {
                return R.drawable.mspowerpoint_file_android_tnail;
            } else if (ZIP_FILE_FORMATS.contains(format)) {
                return R.drawable.zip_file_android_tnail;
            }
        }
        return R.drawable.generic_file_android_tnail;
    }

    /**
     * Uses the same tests in the same order as getFiletypeThumbnail but returns the list-icon
     * drawables. A rule change has to be copied into all three helpers to keep them in step.
     */
    public static int getFiletypeIcon(File file) {
        if (file.getFormat() != null) {
            String format = file.getFormat().toLowerCase();
            if (EXCEL_FILE_FORMATS.contains(format) &&
                    ("xls".equalsIgnoreCase(file.getExtension()) || "xlsx".equalsIgnoreCase(file.getExtension()))) {
                return R.drawable.msexcel_file_android;
            } else if (PDF_FILE_FORMATS.contains(format) && "pdf".equalsIgnoreCase(file.getExtension())) {
                return R.drawable.pdf_file_android;
            } else if (MSWORD_FILE_FORMATS.contains(format) &&
                    ("doc".equalsIgnoreCase(file.getExtension()) || "docx".equalsIgnoreCase(file.getExtension()))) {
                return R.drawable.msword_file_android;
            } else if (POWERPOINT_FILE_FORMATS.contains(format) &&
                    ("ppt".equalsIgnoreCase(file.getExtension()) || "pptx".equalsIgnoreCase(file.getExtension()))) {
                return R.drawable.mspowerpoint_file_android;
            } else if (ZIP_FILE_FORMATS.contains(format)) {
                return R.drawable.zip_file_android;
            }
        }
        return R.drawable.generic_file_android;
    }

    /**
     * Landscape counterpart of the same decision chain, with the same fallback to a generic
     * drawable.
     */
    public static int getFiletypeIconForLandscape(File file) {
        if (file.getFormat() != null) {
            String format = file.getFormat().toLowerCase();
            if (EXCEL_FILE_FORMATS.contains(format) &&
                    ("xls".equalsIgnoreCase(file.getExtension()) || "xlsx".equalsIgnoreCase(file.getExtension()))) {
                return R.drawable.msexcel_file_landscape_android;
            } else if (PDF_FILE_FORMATS.contains(format) && "pdf".equalsIgnoreCase(file.getExtension())) {
                return R.drawable.pdf_file_landscape_android;
            } else if (MSWORD_FILE_FORMATS.contains(format) && 
                    ("doc".equalsIgnoreCase(file.getExtension()) || "docx".equalsIgnoreCase(file.getExtension()))) {
                return R.drawable.msword_file_landscape_android;
            } else if (POWERPOINT_FILE_FORMATS.contains(format) &&
                    ("ppt".equalsIgnoreCase(file.getExtension()) || "pptx".equalsIgnoreCase(file.getExtension()))) {
                return R.drawable.mspowerpoint_file_landscape_android;
            } else if (ZIP_FILE_FORMATS.contains(format)) {
                return R.drawable.zip_file_landscape_android;
            }
        }
        return R.drawable.generic_file_landscape_android;
    }
}
