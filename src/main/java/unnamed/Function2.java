package unnamed;

/**
 * Kotlin's two-argument function type with its parameters fixed, so a Java coroutine body can
 * implement it beside SuspendLambda.
 */
public interface Function2 extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
