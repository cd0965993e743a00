/*
 * Loads an image file scaled down by a power of two so that neither side exceeds 1000 pixels. It
 * reads the file twice: once for its bounds only, then once to decode.
 */
package com.valritia.wuliuke.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩
 */
public class Bimp {

	// 压缩后图片的最大边长
	private static final int MAX_SIZE = 1000;

	/**
	 * 按2的倍数缩小读取图片，使宽高都不超过MAX_SIZE
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		// 先只读取图片的宽高
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Example: for a 4000x3000 image, 4000>>1 = 2000 and 4000>>2 = 1000, so i = 2 and
		// inSampleSize = 4, which decodes to about 1000x750.
		while ((options.outWidth >> i) > MAX_SIZE
				|| (options.outHeight >> i) > MAX_SIZE) {
			i++;
		}
		// 按计算出的比例读取图片
		in = new BufferedInputStream(new FileInputStream(path));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
