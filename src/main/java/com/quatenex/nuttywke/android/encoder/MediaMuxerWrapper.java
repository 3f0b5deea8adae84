package com.quatenex.nuttywke.android.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaMuxerWrapper {
	private static final String TAG = "MediaMuxerWrapper";
	private MediaMuxer mMediaMuxer;// API >= 18
	/**
	 * Counts added tracks. It reaches 2 when video and audio are added, and release() counts it
	 * back down.
	 */
	private int mTrackCount = 0;
	/**
	 * Set by start(); a muxer that was never started must not be stopped.
	 */
	private boolean mStarted = false;

    public MediaMuxerWrapper(final String filepath){
 		setMuxer(filepath);
 	   }
	/**
	 * 创建MediaMuxer
	 *
	 * @param filepath
	 */
	synchronized void setMuxer(String filepath) {
		try {
			// On IOException mMediaMuxer stays null.
			mMediaMuxer = new MediaMuxer(filepath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (final IOException e) {
			e.printStackTrace();
		}

	}
    synchronized boolean isStarted() {
		return mTrackCount == 2;
	}
	private void start() {

			mMediaMuxer.start();
			mStarted = true;

	}	
   synchronized int addTrack(final MediaFormat format) {
		// 如果已经调用mMuxer的start时则不能再调用addTrack
		if (mTrackCount == 2)
			throw new IllegalStateException("muxer already started");
		final int trackIx = mMediaMuxer.addTrack(format);

		// Starts only once both tracks are added, since MediaMuxer rejects addTrack after start.
		if (++mTrackCount == 2)
			start();
		return trackIx;
	}
	
	synchronized void writeSampleData(final int trackIndex, final ByteBuffer byteBuf,
			final MediaCodec.BufferInfo bufferInfo) {
		// Samples arriving before start are silently dropped.
		if (mTrackCount == 2)
			mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
	}
	synchronized void release() {
		// Each owner calls release once; only the call that brings the count to 0 stops the
		// muxer, if it was started (both tracks added), and releases it.
		if (--mTrackCount == 0 && mMediaMuxer != null) {
			if (mStarted)
				mMediaMuxer.stop();
			mMediaMuxer.release();
		}
	}
}
