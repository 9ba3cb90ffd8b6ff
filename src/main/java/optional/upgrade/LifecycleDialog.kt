/*
 * Chainable Dialog builder whose instances are cached per key in the companion map, so repeated
 * getOrCreate calls with one key return the same dialog until dismiss removes it. Builder methods
 * return this, and setLayout must come first because the others look up views in its content. The
 * Activity is held only weakly; setLayout and show do nothing once that reference is collected or
 * cleared by dismiss.
 */
package optional.upgrade

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.bytedance.ttgame.module.upgrade.impl.R
import java.lang.ref.WeakReference

class LifecycleDialog private constructor (ctx: Activity, themeID: Int) : Dialog(ctx, themeID) {
    companion object factory {
        private val instances = mutableMapOf<String?, LifecycleDialog>()

        /**
         * Key defaults to "default" and may be null. A cached dialog is returned even if context
         * differs: two calls with different activities and no key give the first activity's
         * dialog.
         */
        fun getOrCreate (context: Activity, key:String? = "default"): LifecycleDialog {
            if(instances.containsKey(key) && instances[key] != null){
                return instances.getValue(key)
            }
            val dialog = LifecycleDialog(context)
            instances.put(key,dialog)
            return dialog
        }
    }
    /**
     * Every instance uses the R.style.lifecycle_dialog theme.
     */
    private constructor(context: Activity):this(context, R.style.lifecycle_dialog)

    private val activityRef = WeakReference<Activity>(ctx)

    fun setLayout(@LayoutRes layout: Int): LifecycleDialog {
        activityRef.get()?.let {
            setContentView(LayoutInflater.from(it).inflate(layout, null))
        }
        return this
    }

    /**
     * The view must exist in the content set by setLayout; the text also becomes scrollable for
     * long upgrade notes.
     */
    fun setText (@IdRes id : Int, content : String) : LifecycleDialog {
        findViewById<TextView>(id).also {
            it.text = content
            it.movementMethod = ScrollingMovementMethod.getInstance()
        }
        return this
    }

    fun setImage (@IdRes id: Int, @DrawableRes drawableRes: Int) : LifecycleDialog {
        findViewById<ImageView>(id).also {
            it.setImageResource(drawableRes)
        }
        return this
    }

    /**
     * Unlike setText and setImage, a missing view is skipped here; the listener also receives this
     * dialog.
     */
    fun <T : View> setOnClick (@IdRes id : Int, listener: (view: View, dialog: LifecycleDialog) -> Unit) : LifecycleDialog {
        findViewById<T>(id)?.also {
            it.setOnClickListener { view ->
                listener(view, this)
            }
        }
        return this
    }

    fun applyExtension(extension : LifecycleDialog.() -> Unit ) : LifecycleDialog {
        extension(this)
        return this
    }

    fun setDismissOnTouch (status: Boolean) : LifecycleDialog {
        // One flag controls both outside-touch and back-key cancelling.
        setCanceledOnTouchOutside(status)
        setCancelable(status)
        return this
    }

    fun setLifecycleListener (listener: DialogLifecycleListener) : LifecycleDialog {
        setOnShowListener(listener)
        setOnDismissListener(listener)
        setOnCancelListener(listener)
        return this
    }

    interface DialogLifecycleListener : DialogInterface.OnShowListener, DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener {

        override fun onShow(dialog: DialogInterface) {}

        override fun onDismiss(dialog: DialogInterface) {}

        override fun onCancel(dialog: DialogInterface) {}
    }
    override fun show() {
        activityRef.get()?.also {
            // Showing is skipped for a finishing activity and when already visible, so repeated
            // show calls are harmless.
            if(!it.isFinishing && !isShowing){
                super.show()
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Removing by value frees the key, so the next getOrCreate builds a fresh dialog; clearing
        // activityRef means this instance never shows again.
        if(instances.values.contains(this)) instances.values.remove(this)
        activityRef.clear()
    }
}
