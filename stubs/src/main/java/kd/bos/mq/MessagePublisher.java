// Stand-in for the platform's message queue (kd.bos); not the platform itself.
package kd.bos.mq;

/** Publishes messages on one queue; the stand-in's broker hands them to the queue's consumer. */
public class MessagePublisher {
    private final String queue;

    public MessagePublisher(String queue) {
        this.queue = queue;
    }

    public void publish(Object message) {
        MQBroker.publish(queue, message);
    }
}
