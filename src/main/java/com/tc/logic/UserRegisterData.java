package com.tc.logic;

import android.content.Context;

/**
 * Registers this device with the guide service for the given application.
 */
public class UserRegisterData {
	public static void userRegister(Context context, String application) {
		// The reply, or null on failure, is ignored.
		ServiceRequest.post("usersvcs/register", "application", application, "device",
				ServiceRequest.device(context));
	}
}
