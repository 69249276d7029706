/*
 * Shows each StampItem as a tile from template_passport with its image, name, reward value and a
 * quantity badge for counts above one. The list is only read here, and the tiles have no click
 * handling.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.app.cloudsummit2017.R;
import com.squareup.picasso.Picasso;

import datacontract.StampItem;

import helper.StringHelper;

import java.util.ArrayList;

public class StampRecyclerAdapter extends RecyclerView.Adapter<StampRecyclerAdapter.ViewHolder> {

    private Context context;
    private ArrayList<StampItem> stampList;

    public StampRecyclerAdapter(Context context, ArrayList<StampItem> stampList) {
        this.context = context;
        this.stampList = stampList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_passport, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Entries must be non-null. Numbers are turned into strings before setText, because
        // TextView.setText(int) treats an int as a string resource id.
        StampItem item = stampList.get(position);

        //Set stamp photo
        if (!StringHelper.isNullOrEmpty(item.photo))
            Picasso.with(context).load(item.photo).placeholder(R.drawable.img_watermark_tile).into(holder.imgStamp);
        else
            holder.imgStamp.setImageResource(R.drawable.img_watermark_tile);

        //Set stamp name
        holder.tvName.setText(item.name);

        //Set stamp reward
        holder.tvPoint.setText(String.valueOf(item.reward));

        //Set stamp quantity
        if (item.count > 1) {
            // A count of 3 shows the badge as "x 3", while a count of 1, 0 or below hides it. Both
            // paths set visibility so a reused tile does not keep an earlier stamp's badge.
            holder.flQuantity.setVisibility(View.VISIBLE);
            holder.tvQuantity.setText("x " + String.valueOf(item.count));
        } else {
            holder.flQuantity.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return stampList.size();
    }

    /**
     * Looks up the tile's child views once per inflated tile. Each id must exist in
     * template_passport with the cast type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final ImageView imgStamp;
        public final TextView tvName;
        public final TextView tvPoint;
        public final FrameLayout flQuantity;
        public final TextView tvQuantity;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.imgStamp = (ImageView) view.findViewById(R.id.imgStamp);
            this.tvName = (TextView) view.findViewById(R.id.tvName);
            this.tvPoint = (TextView) view.findViewById(R.id.tvPoints);
            this.flQuantity = (FrameLayout) view.findViewById(R.id.flQuantity);
            this.tvQuantity = (TextView) view.findViewById(R.id.tvQuantity);
        }
    }
}
