/*
 * Builds ffmpeg command lines for editing local video clips and runs them through the libffmpeg
 * wrapper as sequential chains. Each edit method first remuxes its source MP4 to MPEG-TS in the
 * temp directory, because the concat: protocol joins TS streams byte-wise. Later steps cut, strip
 * audio, add new audio, change volume or concatenate pieces. A chain runner starts each command
 * only after the previous one succeeds, so every step can read files earlier steps wrote. Results
 * reach the caller's listener as new LocalVedioResource objects through callbacks posted on the
 * shared Handler, and the singleton's activity is replaced on each getInstance call.
 */
package com.quatenex.nuttywke.android.edit;

import android.content.Context;
import android.os.Handler;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.uuid.UUIDUtils;
import com.quatenex.nuttywke.android.BaseActivity;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.fragment.dialog.SimpleDialogFragment;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.customview.dialog.DialogFragment;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.model.LocalVedioResourceModel;
import com.quatenex.nuttywke.android.util.FileUtil;
import com.quatenex.nuttywke.android.util.LogUtils;
import com.quatenex.nuttywke.android.util.VedioUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ffmpeg 工具类
 */
public class FFmpegHelper {

	private static final String TAG = "FFmpegHelper = ";

	//合并
	private static final String CMD_MERGE = "-y -i concat:%s -c copy -bsf:a aac_adtstoasc %s";
	//音视频合并
	private static final String CMD_MERGE_AUDIO_AND_VEDIO = "-y -i %s -i %s -c copy -bsf:v h264_mp4toannexb -f mpegts %s";
	//截取
	private static final String CMD_SHANJ_MP4 = "-y -ss %f -i %s -c copy -bsf:a aac_adtstoasc -t %f %s";

	/**
	 * Same cut as CMD_SHANJ_MP4 but without the AAC bitstream filter, so the output stays a TS
	 * segment. Arguments are start seconds, input, length in seconds and output. -ss placed before
	 * -i seeks the input, and -y lets every template overwrite an existing output.
	 */
	private static final String CMD_SHANJ_COPY = "-y -ss %f -i %s -vcodec copy -acodec copy -t %f %s";
	//ts转mp4
	private static final String CMD_CHANGE_MP4 = "-y -i %s -c copy -bsf:a aac_adtstoasc %s";
	//mp4转ts
	private static final String CMD_CHANGE_TS = "-y -i %s -c copy -bsf:v h264_mp4toannexb -f mpegts %s";
	//ts合并
	private static final String CMD_MERGE_TS = "-y -i concat:%s|%s -vcodec copy -acodec copy %s";
	//mp4合并
	private static final String CMD_MERGE_MP4 = "-y -i concat:%s|%s -c copy -bsf:a aac_adtstoasc %s";
	//删除音频
	private static final String CMD_COPY_AN = "-y -i %s -vcodec copy -an %s";
	//删除视频
	private static final String CMD_COPY_VN = "-y -i %s -acodec copy -vn %s";
	//改变音量
	private static final String CMD_CHANGE_VOL = "-y -i %s -vcodec copy -bsf:a aac_adtstoasc -vol %d %s";

	/**
	 * Start times are compared to this with ==, so only an exact 0 selects the from-the-beginning
	 * branches.
	 */
	private static final float ZERO_FLOAT = 0.0f;

	/**
	 * Created lazily inside the synchronized getInstance.
	 */
	private static FFmpegHelper sFFmpegHelper;

	/**
	 * Used for dialogs, toasts, looking up the logged-in user and the resource model; getInstance
	 * replaces it on every call.
	 */
	private BaseActivity mActivity;

	/**
	 * Obtained once per helper, with the application context rather than the activity.
	 */
	private FFmpeg ffmpeg;

	/**
	 * Each caller's context becomes the activity the singleton works for, so it never serves a
	 * finished one. It must be a BaseActivity or the cast throws.
	 */
	public static synchronized FFmpegHelper getInstance(Context context) {
			if (sFFmpegHelper == null) {
				sFFmpegHelper = new FFmpegHelper(context);
			}
		sFFmpegHelper.mActivity = (BaseActivity)context;
		return sFFmpegHelper;
	}

	private FFmpegHelper(Context context) {
		mActivity = (BaseActivity)context;
		// Passing the application context keeps the library's own instance from holding on to one
		// activity.
		ffmpeg = FFmpeg.getInstance(context.getApplicationContext());
		// Runs only in the constructor, so the binary load is attempted once per helper instance.
		loadFFMpegBinary();
	}

	/**
	 * 加载 ffmpeg 二进制文件
	 */
	private void loadFFMpegBinary() {
		try {
			// Failure is reported asynchronously through onFailure, while an unsupported device
			// throws synchronously below; both paths show the same dialog.
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

				@Override
				public void onFailure() {
					showUnsupportedExceptionDialog();
				}
			});
		} catch (FFmpegNotSupportedException e) {
			showUnsupportedExceptionDialog();
		}
	}

	/**
	 * 显示不支持
	 */
	private void showUnsupportedExceptionDialog() {
		// Uses whichever activity getInstance set most recently. Confirming the dialog closes it
		// and leaves the screen through onBackPress.
		DialogFragment.showDialogFragment(mActivity.getFragmentManager(), "警告", "本机不支持视频编辑功能！", "确定", new SimpleDialogFragment.SimpleDialogListener() {

			@Override
			public void dialogListener() {
				onDismiss();
				mActivity.onBackPress();
			}

			@Override
			public void onDismiss() {

			}
		});
	}

	public void execFFmpegBinary(final String command, final FFmpegListener ffmpegListener) {
		try {
			// Arguments are split on single spaces, so a path containing a space would become
			// several arguments.
			String[] cmd = command.split(" ");
			// An empty string splits to one empty element, so a length of 0 occurs only for a
			// command made entirely of spaces.
			if (cmd.length == 0) {
				ToastUtils.displayTextShort(mActivity, "视频编辑命令错误。");
			} else {
				// The listener receives the run's start, success, failure and finish callbacks.
				ffmpeg.execute(cmd, ffmpegListener);
			}
		} catch (FFmpegCommandAlreadyRunningException e) {
			// The command did not run: the listener hears of it as of a failed run.
			ffmpegListener.onFailure(e.getMessage());
			ffmpegListener.onFinish();
		}
	}

	/**
	 * 视频删除操作
	 * @param startTime
	 * @param endTime
	 * @param duration
	 * @param ffmpegListener
	 */
	public void shanJ(final LocalVedioResource localVedioResource, final float startTime, final float endTime, final float duration, final FFmpegListener ffmpegListener) {
		LogUtils.debug(TAG + "startTime = " + startTime + " ; endTime = " + endTime + " ; duration = " + duration);
		String vedioName = localVedioResource.getId();
		String src;
		// Temp clips live in TEMP_PATH and saved clips in VEDIO_PATH; either way the file is named
		// after the resource id.
		if (localVedioResource.isTemp()) {
			src = StorageDirectory.TEMP_PATH;
		} else {
			src = StorageDirectory.VEDIO_PATH;
		}
		String filePath = src + vedioName + ".mp4";
		// Intermediates are named after the source id in TEMP_PATH, so two edits of the same clip
		// running at once would write the same files.
		String fileTsPath = StorageDirectory.TEMP_PATH + vedioName + "_ts.ts";
		String tempStartTs = StorageDirectory.TEMP_PATH + vedioName + "_start.ts";
		String tempEndTs = StorageDirectory.TEMP_PATH + vedioName + "_end.ts";

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());
		String id = UUIDUtils.createId();
		final LocalVedioResource outputResource = new LocalVedioResource(id, NuttywkeApplication.getLoginUser(mActivity).getId(), date, "mp4", id + ".jpeg", 0);
		outputResource.setIsTemp(true);
		// The removed span is endTime - startTime. For example, duration 10, start 3 and end 5
		// give (10 - 5 + 3) * 1000 = 8000 ms.
		outputResource.setDuration((long)((duration - endTime + startTime) * 1000));
		String outputFilePath = StorageDirectory.TEMP_PATH + outputResource.getId() + ".mp4";
		List<String> cmds = new ArrayList<String>();
		//ts
		cmds.add(String.format(CMD_CHANGE_TS, filePath, fileTsPath));
		// Removing from the start keeps only the tail. With end 4 and duration 10, the copy starts
		// at 4 for 6 seconds.
		if (startTime == ZERO_FLOAT) {
			cmds.add(String.format(Locale.US, CMD_SHANJ_MP4, endTime, fileTsPath, duration - endTime, outputFilePath));
		} else if (endTime == duration) {
			// Removing up to the end keeps only the head: from 0 for startTime seconds.
			cmds.add(String.format(Locale.US, CMD_SHANJ_MP4, ZERO_FLOAT, fileTsPath, startTime, outputFilePath));
		} else {
			// A middle removal writes the head and the tail as separate TS segments, then joins
			// them with the concat: protocol into the MP4 output.
			cmds.add(String.format(Locale.US, CMD_SHANJ_COPY, ZERO_FLOAT, fileTsPath, startTime, tempStartTs));
			cmds.add(String.format(Locale.US, CMD_SHANJ_COPY, endTime, fileTsPath, duration - endTime, tempEndTs));
			cmds.add(String.format(CMD_MERGE, tempStartTs + "|" + tempEndTs, outputFilePath));
		}
		// The wrapper's onFinish is called by cmd only after the last command succeeds; a failure
		// forwards onFailure and skips cleanup.
		cmd (cmds.size(), cmds, new FFmpegListener() {

			@Override
			public void onStart() {
				if (ffmpegListener != null) {
					ffmpegListener.onStart();
				}
			}

			@Override
			public void onFailure(String message) {
				if (ffmpegListener != null) {
					ffmpegListener.onFailure(message);
				}
			}

			@Override
			public void onFinish() {
				// File deletion and thumbnail creation run on a new thread, off the thread that
				// delivered the ffmpeg callback.
				new Thread(new Runnable() {

					@Override
					public void run() {
						FileUtil.deleteFile(new String[]{fileTsPath, tempStartTs, tempEndTs});
						VedioUtil.savePictureTemp(outputResource.getId());
						// The listener is called back through mHandler, so it runs on the
						// handler's thread rather than the worker thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (ffmpegListener != null) {
									ffmpegListener.onFinish();
									// Both finish overloads are called, the plain one first, then
									// the one carrying the new resource.
									ffmpegListener.onFinish(outputResource);
								}
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * 视频切分
	 * @param qiefTime
	 * @param ffmpegListener
	 */
	public void qief(final LocalVedioResource localVedioResource, final float qiefTime, final float duration, final FFmpegListener ffmpegListener) {
		LogUtils.debug(TAG + "qiefTime = " + qiefTime  +" ; duration = " + duration);
		String vedioName = localVedioResource.getId();
		String src;
		if (localVedioResource.isTemp()) {
			src = StorageDirectory.TEMP_PATH;
		} else {
			src = StorageDirectory.VEDIO_PATH;
		}
		String filePath = src + vedioName + ".mp4";
		String fileTsPath = StorageDirectory.TEMP_PATH + vedioName + "_ts.ts";

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());

		String firstId = UUIDUtils.createId();
		final LocalVedioResource firstResource = new LocalVedioResource(firstId, NuttywkeApplication.getLoginUser(mActivity).getId(), date, "mp4", firstId + ".jpeg", 0);
		firstResource.setIsTemp(true);
		// The first part spans 0 to qiefTime. For example, qiefTime 4 and duration 10 give 4000 ms
		// here and 6000 ms for the second part.
		firstResource.setDuration((long)(qiefTime * 1000));
		String firstOutputFilePath = StorageDirectory.TEMP_PATH + firstResource.getId() + ".mp4";

		String secondId = UUIDUtils.createId();
		final LocalVedioResource secondResource = new LocalVedioResource(secondId, NuttywkeApplication.getLoginUser(mActivity).getId(), date, "mp4", secondId + ".jpeg", 0);
		secondResource.setIsTemp(true);
		secondResource.setDuration((long)((duration - qiefTime) * 1000));
		String secondOutputFilePath = StorageDirectory.TEMP_PATH + secondResource.getId() + ".mp4";

		List<String> cmds = new ArrayList<String>();
		//ts
		cmds.add(String.format(CMD_CHANGE_TS, filePath, fileTsPath));

		// Both parts are cut from the same TS copy, each with a fresh UUID output in TEMP_PATH.
		cmds.add(String.format(Locale.US, CMD_SHANJ_MP4,ZERO_FLOAT, fileTsPath, qiefTime, firstOutputFilePath));
		cmds.add(String.format(Locale.US, CMD_SHANJ_MP4, qiefTime, fileTsPath, duration - qiefTime, secondOutputFilePath));
		cmd(cmds.size(), cmds, new FFmpegListener() {

			@Override
			public void onStart() {
				if (ffmpegListener != null) {
					ffmpegListener.onStart();
				}
			}

			@Override
			public void onFailure(String message) {
				if (ffmpegListener != null) {
					ffmpegListener.onFailure(message);
				}
			}

			@Override
			public void onFinish() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Only the TS copy is an intermediate here; both outputs are kept as temp
						// resources.
						FileUtil.deleteFile(new String[]{fileTsPath});
						VedioUtil.savePictureTemp(firstResource.getId());
						VedioUtil.savePictureTemp(secondResource.getId());
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (ffmpegListener != null) {
									ffmpegListener.onFinish();
									ffmpegListener.onFinish(firstResource, secondResource);
								}
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * 音量调节
	 * @param yl
	 * @param duration
	 * @param ffmpegListener
	 */
	public void yltj(final LocalVedioResource localVedioResource, final int yl, final float duration, final FFmpegListener ffmpegListener) {
		LogUtils.debug(TAG + "yl = " + yl + " ; duration = " + duration);
		String vedioName = localVedioResource.getId();
		String src;
		if (localVedioResource.isTemp()) {
			src = StorageDirectory.TEMP_PATH;
		} else {
			src = StorageDirectory.VEDIO_PATH;
		}
		String filePath = src + vedioName + ".mp4";
		String fileTsPath = StorageDirectory.TEMP_PATH + vedioName + "_ts.ts";

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());
		String id = UUIDUtils.createId();
		final LocalVedioResource outputResource = new LocalVedioResource(id, NuttywkeApplication.getLoginUser(mActivity).getId(), date, "mp4", id + ".jpeg", 0);
		outputResource.setIsTemp(true);
		// Only the volume changes, so the output keeps the source duration.
		outputResource.setDuration((long)(duration * 1000));
		String outputFilePath = StorageDirectory.TEMP_PATH + outputResource.getId() + ".mp4";
		List<String> cmds = new ArrayList<String>();
		//ts
		cmds.add(String.format(CMD_CHANGE_TS, filePath, fileTsPath));

		// yl is passed unchanged as ffmpeg's integer -vol value.
		cmds.add(String.format(CMD_CHANGE_VOL, fileTsPath, yl, outputFilePath));
		cmd(cmds.size(), cmds, new FFmpegListener() {

			@Override
			public void onStart() {
				if (ffmpegListener != null) {
					ffmpegListener.onStart();
				}
			}

			@Override
			public void onFailure(String message) {
				if (ffmpegListener != null) {
					ffmpegListener.onFailure(message);
				}
			}

			@Override
			public void onFinish() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						FileUtil.deleteFile(new String[]{fileTsPath});
						VedioUtil.savePictureTemp(outputResource.getId());
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (ffmpegListener != null) {
									ffmpegListener.onFinish();
									ffmpegListener.onFinish(outputResource);
								}
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * 配音
	 * @param startTime
	 * @param endTime
	 * @param ffmpegListener
	 */
	public void peiy(final LocalVedioResource localVedioResource, final float startTime, final float endTime, final float duration, final FFmpegListener ffmpegListener) {
		LogUtils.debug(TAG + "startTime = " + startTime + " ; endTime = " + endTime + " ; duration = " + duration);
		String vedioName = localVedioResource.getId();
		String src;
		if (localVedioResource.isTemp()) {
			src = StorageDirectory.TEMP_PATH;
		} else {
			src = StorageDirectory.VEDIO_PATH;
		}
		String filePath = src + vedioName + ".mp4";
		String fileTsPath = StorageDirectory.TEMP_PATH + vedioName + "_ts.ts";
		// The replacement audio must already exist at this path before the call; it is read, never
		// written, here, and it is deleted after a successful run.
		String filePathAudio = StorageDirectory.TEMP_PATH + vedioName + "_audio.aac";
		String tempStartTs = StorageDirectory.TEMP_PATH + vedioName + "_start.ts";
		String tempEndTs = StorageDirectory.TEMP_PATH + vedioName + "_end.ts";
		String tempMidCutTs = StorageDirectory.TEMP_PATH + vedioName + "_mid.ts";
		String tempMidAnTs = StorageDirectory.TEMP_PATH + vedioName + "_mid_an.ts";
		String tempMidTs = StorageDirectory.TEMP_PATH + vedioName + "_mid.ts";
		String tempStartMidTs = StorageDirectory.TEMP_PATH + vedioName + "_startmid.ts";

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());
		String id = UUIDUtils.createId();
		final LocalVedioResource outputResource = new LocalVedioResource(id, NuttywkeApplication.getLoginUser(mActivity).getId(), date, "mp4", id + ".jpeg", 0);
		outputResource.setIsTemp(true);
		// Dubbing replaces audio without changing length, so the output keeps the source duration.
		outputResource.setDuration((long)(duration * 1000));
		String outputFilePath = StorageDirectory.TEMP_PATH + outputResource.getId() + ".mp4";
		List<String> cmds = new ArrayList<String>();
		//ts
		cmds.add(String.format(CMD_CHANGE_TS, filePath, fileTsPath));
		// An endTime at or past the duration counts as reaching the end. Each branch strips the
		// audio from the dubbed span and muxes in the AAC file.
		if (startTime == ZERO_FLOAT && endTime >= duration) {
			//全部配音
			cmds.add(String.format(CMD_COPY_AN, fileTsPath, tempMidAnTs));
			cmds.add(String.format(CMD_MERGE_AUDIO_AND_VEDIO, tempMidAnTs, filePathAudio, tempMidTs));
			cmds.add(String.format(CMD_CHANGE_MP4, tempMidTs, outputFilePath));
		} else if (startTime == ZERO_FLOAT) {
			//开头部分配音 结尾部分不配音
			cmds.add(String.format(Locale.US, CMD_SHANJ_COPY, endTime, fileTsPath, duration - endTime, tempEndTs));
			cmds.add(String.format(Locale.US, CMD_SHANJ_COPY, ZERO_FLOAT, fileTsPath, endTime, tempMidCutTs));
			cmds.add(String.format(CMD_COPY_AN, tempMidCutTs, tempMidAnTs));
			cmds.add(String.format(CMD_MERGE_AUDIO_AND_VEDIO, tempMidAnTs, filePathAudio, tempMidTs));

			cmds.add(String.format(CMD_MERGE, tempMidTs + "|" + tempEndTs, outputFilePath));
		} else if (endTime >= duration) {
			//开头部分不配音 结尾部分配音
			cmds.add(String.format(Locale.US, CMD_SHANJ_COPY, ZERO_FLOAT, fileTsPath, startTime, tempStartTs));
			cmds.add(String.format(Locale.US, CMD_SHANJ_COPY, startTime, fileTsPath, duration - startTime, tempMidCutTs));
			cmds.add(String.format(CMD_COPY_AN, tempMidCutTs, tempMidAnTs));
			cmds.add(String.format(CMD_MERGE_AUDIO_AND_VEDIO, tempMidAnTs, filePathAudio, tempMidTs));
			cmds.add(String.format(CMD_MERGE, tempStartTs + "|" + tempMidTs, outputFilePath));
		} else {
			//中间部分配音
			cmds.add(String.format(Locale.US, CMD_SHANJ_COPY, ZERO_FLOAT, fileTsPath, startTime, tempStartTs));
			cmds.add(String.format(Locale.US, CMD_SHANJ_COPY, endTime, fileTsPath, duration - endTime, tempEndTs));
			cmds.add(String.format(Locale.US, CMD_SHANJ_COPY, startTime, fileTsPath, endTime - startTime, tempMidCutTs));
			cmds.add(String.format(CMD_COPY_AN, tempMidCutTs, tempMidAnTs));
			cmds.add(String.format(CMD_MERGE_AUDIO_AND_VEDIO, tempMidAnTs, filePathAudio, tempMidTs));

			// Head and dubbed middle are first joined as TS; the final step joins that result with
			// the tail into MP4.
			cmds.add(String.format(CMD_MERGE_TS, tempStartTs, tempMidTs, tempStartMidTs));

			cmds.add(String.format(CMD_MERGE, tempStartMidTs + "|" + tempEndTs, outputFilePath));
		}
		cmd(cmds.size(), cmds, new FFmpegListener() {

			@Override
			public void onStart() {
				if (ffmpegListener != null) {
					ffmpegListener.onStart();
				}
			}

			@Override
			public void onFailure(String message) {
				if (ffmpegListener != null) {
					ffmpegListener.onFailure(message);
				}
			}

			@Override
			public void onFinish() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						FileUtil.deleteFile(new String[]{fileTsPath, tempStartTs, tempEndTs, tempMidCutTs, tempMidAnTs, tempMidTs, filePathAudio});
						VedioUtil.savePictureTemp(outputResource.getId());
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (ffmpegListener != null) {
									ffmpegListener.onFinish();
									ffmpegListener.onFinish(outputResource);
								}
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * Runs the queued commands one at a time, each started from the previous one's onSuccess, so
	 * every step can read the file the step before it wrote. A failed step ends the chain: the
	 * outer listener gets onFailure and no onFinish. The list is consumed in place and must not
	 * be empty, as get(0) is called first. size is the starting count and lets the outer
	 * onStart fire once, for the first command only.
	 */
	private void cmd(final int size, final List<String> cmds, final FFmpegListener ffmpegListener) {
		String cmd = cmds.get(0);
		LogUtils.debug("cmd = " + cmd);
		execFFmpegBinary(cmd, new FFmpegListener() {
			
			@Override
			public void onStart() {
				super.onStart();
				if (size == cmds.size() && ffmpegListener != null) {
					ffmpegListener.onStart();
				}
			}
			
			@Override
			public void onSuccess(String message) {
				super.onSuccess(message);
				// The finished command is removed before recursing, so the next call's get(0)
				// picks up the following step.
				cmds.remove(0);
				if (!cmds.isEmpty()) {
					cmd(size, cmds, ffmpegListener);
				} else if (ffmpegListener != null) {
					ffmpegListener.onFinish();
				}
			}

			@Override
			public void onFailure(String message) {
				super.onFailure(message);
				if (ffmpegListener != null) {
					ffmpegListener.onFailure(message);
				}
			}
		});
	}

	/**
	 * A no-argument Handler binds to the looper of the thread creating the helper; completion
	 * callbacks are posted through it.
	 */
	private Handler mHandler = new Handler();
	public void hebing(final List<LocalVedioResource> localVedioResources,
					   final FFmpegListener ffmpegListener) {
		List<String> cmds = new ArrayList<String>();
		String cmdFile = "";
		// Each input gets its own TS copy named after its id, and the paths are gathered with a
		// trailing '|' for the concat: protocol.
		for (int i = 0; i < localVedioResources.size(); i++) {
			LocalVedioResource localVedioResource = localVedioResources.get(i);
			String filepath;
			if (localVedioResource.isTemp()) {
				filepath = StorageDirectory.TEMP_PATH + localVedioResource.getId() + ".mp4";
			} else {
				filepath = StorageDirectory.VEDIO_PATH + localVedioResource.getId() + ".mp4";
			}
			String temp = StorageDirectory.TEMP_PATH + localVedioResource.getId() + "_ts.ts";
			cmds.add(String.format(CMD_CHANGE_TS, filepath, temp));
			cmdFile = cmdFile + temp + "|";
		}

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());
		String id = UUIDUtils.createId();
		final LocalVedioResource localVedioResource = new LocalVedioResource(id, NuttywkeApplication.getLoginUser(mActivity).getId(), date, "mp4", id + ".jpeg", 0);

		// Unlike the other edits, the joined clip is written to VEDIO_PATH and its resource is not
		// marked temp.
		String outputFilePath = StorageDirectory.VEDIO_PATH + localVedioResource.getId() + ".mp4";
		// Drops the final '|'. With inputs a and b the list becomes "T/a_ts.ts|T/b_ts.ts"; with no
		// inputs the index is -1 and substring throws.
		cmdFile = cmdFile.substring(0, cmdFile.length() - 1);
		cmds.add(String.format(CMD_MERGE, cmdFile, outputFilePath));
		// The initial command count is passed so the chain can tell its first onStart from later
		// ones.
		hebing(cmds.size(), cmds, localVedioResource, ffmpegListener);
	}

	/**
	 * Chains commands the same way cmd does, but does the completion work inline instead of
	 * through a wrapper listener.
	 */
	private void hebing(final int size, final List<String> cmds, final LocalVedioResource localVedioResource, final FFmpegListener ffmpegListener) {
		execFFmpegBinary(cmds.get(0), new FFmpegListener() {

			@Override
			public void onStart() {
				super.onStart();
				if (size == cmds.size() && ffmpegListener != null) {
					ffmpegListener.onStart();
				}
			}

			@Override
			public void onSuccess(String message) {
				super.onSuccess(message);
				cmds.remove(0);
				if (!cmds.isEmpty()) {
					hebing(size, cmds, localVedioResource, ffmpegListener);
				} else {
					// The thumbnail and the model entry are created on the callback thread, before
					// the listener hears onFinish.
					VedioUtil.savePicture(localVedioResource.getId());
					LocalVedioResourceModel.instance(mActivity).addLocalVedioResource(localVedioResource);
					if (ffmpegListener != null) {
						ffmpegListener.onFinish();
						ffmpegListener.onFinish(localVedioResource);
					}
				}
			}

			@Override
			public void onFailure(String message) {
				super.onFailure(message);
				if (ffmpegListener != null) {
					ffmpegListener.onFailure(message);
				}
			}
		});
	}

}
