/*
 * Runs one play-now queue operation against a PlayNowHandler taken from the provider, and reports
 * the outcome to a GUI callback. The operation is chosen by the command code given at
 * construction. doInBackground switches on the command, checks the size and types of the params
 * array, and turns single-item handler results into one-element lists through wrapInList.
 * onPostExecute reports command 7's removal count from the volatile result field. For other
 * commands it sends the list to onSuccess, or calls onError when the list is null. onPreExecute
 * registers the task on the callback.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.util.Log;
import com.minonia.util.ObjectArray;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

public class PlayNowTask extends AsyncTask<Object, Void, List<PlayNowDescriptionItem>> {

    private final Provider<PlayNowHandler> handlerProvider;

    private final GuiCallback<Object> callback;

    private final ModelException error = null;

    /**
     * Codes 1 to 14 are handled; any other value reaches the default branch and yields a null
     * list.
     */
    private final int command;

    /**
     * Written by doInBackground for command 7 and read by onPostExecute. Because it is volatile,
     * the write is visible to whichever thread runs onPostExecute.
     */
    private volatile int result = 0;

    public PlayNowTask(Log log,
                       Provider<PlayNowHandler> handlerProvider, GuiCallback<Object> callback,
                       int command) {
        super(log);
        this.handlerProvider = handlerProvider;
        this.callback = callback;
        this.command = command;
    }

    @Override
    protected void onPreExecute() {
        callback.setTask(this);
    }

    @Override
    protected void onPostExecute(List<PlayNowDescriptionItem> playNowItem) {
        // command 7 reports the number of removed items instead of a list
        if (command == 7) {
            // Sent even when the params were invalid, in which case the count is still 0.
            callback.onSuccess( result);
        } else if (playNowItem != null) {
            callback.onSuccess(playNowItem);
        } else {
            // Any null list ends here, including a failed remove or reorder and command 9.
            callback.onError(error);
        }
    }

    private static List<PlayNowDescriptionItem> wrapInList(
            final PlayNowDescriptionItem item) {
        final List<PlayNowDescriptionItem> list;
        // A null item stays null rather than becoming an empty list, so onPostExecute reports it
        // as an error instead of an empty success.
        if (item != null) {
            list = new ArrayList<PlayNowDescriptionItem>();
            list.add(item);
        } else {
            list = null;
        }
        return list;
    }

    @Override
    protected List<PlayNowDescriptionItem> doInBackground(Object[] params) {
        // Stays null for invalid params, for commands 7 and 9, and when a remove or reorder
        // returns false.
        List<PlayNowDescriptionItem> list = null;

        // A handler is obtained from the provider on each execution.
        PlayNowHandler handler = handlerProvider.get();

        switch (command) {
            case 1: {
                list = handler.getAllItems();
                break;
            }
            case 2: {
                // Command 2 adds the song in params[0] and wraps the single item the handler
                // returns.
                if (params != null && params.length > 0 &&
                        params[0] instanceof SongDescriptionItem) {
                    list = wrapInList(handler.addSong((SongDescriptionItem) params[0]));
                } else {
                    Object[] logArgs = {command, new ObjectArray<Object>((byte) 0)};
                }
                break;
            }
            case 3: {
                // Command 3 gets the next item. Only params[0] is type-checked as the Boolean
                // flag; params[1] is cast directly, and a null params[1] is passed on. Example:
                // {true, item} calls getNextItem(item, true), {true} calls getNextItem(null,
                // true), and an empty array calls getNextItem(null, false).
                if (params != null && params.length > 1 && params[0] instanceof Boolean) {
                    list = wrapInList(handler.getNextItem((PlayNowDescriptionItem) params[1],
                            (Boolean) params[0]));
                } else if (params != null && params.length > 0 && params[0] instanceof Boolean) {
                    list = wrapInList(handler.getNextItem(null, (Boolean) params[0]));
                } else {
                    list = wrapInList(handler.getNextItem(null, false));
                }
                break;
            }
            case 4: {
                if (params != null && params.length > 0 && params[0] instanceof
                        SongDescriptionItem) {
                    // Unlike command 2, command 4 calls close() on the handler before adding the
                    // song.
                    handler.close();
                    list = wrapInList(handler.addSong((SongDescriptionItem) params[0]));
                } else {
                    Object[] logArgs = {command, new ObjectArray<Object>((byte) 0)};
                }
                break;
            }
            case 5: {
                if (params != null && params.length > 0
                        && params[0] instanceof PlayNowDescriptionItem) {
                    // Command 5 returns the whole queue after a successful removal; a false result
                    // leaves the list null.
                    if (handler.removeItem((PlayNowDescriptionItem) params[0])) {
                        list = handler.getAllItems();
                    }
                } else {
                    Object[] logArgs = {command, new ObjectArray<Object>((byte) 0)};
                }
                break;
            }
            case 6: {
                // Command 6 needs both params type-checked: the existing item first, then the
                // replacement song.
                if (params != null && params.length > 1 &&
                        params[0] instanceof PlayNowDescriptionItem &&
                        params[1] instanceof SongDescriptionItem) {
                    list = wrapInList(
                            handler.replaceSong(
                                    (PlayNowDescriptionItem) params[0],
                                    (SongDescriptionItem) params[1]
                            )
                    );
                } else {
                    Object[] logArgs = {command, new ObjectArray<Object>((byte) 0)};
                }
                break;
            }
            case 7: {
                // Command 7 checks only that params[0] is an ArrayList; its elements are cast
                // unchecked as Integer hash codes.
                if (params != null && params.length > 0 && params[0] instanceof ArrayList<?>) {
                    // Only the count is kept; onPostExecute ignores the list for this command.
                    result = handler.removeBySongHashCodes((ArrayList<Integer>) params[0]);
                }
                break;
            }
            case 8: {
                // Command 8 checks only params[0] as a List; params[1] is cast unchecked to the
                // second list. A true result from updateOrder returns the full queue.
                if (params != null && params.length > 1 &&
                        params[0] instanceof List<?>) {
                    if (handler.updateOrder((List<PlayNowDescriptionItem>) params[0],
                            (List<PlayNowDescriptionItem>) params[1])) {
                        list = handler.getAllItems();
                    }
                } else {
                    Object[] logArgs = {command, new ObjectArray<Object>((byte) 0)};
                }
                break;
            }
            case 9: {
                // Command 9 returns nothing from shuffle, so the list stays null.
                handler.shuffle();
                break;
            }
            case 10: {
                // Command 10 mirrors command 3 but asks for the previous item, using the same
                // params forms and defaults.
                if (params != null && params.length > 1 && params[0] instanceof Boolean) {
                    list = wrapInList(
                            handler.getPreviousItem(
                                    (PlayNowDescriptionItem) params[1],
                                    (Boolean) params[0]
                            )
                    );
                } else if (params != null && params.length > 0 && params[0] instanceof Boolean) {
                    list = wrapInList(handler.getPreviousItem(null, (Boolean) params[0]));
                } else {
                    list = wrapInList(handler.getPreviousItem(null, false));
                }
                break;
            }
            case 11: {
                if (params != null && params.length > 0 && params[0] instanceof String) {
                    // Command 11 looks up a single item by a hash code passed as a String.
                    list = wrapInList(handler.getItemByHashCode((String) params[0]));
                }
                break;
            }
            case 12: {
                // Command 12 casts params[1] to Integer without a check, then closes the handler
                // before addSongs.
                if (params != null && params.length > 1
                        && params[0] instanceof List<?>) {
                    handler.close();
                    list = wrapInList(
                            handler.addSongs(
                                    (List<DescriptionItem>) params[0], (Integer) params[1]
                            )
                    );
                }
                break;
            }
            case 13: {
                // Commands 13 and 14 differ only in the flag passed to getFirstOrLastItem.
                list = wrapInList(handler.getFirstOrLastItem(true));
                break;
            }
            case 14: {
                list = wrapInList(handler.getFirstOrLastItem(false));
                break;
            }
            default:
                Object[] arr = new Object[1];
                arr[0] = command;
                break;
        }
        return list;
    }
}
