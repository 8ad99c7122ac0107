/*
 * A Thread that runs the given Runnable and carries a stop flag, which starts false and which the
 * thread never checks itself.
 */
package com.zenrarel.ielts.speaking.test.custom;

public class MyThread extends Thread {
    Boolean isStop = false;
    public MyThread(Runnable target) {
        super(target);
    }

    public Boolean getStop() {
        return isStop;
    }

    public void setStop(Boolean stop) {
        isStop = stop;
    }
}
