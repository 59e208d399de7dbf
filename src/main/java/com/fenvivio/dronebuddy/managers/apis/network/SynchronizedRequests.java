/*
 * Counts finished requests and fires a callback once a preset number have reported in, so several
 * parallel fetches can be awaited together.
 */
package com.fenvivio.dronebuddy.managers.apis.network;

import java.util.LinkedList;
import java.util.Queue;

public class SynchronizedRequests {
    private final int numberOfRequests;
    private final Queue<Integer> requests;
    private final OnRequestsFinishedListener onRequestsFinishedListener;

    public SynchronizedRequests(int numberOfRequests, OnRequestsFinishedListener onRequestsFinishedListener) {
        this.numberOfRequests = numberOfRequests;
        this.onRequestsFinishedListener = onRequestsFinishedListener;
        requests = new LinkedList<>();
    }

    /**
     * Synchronized so completions reported from different threads each count once. With
     * numberOfRequests 3, the third call fires the listener; a fourth call makes the size 4 and
     * does not fire again. The listener runs on the calling thread while the lock is held.
     */
    public synchronized void onFetchedRequest(){
        requests.add(1);
        if(requests.size() == numberOfRequests){
            onRequestsFinishedListener.onRequestsFinished();
        }
    }

    public interface OnRequestsFinishedListener{
        void onRequestsFinished();
    }

}
