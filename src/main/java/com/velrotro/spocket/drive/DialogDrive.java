/*
 * Handler that shows each received message's data text in an alert dialog. Pressing the confirm
 * button turns the same mailer into a Response carrying "callback" data, sends it back through
 * XSendEngine and closes the dialog. Its address is built from its own class name.
 */
package com.velrotro.spocket.drive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velrotro.spocket.global.IHandle;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xdata.XDialogData;
import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

public class DialogDrive implements IHandle {
	Context ctx;
	
	public DialogDrive(Context ctx) {
		this.ctx = ctx;
	}
	
	@Override
	public void receivedMail(final XMailer message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(message.getDataPackage().getData().toString())
				.setTitle("OK")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						XDialogData dialogData = new XDialogData("callback");
						// The received mailer object itself is changed and resent rather than
						// replaced by a new one.
						message.setMessageType(XMessageType.Response);
						message.setDataPackage(dialogData);
						XSendEngine.getInstance().sendMessage(message);
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public XAddress getXAddress() {
		return XAddress.createAddressInfo(DialogDrive.class.getName());
	}

}
