// Stand-in for androidx.activity.ComponentActivity: an Activity that owns a view model store and a default factory.
package androidx.activity

import android.app.Activity
import unnamed.FactoryOwner
import unnamed.StoreOwner
import unnamed.StoreRef

open class ComponentActivity : Activity(), StoreOwner, FactoryOwner {
    /**
     * A new store is made for each instance, so unlike AndroidX it does not survive configuration
     * changes.
     */
    private val store = StoreRef()

    override fun store(): StoreRef = store
}
