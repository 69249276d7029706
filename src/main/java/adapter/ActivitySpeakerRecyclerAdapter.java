/*
 * Binds a list of StaffItem speakers into RecyclerView rows built from template_speaker. Each row
 * shows a name, position, subtitle and portrait, plus email, Twitter, LinkedIn and Facebook
 * buttons that appear only when the matching field is non-empty. The caller supplies the list and
 * three callbacks at construction. Every bind attaches fresh click handlers that pass the row's
 * StaffItem, or one of its strings, to those callbacks. A callback may be null, in which case its
 * clicks are ignored. The list is held by reference, so its size and entries at bind time decide
 * what is shown.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.app.cloudsummit2017.R;
import com.squareup.picasso.Picasso;

import datacontract.StaffItem;

import helper.StringHelper;

import java.util.ArrayList;

public class ActivitySpeakerRecyclerAdapter extends RecyclerView.Adapter<ActivitySpeakerRecyclerAdapter.ViewHolder> {

    private Context context;
    /**
     * getItemCount and onBindViewHolder dereference this list directly, so it must not be null.
     */
    private ArrayList<StaffItem> staffList;
    /**
     * May be null, like the other two listeners; every click handler checks before calling.
     */
    private OnStaffSelectedListener listener;
    private OnEmailClickedListener emailListener;
    private OnSocialNetworkClickedListener socialListener;

    public ActivitySpeakerRecyclerAdapter(Context context, ArrayList<StaffItem> staffList,
                                          OnStaffSelectedListener listener, OnEmailClickedListener emailListener,
                                          OnSocialNetworkClickedListener socialListener) {
        this.context = context;
        this.staffList = staffList;
        this.listener = listener;
        this.emailListener = emailListener;
        this.socialListener = socialListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A holder is created only when none can be recycled, and it holds no data until
        // onBindViewHolder fills it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_speaker, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView passes a position in 0..getItemCount()-1. A null entry binds nothing, and
        // the row then gets no new text, image or handlers.
        final StaffItem item = staffList.get(position);

        if (item != null) {
            //Set contact details
            holder.tvName.setText(item.name);
            holder.tvPosition.setText(item.position);
            holder.tvCompany.setText(item.subTitle);

            // Picasso shows the watermark while the URL loads. With no photo URL, the watermark is
            // set directly so the row does not show an image from an earlier bind.
            if (!StringHelper.isNullOrEmpty(item.photo)) {
                Picasso.with(context).load(item.photo).placeholder(R.drawable.img_watermark_profile).into(holder.imgPhoto);
            } else {
                holder.imgPhoto.setImageResource(R.drawable.img_watermark_profile);
            }

            //Set contact widget
            if (!StringHelper.isNullOrEmpty(item.email)) {
                // Both branches set visibility because holders are reused, so a row that showed an
                // email button for one speaker must hide it for the next speaker if that speaker
                // has no email. The handler is replaced on each bind so it captures the item now
                // shown.
                holder.btnEmail.setVisibility(View.VISIBLE);
                holder.btnEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (emailListener != null)
                            emailListener.onEmailClicked(item.email);
                    }
                });
            } else
                holder.btnEmail.setVisibility(View.GONE);

            if (!StringHelper.isNullOrEmpty(item.twitter)) {
                // Twitter, LinkedIn and Facebook all report through socialListener with the raw
                // field value, so the callback can tell which network was tapped only from that
                // string.
                holder.btnTwitter.setVisibility(View.VISIBLE);
                holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (socialListener != null)
                            socialListener.onSocialNetworkClicked(item.twitter);
                    }
                });
            } else
                holder.btnTwitter.setVisibility(View.GONE);

            if (!StringHelper.isNullOrEmpty(item.linkedIn)) {
                holder.btnLinkedIn.setVisibility(View.VISIBLE);
                holder.btnLinkedIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (socialListener != null)
                            socialListener.onSocialNetworkClicked(item.linkedIn);
                    }
                });
            } else
                holder.btnLinkedIn.setVisibility(View.GONE);

            if (!StringHelper.isNullOrEmpty(item.facebook)) {
                holder.btnFacebook.setVisibility(View.VISIBLE);
                holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (socialListener != null)
                            socialListener.onSocialNetworkClicked(item.facebook);
                    }
                });
            } else
                holder.btnFacebook.setVisibility(View.GONE);

            // A tap on the row itself passes the whole StaffItem. The contact buttons carry their
            // own handlers, set above.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onStaffSelected(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return staffList.size();
    }

    public interface OnStaffSelectedListener {
        void onStaffSelected(StaffItem selectedStaff);
    }

    public interface OnEmailClickedListener {
        void onEmailClicked(String email);
    }

    /**
     * Receives the twitter, linkedIn or facebook string exactly as stored on the item.
     */
    public interface OnSocialNetworkClickedListener {
        void onSocialNetworkClicked(String url);
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById. Each id must exist in template_speaker with the cast type, or construction
     * fails.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final ImageView imgPhoto;
        public final ImageButton btnEmail;
        public final ImageButton btnLinkedIn;
        public final ImageButton btnTwitter;
        public final ImageButton btnFacebook;
        public final TextView tvName;
        public final TextView tvPosition;
        public final TextView tvCompany;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.imgPhoto = (ImageView) view.findViewById(R.id.imgPortrait);
            this.btnEmail = (ImageButton) view.findViewById(R.id.btnEmail);
            this.btnLinkedIn = (ImageButton) view.findViewById(R.id.btnLinkedin);
            this.btnTwitter = (ImageButton) view.findViewById(R.id.btnTwitter);
            this.btnFacebook = (ImageButton) view.findViewById(R.id.btnFacebook);
            this.tvName = (TextView) view.findViewById(R.id.tvName);
            this.tvPosition = (TextView) view.findViewById(R.id.tvPosition);
            this.tvCompany = (TextView) view.findViewById(R.id.tvCompany);
        }
    }
}
