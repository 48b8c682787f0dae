/*
 * Base for list adapters over a List of one item type: it keeps the caller's list, the context and
 * an inflater built once from that context, answers count and item straight from the list, and
 * leaves getView to subclasses.
 */
package be.valrania.mymove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of items of one type. Subclasses build the rows in getView.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected List<T> mItems;
    protected Context mContext;

    public AbstractListAdapter(Context context, List<T> items) {
        this.mContext = context;
        // The list is kept by reference, so the caller's later changes show once the adapter is
        // notified.
        this.mItems = items;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift when items are added or removed.
        return position;
    }
}
