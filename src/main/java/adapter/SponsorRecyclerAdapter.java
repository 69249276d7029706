/*
 * Fills template_sponsor rows, one per SponsorItem in the given list, each with a logo, a name and
 * an optional website strip. A tap on the strip forwards the item's website string to the
 * SponsorFragment.OnWebsiteClickedListener supplied at construction, if that listener is not null.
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
import com.norvanor.app.cloudsummit2017.fragments.SponsorFragment;
import com.squareup.picasso.Picasso;

import datacontract.SponsorItem;

import helper.StringHelper;

import java.util.ArrayList;

public class SponsorRecyclerAdapter extends RecyclerView.Adapter<SponsorRecyclerAdapter.ViewHolder> {

    private Context context;
    private ArrayList<SponsorItem> sponsorList;
    private SponsorFragment.OnWebsiteClickedListener listener;

    public SponsorRecyclerAdapter(Context context, ArrayList<SponsorItem> sponsorList,
                                  SponsorFragment.OnWebsiteClickedListener listener) {
        this.context = context;
        this.sponsorList = sponsorList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params and leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_sponsor, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // This adapter has no null check, so every entry must be non-null. A missing photo URL
        // falls back to the sponsor watermark instead of keeping an earlier row's logo.
        final SponsorItem item = sponsorList.get(position);

        //Setup image
        if (!StringHelper.isNullOrEmpty(item.photo))
            Picasso.with(context).load(item.photo).placeholder(R.drawable.img_watermark_sponsor).into(holder.imgPhoto);
        else
            holder.imgPhoto.setImageResource(R.drawable.img_watermark_sponsor);

        //Setup name
        holder.tvName.setText(item.name);

        //Setup website
        if (!StringHelper.isNullOrEmpty(item.website)) {
            // Visibility is set in both branches because a reused holder may still show the strip
            // from an earlier sponsor. The text and the handler are replaced here so they match
            // this item.
            holder.flWebsite.setVisibility(View.VISIBLE);
            holder.tvWebsite.setText(item.website);
            holder.flWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onWebsiteClicked(item.website);
                }
            });
        } else
            holder.flWebsite.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return sponsorList.size();
    }

    /**
     * Looks up the row's child views once per inflated row. Each id must exist in template_sponsor
     * with the cast type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final ImageView imgPhoto;
        public final TextView tvName;
        public final FrameLayout flWebsite;
        public final TextView tvWebsite;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
            this.tvName = (TextView) view.findViewById(R.id.tvName);
            this.flWebsite = (FrameLayout) view.findViewById(R.id.flWebsite);
            this.tvWebsite = (TextView) view.findViewById(R.id.tvWebsite);
        }
    }
}
