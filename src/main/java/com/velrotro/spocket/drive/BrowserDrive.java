/*
 * Opens a URL in an external activity through an ACTION_VIEW intent; it ignores incoming mail and
 * is addressed by its class name.
 */
package com.velrotro.spocket.drive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velrotro.spocket.drive.inter.IBrowserDrive;
import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;

public class BrowserDrive implements IBrowserDrive {

	private Context ctx;

	public BrowserDrive(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void receivedMail(XMailer message) {
	}

	@Override
	public XAddress getXAddress() {
		return XAddress.createAddressInfo(this.getClass().getName());
	}

	@Override
	public void browse(String url) {
		// Opens the URL in the phone's browser.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Without NEW_TASK, starting an activity from a context that is not an Activity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

}
