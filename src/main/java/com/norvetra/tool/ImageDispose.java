package com.norvetra.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageDispose {

	/**
	 * Decodes a drawable resource to a Bitmap.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		// Null when the resource can't be decoded as a bitmap.
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
