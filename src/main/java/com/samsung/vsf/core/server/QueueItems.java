/*
 * Wraps an Android Message with a priority and a timestamp so items can be ordered. Higher
 * priority sorts first, then the earlier timestamp. Equality and hash code use priority alone.
 */
package com.samsung.vsf.core.server;

import android.os.Message;

public class QueueItems implements Comparable<QueueItems> {

    private Message messageObj;
    private int priority;
    private long timeStamp;

    QueueItems(Message object, int prio, long timeStmp){
        messageObj = object;
        priority = prio;
        timeStamp = timeStmp;
    }

    public Message getMessageObject(){
        return messageObj;
    }

    int getPriority()
    {
        return priority;
    }

    long getTimeStamp(){
        return timeStamp;
    }

    @Override
    public int compareTo(QueueItems another) {

        if (getPriority() != another.getPriority())
            return another.getPriority() - getPriority();

        return (int)(getTimeStamp() - another.getTimeStamp());
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || obj.getClass()!= this.getClass())
            return false;


        return priority == ((QueueItems) obj).getPriority();

    }

    @Override
    public int hashCode()
    {
        return priority;
    }
}
