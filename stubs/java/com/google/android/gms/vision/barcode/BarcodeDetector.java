// Stand-in for Google Play services' BarcodeDetector (com.google.android.gms.vision.barcode). The
// decoding is real: it is handed on to ZXing, limited to the formats asked for.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes QR codes in each frame with ZXing and returns their texts, keyed by result order. Unlike
 * Play services, where formats 0 means all formats, this stub finds nothing unless QR_CODE is set,
 * and it decodes no other format.
 */
public class BarcodeDetector extends Detector<Barcode> {

	private final int formats;

	private BarcodeDetector(int formats) {
		this.formats = formats;
	}

	@Override
	protected SparseArray<Barcode> detect(BufferedImage frame) {
		SparseArray<Barcode> found = new SparseArray<Barcode>();
		if ((formats & Barcode.QR_CODE) == 0) {
			return found;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = frame.getRGB(0, 0, width, height, null, 0, width);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result[] results = new QRCodeMultiReader().decodeMultiple(bitmap, hints);
			for (int i = 0; i < results.length; i++) {
				if (results[i].getBarcodeFormat() == BarcodeFormat.QR_CODE) {
					found.append(i, new Barcode(results[i].getText()));
				}
			}
		} catch (NotFoundException e) {
			// no code in this frame
		}
		return found;
	}

	public static class Builder {
		private int formats;

		public Builder(Context context) {
		}

		public Builder setBarcodeFormats(int formats) {
			this.formats = formats;
			return this;
		}

		public BarcodeDetector build() {
			return new BarcodeDetector(formats);
		}
	}
}
