/*
 * Contract for a key-value configuration handler that takes part in mail routing; write, remove
 * and clear report success as a boolean.
 */
package com.velrotro.spocket.drive.inter;

import com.velrotro.spocket.global.IHandle;

public interface IConfigFileDrive extends IHandle {
	
	public String getALL();

	public String read(String key);

	public boolean write(String key, String value);

	public boolean remove(String key);

	public boolean clear();

}
