/*
 * Shows a list of modes, each row with a title and up to four device slots. setItems hands in the
 * list, and getView binds rows by position, reusing the ModeSettingViewHolder in each row's tag.
 * For each device in a mode, its code picks a slot and its state picks an active or inactive
 * colour. The editMode flag, read on each bind, switches rows between showing an arrow and showing
 * a checkbox.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.device.mode.DeviceType;
import app.device.mode.ModeInfo;

public class ModeSettingListAdapter extends BaseAdapter {
    private String tag = "ModeSettingListAdapter";

    ArrayList<ModeInfo> items = new ArrayList();
    /**
     * When true, getView swaps each row's arrow for its checkbox; since it is only read during
     * binds, the list must be redrawn after changing it.
     */
    boolean editMode = false;
    Context context;

    public ModeSettingListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show through
     * getCount and getView once the adapter is notified. Passing null makes getCount throw.
     */
    public void setItems(ArrayList<ModeInfo> items) {
        this.items = items;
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
        // Ids are positions and change if the list is reordered.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ModeInfo modeInfo = items.get(i);
        ModeSettingViewHolder holder;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params without adding the row; the ListView attaches it itself.
            view = layoutInflater.inflate(LayoutRes.list_item_mode_setting, viewGroup, false);
            holder = new ModeSettingViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ModeSettingViewHolder) view.getTag();
        }

        holder.titleView.setText(modeInfo.getTitle());

        // The device code picks the target view, and unknown codes are ignored. Views whose code
        // does not appear are cleared on this bind.
        holder.valueView.setText("");
        holder.subValueView.setText("");
        holder.extraView.setText("");
        holder.statusView.setText("");
        // If two devices share a code, the later one overwrites the earlier one's name and colour.
        // Only a state of exactly 1 selects the active colour; any other state is inactive.
        for (DeviceType info : modeInfo.getDevices()) {
            switch (info.getCode()) {
                case "1401":
                    holder.valueView.setText(info.getName());
                    holder.valueView.setTextColor(ContextCompat.getColor(context, info.getState().equals("1") ? ColorRes.text_active : ColorRes.text_inactive));
                    break;
                case "1402":
                    holder.subValueView.setText(info.getName());
                    holder.subValueView.setTextColor(ContextCompat.getColor(context, info.getState().equals("1") ? ColorRes.text_active : ColorRes.text_inactive));
                    break;
                case "140C":
                    holder.extraView.setText(info.getName());
                    holder.extraView.setTextColor(ContextCompat.getColor(context, info.getState().equals("1") ? ColorRes.text_active : ColorRes.text_inactive));
                    break;
                case "140B":
                    holder.statusView.setText(info.getName());
                    holder.statusView.setTextColor(ContextCompat.getColor(context, info.getState().equals("1") ? ColorRes.text_active : ColorRes.text_inactive));
                    break;
            }
        }

        // Arrow and checkbox visibilities are always opposite, and both are set on every bind so
        // recycled rows follow the current editMode.
        holder.arrowView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Static, so it keeps no reference to the adapter; all lookups happen once in the constructor.
     */
    private static class ModeSettingViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public TextView subValueView;
        public TextView valueView;
        public TextView statusView;
        public TextView extraView;
        public ImageView arrowView;
        public CheckBox checkBox;

        public ModeSettingViewHolder(View view) {
            this.iconView = view.findViewById(ResourceIds.mode_icon);
            this.titleView = view.findViewById(ResourceIds.mode_title);
            this.valueView = view.findViewById(ResourceIds.mode_value);
            this.subValueView = view.findViewById(ResourceIds.mode_sub_value);
            this.extraView = view.findViewById(ResourceIds.mode_extra);
            this.statusView = view.findViewById(ResourceIds.mode_status);
            this.arrowView = view.findViewById(ResourceIds.mode_arrow);
            this.checkBox = view.findViewById(ResourceIds.mode_check);
        }
    }
}
