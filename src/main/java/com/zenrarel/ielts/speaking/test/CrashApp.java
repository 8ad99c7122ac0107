/*
 * Global handler for uncaught exceptions. It turns the throwable's full stack trace into text and
 * records it as a crash log event through LogUtils, passing the home activity. It then prints the
 * trace to logcat and ends the process with exit status 2.
 */
package com.zenrarel.ielts.speaking.test;

import android.util.Log;

import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashApp implements Thread.UncaughtExceptionHandler{
    HomeActivity rootActivity;
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));

        LogApiModel logApiModel = new LogApiModel(LogActionName.log_crash_app);
        logApiModel.addData("messages", errors.toString());
        LogUtils.writeFileLogOnDestroy(logApiModel.convertToJson(), rootActivity);

        Log.e("hao_crash", errors.toString());
        // Exit comes last because nothing after it runs, so the trace must be logged and written
        // before this call.
        System.exit(2);
    }
    public CrashApp(HomeActivity rootActivity){
        this.rootActivity = rootActivity;
    }
}
