/*
 * Key listener for the server address field. getAcceptedChars limits typed characters to digits
 * and dots, getInputType asks for a decimal number keyboard, and getInstance shares one lazily
 * made instance.
 */
package com.mimebex.drivingtest2.core;

import android.text.InputType;
import android.text.method.NumberKeyListener;

// 서버주소 입력창 : 숫자와 점만 받는다
public class IPAddressKeyListener extends NumberKeyListener {
	private static final char[] ACCEPTED = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.' };
	private static IPAddressKeyListener ip_instance = null;

	public static IPAddressKeyListener getInstance() {
		if (ip_instance == null)
			ip_instance = new IPAddressKeyListener();
		return ip_instance;
	}

	@Override
	protected char[] getAcceptedChars() {
		return ACCEPTED;
	}

	/**
	 * Only characters are filtered; the count and placement of dots are not checked here.
	 */
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}
}
