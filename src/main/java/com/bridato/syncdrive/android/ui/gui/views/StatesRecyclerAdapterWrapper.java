/*
 * Adds loading, empty and error views to a RecyclerView adapter. setState stores the requested
 * state, and getState resolves it against the configured layouts and the wrapped item count.
 * getItemCount, getItemViewType and getItemId all read that resolved state, so in any state but
 * normal the list has exactly one item. onCreateViewHolder and onBindViewHolder route by view type
 * and pass the wrapped adapter's own types straight through. Every change the wrapped adapter
 * reports becomes a full refresh of the wrapper.
 */
package com.bridato.syncdrive.android.ui.gui.views;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a RecyclerView adapter and shows one full-size view in place of its items while the list
 * is loading, empty or failed. A layout id of 0 leaves that state out: the wrapped adapter is then
 * shown as it is.
 */
public class StatesRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;

    /** View types of the state views; the wrapped adapter's own types must differ from them. */
    private static final int TYPE_LOADING = Integer.MIN_VALUE + 1;
    private static final int TYPE_EMPTY = Integer.MIN_VALUE + 2;
    private static final int TYPE_ERROR = Integer.MIN_VALUE + 3;

    private final RecyclerView.Adapter wrapped;
    private final int loadingLayoutId;
    private final int emptyLayoutId;
    private final int errorLayoutId;
    /**
     * The requested state, not necessarily the shown one; getState decides what is shown.
     */
    private int state = STATE_NORMAL;

    public StatesRecyclerAdapterWrapper(RecyclerView.Adapter adapter, int loadingLayoutId, int emptyLayoutId,
            int errorLayoutId) {
        this.wrapped = adapter;
        this.loadingLayoutId = loadingLayoutId;
        this.emptyLayoutId = emptyLayoutId;
        this.errorLayoutId = errorLayoutId;
        // A wrapped change can switch the list between normal and empty: removing the last item
        // turns 0 wrapped items into the single empty view. Positions then no longer map one to
        // one, so every event becomes a full notifyDataSetChanged.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /** Loading and error are set from outside; an empty wrapped adapter is the empty state. */
    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    /**
     * Loading and error win only when their layout exists. For example, STATE_ERROR with
     * errorLayoutId 0 and 5 wrapped items gives STATE_NORMAL, and with 0 items and an empty layout
     * it gives STATE_EMPTY. A requested STATE_EMPTY is not kept as such: emptiness comes only from
     * the item count.
     */
    public int getState() {
        if (state == STATE_LOADING && loadingLayoutId != 0) {
            return STATE_LOADING;
        }
        if (state == STATE_ERROR && errorLayoutId != 0) {
            return STATE_ERROR;
        }
        return wrapped.getItemCount() == 0 && emptyLayoutId != 0 ? STATE_EMPTY : STATE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // One slot for the state view, so loading over 20 wrapped items still shows 1 item.
        return getState() == STATE_NORMAL ? wrapped.getItemCount() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        switch (getState()) {
        case STATE_LOADING:
            return TYPE_LOADING;
        case STATE_EMPTY:
            return TYPE_EMPTY;
        case STATE_ERROR:
            return TYPE_ERROR;
        default:
            return wrapped.getItemViewType(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The state view has no stable id.
        return getState() == STATE_NORMAL ? wrapped.getItemId(position) : RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the three state types maps to 0 and goes to the wrapped adapter. A
        // state type never arrives with a 0 layout, because getState does not report a state whose
        // layout is 0.
        int layoutId = viewType == TYPE_LOADING ? loadingLayoutId
                : viewType == TYPE_EMPTY ? emptyLayoutId : viewType == TYPE_ERROR ? errorLayoutId : 0;
        if (layoutId == 0) {
            return wrapped.onCreateViewHolder(parent, viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // ViewHolder is abstract, hence the empty anonymous subclass. Filling the view is left to
        // the onBind hooks.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes by the holder's own type rather than by the current state, so each holder is
        // bound according to the kind of view it was created for.
        switch (holder.getItemViewType()) {
        case TYPE_LOADING:
            onBindLoadingViewHolder(holder);
            break;
        case TYPE_EMPTY:
            onBindEmptyViewHolder(holder, position);
            break;
        case TYPE_ERROR:
            onBindErrorViewHolder(holder);
            break;
        default:
            wrapped.onBindViewHolder(holder, position);
        }
    }

    /**
     * Hooks for subclasses to fill the state views. They are empty by default, so the layouts show
     * as inflated. The empty hook also gets the position, which is 0, since a state view is the
     * only item.
     */
    protected void onBindLoadingViewHolder(RecyclerView.ViewHolder holder) {
    }

    protected void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    protected void onBindErrorViewHolder(RecyclerView.ViewHolder holder) {
    }
}
