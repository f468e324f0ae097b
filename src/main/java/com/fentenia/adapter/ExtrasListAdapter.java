/*
 * Shows each Duty as an extras_list_item row. The image is decoded from the file path returned by
 * getPackage(), and the rate appears with a rupee sign unless it is "0".
 */
package com.fentenia.adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.R;
import com.fentenia.response.Duty;

import java.util.ArrayList;

public class ExtrasListAdapter extends RecyclerView.Adapter<ExtrasListAdapter.ViewHolder> {
    private ArrayList<Duty> list;

    public ExtrasListAdapter(ArrayList<Duty> list) {
        this.list = list;
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.extras_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(ViewHolder holder, int i) {
        // decodeFile returns null when the path cannot be decoded, which leaves the ImageView
        // empty.
        holder.img_extras.setImageBitmap(BitmapFactory.decodeFile(this.list.get(i).getPackage()));
        // Only a rate string equal to "0" hides the label; "0.00", for example, shows as "₹0.00".
        if (this.list.get(i).getRate().equalsIgnoreCase("0")) {
            holder.txt_extras.setVisibility(View.GONE);
            return;
        }
        // Visibility is set again here because a recycled holder may have been hidden by an
        // earlier item.
        holder.txt_extras.setVisibility(View.VISIBLE);
        holder.txt_extras.setText(String.format("₹%s", this.list.get(i).getRate()));
    }

    public int getItemCount() {
        return this.list.size();
    }

    class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        ImageView img_extras;
        TextView txt_extras;

        ViewHolder(View itemView) {
            super(itemView);
            txt_extras = itemView.findViewById(R.id.txt_extras);
            img_extras = itemView.findViewById(R.id.img_extras);
        }
    }
}
