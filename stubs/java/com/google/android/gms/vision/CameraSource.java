// Stand-in for Google Play services' CameraSource (com.google.android.gms.vision). The camera is a
// device and is not rebuilt: this one takes its frame from the picture file named by the system
// property "camera.frame", read when start() is called, and feeds it to the detector every 100 ms
// on a thread of its own, as a camera would, until stop(). With no such property it delivers
// nothing.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {

	private final Detector<?> detector;
	private Thread frames;

	private CameraSource(Detector<?> detector) {
		this.detector = detector;
	}

	public CameraSource start(SurfaceHolder holder) throws IOException {
		String path = System.getProperty("camera.frame");
		if (path == null || "".equals(path)) {
			return this;
		}
		final BufferedImage frame = ImageIO.read(new File(path));
		if (frame == null) {
			throw new IOException("Not a picture: " + path);
		}
		stop();
		frames = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					detector.receiveFrame(frame);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "CameraSource");
		frames.setDaemon(true);
		frames.start();
		return this;
	}

	public void stop() {
		if (frames != null) {
			frames.interrupt();
			frames = null;
		}
	}

	public static class Builder {
		private final Detector<?> detector;

		public Builder(Context context, Detector<?> detector) {
			this.detector = detector;
		}

		/**
		 * A file frame keeps its own size; the request is accepted and has no effect.
		 */
		public Builder setRequestedPreviewSize(int width, int height) {
			return this;
		}

		public CameraSource build() {
			return new CameraSource(detector);
		}
	}
}
