/*
 * Screen for choosing one of the logged-in user's stored items. It loads the items from the model,
 * shows them newest first in a five-column grid with an empty-state view, and on a tap hands the
 * chosen item back through setResult and closes.
 */
package com.quatenex.nuttywke.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.BaseActivity;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.adapter.LocalVedioRecyclerAdapter;
import com.quatenex.nuttywke.android.common.Constants;
import com.quatenex.nuttywke.android.customview.RecordGridItemDecoration;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.model.LocalVedioResourceModel;

import java.util.Collections;
import java.util.List;

/**
 * 选择本地视频: 列出当前用户录制的视频（最新的在前），点选一个后把它作为
 * "LocalVedioResource_select" 返回给视频编辑界面
 */
public class LocalVedioActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_vedio);

        // The on-screen back button calls the same onBackPress as the hardware key.
        findViewById(R.id.local_vedio_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        // The query is keyed by the logged-in user's id, so only that user's items are listed; the
        // returned list is then reversed in place, and the empty check and the adapter both use
        // that reversed list.
        List<LocalVedioResource> localVedioResources = LocalVedioResourceModel.instance(this)
                .getLocalVedioResourceByUserId(NuttywkeApplication.getLoginUser(this).getId());
        // 数据库按插入顺序返回，和"我的微课"一样倒过来，最新的在前
        Collections.reverse(localVedioResources);

        // Visibility is decided once here and is never updated, because the list is not reloaded
        // while this screen is open.
        findViewById(R.id.local_vedio_empty).setVisibility(localVedioResources.isEmpty() ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.local_vedio_recyclerview);
        // RecordGridItemDecoration reads this column count from the layout manager, so changing
        // the 5 also changes the spacing math.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.addItemDecoration(new RecordGridItemDecoration(this));
        LocalVedioRecyclerAdapter adapter = new LocalVedioRecyclerAdapter(this, localVedioResources);
        adapter.setOnItemClickRecyclerViewListener(new LocalVedioRecyclerAdapter.OnItemClickRecyclerViewListener() {
            @Override
            public void OnItemClickListener(LocalVedioResource localVedioResource) {
                // 本地视频在 VEDIO_PATH 中，不是临时片段
                localVedioResource.setIsTemp(false);
                Intent data = new Intent();
                // The receiving screen reads the item back under this exact key. Passing it as an
                // extra requires LocalVedioResource to be Serializable or Parcelable.
                data.putExtra("LocalVedioResource_select", localVedioResource);
                // The caller recognizes the result by Constants.RESULT_CODE; finish then returns
                // control to it.
                setResult(Constants.RESULT_CODE, data);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
