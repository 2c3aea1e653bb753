/*
 * Platform hook to subscribe to and unsubscribe from cloud messaging topics.
 */
package com.lorriro.scribbler.handlers;

public interface FIRCloudMessagingInterface {
    void subscribeTopics();
    void unsubscribeTopics();
}
