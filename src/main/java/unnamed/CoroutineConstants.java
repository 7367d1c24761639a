/*
 * Runs only a static initializer. It builds a stack trace element from the top frame of a new
 * exception, then resolves two class names through getCanonicalName, and each name falls back to a
 * fixed string when the lookup throws.
 */
package unnamed;

import kotlin.Result.Failure;

public abstract class CoroutineConstants {
    public static final int FRAME_INDEX = 0;

    static {
        Throwable e = new Exception();
        String simpleName = ClassLiteralCoroutine.class.getSimpleName();
        StackTraceElement[] frames = e.getStackTrace();
        // Frame 0 is the frame where the exception was created, which here is the static
        // initializer.
        StackTraceElement frame = frames[FRAME_INDEX];
        new StackTraceElement("_COROUTINE." + simpleName, "_", frame.getFileName(), frame.getLineNumber());

        Object baseName;
        try {
            baseName = ClassLiteralOwner.class.getCanonicalName();
        } catch (Throwable error) {
            baseName = new Failure(error);
        }

        // A thrown lookup leaves a Failure, so the fixed name is used.
        String finalBase = (String) (ResultBox.exceptionOrNull(baseName) != null
                ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
                : baseName);

        Object recoveryName;
        try {
            recoveryName = CoroutineConstants.class.getCanonicalName();
        } catch (Throwable throwable) {
            recoveryName = new Failure(throwable);
        }

        String finalRecovery = (String) (ResultBox.exceptionOrNull(recoveryName) != null
                ? "kotlinx.coroutines.internal.StackTraceRecoveryKt"
                : recoveryName);
    }
}
