/*
 * Lists EndTrip entries as pending_duty_item rows that show the booking number. Each row's send
 * button hands that row's EndTrip to the OnPendingItemClickListener given through
 * setOnItemClickListener. Clicks before a listener is set do nothing.
 */
package com.fentenia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.R;
import com.fentenia.request.EndTrip;

import java.util.List;

public class PendingDutyAdapter extends RecyclerView.Adapter<PendingDutyAdapter.ViewHolder> {
    private List<EndTrip> tripList;
    private View v;
    private OnPendingItemClickListener onItemClickListener;

    static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        TextView booking_no;
        LinearLayout layout;
        Button send;

        ViewHolder(View itemView) {
            super(itemView);
            booking_no = itemView.findViewById(R.id.txt_pending_no);
            send = itemView.findViewById(R.id.btn_pending_send);
            layout = itemView.findViewById(R.id.ll_pendin);
        }
    }

    /**
     * Receives the EndTrip whose send button was pressed.
     */
    public interface OnPendingItemClickListener {
        void onItemClick(EndTrip endTrip);
    }

    public PendingDutyAdapter(List<EndTrip> tripList) {
        this.tripList = tripList;
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pending_duty_item, viewGroup, false));
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        // The final capture lets the click hand over the EndTrip bound here. A rebind replaces the
        // listener with one for the new item.
        final EndTrip trip = this.tripList.get(position);
        holder.booking_no.setText(trip.getBookingNo());
        holder.send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (PendingDutyAdapter.this.onItemClickListener != null) {
                    PendingDutyAdapter.this.onItemClickListener.onItemClick(trip);
                }
            }
        });
    }

    public int getItemCount() {
        return this.tripList.size();
    }

    public void setOnItemClickListener(OnPendingItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
