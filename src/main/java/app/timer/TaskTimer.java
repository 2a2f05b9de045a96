package app.timer;

import app.util.OptionalValue;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Однократный запуск задачи по таймеру с задержкой; новый запуск отменяет предыдущий.
 */
public final class TaskTimer {

    /**
     * таймер
     */
    private OptionalValue<Timer> timer;
    /**
     * таск
     */
    private OptionalValue<TimerTask> task;

    public TaskTimer() {
        this.timer = OptionalValue.empty();
        this.task = OptionalValue.empty();
    }

    /**
     * однократно запустить таск через время
     */
    public final void schedule(
        final TimerTask newTask,
        final long timeMillis
    ) {
        // сначала отменяем предыдущий
        this.cancel();
        // только один таск
        this.task = OptionalValue.of(newTask);
        // таймер для этого таска
        this.timer = OptionalValue.of(new Timer());
        // A fresh Timer is created for every run because a cancelled java.util.Timer cannot
        // schedule again, and a TimerTask can be scheduled only once, so each call needs a new
        // task.
        this.timer.get().schedule(newTask, timeMillis);
    }

    /**
     * отменяет таймер (и попутно, таск)
     */
    public final void cancel() {
        // отмена таймера отменит задачу
        try {
            // Cancelling the Timer ends its thread; a task already running is not interrupted. The
            // field is cleared only when a timer was present.
            this.timer.getOrThrow().cancel();
            this.timer = OptionalValue.empty();
        } catch (OptionalValue.NoValueException e) {
            // не было таймера
        }
        // ну и таск, на всякий пожарный, вычистим
        try {
            // The task is cancelled too, so it stays cancelled even if its timer is gone; after
            // this call both fields are empty.
            this.task.getOrThrow().cancel();
            this.task = OptionalValue.empty();
        } catch (OptionalValue.NoValueException e) {
            // не было таска
        }

    }

    /**
     * запущен ли таймер
     */
    public final boolean isRunning() {
        // This reports only that a timer was scheduled and not cancelled; after the task has run
        // once, it still returns true until cancel is called.
        return this.timer.isPresent();
    }

}
