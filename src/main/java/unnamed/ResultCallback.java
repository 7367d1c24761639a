package unnamed;

/**
 * A completion handler: it takes the job's cause, null when the job ended normally.
 */
public interface ResultCallback extends kotlin.jvm.functions.Function1<Object, Object> {
}
