/*
 * Shows the activity_test layout and fills the turntable view with six fixed text labels through
 * setData. Both lookups assume that layout contains a LuckPanView and an ImageView with these ids.
 */
package com.drasavel.answer.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.drasavel.answer.R
import com.drasavel.answer.view.LuckPanView

class TestActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)


        val view = findViewById<LuckPanView>(R.id.turntable)
        val ivNode = findViewById<ImageView>(R.id.iv_node)
        val names = mutableListOf<String>()
        val bitmaps  = mutableListOf<Bitmap>()
        // The loop runs for indices 0 through 5, adding six numbered names and six decoded
        // launcher bitmaps.
        for (i in 0..5) {
            names.add("第${i+1}")
            bitmaps.add(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
        }
        view.setData(arrayListOf("滑板", "登山", "骑车", "游泳", "跑步", "跳绳"))

    }
}
