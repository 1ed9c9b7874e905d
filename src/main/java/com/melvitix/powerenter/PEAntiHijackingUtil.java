/*
 * Reports whether a process named exactly as this app's package is currently listed as foreground.
 * PEKbdActivity calls it from onPause to warn when another app has covered the keyboard. A null
 * process list counts as not foreground.
 */
package com.melvitix.powerenter;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 防劫持检测：安全键盘界面暂停时，判断本应用是否仍在前台
 */
public class PEAntiHijackingUtil {
	private ActivityManager activityManager;

	public PEAntiHijackingUtil(Context context) {
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * @return true:本应用仍在前台; false:其它应用已覆盖在安全键盘之上
	 */
	public boolean checkActivity(Context context) {
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Both conditions must hold. A package process that is only visible, or a foreground
			// process under another name, does not count.
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
