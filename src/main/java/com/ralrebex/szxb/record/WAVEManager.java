/*
 * Builds a 44-byte RIFF/WAVE header for 16-bit PCM and prepends it to a raw audio block, so each
 * uploaded slice is a standalone WAV file. Every multi-byte field is written little-endian.
 */
package com.ralrebex.szxb.record;

import com.ralrebex.szxb.debug.Console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 该类用于为音频数据块添加wav头信息
 */
public class WAVEManager {
	
	private WAVEManager(){}
	
	/**
	 * 获取wav头节点数据
	 * @param len 音频数据长度 
	 * @param totalLen wav文件大小减去8字节
	 * @param mSampleRate 每秒的样本数
	 * @param mChannelCount 声道数 单声道取值为1
	 * @param RSB 字节率
	 * @return 44字节的wav头
	 */
	public static byte[] generateHeadData(long len, long totalLen, long mSampleRate, 
			int mChannelCount, long RSB){
		byte[] head = new byte[44];
		
		head[0] = 'R'; // RIFF/WAVE header
		head[1] = 'I';
		head[2] = 'F';
		head[3] = 'F';
		// Little-endian order puts the lowest byte first, and each shift takes the next 8 bits.
		// For example, 16420 = 0x4024 gives 0x24, 0x40, 0, 0.
		head[4] = (byte) (totalLen & 0xff);
		head[5] = (byte) ((totalLen >> 8) & 0xff);
		head[6] = (byte) ((totalLen >> 16) & 0xff);
		head[7] = (byte) ((totalLen >> 24) & 0xff);
		head[8] = 'W';
		head[9] = 'A';
		head[10] = 'V';
		head[11] = 'E';
		head[12] = 'f'; // 'fmt ' chunk
		head[13] = 'm';
		head[14] = 't';
		head[15] = ' ';
		head[16] = 16; // 4 bytes: size of 'fmt ' chunk
		head[17] = 0;
		head[18] = 0;
		head[19] = 0;
		head[20] = 1; // format = 1
		head[21] = 0;
		head[22] = (byte) mChannelCount;   // 声道数
		head[23] = 0;
		head[24] = (byte) (mSampleRate & 0xff);
		head[25] = (byte) ((mSampleRate >> 8) & 0xff);
		head[26] = (byte) ((mSampleRate >> 16) & 0xff);
		head[27] = (byte) ((mSampleRate >> 24) & 0xff);
		head[28] = (byte) (RSB & 0xff); // 字节率 = 采样率*PCM编码的精度*声道数/8
		head[29] = (byte) ((RSB >> 8) & 0xff);
		head[30] = (byte) ((RSB >> 16) & 0xff);
		head[31] = (byte) ((RSB >> 24) & 0xff);
		// Fixed at 2 bytes per frame and 16 bits per sample, which fits the mono 16-bit PCM that
		// addWAVEHead passes in.
		head[32] = 2; // block align
		head[33] = 0;
		head[34] = 16; // bits per sample
		head[35] = 0;
		head[36] = 'd';
		head[37] = 'a';
		head[38] = 't';
		head[39] = 'a';
		head[40] = (byte) (len & 0xff);
		head[41] = (byte) ((len >> 8) & 0xff);
		head[42] = (byte) ((len >> 16) & 0xff);
		head[43] = (byte) ((len >> 24) & 0xff);
		
		return head;
	}
	
	/**
	 * 为音频数据添加wav头
	 * @param body 音频数据
	 * @return 添加wav头信息后的音频数据，wav头为44字节
	 */
	public static byte[] addWAVEHead(byte[] body){
		int channel = 1; //mono
		long len = body.length;
		long totalLen =  body.length + 36L; //数据长度加上头部剩余的36字节
		long sampleRate = AudioRecordManager.SAMPLE_RATE;
		// 8000 * 16 * 1 / 8 = 16000 bytes per second.
		long rsb = sampleRate * 16 * channel / 8;
		
		byte[] head = generateHeadData(len, totalLen, sampleRate, channel, rsb);

		// The capacity is only a starting size; the stream grows to hold 44 + body.length bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(0x10000);
		try {
			baos.write(head);
			baos.write(body);
			baos.flush();
			baos.close();
		} catch (IOException e) {
			Console.printStackTrace(e);
			try{
	    		baos.close();
	    	}catch(IOException ioe){
	    		Console.printStackTrace(ioe);
	    	}
	    	// null tells IdentifyThread to stop uploading and report 202.
	    	return null;
	    }
		
		byte[] data = baos.toByteArray();
		
		return data;
	}
}
