/*
 * Keys under which handlers are registered and by which data packages choose their handler list.
 */
package com.velrotro.spocket.global;

public enum XHandleType {
	BT, BLE, TCP, HTTP, Dialog,
	Webview, ThirdParty, DB,Gizwits,
	ConfigFile,Sound,Browser,PageData
}
