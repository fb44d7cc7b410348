/*
 * Records 8 kHz, 16-bit PCM from the microphone into one shared in-memory byte stream, held by a
 * lazily built single instance. start resets the stream, starts the AudioRecord and launches a
 * reader thread. That thread copies each buffer it reads into the stream and reports a volume
 * estimate. stop halts recording, which ends the reader loop. Callers pull slices by offset while
 * recording goes on. release frees the recorder and clears the instance, so the next getInstance
 * builds a fresh one.
 */
package com.ralrebex.szxb.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ralrebex.szxb.debug.Console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 该类用于录制和保存录音数据。
 */
public class AudioRecordManager {
	public static final String TAG = "AudioRecordManager";

	//每秒的样本数，8KHz
	public static final int SAMPLE_RATE = 8000; 
	//声道数
	public static final int CHANNEL = 1;
	//每个样本的位数
	public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	//音频录制源，这里设置为麦克风
	public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	
	/**
	 * Optional listener, called from the reader thread once per buffer read, so it runs off the
	 * caller's thread.
	 */
	private VolumeCallback volumeCallback;
	
	
	private AudioRecord audioRecord;

	/**
	 * Guards the read call so that release cannot null audioRecord between the state check and the
	 * read.
	 */
	private Object lock = new Object();
	
	//录音所产生音频数据的字节缓存数据流
	private ByteArrayOutputStream audioMemoryStream;
	
	//最小录制缓存,运用AudioRecord录制音频必须指定录制缓存区
	private int bufferSize;
	
	/**
	 * Monitor for the double-checked creation in getInstance.
	 */
	private static final Object synchObject = new Object();
	
	private AudioRecordManager(){
		//初始化字节缓存数据流 ，512KB
		audioMemoryStream = new ByteArrayOutputStream(0x80000);
		//初始化缓存区大小
		bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, AUDIO_FORMAT);
		audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL, AUDIO_FORMAT, bufferSize);
	}
	
	/**
	 * 获取 AudioRecord 唯一实例
	 */
	public static AudioRecordManager getInstance(){
		// The outer test skips locking once the instance is built. The inner test stops two
		// threads that both saw null from each building a recorder.
		if (instance == null){
			synchronized (synchObject) {
				if (instance == null){
					instance = new AudioRecordManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 检查 AudioRecord 是否已经初始化完成
	 */
	public boolean isInitialized(){
		return audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}
	
	/**
	 * 获取最小缓存值
	 */
	public int getMinBufferSize() {
		return bufferSize;
	}

	/**
	 * 设置音量监听
	 */
	public void setVolumeCallback(VolumeCallback volumeCallback) {
		this.volumeCallback = volumeCallback;
	}

	/**
	 * 开始录制音频信号，如果录制已经开始，则不执行
	 */
	public boolean start(){
		boolean recordStarted = false;
		/**检查初始化状态，未初始化则不录制 */
		if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED){
			Console.i(TAG, "AudioRecord 实例初始化状态异常.");
		}else
		/**检查录制状态，如果已经是录制状态，则什么都不做 */
		if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
			Console.i(TAG, "AudioRecord 实例正在录音.");
		}else{
			//清除录音数据
			audioMemoryStream.reset();
			/**开启录制*/
			try {
				// A failure here is only logged. The reader thread then ends after its first pass,
				// because the recorder never reaches the recording state, and start still returns
				// true.
				audioRecord.startRecording();
			} catch (Exception e){
				Console.printStackTrace(e);
			}

			/** 开启读取录制数据的线程 */
			readRecordingData();
			recordStarted = true;
		}
		
		return recordStarted;
		
		
	}
	
	/**
	 * 停止录制音频信号，如果录制已经停止，则不执行
	 */
	public boolean stop(){
		boolean recordStopped = false;
		if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED){
			Console.i(TAG, "AudioRecord 实例初始化状态异常.");
		}else
		/**检查录制状态，如果已经是录制状态，则停止 */
		if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
			try {
				audioRecord.stop();
				audioMemoryStream.close();
			} catch (IOException e) {
				Console.printStackTrace(e);
			} catch (IllegalStateException e){
				Console.printStackTrace(e);
			}catch (Exception e){
				Console.printStackTrace(e);
			}
			Console.i(TAG, "AudioRecord 实例停止录音.");
			// True only when recording was actually in progress; an idle or uninitialized recorder
			// returns false.
			recordStopped = true;
		}
		return recordStopped;
	}
	
	/**
	 * 清空音频字节缓存大小
	 */
	public void clear(){
		audioMemoryStream.reset();
	}
	
	/**
	 * Stops recording first, so the reader loop sees a non-recording state. It then releases the
	 * recorder under lock, so a read already in progress finishes before the recorder goes away.
	 */
	public synchronized void release(){
		/**如果已经初始化，则需要释放资源*/
		if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED){
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
				audioRecord.stop();
			}
			
			synchronized (lock) {
				audioRecord.release();
				audioRecord = null;
			}
			// The next getInstance builds a new recorder instead of returning this released one.
			instance = null;
			
			//清除录音数据
			try {
				audioMemoryStream.reset();
				audioMemoryStream.close();
			} catch (IOException e) {
				Console.printStackTrace(e);
			}
		}
	}
	
	/**
	 * 获取字节缓存数据长度
	 */
	public int getAudioSize(){
		return audioMemoryStream.size();
	}
	
	public ByteArrayOutputStream getAudioOutputStream(){
		return audioMemoryStream;
	}
	
	/**
	 * 获取字节缓存数据
	 */
	public byte[] getAudioByteArray(){
		return audioMemoryStream.toByteArray();
	}
	
	/**
	 * 获取字节缓存数据
	 * @param offset 数据偏移量
	 */
	public byte[] getAudioByteArray(int offset){
		// The length comes from a single size() reading, so bytes written after this point are not
		// included.
		int size = audioMemoryStream.size();
		return getAudioByteArray(offset, size - offset);
	}
	
	/**
	 * 获取字节缓存数据
	 * @param offset 数据偏移量
	 * @param len 数据长度
	 */
	public byte[] getAudioByteArray(int offset, int len){
		int size = audioMemoryStream.size();
		byte[] aud = null;
		// Returns null unless the whole range lies inside the data already recorded. For example,
		// with 20000 bytes stored, offset 16384 and len 16384 end at 32768 > 20000, so the caller
		// gets null and must wait.
		if (offset >= 0 && len >= 0 && offset + len <= size ){
			// toByteArray copies the whole stream, and only the requested range is then copied
			// out.
			byte[] buff = audioMemoryStream.toByteArray();
			aud = new byte[len];
			System.arraycopy(buff, offset, aud, 0, len);
		}
		return aud;
	}
	
	/**
	 * 录音线程 
	 */
	private void readRecordingData() {
		if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED){
			return;
		}
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Console.i(TAG, "AudioRecord Reader 线程开始执行.");
				int numRead = 0;
				int bufferRead = bufferSize;
				byte[] readBuffer = new byte[bufferRead];
				try {
					do {
						synchronized (lock){
							// Re-checks the state inside the lock, since release may have set the
							// recorder to null.
							if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
								numRead = audioRecord.read(readBuffer, 0, bufferRead);
							}
						}
						if (numRead > 0 ){
									audioMemoryStream.write(readBuffer, 0, numRead);
									if(volumeCallback != null) {
										// The volume is taken over the whole readBuffer, not just
										// the numRead bytes filled on this pass.
										volumeCallback.volumeEvent(calculateVolume(readBuffer));	
									}
						}
						} while (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
				} catch (Exception e){
					Console.printStackTrace(e);
				} finally {
					try {
						audioMemoryStream.close();
					} catch (IOException e) {
						Console.printStackTrace(e);
					}
					Console.i(TAG, "AudioRecord Reader 线程结束退出.");
				}
			}
		});
		
		thread.setName("AudioRecord Reader");
		thread.start();
	}
	

	/**
	 * 静态唯一对象
	 */
	private static AudioRecordManager instance;

	/** 
     * 计算这段采样数据的音量 
     * @param buffer 采样所得音频片段 
     * @return 样本绝对值的平均值
     */  
    public int calculateVolume(byte[] buffer) {  
    	// Averages the absolute value of each byte on its own, so the low and high bytes of each
    	// 16-bit sample both count. For example, {-4, 2} gives (4+2)/2 = 3. An empty buffer throws
    	// ArithmeticException from the division.
    	int sum = 0; //total value  
        int l = buffer.length; 
        for(int i = 0; i < l; i ++) { //calculate the total value  
        	sum += Math.abs(buffer[i]);
        }
        return sum / l;  
    }  
    
    /**
     * 计算这段采样缓存数据的平方和 
     * @param buf 采样所得音频片段
     * @return 平方和
     */
    public int calculate(byte[] buf) {
    	// Sums each byte squared; for example, {3, -4} gives 9 + 16 = 25.
    	int sum = 0;
        for (int i : buf) {
            sum += i * i;
        }
        return sum;
    }
	
	/**
	 * A class with an empty default method, so subclasses override volumeEvent only when they need
	 * it.
	 */
	public static class VolumeCallback {
		public void volumeEvent(int volume) {
		}
	}
	

}
