/*
 * Manages a screen recorder and an audio recorder that share one MediaMuxerWrapper writing an MP4
 * under StorageDirectory.VEDIO_PATH. Calls move it from NONE to RECORDING, between RECORDING and
 * PAUSE, and back to NONE; each call checks the current status and returns false when made out of
 * order. It also keeps the recording clock: startTime is set once and read by AudioRecorder to
 * stamp samples, and pauseTime with changeStartTime shifts the clock so paused spans leave no gap.
 * Instances come only from getRecorderInstence.
 */
package com.quatenex.nuttywke.android.encoder;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.view.View;

import com.quatenex.littleapple.utils.timer.CountDownTimer;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.util.LogUtils;

/**
 * 录制对象 管理AudioRecorder与ScreenRecorder
 */
@SuppressLint("NewApi")
public class Recorder {
	private static final String TAG = "Recorder";
	private static final String H264_MIME_TYPE = "video/avc";
	private CountDownTimer mCountDownTimer;
	private MediaMuxerWrapper mMediaMuxer = null;
	private ScreenRecorder mScreenRecorder = null;
	private AudioRecorder mAudioRecorder = null;
	private View mView = null;
	private int status = NONE;
	private long startTime = 0;
	private long pauseTime = 0;
	private String fileName;

	public static final int NONE = 0;// 无状态
	public static final int RECORDING = 1;// 录制中
	public static final int PAUSE = 2;// 录制暂停

	/**
	 * 初始化
	 * 
	 * @param view
	 *            录制视图
	 * @param fileName
	 *            生成视频文件名字
	 */
	private Recorder(View view, String fileName) {
		mView = view;
		this.fileName = fileName;
		mMediaMuxer = new MediaMuxerWrapper(StorageDirectory.VEDIO_PATH + fileName + ".mp4");
	}

	/**
	 * 获得录制对象，若手机不兼容录屏则返回null
	 * 
	 * @param view
	 *            录制视图
	 * @param fileName
	 *            生成视频文件名字
	 */
	public static Recorder getRecorderInstence(View view, String fileName) {
		// Returns null when the platform check fails, so callers must handle null.
		if (!isPlatformSupported()) {
			LogUtils.debug(TAG + " = 该手机不支持录屏功能");
			return null;
		}
		return new Recorder(view, fileName);
	}

	/**
	 * 开始录制
	 */
	public boolean startRecorder(CountDownTimer countDownTimer) {
		if (status != NONE) {
			return false;
		}
		status = RECORDING;
		// Started again after cancelRecorder: a new muxer and start time for the new recording.
		if (mMediaMuxer == null) {
			mMediaMuxer = new MediaMuxerWrapper(StorageDirectory.VEDIO_PATH + fileName + ".mp4");
			startTime = 0;
		}
		// New sub-recorders on every start. Building the AudioRecorder already opens the
		// microphone and starts its encoder.
		mScreenRecorder = new ScreenRecorder(Recorder.this, mView, mMediaMuxer);
		mAudioRecorder = new AudioRecorder(Recorder.this, mMediaMuxer);
		mScreenRecorder.StartScreenRec();
		mAudioRecorder.StartAudioRec();
		if (mCountDownTimer == null) {
			mCountDownTimer = countDownTimer;
			mCountDownTimer.start();
		}

		return true;
	}

	/**
	 * 暂停录制
	 */
	public boolean stopRecorder() {
		if (status != RECORDING) {
			return false;
		}
		status = PAUSE;
		if (mAudioRecorder != null) {
			mAudioRecorder.StopAudioRec();
		}
		if (mScreenRecorder != null) {
			mScreenRecorder.StopScreenRec();
		}

		// Safe to dereference here, since RECORDING is reached only through startRecorder, which
		// sets the timer.
		mCountDownTimer.stop();
		return true;
	}

	/**
	 * 继续录制
	 */
	public boolean reStartRecorder() {
		if (status != PAUSE) {
			return false;
		}
		status = RECORDING;
		if (mScreenRecorder != null) {
			mScreenRecorder.ReStartScreenRec();
		}
		if (mAudioRecorder != null) {
			mAudioRecorder.ReStartAudioRec();
		}
		mCountDownTimer.start();
		return true;
	}

	/**
	 * 取消录制
	 */
	public boolean cancelRecorder() {
		if (status == NONE) {
			return false;
		}
		status = NONE;
		if (mAudioRecorder != null) {
			mAudioRecorder.CancelAudioRec();
		}
		if (mScreenRecorder != null) {
			mScreenRecorder.CancelScreenRec();
		}
		mCountDownTimer.cancel();

		mCountDownTimer = null;
		// Dropping the muxer makes the next startRecorder build a new file writer and reset the
		// clock. The sub-recorders release their share of the old muxer themselves.
		mMediaMuxer = null;
		mScreenRecorder = null;
		mAudioRecorder = null;
		return true;
	}

	/**
	 * 检查本机是否支持录屏
	 */
	private static boolean isPlatformSupported() {
		// Takes the first encoder that lists video/avc and judges only that one; later matching
		// encoders are never checked.
		int numCodecs = MediaCodecList.getCodecCount();
		MediaCodecInfo codecInfo = null;
		for (int i = 0; i < numCodecs && codecInfo == null; i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (!info.isEncoder()) {
				continue;
			}
			String[] types = info.getSupportedTypes();
			boolean found = false;
			for (int j = 0; j < types.length && !found; j++) {
				if (types[j].equals(H264_MIME_TYPE)) {
					found = true;
				}
			}
			if (!found) {
				continue;

			}
			codecInfo = info;
		}
		if (codecInfo == null) {
			return false;
		}
		// The device is supported only if that first H.264 encoder's name does not start with
		// either prefix.
		return (!codecInfo.getName().startsWith("OMX.google.") && !codecInfo.getName().startsWith(
				"OMX.SEC."));
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		// The first non-zero value wins; later calls are ignored until the clock is reset to 0.
		if (this.startTime == 0) {
			this.startTime = startTime;
		}

	}

	public long getPauseTime() {
		return pauseTime;
	}

	public void setPauseTime(long pauseTime) {
		this.pauseTime = pauseTime;
	}

	public void changeStartTime() {
		// 时间校正
		if(pauseTime != 0){
			// Start 1000, pause 5000, now 8000 gives a start of 4000. Clearing pauseTime keeps a
			// second call from shifting the clock again.
			startTime = startTime + (System.currentTimeMillis() - pauseTime); 
			pauseTime = 0;
		}
	}

	public int getStatus() {
		return status;
	}
}
