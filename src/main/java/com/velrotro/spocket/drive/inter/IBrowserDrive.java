/*
 * Contract for a handler that takes part in mail routing and can also be asked to open a URL.
 */
package com.velrotro.spocket.drive.inter;

import com.velrotro.spocket.global.IHandle;

public interface IBrowserDrive extends IHandle {
	public void browse(String url);
}
