package com.bravafen.engagement.adm;

import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * This class should, at a minimum, pass the ADM message intent received from Amazon Device Messaging to
 * the com.amazon.device.messaging.ADMMessageHandlerBase class. In this class, your message handling implementation is performed.
 */
public class ADMReceiver extends ADMMessageReceiver {
	
	public ADMReceiver() {
		// Hands every received ADM intent to ADMMessage, which does the handling.
		super(ADMMessage.class);
	}
}
