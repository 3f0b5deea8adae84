/*
 * Runs each task it is given on a new thread of its own.
 */
package com.artifex.mupdfdemo.activity;

import java.util.concurrent.Executor;

public class ThreadPerTaskExecutor implements Executor {
    @Override public void execute(Runnable command) { new Thread(command).start(); }
  }
