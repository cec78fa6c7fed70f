/*
 * Adapts a one-argument Boolean callback to a coroutine: invoking it resumes the held continuation
 * with the given value and returns Unit.
 */
package app.video.editing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class ResumeCallback implements Function1<Boolean, Unit> {
    public final Continuation<? super Boolean> continuation;

    public ResumeCallback(Continuation<? super Boolean> safeContinuation) {
        this.continuation = safeContinuation;
    }

    @Override
    public final Unit invoke(Boolean obj) {
        Boolean value = obj;
        // Unboxing here makes a null argument throw before the continuation is resumed.
        value.booleanValue();
        Continuation<? super Boolean> continuation = this.continuation;
        continuation.resumeWith(value);
        return Unit.INSTANCE;
    }
}
