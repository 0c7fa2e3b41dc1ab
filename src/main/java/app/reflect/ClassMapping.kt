/*
 * Two extension properties convert between Kotlin and Java class objects. The first yields the
 * Java class with primitives replaced by their wrapper types, and the second turns a Java class
 * into a KClass through the Kotlin reflection factory.
 */
package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

// Primitive classes are mapped to their boxed wrapper classes.
internal val <T : Any> KClass<T>.javaObjectType: Class<T>
    /**
     * The cast assumes the KClass is backed by a Java class. For Int::class the backing class is
     * the primitive whose name is "int", so the result is java.lang.Integer. A non-primitive
     * class, or a primitive name not listed, is returned unchanged.
     */
    inline get() = ((this as ClassBasedDeclarationContainer).jClass as Class<T>).let { javaClass ->
        if (javaClass.isPrimitive) when (javaClass.name) {
            "boolean" -> Class.forName("java.lang.Boolean")
            "char"    -> Class.forName("java.lang.Character")
            "byte"    -> Class.forName("java.lang.Byte")
            "short"   -> Class.forName("java.lang.Short")
            "int"     -> Class.forName("java.lang.Integer")
            "float"   -> Class.forName("java.lang.Float")
            "long"    -> Class.forName("java.lang.Long")
            "double"  -> Class.forName("java.lang.Double")
            "void"    -> Class.forName("java.lang.Void")
            else -> javaClass
        } as Class<T> else javaClass
    }

internal val <T : Any> Class<T>.kotlinClass: KClass<T>
    inline get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
