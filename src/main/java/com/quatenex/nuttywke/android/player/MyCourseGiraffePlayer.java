/*
 * Extends the base video player so it can switch between an embedded view inside the course
 * teacher screen and full screen. A single isFullScreen flag drives every step. The click listener
 * reads it to choose between entering full screen, leaving it, or finishing the activity.
 * fullScreen and fullScreenExit resize the layouts, hide or show the fragment's other views, set
 * the flag, and then refresh the button icon and drawing size. show keeps the top bar hidden while
 * the flag is false.
 */
package com.quatenex.nuttywke.android.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ijkplayer.giraffeplayer.GiraffePlayer;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.activity.fragment.mycourse.MyCourseTeacherFragment;
import com.quatenex.nuttywke.android.customview.PercentLinearLayout;

public class MyCourseGiraffePlayer extends GiraffePlayer {

	public static final String TAG = "MyCourseGiraffePlayer";

	private boolean isFullScreen = false;
	private LinearLayout videoLayout;
	private RelativeLayout videoViewLayout;

	public MyCourseGiraffePlayer(Activity activity) {
		super(activity);
		// Both views are looked up once from the activity, so the activity's content must already
		// contain them when the player is built.
		videoLayout = (LinearLayout) activity.findViewById(R.id.mycourse_teacher_player_layout);
		videoViewLayout = (RelativeLayout) activity.findViewById(R.id.app_video_box);
		$.id(R.id.app_video_fullscreen).clicked(onClickListener);
		$.id(R.id.app_video_finish).clicked(onClickListener);
	}

	@Override
	protected void updateFullScreenButton() {
		if (isFullScreen) {
			$.id(R.id.app_video_fullscreen).image(R.drawable.vedio_fullscreen_exit);
		} else {
			$.id(R.id.app_video_fullscreen).image(R.drawable.vedio_fullscreen);
		}
		// tryFullScreen receives the flag as the caller left it, so fullScreen and fullScreenExit
		// must set isFullScreen before calling this method.
		tryFullScreen(isFullScreen);
	}

	protected void showBottomControl(boolean show) {
		super.showBottomControl(show);
		$.id(R.id.app_video_Time_).visibility(show ? View.VISIBLE : View.GONE);
		$.id(R.id.app_video_bottom_box).visibility(show ? View.VISIBLE : View.GONE);
	}

	protected void show(int timeout) {
		super.show(timeout);
		// Runs after super.show so that the top box stays hidden whenever the player is embedded.
		if (!isFullScreen){
			$.id(R.id.app_video_top_box).gone();
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.app_video_fullscreen) {
				if (isFullScreen) {
					fullScreenExit();
				} else {
					fullScreen();
				}
			}else if (v.getId() == R.id.app_video_finish) {
				// In full screen the finish button only leaves full screen; the activity is
				// finished only from the embedded view.
				if (isFullScreen) {
					fullScreenExit();
				} else {
					activity.finish();
				}
			}
		}
	};

	/**
	 * Needs the activity to be a MainActivity whose fragment under this key is a
	 * MyCourseTeacherFragment, otherwise the casts throw.
	 */
	public void fullScreen() {
		((MyCourseTeacherFragment)((MainActivity)activity).getFragment("MyCourseTeacherFragment")).setAllGone();
		PercentLinearLayout.LayoutParams videolayoutParams = (PercentLinearLayout.LayoutParams) videoLayout.getLayoutParams();
		videolayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		videoLayout.setLayoutParams(videolayoutParams);

		LinearLayout.LayoutParams videoViewParams = (LinearLayout.LayoutParams) videoViewLayout.getLayoutParams();
		videoViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		videoViewLayout.setLayoutParams(videoViewParams);

		$.id(R.id.app_video_top_box).visible();

		isFullScreen = true;

		updateFullScreenButton();

		changeDrawingSize();
	}

	public void fullScreenExit() {
		((MyCourseTeacherFragment)((MainActivity)activity).getFragment("MyCourseTeacherFragment")).setAllVisible();

		PercentLinearLayout.LayoutParams videolayoutParams = (PercentLinearLayout.LayoutParams) videoLayout.getLayoutParams();
		// Integer math multiplies before dividing, so a screenWidth of 1280 gives 1280 * 1050 /
		// 1920 = 700 pixels.
		videolayoutParams.width = NuttywkeApplication.screenWidth * 1050 / 1920;
		videoLayout.setLayoutParams(videolayoutParams);

		LinearLayout.LayoutParams videoViewParams = (LinearLayout.LayoutParams) videoViewLayout.getLayoutParams();
		videoViewParams.height = 0;
		videoViewLayout.setLayoutParams(videoViewParams);

		$.id(R.id.app_video_top_box).gone();

		isFullScreen = false;

		updateFullScreenButton();

		changeDrawingSize();
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}
}
