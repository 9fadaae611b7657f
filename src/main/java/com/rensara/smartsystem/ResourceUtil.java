/*
 * Reads images from the app's assets by file name and wraps them as plain, nine-patch or scaled
 * drawables. All three go through one loader that turns any open or decode failure into null, so
 * each caller must handle a null drawable.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;

// images from the app's assets; null when the image can't be read
public class ResourceUtil {

	public static Drawable getDrawable(Context context, String name) {
		Bitmap bitmap = load(context, name);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	// stretches by its chunk when it carries one (aapt-compiled), else plain
	public static Drawable getNinePatchDrawable(Context context, String name) {
		Bitmap bitmap = load(context, name);
		byte[] chunk = bitmap == null ? null : bitmap.getNinePatchChunk();
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			// The empty Rect gives the nine-patch zero padding.
			return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
		}
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Drawable getScaledDrawable(Context context, String name, int width, int height) {
		Bitmap bitmap = load(context, name);
		// The true flag filters the resize for smoother edges. Width and height are pixels, so a
		// size in dp needs SmartUtils.dpToPx first.
		return bitmap == null ? null : new BitmapDrawable(context.getResources(),
				Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	private static Bitmap load(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			// The stream closes even when decoding fails. decodeStream yields null for data it
			// can't read, and that null passes straight through.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}
}
