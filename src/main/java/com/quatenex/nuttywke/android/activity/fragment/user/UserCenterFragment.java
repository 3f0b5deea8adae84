/*
 * Shows the logged-in user's profile: a circular avatar, user name, real name, unit and a role
 * label, beside a panel that changes with the tapped row. onCreate reads the login user,
 * onCreateView binds the view fields through ButterKnife, and initView fills them and wires the
 * listeners. One UserCenterListener serves six rows. It remembers the last highlighted row in
 * selectId so it can reset that row's background. The update row inflates an update layout into
 * mLlUpdate, and the other rows show a cropped full-size image there. Sign-out logs out and
 * switches to the login fragment, and onPause cancels HTTP requests tagged with TAG.
 */
package com.quatenex.nuttywke.android.activity.fragment.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.quatenex.littleapple.http.voghttp.HttpClientRequest;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.fragment.BaseFragment;
import com.quatenex.nuttywke.android.entity.LoginUser;

public class UserCenterFragment extends BaseFragment {
    public static final String TAG = "UserCenterFragment";

    @Bind(R.id.iv_photoIcon)
    ImageView mIvPhotoIcon;
    @Bind(R.id.tv_photo)
    TextView mTvPhoto;
    @Bind(R.id.rl_photo)
    RelativeLayout mRlPhoto;
    @Bind(R.id.tv_name)
    TextView mTvName;
    @Bind(R.id.tv_sj_name)
    TextView mTvSjName;
    @Bind(R.id.rl_name)
    RelativeLayout mRlName;
    @Bind(R.id.tv_realname)
    TextView mTvRealname;
    @Bind(R.id.tv_sj_realname)
    TextView mTvSjRealname;
    @Bind(R.id.rl_realname)
    RelativeLayout mRlRealname;
    @Bind(R.id.tv_nuit)
    TextView mTvNuit;
    @Bind(R.id.tv_sj_unit)
    TextView mTvSjUnit;
    @Bind(R.id.rl_unit)
    RelativeLayout mRlUnit;
    @Bind(R.id.tv_usertype)
    TextView mTvUsertype;
    @Bind(R.id.tv_sj_usertype)
    TextView mTvSjUsertype;
    @Bind(R.id.rl_usertype)
    RelativeLayout mRlUsertype;
    @Bind(R.id.tv_update)
    TextView mTvUpdate;
    @Bind(R.id.iv_next)
    ImageView mIvNext;
    @Bind(R.id.iv_needupdate)
    ImageView mIvNeedupdate;
    @Bind(R.id.rl_update)
    RelativeLayout mRlUpdate;
    @Bind(R.id.ll_person)
    LinearLayout mLlPerson;
    @Bind(R.id.ll_update)
    FrameLayout mLlUpdate;
    @Bind(R.id.btn_sign_out)
    Button mBtnSignOut;
    
    /**
     * 点击选择
     */
    private int selectId = R.id.rl_photo;
    
    LoginUser loginUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate using mMainActivity. initView later uses loginUser without a
        // null check.
        loginUser = NuttywkeApplication.getLoginUser(mMainActivity);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    
    private void initView(View view) {

        // The listener keeps the fragment's root view so it can find the previously selected row
        // by id.
        UserCenterListener centerListener = new UserCenterListener(view);
        
        mRlPhoto.setOnClickListener(centerListener);
        mRlName.setOnClickListener(centerListener);
        mRlRealname.setOnClickListener(centerListener);
        mRlUnit.setOnClickListener(centerListener);
        mRlUpdate.setOnClickListener(centerListener);
        mRlUsertype.setOnClickListener(centerListener);

        //设置头像的宽度和长度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvPhotoIcon.getLayoutParams();
        // Sizes the avatar as 160/1920 of the screen width, multiplying first so integer division
        // keeps precision. Example: width 1080 gives 1080*160/1920 = 90 px. Dividing 160 by 1920
        // first would give 0.
        layoutParams.width = NuttywkeApplication.screenWidth * 160 / 1920;
        layoutParams.height = NuttywkeApplication.screenWidth * 160 / 1920;
        mIvPhotoIcon.setLayoutParams(layoutParams);

        // Glide loads the avatar URL as a bitmap and caches the source data on disk. The same
        // default picture is shown while loading and after a failure.
        Glide.with(mMainActivity)
                .load(loginUser.getAvatarUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.img_my_photo)
                .error(R.drawable.img_my_photo)
                .into(new BitmapImageViewTarget(mIvPhotoIcon) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mMainActivity.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        // Here `view` is the BitmapImageViewTarget's own ImageView field, which
                        // hides initView's parameter of the same name. The circular drawable
                        // therefore lands on mIvPhotoIcon, not the root view.
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });
        
        // The caption under the avatar shows the user name, the same value as the name row.
        mTvPhoto.setText(loginUser.getUserName());
        mTvSjName.setText(loginUser.getUserName());
        mTvSjRealname.setText(loginUser.getRealName());
        mTvSjUnit.setText(loginUser.getUnitName());
        // ownerType 2 is teacher, 1 is student, any other number is parent.
        if (2 == loginUser.getOwnerType()) {
            mTvSjUsertype.setText("老师");
        } else if (1 == loginUser.getOwnerType()) {
            mTvSjUsertype.setText("学生");
        } else {
            mTvSjUsertype.setText("家长");
        }
        mBtnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out before switching fragments, so the login fragment appears with the user
                // already logged out.
                NuttywkeApplication.logout(mMainActivity);
                mMainActivity.showFragment("LoginFragment");
            }
        });

    }

    protected class UserCenterListener implements View.OnClickListener {

        public View view;

        public UserCenterListener(View view) {
            super();
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Resets the previous row to white, then highlights the tapped row. In that order a
            // repeated tap on the same row leaves it highlighted.
            view.findViewById(selectId).setBackgroundColor(getResources().getColor(R.color.colorwhite));
            v.setBackgroundColor(getResources().getColor(R.color.relativelayout_sel));
            switch (v.getId()) {
            case R.id.rl_update:
                // 更新到最新版本
                mLlUpdate.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing mLlUpdate as the root attaches the inflated update layout to it
                // directly.
                inflater.inflate(R.layout.update, mLlUpdate);
                selectId = R.id.rl_update;

                break;
            // Covers the five other rows: photo, name, real name, unit and user type.
            default:
                mLlUpdate.removeAllViews();
                ImageView imageView=new ImageView(mMainActivity);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_cp));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mLlUpdate.addView(imageView);
                // Recorded after highlighting, so the next click un-highlights this row.
                selectId = v.getId();
                break;
            }
        }

    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Cancels the HTTP requests tagged with this fragment's TAG when it leaves the foreground.
        HttpClientRequest.getInstance(mMainActivity).cancelAllRequests(TAG);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields. The listeners and the Glide target still hold their own
        // view references.
        ButterKnife.unbind(this);
    }

}
