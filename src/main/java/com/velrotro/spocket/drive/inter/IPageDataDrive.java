/*
 * Contract for a routed handler that reads and stores string values by key.
 */
package com.velrotro.spocket.drive.inter;

import com.velrotro.spocket.global.IHandle;

public interface IPageDataDrive extends IHandle {
	public String getData(String key);

	public void setData(String key, String value);

}
