/*
 * Handle that can also report which handling types it subscribes to.
 */
package com.velrotro.spocket.xmessage;

import com.velrotro.spocket.global.IHandle;

public interface XMailBox extends IHandle{
	XSubscribe getXSubscribe();
}
