/*
 * Backs a ListView of summary rows, each with a name, a value and a summary text taken from a
 * CarSummaryItem. addItem appends in order and getView binds by position. Rows are inflated once
 * and then recycled through the CarSummaryViewHolder kept in each view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.model.CarSummaryItem;

public class CarSummaryListAdapter extends BaseAdapter {
    private String tag = "CarListAdapter";
    ArrayList<CarSummaryItem> items = new ArrayList();
    Context context;

    public CarSummaryListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends only; the caller must notify the adapter before an attached list redraws.
     */
    public void addItem(CarSummaryItem item) {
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
        CarSummaryViewHolder holder;
        // Inflate and look up the three text views only when no row is offered for reuse.
        if (view == null) {
            holder = new CarSummaryViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(LayoutRes.list_item_car_summary, null);

            holder.nameView = view.findViewById(ResourceIds.summary_name);
            holder.valueView = view.findViewById(ResourceIds.summary_value);
            holder.summaryView = view.findViewById(ResourceIds.summary_detail);

            view.setTag(holder);
        } else {
            holder = (CarSummaryViewHolder) view.getTag();
        }

        // Each bind rewrites all three views, which keeps recycled rows from showing stale values.
        holder.nameView.setText(items.get(i).getName());
        holder.valueView.setText(items.get(i).getValue());
        holder.summaryView.setText(items.get(i).getSummary());
        return view;
    }

    private class CarSummaryViewHolder {
        public TextView nameView;
        public TextView valueView;
        public TextView summaryView;
    }
}
