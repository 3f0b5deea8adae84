/*
 * Extends GiraffePlayer for the video editing screen. Here the full-screen button is kept
 * invisible and one unit wide, and the player's own touch handling on the video box is replaced.
 * The hide, hideAll and show overrides reapply that hidden state and keep the bottom controls
 * shown. The click listener reacts only to the finish button. fullScreen and fullScreenExit resize
 * the layouts and show or hide the edit panel, and setSeekBarEnabled lets the host lock or unlock
 * seeking.
 */
package com.quatenex.nuttywke.android.player;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ijkplayer.giraffeplayer.GiraffePlayer;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.VedioEditActivity;
import com.quatenex.nuttywke.android.customview.PercentLinearLayout;

public class EditCourseGiraffePlayer extends GiraffePlayer
{
  private LinearLayout vedioLayout;
  private RelativeLayout vedioViewLayout;
  private boolean isFullScreen = false;

  public EditCourseGiraffePlayer(Activity activity)
  {
    super(activity);
    vedioLayout = (LinearLayout) activity.findViewById(R.id.vedio_layout);
    vedioViewLayout = (RelativeLayout) activity.findViewById(R.id.app_video_box);

    $.id(R.id.app_video_fullscreen).clicked(onClickListener);
    $.id(R.id.app_video_finish).clicked(onClickListener);
    // Made invisible and narrowed to width 1, so the button neither shows nor takes noticeable
    // room in its row.
    $.id(R.id.app_video_fullscreen).invisible();
    $.id(R.id.app_video_fullscreen).width(1, false);
    
    //禁止Player的onTouchListener
    View liveBox = activity.findViewById(R.id.app_video_box);
    // This is the same view as vedioViewLayout. Setting a new touch listener replaces any earlier
    // one, and returning false consumes nothing, so touches fall through to a view that is no
    // longer clickable.
    liveBox.setClickable(false);
    liveBox.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	});
  }


  @Override
  protected void showBottomControl(boolean show)
  {
    super.showBottomControl(show);
    $.id(R.id.app_video_Time_).visibility(show ? View.VISIBLE : View.GONE);
    $.id(R.id.app_video_bottom_box).visibility(show ? View.VISIBLE : View.GONE);
  }


  @Override
  public void hide(boolean force)
  {
    if (!isFullScreen) $.id(R.id.app_video_top_box).visible();
    $.id(R.id.app_video_fullscreen).invisible();
    $.id(R.id.app_video_fullscreen).width(1, false);
    // The base hide is not called here. Instead the top bar and bottom controls are forced back on
    // and the fullscreen button is kept hidden, so on this screen the controls stay visible.
    showBottomControl(true);
  }

  @Override
  protected void hideAll()
  {
      super.hideAll();
      if (!isFullScreen)
      {
          $.id(R.id.app_video_top_box).visible();
      }
      $.id(R.id.app_video_fullscreen).invisible();
      $.id(R.id.app_video_fullscreen).width(1, false);
      showBottomControl(true);
  }

  @Override
  protected void show(int timeout)
  {
    // Reapplied after super.show, so the fullscreen button stays hidden whatever show changed.
    super.show(timeout);
    $.id(R.id.app_video_fullscreen).invisible();
    $.id(R.id.app_video_fullscreen).width(1, false);
  }

  private OnClickListener onClickListener = new OnClickListener()
  {
    public void onClick(View v)
    {
      // Only the finish button is handled, so a click on the registered fullscreen button matches
      // no branch and does nothing. The cast requires a VedioEditActivity host.
      if (v.getId() == R.id.app_video_finish)
      {
          ((VedioEditActivity) activity).onBackPressCheck();
      }
    }

  };

  public void fullScreen()
  {
    // vedio_layout is a LinearLayout in this screen, but its params must still be
    // PercentLinearLayout.LayoutParams for this cast to succeed.
    PercentLinearLayout.LayoutParams videolayoutParams = (PercentLinearLayout.LayoutParams) vedioLayout.getLayoutParams();
    videolayoutParams.width = LayoutParams.MATCH_PARENT;
    videolayoutParams.height = LayoutParams.MATCH_PARENT;
    vedioLayout.setLayoutParams(videolayoutParams);

    RelativeLayout.LayoutParams vedioViewParams = (RelativeLayout.LayoutParams) vedioViewLayout.getLayoutParams();
    vedioViewParams.width = LayoutParams.MATCH_PARENT;
    vedioViewParams.height = LayoutParams.MATCH_PARENT;
    vedioViewLayout.setLayoutParams(vedioViewParams);

    $.id(R.id.app_video_top_box).visible();
    activity.findViewById(R.id.vedio_edit_layout).setVisibility(View.GONE);

    // Set before updateFullScreenButton, which this class inherits unchanged from the base player.
    isFullScreen = true;

    updateFullScreenButton();

    vedioLayout.setBackgroundColor(Color.BLACK);
  }

  public void fullScreenExit()
  {
    PercentLinearLayout.LayoutParams videolayoutParams = (PercentLinearLayout.LayoutParams) vedioLayout.getLayoutParams();
    videolayoutParams.width = LayoutParams.MATCH_PARENT;
    // On 1920x1080 the windowed outer height is 600 and the video box is 1056x500. On 1280x720
    // they come to 400 and 704x333 after integer division.
    videolayoutParams.height = NuttywkeApplication.screenHeight * 600 / 1080;
    vedioLayout.setLayoutParams(videolayoutParams);

    RelativeLayout.LayoutParams vedioViewParams = (RelativeLayout.LayoutParams) vedioViewLayout.getLayoutParams();
    vedioViewParams.width = NuttywkeApplication.screenWidth * 1056 / 1920;
    vedioViewParams.height = NuttywkeApplication.screenHeight * 500 / 1080;
    vedioViewLayout.setLayoutParams(vedioViewParams);
    $.id(R.id.app_video_top_box).visible();
    activity.findViewById(R.id.vedio_edit_layout).setVisibility(View.VISIBLE);

    isFullScreen = false;
    updateFullScreenButton();

    vedioLayout.setBackgroundResource(R.drawable.bg_vedio);
  }
  public boolean isFullScreen(){
	  
	  return isFullScreen;
  }
  
  public void setSeekBarEnabled(boolean enable){
	  // Looks the seek bar up by id on each call, so the activity layout must contain
	  // app_video_seekBar.
	  SeekBar seekBar = (SeekBar) activity.findViewById(R.id.app_video_seekBar); 
	  seekBar.setEnabled(enable);
  }
  

}
