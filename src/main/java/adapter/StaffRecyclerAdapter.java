/*
 * Renders the staff list of one StaffCategoryItem as rows from template_delegates. Each row has an
 * optional letter heading, a name, a position, a subtitle and a portrait. The adapter reads
 * categoryItem.staffList on every count and bind, so changes to that list show once the adapter is
 * notified. A tap on a row hands its StaffItem to the ContactsFragment.OnDelegateSelectedListener,
 * when one was given.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.app.cloudsummit2017.R;
import com.norvanor.app.cloudsummit2017.fragments.ContactsFragment;
import com.squareup.picasso.Picasso;

import datacontract.StaffCategoryItem;
import datacontract.StaffItem;

import helper.StringHelper;

public class StaffRecyclerAdapter extends RecyclerView.Adapter<StaffRecyclerAdapter.ViewHolder> {

    private Context context;
    /**
     * Only its staffList is used. Both the category and that list must be non-null whenever
     * RecyclerView counts or binds.
     */
    private StaffCategoryItem categoryItem;
    private ContactsFragment.OnDelegateSelectedListener listener;

    public StaffRecyclerAdapter(Context context, StaffCategoryItem categoryItem,
                                ContactsFragment.OnDelegateSelectedListener listener) {
        this.context = context;
        this.categoryItem = categoryItem;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_delegates, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry binds nothing, so its row gets no new text, image, heading or handler.
        final StaffItem item = categoryItem.staffList.get(position);

        if (item != null) {
            //Set alphabet of the delegate
            if (StringHelper.isNullOrEmpty(item.firstAlphabet))
                holder.tvAlphabet.setVisibility(View.GONE);
            else {
                // The letter heading appears only when firstAlphabet is non-empty; a null or empty
                // value hides it. Both paths set visibility because a reused row may still show an
                // earlier heading.
                holder.tvAlphabet.setVisibility(View.VISIBLE);
                holder.tvAlphabet.setText(item.firstAlphabet);
            }

            //Set contact details
            holder.tvName.setText(item.name);
            holder.tvPosition.setText(item.position);
            // A null or empty photo URL sets the profile watermark directly. Otherwise Picasso
            // shows the watermark until the image loads.
            holder.tvCompany.setText(item.subTitle);

            //Set photo
            if (!StringHelper.isNullOrEmpty(item.photo))
                Picasso.with(context).load(item.photo).placeholder(R.drawable.img_watermark_profile).into(holder.imgPhoto);
            else
                holder.imgPhoto.setImageResource(R.drawable.img_watermark_profile);

            // The handler is replaced on every bind so a reused row reports the item it now shows,
            // not an earlier one.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onDelegateSelected(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return categoryItem.staffList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final ImageView imgPhoto;
        public final TextView tvAlphabet;
        public final TextView tvName;
        public final TextView tvPosition;
        public final TextView tvCompany;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.imgPhoto = (ImageView) view.findViewById(R.id.imgPortrait);
            this.tvAlphabet = (TextView) view.findViewById(R.id.tvAlphabet);
            this.tvName = (TextView) view.findViewById(R.id.tvName);
            this.tvPosition = (TextView) view.findViewById(R.id.tvPosition);
            this.tvCompany = (TextView) view.findViewById(R.id.tvCompany);
        }
    }
}
