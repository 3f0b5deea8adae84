/*
 * Formats millisecond durations as zero-padded clock strings: hours:minutes:seconds from a float,
 * or minutes:seconds from a long.
 */
package com.quatenex.nuttywke.android.util;

/**
 * 录制时间工具
 * 
 * 
 */
public class TimeUtil {

	public static String changeFloat2String(float time) {
		long s = (long) (time / 1000 % 60);
		long m = (long) (time / 1000 / 60 % 60);
		// Hours are not wrapped, so 3725000 ms gives 01:02:05.
		long h = (long) (time / 1000 / 60 / 60);
		String strS = null;
		String strM = null;
		String strH = null;
		if (s < 10) {
			strS = "0" + s;
		} else {
			strS = String.valueOf(s);
		}
		if (m < 10) {
			strM = "0" + m;
		} else {
			strM = String.valueOf(m);
		}
		if (h < 10) {
			strH = "0" + h;
		} else {
			strH = String.valueOf(h);
		}
		return strH + ":" + strM + ":" + strS;
	}

	public static String changeLong2String(long time) {
		// Minutes are not folded into hours: 3725000 ms gives 62:05.
		long m = time / 1000 / 60;
		long s = time / 1000 % 60;

		return (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
	}
}
