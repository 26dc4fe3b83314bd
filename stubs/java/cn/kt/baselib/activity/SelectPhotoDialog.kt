/*
 * Stand-in for the maker's library photo picker cn.kt.baselib.activity.SelectPhotoDialog: lists
 * the images in the device's pictures folder and returns the chosen one's path under PATH. A
 * camera is a device, so it offers none.
 */
package cn.kt.baselib.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.ListView
import java.io.File

class SelectPhotoDialog : Activity() {
    companion object {
        const val PATH = "path"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "选择照片"
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val images = (folder.listFiles() ?: arrayOf<File>())
            .filter { it.isFile && it.extension.lowercase() in setOf("jpg", "jpeg", "png", "webp") }
            .sortedByDescending { it.lastModified() }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, images.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra(PATH, images[position].absolutePath))
            finish()
        }
        setContentView(list)
    }
}
