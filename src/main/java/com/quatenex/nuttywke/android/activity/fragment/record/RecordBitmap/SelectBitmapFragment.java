/*
 * Lets the user check locally stored pictures in a five-column grid and starts picture recording
 * with the checked ones. Whenever the fragment resumes or is shown again, the single list
 * mBitmapResources is refilled from BitmapResourceModel and a new LocalBitmapAdapter is set over
 * it, so the grid and getSelectBitmapResources read the same list. The "more" toggle opens a popup
 * that either launches the system gallery picker or switches to AddBitmapFragment. A gallery
 * result is resolved to a file path and checked for duplicates. It is then copied into the app
 * image directory, stored, and appended to the grid on the main thread. The record button sends
 * the copied file paths of checked items to RecordBitmapActivity.
 */
package com.quatenex.nuttywke.android.activity.fragment.record.RecordBitmap;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.uuid.UUIDUtils;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.RecordBitmapActivity;
import com.quatenex.nuttywke.android.activity.fragment.BaseFragment;
import com.quatenex.nuttywke.android.adapter.LocalBitmapAdapter;
import com.quatenex.nuttywke.android.common.Constants;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.customview.RecordGridItemDecoration;
import com.quatenex.nuttywke.android.entity.BitmapResource;
import com.quatenex.nuttywke.android.model.BitmapResourceModel;
import com.quatenex.nuttywke.android.util.FileUtil;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片录制选择图片的fragment界面
 * */
public class SelectBitmapFragment extends BaseFragment{
    public static final String TAG = "SelectBitmapFragment";

    /**
     * Bound fields are filled by the ViewBinder in onCreateView and set to null again in
     * onDestroyView.
     */
    @Bind(R.id.record_back)
    ImageButton BackBtn;  // 返回fragment
    @Bind(R.id.record_title)
    TextView title;  // 标题
    @Bind(R.id.record_more)
    RadioButton moreBtn; //更多图片选择按钮
    @Bind(R.id.record)
    TextView recordBtn; //  确认录制
    @Bind(R.id.recyclerview_record_empty)
    RelativeLayout mEmptyLayout; //为空时改变显示的view
    @Bind(R.id.recyclerview_record)
    RecyclerView mRecyclerView; //本地图片列表界面
    /**
     * Replaced by a fresh adapter on every onResume and every un-hide; each instance is built over
     * mBitmapResources.
     */
    private LocalBitmapAdapter mLocalBitmapAdapter;


    /**
     * Written on the UI thread in onActivityResult and then read inside the worker thread that the
     * same call starts.
     */
    private String picturePath = null; // 选择的图片的路径
    /**
     * Null until moreBtn is first checked; each check builds a new PopupWindow and replaces this
     * reference.
     */
    private PopupWindow popupWindow;

    /**
     * Created once in onCreate and afterwards only cleared and refilled, never reassigned, so
     * every adapter instance and getSelectBitmapResources share one list object.
     */
    private List<BitmapResource> mBitmapResources;
    private BitmapResourceModel mBitmapResourceModel;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles the gallery pick launched from the popup with Constants.REQUEST_CODE, and
        // only when resultCode matches Constants.RESULT_CODE and data is present.
        if(requestCode == Constants.REQUEST_CODE && resultCode == Constants.RESULT_CODE && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = mMainActivity.getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // The DATA column gives a file path for MediaStore items; without a cursor the Uri
            // path itself is used. An empty cursor, or one without the column, gives no path.
            if(cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                cursor.close();
            }else {
                picturePath = selectedImage.getPath();
            }
            LogUtils.debug(picturePath);
            // A null path or a path with no file behind it ends here with a toast, before any
            // background thread is started.
            if(picturePath == null || !new File(picturePath).exists()){
                ToastUtils.displayTextShort(mMainActivity, "所选图片路径错误");
                return;
            }else{
                // The duplicate lookup, file copy and model insert run off the UI thread; only the
                // adapter update is posted back.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.debug(picturePath);
                        // Any non-empty result means a resource with this original path was
                        // already imported, so nothing is copied or added.
                        final List<BitmapResource> bitmapResources = mBitmapResourceModel.existBitmapResourceByUrl(picturePath);
                        if(bitmapResources.size() > 0){
                            // 已经存在
                            ToastUtils.displayTextShort(mMainActivity, "该图片资源已经存在，请重新选择。");
                        }else{
                            // 判断选择的图片路径是否合法
                            String[] items = null;
                            // Trace for /sdcard/DCIM/a.b.jpg: the last segment is a.b.jpg and
                            // items become [a, b, jpg], so name is "ab" (the dots are dropped) and
                            // type is jpg. A path without "/" leaves items null, and a filename
                            // without a dot gives one item; both are rejected.
                            String[] paths = picturePath.split("/");
                            if(paths.length > 1){
                                String filename = paths[paths.length - 1];
                                items = filename.split("\\.");
                            }
                            if(items == null || items.length < 2){
                                ToastUtils.displayTextShort(mMainActivity, "图片资源路径出错，请重新选择。");
                                return;
                            }
                            String name = "";
                            for (int i = 0; i < items.length - 1; i++){
                                name += items[i];
                            }
                            String type = items[items.length - 1];
                            // The new id also names the copied file, as id.type, which is the same
                            // path getSelectBitmapResources later builds.
                            final BitmapResource bitmapResource = new BitmapResource(UUIDUtils.createId(), name, type, picturePath);

                            // 拷贝图片到本地目录
                            String desurl = StorageDirectory.IMAGE_PATH + bitmapResource.getId() + "." + bitmapResource.getType();
                            // The copy is made before the resource is stored, so a stored entry is
                            // written only after its copy has been attempted.
                            FileUtil.copyFile(picturePath, desurl);

                            mBitmapResourceModel.addBitmapResource(bitmapResource);
                            // The adapter is changed only on the UI thread, through the activity's
                            // handler.
                            mMainActivity.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // 添加本地图片
                                    mLocalBitmapAdapter.addData(bitmapResource);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before onCreateView hands it to the first adapter.
        mBitmapResources = new ArrayList<BitmapResource>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_selectbitmap, container, false);
        ButterKnife.bind(this, view);
        initTitleView();
        // Five columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 5));
        mLocalBitmapAdapter = new LocalBitmapAdapter(this, mMainActivity, mBitmapResources);
        mRecyclerView.setAdapter(mLocalBitmapAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new RecordGridItemDecoration(mMainActivity));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mBitmapResourceModel = BitmapResourceModel.instance(mMainActivity);
        mBitmapResources.clear();
        mBitmapResources.addAll(mBitmapResourceModel.getAllBitmapResource());
        // Runs against the adapter set earlier, which was built over this same, now refilled list
        // object.
        updateIsShowRecyclerview();
        mLocalBitmapAdapter = new LocalBitmapAdapter(this, mMainActivity, mBitmapResources);
        mRecyclerView.setAdapter(mLocalBitmapAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide/show switching does not call onResume, so this repeats the onResume refresh each
        // time the fragment becomes visible.
        if(!hidden){
            mBitmapResourceModel = BitmapResourceModel.instance(mMainActivity);
            mBitmapResources.clear();
            mBitmapResources.addAll(mBitmapResourceModel.getAllBitmapResource());
            updateIsShowRecyclerview();
            mLocalBitmapAdapter = new LocalBitmapAdapter(this, mMainActivity, mBitmapResources);
            mRecyclerView.setAdapter(mLocalBitmapAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 是否正显示更多图片选择的窗口
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views through the ViewBinder's unbind.
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onBackPressed() {
        // The system back key goes to RecordFragment, the same as the on-screen back button.
        mMainActivity.showFragment("RecordFragment");
        return true;
    }

    // 初始化标题控件
    private void initTitleView(){
        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.showFragment("RecordFragment");
            }
        });
        title.setText("图片录制");
        // The toggle mirrors the popup: checking builds and shows a new popup, and the popup's
        // dismiss listener unchecks the button. However the popup closes, the button is reset.
        moreBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    showPopupWindow(moreBtn);
                }else{
                    popupWindow.dismiss();
                }
            }
        });
        moreBtn.setText("更多图片");
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> bitmapResources = getSelectBitmapResources();
                if(bitmapResources.isEmpty()){
                    ToastUtils.displayTextShort(mMainActivity, "请选择一张图片进行录制。");
                }
                else if(bitmapResources.size() > 20){
                    ToastUtils.displayTextShort(mMainActivity, "视频录制最多只能添加20张图片。");
                }
                else{
                    Intent intent = new Intent(mMainActivity, RecordBitmapActivity.class);
                    intent.putStringArrayListExtra("SelectBitmapResources", bitmapResources);
                    startActivity(intent);
                }
            }
        });
    }

    //判断是否显示列表
    public void updateIsShowRecyclerview() {
        if (mLocalBitmapAdapter.getItemCount() == 0) {// 如果没有图片资源，显示为空的View
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private ArrayList<String> getSelectBitmapResources(){
        ArrayList<String> selectBitmapResources = new ArrayList<String>();
        // Paths follow list order and point to the copies under IMAGE_PATH, not to the originally
        // picked files.
        for (BitmapResource br : mBitmapResources){
            if(br.isCheck()){
                selectBitmapResources.add(StorageDirectory.IMAGE_PATH + br.getId() + "." + br.getType());
            }
        }
        return selectBitmapResources;
    }

    // 显示更多选择
    private void showPopupWindow(View parent){
        View popupWindowView = LayoutInflater.from(mMainActivity).inflate(R.layout.popupwindow_record_morebitmap, null);
        TextView local_resource = (TextView) popupWindowView.findViewById(R.id.record_local_resource);
        local_resource.setText("本地相册");
        local_resource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen image comes back through onActivityResult under
                // Constants.REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, Constants.REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        TextView intnet_resource = (TextView) popupWindowView.findViewById(R.id.record_intnet_resource);
        intnet_resource.setText("云图片");
        intnet_resource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cloud pictures are handled by switching to AddBitmapFragment rather than
                // returning a result here.
                mMainActivity.showFragment("AddBitmapFragment");
                popupWindow.dismiss();
            }
        });
        // Size is scaled from a 1920x1080 reference with integer division. On a 1280x720 screen,
        // width is 1280*275/1920 = 183 and height is 720*150/1080 = 100. The final true makes the
        // popup focusable.
        popupWindow = new PopupWindow(popupWindowView, NuttywkeApplication.screenWidth * 275 / 1920, NuttywkeApplication.screenHeight * 150 / 1080, true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreBtn.setChecked(false);
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        // The x offset scales the same way: -85 px at 1920 wide and -56 px at 1280 wide, shifting
        // the popup left of the button, placed 10 px below it.
        popupWindow.showAsDropDown(parent, - NuttywkeApplication.screenWidth * 85 / 1920, 10);
    }

}
