/*
 * Lists a fixed set of six timeline entries in a ListView. onCreate calls initListView, which
 * first fills timelineList through initTimeLines and then hands that list to a TimelineAdapter
 * using the view_timeline row layout.
 */
package com.taldero.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.taldero.R;
import com.taldero.adapter.TimelineAdapter;
import com.taldero.pojo.Timeline;

import java.util.ArrayList;
import java.util.List;

public class NormalUserTaHistoryActivity extends RootActivity {
    /**
     * Created empty with each activity instance, so entries are added once per onCreate.
     */
    private List<Timeline> timelineList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_user_ta_history);

        initListView();
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, NormalUserTaHistoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * ListView
     */
    private void initListView() {
        // Fills the list before the adapter receives it, so the first layout already shows every
        // entry.
        initTimeLines();
        TimelineAdapter adapter = new TimelineAdapter(this, R.layout.view_timeline, timelineList);
        ListView listView = (ListView) findViewById(R.id.normal_user_ta_history_list_view);
        listView.setAdapter(adapter);
    }

    /**
     * init data
     */
    private void initTimeLines() {
        // Entries are added oldest first, which is the order the ListView shows them in.
        timelineList.add(new Timeline("2015-05-02 12:49:49", "成功入住专拍，开始不一样的生活"));
        timelineList.add(new Timeline("2015-05-03 13:20:12", "入住专拍后，第一次成功预约摄影师"));
        timelineList.add(new Timeline("2015-05-04 08:12:59", "成功邀请一位朋友入住专拍"));
        timelineList.add(new Timeline("2015-05-05 20:54:55", "恭喜，你已成功成为一名模特"));
        timelineList.add(new Timeline("2015-07-06 16:12:20", "成为模特后，第一次接收到预约"));
        timelineList.add(new Timeline("2015-08-06 16:12:20", "成功预约xx影楼，拍摄婚纱摄影"));
    }
}
