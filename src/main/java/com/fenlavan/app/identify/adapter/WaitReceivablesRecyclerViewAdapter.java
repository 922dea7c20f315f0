/*
 * Shows WaitReceivablesEntify entries, one row each: the customer name, the proceeds sum divided
 * by 100 with two decimals, and a member-level badge taken from the rank. Tapping a row opens
 * CompanyFinanceActivity with the customer's id and name. It also passes the date range currently
 * held by the owning WaitReceivablesFragment.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.finance.CompanyFinanceActivity;
import com.fenlavan.app.identify.activity.finance.WaitReceivablesFragment;
import com.fenlavan.app.identify.entify.WaitReceivablesEntify;
import com.fenlavan.app.identify.util.DateFormat;

import java.text.DecimalFormat;
import java.util.List;

public class WaitReceivablesRecyclerViewAdapter extends RecyclerView.Adapter<WaitReceivablesRecyclerViewAdapter.ViewHolder> {
    private List<WaitReceivablesEntify> data;
    /**
     * Read only when a row is clicked, for its startDate and endDate fields.
     */
    private WaitReceivablesFragment fragment;
    /**
     * Used both to inflate rows and to build and start the Intent.
     */
    private Activity activity;

    public WaitReceivablesRecyclerViewAdapter(Activity activity, List<WaitReceivablesEntify> list, WaitReceivablesFragment fragment) {
        data = list;
        this.fragment = fragment;
        this.activity=activity;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llWaitReceivablesItem;
        private TextView tvCompanyNameWaitReceivablesItem;
        private TextView tvPriceWaitReceivablesItem;

        private ImageView userLevelIV;

        public ViewHolder(View itemView) {
            super(itemView);
            llWaitReceivablesItem = (LinearLayout) itemView.findViewById(R.id.llWaitReceivablesItem);
            tvCompanyNameWaitReceivablesItem = (TextView) itemView.findViewById(R.id.tvCompanyNameWaitReceivablesItem);
            tvPriceWaitReceivablesItem = (TextView) itemView.findViewById(R.id.tvPriceWaitReceivablesItem);
            userLevelIV = (ImageView)itemView.findViewById(R.id.userLevelIV);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_wait_receivables, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A new DecimalFormat is built on each bind. The "0.00" pattern always prints at least one
        // integer digit and exactly two decimals, so 12345 shows "123.45", 5 shows "0.05" and 100
        // shows "1.00".
        DecimalFormat df = new DecimalFormat("0.00");
        holder.tvCompanyNameWaitReceivablesItem.setText(data.get(position).getCust_name());
        holder.tvPriceWaitReceivablesItem.setText(df.format(data.get(position).getProceedsSum() / 100.0));

        // The badge is made visible first and then hidden when the rank is anything but "1", "2"
        // or "3", including null. This way a recycled row never keeps an old badge.
        holder.userLevelIV.setVisibility(View.VISIBLE);
        if("1".equals(data.get(position).getRank())){
            holder.userLevelIV.setImageResource(R.mipmap.member_level_one);
        }else if("2".equals(data.get(position).getRank())){
            holder.userLevelIV.setImageResource(R.mipmap.member_level_two);
        }else  if("3".equals(data.get(position).getRank())){
            holder.userLevelIV.setImageResource(R.mipmap.member_level_three);
        }else{
            holder.userLevelIV.setVisibility(View.GONE);
        }


        // The click looks up data.get(position) when it happens, not at bind time.
        holder.llWaitReceivablesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent companyFinanceIntent = new Intent(activity, CompanyFinanceActivity.class);
                companyFinanceIntent.putExtra("companyId", data.get(position).getCust_id());
                companyFinanceIntent.putExtra("companyName", data.get(position).getCust_name());

                // Both dates are read from the fragment at click time and formatted with
                // DateFormat type 5, so a range changed after binding is the one passed on.
                String startTime = DateFormat.formatDateByType(fragment.startDate, 5);
                String endDate = DateFormat.formatDateByType(fragment.endDate, 5);
                companyFinanceIntent.putExtra("startDate", startTime);
                companyFinanceIntent.putExtra("endDate", endDate);

                activity.startActivity(companyFinanceIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
