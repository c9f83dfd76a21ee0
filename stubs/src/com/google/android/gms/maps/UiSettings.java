// Stand-in for the Google Maps UI settings: keeps the zoom-controls flag.
package com.google.android.gms.maps;

public class UiSettings {

	private boolean zoomControlsEnabled;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
