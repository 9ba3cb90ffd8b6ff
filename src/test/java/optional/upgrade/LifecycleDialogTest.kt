/*
 * Exercises LifecycleDialog directly. getOrCreate returns one dialog per key until that dialog is
 * dismissed, and a dismissed dialog, or one whose activity is finishing, will not show. The second
 * test chains the builder setters on the upgrade layout and checks the tip text, the click handler
 * and the show and dismiss listener.
 */
package optional.upgrade

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.bytedance.ttgame.module.upgrade.impl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LifecycleDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun keepsOneDialogPerKeyUntilDismissed() {
        val dialog = LifecycleDialog.getOrCreate(activity)
        val other = LifecycleDialog.getOrCreate(activity, "other")
        // The key alone picks the dialog: another activity, not even set up, still gets the same
        // instance under the default key.
        assertSame(dialog, LifecycleDialog.getOrCreate(Robolectric.buildActivity(Activity::class.java).get()))
        assertNotSame(dialog, other)

        dialog.dismiss()
        other.dismiss()
        // Dismissing drops the dialog from its key, so the next call builds a new one.
        val next = LifecycleDialog.getOrCreate(activity)
        assertNotSame(dialog, next)
        // Once dismissed, this instance ignores show.
        dialog.show()
        assertFalse(dialog.isShowing)

        activity.finish()
        // After finish() the activity is finishing, so show leaves the dialog hidden.
        next.show()
        assertFalse(next.isShowing)
        next.dismiss()
    }

    @Test
    fun bindsTextsClicksAndLifecycleOnItsLayout() {
        var clicked: LifecycleDialog? = null
        val events = mutableListOf<String>()
        val dialog = LifecycleDialog.getOrCreate(activity)
            .setLayout(R.layout.dialog_upgrade_check)
            .setText(R.id.tv_tip, "New levels")
            .setOnClick<Button>(R.id.btn_confirm) { _, d -> clicked = d }
            .setLifecycleListener(object : LifecycleDialog.DialogLifecycleListener {
                override fun onShow(dialog: DialogInterface) { events += "show" }
                override fun onDismiss(dialog: DialogInterface) { events += "dismiss" }
            })
        dialog.show()
        // Dialog delivers its show and dismiss listeners through a handler, so the paused main
        // looper must be idled before events is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        assertEquals("New levels", dialog.findViewById<TextView>(R.id.tv_tip).text.toString())

        dialog.findViewById<Button>(R.id.btn_confirm).performClick()
        // The click handler receives the view and the dialog that owns it.
        assertSame(dialog, clicked)
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("show", "dismiss"), events)
    }
}
