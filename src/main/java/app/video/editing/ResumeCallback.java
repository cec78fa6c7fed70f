package app.video.editing;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.jvm.functions.Function1;

public final class ResumeCallback implements Function1 {
    public final Continuation continuation;

    public ResumeCallback(SafeContinuation safeContinuation) {
        this.continuation = safeContinuation;
    }

    @Override
    public final Object invoke(Object obj) {
        Boolean value = (Boolean) obj;
        // Unboxing throws NullPointerException on a null result before anything resumes.
        value.booleanValue();
        Continuation continuation = this.continuation;
        // SafeContinuation resumes only once, and a second invoke throws IllegalStateException.
        continuation.resumeWith(Result.constructor_impl(value));
        return Unit.INSTANCE;
    }
}
