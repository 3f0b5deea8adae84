/*
 * Captures mono 16-bit PCM from the microphone at 44100 Hz, encodes it to AAC and writes it into
 * an MP4 file. The constructor opens the muxer, starts the AudioRecord and starts the encoder.
 * StartAudioRec then launches a RecorderThread that reads fixed 2048-byte blocks and feeds them
 * through recorderData to the encoder and muxer. Two flags shared with the thread, m_bStop and
 * m_bCancel, together with this object's monitor (wait/notify), implement pause, resume and
 * cancel. The thread calls release() when it ends; CancelAudioRec calls it when no thread was ever
 * started.
 */
package com.quatenex.nuttywke.android.edit;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;

import com.quatenex.nuttywke.android.util.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 录音，并编码为AAC写入MP4文件
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";

    /**
     * A timeout of 0 makes each encoder dequeue call return at once rather than block.
     */
    private static final int DEQUEUE_TIMEOUT = 0;

    // 音频录制源
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    // 录制通道
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    // 录制编码
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    // 录制采样率
    private static final int SAMPLE_RATE = 44100;
    private static final String AUDIO_MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;

    /**
     * Bytes per read: 2048 bytes are 1024 mono 16-bit samples, about 23.2 ms at 44100 Hz.
     */
    private static final int bufferSize =  2048;


    private AudioRecord audioRecord;

    /**
     * Null until StartAudioRec; CancelAudioRec uses it to decide whether it must release resources
     * itself.
     */
    private Thread mRecorderRunable;

    /**
     * Both start as true, meaning not recording; StartAudioRec clears both. m_bCancel ends the
     * thread's loop, and m_bStop pauses it.
     */
    private boolean m_bCancel = true;
    private boolean m_bStop = true;

    private MediaMuxer mMediaMuxer;

    /**
     * Set when the encoder first reports its output format; used for every write to the muxer.
     */
    private int m_iVTrackIndex = -1;

    private MediaCodec m_mediaCodec = null;
    private ByteBuffer[] m_outputBuffers = null;
    private ByteBuffer[] m_inputBuffers = null;
    /**
     * Records the thread that set up the encoder, so a second initEncode without a release() in
     * between throws.
     */
    private Thread m_mediaCodecThread = null;

    /**
     * Opens the muxer, then creates the AudioRecord and starts capturing, then starts the encoder.
     * All of this happens before StartAudioRec is called. If the muxer cannot be opened, nothing
     * else is opened, and a recording ends at its first read.
     */
    public AudioRecorder(String filepath) {
        try {
            mMediaMuxer = new MediaMuxer(filepath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        initAudioRecorder();
    }

    /**
     * Encoder settings match the capture: AAC-LC, 44100 Hz, one channel, 128000 bit/s. An
     * IOException from creating the codec is only printed, which leaves m_mediaCodec null.
     */
    private void initEncode() {

        if (m_mediaCodecThread != null) {
            throw new RuntimeException("Forgot to release()?");
        }
        m_mediaCodecThread = Thread.currentThread();

        MediaFormat format = new MediaFormat();

        format.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

        LogUtils.debug("AudioRecorder = AUDIOformat = " + format);

        try {
            m_mediaCodec = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
            m_mediaCodec.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            m_mediaCodec.start();
            m_outputBuffers = m_mediaCodec.getOutputBuffers();
            m_inputBuffers = m_mediaCodec.getInputBuffers();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean encode(int inputBufferId, int arrayLength,
                           long presentationTimeUs) {
        boolean returnValue = false;
        try {
            m_mediaCodec.queueInputBuffer(inputBufferId, 0, arrayLength,
                    presentationTimeUs, 0);
            returnValue = true;
        } catch (IllegalStateException e) {
            LogUtils.debug("AudioRecorder = encode failed");
        }
        return returnValue;
    }

    /**
     * Pauses and resumes capture on the same AudioRecord; the thread uses these while it waits for
     * ReStartAudioRec.
     */
    private void stop() {
        if (audioRecord != null)
            audioRecord.stop();
    }

    private void reStart() {
        if (audioRecord != null)
            audioRecord.startRecording();
    }

    /**
     * Closes the encoder, the AudioRecord and the muxer, then nulls the fields even if a release
     * call threw. Once audioRecord is null, a later read throws, which ends a running thread.
     */
    private void release() {
        try {
            if (m_mediaCodec != null) {
                m_mediaCodec.stop();
                m_mediaCodec.release();
            }
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }
            if (mMediaMuxer != null) {
                mMediaMuxer.release();
            }
        } catch (IllegalStateException e) {
            LogUtils.debug("AudioRecorder = release failed");
        }


        m_mediaCodec = null;
        audioRecord = null;

        m_mediaCodecThread = null;

        mMediaMuxer = null;
    }

    private int dequeueInputBuffer() {
        // -2 is returned when the codec throws; any negative result makes recorderData drop the
        // block.
        int intputIndex = -2;
        try {
            intputIndex = m_mediaCodec.dequeueInputBuffer(DEQUEUE_TIMEOUT);
        } catch (IllegalStateException e) {
            LogUtils.debug("AudioRecorder = dequeueIntputBuffer failed");
        }
        return intputIndex;
    }

    /**
     * Returns an entry for a real encoded buffer, null when nothing is ready, or an entry with
     * index -1 after IllegalStateException. Format and buffer-set changes are handled and then
     * retried by calling itself.
     */
    private OutputBufferInfo dequeueOutputBuffer() {
        OutputBufferInfo outputBufferInfo = null;
        try {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int result = m_mediaCodec.dequeueOutputBuffer(bufferInfo,
                    DEQUEUE_TIMEOUT);
            if (result >= 0) {
                // duplicate() keeps the cached buffer's position and limit untouched, and slice()
                // gives a buffer covering exactly bufferInfo.size bytes from bufferInfo.offset.
                ByteBuffer outputBuffer = m_outputBuffers[result].duplicate();
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                boolean isKeyFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;

                outputBufferInfo = new OutputBufferInfo(result,
                        outputBuffer.slice(),
                        isKeyFrame,
                        bufferInfo.presentationTimeUs,
                        bufferInfo);
            } else {
                if (result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    m_outputBuffers = m_mediaCodec.getOutputBuffers();
                    return dequeueOutputBuffer();

                } else if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = m_mediaCodec.getOutputFormat();
                    // The track can only be added once the encoder's actual output format is
                    // known, and the muxer must be started before the first writeSampleData.
                    m_iVTrackIndex = mMediaMuxer.addTrack(newFormat);
                    mMediaMuxer.start();
                    return dequeueOutputBuffer();
                } else if (result == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // let's ignore it
                } else {
                    // An unexpected negative code propagates out of recorderData into
                    // RecorderThread.run, which does not catch it.
                    throw new RuntimeException("dequeueOutputBuffer: "
                            + result);
                }
            }

        } catch (IllegalStateException e) {
            LogUtils.debug("AudioRecorder = dequeueOutputBuffer failed");
            // The -1 index tells the drain loop in recorderData to stop.
            outputBufferInfo = new OutputBufferInfo(-1,
                    null,
                    false,
                    -1,
                    null);
        }
        return outputBufferInfo;
    }

    private boolean releaseOutputBuffer(int outputBufferId) {
        boolean returnValue = false;
        try {
            m_mediaCodec.releaseOutputBuffer(outputBufferId, false);
            returnValue = true;
        } catch (IllegalStateException e) {
            LogUtils.debug("AudioRecorder = releaseOutputBuffer failed");
        }
        return returnValue;
    }

    // 将采样数据送入编码器，并把编码输出写入混合器（时间戳单位为毫秒）
    private synchronized void recorderData(byte[] dateByte,
                                           long presentationTimeMs) {
        // Called only from RecorderThread; when no input buffer is free, the block is dropped with
        // a log line.
        int iInputIndex = dequeueInputBuffer();
        if (iInputIndex >= 0) {
            // 更新音频帧数据
            m_inputBuffers[iInputIndex].put(dateByte);
            m_inputBuffers[iInputIndex].position(0);
            // The input length is always bufferSize, the same size getAudioDate allocates.
            m_inputBuffers[iInputIndex].limit(bufferSize);

            // Elapsed milliseconds are turned into the microseconds MediaCodec expects; for
            // example, 23 ms becomes 23000 us.
            encode(iInputIndex, bufferSize, presentationTimeMs * 1000);

            OutputBufferInfo outputBufInfo = null;

            while ((outputBufInfo = dequeueOutputBuffer()) != null) {
                if (outputBufInfo.index >= 0) {

                    mMediaMuxer.writeSampleData(m_iVTrackIndex,
                            outputBufInfo.buffer,
                            outputBufInfo.bufferInfo);
                    releaseOutputBuffer(outputBufInfo.index);
                } else {

                    break;
                }

            }

        } else {
            LogUtils.debug("AudioRecorder = dequeueIntputBuffer");
        }

    }

    private void initAudioRecord() {
        // Uses the platform's minimum buffer size for this rate, channel mask and encoding as the
        // AudioRecord's internal buffer.
        int bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSizeInBytes);

        // Capture starts here, in the constructor, before StartAudioRec is called.
        audioRecord.startRecording();
    }

    private byte[] getAudioDate() {
        // read(byte[]...) blocks until data arrives; its return count is not used, so the whole
        // 2048-byte array is always passed on.
        byte[] buffer = new byte[bufferSize];
        audioRecord.read(buffer, 0, bufferSize);

        return buffer;
    }

    private void initAudioRecorder() {
        // The AudioRecord is created before the encoder; if the encoder fails, capture has already
        // started.
        initAudioRecord();

        initEncode();
    }

    /**
     * Clears both flags before starting the thread, so its loop neither ends nor pauses at once.
     */
    public synchronized void StartAudioRec() {
        m_bCancel = false;
        m_bStop = false;
        mRecorderRunable = new RecorderThread();
        mRecorderRunable.start();
    }

    public synchronized void StopAudioRec() {
        // Only sets the flag: the thread stops capture and waits at the top of its next iteration,
        // after any read in progress finishes.
        m_bStop = true;

    }

    /**
     * Wakes the paused thread, which waits on this recorder's monitor.
     */
    public synchronized void ReStartAudioRec() {
        m_bStop = false;
        notify();
    }

    /**
     * A paused thread is blocked in wait(), so it must be woken to see m_bCancel and exit. A
     * running thread sees the flag on its next loop check. A recorder that was never started has
     * no thread, so what the constructor opened is released here.
     */
    public synchronized void CancelAudioRec() {
        m_bCancel = true;

        if (m_bStop) {
            notify();
        }
        m_bStop = true;
        if (mRecorderRunable == null) {
            release();
        }
    }

    class RecorderThread extends Thread {

        @Override
        public void run() {
            // Raises the capture thread's priority slightly above the default.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
            LogUtils.debug("AudioRecorder = 开始录音");
            // Timestamps are measured from here, so time spent paused still counts toward later
            // timestamps.
            long startTime = System.currentTimeMillis();
            // Checks m_bCancel once per block, so a cancel takes effect after at most one more
            // read.
            for (; !m_bCancel; ) {
                if (m_bStop) {
                    try {
                        synchronized (AudioRecorder.this) {
                            LogUtils.debug("AudioRecorder = 暂停录音");
                            // 需限定外部类，否则会调用 Thread.stop()
                            AudioRecorder.this.stop();
                            // The flags are checked under the monitor that ReStartAudioRec and
                            // CancelAudioRec hold when they notify, so no wake-up is missed.
                            while (m_bStop && !m_bCancel) {
                                AudioRecorder.this.wait();
                            }
                            LogUtils.debug("AudioRecorder = 恢复录音");
                            // Runs after any wake-up that leaves the wait loop, including a
                            // cancel; the continue then re-checks m_bCancel, and the loop exits in
                            // that case.
                            reStart();
                            continue;
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the thread then goes on to read a block.
                        e.printStackTrace();
                    }
                }

                // A failed allocation skips this block, and the loop tries again.
                byte[] buffer = null;
                try {
                    buffer = getAudioDate();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    continue;
                } catch (Exception e) {
                    // A read that throws (no AudioRecord, as after a release) ends the recording.
                    e.printStackTrace();
                    break;
                }
                // 录制数据
                recorderData(buffer, System.currentTimeMillis() - startTime);
            }
            LogUtils.debug("AudioRecorder = 结束录音");
            // Runs on the recording thread after a cancel or a failed read, closing the encoder,
            // the AudioRecord and the muxer.
            release();
        }
    }


    /**
     * Carries one dequeued encoder buffer: its index for releaseOutputBuffer, and the slice and
     * BufferInfo passed to writeSampleData.
     */
    private static class OutputBufferInfo {
        private final int index;
        private final ByteBuffer buffer;
        private final boolean isKeyFrame;
        private final long presentationTimestampUs;
        private final MediaCodec.BufferInfo bufferInfo;

        public OutputBufferInfo(
                int index,
                ByteBuffer buffer,
                boolean isKeyFrame,
                long presentationTimestampUs,
                MediaCodec.BufferInfo bufferInfo) {
            this.index = index;
            this.buffer = buffer;
            this.isKeyFrame = isKeyFrame;
            this.presentationTimestampUs = presentationTimestampUs;
            this.bufferInfo = bufferInfo;
        }
    }
}
