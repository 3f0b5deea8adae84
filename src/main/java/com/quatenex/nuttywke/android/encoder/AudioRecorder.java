/*
 * Captures microphone PCM with AudioRecord, encodes it to AAC with a MediaCodec encoder and writes
 * the frames as one track of a MediaMuxerWrapper that Recorder shares with the screen recorder.
 * The constructor opens the microphone and starts the encoder at once. StartAudioRec then launches
 * a RecorderThread that waits for Recorder's start time, reads 2048-byte chunks and hands each to
 * recorderData, which queues it and drains all ready output into the muxer. Pause, resume and
 * cancel flip m_bStop and m_bCancel and notify the thread object the worker waits on; on cancel
 * the worker releases everything.
 */
package com.quatenex.nuttywke.android.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.quatenex.nuttywke.android.util.LogUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 音频录制
 */
public class AudioRecorder {
	private static final String TAG = "AudioRecorder";
	//AudioRecord begin
	private static final int SAMPLE_RATE = 44100;
	private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	
	/**
	 * Bytes read and queued per chunk: at 16-bit mono 44100 Hz, 2048 bytes are 1024 samples, about
	 * 23.2 ms of audio.
	 */
	private static final int bufferSize = 1024 * 2;
	private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	private AudioRecord audioRecord;
	//AudioRecord end
	
	//MediaMuxer begin
	private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
	private MediaMuxerWrapper m_muxer = null;
	/**
	 * Both flags start true, so the recorder counts as stopped until StartAudioRec clears them.
	 */
	private boolean m_bCancel = true;
	private boolean m_bStop = true;
	//MediaMuxer end
	
	//MediaCodec begin
	private int m_iVTrackIndex = -1;
	private MediaCodec m_mediaCodec = null;
 	private ByteBuffer[] m_outputBuffers = null;
 	private ByteBuffer[] m_inputBuffers = null;
 	/**
 	 * A zero timeout makes every dequeue return at once, with -1 when no buffer is ready, so the
 	 * worker never blocks inside the codec.
 	 */
 	private static final int DEQUEUE_TIMEOUT = 0;
 	/**
 	 * Non-null from initEncode until release, so a second initEncode without release throws.
 	 */
 	private Thread m_mediaCodecThread = null;
 	//MediaCodec end
 	
 	private Thread mRecorderRunable;
 	
 	/**
 	 * Supplies the clock that timestamps audio and receives the pause time when recording is
 	 * paused.
 	 */
 	private Recorder mRecorder;
	/**
	 * 
	 * @param recorder 录制对象
	 */
	public AudioRecorder(Recorder recorder, MediaMuxerWrapper muxer) {
		m_muxer = muxer;
		mRecorder = recorder;
		// Recording from the microphone starts here, before StartAudioRec is called.
		initAudioRecorder();
	}
	
	private void initEncode(){
		MediaFormat format = null;
		
 		if (null != m_mediaCodecThread)
 		{
 			throw new RuntimeException("Forgot to release()?");
 		}

 		m_mediaCodecThread = Thread.currentThread();
		
		format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE,
		MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1000);
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
		// The 16384-byte input limit leaves room for each 2048-byte chunk.
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

		LogUtils.debug(TAG + " = AUDIOformat = " + format);

 		try
 		{
 			// On IOException the error is only printed and m_mediaCodec and the buffer arrays stay
 			// null.
 			m_mediaCodec = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
 	
 			m_mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
 			m_mediaCodec.start();
 			
 			// The output array can be replaced later, when the codec reports
 			// INFO_OUTPUT_BUFFERS_CHANGED.
 			m_outputBuffers = m_mediaCodec.getOutputBuffers();

 			m_inputBuffers = m_mediaCodec.getInputBuffers();
 		}
 		catch (IOException e)
 		{
 			e.printStackTrace();
 		}
		
	}
	/**
	 * lPts is in microseconds. Returns false instead of throwing when the codec is in the wrong
	 * state.
	 */
	private boolean encode(int iInputIndex, int iByteCount, long lPts) {

		boolean queued = false;
		try{
			m_mediaCodec.queueInputBuffer(iInputIndex, 0, iByteCount, lPts, 0);
			queued = true;
		}catch(IllegalStateException e){
			 LogUtils.debug(TAG+" = encode failed");
		}
		return queued;
	}
	
	/**
	 * Pauses only the microphone; the encoder keeps its state, so resuming continues the same
	 * stream.
	 */
	private void stop(){
		if(audioRecord != null){
			audioRecord.stop();
		}
	}
	
	private void reStart(){
		if(audioRecord != null){
			audioRecord.startRecording();
		}
	}
	
	/**
	 * Stops and frees the encoder, then the microphone, then this owner's share of the muxer. The
	 * fields are cleared even when one step fails, so a later initEncode passes its guard.
	 */
	private void release(){
		try{
			if (null != m_mediaCodec) {
				m_mediaCodec.stop();
				m_mediaCodec.release();
			}
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
			}
			if (m_muxer != null) {
				m_muxer.release();
			}
		}catch(IllegalStateException e){
			LogUtils.debug(TAG+" = release failed");
		}
		
		m_mediaCodec = null;
		audioRecord = null;
		m_mediaCodecThread = null;
		m_muxer = null;
	}
	private int dequeueInputBuffer()
	{
		// -2 marks a failed dequeue. Like the codec's -1 it is negative, so recorderData drops the
		// chunk.
		int iDequeueInputBuffer = -2;
		try{
			iDequeueInputBuffer = m_mediaCodec.dequeueInputBuffer(DEQUEUE_TIMEOUT);
		}catch(IllegalStateException e){
			LogUtils.debug(TAG+" = dequeueIntputBuffer failed");
		}

		return iDequeueInputBuffer;
	}

	private OutputBufferInfo dequeueOutputBuffer()
	{
		OutputBufferInfo result = null;
		try{
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			int iDequeueOutbufIndex = m_mediaCodec.dequeueOutputBuffer(
					bufferInfo, DEQUEUE_TIMEOUT);

			if (iDequeueOutbufIndex >= 0)
			{
				// The duplicate has its own position and limit, so the codec's buffer is
				// untouched. slice then gives a view from 0 holding exactly size bytes (offset 0,
				// size 371 yields 371 bytes).
				ByteBuffer buffer = m_outputBuffers[iDequeueOutbufIndex].duplicate();
				buffer.position(bufferInfo.offset);
				buffer.limit(bufferInfo.offset + bufferInfo.size);
				boolean isSync = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;
				result = new OutputBufferInfo(iDequeueOutbufIndex,
						buffer.slice(), isSync,
						bufferInfo.presentationTimeUs, bufferInfo);
			}
			else if (iDequeueOutbufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
			{
				// Refetch the replaced array and retry, so the caller still gets a frame or null.
				m_outputBuffers = m_mediaCodec.getOutputBuffers();
				result = dequeueOutputBuffer();
			}
			else if (iDequeueOutbufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
			{
				MediaFormat mediaFormat = m_mediaCodec.getOutputFormat();
				// The encoder's real output format registers the audio track. The muxer starts
				// only once its second track is added.
				m_iVTrackIndex = m_muxer.addTrack(mediaFormat);
				result = dequeueOutputBuffer();
			}
			else if (iDequeueOutbufIndex != -1)
			{
				throw new RuntimeException("dequeueOutputBuffer: "+iDequeueOutbufIndex);
			}
		}catch(IllegalStateException e){
			LogUtils.debug(TAG+" = dequeueOutputBuffer failed");
			// Index -1 ends the drain loop in recorderData, the same as the null result for "no
			// output yet".
			result = new OutputBufferInfo(-1,
					null, false,
					-1, null);
		}
		return result;
	}
	
	
	private boolean releaseOutputBuffer(int iIndex) {
		boolean release = false;
		try{
			m_mediaCodec.releaseOutputBuffer(iIndex, false);
			release = true;
		}catch(IllegalStateException e){
			LogUtils.debug(TAG+" = releaseOutputBuffer failed");
		}
		return release;
	}
	
	
	/**
	 * synchronized so that feeding and draining the encoder run as one step.
	 */
	private synchronized void recorderData(byte[] dateByte, long shotTime){
		int iInputIndex = dequeueInputBuffer();
		if(iInputIndex >= 0){
			// put copies from the buffer's current position. position and limit then mark the
			// whole 2048 bytes as the input to queue.
			m_inputBuffers[iInputIndex].put(dateByte);
			((Buffer) m_inputBuffers[iInputIndex]).position(0);
			((Buffer) m_inputBuffers[iInputIndex]).limit(bufferSize);
			// Milliseconds to microseconds: 250 ms after start gives a presentation time of 250000
			// us.
			encode(iInputIndex, bufferSize, shotTime*1000);
			// Drains every output buffer that is ready and stops at the first empty or failed
			// dequeue, so output does not back up.
			while(true){
				OutputBufferInfo outputBufInfo = dequeueOutputBuffer();
				if(outputBufInfo != null && outputBufInfo.index >= 0){
					// Until both tracks are added the muxer is not started, and encoded frames are
					// released without being written.
					if (m_muxer.isStarted())
					{
						m_muxer.writeSampleData(m_iVTrackIndex, outputBufInfo.buffer, outputBufInfo.bufferInfo);
					}
					releaseOutputBuffer(outputBufInfo.index);
				}else{
					break;
				}
			}
		}else{
			LogUtils.debug(TAG+" = dequeueIntputBuffer");
		}
	}
	
	
	/**
	 * 初始化AudioRecord
	 */
	private void initAudioRecord(){
		// The smallest internal buffer AudioRecord accepts for these rate, channel and sample
		// settings.
		int bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG ,AUDIO_FORMAT);
		audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE ,CHANNEL_CONFIG,AUDIO_FORMAT, bufferSizeInBytes);
		audioRecord.startRecording();
	}
	
	/**
	 * 从麦克风获取音频
	 */
	private byte[] getAudioDate(){
		// A fresh array on each call, because recorderData copies from it after the next read
		// could begin.
		byte[] byteBuffer = new byte[bufferSize];
		audioRecord.read(byteBuffer, 0, byteBuffer.length);
		return byteBuffer;
	}
	
	private void initAudioRecorder(){
		initAudioRecord();
		initEncode();
	}
	
	public synchronized void StartAudioRec(){
		m_bCancel = false;
		m_bStop = false;
		// Each start creates a new worker thread, which is also the monitor for pause and resume.
		mRecorderRunable = new RecorderThread();
		mRecorderRunable.start();
	}
	
	public synchronized void StopAudioRec()
	{
		// Sets only the flag. The worker sees it on its next pass, stops the microphone and waits.
		m_bStop = true;
	}

	
	/**
	 * Needs StartAudioRec to have run first, because it locks and notifies the worker thread
	 * object.
	 */
	public synchronized void ReStartAudioRec()
	{
			m_bStop = false;
			synchronized (mRecorderRunable) {
				mRecorderRunable.notify();
			}
	}
	
	/**
	 * When paused, the worker is woken so it can see m_bCancel. When running, the loop ends at its
	 * next check.
	 */
	public synchronized void CancelAudioRec(){
		m_bCancel = true;
		if(m_bStop){
			synchronized (mRecorderRunable) {
				mRecorderRunable.notify();
			}
		}
		m_bStop = true;
	}
	
	private static class OutputBufferInfo
	{
		private final int index;
		private final ByteBuffer buffer;
		private final MediaCodec.BufferInfo bufferInfo;
		private final long presentationTimestampUs;
		private final boolean isKeyFrame;

		public OutputBufferInfo(final int index, final ByteBuffer buffer, final boolean isKeyFrame, final long presentationTimestampUs, final MediaCodec.BufferInfo bufferInfo)
		{
			this.index = index;
			this.buffer = buffer;
			this.isKeyFrame = isKeyFrame;
			this.presentationTimestampUs = presentationTimestampUs;
			this.bufferInfo = bufferInfo;								
		}
	}

	class RecorderThread extends Thread{
		
		@Override
		public void run() {
			// Polls every 100 ms until Recorder's start time is non-zero, so no sample is stamped
			// against a zero clock.
			while(mRecorder.getStartTime() == 0){
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			LogUtils.debug(TAG+" = 开始录音");
			while(!m_bCancel){
				if(m_bStop){
					try{
						synchronized (mRecorderRunable){
							LogUtils.debug(TAG+" = 暂停录音");
							AudioRecorder.this.stop();
							// The stored pause time lets changeStartTime move the clock forward by
							// the length of the pause.
							mRecorder.setPauseTime(System.currentTimeMillis());
							// The thread itself is the monitor, so ReStartAudioRec and
							// CancelAudioRec notify it. The flags are read again under it, so a
							// resume or cancel that came before the wait is not missed.
							while (m_bStop && !m_bCancel) {
								wait();
							}
							// Start 1000, paused at 5000, resumed at 8000 gives a start time of
							// 4000, so timestamps continue without a 3-second gap.
							mRecorder.changeStartTime();
							LogUtils.debug(TAG+" = 恢复录音");
							reStart();
							// Re-checks m_bCancel, so a cancel during the pause ends the loop
							// without reading another chunk.
							continue;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				byte[] date = null;
				try{
					date = getAudioDate();
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					// A failed read drops only this chunk; the loop continues with the next.
					continue;
				}catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				// Milliseconds since the shifted start time, converted to microseconds in
				// recorderData.
				Long shotTime = System.currentTimeMillis()-mRecorder.getStartTime();
				recorderData(date,shotTime);
			}
			LogUtils.debug(TAG+" = 结束录音");
			// Runs only after cancel. It drops this recorder's hold on the shared muxer.
			release();
		}
	}
}
