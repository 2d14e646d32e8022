/*
 * Maps an integer environment code to the API domain, client ID and client secret read from
 * BuildConfig for dev, staging or production. Each getter compares the code with ENV_DEV, then
 * ENV_STAGING, and treats every other value as production.
 */
package com.dalrolio.android.utils

import com.dalrolio.android.BuildConfig

/**
 * Methods to handle App environments
 */
class EnvironmentUtils {

    companion object {

        /**
         * Only 0, 1 and 2 are named, but the getters never reject other codes; any unknown code
         * resolves to the production values.
         */
        val ENV_PROD = 0
        var ENV_DEV = 1
        var ENV_STAGING = 2

        val CLIENT_ID_DEV = BuildConfig.CLIENT_ID_DEV
        val CLIENT_SECRET_DEV = BuildConfig.CLIENT_SECRET_DEV
        val DOMAIN_DEV = BuildConfig.DOMAIN_DEV

        val CLIENT_ID_STAGING = BuildConfig.CLIENT_ID_STAGING
        val CLIENT_SECRET_STAGING = BuildConfig.CLIENT_SECRET_STAGING
        val DOMAIN_STAGING = BuildConfig.DOMAIN_STAGING

        val CLIENT_ID_PROD = BuildConfig.CLIENT_ID_PROD
        val CLIENT_SECRET_PROD = BuildConfig.CLIENT_SECRET_PROD
        val DOMAIN_PROD = BuildConfig.DOMAIN_PROD

        /**
         * Adds a trailing slash only when missing, so callers can append relative paths; a domain
         * ending in "v1" becomes "v1/", while one already ending in "/" is returned unchanged.
         */
        fun getApiDomain(environment: Int): String {
            return if (environment == ENV_DEV) {
                if (!DOMAIN_DEV.endsWith("/")) DOMAIN_DEV + "/" else DOMAIN_DEV
            } else if (environment == ENV_STAGING) {
                if (!DOMAIN_STAGING.endsWith("/")) DOMAIN_STAGING + "/" else DOMAIN_STAGING
            } else {
                if (!DOMAIN_PROD.endsWith("/")) DOMAIN_PROD + "/" else DOMAIN_PROD
            }

        }

        fun getClientId(environment: Int): String {
            return if (environment == ENV_DEV) {
                CLIENT_ID_DEV

            } else if (environment == ENV_STAGING) {
                CLIENT_ID_STAGING
            } else {
                CLIENT_ID_PROD
            }

        }

        fun getClientSecret(environment: Int): String {
            return if (environment == ENV_DEV) {
                CLIENT_SECRET_DEV
            } else if (environment == ENV_STAGING) {
                CLIENT_SECRET_STAGING
            } else {
                CLIENT_SECRET_PROD

            }

        }

    }
}
