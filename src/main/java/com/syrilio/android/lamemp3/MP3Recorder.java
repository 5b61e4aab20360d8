/*
 * Records 16-bit mono microphone audio on a background thread and encodes it to MP3 through native
 * LAME calls, writing a file named by the current time under the record directory. startRecording
 * launches the thread; stopRecording only clears the flag the loop checks each pass, after which
 * the thread flushes the encoder, closes the file and the native encoder. Status goes to the
 * optional Handler as codes: 1 started, 2 finished, 3 and 4 pause entered and left, and -1 to -7
 * for failures at each stage.
 */
package com.syrilio.android.lamemp3;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.syrilio.android.client.config.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
	// 加载C库
	static {
		System.loadLibrary("mp3lame");
	}

	private String outputPath = null; // mp3音频文件的输出路径
	private int sampleRate = 0; // 采样率,Hz
	/**
	 * Volatile because stopRecording writes it on the caller's thread while the recording loop
	 * reads it on the worker thread.
	 */
	private volatile boolean recording = false; // 录音状态
	private boolean paused = false;
	private Handler handler = null; // 该Handler用于接收录音状态
	private int volume;

	// 初始化编码器
	public static void initEncoder(int inSampleRate, int outChannel,
			int outSampleRate, int outBitrate) {
		// Quality is fixed at 7 for every caller.
		init(inSampleRate, outChannel, outSampleRate, outBitrate, 7);
	}

	public MP3Recorder() {
		sampleRate = 8000;
	}

	public void startRecording() {
		// Ignored while a recording is in progress.
		if (recording) {
			return;
		}
		// Set before the thread starts, so a second call made before the worker runs still returns
		// early.
		recording = true;
		new Thread() {
			@Override
			public void run() {

				// 需要存放录音文件的目录
				String recorderPath = StoragePaths.recordDir;
				File dir = new File(recorderPath);
				if (!dir.exists()) { // 如果目录不存在,创建它
					dir.mkdirs();
				}
				// Assigned on the worker thread, so getOutputPath can still return null or the
				// previous path just after startRecording returns.
				outputPath = recorderPath + File.separator
						+ System.currentTimeMillis() + ".mp3";

				// 提升线程优先级
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

				int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				// A negative size means the device rejects this rate and format; reported as -1.
				if (bufferSize < 0) {
					if (handler != null) {
						handler.sendEmptyMessage(-1);
					}
					recording = false;
					return;
				}

				AudioRecord audioRecord = new AudioRecord(
						MediaRecorder.AudioSource.MIC, sampleRate,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
				// 8000 * 2 * 1 * 5 = 80000 shorts; each read asks for at most bufferSize samples.
				short[] pcmBuffer = new short[sampleRate * (16 / 8) * 1 * 5];
				// 7200 + 80000 * 2 * 1.25 = 207200 bytes of room for each encode or flush call.
				byte[] mp3Buffer = new byte[(int) (7200 + (pcmBuffer.length * 2 * 1.25))];

				FileOutputStream output;
				try {
					output = new FileOutputStream(new File(outputPath));
				} catch (FileNotFoundException e) {
					audioRecord.release();
					if (handler != null) {
						handler.sendEmptyMessage(-2);
					}
					recording = false;
					return;
				}

				// 初始化编码器 1通道,单声道
				initEncoder(sampleRate, 1, sampleRate, 32);

				paused = false;
				try {
					try {
						// On failure the method returns from inside the outer try, so the outer
						// finally still closes the encoder and clears the flag, but message 2 is
						// not sent.
						audioRecord.startRecording();
					} catch (IllegalStateException e) {
						audioRecord.release();
						try {
							output.close();
						} catch (IOException ignored) {
						}
						if (handler != null) {
							handler.sendEmptyMessage(-3);
						}
						return;
					}

					try {
						if (handler != null) {
							handler.sendEmptyMessage(1);
						}
						boolean isPause = false;
						while (recording) {
							// 暂停

							if (paused) {
								// Each pause transition is announced once: 3 on entering, 4 on
								// leaving; while paused the loop spins without reading.
								if (!isPause) {
									isPause = true;
									handler.sendEmptyMessage(3); // 进入暂停状态
								}
								continue;
							} else {
								if (isPause) {
									handler.sendEmptyMessage(4); // 已退出暂停状态
									isPause = false;
								}
							}
							// Returns the number of shorts read, or a negative error code.
							int read = audioRecord.read(pcmBuffer, 0, bufferSize);
							volume = calculateVolume(read, pcmBuffer);
							if (read < 0) {
								if (handler != null) {
									handler.sendEmptyMessage(-4);
								}
								break;
							} else if (read == 0) {
								;
							} else {
								// 编码
								int result = encode(pcmBuffer, pcmBuffer, read,
										mp3Buffer);

								// The result is the byte count written into mp3Buffer; 0 means the
								// encoder kept the samples for a later frame.
								if (result < 0) {
									if (handler != null) {
										handler.sendEmptyMessage(-5);
									}
									break;
								} else if (result == 0) {
									;
								} else {
									try {
										output.write(mp3Buffer, 0, result);
									} catch (IOException e) {
										if (handler != null) {
											handler.sendEmptyMessage(-6);
										}
										break;
									}
								}
							}
						}

						// Emits the frames still buffered in the encoder; a negative result
						// reports -5.
						int flushResult = flush(mp3Buffer); // 将MP3结尾信息写入buffer中
						if (flushResult < 0) {
							if (handler != null) {
								handler.sendEmptyMessage(-5);
							}
						}
						if (flushResult != 0) {
							try {
								output.write(mp3Buffer, 0, flushResult);
							} catch (IOException e) {
								if (handler != null) {
									handler.sendEmptyMessage(-6);
								}
							}
						}
						try {
							output.close();
						} catch (IOException e) {
							if (handler != null) {
								handler.sendEmptyMessage(-7);
							}
						}
					} finally {
						// Runs even when the loop ended through an error break.
						audioRecord.stop();
						audioRecord.release();
					}
				} finally {
					// Runs on every exit after the file was opened, so the native encoder is
					// closed and the flag cleared before message 2 goes out.
					close();
					recording = false;

				}

				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Returns 1 when not recording or on any exception. The sum covers the samples read and is
	 * divided by read. For example, a mean of 10000 gives log10 4, then 40 / 10 - 1 = 3.
	 */
	public int calculateVolume(int read, short[] data) {
		if (!recording) {
			return 1;
		}
		long sum = 0;
		try {
			for (int i = 0; i < read; i++) {
				// The square is taken as an int; the largest, 32768 * 32768 = 1073741824, still
				// fits.
				sum += data[i] * data[i];
			}
			// A read of 0 gives 0.0 / 0 = NaN, which casts to 0, so the result is 0 / 10 - 1 = -1.
			double amplitude = (double) sum / read;
			return (int) (Math.log10(amplitude) * 10)/10 - 1;
		} catch (Exception e) {
			return 1;
		}

	}

	public void stopRecording() {
		// Returns at once; the worker finishes its current pass and later sends message 2.
		recording = false;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 初始化LAME
	 * 
	 * @param inChannelNum
	 *            输入声道数
	 * @param outSampleRate
	 *            输出采样率
	 * @param outBitrate
	 *            编码比特率
	 */
	public static native void init(int inSampleRate, int inChannelNum,
			int outSampleRate, int outBitrate, int quality);

	/**
	 * 编码
	 * 
	 * @param bufferLeft
	 *            左声道数据
	 * @param bufferRight
	 *            右声道数据
	 * @param samples
	 *            maximum number of input samples per channel
	 * @param mp3buf
	 *            存放输出MP3数据
	 * @return 存放到mp3buf中的字节数
	 */
	public static native int encode(short[] bufferLeft, short[] bufferRight,
			int samples, byte[] mp3buf);

	/**
	 * 编码结束
	 * 
	 * @param mp3buf
	 *            存放最后的MP3数据
	 * @return 存放到mp3buf中的字节数
	 */
	public static native int flush(byte[] mp3buf);

	/**
	 * 关闭
	 */
	public static native void close();
}
