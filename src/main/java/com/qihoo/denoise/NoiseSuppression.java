package com.qihoo.denoise;

public class NoiseSuppression {
	/**
	 * 0 means there is no native instance. Every call except frameSize checks this and returns
	 * false without calling native code.
	 */
	private int mHandle = 0;

	static {
		System.loadLibrary("qihoospeech");
	}

	private static native int nCreate();

	/**
	 * 释放降噪
	 * 
	 * @param handle
	 *            句柄
	 * @return <0代表失败 0代表成功
	 */
	private static native int nFree(int handle);

	/**
	 * 初始降噪
	 * 
	 * @param handle
	 *            句柄
	 * @param rate
	 *            采样率 16000
	 * @return <0代表失败 0代表成功
	 */
	private static native int nInit(int handle, int rate);

	/**
	 * 设置降噪
	 * 
	 * @param handle
	 *            句柄
	 * @param mode
	 *            模式
	 * @return <0代表失败 0代表成功
	 */
	private static native int nSetPolicy(int handle, int mode);

	/**
	 * 降噪处理
	 * 
	 * @param handle
	 *            句柄
	 * @param src
	 *            原信号
	 * @param dst
	 *            降噪后的信号
	 * @return <0代表失败 0代表成功
	 */
	private static native int nProcess(int handle, short[] src, short[] dst);

	/**
	 * 取得一帧的大小
	 * 
	 * @param handle
	 *            句柄
	 * @return >0 代表帧大小
	 */
	private static native int nFrameSize(int handle);

	/**
	 * 创建降噪
	 * 
	 * @return true 代表成功
	 */
	public final boolean create() {
		boolean result = false;
		this.mHandle = nCreate();
		// -1 is the only failure value checked. On failure the handle is reset to 0, so later
		// calls do nothing.
		if (-1 == this.mHandle)
			this.mHandle = 0;
		else
			result = true;
		return result;
	}

	/**
	 * 销毁降噪
	 * 
	 * @return true 代表成功
	 */
	public final boolean destroy() {
		boolean result = true;
		// Calling destroy twice is harmless: after a successful free the handle is 0 and destroy
		// returns true. A failed free keeps the handle so it can be retried.
		if (0 != this.mHandle)
			if (-1 == nFree(this.mHandle))
				result = false;
			else
				this.mHandle = 0;
		return result;
	}

	/**
	 * 初始化采样率
	 * 
	 * @param rate
	 *            采样率
	 * @return true 代表成功
	 */
	public final boolean init(int rate) {
		boolean result = false;
		if (0 != this.mHandle)
			if (-1 != nInit(this.mHandle, 0x3e80 /* 16000 */))
				result = true;
		return result;
	}

	/**
	 * 设置
	 * 
	 * @param mode
	 *            模式
	 * @return true 代表成功
	 */
	public final boolean setPolicy(int mode) {
		boolean result = false;
		if (0 != this.mHandle)
			if (-1 != nSetPolicy(this.mHandle, 0x1))
				result = true;
		return result;
	}

	/**
	 * 去除噪声
	 * 
	 * @param src
	 *            原音频数据
	 * @param dst
	 *            去除后的音频数据
	 * @return true 代表成功
	 */
	public final boolean process(short[] src, short[] dst) {
		boolean result = false;
		if (0 != this.mHandle)
			if (-1 != nProcess(this.mHandle, src, dst))
				result = true;
		return result;
	}

	/**
	 * 取得一帧的大小
	 * 
	 * @return <0 代表失败，>0代表帧大小
	 */
	public final int frameSize() {
		// This call does not check the handle, so with no instance the native call receives 0.
		return nFrameSize(this.mHandle);
	}
}
