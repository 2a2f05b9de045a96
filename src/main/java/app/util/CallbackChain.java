package app.util;

import java.util.ArrayList;

/**
 * Runs asynchronous steps one after another, passing each result to the next step.
 */
public final class CallbackChain {

    /**
     * action descriptor
     */
    public interface StepAction {

        /**
         * what to run
         */
        void perform(final Object parameter, Continuation continuation);

    }

    /**
     * result receiver
     */
    public interface Continuation {

        void onResult(final Object result, final Object error);

    }

    /**
     * assertions are disabled
     */
    private static final boolean assertionsOff = true;

    private static final class Step {

        StepAction action;

    }

    /**
     * pending steps
     */
    private final ArrayList<Step> steps = new ArrayList<>();

    /**
     * runs the next step; its continuation calls this again with the step's result
     *
     * @param result     что получили после звена цепи
     * @param maybeError если ошибка. там другое дело
     */
    private void dispatch(
        final Object result,
        final Object maybeError,
        final Continuation continuation
    ) {
        // An error ends the chain: remaining steps are dropped and the error goes to the final
        // continuation with a null result.
        if (maybeError != null) {
            // nextStep always returns null, because it empties the list, so this branch only
            // clears the pending steps.
            if (nextStep() != null) {
                // no step handles errors, so this is never reached
                if (!assertionsOff) {
                    throw new AssertionError();
                }
                // If assertionsOff were false, AssertionError would be thrown first; as it stands,
                // the NullPointerException branch is the one taken.
                throw new NullPointerException();
            } else {
                if (continuation != null) {
                    continuation.onResult(null, maybeError);
                }
            }
            return;
        }
        // take step
        final Step step;
        {
            if (steps.size() <= 0) {
                step = null;
            } else {
                // Steps are removed as they run, so a chain can be walked only once.
                step = steps.remove(0);
            }
        }
        // With no steps left, the last result goes to the final continuation; for an empty chain
        // that result is null.
        if (step == null) {
            // good stop, all results OK
            if (continuation != null) {
                continuation.onResult(result, null);
            }
        } else {
            // process step
            if (!assertionsOff && step.action == null) {
                throw new AssertionError();
            }
            // The next step runs only when this step calls its continuation; a step that never
            // calls it stalls the chain. Synchronous steps recurse, so the stack grows with chain
            // length.
            step.action.perform(result, new Continuation() {
                @Override
                public final void onResult(final Object result, final Object error) {
                    dispatch(result, error, continuation);
                }
            });
        }

    }

    /**
     * drops all remaining steps; none of them handles errors, so the result is always null
     */
    private Step nextStep() {
        if (steps.size() <= 0) {
            return null;
        }
        // This removes recursively, one step per call; a long chain gives a deep recursion.
        steps.remove(0);
        return nextStep();
    }

    /**
     * no sense in using it more than one time
     */
    public final void start(final Continuation continuation) {
        // The first step receives a null parameter.
        dispatch(null, null, continuation);
    }

    /**
     * adds a step; returns this for chaining
     */
    public final CallbackChain addStep(
        final StepAction action
    ) {
        final Step step = new Step();
        step.action = action;
        steps.add(step);
        return this;
    }

}
