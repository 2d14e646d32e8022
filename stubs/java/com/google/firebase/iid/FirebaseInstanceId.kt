// Stand-in for Firebase Instance ID (the served versions need AndroidX, Play services and
// Google's servers): answers a completed Task whose id and token are random, kept per process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

interface InstanceIdResult {
    val id: String
    val token: String
}

class FirebaseInstanceId private constructor() {
    private val result = object : InstanceIdResult {
        override val id = UUID.randomUUID().toString().replace("-", "").take(11)
        override val token = UUID.randomUUID().toString()
    }

    val id: String get() = result.id

    val instanceId: Task<InstanceIdResult> get() = Tasks.forResult(result)

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
