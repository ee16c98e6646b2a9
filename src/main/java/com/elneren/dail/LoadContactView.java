/*
 * Holds a MaxVoipDialPanel and calls findById, then boundEvents, from its constructor; both
 * methods are empty.
 */
package com.elneren.dail;

import com.elneren.app.call.MaxVoipDialPanel;

public class LoadContactView {
	private MaxVoipDialPanel main;

	public LoadContactView(MaxVoipDialPanel main) {
		this.main = main;
		findById();
		boundEvents();
	}
	
	private void findById() {
	}

	private void boundEvents() {
	}
}
