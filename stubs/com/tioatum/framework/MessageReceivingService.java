// Push stand-in: the Service that push messages would reach. No push service is here, so none arrives.
package com.tioatum.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageReceivingService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
