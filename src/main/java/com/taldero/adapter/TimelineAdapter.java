/*
 * Shows timeline entries as list rows of time and event text. It inflates a row only when nothing
 * is offered for reuse and otherwise refills the holder saved in the reused view's tag.
 */
package com.taldero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.pojo.Timeline;

import java.util.List;

public class TimelineAdapter extends ArrayAdapter<Timeline> {

    private int resourceId;

    public TimelineAdapter(Context context, int textViewResourceId, List<Timeline> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Timeline timeline = getItem(position);
        TimelineViewHolder timelineVH;
        View view;
        // Only a new row pays for inflation and the two findViewById calls. Reused rows take the
        // holder from the tag and just get new text.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            timelineVH = new TimelineViewHolder();
            timelineVH.time = (TextView) view.findViewById(R.id.view_timeline_time_text);
            timelineVH.event = (TextView) view.findViewById(R.id.view_timeline_event_text);
            view.setTag(timelineVH);
        } else {
            view = convertView;
            timelineVH = (TimelineViewHolder) view.getTag();
        }
        // Both texts are set on every call, so a reused row shows only the current entry.
        timelineVH.time.setText(timeline.getTime());
        timelineVH.event.setText(timeline.getEvent());
        return view;
    }

    class TimelineViewHolder {
        TextView time;
        TextView event;
    }
}
