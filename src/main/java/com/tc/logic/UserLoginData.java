package com.tc.logic;

import android.content.Context;

/**
 * Signs this device in to the guide service for the given application.
 */
public class UserLoginData {
	public static void userLogin(Context context, String application) {
		// The reply, or null on failure, is ignored.
		ServiceRequest.post("usersvcs/login", "application", application, "device",
				ServiceRequest.device(context));
	}
}
