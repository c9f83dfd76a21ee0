// Stand-in for a Google Maps marker icon: the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
