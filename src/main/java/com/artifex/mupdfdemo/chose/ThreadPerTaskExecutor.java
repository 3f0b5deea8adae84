/*
 * Starts a new thread for each task; nothing is pooled or queued.
 */
package com.artifex.mupdfdemo.chose;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
      @Override
      public void execute(Runnable r) {
        new Thread(r).start();
      }
    }
