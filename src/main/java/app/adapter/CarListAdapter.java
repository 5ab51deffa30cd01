/*
 * Backs a ListView of car entries, each row showing three text fields from a CarInfo. Items are
 * appended in order through addItem and bound by position in getView. A recycled row's
 * CarViewHolder is read back from its tag, so the child views are looked up only when a row is
 * first inflated.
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
import app.model.CarInfo;

public class CarListAdapter extends BaseAdapter {
    private String tag = "CarListAdapter";
    ArrayList<CarInfo> items = new ArrayList();
    Context context;

    public CarListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only appends; an attached list is not told about the change until the caller notifies it.
     */
    public void addItem(CarInfo item) {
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
        // Ids are positions, so they are not stable across insertions.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CarViewHolder holder;
        if (view == null) {
            holder = new CarViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(LayoutRes.list_item_car, null);

            holder.titleView = view.findViewById(ResourceIds.car_title);
            holder.subtitleView = view.findViewById(ResourceIds.car_subtitle);
            holder.detailView = view.findViewById(ResourceIds.car_detail);

            view.setTag(holder);
        } else {
            holder = (CarViewHolder) view.getTag();
        }

        // All three fields are overwritten on every bind, so a recycled row never keeps text from
        // the item it showed before.
        holder.titleView.setText(items.get(i).getTitle());
        holder.subtitleView.setText(items.get(i).getSubtitle());
        holder.detailView.setText(items.get(i).getDetail());

        return view;
    }

    private class CarViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView detailView;
    }
}
