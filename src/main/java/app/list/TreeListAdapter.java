/*
 * Flattens a two-level tree of group headers (type 0) and device rows (type 1) into one
 * RecyclerView list. Collapsing a group moves the item rows that follow it out of the shared items
 * list and into that group's children list; expanding puts them back in the same order.
 * expandedKeys remembers which group ids are open, so setItems can rebuild the same open and
 * closed state after a refresh. onCreateViewHolder picks a holder by row type. onBindViewHolder
 * either wires the group toggle or fills an item row through ItemViewHolder.bind, whose buttons
 * report changes to the ItemListener.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import constants.StatusValues;
import model.DeviceInfo;
import app.network.AppUtils2;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

public class TreeListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Group ids of the groups the user has opened. Collapsing a group removes its id, so any group
     * not listed here starts collapsed on the next setItems.
     */
    private HashSet expandedKeys = new HashSet();
    /**
     * Flat list of the visible rows in display order. A collapsed group's item rows are not in it
     * but in that group's children list, so adapter positions always index this list.
     */
    private java.util.List items = new java.util.ArrayList();
    private ItemListener listener;

    public TreeListAdapter(Context context, ItemListener listener) {
        this.context = context;
        this.listener = listener;
        expandedKeys.clear();
    }

    /**
     * Moves the run of consecutive item rows directly after node into a new children list,
     * stopping at the next group or the end of items. Each removal shifts the later rows down, so
     * index + 1 is read again on every pass. An empty run still leaves a non-null empty list,
     * which marks the group as collapsed.
     */
    private void attachChildren(TreeNode node) {
        int index = items.indexOf(node);
        node.children = new ArrayList();
        while (items.size() > index + 1 && ((TreeNode) items.get(index + 1)).type == 1) {
            node.children.add((TreeNode) items.remove(index + 1));
        }
    }

    /**
     * Returns the row at position, or null when position is 0 or below, or at or past the end.
     * onBindViewHolder treats null like a group row, that is, as a block boundary.
     */
    private TreeNode itemAt(int position) {
        int max = items.size();
        if (position <= 0 || position >= max)
            return null;
        return (TreeNode) items.get(position);
    }

    /**
     * Replaces all rows with the contents of list and collapses every group whose id is not in
     * expandedKeys; a null list leaves the current rows untouched. Group nodes need a non-null
     * item, because its group id is read.
     */
    public void setItems(java.util.List list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
            Iterator iterator = expandedKeys.iterator();
            // groups not remembered as expanded take their children out of the list
            for (int i = items.size() - 1; i >= 0; i--) {
                TreeNode node = (TreeNode) items.get(i);
                if (node != null && node.type == 0 && !expandedKeys.contains(node.item.getGroupId())) {
                    attachChildren(node);
                }
            }
            // A whole-list refresh, since rows were both replaced and removed.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The node type doubles as the view type, so it must be 0 or 1 to match
        // onCreateViewHolder.
        return ((TreeNode) items.get(position)).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TreeNode node = (TreeNode) items.get(position);
        switch (node.type) {
            case 0:
                GroupViewHolder groupHolder = (GroupViewHolder) holder;
                groupHolder.node = node;
                groupHolder.titleView.setText(node.title);
                // A null children list means the group's rows are in items and the group is open;
                // a list means its rows are hidden.
                if (node.children == null) {
                    groupHolder.iconView.setImageResource(DrawableIds.iconExpanded);
                } else {
                    groupHolder.iconView.setImageResource(DrawableIds.iconCollapsed);
                }
                // The listener is set again on every bind, so a recycled holder acts on the group
                // it currently shows.
                groupHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Collapse: pulls the following item rows into children and reports them
                        // removed as one range. For a group at index 2 with three rows, positions
                        // 3 to 5 go and notifyItemRangeRemoved(3, 3) is sent. The group id leaves
                        // expandedKeys so that the next setItems keeps the group closed.
                        if (node.children == null) {
                            node.children = new ArrayList();
                            int index = items.indexOf(groupHolder.node);
                            int itemCount = 0;
                            while (items.size() > index + 1 && ((TreeNode) items.get(index + 1)).type == 1) {
                                node.children.add((TreeNode) items.remove(index + 1));
                                itemCount++;
                            }
                            notifyItemRangeRemoved(index + 1, itemCount);
                            groupHolder.iconView.setImageResource(DrawableIds.iconCollapsed);
                            expandedKeys.remove(node.item.getGroupId());
                        } else {
                            // Expand: puts the stored rows back in their saved order right after
                            // the group. For n rows, cursor ends at index + 1 + n, so cursor -
                            // index - 1 is n, the inserted count.
                            int index = items.indexOf(groupHolder.node);
                            int cursor = index + 1;
                            for (Iterator i = node.children.iterator(); i.hasNext(); ) {
                                TreeNode child = (TreeNode) i.next();
                                items.add(cursor++, child);
                            }
                            notifyItemRangeInserted(index + 1, cursor - index - 1);
                            groupHolder.iconView.setImageResource(DrawableIds.iconExpanded);
                            expandedKeys.add(node.item.getGroupId());
                            // Set back to null so the group reads as open and its rows are not
                            // held in both lists.
                            node.children = null;
                        }
                    }
                });
                break;
            case 1:
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.bind(node.item);
                // The neighbouring rows decide the item's outer panes. In rows [group, A, B,
                // group], A gets only the left pane and B only the right, while a lone item
                // between two groups gets both.
                TreeNode before = itemAt(position - 1);
                TreeNode after = itemAt(position + 1);
                boolean isFirst = (before == null || before.type == 0);
                boolean isLast = (after == null || after.type == 0);
                itemHolder.setPaneVisibility(isFirst, isLast);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Rows are inflated with attachToRoot false because RecyclerView attaches them itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (viewType) {
            case 0:
                view = inflater.inflate(LayoutRes.layoutGroup, parent, false);
                return new GroupViewHolder(view);
            case 1:
                view = inflater.inflate(LayoutRes.layoutItem, parent, false);
                return new ItemViewHolder(context, view, listener);
        }
        // Any view type other than 0 or 1 yields no holder.
        return null;
    }

    /**
     * One row of the tree: type 0 is a group header shown by its title, and type 1 is a device row
     * whose item is bound by ItemViewHolder. children is only used on groups and is non-null while
     * the group is collapsed.
     */
    public static class TreeNode {
        public java.util.List children;
        public DeviceInfo item;
        public String title;
        public int type;

        public TreeNode(int nodeType, String nodeTitle, DeviceInfo nodeItem) {
            type = nodeType;
            title = nodeTitle;
            item = nodeItem;
        }
    }

    /**
     * Keeps the node it was last bound to so the click handler can find the group's current
     * position in items.
     */
    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TreeNode node;
        public TextView titleView;
        public ImageView iconView;

        public GroupViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(ResourceIds.groupTitle);
            iconView = (ImageView) view.findViewById(ResourceIds.groupIcon);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private Button firstButton;
        private TextView priceView;
        private View leftPane;
        private ImageView plusButton;
        private TextView quantityView;
        private Button secondButton;
        private Button thirdButton;
        private Button submitButton;
        private LinearLayout buttonRow;
        private View rightPane;
        private TextView titleView;
        private Context context;
        private ImageView minusButton;
        private ImageView imageView;
        /**
         * The drawable the layout gave imageView, kept so bind can restore it after a recycled row
         * showed the warning icon.
         */
        private Drawable defaultImage;
        private ItemListener listener;
        private TextView statusView;

        public ItemViewHolder(Context context, View itemView, ItemListener listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            imageView = (ImageView) itemView.findViewById(ResourceIds.itemImage);
            defaultImage = imageView.getDrawable();
            titleView = (TextView) itemView.findViewById(ResourceIds.itemTitle);
            statusView = (TextView) itemView.findViewById(ResourceIds.itemStatus);
            buttonRow = (LinearLayout) itemView.findViewById(ResourceIds.buttonRow);
            firstButton = (Button) itemView.findViewById(ResourceIds.firstButton);
            secondButton = (Button) itemView.findViewById(ResourceIds.secondButton);
            thirdButton = (Button) itemView.findViewById(ResourceIds.thirdButton);
            priceView = (TextView) itemView.findViewById(ResourceIds.itemPrice);
            quantityView = (TextView) itemView.findViewById(ResourceIds.itemQuantity);
            plusButton = (ImageView) itemView.findViewById(ResourceIds.plusButton);
            minusButton = (ImageView) itemView.findViewById(ResourceIds.minusButton);
            submitButton = (Button) itemView.findViewById(ResourceIds.submit);
            leftPane = (View) itemView.findViewById(ResourceIds.leftPane);
            rightPane = (View) itemView.findViewById(ResourceIds.rightPane);
        }

        /**
         * Has the final say on the button row and overrides the visibility that bind set just
         * before. The row is hidden for group rows and for rows whose four statuses are all off.
         * When shown, submit, plus and minus are enabled only by hasSelection. The null checks let
         * layouts that lack these views pass.
         */
        private void setControlsEnabled(boolean isGroup, boolean noneSelected, boolean hasSelection) {
            boolean hidden = isGroup || noneSelected;
            if (buttonRow != null) {
                buttonRow.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
            if (!hidden) {
                if (submitButton != null) submitButton.setEnabled(hasSelection);
                if (plusButton != null) plusButton.setEnabled(hasSelection);
                if (minusButton != null) minusButton.setEnabled(hasSelection);
            }
        }

        /**
         * Fills one row from item and sets every click listener again, so a recycled holder never
         * acts on a previous item. Statuses are compared against StatusValues.STATE_ON, and a row
         * counts as a group when its name equals the groupLabel string.
         */
        public void bind(DeviceInfo item) {
            String category = item.getGroupId();
            final String stepMode = item.getFloat();
            final String firstStatus = item.getHeating();
            final String secondStatus = item.getHotWater();
            String title = item.getName();
            String availability = item.getReservation();
            String quantity = item.getSettingTemp();
            String price = item.getCurrentTemp();
            final String maxQuantity = item.getSettingMax();
            final String minQuantity = item.getSettingMin();
            final String thirdStatus = item.getMode();
            final boolean isGroup = TextUtils.equals(title, context.getString(StringRes.groupLabel));
            final boolean isFirst = TextUtils.equals(firstStatus, StatusValues.STATE_ON);
            final boolean isSecond = TextUtils.equals(secondStatus, StatusValues.STATE_ON);
            boolean isThird = TextUtils.equals(thirdStatus, StatusValues.STATE_ON);
            boolean isAvailable = TextUtils.equals(availability, StatusValues.STATE_ON);
            // Group rows get a title with a literal prefix and the group id. The button row
            // visibility set here is settled later by setControlsEnabled.
            if (isGroup) {
                titleView.setText("그룹 " + category + " " + title);
                buttonRow.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                buttonRow.setVisibility(View.VISIBLE);
            }
            priceView.setText(price);
            quantityView.setText(quantity);
            boolean hasAlert = false;
            // Reset first so a recycled row loses an earlier warning icon.
            imageView.setImageDrawable(defaultImage);
            if (isFirst) {
                AppUtils2.setBackground(firstButton, ContextCompat.getDrawable(context, ColorRes.activeBackground));
                firstButton.setTextColor(ContextCompat.getColor(context, ColorRes.activeText));
                if (!isGroup) {
                    // Both strings must parse as numbers here, or Float.parseFloat throws
                    // NumberFormatException. For example, a quantity of 24.5 against a price of 22
                    // raises the alert.
                    if (Float.parseFloat(quantity) > Float.parseFloat(price)) {
                        hasAlert = true;
                        imageView.setImageResource(DrawableIds.iconWarning);
                    }
                }
            } else {
                AppUtils2.setBackground(firstButton, ContextCompat.getDrawable(context, ColorRes.inactiveBackground));
                firstButton.setTextColor(ContextCompat.getColor(context, ColorRes.inactiveText));
            }
            // STATE_DISABLED takes precedence over STATE_ON for the second button.
            if (TextUtils.equals(secondStatus, StatusValues.STATE_DISABLED)) {
                AppUtils2.setBackground(secondButton, ContextCompat.getDrawable(context, ColorRes.lockedBackground));
                secondButton.setTextColor(ContextCompat.getColor(context, ColorRes.lockedText));
            } else if (isSecond) {
                AppUtils2.setBackground(secondButton, ContextCompat.getDrawable(context, ColorRes.activeBackground));
                secondButton.setTextColor(ContextCompat.getColor(context, ColorRes.activeText));
            } else {
                AppUtils2.setBackground(secondButton, ContextCompat.getDrawable(context, ColorRes.inactiveBackground));
                secondButton.setTextColor(ContextCompat.getColor(context, ColorRes.inactiveText));
            }
            if (isThird) {
                AppUtils2.setBackground(thirdButton, ContextCompat.getDrawable(context, ColorRes.activeBackground));
                thirdButton.setTextColor(ContextCompat.getColor(context, ColorRes.activeText));
            } else {
                AppUtils2.setBackground(thirdButton, ContextCompat.getDrawable(context, ColorRes.inactiveBackground));
                thirdButton.setTextColor(ContextCompat.getColor(context, ColorRes.inactiveText));
            }
            // submit, plus and minus are enabled only when the first status or the availability is
            // STATE_ON.
            boolean noneSelected = !isFirst && !isSecond && !isThird && !isAvailable;
            boolean enableControls = isFirst || isAvailable;
            setControlsEnabled(isGroup, noneSelected, enableControls);
            // Group rows show the pending label only when the third status is on and the second is
            // not. Other rows take the first match of: second on, first on with an alert, third
            // on, availability on; otherwise the text stays empty. A second status of
            // STATE_DISABLED is not STATE_ON, so it falls through this chain.
            String statusText = "";
            if (isGroup) {
                if (isThird && !isSecond) {
                    statusText = context.getString(StringRes.pendingLabel);
                }
            } else if (isSecond) {
                statusText = context.getString(StringRes.disabledLabel);
            } else if (isFirst) {
                if (hasAlert) {
                    statusText = context.getString(StringRes.priceWarningLabel);
                }
            } else if (isThird) {
                statusText = context.getString(StringRes.pendingLabel);
            } else if (isAvailable) {
                statusText = context.getString(StringRes.unavailableLabel);
            }
            statusView.setText(statusText);
            // Steps the displayed quantity down by 0.5 when stepMode is Y and by 1 otherwise, but
            // only while the shown value is above minQuantity; 20 becomes 19.5 or 19.0. Only the
            // text changes here, and the item gets the value on submit.
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stepMode.equals("Y")) {
                        if (Float.parseFloat(quantityView.getText().toString()) > Float.parseFloat(minQuantity))
                            quantityView.setText((Float.parseFloat(quantityView.getText().toString()) - 0.5) + "");
                    } else {
                        if (Float.parseFloat(quantityView.getText().toString()) > Float.parseFloat(minQuantity))
                            quantityView.setText((Float.parseFloat(quantityView.getText().toString()) - 1.0f) + "");
                    }
                }
            });
            // Mirrors the minus handler, bounded by maxQuantity: 20 becomes 20.5 in Y mode or 21.0
            // otherwise.
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stepMode.equals("Y")) {
                        if (Float.parseFloat(quantityView.getText().toString()) < Float.parseFloat(maxQuantity))
                            quantityView.setText((Float.parseFloat(quantityView.getText().toString()) + 0.5) + "");
                    } else {
                        if (Float.parseFloat(quantityView.getText().toString()) < Float.parseFloat(maxQuantity))
                            quantityView.setText((Float.parseFloat(quantityView.getText().toString()) + 1.0f) + "");
                    }
                }
            });
            // Flips the heating status from the value captured at bind time and hands the changed
            // item to onToggleAction. The button colours change only when the row is bound again.
            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.equals(firstStatus, StatusValues.STATE_ON)) {
                        item.setHeating(StatusValues.STATE_OFF);
                    } else {
                        item.setHeating(StatusValues.STATE_ON);
                    }
                    if (listener != null) {
                        listener.onToggleAction(item);
                    }
                }
            });
            // Clicks do nothing while the second status is STATE_DISABLED. Otherwise the handler
            // flips the hot water status and reports through onFavoriteAction.
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.equals(secondStatus, StatusValues.STATE_DISABLED)) {
                        return;
                    }
                    if (TextUtils.equals(secondStatus, StatusValues.STATE_ON)) {
                        item.setHotWater(StatusValues.STATE_OFF);
                    } else {
                        item.setHotWater(StatusValues.STATE_ON);
                    }
                    if (listener != null) {
                        listener.onFavoriteAction(item);
                    }
                }
            });
            // Flips the mode status from its bind-time value and reports through onGroupAction.
            thirdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.equals(thirdStatus, StatusValues.STATE_ON)) {
                        item.setMode(StatusValues.STATE_OFF);
                    } else {
                        item.setMode(StatusValues.STATE_ON);
                    }
                    if (listener != null) {
                        listener.onGroupAction(item);
                    }
                }
            });
            // The only place where the edited quantity reaches the item: the shown text is stored
            // with setSettingTemp before onSubmit is called.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.setSettingTemp(quantityView.getText().toString());
                    if (listener != null) {
                        listener.onSubmit(item);
                    }
                }
            });
        }

        /**
         * Uses GONE rather than INVISIBLE, so a hidden pane takes no space in the row.
         */
        public void setPaneVisibility(boolean showLeft, boolean showRight) {
            leftPane.setVisibility(showLeft ? View.VISIBLE : View.GONE);
            rightPane.setVisibility(showRight ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Receives an item after its row changed a status or submitted a quantity. The adapter accepts
     * null, in which case clicks only change the item.
     */
    public interface ItemListener {
        void onFavoriteAction(DeviceInfo item);

        void onGroupAction(DeviceInfo item);

        void onSubmit(DeviceInfo item);

        void onToggleAction(DeviceInfo item);
    }
}
