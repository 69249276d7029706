/*
 * Shows one track's activities as rows inflated from template_activity, each with a time range and
 * a title. The adapter keeps the list, day name and date that it was built with, and it reads the
 * list on every bind and count. Tapping a row passes the bound ActivityItem, the date and the day
 * name to the listener.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.app.cloudsummit2017.R;
import com.norvanor.app.cloudsummit2017.fragments.DayFragment;

import datacontract.ActivityItem;

import java.util.ArrayList;

/**
 * Lists one track's activities with time and title. A row click reports the activity with its
 * day's date and name.
 */
public class ActivityRecyclerAdapter extends RecyclerView.Adapter<ActivityRecyclerAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ActivityItem> activityList;
    private String dayName;
    private String date;
    /**
     * May be null. Row clicks then do nothing.
     */
    private DayFragment.OnActivitySelectedListener listener;

    public ActivityRecyclerAdapter(Context context, ArrayList<ActivityItem> activityList, String dayName, String date,
                                   DayFragment.OnActivitySelectedListener listener) {
        this.context = context;
        this.activityList = activityList;
        this.dayName = dayName;
        this.date = date;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params. The
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_activity, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is final so that the click listener can capture it. Every bind sets a new
        // listener, so a recycled row reports the item it shows now and not an earlier one.
        final ActivityItem item = activityList.get(position);

        // A start of 09:00 and an end of 10:00 show as "09:00 - 10:00".
        holder.tvTime.setText(item.startTime + " - " + item.endTime);
        holder.tvTitle.setText(item.title);

        // MainActivity.onActivitySelected reads the date before the day's name.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onActivitySelected(item, date, dayName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return activityList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView tvTime;
        public final TextView tvTitle;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            // The views are looked up once per holder, not on every bind.
            this.tvTime = (TextView) view.findViewById(R.id.tvTime);
            this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        }
    }
}
