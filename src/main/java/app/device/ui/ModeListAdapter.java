/*
 * RecyclerView adapter for a list of ModeInfo records. Each row shows an icon, a name and a
 * checkbox, plus up to four device labels. A label appears only when the mode contains a device of
 * its type code, and it is coloured by whether that device is in use. Toggling the checkbox sets
 * the record's enabled flag and sends the whole list to onCheckedItemsChanged. Tapping the title
 * flips the checkbox and then calls onItemClick. setAllChecked changes the active and enabled
 * flags of every record, and refreshChecked also redraws the rows. The active and custom flags
 * decide whether a row shows the checkbox or the off icon.
 */
package app.device.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.device.mode.DeviceType;
import app.device.mode.ModeInfo;
import app.device.util.ModeIconMapper;
import app.network.DebugLog;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

public abstract class ModeListAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements are cast to ModeInfo. The same list object is passed to
     * onCheckedItemsChanged.
     */
    public ArrayList items;

    public ModeListAdapter(ArrayList arrayList) {
        DebugLog.log("##### ModeListAdapter data size : " + arrayList.size());
        items = arrayList;
    }

    public abstract void onItemClick(int position);

    /**
     * Changes only the data and does not redraw. Callers that need the rows updated use
     * refreshChecked.
     */
    public void setAllChecked(boolean active, boolean checked) {
        for (int i = 0; i < items.size(); i++) {
            ((ModeInfo)items.get(i)).active = active;
            ((ModeInfo)items.get(i)).enabled = checked;
        }
    }

    public void refreshChecked(boolean active, boolean checked) {
        setAllChecked(active, checked);
        // Every visible row is rebound, so bind applies the new enabled and active values to the
        // checkbox and icons.
        notifyDataSetChanged();
    }

    public void bindItem(ModeViewHolder holder, int position) {
        DebugLog.log("##### ModeListAdapter onBindViewHolder position : " + position);

        if (holder instanceof ModeViewHolder) {
            ModeViewHolder modeViewHolder = holder;
            modeViewHolder.bind((ModeInfo)items.get(position), position);
        }
    }

    /**
     * Gets the full items list, not only the checked records. Implementations must read each
     * record's enabled flag themselves.
     */
    public abstract void onCheckedItemsChanged(ArrayList checkedItems);

    @Override
    public ModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DebugLog.log("##### ModeListAdapter onCreateViewHolder!!");
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int view_id = LayoutRes.modeListItem;

        View view = inflater.inflate(view_id, parent, false);
        ModeViewHolder viewHolder = new ModeViewHolder(view, context, this);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        DebugLog.log("##### ModeListAdapter mList size : " + items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem( (ModeViewHolder)holder, position);
    }

    protected static class ModeViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        TextView nameView;
        CheckBox checkBox;
        TextView device1Text;
        TextView device2Text;
        TextView device3Text;
        TextView device4Text;
        View device1Line;
        View device2Line;
        View device3Line;
        ImageView checkOffIcon;
        public Context context;
        private ModeInfo item;
        private ModeListAdapter adapter;

        ModeViewHolder(View parent, Context context, ModeListAdapter adapter) {
            super(parent);
            titleView = parent.findViewById(ResourceIds.itemTitle);
            iconView = parent.findViewById(ResourceIds.itemIcon);
            nameView = parent.findViewById(ResourceIds.itemName);
            device1Text = parent.findViewById(ResourceIds.device1Text);
            device2Text = parent.findViewById(ResourceIds.device2Text);
            device3Text = parent.findViewById(ResourceIds.device3Text);
            device4Text = parent.findViewById(ResourceIds.device4Text);
            checkOffIcon = parent.findViewById(ResourceIds.checkOffIcon);
            checkBox = parent.findViewById(ResourceIds.checkBox);
            device1Line = parent.findViewById(ResourceIds.device1Line);
            device2Line = parent.findViewById(ResourceIds.device2Line);
            device3Line = parent.findViewById(ResourceIds.device3Line);
            this.context = context;
            this.adapter = adapter;
            DebugLog.log("##### ViewHolderModeItem!");
        }

        /**
         * A null or empty name becomes "", and the text is skipped if the row layout has no name
         * view.
         */
        private void setNameText(String str) {
            if (TextUtils.isEmpty(str)) {
                str = "";
            }
            if (nameView != null) {
                nameView.setText(str);
            }
        }

        public void bind(ModeInfo data, int position) {
            this.item = data;
            DebugLog.log("##### ViewHolderModeItem : " + data.modeCode + ", data.Mode_Info_Nm : " + data.modeName);
            iconView.setBackgroundResource(ModeIconMapper.getModeIcon(data.modeCode));
            setNameText(data.modeName);
            checkBox.setTag(position+"");
            // Detach the listener of a recycled holder so it does not touch the previous item
            checkBox.setOnCheckedChangeListener(null);
            // Set while no listener is attached, so binding a row does not call
            // onCheckedItemsChanged.
            checkBox.setChecked(data.enabled);
            titleView.setTag(position+"");
            // Captures this bind's record. The flag is updated before the subclass sees the list.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    DebugLog.log("_data.mIsCheck : " + data.enabled);
                    data.enabled = b;
                    DebugLog.log("b : " + b);
                    adapter.onCheckedItemsChanged(adapter.items);
                }
            });
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the checkbox fires the listener above before onItemClick runs. For
                    // example, with enabled false, setChecked(true) sets enabled to true, then
                    // calls onCheckedItemsChanged, then onItemClick(p).
                    checkBox.setChecked(! data.enabled);
                    int p = Integer.parseInt((String) v.getTag());
                    adapter.onItemClick(p);
                }
            });
            // Each label is shown only when the mode's devices include its type code. Labels one
            // to three also toggle a separator line, and label four has none.
            boolean hasPlug = data.containsDeviceType("1401");
            boolean hasHub = data.containsDeviceType("1402");
            boolean hasAc = data.containsDeviceType("140C");
            device1Text.setVisibility(hasPlug? View.VISIBLE : View.GONE);
            device1Line.setVisibility(hasPlug? View.VISIBLE : View.GONE);
            device2Text.setVisibility(hasHub? View.VISIBLE : View.GONE);
            device2Line.setVisibility(hasHub? View.VISIBLE : View.GONE);
            device3Text.setVisibility(hasAc? View.VISIBLE : View.GONE);
            device3Line.setVisibility(hasAc? View.VISIBLE : View.GONE);
            device4Text.setVisibility(data.containsDeviceType("140B")? View.VISIBLE : View.GONE);
            // Each device of a matching type sets its label's colour: the used colour when
            // deviceUse is "1", otherwise the unused colour. If a type appears twice, the later
            // entry wins. Labels whose type is absent are not recoloured, but they are hidden
            // above.
            for (int i = 0; i < data.devices.size(); i++) {
                DeviceType item = (DeviceType) data.devices.get(i);
                DebugLog.log("_item.Device_Type : " + item.deviceType + ", _item.Device_Use : " + item.deviceUse);
                if (item.deviceType.equals("1401")) {
                    int color = this.context.getResources().getColor(ColorRes.deviceUnusedText);
                    if (item.deviceUse.equals("1")) {
                        color = this.context.getResources().getColor(ColorRes.deviceUsedText);
                    }
                    device1Text.setTextColor(color);
                } else if (item.deviceType.equals("1402")) {
                    int color = this.context.getResources().getColor(ColorRes.deviceUnusedText);
                    if (item.deviceUse.equals("1")) {
                        color = this.context.getResources().getColor(ColorRes.deviceUsedText);
                    }
                    device2Text.setTextColor(color);
                } else if (item.deviceType.equals("140C")) {
                    int color = this.context.getResources().getColor(ColorRes.deviceUnusedText);
                    if (item.deviceUse.equals("1")) {
                        color = this.context.getResources().getColor(ColorRes.deviceUsedText);
                    }
                    device3Text.setTextColor(color);
                } else if (item.deviceType.equals("140B")) {
                    int color = this.context.getResources().getColor(ColorRes.deviceUnusedText);
                    if (item.deviceUse.equals("1")) {
                        color = this.context.getResources().getColor(ColorRes.deviceUsedText);
                    }
                    device4Text.setTextColor(color);
                }
            }
            // Three cases. Active and custom shows the checkbox and hides the off icon. Active but
            // not custom hides both. Inactive hides the checkbox and shows the off icon. INVISIBLE
            // keeps the view's space in the layout.
            if (data.active) {
                checkBox.setVisibility(View.VISIBLE);
                checkOffIcon.setVisibility(View.INVISIBLE);
                if (! data.custom) {
                    checkBox.setVisibility(View.INVISIBLE);
                }
            } else {
                checkBox.setVisibility(View.INVISIBLE);
                checkOffIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
