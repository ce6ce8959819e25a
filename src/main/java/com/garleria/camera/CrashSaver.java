/*
 * Uncaught-exception handler that logs each non-null exception's stack trace to a file, then
 * passes it to the wrapped previous handler. Repeated OutOfMemoryErrors are partly absorbed: it
 * requests garbage collection and does not forward them.
 */
package com.garleria.camera;

import com.garleria.image.filter.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

class CrashSaver implements Thread.UncaughtExceptionHandler {

  Thread.UncaughtExceptionHandler defaultHandler;

  CrashSaver(Thread.UncaughtExceptionHandler def) {
    defaultHandler = def;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    if (ex == null)
      return;

    try {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      ex.printStackTrace(pw);
      Utils.log2File(sw.toString(), Global.LOG_EXCEPTION_NAME);
    } catch (IOException e) {
    }
    boolean handleIt = true;
    if (ex instanceof OutOfMemoryError) {
      // The count is compared before it is incremented, so errors one to ten are absorbed; the
      // eleventh is forwarded and the count resets to zero.
      if (MAX_OUT_OF_MEM_CNT > mOutOfMemCnt++) {
        handleIt = false;
        System.gc();
      } else {
        mOutOfMemCnt = 0;
      }
    }

    if (handleIt) {
      defaultHandler.uncaughtException(thread, ex);
    }
  }

  private static final int MAX_OUT_OF_MEM_CNT = 10;
  private int mOutOfMemCnt = 0;

}
