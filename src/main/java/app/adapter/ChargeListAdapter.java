/*
 * Lists charging records as rows showing the car number, a completion label, the start time and a
 * combined station, usage and pay line. getView inflates the charge row once and wraps it in a
 * ChargeViewHolder kept in the tag. The holder's setters turn null or empty input into blank text
 * and skip views the layout lacks, so each bind fully overwrites a recycled row. getItem returns
 * null past the end, and getView then leaves the row unbound.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kd.One.obj.ECarCharge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.network.AppUtils2;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

public class ChargeListAdapter extends BaseAdapter {
    private String tag = "BoardListAdapter";
    ArrayList<ECarCharge> items = new ArrayList<>();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:ss");
    Context context;

    private String extraKey = "boardSeq";

    public ChargeListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(ECarCharge item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions at or beyond the end give null instead of throwing; a negative position still
        // reaches ArrayList.get and throws.
        if (i >= getCount()) {
            return null;
        }
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChargeViewHolder holder;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(LayoutRes.list_item_charge, null);
            holder = new ChargeViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ChargeViewHolder) view.getTag();
        }

        // A null item, whether stored or out of range, leaves the row's views as they were.
        if (getItem(i) != null) {
            ECarCharge data = (ECarCharge) getItem(i);
            if(holder != null) {
                holder.setCarNumber(data.getCarNumber());
                // An empty or null end time means the session has not finished, so the status is
                // blank; any end time shows the completion label.
                holder.setStatus(TextUtils.isEmpty(data.getEndTime()) ? "" : "충전완료");
                holder.setStartTime(data.getStartTime());
                // The first argument is built as station id, dash, charge id, for example 12 and 3
                // give 12-3, so it is never empty and the station part is always written. Usage is
                // the amount as text and pay comes from AppUtils2.formatMoney.
                holder.setAmountInfo(data.getStationId() + "-" + data.getChargeId(),  String.valueOf(data.getAmount()), AppUtils2.formatMoney(data.getPay()));
            }

        }

        return view;
    }

    /**
     * Inner rather than static so setAmountInfo can read the adapter's context for its format
     * strings.
     */
    private class ChargeViewHolder {
        private TextView carNumberView;
        private TextView statusView;
        private TextView startTimeView;
        private TextView amountView;

        public ChargeViewHolder(View view) {
            carNumberView = view.findViewById(ResourceIds.charge_car_number);
            statusView = view.findViewById(ResourceIds.charge_status);
            startTimeView = view.findViewById(ResourceIds.charge_start_time);
            amountView = view.findViewById(ResourceIds.charge_amount);
        }

        /**
         * Null or empty input becomes an empty string, so the view is always cleared instead of
         * keeping a recycled row's number.
         */
        public void setCarNumber(String carNumber) {

            if (TextUtils.isEmpty(carNumber)) {
                carNumber = "";
            }

            if (carNumberView != null) {
                carNumberView.setText(carNumber);
            }
        }

        /**
         * Each non-empty part is formatted with its own string resource and the parts are joined
         * with a vertical bar separator; with all three present the text reads station, usage, pay
         * in that order.
         */
        public void setAmountInfo(String stationId, String usage, String pay) {
            StringBuilder amountInfo = new StringBuilder();

            if (!TextUtils.isEmpty(stationId)) {
                amountInfo.append(String.format(context.getString(StringRes.charge_station_format), stationId));
                amountInfo.append(" | ");
            }
            if (!TextUtils.isEmpty(usage)) {
                amountInfo.append(String.format(context.getString(StringRes.charge_usage_format), usage));
                amountInfo.append(" | ");
            }
            if (!TextUtils.isEmpty(pay)) {
                amountInfo.append(String.format(context.getString(StringRes.charge_pay_format), pay));
            }
            if (amountView != null) {
                amountView.setText(amountInfo.toString());
            }
        }

        /**
         * Same blank-on-empty rule as the other setters, so recycled rows lose their old start
         * time.
         */
        public void setStartTime(String startTime) {
            if(TextUtils.isEmpty(startTime)) {
                startTime = "";
            }

            if(startTimeView != null) {
                startTimeView.setText(startTime);
            }
        }

        public void setStatus(String text) {
            if(TextUtils.isEmpty(text)) {
                text = "";
            }

            if(statusView != null) {
                statusView.setText(text);
            }
        }
    }
}
