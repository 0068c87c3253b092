/*
 * Builds the standard 44-byte RIFF/WAVE header for 16 kHz, mono, 16-bit PCM. Its input is the
 * total length of a file whose first 44 bytes make up the header. Multi-byte fields are written
 * little-endian by shifting and masking.
 */
package com.android.notes.noteseditor;

public class WavHeader {
	private long dataLength;

	WavHeader(long length){
		dataLength = length;
	}

	public byte[] getHeader(){
		// Example: a 32044-byte file gives 32000 data bytes and a RIFF size of 32036, which is the
		// file minus the 8-byte RIFF tag and size field.
		long audioLength = dataLength - 44L;
		long fileLength = audioLength + 36L;

		// 16kHz采样率、单声道、16位
		return buildHeader(audioLength, fileLength, 16000L,
						   1,
						   16 * 16000L * 1 / 8L,
						   (byte) 16);
	}

	/**
	 * Each 32-bit field keeps only the low 32 bits of its long. The byte rate is 16 × 16000 × 1 /
	 * 8 = 32000 per second, which matches the 32 bytes per ms used by getRecordDuration.
	 */
	private byte[] buildHeader(long totalAudioLength, long totalDataLength, long longSampleRate,
							  int channels, long byteRate, byte bit){
		byte[] header = new byte[44];

		header[0] = 'R';  // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		header[4] = (byte) (totalDataLength & 0xff);//数据大小
		header[5] = (byte) ((totalDataLength >> 8) & 0xff);
		header[6] = (byte) ((totalDataLength >> 16) & 0xff);
		header[7] = (byte) ((totalDataLength >> 24) & 0xff);
		header[8] = 'W'; // WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		header[12] = 'f'; // 'fmt ' 格式标志
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		header[16] = 0x10; //Size of the fmt chunk(PCM为16byte)
		header[17] = 0x00; // 4 bytes: size of 'fmt ' chunk
		header[18] = 0x00;
		header[19] = 0x00;
		header[20] = 0x01;//AudioFormat 表示音频数据格式，如果不为1，则表示用某种压缩编码格式压过
		header[21] = 0x00;
		header[22] = (byte) channels;  //NumChannels 表示声道数目。1表示单声道，2表示双声道或者立体声
		header[23] = 0x00;
		header[24] = (byte) (longSampleRate & 0xff); //SampleRate 表示采样频率
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		header[28] = (byte) (byteRate & 0xff);//ByteRate
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		// Block align is channels times bytes per sample, here 1 × 2 = 2.
		header[32] = (byte) (channels * (bit / 8));  // block align
		header[33] = 0x00;
		header[34] = bit;  // bits per sample 表示量化比特数，常用的有8位，16位
		header[35] = 0x00;
		//data 块: 也即音频数据大小
		header[36] = 'd'; // data
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (totalAudioLength & 0xff); //数据大小
		header[41] = (byte) ((totalAudioLength >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLength >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLength >> 24) & 0xff);

		return header;
	}

}
