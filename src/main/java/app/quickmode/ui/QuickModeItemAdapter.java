/*
 * Inner RecyclerView adapter that lists QuickModeInfo items, each with an icon chosen from its
 * code, a shortened name, and a select button. Each holder keeps the item it last bound and a link
 * to its creating adapter. A click on the button calls onItemClick with that item, and subclasses
 * decide what it does. The static instance field is overwritten by every new adapter.
 */
package app.quickmode.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources.LayoutRes;
import app.resources.ResourceIds;

import app.network.AppUtils2;
import app.network.DebugLog;

import app.device.util.ModeIconMapper;

import model.QuickModeInfo;

public abstract class QuickModeItemAdapter extends RecyclerView.Adapter {

    /**
     * Every constructor sets this, so it refers to the adapter built last.
     */
    public static QuickModeItemAdapter instance = null;
    /**
     * Kept by reference, not copied; getItemCount and bindItem read it directly.
     */
    private ArrayList items;

    public QuickModeItemAdapter(ArrayList data) {
        // data.size() runs here, so a null list fails at construction.
        DebugLog.log("##### QuickModeItemVPAdapter data size : "+data.size());
        items = data;
        instance = this;
    }

    /**
     * Static, so it reaches its adapter only through owner.
     */
    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Updated on every bind, so a recycled holder reports the item it currently shows.
         */
        private QuickModeInfo mode;
        /**
         * Assigned in onCreateViewHolder; the click listener reads it only when clicked.
         */
        private QuickModeItemAdapter owner;
        public ImageView thumbnail;
        public TextView title;
        public TextView actionView;
        public Context context;

        ItemViewHolder(View view, Context context){
            super(view);
            thumbnail = (ImageView) view.findViewById(ResourceIds.quickModeIcon);
            title = (TextView) view.findViewById(ResourceIds.quickModeName);
            actionView = (TextView) view.findViewById(ResourceIds.quickModeSelect);
            // Set up once per holder; mode is read at click time rather than captured here.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes to the adapter that made this holder; mode is null before the first bind.
                    owner.onItemClick(mode);
                }
            });
            this.context = context;
            DebugLog.log("##### QuickModeItemVPAdapter ViewHolderQuickModeItem!");
        }

        public void bind(QuickModeInfo data) {
            mode = data;
            DebugLog.log("##### QuickModeItemVPAdapter ViewHolderQuickModeItem onBind Mode_Info_Cd : "+data.code+", data.Mode_Info_Nm : "+data.name);
            // The background resource comes from the mode code, so items sharing a code show the
            // same icon.
            thumbnail.setBackgroundResource(ModeIconMapper.getModeIcon(data.code));
            title.setText(AppUtils2.truncate(data.name, 6));
        }
    }

    public void bindItem(ItemViewHolder holder, int position) {
        DebugLog.log("##### QuickModeItemVPAdapter onBindViewHolder position : "+position);
        if(holder instanceof ItemViewHolder) {
            // Throws ClassCastException if the list holds anything other than QuickModeInfo.
            holder.bind((QuickModeInfo) items.get(position));
        }
    }

    /**
     * Called from the holder's select button with that holder's bound item.
     */
    public abstract void onItemClick(QuickModeInfo data);

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DebugLog.log("##### QuickModeItemVPAdapter onCreateViewHolder!!");

        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(LayoutRes.quickModeItem, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view, context);
        // Without this link the click listener would throw on a null owner.
        viewHolder.owner = this;
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        DebugLog.log("##### QuickModeItemVPAdapter mList size : "+items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only makes ItemViewHolder, so this cast holds.
        bindItem((ItemViewHolder) holder, position);
    }
}
