package com.melvora.mobile.common;

/**
 * Implemented by the activity that hosts a route map: the map asks it to collapse (0) or expand (1)
 * its prediction panel, and hands it the predictions of a stop tapped on the map as JSON.
 */
public interface MapCommunicator {
	void showHide(int requestCode);

	void updateData(String data);
}
