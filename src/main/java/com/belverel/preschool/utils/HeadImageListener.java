/*
 * Callback that receives one image in three forms: a file path, a Drawable and raw bytes.
 */
package com.belverel.preschool.utils;

import android.graphics.drawable.Drawable;

public interface HeadImageListener
{
	public void uploadImage(String path,Drawable dra,byte[] byt);
}
