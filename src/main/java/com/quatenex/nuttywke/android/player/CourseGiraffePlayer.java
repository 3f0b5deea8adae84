/*
 * Extends GiraffePlayer for the course playback screen with its own full-screen toggle, which
 * resizes the screen's video layouts by hand. The isFullScreen flag is changed only by fullScreen
 * and fullScreenExit. It picks the button icon, decides whether the top bar stays visible after
 * hiding, and decides what the finish button does. Both resize methods set layout params, show or
 * hide the information panel, refresh the button, and then call changeDrawingSize so the video
 * follows the new box size.
 */
package com.quatenex.nuttywke.android.player;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.ijkplayer.giraffeplayer.GiraffePlayer;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.PlayerActivity;
import com.quatenex.nuttywke.android.customview.PercentLinearLayout;

public class CourseGiraffePlayer extends GiraffePlayer
{
  private RelativeLayout vedioLayout;
  private RelativeLayout vedioViewLayout;
  private boolean isFullScreen = false;

  /**
   * Field initializers, including onClickListener, run after super(activity) returns and before
   * the lines below, so the listener passed to clicked is non-null. The activity layout must
   * contain vedio_layout, app_video_box and information_layout.
   */
  public CourseGiraffePlayer(Activity activity)
  {
    super(activity);
    vedioLayout = (RelativeLayout) activity.findViewById(R.id.vedio_layout);
    vedioViewLayout = (RelativeLayout) activity.findViewById(R.id.app_video_box);

    $.id(R.id.app_video_fullscreen).clicked(onClickListener);
    $.id(R.id.app_video_finish).clicked(onClickListener);
  }


  /**
   * The icon follows isFullScreen, and the same flag is then passed to the base class's
   * tryFullScreen.
   */
  @Override
  protected void updateFullScreenButton()
  {//按钮放大缩小
      if (isFullScreen)
      {
          $.id(R.id.app_video_fullscreen).image(R.drawable.vedio_fullscreen_exit);
      }
      else
      {
          $.id(R.id.app_video_fullscreen).image(R.drawable.vedio_fullscreen);
      }

    tryFullScreen(isFullScreen);
  }


  @Override
  protected void showBottomControl(boolean show)
  {
      super.showBottomControl(show);
      // The time label and the bottom box follow the same show flag as the base bottom controls.
      $.id(R.id.app_video_Time_).visibility(show ? View.VISIBLE : View.GONE);
      $.id(R.id.app_video_bottom_box).visibility(show ? View.VISIBLE : View.GONE);
  }


  @Override
  public void hide(boolean force)
  {
    super.hide(force);
    // Outside full screen the top bar is made visible again right after the base hide, so it stays
    // on screen in windowed mode.
    if (!isFullScreen) $.id(R.id.app_video_top_box).visible();
  }

    @Override
    protected void hideAll()
    {
        super.hideAll();
        if (!isFullScreen)
        {
            $.id(R.id.app_video_top_box).visible();
        }
    }

  /**
   * The fullscreen button toggles between the two modes. The finish button first leaves full
   * screen, and only in windowed mode asks the host to go back. That cast requires the player to
   * be built with a PlayerActivity.
   */
  private OnClickListener onClickListener = new OnClickListener()
  {
    public void onClick(View v)
    {
      if (v.getId() == R.id.app_video_fullscreen)
      {
        if (isFullScreen)
        {
          fullScreenExit();
        }
        else
        {
          fullScreen();
        }
      }
      else if (v.getId() == R.id.app_video_finish)
      {
        if (isFullScreen)
        {
          fullScreenExit();
        }
        else
        {
          ((PlayerActivity) activity).onBackPress();
        }
      }
    }

  };

  public void fullScreen()
  {
    // The params are cast to PercentLinearLayout.LayoutParams, so vedio_layout must sit inside a
    // PercentLinearLayout or this throws ClassCastException.
    PercentLinearLayout.LayoutParams videolayoutParams = (PercentLinearLayout.LayoutParams) vedioLayout.getLayoutParams();
    videolayoutParams.width = LayoutParams.MATCH_PARENT;
    videolayoutParams.height = LayoutParams.MATCH_PARENT;
    vedioLayout.setLayoutParams(videolayoutParams);

    RelativeLayout.LayoutParams vedioViewParams = (RelativeLayout.LayoutParams) vedioViewLayout.getLayoutParams();
    vedioViewParams.width = LayoutParams.MATCH_PARENT;
    vedioViewParams.height = LayoutParams.MATCH_PARENT;
    vedioViewLayout.setLayoutParams(vedioViewParams);

    $.id(R.id.app_video_top_box).visible();
    $.id(R.id.app_video_top_box).view.setBackgroundResource(android.R.color.black);
    activity.findViewById(R.id.information_layout).setVisibility(View.GONE);

    // The flag is set before updateFullScreenButton because that method chooses the icon from it.
    isFullScreen = true;

    updateFullScreenButton();

    vedioLayout.setBackgroundColor(Color.BLACK);

    changeDrawingSize();
  }

  public void fullScreenExit()
  {
    PercentLinearLayout.LayoutParams videolayoutParams = (PercentLinearLayout.LayoutParams) vedioLayout.getLayoutParams();
    videolayoutParams.width = LayoutParams.MATCH_PARENT;
    // Windowed sizes scale from a 1920x1080 design. On 1920x1080 the outer layout is 800 high and
    // the video box is 1056x680. On 1280x720, integer division gives 533 and 704x453.
    videolayoutParams.height = NuttywkeApplication.screenHeight * 800 / 1080;
    vedioLayout.setLayoutParams(videolayoutParams);

    RelativeLayout.LayoutParams vedioViewParams = (RelativeLayout.LayoutParams) vedioViewLayout.getLayoutParams();
    vedioViewParams.width = NuttywkeApplication.screenWidth * 1056 / 1920;
    vedioViewParams.height = NuttywkeApplication.screenHeight * 680 / 1080;
    vedioViewLayout.setLayoutParams(vedioViewParams);
    $.id(R.id.app_video_top_box).visible();
    $.id(R.id.app_video_top_box).view.setBackgroundResource(android.R.color.transparent);
    activity.findViewById(R.id.information_layout).setVisibility(View.VISIBLE);

    isFullScreen = false;
    updateFullScreenButton();

    vedioLayout.setBackgroundResource(R.drawable.bg_vedio);

    // Called last so the drawing size is worked out from the box size just set.
    changeDrawingSize();
  }
  public boolean isFullScreen(){
	  
	  return isFullScreen;
  }

}
