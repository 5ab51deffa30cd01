/*
 * Backs a ListView of notices whose rows can expand to show the notice content. addItem appends
 * NoticeItem objects in order, and getView binds title, subtitle and content, then sets the detail
 * section from the item's expanded flag. A click listener toggles the section and writes the new
 * state back to the item, so the state follows the notice rather than the recycled view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.network.AppUtils2;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.model.NoticeItem;

public class NoticeListAdapter extends BaseAdapter {
    private String tag = "NoticeListAdapter";
    ArrayList<NoticeItem> items = new ArrayList();
    Context context;

    public NoticeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends only; the caller must notify the adapter for an attached list to redraw.
     */
    public void addItem(NoticeItem item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NoticeViewHolder holder;
        if (view == null) {
            holder = new NoticeViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(LayoutRes.list_item_expandable, null);

            holder.titleView = view.findViewById(ResourceIds.item_title);
            holder.subtitleView = view.findViewById(ResourceIds.item_subtitle);
            holder.iconView = view.findViewById(ResourceIds.item_arrow);
            holder.detailLayout = view.findViewById(ResourceIds.detail_layout);
            holder.statusView = view.findViewById(ResourceIds.item_status);

            view.setTag(holder);
        } else {
            holder = (NoticeViewHolder) view.getTag();
        }

        holder.titleView.setText(items.get(i).getTitle());
        holder.subtitleView.setText(items.get(i).getSubtitle());
        holder.statusView.setText(items.get(i).getContent());

        // The item's flag, not the recycled view, decides the detail section's state: 0 collapses,
        // any other value expands. This restores each notice's state as rows scroll back into
        // view.
        if (items.get(i).getExpanded() == 0) {
            AppUtils2.collapse(holder.detailLayout);
        } else {
            AppUtils2.expand(holder.detailLayout);
        }

        NoticeViewHolder captured = holder;
        // Toggle the detail section and remember its state on the item
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles by current visibility: a GONE detail section is opened and its item
                // marked 1, anything else is closed and marked 0, so later binds restore the same
                // state.
                if (captured.detailLayout.getVisibility() == View.GONE) {
                    AppUtils2.expand(holder.detailLayout);
                    items.get(i).setExpanded(1);
                } else {
                    AppUtils2.collapse(holder.detailLayout);
                    items.get(i).setExpanded(0);
                }
            }
        });

        return view;
    }

    private class NoticeViewHolder {
        public TextView statusView;
        public LinearLayout detailLayout;
        public ImageView iconView;
        public TextView titleView;
        public TextView subtitleView;
    }
}
