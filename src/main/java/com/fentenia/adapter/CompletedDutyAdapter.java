/*
 * Binds Duty items into completed_list rows showing the pickup date and time, the guest name and
 * the company name. A cancelled status shows the cancel label and disables the row, and the row at
 * selected_position is drawn selected. Clicks report the clicked view, the last clicked view and
 * the bound position to a BookingDetailsAdapter.OnItemClickListener.
 */
package com.fentenia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.R;
import com.fentenia.response.Duty;

import java.util.List;

public class CompletedDutyAdapter extends RecyclerView.Adapter<CompletedDutyAdapter.ViewHolder> {
    /**
     * -1 highlights no row. Only the second constructor sets it.
     */
    private int selected_position = -1;
    private List<Duty> dutyList;
    private LayoutInflater layoutInflater;
    private View selectedView;
    /**
     * Uses BookingDetailsAdapter's listener type, so one implementation can serve both adapters.
     */
    private BookingDetailsAdapter.OnItemClickListener onItemClickListener;
    private int fragment;

    public CompletedDutyAdapter(List<Duty> dutyList) {
        this.dutyList = dutyList;
    }

    public CompletedDutyAdapter(List<Duty> dutyList, int selected_position) {
        this.dutyList = dutyList;
        this.selected_position = selected_position;
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.completed_list, viewGroup, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        Duty duty = this.dutyList.get(position);
        // Keeps the text before the first space of the pickup date and puts the pickup time on the
        // next line.
        String[] dateParts = duty.getPickup_date().split(" ");
        holder.pickup_time.setText(dateParts[0] + "\n" + duty.getPickup_time());
        holder.guest_name.setText(duty.getGuest_name());
        holder.company_name.setText(duty.getCompany_name());
        // The status match ignores case, and a null status falls into the enabled branch.
        if (duty.getBooking_Status() != null && duty.getBooking_Status().equalsIgnoreCase("Cancelled")) {
            holder.txt_cancel.setVisibility(View.VISIBLE);
            holder.layout.setEnabled(false);
        } else {
            holder.txt_cancel.setVisibility(View.GONE);
            holder.layout.setEnabled(true);
        }
        // Both branches set the enabled state and label visibility, so a recycled holder never
        // keeps the state of a previous duty.
        holder.layout.setSelected(this.selected_position == position);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CompletedDutyAdapter.this.onItemClickListener != null) {
                    // Reports the position captured at bind time, not the holder's current adapter
                    // position.
                    CompletedDutyAdapter.this.onItemClickListener.onItemClick(v, CompletedDutyAdapter.this.selectedView, position);
                    // Set only while a listener exists, so the first reported click has a null
                    // previous view.
                    CompletedDutyAdapter.this.selectedView = v;
                }
            }
        });
    }

    public int getItemCount() {
        return this.dutyList.size();
    }

    public void setOnItemClickListener(BookingDetailsAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        ImageView check_view;
        TextView pickup_time;
        TextView guest_name;
        TextView company_name;
        TextView txt_cancel;
        LinearLayout layout;

        ViewHolder(View itemView) {
            super(itemView);
            pickup_time = itemView.findViewById(R.id.txt_pickup_time);
            guest_name = itemView.findViewById(R.id.txt_guest_name);
            company_name = itemView.findViewById(R.id.txt_company_name);
            txt_cancel = itemView.findViewById(R.id.txt_cancel);
            check_view = itemView.findViewById(R.id.img_check);
            layout = itemView.findViewById(R.id.root_view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, View previousView, int position);
    }
}
