/*
 * Drives MainActivity under Robolectric for tests. install registers a fake launchable app in the
 * shadow package manager, and start launches the activity and drains the main looper. The view
 * helpers then walk the resulting tree: views lists every view depth-first in pre-order, and
 * texts, field, clickable and dump all build on that walk, so their results follow layout order.
 * click pairs performClick with an idle, so work the click posted has run before the caller
 * asserts.
 */
package com.pisophone.kiosk

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

// Test helpers: installs launchable apps in Robolectric's package manager, starts MainActivity and reads its views.
object Screen {
    /**
     * The component is always named pkg plus ".Main", and its filter pairs ACTION_MAIN with the
     * given category. Passing another category therefore installs an app that a launcher-category
     * query will not match.
     */
    fun install(label: String, pkg: String, category: String = Intent.CATEGORY_LAUNCHER) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val app = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
        val component = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(category) })
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible. The extra
     * idle runs whatever those callbacks posted to the main looper.
     */
    fun start(intent: Intent = Intent()): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

    fun idle() = ShadowLooper.idleMainLooper()

    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /**
     * Only each view's own visibility is checked, so text inside a hidden parent still counts.
     * EditText is left out so that typed input is not mistaken for a label.
     */
    fun texts(root: View): List<String> =
        views(root).filter { it is TextView && it !is EditText && it.visibility == View.VISIBLE }.map { (it as TextView).text.toString() }

    fun field(root: View): EditText = views(root).filterIsInstance<EditText>().first()

    // The nearest view that takes a click, from the view showing this text or description.
    fun clickable(root: View, label: String, last: Boolean = false): View {
        val hits = views(root).filter { (it is TextView && it.text.toString() == label) || it.contentDescription == label }
        // With last true, the final match in pre-order is used. first() and last() throw
        // NoSuchElementException when nothing carries the label.
        var view = if (last) hits.last() else hits.first()
        while (!view.hasOnClickListeners()) view = view.parent as View
        return view
    }

    fun click(root: View, label: String, last: Boolean = false) {
        clickable(root, label, last).performClick()
        idle()
    }

    /**
     * Each level indents two spaces. Every recursive call appends to the same builder and returns
     * it, so the top call's result is the whole tree.
     */
    fun dump(view: View, depth: Int = 0, out: StringBuilder = StringBuilder()): String {
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (view is TextView) out.append(if (view is EditText) " field='${view.text}' hint='${view.hint}'" else " '${view.text}'")
        if (view.contentDescription != null) out.append(" desc='${view.contentDescription}'")
        if (view.hasOnClickListeners()) out.append(" [button]")
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1, out)
        return out.toString()
    }
}
