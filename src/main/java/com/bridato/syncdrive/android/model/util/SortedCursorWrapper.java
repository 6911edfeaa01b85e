/*
 * Presents several cursors as one combined cursor, choosing at each step which wrapped cursor's
 * row is current by comparing the values of one shared sort column. Navigation calls step all
 * wrapped cursors together, read each one's sort value, let indexOfMin or indexOfMax pick a
 * winner, then step every other cursor back so only the winner has advanced. The winner's index is
 * kept in currentCursor, and every data getter reads from that cursor. The combined position and
 * count are derived from the wrapped cursors' own positions and counts each time they are asked
 * for, not stored.
 */
package com.bridato.syncdrive.android.model.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.minonia.util.Log;

/**
 * A wrapper that takes a set of cursors that all have a similar column used for sorting the resultant union set.
 * Each cursor must have the same column type (see SortedCursorWrapper.SortingColumnType)
 * 
 */
public class SortedCursorWrapper implements Cursor
{
    /**
     * Selects which typed getter getSortValue uses to read the sort column; BLOB values are read
     * but never replace the current pick in indexOfMin or indexOfMax.
     */
    public static enum SortingColumnType
    {
        FIELD_TYPE_BLOB, FIELD_TYPE_FLOAT, FIELD_TYPE_INTEGER, FIELD_TYPE_STRING, FIELD_TYPE_LONG
    };

    /**
     * Index into cursors of the cursor whose row the data getters read; it is set only by
     * advanceForward and advanceBackward and starts at 0, so before any move the getters read the
     * first cursor.
     */
    private int currentCursor = 0;

    /**
     * Each given cursor is wrapped once here, and all position state lives in these wrappers.
     */
    CursorWrapper[] cursors;

    private final Log log;
    private final boolean ascending;
    private final String sortColumnName;
    private final int sortColumnIndex;
    private final SortingColumnType sortColumnType;
    private long lastUpdateTime = System.currentTimeMillis();

    public SortedCursorWrapper(Log log, Cursor[] cursors, String sortColName, SortingColumnType sortColumnType,
            boolean ascending)
    {
        this.log = log;

        // At least one cursor is required: with an empty array the cursors[0] lookup below throws
        // ArrayIndexOutOfBoundsException.
        this.cursors = new CursorWrapper[cursors.length];
        for (int i = 0; i < this.cursors.length; i++)
        {
            this.cursors[i] = new CursorWrapper(cursors[i]);
        }

        this.ascending = ascending;
        this.sortColumnName = sortColName;
        // The index is resolved on the first cursor only and reused for every cursor, so all
        // cursors must have the sort column at the same index.
        this.sortColumnIndex = this.cursors[0].getColumnIndex(this.sortColumnName);
        if (this.sortColumnIndex < 0)
        {
            throw new IllegalStateException("can't find sorting column: " + this.sortColumnName);
        }
        this.sortColumnType = sortColumnType;
    }

    @Override
    public int getCount() {

        // Sums the wrapped counts on every call, for example counts 3 and 5 give 8; an empty
        // cursor adds 0.
        final int size = cursors.length;
        int mapSize = 0;

        for (int i = 0; i < size; i++) {
            mapSize += cursors[i].getCount();
        }
        return mapSize;
    }

    /**
     * Returns null when the cursor is not on a row, when the typed getter throws, or when no type
     * matches; the callers treat null as "this cursor has no candidate".
     */
    private Object getSortValue(CursorWrapper cursor)
    {
        if (!cursor.isAfterLast() && !cursor.isBeforeFirst()) {
            try
            {
                if (sortColumnType == SortingColumnType.FIELD_TYPE_BLOB)
                    return cursor.getBlob(sortColumnIndex);
                else if (sortColumnType == SortingColumnType.FIELD_TYPE_FLOAT)
                    return cursor.getFloat(sortColumnIndex);
                else if (sortColumnType == SortingColumnType.FIELD_TYPE_INTEGER)
                    return cursor.getInt(sortColumnIndex);
                else if (sortColumnType == SortingColumnType.FIELD_TYPE_STRING)
                    return cursor.getString(sortColumnIndex);
                else if (sortColumnType == SortingColumnType.FIELD_TYPE_LONG)
                    return cursor.getLong(sortColumnIndex);
            }
            catch (Exception e)
            {

            }
        } else {
            Object[] args = new Object[] { cursor.isAfterLast(), cursor.isBeforeFirst() };

        }
        return null;
    }

    /**
     * Moves to a combined position by first putting every cursor on a real row, optionally jumping
     * to one end, and then stepping one row at a time with moveToNext or moveToPrevious until
     * getPosition equals the target; it always returns true.
     */
    private boolean seekTo(int position) {
        lastUpdateTime = System.currentTimeMillis();
        for (int i = 0; i < cursors.length; i++) {
            if (cursors[i].isBeforeFirst()) {
                cursors[i].moveToFirst();
            }
            if (cursors[i].isAfterLast()) {
                cursors[i].moveToLast();
            }
        }
        final int currentPosition = getPosition();
        final int mapCount = getCount();

        // From position 0 the jump to the end happens when the target is nearer the end, for
        // example count 10 and target 7 gives 7 > 3 so all cursors move to last; from the last
        // position all move to first when the distance condition holds, for example count 10, at
        // 9, target 2 gives 7 < 8.
        if (currentPosition == 0) {
            if (Math.abs(position - currentPosition) > Math.abs(mapCount - position)) {
                for (int i = 0; i < cursors.length; i++) {
                    cursors[i].moveToLast();
                }
            }
        } else if (currentPosition == mapCount - 1) {
            if (Math.abs(position - currentPosition) < Math.abs(mapCount - position)) {
                for (int i = 0; i < cursors.length; i++) {
                    cursors[i].moveToFirst();
                }
            }
        }

        int currentPos = getPosition();
        // Stepping forward starts here; it is used when the current combined position is below the
        // target.
        if (currentPos < position) {
            boolean isFirst = true;

            for (int i = 0; i < cursors.length; i++) {
                if (!cursors[i].isFirst()) {
                    isFirst = false;
                    break;
                }
            }
            // When every cursor sits on its first row, all are stepped back to before-first so
            // that the next moveToNext reads all first rows and picks one of them.
            if (isFirst) {
                for (int i = 0; i < cursors.length; i++) {
                    cursors[i].moveToPrevious();
                }
            }
            currentPos = getPosition();

            // The loop depends on each moveToNext raising getPosition.
            while (currentPos < position) {
                moveToNext();
                currentPos = getPosition();
            }

        } else {
            // check if every cursor is on its last item
            boolean isAfterLast = true;
            for (int i = 0; i < cursors.length; i++) {
                if (!cursors[i].isLast()) {
                    isAfterLast = false;
                    break;
                }
            }
            // Mirror of the forward case: when every cursor is on its last row, all step past the
            // end so moveToPrevious can read all last rows.
            if (isAfterLast) {
                for (int i = 0; i < cursors.length; i++) {
                    cursors[i].moveToNext();
                }
            }
            currentPos = getPosition();
            while (currentPos > position) {
                moveToPrevious();
                currentPos = getPosition();
            }
        }
        return true;
    }

    @Override
    public boolean moveToPosition(int position) {
        boolean mTranslated = false;
        lastUpdateTime = System.currentTimeMillis();
        Object[] args = new Object[] { position };
        // Only positions from 0 to getCount() - 1 are accepted; anything else returns false
        // without moving.
        if (getCount() > position && position >= 0) {
            if (getPosition() != position) {
                // Position 0 goes through moveToFirst, which does the full reset and pick, rather
                // than stepping.
                if (position == 0) {
                    mTranslated = moveToFirst();
                } else {
                    mTranslated = seekTo(position);
                }
            } else {
                mTranslated = true;
            }
        }
        return mTranslated;
    }

    @Override
    public boolean isAfterLast() {
        boolean ret = false;

        // True only when every wrapped cursor is after its last row.
        for (int i = 0; i < cursors.length; i++) {
            if (!cursors[i].isAfterLast()) {
                return ret;
            }
        }

        ret = true;
        return ret;
    }

    /**
     * Returns the index of the largest non-null value, keeping index 0 unless a later value
     * replaces it; a tie goes to the later index, for example [null, 5, 5] yields 1 and then 2,
     * and if every value is null the result stays 0.
     */
    private int indexOfMax(Object[] values) {
        int mark = 0;
        for (int i = 1; i < values.length; i++) {
            boolean isMax = false;
            if (values[i] != null) {
                if (values[mark] == null) {
                    isMax = true;
                } else {
                    // Values are compared only when their class names match, so a value of another
                    // type never replaces the current pick; strings are compared ignoring case.
                    if (values[i].getClass().getName().equalsIgnoreCase(values[mark].getClass().getName()))
                    {
                        if (values[i] instanceof byte[]) {
                            isMax = false;
                        } else if (values[i] instanceof Float) {
                            isMax = (Float) values[i] >= (Float) values[mark];
                        } else if (values[i] instanceof Integer) {
                            isMax = (Integer) values[i] >= (Integer) values[mark];
                        } else if (values[i] instanceof String) {
                            isMax = ((String) values[i]).compareToIgnoreCase((String) values[mark]) >= 0;
                        } else if (values[i] instanceof Long) {
                            isMax = (Long) values[i] >= (Long) values[mark];
                        }
                    }
                }
            }
            mark = isMax ? i : mark;
        }
        return mark;
    }

    /**
     * Same scan as indexOfMax with <= instead of >=, for example [4, 2, 2] yields 2, and every
     * null gives 0.
     */
    private int indexOfMin(Object[] values) {
        int mark = 0;
        for (int i = 1; i < values.length; i++) {
            boolean isMin = false;
            if (values[i] != null) {
                if (values[mark] == null) {
                    isMin = true;
                } else {
                    if (values[i].getClass().getName().equalsIgnoreCase(values[mark].getClass().getName()))
                    {
                        if (values[i] instanceof byte[]) {
                            isMin = false;
                        } else if (values[i] instanceof Float) {
                            isMin = (Float) values[i] <= (Float) values[mark];
                        } else if (values[i] instanceof Integer) {
                            isMin = (Integer) values[i] <= (Integer) values[mark];
                        } else if (values[i] instanceof String) {
                            isMin = ((String) values[i]).compareToIgnoreCase((String) values[mark]) <= 0;
                        } else if (values[i] instanceof Long) {
                            isMin = (Long) values[i] <= (Long) values[mark];
                        }
                    }
                }
            }
            mark = isMin ? i : mark;
        }
        return mark;
    }

    /**
     * Chooses the winning cursor from the given values (indexOfMax when ascending is true,
     * indexOfMin otherwise) and steps every other cursor back one row, so only the winner keeps
     * its position; always returns true.
     */
    private boolean advanceBackward(Object[] keysOrValues)
    {
        final boolean succ;

        if (ascending)
            currentCursor = indexOfMax(keysOrValues);
        else
            currentCursor = indexOfMin(keysOrValues);

        for (int i = 0; i < cursors.length; i++)
        {
            if (i != currentCursor)
                cursors[i].moveToPrevious();
        }

        succ = true;
        return succ;
    }

    /**
     * Counterpart of advanceBackward: it chooses with indexOfMin when ascending is true and
     * indexOfMax otherwise, and steps every non-winning cursor forward one row; always returns
     * true.
     */
    private boolean advanceForward(Object[] keysOrValues)
    {
        final boolean succ;

        if (ascending)
            currentCursor = indexOfMin(keysOrValues);
        else
            currentCursor = indexOfMax(keysOrValues);

        for (int i = 0; i < cursors.length; i++)
        {
            if (i != currentCursor)
                cursors[i].moveToNext();
        }

        succ = true;
        return succ;
    }

    @Override
    public boolean moveToNext()
    {
        boolean succ = false;

        // Every cursor steps forward, its sort value is collected, and advanceBackward picks a
        // winner and returns the others, so exactly one cursor ends up advanced.
        if (!isAfterLast())
        {

            final Object[] keysOrValues = new Object[cursors.length];
            boolean hasData = false;
            for (int i = 0; i < cursors.length; i++)
            {
                // A cursor that runs past its end yields null here and is then stepped back onto
                // its last row by advanceBackward unless it is chosen.
                keysOrValues[i] = cursors[i].moveToNext() ? getSortValue(cursors[i]) : null;
                if (keysOrValues[i] != null)
                    hasData = true;
            }

            // when all cursors in after last state, keysOrValues[] will contain all null values
            if (!hasData) {
                succ = false;
            } else {
                succ = advanceBackward(keysOrValues);
            }
        }

        return succ;
    }

    @Override
    public boolean moveToPrevious()
    {
        boolean succ = false;

        // Mirror of moveToNext: all cursors step back, and advanceForward keeps only the chosen
        // cursor's step.
        if (!isBeforeFirst())
        {
            final Object[] keysOrValues = new Object[cursors.length];
            boolean hasData = false;
            for (int i = 0; i < cursors.length; i++)
            {
                keysOrValues[i] = cursors[i].moveToPrevious() ? getSortValue(cursors[i]) : null;
                if (keysOrValues[i] != null)
                    hasData = true;
            }

            // when all cursors in before first state, keysOrValues[] will contain all null values
            if (!hasData) {
                succ = false;
            } else {
                succ = advanceForward(keysOrValues);
            }
        }

        return succ;
    }

    /**
     * Adds position + 1 for each cursor on or past its first row and subtracts one at the end, for
     * example cursor positions 2 and 0 give 3 + 1 - 1 = 3; cursors at -1 add nothing, and if all
     * are at -1 the result is -1.
     */
    @Override
    public int getPosition()
    {
        boolean wasAtLeastMovedOnce = false;
        int totalPosition = 0;
        for (int i = 0; i < cursors.length; i++) {
            int position = cursors[i].getPosition();
            if (position >= 0) {
                totalPosition += position + 1; // adding 1 since position starts with zero
                wasAtLeastMovedOnce = true;
            }
        }

        if (!wasAtLeastMovedOnce) {
            totalPosition = -1;
        } else {
            if (totalPosition > 0) {
                totalPosition--; // it starts with -1 so decreasing by one
            }
        }

        return totalPosition;
    }

    /**
     * The target is the offset added to the current position, or the offset alone when the
     * position is -1, for example position 3 and offset 2 give 5; out-of-range targets return
     * false without moving.
     */
    @Override
    public boolean move(int offset) {
        boolean success = false;
        int targetPosition = offset;
        if (getPosition() >= 0) {
            targetPosition += getPosition();
        }
        Object[] args = new Object[] { targetPosition };
        if (getCount() > targetPosition && targetPosition >= 0) {
            success = seekTo(targetPosition);
        }
        return success;
    }

    /**
     * All cursors go to their first row and advanceBackward then steps the non-chosen ones back to
     * -1, so with two cursors the chosen one adds 1, the other adds 0, and getPosition is 0.
     */
    @Override
    public boolean moveToFirst() {
        boolean ret = false;
        if (getCount() == 0) {
            ret = false;
        } else {
            for (int i = 0; i < cursors.length; i++) {
                cursors[i].moveToFirst();
            }
            ret = advanceBackward(getCurrentSortValues());
        }
        return ret;
    }

    /*
     * returns the value / key from present object
     */
    private Object[] getCurrentSortValues() {
        final Object[] keysOrValues = new Object[cursors.length];
        for (int i = 0; i < cursors.length; i++) {
            keysOrValues[i] = getSortValue(cursors[i]);
        }
        return keysOrValues;
    }

    /**
     * All cursors go to their last row and advanceForward then steps the non-chosen ones past
     * their end.
     */
    @Override
    public boolean moveToLast() {
        boolean ret = false;
        if (getCount() == 0) {
            ret = false;
        } else {

            for (int i = 0; i < cursors.length; i++) {
                cursors[i].moveToLast();
            }
            ret = advanceForward(getCurrentSortValues());
        }
        return ret;
    }

    @Override
    public boolean isFirst() {
        boolean ret = false;
        for (int i = 0; i < cursors.length; i++) {
            if (!cursors[i].isFirst()) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    @Override
    public boolean isLast() {
        boolean ret = false;
        for (int i = 0; i < cursors.length; i++) {
            if (!cursors[i].isLast()) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    @Override
    public boolean isBeforeFirst() {
        boolean ret = false;
        for (int i = 0; i < cursors.length; i++) {
            if (!cursors[i].isBeforeFirst()) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    @Override
    public int getColumnIndex(String columnName) {
        return cursors[0].getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        return cursors[0].getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return cursors[0].getColumnName(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        return cursors[0].getColumnNames();
    }

    @Override
    public int getColumnCount() {
        return cursors[0].getColumnCount();
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return cursors[currentCursor].getBlob(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return cursors[currentCursor].getString(columnIndex);
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        cursors[currentCursor].copyStringToBuffer(columnIndex, buffer);
    }

    @Override
    public short getShort(int columnIndex) {
        return cursors[currentCursor].getShort(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        return cursors[currentCursor].getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return cursors[currentCursor].getLong(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return cursors[currentCursor].getFloat(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        return cursors[currentCursor].getDouble(columnIndex);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int getType(int columnIndex) {
        return cursors[currentCursor].getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        return cursors[currentCursor].isNull(columnIndex);
    }

    @Override
    public void deactivate() {
        for (int i = 0; i < cursors.length; i++) {
            cursors[i].deactivate();
        }
    }

    @Override
    public boolean requery() {
        // Every cursor is requeried even after one fails, and the result is true only if all
        // succeed.
        boolean requeried = true;
        for (int i = 0; i < cursors.length; i++) {
            if (!cursors[i].requery()) {
                requeried = false;
            }

        }
        return requeried;
    }

    @Override
    public void close() {
        for (int i = 0; i < cursors.length; i++) {
            cursors[i].close();
        }
    }

    @Override
    public boolean isClosed() {
        // Reports closed only when every wrapped cursor is closed.
        boolean ret = false;
        for (int i = 0; i < cursors.length; i++) {
            if (!cursors[i].isClosed()) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // The observer is registered on every wrapped cursor, so a change in any of them reaches
        // it; the other registration methods below do the same.
        for (int i = 0; i < cursors.length; i++) {
            cursors[i].registerContentObserver(observer);
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        for (int i = 0; i < cursors.length; i++) {
            cursors[i].unregisterContentObserver(observer);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        for (int i = 0; i < cursors.length; i++) {
            cursors[i].registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        for (int i = 0; i < cursors.length; i++) {
            cursors[i].unregisterDataSetObserver(observer);
        }
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        for (int i = 0; i < cursors.length; i++) {
            cursors[i].setNotificationUri(cr, uri);
        }
    }

    @Override
    public Uri getNotificationUri() {
        // Returns null whatever was passed to setNotificationUri.
        return null;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        // True only when every wrapped cursor wants all move calls.
        boolean ret = false;
        for (int i = 0; i < cursors.length; i++) {
            if (!cursors[i].getWantsAllOnMoveCalls()) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    @Override
    public void setExtras(Bundle extras) {
    }

    @Override
    public Bundle getExtras() {
        // Extras of all cursors are merged into a new Bundle; when keys collide, the later
        // cursor's value wins because putAll overwrites.
        Bundle ret = new Bundle();
        for (int i = 0; i < cursors.length; i++) {
            ret.putAll(cursors[i].getExtras());
        }
        return ret;
    }

    @Override
    public Bundle respond(Bundle extras) {
        // Always returns null.
        return null;
    }
}
