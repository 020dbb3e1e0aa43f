// Stand-in: a failed kotlin.Result in its boxed form, made by Kotlin's own createFailure.
package results;

public final class ResultFailures {
    public static Object createFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
