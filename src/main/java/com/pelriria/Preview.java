package com.pelriria;

import java.io.IOException;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// Camera preview shown by the capture screens; the screens take the picture and release the camera.
class Preview extends SurfaceView implements SurfaceHolder.Callback {

	public Camera camera;
	private int cameraId;

	Preview(Context context, int cameraId) {
		super(context);
		this.cameraId = cameraId;
		camera = Camera.open(cameraId);
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			startPreview(holder);
		} catch (RuntimeException e) {
			// the screen released the camera when it paused: open it again
			camera = Camera.open(cameraId);
			startPreview(holder);
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e("Preview", "Error setting camera preview", e);
		}
		camera.startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
