// Stand-in for Google Play services' Vision API (com.google.android.gms.vision.Detector), which no
// registry here serves. Only what the app calls, plus the frame hand-off that CameraSource uses.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.awt.image.BufferedImage;

/**
 * Finds items of type T in camera frames and hands each frame's findings to its processor.
 */
public abstract class Detector<T> {

	private Processor<T> processor;

	public void setProcessor(Processor<T> processor) {
		this.processor = processor;
	}

	public void release() {
		if (processor != null) {
			processor.release();
		}
		processor = null;
	}

	/**
	 * The items found in one frame, keyed by their order in it.
	 */
	protected abstract SparseArray<T> detect(BufferedImage frame);

	/**
	 * Called by CameraSource on its own thread for every frame.
	 */
	void receiveFrame(BufferedImage frame) {
		Processor<T> p = processor;
		if (p != null) {
			p.receiveDetections(new Detections<T>(detect(frame)));
		}
	}

	public interface Processor<T> {
		void release();

		void receiveDetections(Detections<T> detections);
	}

	public static class Detections<T> {
		private final SparseArray<T> detectedItems;

		Detections(SparseArray<T> detectedItems) {
			this.detectedItems = detectedItems;
		}

		public SparseArray<T> getDetectedItems() {
			return detectedItems;
		}
	}
}
