/*
 * BaseAdapter for a grid of icon tiles. addItem appends and clear empties the list, and each
 * reports the new count to an optional listener. getView reuses views through a holder kept in the
 * view tag and fills in icon, name, tag and subtitle. It also records the largest measured tile
 * height and dims tiles after disableItems, which no shown method undoes.
 */
package app.home2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.ResourceIds;
import app.resources.LayoutRes;

import app.network.DebugLog;

import app.model.GridItem;

public class HomeControlGridAdapter extends BaseAdapter {
    Context context;
    ArrayList<GridItem> items = new ArrayList<>();
    /**
     * Public and updated only from getView; it stays 0 until a bound view reports a nonzero
     * measured height.
     */
    public int measuredHeight;
    private ItemCountListener countListener;
    private boolean itemsDisabled;

    public interface ItemCountListener {
        void onCountChanged(int numberOfItems);
    }

    public HomeControlGridAdapter(Context context) {
        this.context = context;
    }

    public void addItem(GridItem item) {
        this.items.add(item);
        notifyCountChanged();
    }

    public void clear() {
        this.items.clear();
        notifyCountChanged();
    }

    /**
     * Only informs the listener; it does not call notifyDataSetChanged, so the grid redraws only
     * when disableItems or the caller triggers it.
     */
    public void notifyCountChanged() {
        if (this.countListener != null) {
            this.countListener.onCountChanged(getCount());
        }
    }

    public void setCountListener(ItemCountListener itemCountListener) {
        this.countListener = itemCountListener;
    }

    /**
     * Dims every tile and turns off their clicks.
     */
    public void disableItems() {
        this.itemsDisabled = true;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Gives the same answer for every position, so once disabled no tile accepts clicks.
        return !this.itemsDisabled;
    }

    public int getCount() {
        DebugLog.log("HomeControlGridAdapter itemArrayList.size() : " + this.items.size());
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items are cleared and re-added.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        View convertView2;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView2 = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.gridItem, null);
            holder.icon = convertView2.findViewById(ResourceIds.gridIcon);
            holder.title = convertView2.findViewById(ResourceIds.gridTitle);
            holder.subtitle = convertView2.findViewById(ResourceIds.gridSubtitle);
            convertView2.setTag(holder);
            // A freshly inflated view has not been measured yet, so both heights logged here are
            // 0.
            DebugLog.log("Grid Layout getHeight : " + convertView2.getHeight() + ", getMeasuredHeight : " + convertView2.getMeasuredHeight());
        } else {
            holder = (GridViewHolder) convertView.getTag();
            convertView2 = convertView;
            DebugLog.log("Grid Layout getHeight : " + convertView.getHeight() + ", getMeasuredHeight : " + convertView.getMeasuredHeight());
        }
        // Keep the tallest measured item height seen so far.
        if (this.measuredHeight == 0 || this.measuredHeight < convertView2.getMeasuredHeight()) {
            // New views report 0, so the value only grows once recycled views are measured. For
            // example, 120 followed by 96 leaves it at 120.
            this.measuredHeight = convertView2.getMeasuredHeight();
        }
        GridItem item = (GridItem) this.items.get(position);
        if (item != null) {
            holder.icon.setImageResource(item.getIcon());
            holder.title.setText(item.getName());
            // A recycled title may still carry the previous item's tag, so it is reset before
            // setting a non-empty tag.
            holder.title.setTag(null);
            if (!TextUtils.isEmpty(item.getTag())) {
                holder.title.setTag(item.getTag());
            }
            holder.subtitle.setText(item.getSubtitle());
        }
        // Alpha is applied on every bind so recycled views match the current disabled state.
        convertView2.setAlpha(this.itemsDisabled ? 0.3f : 1.0f);
        return convertView2;
    }

    private class GridViewHolder {
        public ImageView icon;
        public TextView subtitle;
        public TextView title;

        private GridViewHolder() {
        }
    }
}
