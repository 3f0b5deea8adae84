/*
 * Decodes the first audio track of a media file to PCM, doubles each 16-bit sample, and re-encodes
 * the result as mono AAC into an MP4 file. The constructor opens the muxer and starts the encoder,
 * and decode(path) then sets up an extractor and decoder and runs one loop that feeds the decoder
 * and passes its output through recorderData into the encoder. The muxer track is added and the
 * muxer started only when the encoder first reports its output format, inside dequeueOutputBuffer.
 * Once decoder EOS is seen, the encoder is flushed and release() closes the codecs, extractor and
 * muxer, so each instance can decode only one file.
 */
package com.quatenex.nuttywke.android.edit;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.quatenex.nuttywke.android.util.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 解码音频文件，并重新编码为AAC写入MP4文件
 */
public class AudioDecoder {
    // 编码采样率
    private static final int SAMPLE_RATE = 44100;
    private static final String AUDIO_MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    /**
     * A timeout of 0 makes the encoder dequeue calls return at once instead of blocking; "nothing
     * ready" comes back as a negative index.
     */
    private static final int DEQUEUE_TIMEOUT = 0;
    private final String TAG = "AudioDecoder";

    /**
     * Holds the time of the last sample read, so the empty END_OF_STREAM input buffer is queued
     * with the previous sample's timestamp.
     */
    private long presentationTimeUs = 0;

    private MediaMuxer mMediaMuxer;

    private MediaExtractor extractor;

    private MediaCodec mediaDecode = null;

    /**
     * Set from mMediaMuxer.addTrack when the encoder reports its output format; every
     * writeSampleData call uses it.
     */
    private int m_iVTrackIndex = -1;

    /**
     * Encoder side (m_ prefix); the decoder side is mediaDecode with decodeInputBuffers and
     * decodeOutputBuffers.
     */
    private MediaCodec m_mediaCodec = null;
    private ByteBuffer[] m_outputBuffers = null;
    private ByteBuffer[] m_inputBuffers = null;
    private ByteBuffer[] decodeInputBuffers;
    private ByteBuffer[] decodeOutputBuffers;

    /**
     * If the MediaMuxer cannot be created, the exception is only printed and mMediaMuxer stays
     * null, but the encoder is still configured and started.
     */
    public AudioDecoder(String filepath) {
        try {
            mMediaMuxer = new MediaMuxer(filepath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        }
        initEncode();
    }

    /**
     * Runs synchronously on the caller's thread until the decoder reports EOS or a
     * RuntimeException is thrown, then always calls release().
     */
    public void decode(String path) {
        initMediaDecode(path);
        // start decode loop
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!sawOutputEOS) {
            try {
                // feed the decoder with input buffer
                int inputBufIndex;
                if (!sawInputEOS) {
                    // With timeout 0, a negative index means no input buffer is free yet; the loop
                    // goes on to drain output and tries again on the next pass.
                    inputBufIndex = mediaDecode.dequeueInputBuffer(0);
                    if (inputBufIndex >= 0) {
                        ByteBuffer dstBuf = decodeInputBuffers[inputBufIndex];
                        int sampleSize = extractor.readSampleData(dstBuf, 0 /*offset*/);
                        // readSampleData returns a negative size at the end of the track; the size
                        // is reset to 0 so an empty buffer carrying the END_OF_STREAM flag can
                        // still be queued.
                        if (sampleSize < 0) {
                            LogUtils.debug("saw input EOS. Stopping playback");
                            sawInputEOS = true;
                            sampleSize = 0;
                        } else {
                            presentationTimeUs = extractor.getSampleTime();
                        }
                        mediaDecode.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        // The extractor advances only after a real sample, so no advance is
                        // attempted past the end.
                        if (!sawInputEOS) {
                            extractor.advance();
                        }
                    } else {
                        LogUtils.debug("inputBufIndex " + inputBufIndex);
                    }
                } // !sawInputEOS
                // The loop ends when the decoder reports EOS on an output buffer, or on an error.
                // Output keeps being drained until then, even after input has finished.
                int result = mediaDecode.dequeueOutputBuffer(info, 0);
                if (result >= 0) {
                    int outputBufIndex = result;
                    ByteBuffer buf = decodeOutputBuffers[outputBufIndex];
                    // 处理音频数据
                    final byte[] chunk = new byte[info.size];
                    buf.get(chunk);
                    buf.clear();
                    // An empty buffer, such as a bare EOS buffer, is not sent to the encoder.
                    if (chunk.length > 0) {
                        // Doubles each 16-bit little-endian sample, clipped to the short range.
                        for (int i = 0; i + 1 < chunk.length; i += 2) {
                            // The cast applies before the multiply, so a sample of 20000 becomes
                            // 40000 and is clipped to 32767 (bytes 0xFF, 0x7F), and -20000 becomes
                            // -40000, clipped to -32768 (bytes 0x00, 0x80).
                            int sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE,
                                    (short) ((chunk[i] & 0xff) | (chunk[i + 1] << 8)) * 2));
                            chunk[i] = (byte) sample;
                            chunk[i + 1] = (byte) (sample >> 8);
                        }
                        // The decoder's output timestamp is passed through unchanged as the
                        // encoder input time.
                        recorderData(chunk, info.presentationTimeUs);
                    }
                    // Returned to the decoder only after the chunk has been copied, since the
                    // codec may overwrite the buffer once it is released.
                    mediaDecode.releaseOutputBuffer(outputBufIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        LogUtils.debug("saw output EOS.");
                        sawOutputEOS = true;
                        // The encoder keeps its last frames until it is told the input has ended:
                        // an empty END_OF_STREAM buffer is queued, and its output is written until
                        // the encoder's own EOS buffer.
                        m_mediaCodec.queueInputBuffer(m_mediaCodec.dequeueInputBuffer(-1), 0, 0,
                                info.presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        // A null result means the encoder had nothing ready, so the loop polls
                        // again. An index of -1 means an IllegalStateException was caught, and the
                        // loop stops. A real buffer is written to the muxer, and the loop stops
                        // once that buffer carries the EOS flag.
                        OutputBufferInfo outputBufInfo;
                        do {
                            outputBufInfo = dequeueOutputBuffer();
                            if (outputBufInfo != null && outputBufInfo.index >= 0) {
                                mMediaMuxer.writeSampleData(m_iVTrackIndex,
                                        outputBufInfo.buffer,
                                        outputBufInfo.bufferInfo);
                                releaseOutputBuffer(outputBufInfo.index);
                            }
                        } while (outputBufInfo == null || (outputBufInfo.index >= 0
                                && (outputBufInfo.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0));
                    }
                } else if (result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // The cached array must be replaced, or later indices would refer to the old
                    // buffer set.
                    decodeOutputBuffers = mediaDecode.getOutputBuffers();
                    LogUtils.debug("[AudioDecoder]output buffers have changed.");
                } else if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat oformat = mediaDecode.getOutputFormat();
                    LogUtils.debug("[AudioDecoder]output format has changed to " + oformat);
                } else {
                    LogUtils.debug("[AudioDecoder]dequeueOutputBuffer returned " + result);
                }
            } catch (RuntimeException e) {
                // Also catches the RuntimeException that dequeueOutputBuffer throws for unexpected
                // codes. The loop ends, and release() below still runs.
                LogUtils.debug("[decodeMP3]error:" + e.getMessage());
                break;
            }
        }
        release();
    }

    /**
     * Selects the first track whose MIME type starts with "audio". If there is none, or
     * setDataSource throws, mediaDecode stays null and only an error is logged.
     */
    private void initMediaDecode(String path) {
        try {
            extractor = new MediaExtractor();//此类可分离视频文件的音轨和视频轨道
            extractor.setDataSource(path);//媒体文件的位置
            for (int i = 0; i < extractor.getTrackCount(); i++) {//遍历媒体轨道，取第一条音频轨道
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {//获取音频轨道
                    extractor.selectTrack(i);//选择此音频轨道
                    mediaDecode = MediaCodec.createDecoderByType(mime);//创建Decode解码器
                    // No surface and no crypto, so decoded PCM comes back in ByteBuffers that the
                    // decode loop reads directly.
                    mediaDecode.configure(format, null, null, 0);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mediaDecode == null) {
            Log.e(TAG, "create mediaDecode failed");
        } else {
            mediaDecode.start();//启动MediaCodec ，等待传入数据
            decodeInputBuffers = mediaDecode.getInputBuffers();//MediaCodec在此ByteBuffer[]中获取输入数据
            decodeOutputBuffers = mediaDecode.getOutputBuffers();//MediaCodec将解码后的数据放到此ByteBuffer[]中 我们可以直接在这里面得到PCM数据
        }
    }

    /**
     * Encoder settings: AAC-LC, 44100 Hz, one channel, 128000 bit/s, and up to 16384 bytes per
     * queued input buffer, which bounds the size of a chunk passed to recorderData.
     */
    private void initEncode() {
        MediaFormat format = new MediaFormat();

        format.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

        LogUtils.debug("AudioDecoder = AUDIOformat = " + format);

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

    /**
     * Queues an already filled input buffer with no flags; returns false only when the codec
     * throws IllegalStateException.
     */
    private boolean encode(int inputBufferId, int arrayLength,
                           long presentationTimeUs) {
        boolean returnValue = false;
        try {
            m_mediaCodec.queueInputBuffer(inputBufferId, 0, arrayLength,
                    presentationTimeUs, 0);
            returnValue = true;
        } catch (IllegalStateException e) {
            LogUtils.debug("AudioDecoder = encode failed");
        }
        return returnValue;
    }

    private int dequeueInputBuffer() {
        // -2 is returned when the codec throws; any negative result makes recorderData skip the
        // chunk.
        int intputIndex = -2;
        try {
            intputIndex = m_mediaCodec.dequeueInputBuffer(DEQUEUE_TIMEOUT);
        } catch (IllegalStateException e) {
            LogUtils.debug("AudioDecoder = dequeueIntputBuffer failed");
        }
        return intputIndex;
    }

    /**
     * Has three outcomes: an entry for a real encoded buffer, null when the encoder has nothing
     * ready, or an entry with index -1 when IllegalStateException is caught. The two INFO_* change
     * codes are handled and then the method retries by calling itself.
     */
    private OutputBufferInfo dequeueOutputBuffer() {
        OutputBufferInfo outputBufferInfo = null;
        try {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int result = m_mediaCodec.dequeueOutputBuffer(bufferInfo,
                    DEQUEUE_TIMEOUT);
            if (result >= 0) {
                // duplicate() lets position and limit be moved without touching the cached buffer,
                // and slice() then yields a buffer that starts at 0 and holds exactly size bytes;
                // for example, offset 0 and size 371 give a 371-byte slice.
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
                    // The track can only be added once the encoder's real output format, with its
                    // codec-specific data, is known. The muxer is started right after because
                    // writeSampleData needs a started muxer.
                    m_iVTrackIndex = mMediaMuxer.addTrack(newFormat);
                    mMediaMuxer.start();
                    return dequeueOutputBuffer();
                } else if (result == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // let's ignore it
                } else {
                    // Any other negative code is unexpected; in decode() this exception is caught
                    // and ends the loop.
                    throw new RuntimeException("dequeueOutputBuffer: "
                            + result);
                }
            }

        } catch (IllegalStateException e) {
            LogUtils.debug("AudioDecoder = dequeueOutputBuffer failed");
            // Index -1 with a null buffer acts as a sentinel that tells the callers' drain loops
            // to stop.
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
            LogUtils.debug("AudioDecoder = releaseOutputBuffer failed");
        }
        return returnValue;
    }

    // 将PCM数据送入编码器，并把编码输出写入混合器
    private synchronized void recorderData(byte[] dateByte,
                                           long presentationTimeUs) {
        // If no encoder input buffer is free, the chunk is not encoded; it is only logged.
        int iInputIndex = dequeueInputBuffer();
        if (iInputIndex >= 0) {
            // 更新音频帧数据
            m_inputBuffers[iInputIndex].put(dateByte);
            m_inputBuffers[iInputIndex].position(0);
            m_inputBuffers[iInputIndex].limit(dateByte.length);
            encode(iInputIndex, dateByte.length, presentationTimeUs);

            OutputBufferInfo outputBufInfo = null;

            // Drains every encoded buffer ready right now and stops on null (nothing ready) or on
            // the -1 sentinel.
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
            LogUtils.debug("AudioDecoder = dequeueIntputBuffer");
        }

    }

    /**
     * Releases in order: encoder, decoder, extractor, then muxer; each field is nulled so a
     * repeated call skips it. An IllegalStateException stops the remaining releases and is only
     * logged.
     */
    private void release() {
        try {
            if (m_mediaCodec != null) {
                m_mediaCodec.stop();
                m_mediaCodec.release();
                m_mediaCodec = null;
            }
            if (mediaDecode != null) {
                mediaDecode.stop();
                mediaDecode.release();
                mediaDecode = null;
            }
            if (extractor != null) {
                extractor.release();//解码结束时释放MediaExtractor占用的资源
                extractor = null;
            }

            if (mMediaMuxer != null) {
                mMediaMuxer.stop();
                mMediaMuxer.release();
                mMediaMuxer = null;
            }
        } catch (IllegalStateException e) {
            LogUtils.debug("AudioDecoder = release failed");
        }
    }

    /**
     * Carries one dequeued encoder buffer: its index for releaseOutputBuffer, plus the slice and
     * BufferInfo that writeSampleData takes.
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
