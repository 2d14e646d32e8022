// Stand-in for Fabric's kit registry (not served by any registry): Fabric.with starts each kit
// and notes it in logcat (tag "Fabric").
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

abstract class Kit {
    open fun onStart(context: Context) {}
}

class Fabric private constructor(val context: Context, val kits: List<Kit>) {
    companion object {
        @Volatile
        private var singleton: Fabric? = null

        @JvmStatic
        fun with(context: Context, vararg kits: Kit): Fabric {
            val fabric = Fabric(context.applicationContext ?: context, kits.toList())
            singleton = fabric
            kits.forEach { it.onStart(fabric.context) }
            Log.i("Fabric", "Initialized kits: ${kits.joinToString { it.javaClass.simpleName }}")
            return fabric
        }

        @JvmStatic
        fun isInitialized(): Boolean = singleton != null
    }
}
