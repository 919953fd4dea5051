/*
 * Lets the user pick an avatar by camera or gallery and hands the result to the listener set with
 * setHeadImageListener. ShowPickDialog starts the chosen picker for a result; onActivityResult
 * decodes the bitmap, shrinks it so its longest side is at most HEAD_SIZE, encodes it as PNG and
 * calls uploadImage with the gallery URI string (null for the camera), a drawable and the PNG
 * bytes.
 */
package com.belverel.preschool.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 头像选择：拍照或从相册选择，结果交给 HeadImageListener
 */
public abstract class HeadCreateActivity extends UserGetHelp implements HeadImageListener {

	private static final int PICK_BY_CAMERA = 1;  // 拍照
	private static final int PICK_BY_GALLERY = 2; // 相册
	private static final int HEAD_SIZE = 300;     // 头像最长边

	private HeadImageListener headImageListener;

	public void setHeadImageListener(HeadImageListener listener) {
		headImageListener = listener;
	}

	public void ShowPickDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera, any other item the gallery; the request code tells
						// onActivityResult which reply layout to expect.
						if (which == 0) {
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_BY_CAMERA);
						} else {
							startActivityForResult(new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_BY_GALLERY);
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, an empty reply or no listener ends here with nothing passed on.
		if (resultCode != RESULT_OK || data == null || headImageListener == null) {
			return;
		}
		String path = null;
		Bitmap bitmap = null;
		try {
			if (requestCode == PICK_BY_CAMERA && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == PICK_BY_GALLERY && data.getData() != null) {
				path = data.getData().toString();
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			return;
		}
		// Example: a 600x400 picture gives min(1, 300/600) = 0.5 and becomes 300x200; a 40x30
		// picture gives min(1, 7.5) = 1 and keeps its size, so pictures are never enlarged.
		// Math.max(1, ...) keeps each side at least one pixel.
		float scale = Math.min(1f, (float) HEAD_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		headImageListener.uploadImage(path, new BitmapDrawable(getResources(), bitmap), out.toByteArray());
	}
}
