// Stand-in for Koin 0.9's resolution errors (Koin 0.9 is not served by any registry).
package org.koin.error

class NoBeanDefFoundException(msg: String) : Exception(msg)

class DependencyResolutionException(msg: String) : Exception(msg)
