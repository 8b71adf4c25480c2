package com.tc.logic;

/**
 * The city data's last update as the update service reports it.
 */
public class CGLastUpdateData {
	/**
	 * Plain holder. Nothing here fills or checks these values.
	 */
	public int lastUpdate;
	public int updateTime;
}
