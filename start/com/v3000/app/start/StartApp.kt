package com.v3000.app.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.v3000.app.App
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: launches the app under Robolectric as Android does (see Host), given -Dstart.link as a
 * shared link; waits until the splash has gone and the share has been handled, then saves the
 * window as a PNG to -Dstart.png (target/start.png). Run by JUnit, it checks nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val host = Host()
        host.launch(System.getProperty("start.link"))
        host.waitUntil { App.instance.initialized.value == true }
        // The share intent is handled 2 s after the start.
        host.pump(3000)
        val decor = host.activity.window.decorView
        decor.measure(
            View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY)
        )
        decor.layout(0, 0, WIDTH, HEIGHT)
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        // Two frames, as a screen draws them: images fade in from the first.
        decor.draw(Canvas(bitmap))
        host.pump(500)
        decor.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.png", "target/start.png"))
        png.absoluteFile.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: saved ${png.absolutePath}")
    }

    companion object {
        const val WIDTH = 480
        const val HEIGHT = 800
    }
}
