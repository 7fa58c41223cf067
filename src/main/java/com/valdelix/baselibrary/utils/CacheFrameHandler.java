/*
 * Buffers incoming YUV frame byte arrays in a bounded queue and hands them to DrawManager at a
 * fixed rate. Once the queue holds LIMIT_SIZE frames, addData passes any surplus straight to the
 * draw manager and starts a single-thread scheduler whose task polls one frame per tick. The task
 * shuts the scheduler down after repeated empty ticks.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.egl.manager.DrawManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CacheFrameHandler {

    /**
     * Period in microseconds: 1,000,000 / 30 = 33,333, about 30 frames per second.
     */
    public static long DELAYED_TIME = 1000 * 1000 / 30;
    public static int LIMIT_SIZE = 2;
    public static long RESTART_COUNT = 3;
    public static int MAX_SIZE = LIMIT_SIZE + 10;

    public final ArrayBlockingQueue<byte[]> dataQueue;
    private ScheduledExecutorService scheduledExecutorService;
    private int restartCount;
    /**
     * Volatile because the caller's thread and the scheduler thread both read and write it.
     */
    private volatile boolean started = false;

    public CacheFrameHandler(){
        MAX_SIZE = LIMIT_SIZE + 10;
        // Fixed capacity of 50, so offer returns false and drops the frame once 50 are queued.
        dataQueue = new ArrayBlockingQueue<>(50);
    }

    public void addData(byte[] data){
        if(dataQueue.size() >= LIMIT_SIZE){
            // Drain surplus frames so the queue stays at the limit
            while(dataQueue.size() > LIMIT_SIZE){
                byte[] frame = dataQueue.poll();
                DrawManager.getInstance().setFrameBufferYUV(frame);
            }
            if(!started){
                started = true;
                restartCount = 0;
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                scheduledExecutorService.scheduleAtFixedRate(new ShowRunnable(), 0, DELAYED_TIME, TimeUnit.MICROSECONDS);
            }
        }
        // offer never blocks the caller, even when the queue is full.
        dataQueue.offer(data);
    }

    private class ShowRunnable implements Runnable{
        @Override
        public void run() {
            // poll returns null rather than waiting when the queue is empty.
            byte[] frame = dataQueue.poll();
            if(null != frame){
                DrawManager.getInstance().setFrameBufferYUV(frame);
            }else {
                // Stop the scheduler once the queue has been empty too often
                if(dataQueue.size()==0){
                    restartCount++;
                    // With RESTART_COUNT 3, the fourth empty tick shuts the scheduler down; a
                    // later addData at the limit starts a new one, counting from 0 again.
                    if(restartCount > RESTART_COUNT){
                        if(started) {
                            scheduledExecutorService.shutdown();
                            started = false;
                        }
                    }
                }
            }
        }
    }


    public void release(){
        // The running scheduler keeps ticking and then counts empty ticks.
        dataQueue.clear();
    }

    public int getQueueSize(){
        return dataQueue.size();
    }

}
