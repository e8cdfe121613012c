/*
 * Lets code that takes a java.util.concurrent Executor run its tasks on a TaskExecutor by passing
 * each runnable straight through.
 */
package com.app.util;

import app.core.util.TaskExecutor;

import java.util.concurrent.Executor;

/** A TaskExecutor seen as an Executor. */
public class ExecutorAdapter implements Executor {
    private final TaskExecutor taskExecutor;

    public ExecutorAdapter(TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    @Override
    public void execute(Runnable runnable) {
        taskExecutor.execute(runnable);
    }
}
