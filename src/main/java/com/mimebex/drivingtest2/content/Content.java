/*
 * Callbacks each state class here implements, bound to a DashBoard by Init.
 */
package com.mimebex.drivingtest2.content;

import com.mimebex.drivingtest2.DashBoard;

public interface Content {
	void Init(DashBoard _dashboard);
	void Destroy();
	String GetTitleImg();
	void OnClickImg();
	void Control();
	void SoundPlay();
}
