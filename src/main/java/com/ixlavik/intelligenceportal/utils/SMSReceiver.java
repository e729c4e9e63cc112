/*
 * Watches incoming SMS broadcasts and picks out messages whose sender equals the number stored in
 * app resources. For each match it stores the body in a shared constant and broadcasts an
 * "SMSAction" intent; messages from any other sender are ignored.
 */
package com.ixlavik.intelligenceportal.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.telephony.SmsMessage;
import android.util.Log;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;

public class SMSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

			// The raw PDUs arrive as an Object array; each element is cast to a byte array and
			// parsed into one SmsMessage.
			Object[] pdusObj = (Object[]) intent.getSerializableExtra("pdus");

			byte[][] pdus = new byte[pdusObj.length][];
			for (int i = 0; i < pdusObj.length; i++) {
				pdus[i] = (byte[]) pdusObj[i];
			}

			byte[][] pduObjs = new byte[pdus.length][];

			SmsMessage[] messages = new SmsMessage[pduObjs.length];
			for (int i = 0; i < pduObjs.length; i++) {
				pduObjs[i] = pdus[i];
				messages[i] = SmsMessage
						.createFromPdu((byte[]) (pduObjs[i]));
			}

			for (SmsMessage currentMessage : messages) {
				Resources resource = context.getResources();
				String numberStr = resource.getString(R.string.smsphonenumber);

				String originatingAddress = currentMessage
						.getOriginatingAddress();
				// Exact string match, so the same number written in another form, such as with a
				// country prefix, does not match.
				if (numberStr.equals(originatingAddress)) {
					Log.i("SMSReceiver", currentMessage
							.getOriginatingAddress()
							+ " : "
							+ currentMessage.getDisplayOriginatingAddress()
							+ " : "
							+ currentMessage.getTimestampMillis());
					String displayMessageBody = currentMessage
							.getDisplayMessageBody();
					// The body travels through a static field, not the intent, so SMSAction
					// receivers must read it there; a later matching message overwrites it.
					AppConstants.smsContent = displayMessageBody;

					context.sendBroadcast(new Intent("SMSAction"));
				}
			}
		}
	}
}
