/*
 * Records a View as H.264 video. A shot thread repeatedly draws the view into a bitmap, stores it
 * in a shared synchronized map keyed by milliseconds since the recorder's start time, and posts
 * that key to a handler. When the view is larger than the target size, a compress thread first
 * scales each bitmap and puts it back under the same key; otherwise the shot thread posts straight
 * to the recorder thread. The recorder thread converts each bitmap to YUV420, feeds the MediaCodec
 * encoder and writes encoded samples to the muxer wrapper. The public start, stop, restart and
 * cancel calls steer the shot thread through two shared flags, and a message with arg1 3 travels
 * down the same chain to free the map, encoder and muxer.
 */
package com.quatenex.nuttywke.android.encoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.quatenex.nuttywke.android.util.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class ScreenRecorder {
    // A zero timeout makes every dequeue call return at once instead of blocking.
    private static final int DEQUEUE_TIMEOUT = 0;
    private final static String H264_MIME_TYPE = "video/avc";
    private final static String TAG = "ScreenRecorder";
    private final static int bps = 0x300000;
    private final static int I_FRAME_INTERVAL = 1;
    // Muxer track index, set when the encoder reports its output format; it is -1 until then.
    private int m_iVTrackIndex = -1;

    private View RecorderView = null;
    private MediaCodec mediaCodec = null;
    // Indexed by the results of dequeueOutputBuffer, and replaced when the codec reports
    // INFO_OUTPUT_BUFFERS_CHANGED.
    private ByteBuffer[] m_outputBuffers = null;
    private ByteBuffer[] m_inputBuffers = null;
    // Thread that ran initEncode. Non-null means the encoder has not been released yet, and
    // initEncode refuses to run again.
    private Thread m_mediaCodecThread = null;
    // The ShotThread, assigned by RecorderThread or CompressThread once they run. Its monitor is
    // where the shot thread waits while paused.
    private Thread mShotRunable;
    private RecorderThread mRecorderThread;
    private CompressThread mCompressThread;
    // The shot thread adds entries, the compress thread replaces them, and the recorder thread
    // removes and recycles them, so the map's size counts the frames still pending.
    private Map<Long, Bitmap> shotBitmapMap = null;//截屏数据
    // Chosen by chooseVideoEncoder; it selects the conversion used in convertToYUV420.
    private int color_format;
    private Recorder mRecorder;
    private boolean isBoolNeedCompress = false;//是否需要压缩
    // These are upper bounds on entry; setSize overwrites both with the even encode size.
    private int ScreenWidth = 1024;//截屏大小
    private int ScreenHight = 720;//截屏大小
    // Bytes in one YUV420 frame: a full-size luma plane plus two quarter-size chroma planes, so
    // width*height*3/2.
    private int nvSize = 0;
    private MediaMuxerWrapper mMediaMuxer = null;

    // Both start true and are cleared by StartScreenRec. Cancel ends the shot loop for good, while
    // stop only pauses it until ReStartScreenRec or CancelScreenRec.
    private boolean mBoolCancel = true;//取消
    private boolean mBoolStop = true;//停止录屏

    // Sizing and encoder setup run here on the caller's thread, reading the view's current size.
    // Capturing starts only with StartScreenRec.
    public ScreenRecorder(Recorder recorder, View RecorderView, MediaMuxerWrapper mediaMuxer) {
        this.RecorderView = RecorderView;
        mMediaMuxer = mediaMuxer;
        mRecorder = recorder;
        initScreenRecorder();
    }

//确定截屏大小

    private void setSize() {
        //根据screen的大小设置
        int width = RecorderView.getWidth(),
                height = RecorderView.getHeight();
        // The view is scaled only when both sides exceed the bounds, using the larger ratio so
        // that both sides fit. For a 1920x1080 view the ratios are 1.875 and 1.5, so bl is 1.875,
        // which gives 1024x576 with compression on.
        if (width > ScreenWidth && height > ScreenHight) {
            float bl = Math.max((float) width / ScreenWidth, (float) height / ScreenHight);
            // Dividing by 2 and multiplying by 2 rounds down to an even size, because YUV420
            // halves chroma in each direction.
            ScreenWidth = (int) (width / bl) / 2 * 2;
            ScreenHight = (int) (height / bl) / 2 * 2;
            isBoolNeedCompress = true;
            LogUtils.debug("~~~~~~~~~~~~~~~~~需要压缩");
        } else {
            // Otherwise the view size is kept, only rounded down to even. An 800x1280 view stays
            // 800x1280, since its width is within the bound.
            ScreenWidth = width / 2 * 2;
            ScreenHight = height / 2 * 2;
            isBoolNeedCompress = false;
            LogUtils.debug("~~~~~~~~~~~~~~~~~不需要压缩");
        }
        LogUtils.debug("ScreenWidth = " + ScreenWidth + " ; ScreenHight = " + ScreenHight);
        // For 1024x576 this gives 884736 bytes.
        nvSize = ScreenWidth * ScreenHight * 3 / 2;
    }

//初始化硬编码器

    private ByteBuffer[] initEncode() {
        // initEncode may run only once until release clears m_mediaCodecThread.
        if (m_mediaCodecThread != null) {
            throw new RuntimeException("Forgot to release()?");
        }
        m_mediaCodecThread = Thread.currentThread();//记录编码器所在线程
        try {
            LogUtils.debug("ScreenWidth = " + ScreenWidth + " ; ScreenHight  = " + ScreenHight);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(H264_MIME_TYPE, ScreenWidth, ScreenHight);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bps);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
            // I_FRAME_INTERVAL is 1, so a key frame is requested every second.
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            // Must be set before configure; the same value later picks the YUV layout written into
            // the input buffers.
            color_format = chooseVideoEncoder();
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, color_format);
            LogUtils.debug("ScreenRecorder = VEDIOformat = " + mediaFormat);
            // If creation fails, mediaCodec stays null and the method falls through to return
            // null.
            try {
                mediaCodec = MediaCodec.createEncoderByType(H264_MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != mediaCodec) {
                mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mediaCodec.start();
                // Output arrays fetched here can be replaced later in dequeueOutputBuffer.
                m_outputBuffers = mediaCodec.getOutputBuffers();
                return mediaCodec.getInputBuffers();
            }
        } catch (IllegalStateException e) {
            LogUtils.debug("ScreenRecorder = initEncode failed");
        }
        // Reached when the codec could not be created or configure threw IllegalStateException.
        return null;
    }


    // Walks the codec list in order. It returns the first encoder listing the H.264 type whose
    // name contains name, or the first such encoder at all when name is null. If nothing matches
    // it returns def, so a null def gives null.
    private MediaCodecInfo chooseVideoEncoder(String name, MediaCodecInfo def) {
        int nbCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < nbCodecs; i++) {
            MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
            if (!mci.isEncoder()) {
                continue;
            }
            String[] types = mci.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(H264_MIME_TYPE)) {
                    if (name == null) {
                        return mci;
                    }
                    if (mci.getName().contains(name)) {
                        return mci;
                    }
                }
            }
        }
        return def;
    }

    private int chooseVideoEncoder() {
        MediaCodecInfo vmci = chooseVideoEncoder(null, null);
        // Stays 0 if the encoder lists neither YUV420 layout.
        int matchedColorFormat = 0;
        MediaCodecInfo.CodecCapabilities cc = vmci.getCapabilitiesForType(H264_MIME_TYPE);
        int i = 0;
        for (; i < cc.colorFormats.length; i++) {
            int cf = cc.colorFormats[i];
            LogUtils.debug("ScreenRecorder = " + String.format("vencoder %s supports color fomart 0x%x(%d)", vmci.getName(), cf, cf));
            if (cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                // Of the two accepted layouts the larger constant wins, so semi-planar (21) is
                // picked over planar (19) when both are listed.
                if (cf > matchedColorFormat) {
                    matchedColorFormat = cf;
                }
            }
        }
        // Profile levels are only logged.
        for (i = 0; i < cc.profileLevels.length; i++) {
            MediaCodecInfo.CodecProfileLevel pl = cc.profileLevels[i];
            LogUtils.debug("ScreenRecorder = " + String.format("vencoder %s support profile %d, level %d", vmci.getName(), pl.profile, pl.level));
        }
        LogUtils.debug("ScreenRecorder = " + String.format("vencoder %s choose color format 0x%x(%d)", vmci.getName(), matchedColorFormat, matchedColorFormat));
        return matchedColorFormat;
    }

    private boolean encode(boolean forceKeyframe, int inputBufferIndex, int size, long presentationTimestampUs) {
        try {
            if (forceKeyframe) {
                Bundle b = new Bundle();
                b.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                if (Build.VERSION.SDK_INT >= 19) {
                }
            }

            // Offset 0 and no flags, so each call hands over one whole frame of size bytes; it
            // returns false if the codec is in the wrong state.
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, size, presentationTimestampUs, 0);
            return true;
        } catch (IllegalStateException e) {
            LogUtils.debug("ScreenRecorder = encode failed");
            return false;
        }
    }

    // Stops the codec before releasing it, then releases the muxer. The fields are cleared even if
    // a step throws, which lets initEncode run again.
    private void release() {
        try {
            if (null != mediaCodec) {
                mediaCodec.stop();
                mediaCodec.release();
            }
            if (null != mMediaMuxer) {
                mMediaMuxer.release();
            }
        } catch (IllegalStateException e) {
            LogUtils.debug("ScreenRecorder = release failed");
        }
        mediaCodec = null;
        m_mediaCodecThread = null;
        mMediaMuxer = null;
    }

    // A negative index means no buffer is free right now; -2 is returned if the codec threw.
    private int dequeueInputBuffer() {
        int inputBufIndex = -2;
        try {
            inputBufIndex = mediaCodec.dequeueInputBuffer(DEQUEUE_TIMEOUT);
        } catch (IllegalStateException e) {
            LogUtils.debug("ScreenRecorder = dequeueIntputBuffer failed");
            e.printStackTrace();
        }
        return inputBufIndex;
    }

    // Returns null when no output is ready, an info with index -1 when the codec threw, and a
    // sample otherwise.
    private OutputBufferInfo dequeueOutputBuffer() {
        OutputBufferInfo outputBufInfo = null;
        try {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int result = mediaCodec.dequeueOutputBuffer(bufferInfo, DEQUEUE_TIMEOUT);
            if (result >= 0) {
                // duplicate gives its own position and limit, so narrowing to the sample range
                // leaves the codec's buffer untouched; slice then starts the view at the sample's
                // first byte.
                ByteBuffer outputBuffer = m_outputBuffers[result].duplicate();
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                boolean isKeyFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                outputBufInfo = new OutputBufferInfo(result, outputBuffer.slice(), isKeyFrame, bufferInfo.presentationTimeUs, bufferInfo);
            } else if (result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Refreshes the array so that later indices address the new buffers, then tries
                // again.
                m_outputBuffers = mediaCodec.getOutputBuffers();
                outputBufInfo = dequeueOutputBuffer();
            } else if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = mediaCodec.getOutputFormat();
                // The track is added from the encoder's actual output format, and the sample
                // dequeued next goes to that track.
                m_iVTrackIndex = mMediaMuxer.addTrack(newFormat);
                outputBufInfo = dequeueOutputBuffer();
            } else if (result == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 暂无输出数据
            } else {
                // Any other code is thrown to the caller, which is the recorder thread's handler.
                throw new RuntimeException("dequeueOutputBuffer: " + result);
            }
        } catch (IllegalStateException e) {
            LogUtils.debug("ScreenRecorder = dequeueOutputBuffer failed");
            // Index -1 ends the drain loop in recorderData.
            outputBufInfo = new OutputBufferInfo(-1, null, false, -1, null);
        }
        return outputBufInfo;
    }

    // Returns the buffer to the codec without rendering it; returns false if the codec threw.
    private boolean releaseOutputBuffer(int index) {
        try {
            mediaCodec.releaseOutputBuffer(index, false);
            return true;
        } catch (IllegalStateException e) {
            LogUtils.debug("ScreenRecorder = releaseOutputBuffer failed");
            return false;
        }
    }


    // One dequeued encoder sample: the index to release, a view of the encoded bytes, the
    // key-frame flag, the time, and the BufferInfo the muxer needs.
    private static class OutputBufferInfo {
        private final int index;
        private final ByteBuffer buffer;
        private final boolean isKeyFrame;
        private final long presentationTimestampUs;
        private final MediaCodec.BufferInfo bufferInfo;

        public OutputBufferInfo(int index, ByteBuffer buffer, boolean isKeyFrame, long presentationTimestampUs, MediaCodec.BufferInfo bufferInfo) {
            this.index = index;
            this.buffer = buffer;
            this.isKeyFrame = isKeyFrame;
            this.presentationTimestampUs = presentationTimestampUs;
            this.bufferInfo = bufferInfo;
        }
    }

    /****************************/

    private void initScreenRecorder() {
        // The size is set first because initEncode builds the format from ScreenWidth and
        // ScreenHight.
        setSize();//设置截屏大小
        shotBitmapMap = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
        m_inputBuffers = initEncode();
    }

    private Bitmap ScreenShot() throws OutOfMemoryError, Exception {
        // Uses the full view size, only rounded down to even; scaling to the encode size, when
        // needed, happens in CompressThread.
        Bitmap bmp = Bitmap.createBitmap(RecorderView.getWidth() / 2 * 2, RecorderView.getHeight() / 2 * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        RecorderView.draw(canvas);
        return bmp;
    }

    private byte[] convertToYUV420(Bitmap bmp) {
        // A new array is made for each frame. The converters are given ScreenWidth and
        // ScreenHight, so the bitmap is expected at that size; for any other color format the
        // array is returned all zero.
        byte[] m_yuv = new byte[nvSize];
        switch (color_format) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                ImageUtil.ConvertARGB8888ToYUV420P(bmp, m_yuv, ScreenWidth, ScreenHight);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                ImageUtil.ConvertARGB8888ToYUV420SP(bmp, m_yuv, ScreenWidth, ScreenHight);
                break;
            default:
                break;
        }
        return m_yuv;
    }

    // Synchronized so that one frame at a time passes through the codec. Each call queues one
    // frame, then drains every output sample ready at that moment; since dequeues never block,
    // output that appears later is picked up by the next call.
    private synchronized void recorderData(byte[] m_yuv, long presentationTimestampUs) {
        // 1 获取MediaCodec输入数据缓冲区队列索引
        int iInputIndex = dequeueInputBuffer();
        if (iInputIndex >= 0) {
            // 2 传输待编码数据到输入缓冲区
            m_inputBuffers[iInputIndex].put(m_yuv);
            m_inputBuffers[iInputIndex].position(0);
            // Shot times are in milliseconds and the encode call below multiplies by 1000, so a
            // shot at 1500 ms is queued at 1500000 µs.
            m_inputBuffers[iInputIndex].limit(nvSize);
            // 3 在给指定Index的输入缓冲区编码
            encode(false, iInputIndex, nvSize, presentationTimestampUs * 1000);

            // 4 获取输出缓冲区队列索引
            OutputBufferInfo outputBufInfo;
            // Loops until dequeueOutputBuffer reports nothing ready (null) or a failure (index
            // -1).
            while (true) {
                outputBufInfo = dequeueOutputBuffer();
                if (null != outputBufInfo && outputBufInfo.index >= 0) {
                    // 5 获取输出缓冲区的数据，封装到混合器
                    if (mMediaMuxer.isStarted()) {
                        // Samples are written only while the muxer is started; otherwise they are
                        // still released below and are lost.
                        mMediaMuxer.writeSampleData(m_iVTrackIndex, outputBufInfo.buffer, outputBufInfo.bufferInfo);
                    }
                    // 6 释放输出缓冲区，使可以重用缓存数组以进行未来输出使用
                    releaseOutputBuffer(outputBufInfo.index);
                } else
                    break;
            }
            // 7 重复步骤2~6直到停止编码
        } else
            LogUtils.debug("ScreenRecorder = dequeueIntputBuffer" + iInputIndex);
    }

/**************************接口**************************/

    /**
     * 开始录屏
     */
    public synchronized void StartScreenRec() {
        // Both flags are cleared before the thread chain starts, so ShotThread enters its capture
        // loop at once.
        mBoolCancel = false;
        mBoolStop = false;
        // The constructor starts the thread, which then creates CompressThread or ShotThread.
        // mShotRunable is therefore set only after that chain has run, not when this method
        // returns.
        mRecorderThread = new RecorderThread();
    }

    /**
     * 中断录屏
     */
    public synchronized void StopScreenRec() {
        // Only sets a flag: ShotThread notices it at the top of its next pass, records the pause
        // time and waits on its own monitor.
        mBoolStop = true;
    }

    /**
     * 重新开始录屏
     */
    public synchronized void ReStartScreenRec() {
        // The flag is cleared before notify so the woken thread's loop check sees it. mShotRunable
        // must already have been set by the thread chain.
        mBoolStop = false;
        synchronized (mShotRunable) {
            mShotRunable.notify();
        }
    }

    /**
     * 取消录屏
     */
    public synchronized void CancelScreenRec() {
        // Cancel is set first, so a waiting shot thread leaves its wait loop; its capture loop
        // then ends and sends the stop message down the chain.
        mBoolCancel = true;

        // Only a paused thread is waiting, so notify is needed only in that case.
        if (mBoolStop) {
            synchronized (mShotRunable) {
                mShotRunable.notify();
            }
        }
        mBoolStop = true;
        // With the reference dropped, ReStartScreenRec and CancelScreenRec need a new
        // StartScreenRec first.
        mShotRunable = null;
    }

    // Owns the looper that converts and encodes frames; its constructor starts it.
    class RecorderThread extends Thread {
        private Handler recorderHandler;

        RecorderThread() {
            recorderHandler = null;
            this.start();
        }

        @Override
        public void run() {
            // The handler must be built after Looper.prepare so it binds to this thread's queue.
            Looper.prepare();
            recorderHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // arg1 0 carries a frame key in obj; any other value, 3 as sent, ends
                    // recording.
                    switch (msg.arg1) {
                        case 0:
                            Long shotTime = (Long) msg.obj;
                            // Null when the key is already gone; the message is then ignored.
                            Bitmap bitmap = shotBitmapMap.get(shotTime);
                            if (bitmap != null) {
                                byte[] yuv = convertToYUV420(bitmap);//获取yuv数据
                                recorderData(yuv, shotTime);
                                // Removing the entry frees a slot for the shot thread's
                                // back-pressure check.
                                shotBitmapMap.remove(shotTime);
                                bitmap.recycle();
                            }
                            break;
                        default:
                            LogUtils.debug("ScreenRecorder = 结束录屏");
                            // quitSafely lets messages already due finish, but the map, encoder
                            // and muxer are freed right here.
                            this.getLooper().quitSafely();
                            for (Long i : shotBitmapMap.keySet()) {
                                shotBitmapMap.get(i).recycle();
                            }
                            shotBitmapMap.clear();
                            shotBitmapMap = null;
                            release();
                    }
                }

            };

            // The next stage follows setSize's decision and gets this handler as its target.
            if (isBoolNeedCompress) {//需要压缩
                mCompressThread = new CompressThread(recorderHandler);
            } else {//不需要压缩
                mShotRunable = new ShotThread(recorderHandler);
            }
            // Blocks here handling messages until the stop message quits the loop.
            Looper.loop();
        }

        public Handler getRecorderHandler() {
            return recorderHandler;
        }
    }


    // Middle stage used when the view exceeds the encode size; its looper receives shots and
    // forwards the scaled ones.
    class CompressThread extends Thread {
        private Handler compressHandler;
        private Handler handler;

        public CompressThread(Handler handler) {
            compressHandler = null;
            this.handler = handler;
            this.start();
        }

        @Override
        public void run() {
            Looper.prepare();
            compressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.arg1) {
                        case 0:
                            Long shotTime = (Long) msg.obj;
                            Bitmap bitmap = shotBitmapMap.get(shotTime);
                            if (bitmap != null) {
                                // extractThumbnail scales the shot to fill ScreenWidth x
                                // ScreenHight and crops the center. setSize used one ratio for
                                // both sides, so the crop is at most rounding;
                                // OPTIONS_RECYCLE_INPUT lets it recycle the source.
                                Bitmap bmp = ThumbnailUtils.extractThumbnail(bitmap, ScreenWidth, ScreenHight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                // Replaced under the same key before forwarding, so the recorder
                                // thread finds the scaled bitmap.
                                shotBitmapMap.put(shotTime, bmp);
                                handler.sendMessage(handler.obtainMessage(1, 0, 0, shotTime));
                                bitmap.recycle();
                            }
                            break;
                        default:
                            LogUtils.debug("ScreenRecorder = 结束压缩");
                            // The stop message is passed on before this looper quits, so the
                            // recorder thread still frees its resources.
                            handler.sendMessage(handler.obtainMessage(1, 3, 0));
                            this.getLooper().quitSafely();
                    }
                }

            };

            // The shot thread posts to this stage's handler, built just above.
            mShotRunable = new ShotThread(compressHandler);
            Looper.loop();
        }

        public Handler getCompressHandler() {
            return compressHandler;
        }
    }


    // Capture loop that its constructor starts; it runs until mBoolCancel is set.
    class ShotThread extends Thread {
        private Handler handler;

        public ShotThread(Handler handler) {
            this.handler = handler;
            this.start();
        }

        @Override
        public void run() {
            // Frame keys are milliseconds since this start time; the pause time and
            // changeStartTime calls around a pause report the gap to the recorder.
            mRecorder.setStartTime(System.currentTimeMillis());
            LogUtils.debug("ScreenRecorder = 开始录屏");
            while (!mBoolCancel) {//取消录屏

                if (mBoolStop) {//停止录屏
                    try {
                        synchronized (this) {
                            LogUtils.debug("ScreenRecorder = 暂停录屏");
                            mRecorder.setPauseTime(System.currentTimeMillis());
                            // This ShotThread is mShotRunable, whose monitor ReStartScreenRec and
                            // CancelScreenRec notify. The flags are read again under it, so a
                            // resume or cancel that came before the wait is not missed.
                            while (mBoolStop && !mBoolCancel) {
                                wait();
                            }
                            mRecorder.changeStartTime();
                            LogUtils.debug("ScreenRecorder = 恢复录屏");
                            // Goes back to the top of the loop so cancel is checked before another
                            // shot.
                            continue;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Adds the size to itself, so shots are taken only while at most two frames are
                // pending. A size of 2 gives 4, within 5; a size of 3 gives 6, so the thread
                // sleeps 30 ms instead.
                if (shotBitmapMap.size() + shotBitmapMap.size() <= 5) {
                    //截图
                    Bitmap bitmap;
                    try {
                        bitmap = ScreenShot();
                        if (bitmap != null) {
                            //写入map
                            Long shotTime = System.currentTimeMillis() - mRecorder.getStartTime();
                            // A second shot in the same millisecond would take the key, and so
                            // the bitmap, of a frame still pending: it is dropped.
                            if (shotBitmapMap.containsKey(shotTime)) {
                                bitmap.recycle();
                                continue;
                            }
                            shotBitmapMap.put(shotTime, bitmap);
                            // arg1 0 tells the next stage that obj is a frame key.
                            handler.sendMessage(handler.obtainMessage(1, 0, 0, shotTime));
                        }
                    } catch (OutOfMemoryError e) {//out of memory
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Sent once the loop ends after cancel; arg1 3 makes each stage shut down in turn.
            handler.sendMessage(handler.obtainMessage(1, 3, 0));
        }
    }
}
