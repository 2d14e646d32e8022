/*
 * Wraps password login so callers pass only user name and password, with client id and secret
 * taken from EnvironmentUtils for the environment Datastore holds at call time.
 */
package com.dalrolio.android.api

import com.dalrolio.android.app.Datastore
import com.dalrolio.android.models.AuthInfo
import com.dalrolio.android.utils.EnvironmentUtils

import io.reactivex.Single

class AuthApiRepository(private val authClient: AuthApi, private val datastore: Datastore) {

    fun loginUsernamePassword(userName: String, password: String): Single<AuthInfo>{
        return with(datastore.environment){
            authClient.loginUsernamePassword(EnvironmentUtils.getClientId(this), EnvironmentUtils.getClientSecret(this),
                    userName, password)
        }
    }
}
