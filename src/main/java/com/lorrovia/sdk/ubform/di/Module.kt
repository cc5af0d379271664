/*
 * A small service locator: module{} fills a map from class to provider, Resolver merges those
 * maps, and get() looks up a class and runs its provider with the resolver as receiver, so a
 * provider can resolve its own dependencies.
 */
package com.lorrovia.sdk.ubform.di

/** A set of providers, each registered under the class it provides. */
class Module {
    val providers = LinkedHashMap<Class<*>, Provider<*>>()
}

fun module(block: Module.() -> Unit): Module = Module().apply(block)

/** Builds its value each time it is resolved; the block calls get() for what it needs. */
class Provider<T>(internal val block: Resolver.() -> T)

/**
 * Merges the modules in order, so a later module's key replaces an earlier one, and runs a key's
 * provider on each get().
 */
class Resolver(modules: List<Module>) {

    internal val providers = HashMap<Class<*>, Provider<*>>().apply { modules.forEach { putAll(it.providers) } }

    inline fun <reified T> get(): T = get(T::class.java)

    @Suppress("UNCHECKED_CAST")
    fun <T> get(type: Class<T>): T {
        // An unregistered class fails here, when get() is called, not when the Resolver is built.
        val provider = providers[type] ?: throw IllegalStateException("No provider for ${type.name}")
        return provider.block(this) as T
    }
}
