/*
 * Stand-in for the maker's library cropper cn.kt.baselib.activity.CropImageActivity: crops the
 * image at "uri" (a file path) to its centred square, shows it, and on confirm returns the
 * cropped file's path under "data".
 */
package cn.kt.baselib.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File
import java.io.FileOutputStream

class CropImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "裁剪"
        val source = BitmapFactory.decodeFile(intent.getStringExtra("uri"))
        if (source == null) {
            finish()
            return
        }
        val side = minOf(source.width, source.height)
        val square = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        val file = File(cacheDir, "crop_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val preview = ImageView(this)
        preview.setImageBitmap(square)
        val confirm = Button(this)
        confirm.text = "确定"
        confirm.setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("data", file.absolutePath))
            finish()
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(confirm)
        layout.addView(preview)
        setContentView(layout)
    }
}
