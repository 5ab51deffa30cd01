/*
 * Shows door entry and exit history, one row per DoorEvent with date, name, amount and a status
 * label. getView inflates the history row once and recycles it through a holder kept in the tag.
 * Each bind fills blanks with a dash, then picks a text colour and status string from whether the
 * event is an entry. The holder's applyTextColor paints all four views with that colour.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import app.model.DoorEvent;

public class DoorInoutHistoryListAdapter extends BaseAdapter {
    private String tag = "DoorInoutHistoryListAdapter";
    ArrayList<DoorEvent> items = new ArrayList();
    Context context;

    public DoorInoutHistoryListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends only; callers notify the adapter for an attached list to update.
     */
    public void addItem(DoorEvent item) {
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
        DoorInoutHistoryViewHolder holder;
        if (view == null) {
            holder = new DoorInoutHistoryViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(LayoutRes.list_item_door_history, null);
            holder.dateView = view.findViewById(ResourceIds.door_date);
            holder.nameView = view.findViewById(ResourceIds.door_name);
            holder.amountView = view.findViewById(ResourceIds.door_amount);
            holder.statusView = view.findViewById(ResourceIds.door_status);

            view.setTag(holder);
        } else {
            holder = (DoorInoutHistoryViewHolder) view.getTag();
        }

        DoorEvent item = items.get(i);
        // A null entry in the list leaves the recycled row's earlier contents in place.
        if (item != null) {
            boolean isIn = item.isIn();
            String name = item.getName();
            // A null or empty name or amount is shown as a dash, so an empty amount string becomes
            // -; the date is written as given.
            if (TextUtils.isEmpty(name)) {
                name = "-";
            }
            String amountText = item.getAmount();
            if (TextUtils.isEmpty(amountText)) {
                amountText = "-";
            }

            holder.dateView.setText(item.getDate());
            holder.nameView.setText(name);
            holder.amountView.setText(amountText);

            // The colour is set on every bind so a row recycled from an entry event does not keep
            // that colour when it shows an exit. Entries use the door_in_text colour and exits use
            // black.
            int textColor = isIn ? context.getColor(ColorRes.door_in_text) : Color.BLACK;
            holder.applyTextColor(textColor);
            // The same isIn flag chooses between the in and out status strings, so colour and
            // label always match.
            String statusText = isIn ?
                    context.getString(StringRes.door_status_in) :
                    context.getString(StringRes.door_status_out);

            holder.statusView.setText(statusText);
        }
        return view;
    }

    private class DoorInoutHistoryViewHolder {
        public TextView dateView;
        public TextView nameView;
        public TextView amountView;
        public TextView statusView;

        /**
         * Each view is null-checked, so a layout lacking one of the ids does not stop the others
         * from being coloured.
         */
        public void applyTextColor(int color) {

            if (dateView != null) {
                dateView.setTextColor(color);
            }

            if (nameView != null) {
                nameView.setTextColor(color);
            }

            if (amountView != null) {
                amountView.setTextColor(color);
            }

            if (statusView != null) {
                statusView.setTextColor(color);
            }
        }
    }
}
