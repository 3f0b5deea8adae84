/*
 * Hosts a bottom tab bar and a search field, and swaps fragments inside the ll_mainFragment
 * container according to the checked tab. Checking a radio button, directly or through its label,
 * reaches onCheckedChanged. That listener records selectID, recolours labels through
 * updateRadioText and picks a fragment tag in updateFragment. showFragment then adds, shows, hides
 * or removes fragments by tag and stores the current tag in mFragmentFlag. Search key presses lead
 * to the course tab, Back is offered to the current fragment before a two-press exit, and the tag
 * and selection are kept in the saved instance state.
 */
package com.quatenex.nuttywke.android.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quatenex.littleapple.utils.ContextUtils;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.display.DisplayUtils;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.ActivityManager;
import com.quatenex.nuttywke.android.BaseActivity;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.fragment.BaseFragment;
import com.quatenex.nuttywke.android.activity.fragment.FragmentFactory;
import com.quatenex.nuttywke.android.activity.fragment.NetFragment;
import com.quatenex.nuttywke.android.activity.fragment.course.CourseFragment;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every MainActivity instance. It is true only during the
     * two-second window after an unconsumed Back press.
     */
    private static Boolean isExit = false;
    @Bind(R.id.rb_shouye)
    RadioButton mRbShouye;
    @Bind(R.id.rb_course)
    RadioButton mRbCourse;
    @Bind(R.id.rb_my)
    RadioButton mRbMy;
    @Bind(R.id.rb_record)
    RadioButton mRbRecord;
    @Bind(R.id.rb_person)
    RadioButton mRbPerson;
    @Bind(R.id.rb_shouye_text)
    TextView mRbShouyeText;
    @Bind(R.id.rb_course_text)
    TextView mRbCourseText;
    @Bind(R.id.rb_my_text)
    TextView mRbMyText;
    @Bind(R.id.rb_record_text)
    TextView mRbRecordText;
    @Bind(R.id.rb_person_text)
    TextView mRbPersonText;
    @Bind(R.id.rg_qiehuan)
    RadioGroup mRgQiehuan;
    @Bind(R.id.btn_clear)
    ImageButton mBtn_clear;
    @Bind(R.id.et_search)
    EditText mAtSearch;
    @Bind(R.id.ll_mainFragment)
    LinearLayout mLlMainFragment;
    @Bind(R.id.iv_logo)
    ImageView mIvLogo;
    @Bind(R.id.in_title)
    RelativeLayout title;
    /**
     * Id of the checked tab button. It starts at rb_shouye and is changed by the group listener
     * and by state restore.
     */
    private int selectID = R.id.rb_shouye;
    private FragmentManager mFragmentManager;
    /**
     * Last value of the gotomycourse extra seen in onNewIntent; a value of 1 switches to the rb_my
     * tab.
     */
    private int show = 0;
    /**
     * Tag of the fragment currently in the container, or null before the first showFragment. When
     * offline it can hold NetFragment instead of the requested tag.
     */
    private String mFragmentFlag = null;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so the window uses a translucent pixel
        // format from the start.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);
        // The screen size goes into static application fields before initTab runs, because initTab
        // derives tab sizes and paddings from them.
        NuttywkeApplication.screenWidth = DisplayUtils.getDisplayMetrics(this).widthPixels;
        NuttywkeApplication.screenHeight = DisplayUtils.getDisplayMetrics(this).heightPixels;

        mHandler = new Handler();

        // Must be assigned before initTab, because checking the first tab there already runs
        // showFragment, which uses this manager.
        mFragmentManager = getFragmentManager();

        setTitle();
        initTab();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to 0 when the extra is absent, so only an explicit 1 changes the tab.
        show = intent.getIntExtra("gotomycourse", 0);
        LogUtils.debug("onNewIntent" + show);
        if (show == 1) {
            // Clicking the label goes through the shared click listener, which checks mRbMy and so
            // runs the normal tab switch.
            mRbMyText.performClick();
        }
    }

    private void initTab() {
        // The icon side is 60 px scaled from a 1920-pixel-wide reference with integer division.
        // For example, a 1280-pixel screen gives 1280 * 60 / 1920 = 40.
        int width = (NuttywkeApplication.screenWidth * 60 / 1920);
        ViewGroup.LayoutParams layoutParamsShouye = mRbShouye.getLayoutParams();
        layoutParamsShouye.width = width;
        layoutParamsShouye.height = width;
        mRbShouye.setLayoutParams(layoutParamsShouye);

        // The same LayoutParams object from mRbCourse is handed to the other three buttons. They
        // therefore share its size and any other settings it carries.
        ViewGroup.LayoutParams layoutParams = mRbCourse.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        mRbCourse.setLayoutParams(layoutParams);
        mRbMy.setLayoutParams(layoutParams);
        mRbRecord.setLayoutParams(layoutParams);
        mRbPerson.setLayoutParams(layoutParams);

        // The listener is attached before the initial check of mRbShouye, so that check already
        // shows the first fragment and colours its label.
        mRgQiehuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // selectID is stored first because both updateRadioText and updateFragment switch
                // on it.
                selectID = checkedId;

                updateRadioText();
                updateFragment();
            }
        });

        // 设置初始选中
        mRbShouye.setChecked(true);

        // Maps each label to its radio button, so tapping the text acts like tapping the icon. Ids
        // other than these five are ignored.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rb_shouye_text:
                        mRbShouye.setChecked(true);
                        break;
                    case R.id.rb_course_text:
                        mRbCourse.setChecked(true);
                        break;
                    case R.id.rb_my_text:
                        mRbMy.setChecked(true);
                        break;
                    case R.id.rb_record_text:
                        mRbRecord.setChecked(true);
                        break;
                    case R.id.rb_person_text:
                        mRbPerson.setChecked(true);
                        break;
                }
            }
        };
        mRbShouyeText.setOnClickListener(onClickListener);
        // Top padding is 1% of screen height, truncated: a 1080-pixel screen gives 10 px.
        mRbShouyeText.setPadding(0, NuttywkeApplication.screenHeight * 1 / 100, 0, 0);
        mRbCourseText.setOnClickListener(onClickListener);
        mRbCourseText.setPadding(0, NuttywkeApplication.screenHeight * 1 / 100, 0, 0);
        mRbMyText.setOnClickListener(onClickListener);
        mRbMyText.setPadding(0, NuttywkeApplication.screenHeight * 1 / 100, 0, 0);
        mRbRecordText.setOnClickListener(onClickListener);
        mRbRecordText.setPadding(0, NuttywkeApplication.screenHeight * 1 / 100, 0, 0);
        mRbPersonText.setOnClickListener(onClickListener);
        mRbPersonText.setPadding(0, NuttywkeApplication.screenHeight * 1 / 100, 0, 0);
    }

    private void setTitle() {
        // Wires up the search field: the clear button tracks whether there is text, and releasing
        // Enter starts a course search.
        mAtSearch.addTextChangedListener(new TextWatcher() {
            //内容改变的时候
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //输入文本之前的状态
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //输入文字后
            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the length after every edit, including programmatic ones such
                // as the clear button's setText.
                int textLength = mAtSearch.getText().length();
                if (textLength > 0) {
                    mBtn_clear.setVisibility(View.VISIBLE);
                } else {
                    mBtn_clear.setVisibility(View.INVISIBLE);
                }
            }
        });

        mBtn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAtSearch.setText("");
                // Also hidden here directly, although the text watcher sees the empty text and
                // hides the button as well.
                mBtn_clear.setVisibility(View.INVISIBLE);
            }
        });
        mAtSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on ACTION_UP, so one key press triggers one search rather than one for
                // the down event and one for the up event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    if (TextUtils.isEmpty(mAtSearch.getText())) {
                        ToastUtils.displayTextShort(MainActivity.this, "搜索内容不能为空");
                    } else {
                        // From any other tab, checking mRbCourse switches to CourseFragment
                        // through the group listener. When CourseFragment is already current, or
                        // no tag is recorded, the existing instance is reloaded with
                        // loadCourseData(1) instead.
                        if (mFragmentFlag != null) {
                            if (!mFragmentFlag.equals("CourseFragment")) {
                                mRbCourse.setChecked(true);
                            } else {
                                // 重新加载课程数据
                                CourseFragment fragment = (CourseFragment) getFragment("CourseFragment");
                                if (fragment != null) {
                                    fragment.loadCourseData(1);
                                }
                            }
                        } else {
                            // 重新加载课程数据
                            CourseFragment fragment = (CourseFragment) getFragment("CourseFragment");
                            if (fragment != null) {
                                fragment.loadCourseData(1);
                            }
                        }
                        // Hides the soft keyboard after a non-empty search, using the window token
                        // of the currently focused view.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_UP) {
                    ToastUtils.displayTextShort(MainActivity.this, "11");
                }

                // Returning false leaves the event unconsumed, so the EditText still gets its
                // default key handling.
                return false;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are read back under the same keys in onRestoreInstanceState.
        outState.putString("FragmentFlag", mFragmentFlag);
        outState.putInt("SelectID", this.selectID);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mFragmentFlag = savedInstanceState.getString("FragmentFlag");
        // getInt yields 0 when the key is missing, and 0 matches none of the tab ids in the
        // switches below.
        selectID = savedInstanceState.getInt("SelectID");
    }

    @Override
    protected void onResume() {
        super.onResume();

        showFragment(mFragmentFlag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the bound view fields through the binder's unbind.
        ButterKnife.unbind(this);
    }

    /**
     * Shows the record tab and its label only for a logged-in user whose owner type is 2.
     * Otherwise they are set GONE and take no layout space. This runs after every fragment switch.
     */
    public void updateFragmentBtn() {
        if (NuttywkeApplication.isLogin(MainActivity.this) && NuttywkeApplication.getLoginUser(MainActivity.this).getOwnerType() == 2) {
            mRbRecord.setVisibility(View.VISIBLE);
            mRbRecordText.setVisibility(View.VISIBLE);
        } else {
            mRbRecord.setVisibility(View.GONE);
            mRbRecordText.setVisibility(View.GONE);
        }
    }

    public void updateRadioText() {
        // 先全部设置成默认颜色，再将被选中按钮文字设置为选中颜色
        mRbShouyeText.setTextColor(getResources().getColor(R.color.color_main_rb_tc));
        mRbCourseText.setTextColor(getResources().getColor(R.color.color_main_rb_tc));
        mRbMyText.setTextColor(getResources().getColor(R.color.color_main_rb_tc));
        mRbRecordText.setTextColor(getResources().getColor(R.color.color_main_rb_tc));
        mRbPersonText.setTextColor(getResources().getColor(R.color.color_main_rb_tc));
        // Only the label matching selectID gets the selected colour. An id outside the five leaves
        // every label in the default colour.
        switch (selectID) {
            case R.id.rb_shouye:
                mRbShouyeText.setTextColor(getResources().getColor(R.color.color_main_rb_text_sel));
                break;
            case R.id.rb_course:
                mRbCourseText.setTextColor(getResources().getColor(R.color.color_main_rb_text_sel));
                break;
            case R.id.rb_my:
                mRbMyText.setTextColor(getResources().getColor(R.color.color_main_rb_text_sel));
                break;
            case R.id.rb_record:
                mRbRecordText.setTextColor(getResources().getColor(R.color.color_main_rb_text_sel));
                break;
            case R.id.rb_person:
                mRbPersonText.setTextColor(getResources().getColor(R.color.color_main_rb_text_sel));
                break;
        }
    }

    public void updateFragment() {
        // The rb_my and rb_person tabs fall back to LoginFragment when nobody is logged in. For
        // rb_my, owner type 2 selects the teacher fragment and any other type selects the student
        // one.
        switch (selectID) {
            case R.id.rb_shouye:
                showFragment("MainFragment");
                break;
            case R.id.rb_course:
                showFragment("CourseFragment");
                break;
            case R.id.rb_my:
                if (!NuttywkeApplication.isLogin(MainActivity.this)) {
                    showFragment("LoginFragment");
                } else {
                    if (NuttywkeApplication.getLoginUser(MainActivity.this).getOwnerType() == 2) {
                        showFragment("MyCourseTeacherFragment");
                    } else {
                        showFragment("MyCourseStudentFragment");
                    }
                }
                break;
            case R.id.rb_record:
                showFragment("RecordFragment");
                break;
            case R.id.rb_person:
                if (!NuttywkeApplication.isLogin(MainActivity.this)) {
                    showFragment("LoginFragment");
                } else {
                    showFragment("UserCenterFragment");
                }
                break;
        }
    }

    /**
     * 用于控制底部按钮切换fragment
     *
     * @param fragmentTag
     */
    public void showFragment(String fragmentTag) {
        // fragmentTag must not be null, because equals is called on it. Requesting the tag that is
        // already current does nothing, so checking the same tab again changes no fragments.
        if (!fragmentTag.equals(mFragmentFlag)) {

            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            // When offline, these four tags are replaced by a NetFragment that is told the
            // requested tag. Other tags are handled normally even without a network.
            if (!ContextUtils.hasNetwork(this) && (fragmentTag.equals("MainFragment") || fragmentTag.equals("CourseFragment") ||
                    fragmentTag.equals("MyCourseStudentFragment") || fragmentTag.equals("LoginFragment"))) {
                NetFragment fragmentNet = (NetFragment) FragmentFactory.getFragmentClass("NetFragment");
                transaction.add(R.id.ll_mainFragment, fragmentNet, "NetFragment");
                fragmentNet.setOldFragmentTag(fragmentTag);
                fragmentTag = "NetFragment";
            } else {
                // An existing fragment with this tag is shown again and keeps its state. Otherwise
                // the factory creates one, and it is added to the container under the tag.
                BaseFragment fragment = getFragment(fragmentTag);
                if (fragment == null) {
                    fragment = FragmentFactory.getFragmentClass(fragmentTag);
                    transaction.add(R.id.ll_mainFragment, fragment, fragmentTag);
                } else {
                    transaction.show(fragment);
                }
            }

            // The outgoing fragment is hidden if it is MainFragment or CourseFragment, so the show
            // branch above can reuse it, and removed otherwise. Example: going from MainFragment
            // to UserCenterFragment hides MainFragment; going back shows the same MainFragment and
            // removes UserCenterFragment.
            if (mFragmentFlag != null) {
                if (getFragment(mFragmentFlag) != null) {
                    if ("MainFragment".equals(mFragmentFlag) || "CourseFragment".equals(mFragmentFlag)) {
                        transaction.hide(getFragment(mFragmentFlag));
                    } else {
                        transaction.remove(getFragment(mFragmentFlag));
                    }
                }
            }
            // The flag is updated before showTile, which switches on it. The record tab's
            // visibility is refreshed on every switch.
            mFragmentFlag = fragmentTag;
            updateFragmentBtn();
            transaction.commit();

           showTile();
        }
    }
    public void showTile(){
        // These four tags hide the title bar; every other tag, NetFragment included, shows it.
        switch (mFragmentFlag){
            case "SelectBitmapFragment":
            case "AddBitmapFragment":
            case "SelectFileFragment":
            case "AddFileFragment":
                title.setVisibility(View.GONE);
                break;
            default:
                title.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Looks the tag up in the fragment manager; a null tag returns null without searching. The
     * cast assumes the fragments found are BaseFragment instances.
     */
    public BaseFragment getFragment(String fragmentTag) {
        BaseFragment fragment = null;
        if (fragmentTag != null) {
            fragment = (BaseFragment) mFragmentManager.findFragmentByTag(fragmentTag);
        }
        return fragment;
    }

    public int getSelectID() {
        return selectID;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        // Back goes first to the current fragment's onBackPressed, and the two-press exit runs
        // only if that returns false. Back is always reported as handled, while other keys return
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFragmentFlag != null) {
                if (getFragment(mFragmentFlag) != null) {
                    isConsumed = getFragment(mFragmentFlag).onBackPressed();
                }
            }

            if (!isConsumed) {
                // 退出程序
                exitBy2Click();
            }

           return isConsumed = true;
        }
        return isConsumed;
    }


    private void exitBy2Click() {
        // The first press sets the static flag and shows a toast, and a timer clears the flag
        // after 2000 ms. A second press inside that window finishes the activity and ends the
        // process with System.exit(0).
        if (!isExit) {
            isExit = true; // 准备退出
           ToastUtils.displayTextShort(this,"再按一次退出程序");
            Timer tExit = new Timer();
            // The reset runs on the Timer's own background thread, not the main thread.
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后重置退出标记
        } else {
            ActivityManager.finishActivity(this);
            finish();
            System.exit(0);
        }
    }

    /**
     * Hides the tab group and title bar together; setAllVisible restores both.
     */
    public void setAllGone() {
        mRgQiehuan.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
    }

    public void setAllVisible() {
        mRgQiehuan.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * The Handler is created in onCreate on the main thread, so work posted through it runs there.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Returns the search field's current text, read afresh on each call.
     */
    public String getKeywordMessage(){
        return mAtSearch.getText().toString();
    }
}
