/*
 * Lists the bikes held in the local database and returns the tapped row to the caller. The list is
 * read once in setupData, and no network request is made. Tapping a row sets RESULT_OK with the
 * row's index as the "position" extra and closes the screen.
 */
package com.velviria.motor.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.Button;

import com.velviria.motor.R;
import com.velviria.motor.adapter.NearbyBikesAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.db.Bike;
import com.velviria.motor.db.BikeDBUtil;
import com.velviria.motor.widget.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NearbyBikesActivity extends BaseActivity {
    private Button back_btn;
    private static final String TAG = "NearbyBikesActivity";
    private Context context;

    private NearbyBikesAdapter nearbyBikesAdapter;

    private EmptyRecyclerView recyclerView;
    private View empty_view;

    private List<Bike> bikeList;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_nearby_bikes);

        back_btn = (Button) findViewById(R.id.back_btn);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recyclerview);
        empty_view = findViewById(R.id.empty_view);

    }

    @Override
    public void initData() {
        super.initData();
        // Context is set in initData because setupData passes it to BikeDBUtil and the adapter.
        context = NearbyBikesActivity.this;
        bikeList = new ArrayList<>();
    }

    @Override
    public void setupView() {
        super.setupView();

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // EmptyRecyclerView shows empty_view in place of the list when the adapter has no rows,
        // for example when the database holds no bikes.
        recyclerView.setEmptyView(empty_view);

    }

    @Override
    public void setupData() {
        super.setupData();

        // A one-time snapshot of the database; bikes added later appear only when the screen is
        // opened again.
        bikeList.addAll(BikeDBUtil.queryList(context));
        nearbyBikesAdapter = new NearbyBikesAdapter(context, bikeList,false);
        recyclerView.setAdapter(nearbyBikesAdapter);
        nearbyBikesAdapter.notifyDataSetChanged();

        nearbyBikesAdapter.setOnItemClickListener(new NearbyBikesAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent data = new Intent();
                // The position is an index into bikeList in the order queryList returned it, so it
                // only picks out a bike when read against that same ordering.
                data.putExtra("position", pos);
                // The back button finishes without calling setResult, so the caller then receives
                // the Activity default, RESULT_CANCELED, and no "position" extra.
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });


    }
}
