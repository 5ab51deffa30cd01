/*
 * Lists Schedule entries, one row per item, each showing a mode icon and name, the weekly days,
 * the time and an enable checkbox. The adapter keeps the caller's list itself, and each row
 * binding writes checkbox changes straight into its Schedule object, then passes the whole list to
 * the subclass through onItemsUpdated. A tap on a row's toggle text also flips the box and reports
 * the position through onItemClick. Visibility of the checkbox and the disabled icon comes from
 * per-item flags that updateAll sets across the list before redrawing.
 */
package app.device.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.device.mode.Schedule;

import app.network.DebugLog;

import app.resources.LayoutRes;
import app.resources.ResourceIds;

import app.device.util.ModeIconMapper;
import app.schedule.ModeTextFormatter;

public abstract class ReservationAdapter extends RecyclerView.Adapter {
    /**
     * Holds the list passed to the constructor by reference, and the rows change its Schedule
     * objects in place.
     */
    public ArrayList items;

    public ReservationAdapter(ArrayList devices) {
        DebugLog.log("##### ReservationSettingAdapter data size : " + devices.size());
        this.items = devices;
    }

    /**
     * Receives the position stored in the toggle's tag at bind time.
     */
    public abstract void onItemClick(int position);

    public void updateItemFlags(boolean hasSeq, boolean hasHour) {
        for (int i = 0; i < items.size(); i++) {
            ((Schedule) items.get(i)).hasSeq = hasSeq;
            ((Schedule) items.get(i)).hasHour = hasSeq;
            ((Schedule) items.get(i)).hasName = hasHour;
        }
    }

    /**
     * After the flags are written to every item, notifyDataSetChanged rebinds all rows so checkbox
     * visibility reflects them.
     */
    public void updateAll(boolean hasSeq, boolean hasHour) {
        updateItemFlags(hasSeq, hasHour);
        notifyDataSetChanged();
    }

    @Override
    public ModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DebugLog.log("##### ReservationSettingAdapter onCreateViewHolder!!");
        final Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(LayoutRes.reservation_setting_item, parent, false);
        return new ModeViewHolder(view, context, this);
    }

    @Override
    public int getItemCount() {
        DebugLog.log("##### ReservationSettingAdapter mList size : " + items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ModeViewHolder) holder, position);
    }

    public void bindItem(ModeViewHolder holder, final int position) {
        DebugLog.log("##### ReservationSettingAdapter onBindViewHolder position : " + position);

        if (holder instanceof ModeViewHolder) {
            Schedule data = (Schedule) items.get(position);
            ((ModeViewHolder) holder).bind(data, position);
        }
    }

    /**
     * Gets the full items list after any checkbox change, not only the changed entry.
     */
    public abstract void onItemsUpdated(ArrayList result);

    /**
     * Static, so it reaches the list and callbacks only through the adapter given to its
     * constructor.
     */
    protected static class ModeViewHolder extends RecyclerView.ViewHolder {
        private Schedule item;
        public Context context;
        TextView tvToggle;
        TextView tvScheduleType;
        TextView tvScheduleTime;
        ImageView ivModeIcon;
        TextView tvModeName;
        ImageView ivDisabled;
        CheckBox cbEnabled;
        private ReservationAdapter adapter;

        ModeViewHolder(View itemView, Context context, ReservationAdapter adapter) {
            super(itemView);

            tvToggle = itemView.findViewById(ResourceIds.tv_toggle);
            tvScheduleType = itemView.findViewById(ResourceIds.tv_schedule_type);
            tvScheduleTime = itemView.findViewById(ResourceIds.tv_schedule_time);
            ivModeIcon = itemView.findViewById(ResourceIds.iv_mode_icon);
            tvModeName = itemView.findViewById(ResourceIds.tv_mode_name);
            ivDisabled = itemView.findViewById(ResourceIds.iv_disabled);
            cbEnabled = itemView.findViewById(ResourceIds.cb_enabled);

            this.context = context;
            this.adapter = adapter;

            DebugLog.log("##### ReservationSettingAdapter ViewHolderModeItem!");
        }

        public void bind(final Schedule data, int position) {
            item = data;

            DebugLog.log("##### ReservationSettingAdapter Mode_Info_Cd : " + data.modeCode  + ", data.Mode_Info_Nm : " + data.modeName);
            ivModeIcon.setBackgroundResource(ModeIconMapper.getModeIcon(data.modeCode));
            tvModeName.setText(data.modeName);
            cbEnabled.setTag("" + position);
            // Detach the listener of a previous binding before restoring the check state
            cbEnabled.setOnCheckedChangeListener(null);
            // Without that detach, restoring the state on a recycled box could fire an earlier
            // binding's listener, writing into the other row's Schedule and calling
            // onItemsUpdated.
            cbEnabled.setChecked(data.hasName);
            tvToggle.setTag("" + position);
            tvScheduleType.setText(ModeTextFormatter.formatDays(data.weekly));
            String _time = ModeTextFormatter.formatTime(context, data.hour, data.minute);
            tvScheduleTime.setText(_time);

            // The new listener captures this row's Schedule, so later changes update that entry
            // and report the whole list.
            cbEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    DebugLog.log("_data.mIsCheck : " + data.hasName);
                    data.hasName = b;
                    DebugLog.log("b : " + b);

                    adapter.onItemsUpdated(adapter.items);
                }
            });

            tvToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the state changes, flipping the box runs the change listener
                    // synchronously, so hasName is updated and onItemsUpdated called before
                    // onItemClick.
                    cbEnabled.setChecked(!data.hasName);

                    String _tag = (String) v.getTag();
                    int _pos = Integer.parseInt(_tag);
                    adapter.onItemClick(_pos);
                }
            });

            // hasSeq and hasHour both true show the checkbox; hasSeq true with hasHour false hides
            // both the checkbox and the disabled icon; hasSeq false shows only the disabled icon.
            if (data.hasSeq) {
                cbEnabled.setVisibility(View.VISIBLE);
                ivDisabled.setVisibility(View.INVISIBLE);

                if (data.hasHour == false) {
                    cbEnabled.setVisibility(View.INVISIBLE);
                }
            }
            else {
                cbEnabled.setVisibility(View.INVISIBLE);
                ivDisabled.setVisibility(View.VISIBLE);
            }
        }
    }
}
