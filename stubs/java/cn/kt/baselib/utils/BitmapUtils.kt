/*
 * Stand-in for the maker's library helper cn.kt.baselib.utils.BitmapUtils: makes images small
 * enough to upload.
 */
package cn.kt.baselib.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {
    /** The image scaled down to at most 1280 pixels a side, as a JPEG in the temp folder. */
    @JvmStatic
    fun compressImageFile(path: String): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return File(path)
        val file = File.createTempFile("upload", ".jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file
    }
}
