/*
 * Orders scan results by signal level, strongest first: for levels -40 and -70, compare returns
 * -1, so -40 sorts ahead; equal levels return 0.
 */
package com.ixterio.android.comparator;

import android.net.wifi.ScanResult;

import java.util.Comparator;

public class ScanResultComparator implements Comparator<ScanResult> {

	@Override
	public int compare(ScanResult entity1, ScanResult entity2) {
		int level1 = entity1.level;
		int level2 = entity2.level;
		return level1 < level2 ? 1 : (level1 > level2 ? -1 : 0);
	}
}
