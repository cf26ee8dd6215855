// Stand-in for the platform's message queue (kd.bos); not the platform itself.
package kd.bos.mq;

/** Takes the messages of the queue it is registered for. */
public interface MessageConsumer {
    void onMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
