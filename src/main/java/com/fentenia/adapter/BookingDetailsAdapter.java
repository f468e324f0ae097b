/*
 * Binds Duty items into duty_list rows showing the pickup date and time, the package and the
 * pickup place. Cancelled duties get a visible cancel label and a disabled row, and the row at
 * selected_position is drawn selected. While binding, the shared selectable flag marks the first
 * non-cancelled duty bound after position 0 as selectable. Row clicks pass the clicked view, the
 * previously clicked view and the current adapter position to the listener.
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

public class BookingDetailsAdapter extends RecyclerView.Adapter<BookingDetailsAdapter.ViewHolder> {
    private List<Duty> dutyList;
    /**
     * -1 highlights no row. Nothing in this class changes the value after construction.
     */
    private int selected_position = -1;
    /**
     * Reset when position 0 binds and set by the first non-cancelled duty bound afterwards. For
     * example, with statuses [Cancelled, Active, Active] bound in order, only the duty at position
     * 1 gets setSelectable(true).
     */
    private boolean selectable;
    private View selectedView;
    private BookingDetailsAdapter.OnItemClickListener onItemClickListener;

    public BookingDetailsAdapter(List<Duty> dutyList) {
        this.dutyList = dutyList;
    }

    public BookingDetailsAdapter(List<Duty> dutyList, int selected_position) {
        this.dutyList = dutyList;
        this.selected_position = selected_position;
    }

    public BookingDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.duty_list, viewGroup, false);
        return new BookingDetailsAdapter.ViewHolder(view);
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Duty duty = this.dutyList.get(position);
        if (position == 0) this.selectable = false;
        // Only the text before the first space of the pickup date is shown, with the pickup time
        // on a second line.
        String[] dateParts = duty.getPickup_date().split(" ");
        holder.pickup_time.setText(dateParts[0] + "\n" + duty.getPickup_time());
        holder.pack.setText(duty.getPackage());
        holder.location.setText(duty.getPickup_place());
        // A null status counts as not cancelled.
        if (duty.getBooking_Status() == null || !duty.getBooking_Status().equalsIgnoreCase("Cancelled")) {
            holder.txt_cancel.setVisibility(View.GONE);
            holder.layout.setEnabled(true);
            if (!this.selectable) {
                duty.setSelectable(true);
                this.selectable = true;
            }
        } else {
            holder.txt_cancel.setVisibility(View.VISIBLE);
            holder.layout.setEnabled(false);
        }
        holder.layout.setSelected(this.selected_position == position);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BookingDetailsAdapter.this.onItemClickListener != null) {
                    // getAdapterPosition reflects moves since binding, and it is NO_POSITION (-1)
                    // once the item is removed.
                    BookingDetailsAdapter.this.onItemClickListener.onItemClick(v, BookingDetailsAdapter.this.selectedView, holder.getAdapterPosition());
                    // Updated only when a listener is set, so the first click passes null as the
                    // previous view.
                    BookingDetailsAdapter.this.selectedView = v;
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
        TextView pack;
        TextView location;
        TextView txt_cancel;
        LinearLayout layout;

        ViewHolder(View itemView) {
            super(itemView);
            pickup_time = itemView.findViewById(R.id.txt_pickup_time);
            pack = itemView.findViewById(R.id.txt_package);
            location = itemView.findViewById(R.id.txt_location);
            txt_cancel = itemView.findViewById(R.id.txt_cancel);
            check_view = itemView.findViewById(R.id.img_check);
            layout = itemView.findViewById(R.id.root_view);
        }
    }

    /**
     * previousView is the view from the last click, or null on the first click.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, View previousView, int position);
    }
}
