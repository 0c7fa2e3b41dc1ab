package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

// Primitive classes are mapped to their boxed wrapper classes.
internal val <T : Any> KClass<T>.javaObjectType: Class<T>
    /**
     * Only the nine primitive names, including void, are swapped for wrappers, so Int::class gives
     * java.lang.Integer; any other class passes through unchanged.
     */
    inline get() = ((this as ClassBasedDeclarationContainer).jClass as Class<T>).let { javaClass ->
        if (javaClass.isPrimitive) when (javaClass.name) {
            "boolean" -> java.lang.Boolean::class.java
            "char"    -> java.lang.Character::class.java
            "byte"    -> java.lang.Byte::class.java
            "short"   -> java.lang.Short::class.java
            "int"     -> java.lang.Integer::class.java
            "float"   -> java.lang.Float::class.java
            "long"    -> java.lang.Long::class.java
            "double"  -> java.lang.Double::class.java
            "void"    -> java.lang.Void::class.java
            else -> javaClass
        } as Class<T> else javaClass
    }

/**
 * Converts in the opposite direction to javaObjectType, with no boxing or unboxing.
 */
internal val <T : Any> Class<T>.kotlinClass: KClass<T>
    inline get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
