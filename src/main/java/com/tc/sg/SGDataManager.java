/*
 * Static registry of loaded SGData, shared by every activity in the process and searched by SG_ID.
 * pause and play stop or resume each entry's MY_AUDIO player.
 */
package com.tc.sg;

import java.util.ArrayList;
import java.util.List;

/**
 * SGData 管理
 * 
 */
public class SGDataManager {
	private static final String TAG = SGDataManager.class.getSimpleName();
	private static List<SGData> sgDatas = new ArrayList<SGData>();

	public static SGData getSGData(int sgId) {
		SGData sgData = null;

		// Scans the whole list, so with duplicate ids the last match wins; returns null when none
		// match.
		for (int i = 0; i < sgDatas.size(); i++) {
			if (sgId == sgDatas.get(i).SG_ID) {
				sgData = sgDatas.get(i);
			}
		}

		return sgData;
	}

	public static void pause() {
		if (sgDatas == null || sgDatas.size() <= 0)
			return;

		for (int i = 0; i < sgDatas.size(); i++) {
			PoiAudio poiAudio = sgDatas.get(i).MY_AUDIO;
			if (poiAudio != null && poiAudio.isPlaying()) {
				poiAudio.pause();
			}
		}
	}

	public static void play() {
		if (sgDatas == null || sgDatas.size() <= 0)
			return;

		for (int i = 0; i < sgDatas.size(); i++) {
			PoiAudio poiAudio = sgDatas.get(i).MY_AUDIO;
			if (poiAudio != null && !poiAudio.isPlaying()) {
				poiAudio.start();
			}
		}
	}

	/**
	 * 添加一个SGData
	 */
	public static void addSGData(SGData sgData) {
		// Duplicates are not checked.
		sgDatas.add(sgData);
	}

	/**
	 * 移除SG_ID相同的SGData
	 */
	public static void removeSGData(SGData sgData) {
		// Removes only the first entry with a matching id.
		for (int i = 0; i < sgDatas.size(); i++) {
			if (sgData.SG_ID == sgDatas.get(i).SG_ID) {
				sgDatas.remove(i);
				break;
			}
		}
	}
}
